/*
 * Requests one Android runtime permission, picked by its index in a fixed list, and reports the
 * outcome through a PermissionGrant callback. A static map keyed by weak activity references holds
 * the callback for each activity with a request in flight. A new request from the same activity
 * replaces its old entry. Below API 23, or when the permission is already held, the callback fires
 * at once and no system dialog is shown.
 */
package com.tencent.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.tencent.common.log.TLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;

public class PermissionUtils {

    private static final String LOG_TAG = PermissionUtils.class.getSimpleName();

    /**
     * Callback interface for permission grants.
     */
    public static interface PermissionGrant {
        void onPermissionGranted(Activity act, int requestCode);

        void onPermissionDenied(Activity act, int requestCode);
    }

    /**
     * Callback interface for forbid permission grants.
     */
    public static interface PermissionGrantForbidCallback {
    }

    /**
     * Permission names only need for 6.0
     */
    private static final String[] PERMISSIONS = {
            // dangerous
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            // special for 3rd shortcut
            "com.android.launcher.permission.INSTALL_SHORTCUT",
            "com.android.launcher.permission.UNINSTALL_SHORTCUT"
    };

    /**
     * Keys are weak so a stored request does not keep its activity alive. WeakReference does not
     * override equals, so lookups go through findActivityReference, which compares the referents
     * by identity.
     */
    private static HashMap<WeakReference<Activity>, PermissionGrant> pendingGrants = new HashMap<>();

    /**
     * Returns the stored key whose referent is this exact activity instance, or null. Keys whose
     * activity has been collected never match.
     */
    public static WeakReference<Activity> findActivityReference(Activity activity) {
        Set<WeakReference<Activity>> existingRequests = pendingGrants.keySet();
        for (WeakReference<Activity> aRequest : existingRequests) {
            final Activity existingActivity = aRequest.get();
            if (existingActivity != null && existingActivity == activity) {
                return aRequest;
            }
        }

        return null;
    }

    /**
     * Requests the permission at index requestCode of PERMISSIONS.
     * Below Android 6.0, or when the permission is already granted, grant is notified at once.
     *
     * @param grant the callback told about the result of the request.
     */
    public static void requestPermission(final Activity activity, int requestCode, PermissionGrant grant) {
        // Permissions are granted at install time before API 23, so success is reported without
        // any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (null != grant) {
                grant.onPermissionGranted(activity, requestCode);
            }
            return;
        }

        // This check comes after the version branch, so on older platforms the callback can
        // receive a null activity.
        if (null == activity) {
            return;
        }

        TLog.info(LOG_TAG, "requestPermission requestCode:" + requestCode);

        // requestCode is also the index into PERMISSIONS, so 4 selects CAMERA. Out-of-range codes
        // return without calling the callback.
        if (requestCode < 0 || requestCode >= PERMISSIONS.length) {
            TLog.warn(LOG_TAG, "requestPermission illegal requestCode:" + requestCode);

            return;
        }

        WeakReference<Activity> reference = findActivityReference(activity);
        if (reference != null) {
            pendingGrants.remove(reference);
        }

        WeakReference<Activity> newReference = new WeakReference<Activity>(activity);
        pendingGrants.put(newReference, grant);

        final String permission = PERMISSIONS[requestCode];
        int openCamera;
        // A RuntimeException from the check counts as a denial, and the entry is removed so no
        // callback is left stored.
        try {
            openCamera = ActivityCompat.checkSelfPermission(activity, permission);
        } catch (RuntimeException e) {
            if (null != grant) {
                grant.onPermissionDenied(activity, requestCode);
            }
            TLog.error(LOG_TAG, "RuntimeException:" + e.getMessage());
            pendingGrants.remove(newReference);
            return;
        }

        // The system dialog is shown only when the permission is not held yet, and in that case
        // the entry stays in the map.
        if (openCamera != PackageManager.PERMISSION_GRANTED) {
            TLog.info(LOG_TAG, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else {
            TLog.info(LOG_TAG, "ActivityCompat.checkSelfPermission == PackageManager.PERMISSION_GRANTED");
            if (null != grant) {
                grant.onPermissionGranted(activity, requestCode);
            }
            // The permission is already held, so the entry is dropped right after the callback.
            pendingGrants.remove(newReference);
        }
    }
}
