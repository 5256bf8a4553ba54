/*
 * Rebuilds AdQuality objects from a Parcel for Android's Parcelable machinery.
 */
package com.tencent.ads.service;

import android.os.Parcel;
import android.os.Parcelable;

class AdQualityCreator implements Parcelable.Creator {

	@Override
	public AdQuality createFromParcel(Parcel source) {
		return readAdQuality(source);
	}

	@Override
	public AdQuality[] newArray(int size) {
		return newAdQualityArray(size);
	}

	public AdQuality readAdQuality(Parcel source) {
		// Fields are read in a fixed order: the int shown count, then three longs; the writing
		// side must use exactly this order, or every value after a mismatch shifts.
		AdQuality adQuality = new AdQuality();
		adQuality.shownCount = source.readInt();
		adQuality.adDidShownTime = source.readLong();
		adQuality.lpLoadDuration = source.readLong();
		adQuality.lpStayDuration = source.readLong();
		return adQuality;
	}

	public AdQuality[] newAdQualityArray(int size) {
		return new AdQuality[size];
	}
}
