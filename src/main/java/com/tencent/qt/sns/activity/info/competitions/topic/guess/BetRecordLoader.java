/*
 * Loads pages of the user's bet history from a CGI endpoint and parses them into MyBetsResult
 * objects. loadBetRecords builds the URL from the page counter, the uuid and the current zone.
 * download then starts a Downloader with this object as its callback. Results reach the
 * LoadCallback through dispatchResult, either at once from cache or later through onFinish. An int
 * state blocks overlapping requests: a load is accepted only when state is 0 or 3; download sets
 * it to 1, onStart to 2, and a non-cancelled network finish to 3.
 */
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

public class BetRecordLoader
  implements Downloader.Callback<String>
{
  LoadCallback callback;
  Downloader downloader;
  private int page = 1;
  int state;

  private void dispatchResult(Downloader.ResultCode resultCode, String body)
  {
    // The callback is read once. When it is null, the result is dropped without being parsed.
    LoadCallback callback = this.callback;
    MyBetsResult result = null;
    // For example, on page 1 a network body with next_page true moves the counter to 2, so the
    // next load asks for page=2.
    if (this.callback != null)
    {
      if ((resultCode == Downloader.ResultCode.FROM_LOCAL) || (resultCode == Downloader.ResultCode.SUCCESS))
      {
        result = parseResult(body);
        // only a fresh network result advances to the next page
        if ((result != null) && (result.finished) && (resultCode == Downloader.ResultCode.SUCCESS))
          this.page = (1 + this.page);
      }
      // Also called for failure codes, and when parsing fails, in both cases with a null result.
      callback.onResult(resultCode, result);
    }
  }

  /**
   * With useCache set, a cached body is dispatched immediately as FROM_LOCAL before the
   * network result arrives through onFinish.
   */
  private boolean download(boolean useCache, String url)
  {
    boolean bool = false;
    // Rejects the call while a download is pending or running, logging and returning false.
    if ((this.state != 0) && (this.state != 3))
      TLog.d("BetRecordLoader", "illegal state");
    else if (TextUtils.isEmpty(url))
      TLog.d("BetRecordLoader", "url is empty!");
    else
    {
      TLog.info("BetRecordLoader", "url:" + url);
      this.state = 1;
      try
      {
        Downloader downloader = Downloader.Factory.create(url, useCache);
        CfUtil.setUuidLoginCookie(downloader);
        this.downloader = downloader;
        String str = downloader.download(this);
        if ((useCache) && (!TextUtils.isEmpty(str)))
          dispatchResult(Downloader.ResultCode.FROM_LOCAL, str);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      bool = true;
    }
    return bool;
  }

  private MyBetsResult parseResult(String body)
  {
    if (!TextUtils.isEmpty(body))
      try
      {
        // Any missing required key or wrong type throws JSONException, which discards the whole
        // page and returns null.
        JSONObject json = new JSONObject(body);
        MyBetsResult result = new MyBetsResult();
        JSONArray list = json.getJSONArray("list");
        List<BetRecordInfo> bets = new ArrayList<>();
        for (int i = 0; i < list.length(); i++)
        {
          JSONObject item = list.getJSONObject(i);
          if (item != null)
          {
            BetRecordInfo record = new BetRecordInfo();
            record.topicId = item.getString("topic_id");
            record.title = item.getString("title");
            record.eventId = item.getString("event_id");
            record.competitionName = item.getString("competitions");
            record.betContent = item.getString("bet");
            record.betScore = item.getString("bet_score");
            // bet_time is in seconds; it is multiplied by 1000 to get milliseconds before
            // formatting.
            record.betTime = TimeUtils.formatDateTime(1000L * item.getLong("bet_time"), false);
            record.odds = item.getString("odds");
            record.profitScore = item.getString("profit_score");
            record.betFlag = item.getBoolean("bet_flag");
            // select_id_list and type are optional; when they are absent, selectIds and type keep
            // their defaults.
            if (!item.isNull("select_id_list"))
            {
              List<String> selectIds = new ArrayList<>();
              JSONArray selectIdArray = item.getJSONArray("select_id_list");
              if (selectIdArray != null)
                for (int j = 0; j < selectIdArray.length(); j++)
                  selectIds.add(selectIdArray.getString(j));
              record.selectIds = selectIds;
            }
            if (!item.isNull("type"))
              record.type = NumberUtils.parseIntSafe(item.getString("type"));
            bets.add(record);
          }
        }
        // next_page sets finished, which dispatchResult treats as more pages to come; when the key
        // is absent the default stays.
        if (!json.isNull("next_page"))
          result.finished = json.getBoolean("next_page");
        result.bets = bets;
        return result;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    return null;
  }

  public boolean loadBetRecords(boolean useCache, String uuid)
  {
    boolean bool = false;
    if ((this.state == 0) || (this.state == 3))
      bool = download(useCache, UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/competitions/user_bet_history_uuid.php?page=%s&uuid=%s&src=%s", Integer.valueOf(this.page), uuid, Integer.valueOf(ZoneManager.getInstance().getCurrentZone()))));
    else
      TLog.d("BetRecordLoader", "illegal state");
    return bool;
  }

  @Override
  public void onFinish(String url, Downloader.ResultCode resultCode, String result)
  {
    TLog.info("BetRecordLoader", "onDownloadFinished url = " + url);
    TLog.info("BetRecordLoader", "onDownloadFinished code:" + resultCode);
    TLog.info("BetRecordLoader", "onDownloadFinished result:" + result);
    // FROM_LOCAL is skipped because download has already dispatched the cached body. Any other
    // non-cancel code sets state 3, which allows the next load.
    if ((Downloader.ResultCode.CANCEL != resultCode) && (resultCode != Downloader.ResultCode.FROM_LOCAL))
    {
      this.state = 3;
      dispatchResult(resultCode, result);
    }
  }

  @Override
  public void onProgress(String url, float fraction)
  {
  }

  @Override
  public void onStart(String url)
  {
    // State 2 still blocks new loads until onFinish runs.
    this.state = 2;
  }

  public void setCallback(LoadCallback callback)
  {
    this.callback = callback;
  }

  /**
   * Overrides the page of the next request; dispatchResult keeps counting up from this value.
   */
  public void setPage(int page)
  {
    this.page = page;
  }

  public static abstract interface LoadCallback
  {
    public abstract void onResult(Downloader.ResultCode resultCode, MyBetsResult result);
  }
}
