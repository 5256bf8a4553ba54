package com.tencent.common.mvp.base.stub;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

/**
 *
 * An invisible and zero-sized View that can be used to lazily inflate a layout when
 * needed.
 */
public class ViewStub extends View {

	/**
	 * Must be non-zero by the time inflate runs, or it throws IllegalArgumentException.
	 */
	private int layoutResource;
	private int inflatedId = NO_ID;

	/**
	 * Set once inflated. It is weak, so the stub does not keep the replacement view alive.
	 */
	private WeakReference<View> inflatedView;

	private OnInflateListener inflateListener;

	/**
	 * Optional. When null, inflate uses LayoutInflater.from(getContext()).
	 */
	private LayoutInflater inflater;

	public ViewStub(Context context) {
		this(context, 0);
	}


	public ViewStub(Context context, int layoutRes) {
        this(context, null);
        layoutResource = layoutRes;
    }

	public ViewStub(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewStub(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public ViewStub(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		// attrs and the default style attribute reach View, so android:id is applied.
		super(context, attrs, defStyleAttr);
		if (attrs != null) {
			layoutResource = attrs.getAttributeResourceValue(
					"http://schemas.android.com/apk/res/android", "layout", 0);
			inflatedId = attrs.getAttributeResourceValue(
					"http://schemas.android.com/apk/res/android", "inflatedId", NO_ID);
		}
		// Goes through the override below. inflatedView is still null and GONE does not inflate.
		setVisibility(View.GONE);
		setWillNotDraw(true);
	}

	public int getInflatedId() {
		return inflatedId;
	}

	public void setInflatedId(int inflatedId) {
		this.inflatedId = inflatedId;
	}

	public int getLayoutResource() {
		return layoutResource;
	}

	public void setLayoutResource(int layoutResource) {
		this.layoutResource = layoutResource;
	}

	public void setLayoutInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public LayoutInflater getLayoutInflater() {
		return this.inflater;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always zero-sized, so the stub takes no space before inflation.
		setMeasuredDimension(0, 0);
	}
	
	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
	}

	/**
	 * Before inflation, VISIBLE or INVISIBLE inflates the layout. After inflation, visibility is
	 * forwarded to the inflated view.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (inflatedView != null) {
			View view = inflatedView.get();
			if (view != null) {
				view.setVisibility(visibility);
			} else {
				// The weak reference was cleared because the inflated view has been collected.
				throw new IllegalStateException(
						"setVisibility called on un-referenced view");
			}
		} else {
			super.setVisibility(visibility);
			if (visibility == VISIBLE || visibility == INVISIBLE) {
				inflate();
			}
		}
	}

	/**
	 * inflate the view this ViewStub represents. When this method returns, the
	 * inflated view has replaced this ViewStub in its view parent.
	 * 
	 * @return Returns the inflated resource view.
	 */
	public View inflate() {
		final ViewParent viewParent = this.getParent();
		if (viewParent != null && viewParent instanceof ViewGroup) {

			if (this.layoutResource != 0) {
				ViewGroup parent = (ViewGroup) viewParent;
				final LayoutInflater factory = this.inflater != null ? this.inflater
						: LayoutInflater.from(this.getContext());
				// attachToRoot is false. The view is inserted by hand at the stub's index below.
				final View view = factory.inflate(this.layoutResource, parent,
						false);
				if (this.inflatedId != NO_ID) {
					view.setId(this.inflatedId);
				}
				// Read before removal so the new view takes the stub's exact slot.
				final int index = parent.indexOfChild(this);
				parent.removeViewInLayout(this);
				// The stub's layout params are reused, so the inflated view gets the size and
				// position given to the stub.
				final ViewGroup.LayoutParams layoutParams = this
						.getLayoutParams();
				if (layoutParams != null) {
					parent.addView(view, index, layoutParams);
				} else {
					parent.addView(view, index);
				}
				// From here on, setVisibility forwards to this view. A second inflate throws,
				// since the stub no longer has a parent.
				this.inflatedView = new WeakReference<View>(view);
				if (this.inflateListener != null) {
					this.inflateListener.onInflate(this, view);
				}
				return view;
			} else {
				throw new IllegalArgumentException(
						"ViewStub must have a valid layoutResource");
			}
		} else {
			throw new IllegalStateException(
					"ViewStub must have a non-null ViewGroup viewParent");
		}
	}

	/**
	 * Set callback after the layout resource has been expanded
	 * 
	 * @param inflateListener
	 *            the listener to notify after inflation
	 */
	public void setOnInflateListener(OnInflateListener inflateListener) {
		this.inflateListener = inflateListener;
	}

	/**
	 * Listener used to receive a notification after a ViewStub has successfully
	 * inflated its layout resource.
	 * 
	 */
	public static interface OnInflateListener {
		/**
		 * Invoked after a ViewStub successfully inflated its layout resource.
		 * This method is invoked after the inflated view was added to the
		 * hierarchy.
		 * 
		 * @param stub
		 *            The ViewStub that initiated the inflation.
		 * @param inflated
		 *            The inflated View.
		 */
		void onInflate(ViewStub stub, View inflated);
	}
}
