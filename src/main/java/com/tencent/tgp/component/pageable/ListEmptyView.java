/*
 * A placeholder view that covers an empty or loading list, with one image, one text line and an
 * optional refresh button. setMode switches between an animated loading image with the loading
 * hint and a static empty image with the content text. The two texts share one TextView, so
 * whichever setter or mode ran last decides what is shown. The refresh button only appears once
 * setListener has been given a non-null listener, and a tap forwards to EmptyListener.onRefresh.
 */
package com.tencent.tgp.component.pageable;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.tgp.yaf.R;

public class ListEmptyView extends FrameLayout implements IListEmptyView{
	/**
	 * Mode values double as indexes into modeImages, so setMode accepts only values below its
	 * length, which here means 0 or 1.
	 */
	public interface Mode {
		int LOADING = 0;
		int EMPTY = 1;
	}

	protected ImageView logoImage;
	protected TextView refreshView;
	protected TextView contentView;

	private View rootView;

	protected String loadingHint;
	protected String content;
	protected EmptyListener listener;

	private int mode;
	/**
	 * Indexed by Mode: the loading drawable must be an AnimationDrawable, because setMode casts it
	 * and starts it.
	 */
	private int[] modeImages = {R.drawable.tgp_common_loading, R.drawable.tgp_common_light_empty};

    public ListEmptyView(Context context) {
        this(context, null);
    }

    public ListEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views must exist before setMode, which reads logoImage and contentView; the view starts
        // in LOADING with the default hint.
        initViews(context);
        mode = Mode.LOADING;
        setMode(mode);
    }

    private void initViews(Context context) {
		// Inflating with this as root attaches the layout's children to this FrameLayout, so the
		// returned rootView is this view itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this);
		logoImage = (ImageView) findViewById(R.id.empty_logo);
		contentView = (TextView) findViewById(R.id.empty_content);
		refreshView = (TextView) findViewById(R.id.empty_reflesh);
		// The refresh button stays hidden until setListener supplies a listener.
		refreshView.setVisibility(GONE);
		loadingHint = "努力加载中...";
		content = "暂无内容~";
		// The listener is read at click time, so a later setListener or setListener(null) takes
		// effect without re-registering.
		refreshView.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onClicked(View v) {
				if (null != listener) {
					listener.onRefresh();
				}
			}
		});
	}

	/**
	 * A null or empty argument keeps the previous text. The text is stored in every mode but only
	 * shown in EMPTY, because LOADING uses the same TextView for the hint.
	 */
	public void setContent(String content) {
		if (!TextUtils.isEmpty(content))
			this.content = content;
		if (mode == Mode.EMPTY) {
			contentView.setText(this.content);
			contentView.setVisibility(VISIBLE);
		}
	}

	/**
	 * A null or empty hint keeps the previous one. Unlike setContent, this writes to the shared
	 * TextView in either mode.
	 */
	public void setLoadingHint(String hint) {
		if (!TextUtils.isEmpty(hint))
			this.loadingHint = hint;
		contentView.setText(loadingHint);
		contentView.setVisibility(VISIBLE);
	}

	/**
	 * A non-null listener shows the button with a red background right away, whatever the mode.
	 * Null hides it.
	 */
	public void setListener(EmptyListener listener) {
		this.listener = listener;
		if (this.listener != null) {
			refreshView.setVisibility(VISIBLE);
            refreshView.setBackgroundResource(R.drawable.common_button_red);
		} else {
			refreshView.setVisibility(GONE);
		}
	}

	/**
	 * LOADING starts the animation and hides refresh. EMPTY stops any running animation first, so
	 * the old frames do not keep animating, then shows the empty image and the content text.
	 */
	public void setMode(int mode) {
		// Only the upper bound is checked here. For example, setMode(2) throws because modeImages
		// has two entries.
		if (mode >= modeImages.length) {
			throw new IllegalArgumentException("illegal view mode:" + mode);
		}
		this.mode = mode;
		Drawable d = logoImage.getDrawable();
		if (this.mode == Mode.LOADING) {
			// Setting the resource replaces the drawable, so the cast and start apply to the
			// freshly loaded loading animation.
			logoImage.setImageResource(modeImages[this.mode]);
			((AnimationDrawable) logoImage.getDrawable()).start();
			setLoadingHint(loadingHint);
			refreshView.setVisibility(GONE);
        }else {
            // The drawable captured before the switch is the one that may still be animating.
            if (d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).stop();
            }
            logoImage.setImageResource(R.drawable.tgp_common_light_empty);
            // The button shows again in EMPTY only if a listener is set; LOADING always hides it.
            if (listener != null) {
                refreshView.setVisibility(VISIBLE);
            }
            setContent(content);
		}
	}
}
