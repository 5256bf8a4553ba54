/*
 * A base activity that sets up the skinned navigation bar. It picks the bar layout and mode,
 * applies the skin before super.initContentView, and then lets subclasses set their title through
 * initTitle. The light status bar decision comes from isLightStatusBar, which
 * StatusBarLightModeHepler reads through its interface while the title view height is set up.
 * Touches may first be offered to an optional Interactive.Delegate, and back and text buttons take
 * their icons and colours from the current skin theme.
 */
package com.tencent.qt.qtl.activity;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.common.R;
import com.tencent.common.base.title.BaseNavigationBarActivity;
import com.tencent.common.base.title.NavigationBarController;
import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.skin.SkinManager;
import com.tencent.qt.qtl.ui.util.TitleViewUtil;
import com.tencent.wegame.common.activity.StatusBarHelper;

public abstract class LolActivity extends BaseNavigationBarActivity implements Interactive, StatusBarLightModeHepler.StatusBarLightModeInterface{

    /**
     * When non-null, dispatchTouchEvent lets it claim a touch first. It is nulled in onDestroy so
     * the activity drops the reference.
     */
    private Interactive.Delegate delegate;

    /** No content layout by default (0); subclasses that have one return it. */
    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected int getNavigationBarLayoutId() {
        return R.layout.lol_navigation_bar;
    }

    @Override
    protected int getNavigationBarMode() {
        // Mode 16 is not 1, so by default isLightStatusBarAllowed is false and applyTitleBarStyle
        // does nothing. Subclasses that need an overlaid bar return 1.
        return 16;
    }

    @Override
    protected boolean fitsSystemWindows() {
        return false;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();

        ImageView ivNavBg = (ImageView) getTitleView().getView(R.id.nav_bg);
        if (ivNavBg != null) {
            Drawable drawable = ivNavBg.getDrawable();
            // mutate gives this view its own drawable state, so later changes to it don't spread
            // to other views sharing the same resource.
            if(drawable != null) drawable.mutate();
        }

        View statusBarView = getTitleView().getStatusBarView();
        if(statusBarView != null)
            statusBarView.setVisibility(StatusBarHelper.isSupportStatusBar() ? View.VISIBLE : View.GONE);

        // Runs after the title view is set up, and for this class the decision goes through
        // isLightStatusBar.
        StatusBarLightModeHepler.applyLightMode(this);
    }

    @Override
    public void hideTitleBarProgress() {
        super.hideTitleBarProgress();
        View nav_bg = getTitleView().getView(R.id.nav_bg);
        if (nav_bg != null) {
            nav_bg.setAlpha(0);
        }
        View title_bottom_divider = getTitleView().getView(R.id.title_bottom_divider);
        if (title_bottom_divider != null) {
            title_bottom_divider.setAlpha(0);
        }
    }

    @Override
    protected int getTitleBarBackgroundColor() {
        return getResources().getColor(R.color.page_bg_color);
    }

    protected void prepareContent() {
        // 预留给子类做数据预处理
    }

    @Override
    protected void initContentView() {
        // Runs before the skin is applied and before super.initContentView, so subclass data is
        // ready first.
        prepareContent();           // 预留给子类做数据预处理
        applySkin();                // 配置皮肤
        super.initContentView();
        initTitle();
    }

    /** Runs once the title view exists, so subclasses set their title, buttons and bar style here. */
    protected void initTitle() {
    }

    /**
     * In mode 1 the title bar lies over the content, so its background and divider are made
     * see-through.
     */
    protected void applyTitleBarStyle() {
        if (getNavigationBarMode() == 1) {
            hideTitleBarProgress();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        delegate = null;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        try {
            // A delegate that returns true consumes the event. An exception thrown during dispatch
            // is logged, and the event is then also reported as consumed.
            if (delegate == null || !delegate.interceptTouchEvent(ev)) {
                return super.dispatchTouchEvent(ev);
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        return true;
    }

    public void showBackButton() {
        setBackButton(false);
    }
    public void setBackButton(boolean isWhite) {
        bindBackButton(isWhite, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void bindBackButton(boolean isWhite, View.OnClickListener onClickListener) {
        int resBackBtn = SkinManager.getInstance().getThemeResourceId(this, R.attr.title_icon_back_dark_bg);
        // A non-positive id means the current skin supplies no back icon, so the default selector
        // is used. isWhite overrides either choice.
        if (resBackBtn <= 0) {
            resBackBtn = R.drawable.nav_back_btn_selector;
        }
        NavigationBarController.setLeftButton(getTitleView().getLeftLayout(), isWhite ? R.drawable.nav_back_btn_whitebg_selector : resBackBtn, onClickListener);
    }

    protected void applySkin() {
        SkinManager.getInstance().applyTheme(this);
    }

    @Override
    public QTImageButton addLeftImageButton(int resId, View.OnClickListener onClickListener) {
        return super.addRightImageButton(resId, onClickListener);
    }

    @Override
    public QTImageButton addLeftTextButton(String title, View.OnClickListener onClickListener) {
        return addRightTextButton(title, onClickListener);
    }

    @Override
    public QTImageButton addRightTextButton(String title, View.OnClickListener onClickListener) {
        ColorStateList color = SkinManager.getInstance().getThemeColorStateList(this, R.attr.actionbar_btn_color);
        // A colour list supplied by the skin wins; otherwise the colour follows isLightStatusBar.
        if (color != null) {
            TitleViewUtil.setActionColors(getTitleView(), color);
        } else {
            TitleViewUtil.setActionColor(getTitleView(), isLightStatusBar());
        }
        return super.addRightTextButton(title, onClickListener);
    }

    public boolean isLightStatusBarAllowed() {
        return showBackButtonAllowedCheck() && StatusBarHelper.isSupportStatusBar() && !fitsSystemWindows() && getNavigationBarMode() == 1;
    }

    @Override
    public boolean isLightStatusBar(){
        // A skin that sets dark_bg_status_bar turns light mode off even where it is allowed.
        return isLightStatusBarAllowed() && !SkinManager.getInstance().getThemeBoolean(this, R.attr.dark_bg_status_bar);
    }
}
