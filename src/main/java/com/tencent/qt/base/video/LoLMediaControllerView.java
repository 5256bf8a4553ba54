/*
 * Customizes the player's media controller so it can shrink to a thin extra progress bar.
 * onlyShowDefaultProgress hides the control bar and stops touch handling, while
 * hideDefaultProgress keeps the extra lol_progress bar from being updated or shown. show and hide
 * switch between the full controls and that bar, and they tell playControllerViewListener when the
 * controls appear or disappear. Because titleEnabled is false, the title bar is made GONE at init
 * and setTitleLayout never changes it.
 */
package com.tencent.qt.base.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.common.log.TLog;
import com.tencent.video.player.R;
import com.tencent.video.player.uicontroller.UIControllerListener;
import com.tencent.video.player.uicontroller.playerController.MediaControllerView;

public class LoLMediaControllerView extends MediaControllerView {

	private static String TAG = LoLMediaControllerView.class.getSimpleName();
    private boolean titleEnabled = false;
	private boolean onlyShowDefaultProgress = false;
	private boolean hideDefaultProgress=false;

    public LoLMediaControllerView(final Context context,
			                      UIControllerListener uiControllerListener,
			                      Boolean isImmersive) {
        super(context, uiControllerListener, isImmersive);

    }


	public void setHideDefaultProgress(boolean hideDefaultProgress) {
		this.hideDefaultProgress = hideDefaultProgress;
	}

	public void setOnlyShowDefaultProgress(boolean isOnlyShowProgress) {
		this.onlyShowDefaultProgress = isOnlyShowProgress;
        // controlBar is null until initControlBar runs; before then only the flag is stored, and
        // initControlBar applies it when it builds the bar.
        if(controlBar!=null){
            if(isOnlyShowProgress){
				setControllerVisible(View.INVISIBLE);
            }else{
                setControllerVisible(View.VISIBLE);
            }
        }

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
		if (!titleEnabled) {
			titleBar.setVisibility(GONE);
		}
	}

    @Override
    protected void initControlBar() {
		super.initControlBar();
		if (isOnlyShowDefaultProgress()) {
			setControllerVisible(View.INVISIBLE);
		}

        // Inflates the extra progress bar; setProgress and updateProgressBarVisibility use
        // progressBar without a null check, so this must run first.
        initProgressBar();
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) {
        // In progress-only mode, touches are not consumed, so they pass on to other views instead
        // of toggling the controls.
        boolean used = shouldHandleTouch();
        if (used) {
			return super.onTouchEvent(event);
		}
		return false;
	}

    private boolean shouldHandleTouch() {
        if (!isOnlyShowDefaultProgress()) {
			return true;
		}
        return false;
	}

	private ProgressBar progressBar;

	private void initProgressBar() {
		// Inflates at most once; the bar starts GONE until updateProgressBarVisibility shows it.
		if (progressBar == null) {
			LayoutInflater.from(context).inflate(R.layout.lol_progress, this, true);
			progressBar = (ProgressBar)this.findViewById(R.id.video_progress);
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void setProgress(int progress) {
		super.setProgress(progress);
		// The same progress value feeds the default bar (via super) and the extra bar; the extra
		// bar is left alone only when hideDefaultProgress is set.
		if (!hideDefaultProgress) {
			progressBar.setProgress(progress);
		}
	}


	private void updateProgressBarVisibility(boolean visible) {
		// Cases: hide passes true, so the bar turns VISIBLE unless hideDefaultProgress is set;
		// show passes false, so it is VISIBLE only in progress-only mode; with hideDefaultProgress
		// set it always ends INVISIBLE.
		boolean isVisible = (visible || isOnlyShowDefaultProgress()) && !hideDefaultProgress;
        if (isVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
			progressBar.setVisibility(View.INVISIBLE);
        }
	}

	
	public boolean isOnlyShowDefaultProgress(){
        return onlyShowDefaultProgress;
    }


	@Override
	public void show() {
		TLog.debug(TAG, "showController" + " isOnlyShowDefaultProgress:" + isOnlyShowDefaultProgress());
		// In progress-only mode a show request keeps the controls hidden and calls super.hide, so
		// the full controls never appear.
		if (isOnlyShowDefaultProgress()) {
			setControllerVisible(View.INVISIBLE);
			super.hide();
		}else {
			// Visibility is checked before super.show, so the listener fires only when the
			// controls go from hidden to shown.
			if (!isControllerVisible() && playControllerViewListener!=null) {
				playControllerViewListener.show();
			}
			super.show();
		}

		updateProgressBarVisibility(false);
	}

	@Override
	public void hide() {
        // Checked before super.hide, so the listener fires only when visible controls are actually
        // being hidden.
        if (isControllerVisible() && playControllerViewListener!=null) {
            playControllerViewListener.hide();
        }
		super.hide();
		updateProgressBarVisibility(true);
	}


    @Override
	protected void setTitleLayout(boolean isVisible) {
        // With titleEnabled false, the base title layout is never toggled, and the title bar keeps
        // the GONE state set in initTitleBar.
        if (titleEnabled) {
            super.setTitleLayout(isVisible);
        }
    }
    
    @Override
	protected void setFullScreenImageDrawable(ImageView fullScreenImg) {
		fullScreenImg.setImageResource(R.drawable.video_full_screen);
	}
	
}
