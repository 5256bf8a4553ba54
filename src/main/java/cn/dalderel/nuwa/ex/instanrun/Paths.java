/*
 * Builds app-private paths from an application id; for example, "com.example" gives
 * "/data/data/com.example/files/instant-run".
 */
package cn.dalderel.nuwa.ex.instanrun;

import android.support.annotation.NonNull;

/**
 * Paths used by Instant Run.
 */
public class Paths {

    @NonNull
    public static String appDataDir(@NonNull String applicationId) {
        return "/data/data/" + applicationId;

    }

    @NonNull
    public static String instantRunDir(@NonNull String applicationId) {
        return Paths.appDataDir(applicationId) + "/files/instant-run";
    }

}
