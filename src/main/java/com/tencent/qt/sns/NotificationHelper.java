/*
 * Builds a status-bar Notification with an icon, title, text and tap intent, choosing the
 * construction path by platform level. On Jelly Bean and later it uses Notification.Builder. Below
 * that it uses the deprecated constructor and calls setLatestEventInfo, looked up by reflection at
 * run time. If that lookup or call fails, the error is logged and the notification is returned
 * without its title and content intent.
 */
package com.tencent.qt.sns;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.tencent.common.log.TLog;

import java.lang.reflect.Method;

public class NotificationHelper {

    @SuppressWarnings("deprecation")
    public static Notification create(Context context, int iconResId, String title, String text, PendingIntent activityIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return createBuilderNotification(context, iconResId, title, text, activityIntent);
        } else {
            return createLegacyNotification(context, iconResId, title, text, activityIntent);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static Notification createBuilderNotification(Context context, int iconResId, String title, String text, PendingIntent activityIntent) {
        return new Notification.Builder(context)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(activityIntent)
                .build();
    }

    @SuppressWarnings("deprecation")
    private static Notification createLegacyNotification(Context context, int iconResId, String title, String text, PendingIntent activityIntent) {
        // The constructor's second argument is the ticker text, so the body text also appears as
        // the ticker when the notification is first shown.
        Notification n = new Notification(iconResId, text, System.currentTimeMillis());
        // Assigning the flag replaces any other flags, and it makes the legacy notification
        // dismiss itself when tapped; the builder path sets no auto-cancel.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        Class<?> clazz = n.getClass();
        try {
            Method m = clazz.getMethod("setLatestEventInfo", new Class[]{Context.class, CharSequence.class, CharSequence.class, PendingIntent.class});
            m.invoke(n, context, title, text, activityIntent);
        } catch (Exception e) {
            TLog.e("NotificationHelper", e.getMessage());
        }
        return n;
    }
}
