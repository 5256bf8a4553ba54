/*
 * Exposes the public download API by forwarding each call to one shared facade.
 * FacadeFactory.getAutoFacade() creates that facade once and hands it to every DownloadManager, so
 * all instances drive the same download state. The constructor first makes sure DownloadConfig is
 * initialised, which has to happen before the facade is fetched. Every method apart from the
 * constructor wraps its forwarded call in a catch of Throwable, prints the stack trace and turns
 * the failure into a sentinel result: false, null or -1, or nothing for void methods. Record ids
 * and record-switch helpers come from FacadeFactory's static methods instead of the facade.
 */
package com.tencent.httpproxy;

import com.tencent.httpproxy.api.DownloadConfig;
import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.IDownloadManager;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.api.ILoadRecordsListener;
import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.httpproxy.api.ISwitchRecordDirectoryListener;
import com.tencent.httpproxy.api.ISwitchVideoDirectoryListener;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.util.HashMap;
import java.util.List;

/**
 * 公共API接口
 * 都是下载相关的函数
 */
public class DownloadManager
  implements IDownloadManager
{
  /**
   * Set once by the constructor and never reassigned in this class; getAutoFacade caches its
   * facade in a static field, so every instance holds the same object.
   */
  private IDownloadFacade mAutoFacade = null;

  public DownloadManager()
  {
    // Initialisation runs only when DownloadConfig reports it has not run yet, so constructing
    // several managers does not repeat it; unlike the other methods, an exception here is not
    // caught and escapes the constructor.
    if (!DownloadConfig.IsInit())
      DownloadConfig.initDowload();
    this.mAutoFacade = FacadeFactory.getAutoFacade();
  }

  public IDownloadRecord createDownloadRecord()
  {
    try
    {
      // A caught exception yields null instead of a record, so callers must null-check the result
      // before using it.
      IDownloadRecord record = this.mAutoFacade.createDownloadRecord();
      return record;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public boolean startDownload(String recordId)
  {
    try
    {
      // When the SDK is not authorized this returns false without touching the facade, which a
      // caller cannot tell apart from a facade-reported failure or a caught exception.
      if (!TVK_SDKMgr.isAuthorized())
        return false;
      boolean result = this.mAutoFacade.startDownload(recordId);
      return result;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public boolean startDownloads(List<String> recordIds)
  {
    try
    {
      // Same authorization gate as startDownload; when it fails the whole batch is refused and no
      // id reaches the facade.
      if (!TVK_SDKMgr.isAuthorized())
        return false;
      boolean result = this.mAutoFacade.startDownloads(recordIds);
      return result;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public boolean restartDownload(String recordId)
  {
    try
    {
      // Unlike the two start methods, restarting skips the authorization check and forwards
      // straight to the facade.
      boolean result = this.mAutoFacade.restartDownload(recordId);
      return result;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public boolean restartDownloads(List<String> recordIds)
  {
    try
    {
      boolean result = this.mAutoFacade.restartDownloads(recordIds);
      return result;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public boolean stopDownload(String recordId, boolean flag)
  {
    try
    {
      // The flag is passed through unchanged and interpreted by the facade; any exception becomes
      // a false result.
      boolean result = this.mAutoFacade.stopDownload(recordId, flag);
      return result;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public boolean stopDownloads(List<String> recordIds, boolean flag)
  {
    try
    {
      boolean result = this.mAutoFacade.stopDownloads(recordIds, flag);
      return result;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public boolean updateDownloadPosition(String recordId)
  {
    try
    {
      boolean result = this.mAutoFacade.updateDownloadPosition(recordId);
      return result;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public void loadOfflineDownloads(boolean flag)
  {
    try
    {
      // Void forwarders such as this give the caller no sign of failure; a caught exception is
      // only printed.
      this.mAutoFacade.loadOfflineDownloads(flag);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  public IDownloadRecord[] getDownloadRecords()
  {
    try
    {
      // A caught exception yields null rather than an empty array, so check for null before
      // iterating.
      IDownloadRecord[] records = this.mAutoFacade.getDownloadRecords();
      return records;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public IDownloadRecord getDownloadRecord(String recordId)
  {
    try
    {
      IDownloadRecord record = this.mAutoFacade.getDownloadRecord(recordId);
      return record;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public boolean addDownloadRecord(IDownloadRecord record)
  {
    try
    {
      // The record object is handed to the facade as given; false covers both a rejected add and a
      // caught exception.
      boolean result = this.mAutoFacade.addDownloadRecord(record);
      return result;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public boolean updateDownloadRecord(IDownloadRecord record)
  {
    try
    {
      boolean result = this.mAutoFacade.updateDownloadRecord(record);
      return result;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public boolean removeDownloadRecord(String recordId)
  {
    try
    {
      boolean result = this.mAutoFacade.removeDownloadRecord(recordId);
      return result;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public boolean removeDownloadRecords(List<String> recordIds)
  {
    try
    {
      boolean result = this.mAutoFacade.removeDownloadRecords(recordIds);
      return result;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public boolean convertVideoCacheMP4v1(String first, String second, String third)
  {
    try
    {
      // The three strings reach the facade in the same order, with no checks at this layer.
      boolean result = this.mAutoFacade.convertVideoCacheMP4v1(first, second, third);
      return result;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public boolean addFakeVideoInfo(String first, String second, long value)
  {
    try
    {
      boolean result = this.mAutoFacade.addFakeVideoInfo(first, second, value);
      return result;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public void setDownloadListener(IDownloadListener listener)
  {
    try
    {
      // Registering here affects the facade shared by every DownloadManager instance, not just
      // this one.
      this.mAutoFacade.setDownloadListener(listener);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  public IRecordSwitchHelper createRecordSwitchHelper(int type)
  {
    try
    {
      // The helper is built by FacadeFactory for the given type, not by the facade; it is null for
      // types other than 1 and 2, when the matching proxy is absent, or when an exception is
      // caught.
      IRecordSwitchHelper helper = FacadeFactory.createRecordSwitchHelper(type);
      return helper;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener)
  {
    try
    {
      this.mAutoFacade.setSwitchVideoDirectoryListener(listener);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  public void setSwitchRecordDirectoryListener(ISwitchRecordDirectoryListener listener)
  {
    try
    {
      this.mAutoFacade.setSwitchRecordDirectoryListener(listener);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  public void setLoadRecordsListener(ILoadRecordsListener listener)
  {
    try
    {
      this.mAutoFacade.setLoadRecordsListener(listener);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  public void removeVideoStorage(String storageId)
  {
    try
    {
      this.mAutoFacade.removeVideoStorage(storageId);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  public void switchRecordStorage(IRecordSwitchHelper helper)
  {
    try
    {
      this.mAutoFacade.switchRecordStorage(helper);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Synchronized on this manager, so a pause and a resume issued through the same instance reach
   * the facade one at a time; both are expressed only as event codes passed to pushEvent.
   */
  public synchronized void pauseDownloadOn3G()
  {
    try
    {
      this.mAutoFacade.pushEvent(11);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Counterpart of pauseDownloadOn3G, sharing the same instance lock.
   */
  public synchronized void resumeDownloadOn3G()
  {
    try
    {
      this.mAutoFacade.pushEvent(12);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  public void setVideoStorage(String storageId, String directory)
  {
    try
    {
      this.mAutoFacade.setVideoStorage(storageId, directory);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  public void setVideoStorageState(String storageId, int state)
  {
    try
    {
      this.mAutoFacade.setVideoStorageState(storageId, state);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  public void switchVideoStorage(String storageId)
  {
    try
    {
      this.mAutoFacade.switchVideoStorage(storageId);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  public String getVideoStorageDirectory(String storageId)
  {
    try
    {
      String directory = this.mAutoFacade.getVideoStorageDirectory(storageId);
      return directory;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public int getVideoStorageState(String storageId)
  {
    try
    {
      // -1 is the result for a caught exception, so callers should treat it as an unknown state.
      int state = this.mAutoFacade.getVideoStorageState(storageId);
      return state;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return -1;
  }

  public List<String> getVideoStoragesList()
  {
    try
    {
      List<String> storages = this.mAutoFacade.getVideoStoragesList();
      return storages;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public HashMap<String, String> getVideoStorages()
  {
    try
    {
      // Delegates to the facade's getVideoStorages_new, not a method of the same name, and returns
      // the map it gets back.
      HashMap<String, String> storages = this.mAutoFacade.getVideoStorages_new();
      return storages;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public String makeDownloadRecordId(int type, String vid, String format)
  {
    try
    {
      // FacadeFactory returns an empty string for an empty vid or format, so null here means only
      // that an exception was caught.
      String recordId = FacadeFactory.makeDownloadRecordId(type, vid, format);
      return recordId;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public String getVideoPath()
  {
    try
    {
      // Null signals a caught exception; otherwise the path is whatever the shared facade reports.
      String path = this.mAutoFacade.getVideoPath();
      return path;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
