package com.tencent.wegame.common.downloadservice;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * Builds the notification that shows a download's progress and end.
 */
public class NotificationBuild {

  private final int smallIcon;

  public NotificationBuild(int smallIcon) {
    this.smallIcon = smallIcon;
  }

  /**
   * @param url      the file downloading
   * @param percent  0..100, or -1 when the length is unknown
   * @param finished the download has ended, with success telling how
   */
  public Notification build(Context context, String url, int percent, boolean finished, boolean success) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(smallIcon)
        .setContentTitle(url)
        .setOnlyAlertOnce(true);
    if (finished) {
      builder.setAutoCancel(true)
          .setContentText(success ? "100%" : "-");
    } else {
      builder.setOngoing(true)
          .setProgress(100, Math.max(percent, 0), percent < 0);
      if (percent >= 0) {
        builder.setContentText(percent + "%");
      }
    }
    return builder.build();
  }
}
