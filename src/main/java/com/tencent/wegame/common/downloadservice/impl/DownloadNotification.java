/*
 * Wraps a caller's DownloadService.Callback so each download event first updates a system
 * notification, then reaches that callback when one is given. The notification id comes from the
 * url's hash, so later events of a url update its notification rather than add one. Progress is
 * posted only when the whole percent changes.
 */
package com.tencent.wegame.common.downloadservice.impl;

import android.app.NotificationManager;
import android.content.Context;

import com.tencent.wegame.common.downloadservice.DownloadService;
import com.tencent.wegame.common.downloadservice.NotificationBuild;

/**
 * Passes a download's events on to the caller's callback and shows them in a notification that
 * the NotificationBuild builds, one notification per url.
 */
class DownloadNotification implements DownloadService.Callback {

  private final Context context;
  private final DownloadService.Callback callback;
  private final NotificationBuild notificationBuild;
  /**
   * -2 is a value no computed percent takes, so the first progress event always posts, even the -1
   * of an unknown length.
   */
  private int lastPercent = -2;

  DownloadNotification(Context context, DownloadService.Callback callback, NotificationBuild notificationBuild) {
    this.context = context;
    this.callback = callback;
    this.notificationBuild = notificationBuild;
  }

  private void show(String url, int percent, boolean finished, boolean success) {
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager != null) {
      manager.notify(url.hashCode(), notificationBuild.build(context, url, percent, finished, success));
    }
  }

  @Override
  public void onDownloadStart(String url) {
    show(url, -1, false, false);
    if (callback != null) {
      callback.onDownloadStart(url);
    }
  }

  @Override
  public void onDownloadProgress(String url, long downloaded, long total) {
    // Example: 512 of 2048 bytes gives 51200 / 2048 = 25; a total of 0 or -1 gives -1 and an
    // indeterminate bar.
    int percent = total > 0 ? (int) (downloaded * 100 / total) : -1;
    // The notification changes only when the whole percent does.
    if (percent != lastPercent) {
      lastPercent = percent;
      show(url, percent, false, false);
    }
    if (callback != null) {
      callback.onDownloadProgress(url, downloaded, total);
    }
  }

  @Override
  public void onDownloadFinished(String url, boolean success, String savePath) {
    show(url, 100, true, success);
    if (callback != null) {
      callback.onDownloadFinished(url, success, savePath);
    }
  }
}
