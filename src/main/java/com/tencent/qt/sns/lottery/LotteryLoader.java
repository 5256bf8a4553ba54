/*
 * Talks to the lottery web endpoints: it fetches paged prize lists, asks whether a previous draw
 * left a prop or token pending, and submits signed purchase requests. List and check requests go
 * through Downloader with cookies from CfUtil, and each reports once to the callback passed with
 * it, after the JSON is parsed inside Downloader's onFinish. Both purchase methods send form
 * parameters plus an MD5 sign through Uploader and share the single uploadListener. That listener
 * reports to the LoteryActionCallback stored by the most recent purchase call. A cancelled
 * download produces no callback at all.
 */
package com.tencent.qt.sns.lottery;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.uploader.Uploader;
import com.tencent.qt.alg.crypt.MD5;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryLoader {
    /**
     * Set by each purchase call and read by uploadListener when the upload ends; a later purchase
     * replaces it, so only the latest caller hears the result.
     */
    private LoteryActionCallback callback;

    /**
     * info is null when the download failed or when the body could not be parsed.
     */
    public static interface LoadCallback {
        public void onLoaded(boolean success, LotteryInfo info);
    }


    /**
     * Requests the "index" list with page and page size both 0.
     */
    public void loadIndex(final LoadCallback callback) {
        queryLottery("index", 0, 0, callback);
    }

    /**
     * type, page and pageNum are formatted with %s into the query string, so the call ("all", 1,
     * 20) becomes type=all&page=1&pagenum=20. The request runs asynchronously, and the callback
     * fires from Downloader's onFinish.
     */
    public void queryLottery(String type, int page, int pageNum, final LoadCallback callback) {
        String url = UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/varcache_lottery.php?type=%s&page=%s&pagenum=%s", type, page, pageNum));

        TLog.log("LotteryLoader", "queryLotteryInfo:" + url);

        Downloader downloader = Downloader.Factory.create(url, false);
        CfUtil.fillCfCookies(downloader);
        downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onProgress(String s, float v) {
            }

            @Override
            public void onFinish(String s, Downloader.ResultCode resultCode, String result) {
                TLog.log("LotteryLoader", "queryLotteryInfo onDownloadFinished" + "  code:" + resultCode);
                TLog.log("LotteryLoader", "queryLotteryInfo onDownloadFinished:" + result);
                // A cancelled download returns without calling back, so the caller gets no
                // onLoaded for that request.
                if (Downloader.ResultCode.CANCEL == resultCode) {
                    return;
                }

                // Success only means the transfer finished. If parseLotteryInfo rejects the body,
                // the callback still gets success true with a null info, which callers must
                // handle.
                if (Downloader.ResultCode.SUCCESS == resultCode) {
                    LotteryInfo info = parseLotteryInfo(result);
                    if (callback != null) {
                        callback.onLoaded(true, info);
                    }
                } else {
                    callback.onLoaded(false, null);
                }
            }
        });
    }


    /**
     * What checkLastLottery found: a pending prop, a pending token, or neither.
     */
    enum CheckResultType {
        NONE, PROP, TOKEN
    }

    /**
     * data holds the prop or token string; type and data are both null when suc is false.
     */
    public interface CheckLastLoteryResultCallback {
        public void onCheckResult(boolean suc, CheckResultType type, String data);
    }

    /**
     * Asks the server whether something from a previous draw is waiting; it reports exactly once
     * per finished request, except after cancellation.
     */
    public void checkLastLottery(final CheckLastLoteryResultCallback callback) {
        String url = UrlUtil.resolveUrl("/php_cgi/cf_news/php/pay_pre.php");
        TLog.log("LotteryLoader", "checkLastLotteryInfo:" + url);

        Downloader downloader = Downloader.Factory.create(url, false);
        CfUtil.fillCfCookies(downloader);
        downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onProgress(String s, float v) {
            }

            @Override
            public void onFinish(String s, Downloader.ResultCode resultCode, String result) {
                TLog.log("LotteryLoader", "checkLastLotteryInfo onDownloadFinished" + "  code:" + resultCode);
                TLog.log("LotteryLoader", "checkLastLotteryInfo onDownloadFinished:" + result);
                if (Downloader.ResultCode.CANCEL == resultCode) {
                    return;
                }
                if (Downloader.ResultCode.SUCCESS == resultCode) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object != null) {
                                // prop is checked before token, so a body carrying both reports
                                // PROP. isNull is true for a missing key or JSON null, and an
                                // empty string is skipped as well.
                                if (!object.isNull("prop") && !TextUtils.isEmpty(object.getString("prop"))) {
                                    String prop = object.getString("prop");
                                    callback.onCheckResult(true, CheckResultType.PROP, prop);
                                    return;
                                }

                                if (!object.isNull("token") && !TextUtils.isEmpty(object.getString("token"))) {
                                    String token = object.getString("token");
                                    callback.onCheckResult(true, CheckResultType.TOKEN, token);
                                    return;
                                }

                                // Valid JSON with neither field is still a successful check,
                                // reported as NONE.
                                callback.onCheckResult(true, CheckResultType.NONE, null);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Reached for any non-success code, an empty body or a parse error; every success
                // path above returns before it.
                callback.onCheckResult(false, null, null);

            }
        });
    }

    /**
     * errno is the server's errno, or -1 when the reply lacks it or the upload failed; url and
     * data come from the reply's url and prop fields.
     */
    public interface LoteryActionCallback {
        public void onPurchaseResult(boolean success, int errno, String url, String data);
    }

    /**
     * Buys draws with money. purchaseType 2 becomes type "2" with goods id "L10", and any other
     * value is sent as type "1" with id "L1". The price goes out twice, as price and amt, via
     * String.valueOf, so 6.0f is sent as "6.0".
     */
    public void purchaseWithPrice(int purchaseType, String nickName, float price, String areaId, LoteryActionCallback callback) {
        this.callback = callback;
        String url = LotteryConst.buildUrl("/php_cgi/cf_news/php/pay.php");
        TLog.log("LotteryLoader", "lotteryOption url:" + url);
        TLog.log("LotteryLoader", "lotteryOption url:" + url);

        Uploader uploader = Uploader.Builder.create(CFContext.getContext());
        // A 15-second timeout with one retry, the same settings purchaseWithToken uses.
        uploader.setTimeout(15000L);
        uploader.setRetryCount(1);

        String cookie = CfUtil.getFullCookieString();
        // The cookie is set only when CfUtil returns a non-empty string.
        if (!TextUtils.isEmpty(cookie)) {
            uploader.setCookie(cookie);
        }


        String type = "1";
        String gooodId = "L1";
        String name = "复活币";
        if (purchaseType == 2) {
            type = "2";
            gooodId = "L10";
        }
        uploader.addParam("uuid", AuthorizeSession.getInstance().getSessionId());
        uploader.addParam("nickname", nickName);
        uploader.addParam("area_id", areaId);
        uploader.addParam("name", name);
        uploader.addParam("desc", "王者宝藏");
        uploader.addParam("id", gooodId);
        uploader.addParam("type", type);
        uploader.addParam("price", String.valueOf(price));
        uploader.addParam("num", "1");
        uploader.addParam("goodsurl", "http://static.example/96x96.png");
        uploader.addParam("zoneid", "1");
        uploader.addParam("max_num", "1");
        uploader.addParam("amt", String.valueOf(price));

        // The millisecond timestamp is both sent and folded into the sign, so both must use this
        // same value.
        long time = System.currentTimeMillis();
        uploader.addParam("time", String.valueOf(time));

        String salt = "SIGN_SALT_PLACEHOLDER";
        // The sign is the MD5 hex of the salt followed by session id, area id, name, description,
        // goods id, price, image URL, the literal "1" and the time, joined with no separator.
        // nickname is sent but not signed. Changing any signed value or this order changes the
        // digest.
        String digest = MD5.getHexDigest(salt + AuthorizeSession.getInstance().getSessionId() + areaId + name + "王者宝藏" + gooodId + String.valueOf(price) + "http://static.example/96x96.png" + "1" + String.valueOf(time));
        uploader.addParam("sign", digest);
        // Completion is reported through the shared uploadListener to the callback stored above.
        uploader.upload(url, uploadListener);
    }

    /**
     * Pays with a token instead of a price. Only token, area id, nickname and time are sent,
     * signed as salt + token + areaId + nickName + time.
     */
    public void purchaseWithToken(String token, String areaId, String nickName, LoteryActionCallback callback) {
        this.callback = callback;

        String url = UrlUtil.resolveUrl("/php_cgi/cf_news/php/pay.php");
        TLog.log("LotteryLoader", "lotteryOption url:" + url);

        Uploader uploader = Uploader.Builder.create(CFContext.getContext());
        uploader.setTimeout(15000L);
        uploader.setRetryCount(1);

        String cookie = CfUtil.getFullCookieString();
        if (!TextUtils.isEmpty(cookie)) {
            uploader.setCookie(cookie);
        }


        uploader.addParam("token", token);
        uploader.addParam("area_id", areaId);
        uploader.addParam("nickname", nickName);


        long time = System.currentTimeMillis();
        uploader.addParam("time", String.valueOf(time));

        String salt = "SIGN_SALT_PLACEHOLDER";
        String digest = MD5.getHexDigest(salt + token + areaId + nickName + String.valueOf(time));
        uploader.addParam("sign", digest);
        uploader.upload(url, uploadListener);
    }


    /**
     * Shared by both purchase methods; its only state is errno, which each outcome resets first.
     */
    Uploader.Listener uploadListener = new Uploader.Listener() {
        int errno = -1;

        @Override
        public void onUploadStart() {
        }

        @Override
        public void onUploadSuccess(Map<String, String> map, String result) {
            TLog.log("LotteryLoader", "onUploadSuccess:" + result);
            // Reset so a reply without an errno key reports -1 rather than the previous request's
            // value.
            errno = -1;
            boolean success = false;
            String url = "";
            String prop = "";
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        if (!object.isNull("errno")) {
                            errno = object.getInt("errno");
                            // Only errno 0 counts as success; url and prop are still read whatever
                            // the errno.
                            if (errno == 0) {
                                success = true;
                            }
                        }

                        if (!object.isNull("url")) {
                            url = object.getString("url");
                        }

                        if (!object.isNull("prop")) {
                            prop = object.getString("prop");
                        }
                    }
                } catch (JSONException e) {
                    // On a JSON error the values read before the failure are kept, and the
                    // callback still fires below.
                    e.printStackTrace();
                }
            }

            if (callback != null) {
                callback.onPurchaseResult(success, errno, url, prop);
            }
        }

        @Override
        public void onUploadFailed(Uploader.ErroCode errCode, int httpResCode) {
            errno = -1;
            if (callback != null) {
                callback.onPurchaseResult(false, errno, null, null);
            }
        }

        @Override
        public void onUploadProgress(float v) {
        }
    };

    /**
     * Returns null unless the body is JSON with errno 0 that carries status, deadline and data. A
     * missing required key, or a deadline or price that is not numeric, throws inside the try and
     * also yields null.
     */
    private LotteryInfo parseLotteryInfo(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                if (object != null && object.getInt("errno") == 0) {
                    LotteryInfo info = new LotteryInfo();

                    info.isLimited = object.getBoolean("status");
                    String deadline = object.getString("deadline");
                    if (!TextUtils.isEmpty(deadline)) {
                        // A non-empty deadline is parsed as a long into remainSeconds; an empty
                        // one leaves the field at its default.
                        info.remainSeconds = Long.valueOf(deadline);
                    }

                    if (!object.isNull("price_1")) {
                        // Prices arrive as strings and are parsed to float, e.g. "6" becomes 6.0.
                        info.oncePrice = Float.valueOf(object.getString("price_1"));
                    }

                    if (!object.isNull("price_10")) {
                        info.tenPrice = Float.valueOf(object.getString("price_10"));
                    }

                    JSONArray array = object.getJSONArray("data");
                    List<GameProp> props = new ArrayList<GameProp>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        if (o != null) {
                            GameProp prop = new GameProp();
                            prop.name = o.getString("name");
                            prop.iconUrl = o.getString("image");
                            // The item's deadline text becomes its description, which the weapon
                            // grid shows in parentheses after the name.
                            prop.description = o.getString("deadline");

                            if (!o.isNull("rarity")) {
                                // rarity is stored in price and is_timelimit in count. The weapon
                                // grid reads count == 1 as the limited tag and price == 1 as the
                                // rarity tag.
                                prop.price = o.getInt("rarity");
                            }
                            if (!o.isNull("is_timelimit")) {
                                prop.count = o.getInt("is_timelimit");
                            }

                            props.add(prop);
                        }
                    }
                    info.props = props;

                    if (!object.isNull("next_flag")) {
                        // next_flag is optional; when it is absent, hasNext keeps its default.
                        info.hasNext = object.getBoolean("next_flag");
                    }

                    return info;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static class LotteryResult {
        public int type;
        public String shareUrl;
        public String ticketNum;
        public List<GameProp> props;
        public boolean hasLimited;
    }

    /**
     * Parses a draw result. type, share_url and list are required, and each list entry needs name,
     * image and rarity; otherwise the exception is caught and null is returned.
     */
    public LotteryResult parseLotteryResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                if (object != null) {
                    LotteryResult lotteryResult = new LotteryResult();
                    lotteryResult.type = object.getInt("type");
                    lotteryResult.shareUrl = object.getString("share_url");
                    if (!object.isNull("ticket_num")) {
                        lotteryResult.ticketNum = object.getString("ticket_num");
                    }

                    JSONArray array = object.getJSONArray("list");
                    List<GameProp> props = new ArrayList<GameProp>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        if (o != null) {
                            GameProp prop = new GameProp();
                            prop.name = o.getString("name");
                            prop.iconUrl = o.getString("image");
                            // Here rarity goes into count, whereas parseLotteryInfo puts it in
                            // price.
                            prop.count = o.getInt("rarity");
                            if (!o.isNull("deadline")) {
                                prop.description = o.getString("deadline");
                            }

                            // hasLimited becomes true once any entry has count 1 and is never
                            // reset, e.g. counts 0, 1, 0 give true.
                            if (!lotteryResult.hasLimited && prop.count == 1) {
                                lotteryResult.hasLimited = true;
                            }

                            props.add(prop);
                        }
                    }
                    lotteryResult.props = props;
                    return lotteryResult;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
