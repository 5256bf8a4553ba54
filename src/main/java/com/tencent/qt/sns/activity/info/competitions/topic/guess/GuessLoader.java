/*
 * Fetches competition quiz data over HTTP, parses the JSON replies, and posts bets and goods
 * exchanges. Each instance tracks one list request through the state field, which runs from idle
 * to requested, downloading and finished. loadCurrent or loadUrl starts that request with this
 * object as the download callback. onFinish and dispatchResult then parse the body into GuessInfo
 * or SeasonQuiz, depending on seasonMode, and pass it to the matching callback. The other query,
 * exchange and bet methods are one-shot requests that report to their own listeners and never
 * touch state. A cached body returned directly by download is delivered tagged FROM_LOCAL, and the
 * network result follows it.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.uploader.Uploader;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.alg.crypt.MD5;
import com.tencent.qt.sns.activity.info.competitions.topic.Competition;
import com.tencent.qt.sns.activity.info.competitions.topic.SeasonQuiz;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.AccountGroupManager;
import com.tencent.qtcf.step.CFContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the downloader callback so that the list request started in loadUrl reports to this
 * object's onStart and onFinish. The other requests in this class pass their own anonymous
 * callbacks instead.
 */
public class GuessLoader implements Downloader.Callback<String> {
    /**
     * Gets the parsed GuessInfo when seasonMode is false. If it is null when a result arrives, the
     * result is dropped.
     */
    LoadCallback loadCallback;
    /**
     * Gets the parsed SeasonQuiz when seasonMode is true. It must be set before the result
     * arrives, or that result is dropped.
     */
    SeasonLoadCallback seasonLoadCallback;

    /**
     * Downloader of the tracked list request, stored so that cancel can stop it. Only cancel
     * clears it.
     */
    Downloader currentDownloader;
    // 0 idle, 1 requested, 2 downloading, 3 finished or cancelled
    int state;
    /**
     * Built once in the constructor from competitionId, seasonMode and the zone current at that
     * moment. A later zone change does not update it. It is null when no id was given, so
     * loadCurrent then fails with "url is empty".
     */
    String url;

    /**
     * Event id placed in the list URL's id parameter. It stays null with the no-argument
     * constructor.
     */
    private String competitionId;
    /**
     * When true, the season list endpoint and SeasonQuiz parsing are used instead of the quiz list
     * and GuessInfo. It cannot change after construction.
     */
    private boolean seasonMode;

    /**
     * Builds a non-season loader, because seasonMode keeps its default false, so buildUrl picks
     * the quiz list endpoint.
     */
    public GuessLoader(String eventId) {
        competitionId = eventId;
        url = buildUrl();
        state = 0;
    }

    /**
     * competitionId stays null, so buildUrl returns null. This instance is only useful through
     * loadUrl with an explicit URL or through the standalone query methods.
     */
    public GuessLoader() {
        this.url = buildUrl();
        state = 0;
    }

    /**
     * seasonMode is assigned before buildUrl runs. This order matters because buildUrl reads
     * seasonMode to choose the endpoint.
     */
    public GuessLoader(String eventId, boolean seasonMode) {
        this.competitionId = eventId;
        this.seasonMode = seasonMode;
        url = buildUrl();
        state = 0;
    }

    public void setSeasonLoadCallback(SeasonLoadCallback callback) {
        this.seasonLoadCallback = callback;
    }

    public void setLoadCallback(LoadCallback callback) {
        this.loadCallback = callback;
    }

    /**
     * Does nothing when idle (0) or already finished (3). Otherwise it stops the downloader and
     * marks the loader finished, which lets loadCurrent or loadUrl start again. A later finish
     * with the CANCEL code is ignored by onFinish.
     */
    public void cancel() {
        if (state == 0 || state == 3) return;
        if (currentDownloader != null) {
            currentDownloader.cancel();
            currentDownloader = null;
        }

        state = 3;
    }

    /**
     * Returns null without an id. For example, id "12" in zone 1 formats
     * ".../quiz_list_uuid.php?id=12&src=1", and that string is passed to UrlUtil.resolveUrl. The
     * zone is read at call time.
     */
    protected String buildUrl() {
        if (competitionId == null) {
            return null;
        }
        if (seasonMode) {
            return UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/competitions/quarter_list_uuid.php?id=%s&src=%s", competitionId, ZoneManager.getInstance().getCurrentZone()));
        } else {
            return UrlUtil.resolveUrl(String.format("/php_cgi/competitions/php/quiz/quiz_list_uuid.php?id=%s&src=%s", competitionId, ZoneManager.getInstance().getCurrentZone()));
        }
    }

    /**
     * Returns null for empty input. It also returns null when any required key is missing, because
     * getString, getLong and getInt throw JSONException and one catch covers the whole parse. A
     * body with no "data" object yields an empty GuessInfo rather than null.
     */
    protected GuessInfo parseGuessInfo(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            GuessInfo info = new GuessInfo();
            JSONObject json = new JSONObject(result);
            if (json != null && !json.isNull("data")) {
                JSONObject data = json.getJSONObject("data");
                // serverTime keeps its default when "time" is absent or null.
                if (!data.isNull("time")) {
                    info.serverTime = data.getLong("time");
                    TLog.d("GuessLoader", "ServerTime:" + TimeUtils.formatTimestamp(info.serverTime));
                }
                if (!data.isNull("game")) {
                    // Every listed game key is required. One missing key aborts the whole parse,
                    // including the server time already read.
                    JSONObject gameJson = data.getJSONObject("game");
                    if (gameJson != null) {
                        Competition competition = new Competition();
                        competition.matchId = gameJson.getString("id");
                        competition.title = gameJson.getString("name");

                        Competition.Team a = new Competition.Team();
                        a.name = gameJson.getString("a_team_name");
                        a.score = gameJson.getString("a_team_fraction");
                        a.logoUrl = gameJson.getString("a_team_url");
                        competition.teamA = a;

                        Competition.Team b = new Competition.Team();
                        b.name = gameJson.getString("b_team_name");
                        b.score = gameJson.getString("b_team_fraction");
                        b.logoUrl = gameJson.getString("b_team_url");
                        competition.teamB = b;

                        competition.liveVid = gameJson.getString("live");
                        // The entry type defaults to video and is replaced only when live_type is
                        // present. A room id is read only when the parsed type equals the chat
                        // room constant and "chatroom" is not null.
                        competition.entryType = Competition.ENTRY_TYPE_VIDEO;
                        if (!gameJson.isNull("live_type")) {
                            competition.entryType = NumberUtils.parseInt(gameJson.getString("live_type"));
                            if (competition.entryType == Competition.ENTRY_TYPE_CHAT_ROOM) {
                                if (!gameJson.isNull("chatroom")) {
                                    competition.roomId = gameJson.getString("chatroom");
                                }
                            }
                        }
                        info.competition = competition;
                    }
                }

                // When "data" exists, "list" is required, and its absence discards everything
                // parsed so far. Each item must carry all twelve keys read below, or the whole
                // method returns null.
                JSONArray jsonArray = data.getJSONArray("list");
                if (jsonArray != null) {
                    List<GuessInfo.GuessItem> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        GuessInfo.GuessItem item = new GuessInfo.GuessItem();
                        JSONObject object = jsonArray.getJSONObject(i);
                        item.id = object.getString("id");
                        item.title = object.getString("title");
                        item.optionA = object.getString("option_a");
                        item.optionB = object.getString("option_b");
                        item.deadline = object.getLong("deadline");
                        item.optionAScore = object.getInt("option_a_score");
                        item.optionAOdds = object.getString("option_a_odds");
                        item.optionBScore = object.getInt("option_b_score");
                        item.optionBOdds = object.getString("option_b_odds");
                        item.betOption = object.getString("bet_option");
                        item.betScore = object.getInt("bet_score");
                        item.result = object.getString("result");

                        TLog.d("GuessLoader", "deadline:" + TimeUtils.formatTimestamp(item.deadline));
                        list.add(item);
                    }
                    info.items = list;
                }
            }
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * banner_msg, integral and end_time are required; note that startTime comes from "integral".
     * Any exception, including a NumberFormatException escaping parseQuizList, makes the result
     * null.
     */
    protected SeasonQuiz parseSeasonQuiz(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            SeasonQuiz seasonQuiz = new SeasonQuiz();
            JSONObject json = new JSONObject(result);
            if (json != null) {
                seasonQuiz.title = json.getString("banner_msg");
                seasonQuiz.startTime = json.getLong("integral");
                seasonQuiz.endTime = json.getLong("end_time");

                // The three arrays are tagged 1, 2 and 3 and stored as the open, closed and result
                // lists. An absent or null array leaves its list unset.
                if (!json.isNull("team_list")) {
                    seasonQuiz.openQuizzes = parseQuizList(1, json.getJSONArray("team_list"));
                }
                if (!json.isNull("member_list")) {
                    seasonQuiz.closedQuizzes = parseQuizList(2, json.getJSONArray("member_list"));
                }
                if (!json.isNull("other_list")) {
                    seasonQuiz.resultQuizzes = parseQuizList(3, json.getJSONArray("other_list"));
                }
            }
            return seasonQuiz;
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        return null;
    }

    /**
     * Returns null for a null array. Each element is parsed in its own try, so an element missing
     * a key is skipped and the other elements are kept. Fields are copied from the keys exactly as
     * shown, for example title from "id" and description from "title".
     */
    protected List<SeasonQuiz.Quiz> parseQuizList(int tag, JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<SeasonQuiz.Quiz> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            SeasonQuiz.Quiz quiz = new SeasonQuiz.Quiz();
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                quiz.type = tag;
                quiz.title = obj.getString("id");
                quiz.description = obj.getString("title");
                // total_num is read as text and parsed with Long.valueOf. A non-numeric value
                // throws NumberFormatException, which the JSONException catch here does not
                // handle. The exception therefore reaches parseSeasonQuiz, which returns null.
                quiz.deadline = Long.valueOf(obj.getString("total_num"));
                quiz.finished = obj.getBoolean("bet");

                // answers stays unset when bet_list is absent. Each answer needs "name"; image_url
                // is optional and fills text.
                if (!obj.isNull("bet_list")) {
                    JSONArray betArray = obj.getJSONArray("bet_list");
                    if (betArray != null) {
                        List<SeasonQuiz.Answer> answerList = new ArrayList<>();
                        for (int j = 0; j < betArray.length(); j++) {
                            SeasonQuiz.Answer a = new SeasonQuiz.Answer();
                            JSONObject answerObj = betArray.getJSONObject(j);
                            a.id = answerObj.getString("name");
                            if (!answerObj.isNull("image_url")) {
                                a.text = answerObj.getString("image_url");
                            }
                            answerList.add(a);
                        }
                        quiz.answers = answerList;
                    }
                }
                list.add(quiz);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Loads the URL built by the constructor. It returns false while a request is requested or
     * downloading.
     */
    public boolean loadCurrent(boolean useCache) {
        if (state != 0 && state != 3) {
            TLog.w("GuessLoader", "illegal state");
            return false;
        }
        return loadUrl(useCache, url);
    }

    /**
     * 查询商城商品信息
     */
    public void queryMallGoods(final MallGoodsListListener listener, boolean useCache) {
        // The downloader is created with its cache flag false. Even so, when useCache is true and
        // download returns a non-empty string, that string is parsed on the TaskConsumer thread
        // and reported as FROM_LOCAL.
        TLog.d("GuessLoader", "queryMallGoods");
        String url = UrlUtil.resolveUrl(String.format("/php_cgi/competitions/php/quiz/varcache_goods.php?src=%s", ZoneManager.getInstance().getCurrentZone()));
        Downloader downloader = Downloader.Factory.create(url, false);
        CfUtil.setUuidLoginCookie(downloader);
        final String s = downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onProgress(String s, float v) {

            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String s) {
                TLog.d("GuessLoader", "queryMallGoods onDownloadFinished  code:" + resultCode);
                TLog.d("GuessLoader", "queryMallGoods onDownloadFinished:" + s);
                // A cancelled download reports nothing. Every other code, failures included,
                // reaches the listener through parseMallGoods, which may pass an empty list.
                if (Downloader.ResultCode.CANCEL != resultCode) {
                    parseMallGoods(resultCode, s, listener);
                }

            }
        });

        // s is final so the runnable can read the returned body after this method returns.
        if (useCache && !TextUtils.isEmpty(s)) {
            TaskConsumer.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    parseMallGoods(Downloader.ResultCode.FROM_LOCAL, s, listener);
                }
            });
        }
    }

    /**
     * 查询商品兑换记录
     */
    public void queryExchangeHistory(final GoodsExchangeHistoryListener listener, boolean useCache) {

        String url = UrlUtil.resolveUrl(String.format("/php_cgi/competitions/php/quiz/exchange_history_uuid.php?src=%s", ZoneManager.getInstance().getCurrentZone()));
        // Unlike queryMallGoods, this downloader is created with useCache itself.
        Downloader downloader = Downloader.Factory.create(url, useCache);
        // The full cookie string is used for QQ accounts and the uuid cookie otherwise. It is
        // handed over through setTag, not setUuidLoginCookie.
        String cookie;
        if (AuthorizeSession.getInstance().isQQAccount()) {
            cookie = CfUtil.getFullCookieString();
        } else {
            cookie = CfUtil.getUuidCookieString();
        }
        downloader.setTag(cookie);
        final String s = downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onProgress(String s, float v) {

            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String s) {
                TLog.d("GuessLoader", "queryExchangeHistory onDownloadFinished  code:" + resultCode);
                TLog.d("GuessLoader", "queryExchangeHistory onDownloadFinished:" + s);
                if (Downloader.ResultCode.CANCEL != resultCode) {
                    // list is null for an empty body, status false or malformed JSON. The listener
                    // still gets the result code with it.
                    List<ExchangeInfo> list = parseExchangeHistory(s);
                    if (listener != null) {
                        listener.onHistoryResult(resultCode, list);
                    }
                }

            }
        });

        // The cached body is parsed on the TaskConsumer thread and reported as FROM_LOCAL.
        if (useCache && !TextUtils.isEmpty(s)) {
            TaskConsumer.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<ExchangeInfo> list = parseExchangeHistory(s);
                    if (listener != null) {
                        listener.onHistoryResult(Downloader.ResultCode.FROM_LOCAL, list);
                    }
                }
            });
        }
    }

    /**
     * Returns a list, possibly empty, only when "status" is true. It returns null for empty input,
     * status false, any element missing one of the five keys, or malformed JSON.
     */
    private List<ExchangeInfo> parseExchangeHistory(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                List<ExchangeInfo> list = new ArrayList<>();
                boolean isSucc = jsonObject.getBoolean("status");
                if (isSucc) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        if (obj != null) {
                            ExchangeInfo info = new ExchangeInfo();
                            info.goodsName = obj.getString("title");
                            info.quantity = obj.getString("validity");
                            info.roleName = obj.getString("user_name");
                            info.exchangeTime = obj.getString("get_time");
                            info.areaName = obj.getString("area_name");
                            list.add(info);
                        }

                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * role must not be null, because its area and names are read without a check. The listener is
     * called once: from the parsed body on success, or with a local message on upload failure.
     */
    public void exchangeGoods(final ExchangeGoodsListener listener, String goodId, AccountRole.GameProfile role) {
        String url = UrlUtil.resolveUrl("/php_cgi/competitions/php/quiz/exchange_uuid.php");
        Uploader uploader = Uploader.Builder.create(CFContext.getContext());

        // Same cookie choice as queryExchangeHistory, here applied through setCookie.
        String cookie;
        if (AuthorizeSession.getInstance().isQQAccount()) {
            cookie = CfUtil.getFullCookieString();
        } else {
            cookie = CfUtil.getUuidCookieString();
        }
        uploader.setCookie(cookie);
        uploader.addParam("goods_id", goodId);
        uploader.addParam("area_id", String.valueOf(role.getAreaId()));
        String roleName = role.getRoleNickName();
        if (!TextUtils.isEmpty(roleName)) {
            try {
                // Names are URL-encoded before being added as form parameters. If encoding throws,
                // the raw name is kept.
                roleName = URLEncoder.encode(roleName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String areaName = role.getAreaName();
        if (!TextUtils.isEmpty(areaName)) {
            try {
                areaName = URLEncoder.encode(areaName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        uploader.addParam("area_name", areaName);
        uploader.addParam("user_name", roleName);
        uploader.addParam("uuid", AuthorizeSession.getInstance().getUuid());
        uploader.addParam("src", String.valueOf(ZoneManager.getInstance().getCurrentZone()));
        // Zone 2 adds platid from the role. cfm_openid is added only when a plat profile exists
        // for the current uuid.
        if (ZoneManager.getInstance().getCurrentZone() == 2) {
            AccountRole.PlatProfile platProfile = AccountGroupManager.getInstance().getPlatProfile(AuthorizeSession.getInstance().getUuid());
            if (platProfile != null) {
                uploader.addParam("cfm_openid", platProfile.openId);
                TLog.i("GuessLoader", "exchange: cfm_openid:" + platProfile.openId);
            }
            int platId = role.getPlatId();
            uploader.addParam("platid", String.valueOf(platId));
            TLog.i("GuessLoader", "exchange: platid:" + platId);
        }
        uploader.addParam("device", "android");
        // Any account that is not a QQ account is sent as "weixin".
        String accType = "qq";
        if (!AuthorizeSession.getInstance().isQQAccount()) {
            accType = "weixin";
        }
        uploader.addParam("acctype", accType);
        // Logs the unencoded role and area names, not the encoded ones that are sent.
        TLog.i("GuessLoader", String.format("user_name= %s, goods_id=%s, area_id=%s, area_name=%s, src=%s, acctype=%s", role.getRoleNickName(), goodId, role.getAreaId(), role.getAreaName(), ZoneManager.getInstance().getCurrentZone(), accType));
        uploader.upload(url, new Uploader.Listener() {
            @Override
            public void onUploadStart() {
            }

            @Override
            public void onUploadProgress(float v) {
            }

            @Override
            public void onUploadSuccess(Map<String, String> map, String s) {
                TLog.d("GuessLoader", "exchangeGoods:" + s);
                String msg = "";
                boolean isSucc = false;
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                        if (jsonObject != null) {
                            // Success requires a status that is present and true, and "msg" is
                            // then required. If "msg" is missing, the JSONException comes after
                            // isSucc is already true, so the listener sees success with an empty
                            // message.
                            if (!jsonObject.isNull("status") && jsonObject.getBoolean("status")) {
                                isSucc = true;
                                msg = jsonObject.getString("msg");
                            } else {
                                if (!jsonObject.isNull("msg")) {
                                    msg = jsonObject.getString("msg");
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Also runs for an empty body, which reports (false, "").
                if (listener != null) {
                    listener.onExchangeResult(isSucc, msg);
                }
            }

            @Override
            public void onUploadFail(Uploader.ErroCode erroCode, int i) {
                TLog.d("GuessLoader", "exchangeGoods:" + erroCode + ";" + i);
                // A network error gets its own message, and all other error codes share one. The
                // int argument is only logged.
                if (listener != null) {
                    String msg = "兑换失败";
                    if (erroCode == Uploader.ErroCode.NETWORK_ERROR) {
                        msg = "网络异常";
                    }
                    listener.onExchangeResult(false, msg);
                }

            }
        });
    }

    /**
     * Gets the exchange outcome and a server or local message, which may be empty.
     */
    public interface ExchangeGoodsListener {
        void onExchangeResult(boolean succ, String msg);
    }

    /**
     * list is null when the body could not be parsed or status was false.
     */
    public interface GoodsExchangeHistoryListener {
        void onHistoryResult(Downloader.ResultCode resultCode, List<ExchangeInfo> list);
    }

    /**
     * Always calls the listener, even for an empty or invalid body, falling back to an empty list,
     * empty notice and false. The list is filled one category at a time. If the third category
     * lacks "price", the first two are still reported, and the notice and exchange status are not
     * read.
     */
    private void parseMallGoods(Downloader.ResultCode resultCode, String result, MallGoodsListListener listener) {
        List<CategoryGoods> list = new ArrayList<>();
        String notice = "";
        boolean isTime = false;
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                if (jsonObject != null) {
                    boolean isSucc = jsonObject.getBoolean("status");
                    if (isSucc) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            if (obj != null) {
                                CategoryGoods good = new CategoryGoods();
                                // categoryId comes from "price" and categoryName from "discount",
                                // and both are copied into every goods entry. A category with
                                // price "100" and discount "9" gives each of its goods price "100"
                                // and discount "9".
                                good.categoryId = obj.getString("price");
                                good.categoryName = obj.getString("discount");
                                if (!obj.isNull("goods")) {
                                    JSONArray goodsArray = obj.getJSONArray("goods");
                                    if (goodsArray != null) {
                                        List<MallGoodInfo> infoList = new ArrayList<>();
                                        for (int j = 0; j < goodsArray.length(); j++) {
                                            MallGoodInfo info = new MallGoodInfo();
                                            JSONObject goodObj = goodsArray.getJSONObject(j);
                                            info.id = goodObj.getString("id");
                                            info.imageUrl = goodObj.getString("image_url");
                                            info.title = goodObj.getString("title");
                                            info.validity = goodObj.getString("validity");
                                            info.status = goodObj.getBoolean("status");
                                            info.type = goodObj.getString("type");
                                            info.discount = good.categoryName;
                                            info.price = good.categoryId;
                                            infoList.add(info);
                                        }
                                        good.goods = infoList;
                                    }
                                }
                                list.add(good);
                            }

                        }
                        // notice_msg and exchange_status are read only after every category
                        // parsed, and only when status is true.
                        if (!jsonObject.isNull("notice_msg")) {
                            notice = jsonObject.getString("notice_msg");
                        }
                        if (!jsonObject.isNull("exchange_status")) {
                            isTime = jsonObject.getBoolean("exchange_status");
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (listener != null) {
            listener.onMallGoodsResult(resultCode, list, notice, isTime);
        }
    }

    /**
     * exchangeStatus is the parsed "exchange_status", or false when it is absent.
     */
    public interface MallGoodsListListener {
        void onMallGoodsResult(Downloader.ResultCode resultCode, List<CategoryGoods> list, String notice, boolean exchangeStatus);
    }

    /**
     * Queries the score of the current uuid and passes the cookie through setTag. listener must
     * not be null; it is called on every finish, including CANCEL.
     */
    public void queryMyScore(final UserScoreListListener listener) {
        String url = UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/competitions/user_score_uuid.php?uuid=%s&src=%s",
                AuthorizeSession.getInstance().getUuid(), ZoneManager.getInstance().getCurrentZone()));
        Downloader dw = Downloader.Factory.create(url, false);
        TLog.i("GuessLoader", "queryMyScore url:" + url);
        String cookie = CfUtil.getUuidCookieString();
        dw.setTag(cookie);
        dw.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onProgress(String s, float v) {
            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String s) {
                boolean succ = false;
                UserScoreInfo result = null;
                TLog.d("GuessLoader", "queryMyScore onDownloadFinished result:" + s);
                // Any code other than SUCCESS gives (false, null). SUCCESS with an empty or
                // unparsable body gives (true, null).
                if (resultCode == Downloader.ResultCode.SUCCESS) {
                    succ = true;
                    if (!TextUtils.isEmpty(s)) {
                        result = parseUserScore(s);
                    }
                }
                listener.onUserScoreResult(succ, result);
            }
        });
    }

    /**
     * Same as queryMyScore, but for any uuid, with the cookie set through setUuidLoginCookie.
     */
    public void queryUserScore(String uuid, final UserScoreListListener listener) {
        String url = UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/competitions/user_score_uuid.php?uuid=%s&src=%s",
                uuid, ZoneManager.getInstance().getCurrentZone()));
        TLog.d("GuessLoader", "queryUserScore url:", url);
        Downloader dw = Downloader.Factory.create(url, false);
        CfUtil.setUuidLoginCookie(dw);
        dw.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onProgress(String s, float v) {

            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String s) {
                boolean succ = false;
                UserScoreInfo result = null;
                TLog.d("GuessLoader", "queryUserScore url = " + url);
                TLog.d("GuessLoader", "queryUserScore code:" + resultCode);
                TLog.d("GuessLoader", "queryUserScore result:" + s);
                if (resultCode == Downloader.ResultCode.SUCCESS) {
                    succ = true;
                    if (!TextUtils.isEmpty(s)) {
                        result = parseUserScore(s);
                    }
                }
                listener.onUserScoreResult(succ, result);
            }
        });
    }

    /**
     * type is formatted with %s, so it appears as decimal text. listener must not be null, and it
     * is not called when the download is cancelled.
     */
    public void queryBetOdds(final BetOddsListener listener, String eventId, String optionId, String gameIds, int type) {
        String url = UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/competitions/score_odds_uuid.php?event_id=%s&id=%s&type=%s&ids=%s&src=%s",
                eventId, optionId, type, gameIds, ZoneManager.getInstance().getCurrentZone()));
        Downloader dw = Downloader.Factory.create(url, false);
        CfUtil.setUuidLoginCookie(dw);
        dw.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onProgress(String s, float v) {

            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String s) {
                TLog.d("GuessLoader", "queryOdds url = " + url);
                TLog.d("GuessLoader", "queryOdds code:" + resultCode);
                TLog.d("GuessLoader", "queryOdds result:" + s);
                if (Downloader.ResultCode.CANCEL != resultCode) {

                    boolean succ = false;
                    String result = "";
                    String o = "";
                    // Any other code reports (false, "", "").
                    if (resultCode == Downloader.ResultCode.SUCCESS) {
                        succ = true;
                        if (!TextUtils.isEmpty(s)) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(s);
                                if (json != null) {
                                    if (!json.isNull("odds")) {
                                        result = json.getString("odds");
                                        // Odds below 1.0 are raised to "1.0". For example, "0.8"
                                        // becomes "1.0", while "1.5" is kept as text.
                                        if (Double.valueOf(result) < 1.0) {
                                            result = "1.0";
                                        }
                                    }
                                    if (!json.isNull("score")) {
                                        o = json.getString("score");
                                    }
                                    TLog.i("GuessLoader", "odds:" + result + ", score:" + o);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    listener.onOddsResult(succ, o, result);
                }
            }
        });
    }

    /**
     * Posts a bet with the uuid cookie only, whatever the account type. A missing role for the
     * zone is reported through the listener without uploading. Otherwise the listener is called
     * once, from the parsed reply or the upload failure.
     */
    public void placeBet(final GuessBetListListener listener, long score, String optionId, String name, String ids, String eventId, int type) {
        String url = UrlUtil.resolveUrl("/php_cgi/cf_news/php/competitions/bet_uuid.php");
        Uploader uploader = Uploader.Builder.create(CFContext.getContext());
        String cookie = CfUtil.getUuidCookieString();
        uploader.setCookie(cookie);
        uploader.addParam("id", optionId);
        uploader.addParam("bet_score", score + "");
        if (!TextUtils.isEmpty(name)) {
            try {
                // nick_name is URL-encoded. If encoding throws, the raw name is sent.
                name = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        uploader.addParam("nick_name", name);

        // One timestamp feeds both the time parameter and the token, so the two always agree.
        long time = System.currentTimeMillis();
        uploader.addParam("time", String.valueOf(time));
        uploader.addParam("event_id", eventId);
        uploader.addParam("select_id_list", ids);
        uploader.addParam("type", String.valueOf(type));
        int src = ZoneManager.getInstance().getCurrentZone();
        int areaId;
        // Zone 1 uses the saved area id with -1 meaning none. Zone 2 uses the mobile area id with
        // 0 meaning none. Every other zone is rejected with the same message.
        if (src == 1) {
            areaId = CFUserUtil.getSavedAreaId(AuthorizeSession.getInstance().getUuid(), -1);
            if (areaId == -1) {
                if (listener != null) {
                    listener.onBetResult(false, "当前账号没有角色资料，无法下注哟");
                }
                return;
            }
            uploader.addParam("area_id", String.valueOf(areaId));
            // uin is sent only for zone 1.
            uploader.addParam("uin", NumberUtils.longToString(AuthorizeSession.getInstance().getUin()));

        } else if (src == 2) {
            areaId = CFUserUtil.getMcfAreaId();
            if (areaId == 0) {
                if (listener != null) {
                    listener.onBetResult(false, "当前账号没有角色资料，无法下注哟");
                }
                return;
            }
            int platid = CFUserUtil.getMcfPlatId();
            uploader.addParam("area_id", String.valueOf(areaId));
            // Zone 2 sends the same area id under both area_id and area_id_mobile.
            uploader.addParam("area_id_mobile", String.valueOf(areaId));
            uploader.addParam("platid", String.valueOf(platid));
            AccountRole.PlatProfile platProfile = AccountGroupManager.getInstance().getPlatProfile(AuthorizeSession.getInstance().getUuid());
            if (platProfile != null) {
                uploader.addParam("cfm_openid", String.valueOf(platProfile.openId));
                TLog.d("GuessLoader", "cfm_openid:" + platProfile.openId);
            }
            TLog.d("GuessLoader", "mobile areaId:" + areaId + ", plat:" + platid);

        } else {
            if (listener != null) {
                listener.onBetResult(false, "当前账号没有角色资料，无法下注哟");
            }
            return;
        }
        uploader.addParam("src", String.valueOf(src));
        TLog.d("GuessLoader", "bet src:" + src);
        TLog.d("GuessLoader", "id:" + optionId + ", options:" + ids + ",name:" + name + ", area:" + areaId + ", eventId:" + eventId);
        // Joins option id, event id, ids, score, type, area id and time, with no separators, and
        // appends a constant suffix. For "7", "3", "1,2", 100, 1, 5 and time 1000, the prefix is
        // "731,2100151000".
        String token = optionId + eventId + ids + String.valueOf(score) + String.valueOf(type) + String.valueOf(areaId) + String.valueOf(time) + "TOKEN_SALT_PLACEHOLDER";
        TLog.d("GuessLoader", "MD5:" + MD5.hexDigest(token).toLowerCase());

        // Sends the lowercase hex MD5 of that joined string.
        uploader.addParam("token", MD5.hexDigest(token).toLowerCase());
        uploader.upload(url, new Uploader.Listener() {
            @Override
            public void onUploadStart() {

            }

            @Override
            public void onUploadProgress(float v) {
            }

            @Override
            public void onUploadSuccess(Map<String, String> map, String s) {
                TLog.d("GuessLoader", "onUploadSuccess:" + s);
                String msg = "";
                boolean succ = false;
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                        if (jsonObject != null) {
                            // Success needs "errno" present and exactly 0. On success msg stays
                            // empty; on failure it takes the optional "msg".
                            if (!jsonObject.isNull("errno") && jsonObject.getInt("errno") == 0) {
                                succ = true;

                            } else {
                                if (!jsonObject.isNull("msg")) {
                                    msg = jsonObject.getString("msg");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.onBetResult(succ, msg);
                }
            }

            @Override
            public void onUploadFail(Uploader.ErroCode erroCode, int i) {
                TLog.e("GuessLoader", "onUploadFail:" + erroCode);
                // Every upload failure reports the same fixed message; the error code is only
                // logged.
                if (listener != null) {
                    listener.onBetResult(false, "投注失败！");
                }
            }
        });
    }

    /**
     * Gets the bet outcome and the server's message, which is empty on success.
     */
    public interface GuessBetListListener {
        void onBetResult(boolean succ, String msg);
    }

    /**
     * All four long keys are required, and any missing one returns null. Fields are filled from
     * the keys as shown, for example wrongCount from "profit_score" and rank from "win_num".
     */
    protected UserScoreInfo parseUserScore(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                UserScoreInfo info = new UserScoreInfo();
                info.score = jsonObject.getLong("score");
                info.wrongCount = jsonObject.getLong("profit_score");
                info.correctCount = jsonObject.getLong("num");
                info.rank = jsonObject.getLong("win_num");
                return info;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public interface UserScoreListListener {
        void onUserScoreResult(boolean succ, UserScoreInfo info);
    }

    public interface BetOddsListener {
        /**
         * Called with the score first and then the odds, in the order queryBetOdds passes them.
         */
        void onOddsResult(boolean succ, String score, String odds);
    }

    public interface LoadCallback {
        /**
         * result may be null: for NO_NET or TIMEOUT, or when a successful body fails to parse.
         */
        void onLoaded(Downloader.ResultCode resultCode, GuessInfo result);
    }

    // 连续竞猜
    public interface SeasonLoadCallback {
        /**
         * seasonQuiz may be null for NO_NET or TIMEOUT, or when parsing fails.
         */
        void onSeasonLoaded(Downloader.ResultCode resultCode, SeasonQuiz seasonQuiz);
    }

    @Override
    public void onStart(String s) {
        // Only the loadUrl request uses this callback, so only it moves state to downloading.
        state = 2;
    }

    /**
     * Returns false without a request when busy or when url is empty. Otherwise it returns true
     * once a download has been attempted, even if creating or starting it threw, since that
     * exception is caught and only logged.
     */
    public boolean loadUrl(boolean useCache, String url) {
        if (state != 0 && state != 3) {
            TLog.w("GuessLoader", "illegal state");
            return false;
        } else if (TextUtils.isEmpty(url)) {
            TLog.w("GuessLoader", "url is empty!");
            return false;
        }

        TLog.d("GuessLoader", "load data url:" + url);
        // Set before download so that a callback fired during download can overwrite it with 2 or
        // 3.
        state = 1;
        try {
            Downloader downloader = Downloader.Factory.create(url, useCache);
            CfUtil.setUuidLoginCookie(downloader);
            // Stored before download starts so that cancel can reach it.
            currentDownloader = downloader;
            String s = downloader.download(this);
            // A cached body returned by download is dispatched at once as FROM_LOCAL. The network
            // result then comes through onFinish.
            if (useCache && !TextUtils.isEmpty(s)) {
                dispatchResult(Downloader.ResultCode.FROM_LOCAL, s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 查询单个连续竞猜的详细信息
     */
    public boolean querySeasonDetail(final SeasonGuessDetailListener listener, final String optionId) {
        // The URL has no zone parameter, and caching is on. The method always returns true, and
        // the listener is optional.
        String seasonDetailUrl = UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/competitions/varcache_quiz_content.php?id=%s", optionId));
        Downloader downloader = Downloader.Factory.create(seasonDetailUrl, true);
        CfUtil.setUuidLoginCookie(downloader);
        downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String s, float v) {

            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String s) {
                TLog.d("GuessLoader", "onDownloadFinished url = " + url);
                TLog.d("GuessLoader", "onDownloadFinished code:" + resultCode);
                TLog.d("GuessLoader", "onDownloadFinished result:" + s);
                // A cancelled download reports nothing. For any other code, succ is true only for
                // SUCCESS, so a parsed option can arrive with succ false.
                if (Downloader.ResultCode.CANCEL != resultCode) {
                    SeasonOption option = parseSeasonOption(s);
                    if (option != null) {
                        // The id is taken from the requested optionId, not from the body.
                        option.id = optionId;
                    }
                    if (listener != null) {
                        listener.onSeasonDetailResult(Downloader.ResultCode.SUCCESS == resultCode, option);
                    }
                }
            }
        });
        return true;
    }

    public interface SeasonGuessDetailListener {
        /**
         * result is null when the body is empty or cannot be parsed.
         */
        void onSeasonDetailResult(boolean succ, SeasonOption result);
    }

    /**
     * title, total_num, bet_num, type, event_id and list are all required. bet_num and type are
     * parsed from text with Integer.valueOf, and a non-numeric value is caught by the Exception
     * handler, giving null.
     */
    private SeasonOption parseSeasonOption(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            SeasonOption seasonOption = new SeasonOption();
            JSONObject json = new JSONObject(result);
            if (json != null) {
                seasonOption.title = json.getString("title");
                seasonOption.endTime = json.getLong("total_num");
                seasonOption.state = Integer.valueOf(json.getString("bet_num"));
                seasonOption.type = Integer.valueOf(json.getString("type"));
                // description holds the event_id number as decimal text.
                seasonOption.description = String.valueOf(json.getLong("event_id"));
                JSONArray jsonArray = json.getJSONArray("list");
                if (jsonArray != null) {
                    List<SeasonOption.Option> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SeasonOption.Option option = new SeasonOption.Option();
                        JSONObject object = jsonArray.getJSONObject(i);
                        option.id = object.getString("id");
                        option.name = object.getString("name");
                        // types 3 and 4 carry a nested member list per option
                        if (seasonOption.type != 3 && seasonOption.type != 4) {
                            // For types other than 3 and 4, image_url and percent are both
                            // optional.
                            if (!object.isNull("image_url")) {
                                option.imageUrl = object.getString("image_url");
                            }
                            if (!object.isNull("percent")) {
                                option.percent = object.getString("percent");
                            }
                        } else {
                            // For types 3 and 4, "members" is required, and each member needs id,
                            // name and image_url; percent is optional.
                            JSONArray memberJson = object.getJSONArray("members");
                            List<SeasonOption.Option> memberList = new ArrayList<>();
                            for (int k = 0; k < memberJson.length(); k++) {
                                SeasonOption.Option member = new SeasonOption.Option();
                                JSONObject memberObj = memberJson.getJSONObject(k);
                                member.id = memberObj.getString("id");
                                member.name = memberObj.getString("name");
                                member.imageUrl = memberObj.getString("image_url");
                                if (!memberObj.isNull("percent")) {
                                    member.percent = memberObj.getString("percent");
                                }
                                memberList.add(member);
                            }
                            option.children = memberList;
                        }
                        list.add(option);
                    }
                    seasonOption.options = list;
                    return seasonOption;
                }
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }

        return null;
    }

    /**
     * Acts only on SUCCESS and FROM_LOCAL and ignores every other code. A null parse result is
     * still forwarded to the callback.
     */
    private void dispatchResult(Downloader.ResultCode code, String result) {
        if (code == Downloader.ResultCode.FROM_LOCAL || code == Downloader.ResultCode.SUCCESS) {
            if (seasonMode) {
                if (seasonLoadCallback != null) {
                    seasonLoadCallback.onSeasonLoaded(code, parseSeasonQuiz(result));
                }
            } else {
                if (loadCallback != null) {
                    loadCallback.onLoaded(code, parseGuessInfo(result));
                }
            }

        }
    }

    @Override
    public void onProgress(String s, float v) {
    }

    @Override
    public void onFinish(String s, Downloader.ResultCode resultCode, String result) {
        // Ignores CANCEL and FROM_LOCAL, because loadUrl has already dispatched the cached copy
        // from download's return value. Every other code marks the loader finished.
        TLog.d("GuessLoader", "onDownloadFinished url = " + s);
        TLog.d("GuessLoader", "onDownloadFinished code:" + resultCode);
        TLog.d("GuessLoader", "onDownloadFinished result:" + result);
        if (Downloader.ResultCode.CANCEL != resultCode && resultCode != Downloader.ResultCode.FROM_LOCAL) {
            // Set before any callback so that a callback can start a new load right away.
            state = 3;
            // NO_NET and TIMEOUT notify the callback with null. The dispatchResult call below then
            // does nothing for them, and other failure codes notify no one.
            if (resultCode == Downloader.ResultCode.NO_NET || resultCode == Downloader.ResultCode.TIMEOUT) {
                if (seasonMode) {
                    if (seasonLoadCallback == null) {
                        return;
                    }
                    seasonLoadCallback.onSeasonLoaded(resultCode, null);
                } else {
                    if (loadCallback == null) {
                        return;
                    }
                    loadCallback.onLoaded(resultCode, null);
                }
            }
            dispatchResult(resultCode, result);
        }
    }

}
