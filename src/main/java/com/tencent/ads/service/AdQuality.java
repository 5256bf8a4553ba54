/*
 * Tracks display and landing-page timing for one ad and carries it across a Parcel and JSON.
 * Callers mark load start, load end and stay end, and each duration is recorded once, in
 * milliseconds, while the shown time is kept in whole seconds.
 */
package com.tencent.ads.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdQuality implements Parcelable {
    public int shownCount;
    /**
     * -1 means the stay was never measured; the total duration counts that as 0.
     */
    long lpStayDuration = -1;
    /**
     * These timestamps are not parcelled or put in JSON, so a copy cannot continue timing.
     */
    private transient long startTime, endTime;
    long adDidShownTime;
    long lpLoadDuration;

    /**
     * Example: load 800 and stay -1 give 800; load 800 and stay 2000 give 2800.
     */
    public long getLpTotalDuration() {
        return lpLoadDuration + Math.max(lpStayDuration, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("adDidShownTime", adDidShownTime);
        obj.put("lpLoadDuration", lpLoadDuration);
        obj.put("lpStayDuration", lpStayDuration);
        return obj;
    }

    public void setShownTime(long time) {
        // Converts milliseconds to rounded seconds: 1500 gives 2 and 1499 gives 1.
        adDidShownTime = Math.round(time / 1000f);
    }

    public void markLoadStart() {
        startTime = System.currentTimeMillis();
    }

    public void markLoadEnd() {
        // Only the first end after a start counts; later calls keep the first duration.
        if (lpLoadDuration <= 0 && startTime > 0) {
            endTime = System.currentTimeMillis();
            lpLoadDuration = endTime - startTime;
        }
    }

    public void markStayEnd() {
        // When the page is left before loading ended, the elapsed time becomes the load duration
        // and the stay stays at -1.
        if (endTime == 0 && startTime > 0 && lpLoadDuration == 0) {
            lpLoadDuration = System.currentTimeMillis() - startTime;
        } else if (endTime > 0 && lpStayDuration <= 0) {
            lpStayDuration = System.currentTimeMillis() - endTime;
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // CREATOR must read the fields in this same order; toJson leaves out shownCount.
        out.writeInt(shownCount);
        out.writeLong(adDidShownTime);
        out.writeLong(lpLoadDuration);
        out.writeLong(lpStayDuration);
    }

    public static final Parcelable.Creator<AdQuality> CREATOR = new AdQualityCreator();

}
