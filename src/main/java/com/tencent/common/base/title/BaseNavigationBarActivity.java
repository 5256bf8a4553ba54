/*
 * Adds a title bar on top of QTActivity's content container. getLayoutId picks the frame.
 * initContentView then creates the TitleView, attaches it along with the subclass content, records
 * its height and sets the container background. Navigation bar mode 1 switches to the qt_activity
 * layouts and adds the content before the title bar; any other mode, including the default 16,
 * uses the base layouts with the title bar first. Subclasses supply the bar color and a content
 * layout id or a custom view, and the public methods pass title bar changes on to the TitleView.
 */
package com.tencent.common.base.title;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.R;
import com.tencent.common.base.QTActivity;
import com.tencent.common.config.AppConfig;

public abstract class BaseNavigationBarActivity extends QTActivity {

	protected TitleView titleView;

	/**
	 * Snapshot of getTitleHeight taken once during initContentView; later bar changes do not
	 * update it.
	 */
	@Deprecated
	protected int titleViewHeight;

	@Override
	protected int getLayoutId() {
		if (getNavigationBarMode() == 1) {
			return fitsSystemWindows() ? R.layout.qt_activity_with_fitsystem
					: R.layout.qt_activity;
		} else {
			return super.getLayoutId();
		}
	}

	@Override
	protected void initContentView() {
		// super must run first because it sets the layout that provides contentContainer; every
		// following step dereferences that container and titleView.
		super.initContentView();

		titleView = createTitleView();
		addContentViews();

		initTitleViewHeight();

		contentContainer.setBackgroundColor(getTitleBarBackgroundColor());
	}

	protected abstract int getTitleBarBackgroundColor();

	protected int getNavigationBarLayoutId() {
		return R.layout.common_navigation_bar;
	}

	protected int getNavigationBarMode() {
		return 16;
	}

	protected TitleView createTitleView() {
		// Inflated with contentContainer as parent only for layout params, not attached;
		// addContentViews attaches it. The root must be a ViewGroup for the cast below.
		View navBar = LayoutInflater.from(this).inflate(
				getNavigationBarLayoutId(), contentContainer, false);
		if (AppConfig.isDebugMode()) {
			navBar.setFocusable(true);
		}
		return new TitleView((ViewGroup) navBar);
	}

	/**
	 * 内容界面的layout id，返回0代表不添加
	 */
	protected abstract int getContentLayoutId();

	protected void initTitleViewHeight() {
		titleViewHeight = getTitleHeight();
	}

	protected View getCustomContentView() {
		return null;
	}

	/**
	 * 添加标题栏和内容视图，模式为1时标题栏添加在内容之后
	 */
	protected void addContentViews() {
		// A custom view wins over the layout id; with no custom view and an id of 0, no content is
		// added and contentView is not assigned.
		int layoutId = getContentLayoutId();
		View customView = getCustomContentView();
		if (getNavigationBarMode() == 1) {
			if (customView != null) {
				contentView = customView;
				contentContainer.addView(contentView);
			} else if (layoutId != 0) {
				layoutInflater.inflate(layoutId, contentContainer);
				// inflate attached to the container returns the container itself, so the newly
				// added root is read back as its last child.
				contentView = contentContainer.getChildAt(contentContainer
						.getChildCount() - 1);
			}
			titleView.showStatusBar();
			contentContainer.addView(titleView.getRootView());
		} else {
			contentContainer.addView(titleView.getRootView());
			if (customView != null) {
				contentView = customView;
				contentContainer.addView(contentView);
			} else if (layoutId != 0) {
				layoutInflater.inflate(layoutId, contentContainer);
				contentView = contentContainer.getChildAt(contentContainer
						.getChildCount() - 1);
			}
		}
	}

	@Override
	public void setTitleColor(int color) {
		titleView.setBarColor(color);
	}

	public TitleView getTitleView() {
		return titleView;
	}

	public int getTitleHeight() {
		return titleView.barHeight;
	}

	public void setQtContentView(View qtContentView) {
		// The new view is appended after all current children, so in mode 1 it lands after the
		// title bar rather than before it.
		if (contentView != null) {
			contentContainer.removeView(contentView);
		}

		this.contentView = qtContentView;
		contentContainer.addView(qtContentView);
	}

	public void showTitleBar() {
		titleView.showNavigationBar();
	}

	public void hideTitleBar() {
		setTitleBarShadowVisible(false);
		titleView.hideNavigationBar();
	}

	public void setTitleBarVisible(boolean visible) {
		titleView.hideContainer(visible);
	}

	public void setTitleBarShadowVisible(boolean visible) {
		titleView.showContainer(visible);
	}

	public void showTitleBarProgress() {
		titleView.hideStatusBar();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		getTitleView().setBarTitle(title);

		// Each call installs a new click listener on the title when the container holds both
		// R.id.nav_title and a ListView with android.R.id.list.
		NavigationBarController.enableTitleScrollToTop(contentContainer);
	}

	public void hideTitleBarProgress() {
		titleView.setTransparentBar();
	}

	public void setTitleContent(View contentView) {
		titleView.setBarCustomView(contentView);
	}

	public void hideTitleBarDivider() {
		titleView.hideLeftButton();
	}

	@Deprecated
	public QTImageButton addLeftTextButton(String text,
			android.view.View.OnClickListener clickListener) {
		return titleView.addTextButton(text, clickListener);
	}

	public QTImageButton addRightTextButton(String text,
			android.view.View.OnClickListener clickListener) {
		return titleView.addPaddedTextButton(text, clickListener);
	}

	public QTImageButton addLeftImageButton(int resid,
			android.view.View.OnClickListener clickListener) {
		return titleView.addIconButton(resid, clickListener);
	}

	public QTImageButton addRightImageButton(int resid,
			android.view.View.OnClickListener clickListener) {
		return titleView.addPaddedIconButton(resid, clickListener);
	}

	public void addCustomViewInRight(View rightView) {
		titleView.addRightView(rightView);
	}

}
