package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the user's bet history. state: 0 and 3 allow a new request, 1 is requested, 2 is
 * started.
 */
public class BetRecordLoader
  implements Downloader.Callback<String>
{
  LoadCallback callback;
  Downloader downloader;
  private int page = 1;
  int state;

  /**
   * Cached and network results are both parsed, and the callback receives null when parsing fails
   * or the code is neither.
   */
  private void dispatchResult(Downloader.ResultCode paramResultCode, String paramString)
  {
    LoadCallback localLoadCallback = this.callback;
    MyBetsResult localMyBetsResult = null;
    if (this.callback != null)
    {
      if ((paramResultCode == Downloader.ResultCode.FROM_LOCAL) || (paramResultCode == Downloader.ResultCode.SUCCESS))
      {
        localMyBetsResult = parseResult(paramString);
        // only a fresh network result advances to the next page
        if ((localMyBetsResult != null) && (localMyBetsResult.finished) && (paramResultCode == Downloader.ResultCode.SUCCESS))
          this.page = (1 + this.page);
      }
      localLoadCallback.onResult(paramResultCode, localMyBetsResult);
    }
  }

  /**
   * With paramBoolean set, a cached body is dispatched immediately as FROM_LOCAL before the
   * network result arrives through onFinish.
   */
  private boolean download(boolean paramBoolean, String paramString)
  {
    boolean bool = false;
    if ((this.state != 0) && (this.state != 3))
      TLog.d("BetRecordLoader", "illegal state");
    else if (TextUtils.isEmpty(paramString))
      TLog.d("BetRecordLoader", "url is empty!");
    else
    {
      TLog.info("BetRecordLoader", "url:" + paramString);
      // Set before the download starts so a second call is rejected until onFinish moves the state
      // to 3.
      this.state = 1;
      try
      {
        Downloader localDownloader = Downloader.Factory.create(paramString, paramBoolean);
        CfUtil.setUuidLoginCookie(localDownloader);
        this.downloader = localDownloader;
        String str = localDownloader.download(this);
        if ((paramBoolean) && (!TextUtils.isEmpty(str)))
          dispatchResult(Downloader.ResultCode.FROM_LOCAL, str);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      bool = true;
    }
    return bool;
  }

  /**
   * Returns null for an empty body or malformed JSON; a missing required key in any item drops the
   * whole page.
   */
  private MyBetsResult parseResult(String paramString)
  {
    if (!TextUtils.isEmpty(paramString))
      try
      {
        JSONObject localJSONObject = new JSONObject(paramString);
        MyBetsResult localMyBetsResult = new MyBetsResult();
        JSONArray localJSONArray = localJSONObject.getJSONArray("list");
        List<BetRecordInfo> localArrayList = new ArrayList<>();
        for (int i = 0; i < localJSONArray.length(); i++)
        {
          JSONObject localJSONObject2 = localJSONArray.getJSONObject(i);
          if (localJSONObject2 != null)
          {
            BetRecordInfo localBetRecordInfo = new BetRecordInfo();
            localBetRecordInfo.topicId = localJSONObject2.getString("topic_id");
            localBetRecordInfo.title = localJSONObject2.getString("title");
            localBetRecordInfo.eventId = localJSONObject2.getString("event_id");
            localBetRecordInfo.competitionName = localJSONObject2.getString("competitions");
            localBetRecordInfo.betContent = localJSONObject2.getString("bet");
            localBetRecordInfo.betScore = localJSONObject2.getString("bet_score");
            // bet_time is in seconds; e.g. 1500000000 becomes 1500000000000 ms before formatting.
            localBetRecordInfo.betTime = TimeUtils.formatDateTime(1000L * localJSONObject2.getLong("bet_time"), false);
            localBetRecordInfo.odds = localJSONObject2.getString("odds");
            localBetRecordInfo.profitScore = localJSONObject2.getString("profit_score");
            localBetRecordInfo.betFlag = localJSONObject2.getBoolean("bet_flag");
            // select_id_list and type are optional and keep their defaults when absent.
            if (!localJSONObject2.isNull("select_id_list"))
            {
              List<String> localArrayList2 = new ArrayList<>();
              JSONArray localJSONArray2 = localJSONObject2.getJSONArray("select_id_list");
              if (localJSONArray2 != null)
                for (int j = 0; j < localJSONArray2.length(); j++)
                  localArrayList2.add(localJSONArray2.getString(j));
              localBetRecordInfo.selectIds = localArrayList2;
            }
            if (!localJSONObject2.isNull("type"))
              localBetRecordInfo.type = NumberUtils.parseIntSafe(localJSONObject2.getString("type"));
            localArrayList.add(localBetRecordInfo);
          }
        }
        // finished holds the "next_page" flag and stays false when it is absent, so the page
        // number does not advance.
        if (!localJSONObject.isNull("next_page"))
          localMyBetsResult.finished = localJSONObject.getBoolean("next_page");
        localMyBetsResult.bets = localArrayList;
        return localMyBetsResult;
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
    return null;
  }

  /**
   * Requests the current page for the given uuid and the current zone; returns false while a
   * request is in flight.
   */
  public boolean loadBetRecords(boolean paramBoolean, String paramString)
  {
    boolean bool = false;
    if ((this.state == 0) || (this.state == 3))
      bool = download(paramBoolean, UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/competitions/user_bet_history_uuid.php?page=%s&uuid=%s&src=%s", Integer.valueOf(this.page), paramString, Integer.valueOf(ZoneManager.getInstance().getCurrentZone()))));
    else
      TLog.d("BetRecordLoader", "illegal state");
    return bool;
  }

  @Override
  public void onFinish(String paramString1, Downloader.ResultCode paramResultCode, String paramString2)
  {
    TLog.info("BetRecordLoader", "onDownloadFinished url = " + paramString1);
    TLog.info("BetRecordLoader", "onDownloadFinished code:" + paramResultCode);
    TLog.info("BetRecordLoader", "onDownloadFinished result:" + paramString2);
    // FROM_LOCAL is skipped because download() already dispatched the cached body, and a cancel
    // neither frees the state nor notifies.
    if ((Downloader.ResultCode.CANCEL != paramResultCode) && (paramResultCode != Downloader.ResultCode.FROM_LOCAL))
    {
      this.state = 3;
      dispatchResult(paramResultCode, paramString2);
    }
  }

  @Override
  public void onProgress(String paramString, float paramFloat)
  {
  }

  @Override
  public void onStart(String paramString)
  {
    this.state = 2;
  }

  public void setCallback(LoadCallback paramLoadCallback)
  {
    this.callback = paramLoadCallback;
  }

  /**
   * Lets the caller restart paging, e.g. setPage(1) on refresh.
   */
  public void setPage(int paramInt)
  {
    this.page = paramInt;
  }

  public static abstract interface LoadCallback
  {
    public abstract void onResult(Downloader.ResultCode paramResultCode, MyBetsResult paramMyBetsResult);
  }
}
