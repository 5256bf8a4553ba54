/*
 * Contract for a media controller view. It is first initialised with a Context and attached to a
 * parent, then shown or hidden. It reports its progress and starts or stops progress updates. It
 * takes listeners for controller events, view events and scheduled updates until release.
 */
package com.tencent.video.player.uicontroller.playerController.api;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.video.player.uicontroller.UIControllerListener;
import com.tencent.video.player.uicontroller.playerController.PlayControllerViewListener;

public interface IMediaControllerView {

	public interface ScheduleUpdateTimeListener {
		public void onScheduleUpdate();
	}

	public void init(Context aContext);

	void attachTo(ViewGroup aParent);

	public void setControlsVisible(boolean aIsVisible);

	public void show();

	public void hide();

	public int getProgress();

	public void resetState();

	public void startProgressUpdates();

	public void stopProgressUpdates();

	public void refreshDefinition();

	public void release();

	public void setListener(UIControllerListener aUIControllerlistener);
	
	public void setPlayControllerViewListener(PlayControllerViewListener aListener);

	public void setScheduleUpdateTimeListener(ScheduleUpdateTimeListener aScheduleUpdateTimeListener);


}
