/*
 * Makes the player UI manager build a LoLMediaControllerView, and forwards the progress-mode
 * flags, the schedule-tick listener and progress reads to that view. startController and
 * updateController only delegate to the base class.
 */
package com.tencent.qt.base.video;

import android.content.Context;

import com.tencent.video.player.uicontroller.UIControllerListener;
import com.tencent.video.player.uicontroller.UIManager;
import com.tencent.video.player.uicontroller.playerController.api.IMediaControllerView;

public class LoLUIManager extends UIManager {

	public LoLUIManager(Context context, UIControllerListener uiControllerListener) {
		super(context, uiControllerListener);
	}

	@Override
	protected IMediaControllerView createControllerView(final Context context,
			UIControllerListener uiControllerListener, boolean isImmersive) {
		// Every controller view is a LoLMediaControllerView, which the casts in the setters below
		// depend on.
		return new LoLMediaControllerView(context, uiControllerListener, isImmersive);
	}

	@Override
	public void startController() {
		super.startController();
	}

	@Override
	public void updateController(boolean played) {
		super.updateController(played);
	}

	public void setScheduleUpdateTimeListener(IMediaControllerView.ScheduleUpdateTimeListener listener) {
		// controllerView must already exist when this or the flag setters run, or the call throws.
		controllerView.setScheduleUpdateTimeListener(listener);
	}
	
	public void setOnlyShowDefaultProgress(boolean isOnlyShowProgress) {
		((LoLMediaControllerView)controllerView).setOnlyShowDefaultProgress(isOnlyShowProgress);
	}

	public void setHideDefaultProgress(boolean hideDefaultProgress) {
		((LoLMediaControllerView) controllerView).setHideDefaultProgress(hideDefaultProgress);
	}

	public int getProgress() {
		return controllerView.getProgress();
	}
}
