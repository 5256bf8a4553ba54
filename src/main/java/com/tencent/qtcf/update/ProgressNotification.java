/*
 * Shows download progress in one ongoing status-bar notification with a custom layout. The
 * Notification is built lazily on the first showProgress and then reused. Each call rewrites the
 * text and bar and re-posts the notification under the same id, and cancel removes it.
 */
package com.tencent.qtcf.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.tencent.mvc.R;

public class ProgressNotification {

    private Context context;

    private int notificationId;

    private NotificationManager notificationManager;

    private boolean initialized;

    private Notification notification;

    public ProgressNotification(Context context, int id) {
        this.context = context;
        this.notificationId = id;

        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The flag is never reset, so after cancel a later showProgress re-posts the same Notification
     * object instead of building a new one.
     */
    private void ensureCreated() {
        if (!initialized) {
            initialized = true;

            createNotification();
        }
    }

    private void createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);

        notification = builder.build();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "正在下载...";
        // The ongoing flag keeps the user from clearing the notification until cancel is called.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_notification);
    }

    public void showProgress(long current, long total, String title) {
        ensureCreated();

        notification.contentView.setTextViewText(com.tencent.qt.sns.R.id.textView1, buildTitle(current, total, title));
        notification.contentView.setTextViewText(com.tencent.qt.sns.R.id.textView2, formatPercent(current, total));
        // Both values are scaled to KB before the int cast so large sizes fit the progress bar;
        // with total 10240 and current 2048 the bar shows 2 of 10. A total of zero or less shows
        // an indeterminate bar instead.
        if (total > 0) {
            notification.contentView.setProgressBar(com.tencent.qt.sns.R.id.progressBar1, (int)(total / 1024), (int)(current / 1024), false);
        } else {
            notification.contentView.setProgressBar(com.tencent.qt.sns.R.id.progressBar1, 100, 0, true);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = contentIntent;

        notificationManager.notify(notificationId, notification);
    }

    /**
     * Sizes are whole KB by integer division: current 2048 and total 10240 append "2/10KB" after
     * the title, while a total under 1024 drops the "/total" part and gives, for example, "2KB".
     */
    private String buildTitle(long current,long total, String title) {
        String out = "下载" + title + "：";
        long currentSize = current / 1024;
        out += currentSize;

        long totalSize = total / 1024;
        out += (totalSize > 0) ? ("/" + totalSize) : "";
        out += "KB";
        return out;
    }

    private String formatPercent(long current, long total) {
        // 100 * current is computed as a long before dividing, so 2048 of 10240 gives "20%"; an
        // unknown total gives an empty string.
        return (total <= 0) ? "" : (((100 * current) / total) + "%");
    }

    public void cancel() {
        notificationManager.cancel(notificationId);
    }
}
