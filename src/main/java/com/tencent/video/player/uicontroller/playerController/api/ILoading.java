/*
 * Contract for a loading indicator that a player attaches to and detaches from its view.
 */
package com.tencent.video.player.uicontroller.playerController.api;

import android.view.ViewGroup;

public interface ILoading
{
	void attachTo(ViewGroup mediaPlayView);
	void detachFrom(ViewGroup mediaPlayView);
	void show();
	void hide();
	void setViewVisibility(int index);
}
