/*
 * Builds a competition-list URL, downloads it, and turns the JSON reply into Competition objects
 * handed to a LoadCallback. The constructor fixes the URL once: an id selects the
 * single-competition endpoint, and a null id selects the home-panel endpoint, with the current
 * zone read at that moment. startDownload creates a Downloader, sets the login cookie on it, and
 * registers this loader as its callback. A cached copy returned synchronously is reported as
 * FROM_LOCAL, and the network result arrives later through onFinish. The state field rejects a new
 * load while one is pending, and notifyResult picks the parser by whether the id is null.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.downloader.Downloader.Callback;
import com.tencent.common.downloader.Downloader.ResultCode;
import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.utils.JsonUtil;
import com.tencent.qt.sns.utils.SafeDecodeUtils;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionListLoader implements Callback<String> {
    /**
     * Built once in the constructor, so a zone change after construction is not reflected until a
     * new loader is made.
     */
    String url;
    LoadCallback callback;
    // 0: 初始, 1: 已发起下载, 2: 下载中, 3: 下载结束
    int state;
    /**
     * Holds the most recently created Downloader; it is assigned only after the login cookie has
     * been set on it.
     */
    Downloader downloader;
    /**
     * Besides choosing the URL, this also decides which parser notifyResult uses: null selects
     * parseCompetitionPage, any other value selects parseCompetitionData.
     */
    private String competitionId;

    public interface LoadCallback {
        /**
         * games is null for any code other than FROM_LOCAL or SUCCESS, or when parsing fails
         * early. One load can call this twice: first with the cached copy, then with the network
         * result.
         */
        void onResult(ResultCode result, List<Competition> games);
    }

    public CompetitionListLoader(String game_id) {
        this.competitionId = game_id; // 注意：当 competitionId 为空时，表示首页赛事面板
        this.url = buildUrl();
        state = 0;
    }

    public void setLoadCallback(LoadCallback back) {
        this.callback = back;
    }

    /**
     * Example: id "12" with zone 1 formats
     * "/php_cgi/competitions/php/quiz/varcache_game_list.php?id=12&src=1" before UrlUtil resolves
     * it; a null id drops the id parameter and uses the uuid endpoint.
     */
    protected String buildUrl() {
        if(competitionId != null) {
            return UrlUtil.resolveUrl(
                    String.format("/php_cgi/competitions/php/quiz/varcache_game_list.php?id=%s&src=%s",
                            competitionId, ZoneManager.getInstance().getCurrentZone()));
        }else {
            return UrlUtil.resolveUrl(
                    String.format("/php_cgi/cf_news/php/competitions/varcache_game_list_uuid.php?src=%s", ZoneManager.getInstance().getCurrentZone()));
        }
    }

    // 解析指定赛事
    public static List<Competition> parseCompetitionData(String data) {
        // Returns null for empty input, malformed JSON, or a missing "data" array, because
        // getJSONArray throws in that case; otherwise it returns whatever parseCompetitions
        // builds.
        List<Competition> competitions = null;
        try {
            if(!TextUtils.isEmpty(data)) {
                JSONObject root = new JSONObject(data);
                if(root != null) {
                    JSONArray competitionArray = root.getJSONArray("data");
                    if(competitionArray != null) {
                        competitions = parseCompetitions(competitionArray);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return competitions;
    }

    // 解析默认显示的赛事首页
    protected List<Competition> parseCompetitionPage(String data) {
        // Hot entries from "quarter_list" come first, followed by the "single_list" items, in that
        // order. The result stays null on empty input or on any JSONException, even if some items
        // were already parsed.
        List<Competition> competitions = null;
        try {
            if(!TextUtils.isEmpty(data)){
                JSONObject root = new JSONObject(data);
                if(root != null){
                    List<Competition> parsed = new ArrayList<Competition>();
                    // isNull is true both for an absent key and for a JSON null, so either list
                    // may be missing without failing the parse.
                    if(!root.isNull("quarter_list")) {
                        JSONArray hotCompetitionArray = root.getJSONArray("quarter_list");
                        if (hotCompetitionArray != null) {
                            for (int i = 0; i < hotCompetitionArray.length(); i++) {
                                JSONObject jsonObject = hotCompetitionArray.getJSONObject(i);
                                if (jsonObject != null) {
                                    Competition competition = new Competition();
                                    competition.matchId = jsonObject.getString("id");
                                    competition.title = jsonObject.getString("title");
                                    // Hot entries carry only id, title, count and cover, and are
                                    // marked as video entries; they have no teams, status or time.
                                    competition.viewType = Competition.ENTRY_TYPE_VIDEO;
                                    competition.joinCount = NumberUtils.parseLongSafe(jsonObject.getString("total_num"));
                                    competition.coverUrl = jsonObject.getString("image_url");
                                    parsed.add(competition);
                                }
                            }
                        }
                    }
                    if(!root.isNull("single_list")) {
                        JSONArray competitionArray = root.getJSONArray("single_list");
                        if(competitionArray != null) {
                            List<Competition> list = parseCompetitions(competitionArray);
                            parsed.addAll(list);
                        }
                    }
                    // Assigned only after both lists succeed, so a missing "title" in one
                    // quarter_list item returns null rather than a partial list.
                    competitions = parsed;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return competitions;
    }

    /**
     * Each object must have id, status, title, date, vid, reports, team_a, team_b and quiz. A
     * missing one throws, and because the catch sits outside the loop, the items parsed so far are
     * returned and the rest are skipped. The result is never null.
     */
    public static List<Competition> parseCompetitions(JSONArray competitionArray) {
        List<Competition> competitions = new ArrayList<Competition>();
        try {
            for (int position = 0; position < competitionArray.length(); position++) {
                JSONObject jsonObject = competitionArray.getJSONObject(position);

                if (jsonObject != null) {
                    Competition competition = new Competition();
                    competition.matchId = jsonObject.getString("id");
                    competition.status = jsonObject.getInt("status");

                    competition.title = jsonObject.getString("title");
                    competition.startTime = jsonObject.getString("date");
                    competition.liveVid = jsonObject.getString("vid");
                    competition.webUrl = jsonObject.getString("reports");
                    competition.viewType = Competition.ENTRY_TYPE_WEB;
                    // Season is the default entry type; a present "live_type" overrides it, and
                    // the chat-room id is read only when that value equals the chat-room type.
                    competition.entryType = Competition.ENTRY_TYPE_SEASON;

                    if (!jsonObject.isNull("live_type")) {
                        competition.entryType = NumberUtils.parseIntSafe(jsonObject.getString("live_type"));
                        if (competition.entryType == Competition.ENTRY_TYPE_CHAT_ROOM) {
                            competition.roomId = jsonObject.getString("chatroom");
                        }
                    }

                    // The team is read as text and parsed again with new JSONObject; an empty
                    // string leaves teamA null.
                    String team_a = jsonObject.getString("team_a");
                    if (!TextUtils.isEmpty(team_a)) {
                        JSONObject teamJson = new JSONObject(team_a);
                        Competition.Team team = new Competition.Team();
                        team.name = teamJson.getString("name");
                        team.logoUrl = teamJson.getString("image_url");
                        team.score = teamJson.getString("fraction");
                        competition.teamA = team;
                    }

                    String team_b = jsonObject.getString("team_b");
                    if (!TextUtils.isEmpty(team_b)) {
                        JSONObject teamJson = new JSONObject(team_b);
                        Competition.Team team = new Competition.Team();
                        team.name = teamJson.getString("name");
                        team.logoUrl = teamJson.getString("image_url");
                        team.score = teamJson.getString("fraction");
                        competition.teamB = team;
                    }
                    // Unlike the other fields, "total_num" is optional here: optString with a null
                    // default means its absence does not throw.
                    competition.joinCount = SafeDecodeUtils.parseLong(JsonUtil.optString(jsonObject, "total_num", null));
                    competition.canGuess = jsonObject.getBoolean("quiz");
                    competitions.add(competition);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return competitions;
    }

    // 开始执行下载
    public boolean startLoad(boolean priorLoadCache) {
        // Loading is allowed only in state 0 (never started) or 3 (finished). Calling twice before
        // onStart returns false the second time, because state is already 1.
        if (state != 0 && state != 3) {
            TLog.d("CompetitionListLoader", "illegal state");
            return false;
        }
        return startDownload(priorLoadCache, url);
    }

    public boolean startDownload(boolean priorLoadCache, String url) {
        if (state != 0 && state != 3) {
            TLog.d("CompetitionListLoader", "illegal state");
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            TLog.d("CompetitionListLoader", "url is empty!");
            return false;
        }
        TLog.log("CompetitionListLoader", "url:" + url);

        // State is set before the download begins, so a nested start from a synchronous callback
        // is rejected.
        this.state = 1;
        try {
            Downloader newDownloader = Downloader.Factory.create(url, priorLoadCache);
            CfUtil.setUuidLoginCookie(newDownloader);
            downloader = newDownloader;
            // The return value is the cached content. It is reported as FROM_LOCAL only when the
            // cache was requested and is non-empty, before the network result arrives through
            // onFinish.
            String localContent = newDownloader.download(this);
            if (priorLoadCache && !TextUtils.isEmpty(localContent)) {
                notifyResult(ResultCode.FROM_LOCAL, localContent);
            }
        } catch (Exception e) {
            // Exceptions from creating or running the downloader are only printed; the method
            // still returns true.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Nothing is parsed when no callback is set. Codes other than FROM_LOCAL and SUCCESS reach the
     * callback with a null list.
     */
    private void notifyResult(ResultCode code, String data) {
        if (callback != null) {
            List<Competition> games = null;
            // This if has no braces; the nested if/else below is its whole body.
            if(code == ResultCode.FROM_LOCAL || code == ResultCode.SUCCESS)
                if(competitionId == null)
                    games = parseCompetitionPage(data);
                else
                    games = parseCompetitionData(data);

            callback.onResult(code, games);
        }
    }

    @Override
    public void onProgress(String url, float progress) {
    }

    @Override
    public void onStart(String url) {
        // Marks the download as running (2), which keeps rejecting new loads.
        state = 2;
    }

    @Override
    public void onFinish(String url, ResultCode code, String content) {
        TLog.logFormat("CompetitionListLoader", "onDownloadFinished code = %s", code);
        TLog.logFormat("CompetitionListLoader", "onDownloadFinished url = %s", url);
        TLog.logFormat("CompetitionListLoader", "onDownloadFinished result = %s", content);

        // These codes neither change state nor notify. A FROM_LOCAL finish is dropped because
        // startDownload already reports cached content from download's return value.
        if (ResultCode.CANCEL == code || code == ResultCode.FROM_LOCAL) {
        } else {
            // State becomes 3 before notifying, so the callback may start the next load.
            state = 3;
            notifyResult(code, content);
        }
    }


}
