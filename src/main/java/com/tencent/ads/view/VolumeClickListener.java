/*
 * Toggles mute for the ad: it flips the sound icon's selected state, then sets the volume to zero
 * if it was audible, or restores the last non-zero volume.
 */
package com.tencent.ads.view;

import android.view.View;

import com.tencent.ads.utility.SLog;

class VolumeClickListener implements android.view.View.OnClickListener {
    final AdView adView;

    VolumeClickListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        SLog.d("onClick : " + adView.mVolumeLevel);
        adView.mSoundIcon.setSelected(!adView.mSoundIcon.isSelected());
        // A level of zero or below counts as muted, so the click restores mLastNonZeroVolume.
        if (adView.mVolumeLevel > 0) {
            adView.setAdVolume(0);
        } else {
            adView.setAdVolume(adView.mLastNonZeroVolume);
        }
    }
}
