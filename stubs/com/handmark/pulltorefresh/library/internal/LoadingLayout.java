// Stand-in for the pull-to-refresh library's internal LoadingLayout, which is not served by any
// registry: the header/footer view shown while pulling, with its image, progress and labels.
// Subclasses give the layout (getLayoutResId) holding R.id.pull_to_refresh_image,
// R.id.pull_to_refresh_progress and R.id.pull_to_refresh_text; without one, the views are built in code.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.tencent.qt.sns.R;

public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	protected View mInnerLayout;
	protected ImageView mHeaderImage;
	protected ProgressBar mHeaderProgress;
	protected TextView mHeaderText;
	protected TextView mSubHeaderText;

	protected final Mode mMode;
	protected final Orientation mScrollDirection;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	public LoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
		super(context);
		mMode = mode;
		mScrollDirection = scrollDirection;

		// The library always inflates its own vertical or horizontal header layout here, while
		// this stub inflates only a layout a subclass supplies, and by default builds the views in
		// code.
		int layoutResId = getLayoutResId(mode, attrs);
		if (layoutResId != 0) {
			LayoutInflater.from(context).inflate(layoutResId, this);
			mInnerLayout = getChildAt(0);
			mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
			mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
			mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		} else {
			buildDefaultViews(context);
		}

		if (mInnerLayout != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
			// the header shows its bottom part first, the footer its top part
			if (scrollDirection == Orientation.VERTICAL) {
				lp.gravity = mode == Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM;
			} else {
				lp.gravity = mode == Mode.PULL_FROM_END ? Gravity.LEFT : Gravity.RIGHT;
			}
			mInnerLayout.setLayoutParams(lp);
		}

		// The library loads separate labels for a PULL_FROM_END footer, while this stub uses the
		// same three labels at both ends.
		mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);

		Drawable imageDrawable = null;
		// Only ptrDrawableStart is read here, whereas the library also reads ptrDrawable,
		// ptrDrawableEnd for the footer, and header background and text colours.
		if (attrs != null && attrs.hasValue(R.styleable.PullToRefresh_ptrDrawableStart) && mode != Mode.PULL_FROM_END) {
			imageDrawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawableStart);
		}
		if (imageDrawable == null) {
			int defaultResId = getDefaultDrawableResId();
			if (defaultResId != 0) {
				imageDrawable = context.getResources().getDrawable(defaultResId);
			}
		}
		setLoadingDrawable(imageDrawable);

		reset();
	}

	private void buildDefaultViews(Context context) {
		LinearLayout inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.HORIZONTAL);
		inner.setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		inner.setPadding(padding, padding, padding, padding);

		FrameLayout imageFrame = new FrameLayout(context);
		mHeaderImage = new ImageView(context);
		imageFrame.addView(mHeaderImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		imageFrame.addView(mHeaderProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		inner.addView(imageFrame);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mHeaderText = new TextView(context);
		texts.addView(mHeaderText);
		mSubHeaderText = new TextView(context);
		mSubHeaderText.setVisibility(View.GONE);
		texts.addView(mSubHeaderText);
		inner.addView(texts);

		addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mInnerLayout = inner;
	}

	/**
	 * The layout to inflate into this view; 0 builds the default views in code.
	 */
	protected int getLayoutResId(Mode mode, TypedArray attrs) {
		return 0;
	}

	public final void setHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		lp.height = height;
		setLayoutParams(lp);
	}

	public final void setWidth(int width) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		lp.width = width;
		setLayoutParams(lp);
	}

	/**
	 * The size of the visible content: pulling past it arms the release-to-refresh state.
	 */
	public final int getContentSize() {
		// The library returns the inner layout's current size as is, while this stub measures the
		// content when that size is still 0.
		View content = mInnerLayout != null ? mInnerLayout : this;
		if (mScrollDirection == Orientation.HORIZONTAL) {
			if (content.getWidth() == 0) {
				content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				return content.getMeasuredWidth();
			}
			return content.getWidth();
		}
		if (content.getHeight() == 0) {
			content.measure(MeasureSpec.makeMeasureSpec(getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			return content.getMeasuredHeight();
		}
		return content.getHeight();
	}

	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		if (mHeaderText != null) {
			mHeaderText.setText(mPullLabel);
		}
		pullToRefreshImpl();
	}

	public final void refreshing() {
		if (mHeaderText != null) {
			mHeaderText.setText(mRefreshingLabel);
		}
		refreshingImpl();
		if (mSubHeaderText != null) {
			// The library always hides the sub-header while refreshing, while here it stays shown
			// when it has text.
			mSubHeaderText.setVisibility(TextUtils.isEmpty(mSubHeaderText.getText()) ? View.GONE : View.VISIBLE);
		}
	}

	public final void releaseToRefresh() {
		if (mHeaderText != null) {
			mHeaderText.setText(mReleaseLabel);
		}
		releaseToRefreshImpl();
	}

	public final void reset() {
		if (mHeaderText != null) {
			mHeaderText.setText(mPullLabel);
		}
		if (mHeaderImage != null) {
			mHeaderImage.setVisibility(View.VISIBLE);
		}
		resetImpl();
		if (mSubHeaderText != null) {
			mSubHeaderText.setVisibility(TextUtils.isEmpty(mSubHeaderText.getText()) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		if (mSubHeaderText != null) {
			mSubHeaderText.setText(label);
			mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public final void setLoadingDrawable(Drawable imageDrawable) {
		if (mHeaderImage == null) {
			return;
		}
		// The library plays an AnimationDrawable itself in place of the Impl callbacks, while this
		// stub never checks for one, so every pull and state change reaches the subclass.
		mHeaderImage.setImageDrawable(imageDrawable);
		onLoadingDrawableSet(imageDrawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
