/*
 * A bound Android service whose binder hands callers this service as a DownloadService, with
 * downloads run on a fixed pool of two worker threads. postDownload puts a one-element cancel flag
 * in the running map under the url, and the worker, cancelDownload and onDestroy share that array:
 * setting its element stops the read loop after the current buffer. The worker reports start and
 * progress, then takes its own entry out of the map and reports finish with success true or false.
 */
package com.tencent.wegame.common.downloadservice.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.tencent.common.log.TLog;
import com.tencent.wegame.common.downloadservice.DownloadService;
import com.tencent.wegame.common.downloadservice.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The in-process service that does the downloads: each task runs on a worker thread and writes
 * the url's body to the task's save path (through a temporary file, renamed when complete).
 */
public class LocalDownloadService extends Service implements DownloadService {

  private static final String TAG = "LocalDownloadService";
  private static final int TIMEOUT = 15 * 1000;

  private final ExecutorService executor = Executors.newFixedThreadPool(2);

  /** Downloads queued or running, by url; the flag is set to cancel one. */
  private final Map<String, boolean[]> running = new ConcurrentHashMap<>();

  private final LocalDownloadBind binder = new LocalDownloadBind();

  public class LocalDownloadBind extends Binder {

    public DownloadService asLocalDownloadService() {
      return LocalDownloadService.this;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onDestroy() {
    // Cancelling every entry makes running loops stop; shutdown still runs queued tasks, but each
    // finds its flag set and reports failure.
    for (boolean[] cancelled : running.values()) {
      cancelled[0] = true;
    }
    executor.shutdown();
    super.onDestroy();
  }

  @Override
  public void postDownload(final DownloadTask task, final Callback callback) {
    // A one-element array gives the anonymous worker and other threads one shared, settable flag
    // through a final reference.
    final boolean[] cancelled = new boolean[1];
    boolean[] previous = running.put(task.getUrl(), cancelled);
    if (previous != null) {
      // A new request for the same url replaces the one before it.
      previous[0] = true;
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        boolean success = false;
        // A task cancelled or replaced while still queued sends no start and does not download,
        // yet still reports finished with success false.
        if (!cancelled[0]) {
          if (callback != null) {
            callback.onDownloadStart(task.getUrl());
          }
          try {
            success = download(task, callback, cancelled);
          } catch (IOException e) {
            TLog.e(TAG, "download " + task.getUrl() + " failed: " + e);
          }
        }
        // Two-argument remove takes the entry out only if it is still this task's flag, so a newer
        // request for the same url stays cancellable.
        running.remove(task.getUrl(), cancelled);
        if (callback != null) {
          callback.onDownloadFinished(task.getUrl(), success, task.getSavePath());
        }
      }
    });
  }

  @Override
  public void cancelDownload(String url) {
    boolean[] cancelled = running.get(url);
    if (cancelled != null) {
      cancelled[0] = true;
    }
  }

  private boolean download(DownloadTask task, Callback callback, boolean[] cancelled) throws IOException {
    File target = new File(task.getSavePath());
    File dir = target.getParentFile();
    if (dir != null && !dir.exists() && !dir.mkdirs()) {
      throw new IOException("cannot create " + dir);
    }
    // The worker thread's id in the temp name keeps two workers writing one save path from sharing
    // a temp file.
    File temp = new File(target.getPath() + "." + Thread.currentThread().getId() + ".tmp");

    HttpURLConnection connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
    connection.setConnectTimeout(TIMEOUT);
    connection.setReadTimeout(TIMEOUT);
    try {
      int status = connection.getResponseCode();
      if (status < 200 || status >= 300) {
        throw new IOException("HTTP " + status);
      }
      long total = connection.getContentLength();
      InputStream in = connection.getInputStream();
      OutputStream out = new FileOutputStream(temp);
      long downloaded = 0;
      try {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
          if (cancelled[0]) {
            break;
          }
          out.write(buffer, 0, n);
          downloaded += n;
          if (callback != null) {
            callback.onDownloadProgress(task.getUrl(), downloaded, total);
          }
        }
      } finally {
        out.close();
        in.close();
      }
      // A cancel, or a body whose size differs from a known length, deletes the temp file and
      // returns false. Example: total 1000 but the stream ends at 600, so false; with total -1 any
      // size is accepted.
      if (cancelled[0] || (total > 0 && downloaded != total)) {
        temp.delete();
        return false;
      }
      // The old file goes first because File.renameTo need not replace an existing file.
      if (target.exists() && !target.delete()) {
        throw new IOException("cannot replace " + target);
      }
      if (!temp.renameTo(target)) {
        throw new IOException("cannot rename " + temp + " to " + target);
      }
      return true;
    } finally {
      connection.disconnect();
    }
  }
}
