/*
 * Callbacks a host implements to supply device and play-position values and to hear about clicks,
 * skips, failures, received ad items and the landing page's lifecycle.
 */
package com.tencent.ads.view;

import com.tencent.ads.data.AdVideoItem;

public interface AdListener {
	public int getDevice();

	public int reportPlayPosition();

	public void onFullScreenClicked();

	public void onReturnClicked();

	public void onForceSkipAd(boolean force);

	public void onSkipAdClicked();

	public void onWarnerTipClick();

	public void onFailed(ErrorCode errorCode);

	public void onReceiveAd(AdVideoItem[] items, int fileFormat);

	public void onLandingViewWillPresent();

	public void onLandingViewPresented();

	public void onLandingViewClosed();
}
