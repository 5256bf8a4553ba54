/*
 * Queues download and cancel requests in a static list and replays them on a worker thread against
 * a bound LocalDownloadService. postDownload adds a task/callback pair, wrapping the callback in a
 * DownloadNotification when a NotificationBuild was given, and cancelDownload adds the url string;
 * each then runs a TaskDispatcher through ThreadManager. The dispatcher calls prepare, which binds
 * the service and waits on DISPATCHER_LOCK until onServiceConnected sets the shared static
 * service. prepare then takes a snapshot of the queue and drains it, and the entries are replayed
 * in queue order.
 */
package com.tencent.wegame.common.downloadservice.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tencent.common.log.TLog;
import com.tencent.wegame.common.downloadservice.DownloadService;
import com.tencent.wegame.common.downloadservice.DownloadTask;
import com.tencent.wegame.common.downloadservice.NotificationBuild;
import com.tencent.wegame.common.thread.ThreadManager;
import com.tencent.wegame.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProxyDownloader implements ServiceConnection, DownloadService {

  private static final String TAG = "ProxyDownloader";
  /**
   * Shared by all instances; each entry is either an Object[]{DownloadTask, Callback} or a url
   * String meaning cancel, and copy-on-write lets callers add while a dispatcher copies it.
   */
  private static List<Object> scheduleTasks = new CopyOnWriteArrayList<>();
  /**
   * Written only by the connection callbacks and read only under DISPATCHER_LOCK.
   */
  private static DownloadService downloadService;
  private static final Object DISPATCHER_LOCK = new Object();
  /**
   * Held for a whole dispatch, so only one batch is handed to the service at a time.
   */
  private static final Object DISPATCH_ORDER_LOCK = new Object();
  private Context context;
  private NotificationBuild notificationBuild;

  public ProxyDownloader(Context context, NotificationBuild notificationBuild) {
    this.notificationBuild = notificationBuild;
    this.context = context.getApplicationContext();
  }

  @Override
  public void postDownload(DownloadTask task, DownloadService.Callback callback) {

    if (this.notificationBuild != null) {
      callback = new DownloadNotification(context, callback, notificationBuild);
    }

    scheduleTasks.add(new Object[]{task, callback});
    ThreadManager.execute(new TaskDispatcher());
  }

  @Override
  public void cancelDownload(String url) {

    scheduleTasks.add(url);
    ThreadManager.execute(new TaskDispatcher());
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {

    synchronized (DISPATCHER_LOCK) {

      ProxyDownloader.downloadService =
          ((LocalDownloadService.LocalDownloadBind) service).asLocalDownloadService();
      DISPATCHER_LOCK.notifyAll();
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {

    synchronized (DISPATCHER_LOCK) {

      ProxyDownloader.downloadService = null;
      DISPATCHER_LOCK.notifyAll();
    }
  }

  private List<Object> prepare() {

    synchronized (DISPATCHER_LOCK) {

      List<Object> tasks = null;

      try {
        // When already connected the snapshot is taken at once; otherwise tasks stays null until
        // the wait loop below fills it.
        tasks = ProxyDownloader.downloadService != null ? new ArrayList<>(scheduleTasks) : null;

        boolean isBound =
            this.context.bindService(new Intent(this.context, LocalDownloadService.class), this,
                Context.BIND_AUTO_CREATE);

        // wait releases DISPATCHER_LOCK so onServiceConnected can run; the loop rechecks because a
        // disconnect also notifies, and an interrupt is only logged before waiting again.
        while (isBound && ProxyDownloader.downloadService == null) {
          try {
            TLog.i(TAG, "Wait bound service !");

            DISPATCHER_LOCK.wait();
            tasks = new ArrayList<>(scheduleTasks);
          } catch (InterruptedException e) {

            TLog.printStackTrace(e);
          }
        }

      } finally {
        // If bindService returned false with no service yet, tasks is null and the queue is left
        // as is for a later dispatch.
        if (tasks != null) {
          // Each snapshotted entry is removed once, so an equal url string queued after the
          // snapshot stays queued.
          for (Object task : tasks) {
            scheduleTasks.remove(task);
          }
        }
      }

      return tasks;
    }
  }

  private DownloadService getDownloadService() {
    synchronized (DISPATCHER_LOCK) {
      return ProxyDownloader.downloadService;
    }
  }

  private class TaskDispatcher implements Runnable {

    @Override
    public void run() {
      synchronized (DISPATCH_ORDER_LOCK) {
        dispatch();
      }
    }

    @SuppressWarnings("unchecked")
    private void dispatch() {

      List<Object> tasks = prepare();

      DownloadService downloadService = getDownloadService();

      // Reached when binding failed, in which case prepare took nothing from the queue.
      if (downloadService == null) {
        new IllegalStateException("Download Service not bound !").printStackTrace();
        return;
      }

      if (!CollectionUtils.isEmpty(tasks)) {
        for (Object task : tasks) {
          if (task instanceof String) {
            downloadService.cancelDownload((String) task);
          } else {
            // Index 0 holds the task and index 1 the callback, as packed by postDownload.
            Object[] comboTask = (Object[]) task;
            downloadService.postDownload((DownloadTask) comboTask[0],
                (DownloadService.Callback) comboTask[1]);
          }
        }
      }
    }
  }
}
