/*
 * Fetches the exchange list, posts exchange requests and pages through lottery history, turning
 * each JSON reply into XchgItem or LotteryRecord lists that it hands to listener interfaces. Each
 * public call stores its listener in a field, builds a URL through UrlUtil, attaches cookies and
 * starts a Downloader or Uploader. The callback then parses the body and calls that stored
 * listener. Parsing and reporting share instance state (ticketNum for the list; pageIndex,
 * hasNextPage and recordsParseFailed for history), so a parse must finish before its report reads
 * them. A later call replaces the stored listener, so overlapping requests of one kind report to
 * the newest listener.
 */
package com.tencent.qt.sns.lottery;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.uploader.Uploader;
import com.tencent.qt.alg.crypt.MD5;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qtcf.step.CFContext;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryXchgDataLoader {

    /**
     * Ticket count from the last reply with errno 0; a failed parse keeps the previous value,
     * which onXchgListDownloaded still reports.
     */
    private int ticketNum = 0;
    /**
     * Set only when a history reply carries next_flag and cleared on a parse exception; otherwise
     * it carries over from the previous load.
     */
    private boolean hasNextPage = false;
    /**
     * Reset to 1 by a first loadMyRecords, raised by each loadMore call and lowered again when
     * that page's download fails.
     */
    private int pageIndex = 1; // 页码，从1开始
    /**
     * Cleared at the start of every parseRecords and set only by an exception, so
     * onRecordsDownloaded can tell a malformed body from an errno reply.
     */
    private boolean recordsParseFailed = false;

    public LotteryXchgDataLoader() {

    }

    /**
     * With local set, a non-empty string returned by download is parsed at once as FROM_LOCAL, and
     * onFinish also parses any non-cancelled result, so the listener may be called more than once.
     */
    public void loadXchgList(boolean local, XchgListListener listener) {
        xchgListListener = listener;

        // A null resolved URL skips the whole request, and the listener is never called.
        String url = UrlUtil.resolveUrl("/php_cgi/cf_news/php/exchange_list.php");

        if (url != null) {
            Downloader downloader = Downloader.Factory.create(url, local);
            CfUtil.fillCfCookies(downloader);

            // start download
            String result = downloader.download(new Downloader.Callback<String>() {

                @Override
                public void onStart(String url) {
                }

                @Override
                public void onProgress(String url, float percent) {
                }

                @Override
                public void onFinish(String url, Downloader.ResultCode resultCode, String rawData) {
                    TLog.info("XchgLoader", "onDownloadFinished url = " + url);
                    TLog.info("XchgLoader", "onDownloadFinished result = " + rawData);
                    // Cancelled downloads are dropped without calling the listener.
                    if (Downloader.ResultCode.CANCEL != resultCode) {
                        onXchgListDownloaded(resultCode, rawData);
                    }
                }

            });

            if (local && !TextUtils.isEmpty(result)) {
                onXchgListDownloaded(Downloader.ResultCode.FROM_LOCAL, result);
            }
        }
    }

    /**
     * Parses before checking the code so ticketNum is fresh when passed on. The success flag
     * follows only the result code, so a body that fails to parse still reports true with a null
     * list.
     */
    private void onXchgListDownloaded(Downloader.ResultCode resultCode, String result) {
        List<XchgItem> list = parseXchgList(result);

        if (xchgListListener != null) {
            if (resultCode == Downloader.ResultCode.SUCCESS || resultCode == Downloader.ResultCode.FROM_LOCAL)
                xchgListListener.onXchgListLoaded(true, list, ticketNum);
            else
                xchgListListener.onXchgListLoaded(false, null, 0);
        }
    }

    /**
     * Returns null for an empty body, a non-zero errno or any JSON or number error; because the
     * catch surrounds the loop, one bad item discards the whole list.
     */
    private List<XchgItem> parseXchgList(String result) {

        List<XchgItem> list = null;

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                int err = json.getInt("errno");
                TLog.info("XchgLoader", "err:" + err);
                if (err == 0) {
                    ticketNum = json.getInt("ticket_num");
                    TLog.info("XchgLoader", "left:" + ticketNum);
                    JSONArray data = json.getJSONArray("data");
                    List<XchgItem> items = new ArrayList<XchgItem>();
                    for (int i = 0; i < data.length(); ++i) {
                        JSONObject j_item = data.getJSONObject(i);
                        XchgItem item = new XchgItem();
                        item.propId = j_item.getString("prop_id");
                        item.description = j_item.getString("name");
                        item.iconName = j_item.getString("image");
                        // Fields land under other names: type goes to cost, rarity to
                        // exchangeType, exchange to subtitle and surplus_num to extra.
                        // exchangeItem reads these back when building its request.
                        item.cost = j_item.getString("type");
                        // A non-numeric rarity throws NumberFormatException, which the catch below
                        // turns into a null list.
                        item.exchangeType = Integer.valueOf(j_item.getString("rarity"));
                        item.subtitle = j_item.getString("exchange");
                        item.price = j_item.getString("price");
                        item.extra = j_item.getString("surplus_num");

                        // Only cost "2" items carry timing; the others get updateTime 0 and leave
                        // beginTime and endTime untouched.
                        if (!item.cost.equals("2")) {
                            item.updateTime = 0;
                        }
                        else {
                            // The page counts the pre-sale (preheat) down in updateTime and the time left
                            // to the deadline in beginTime, both from endTime, the time of this load.
                            item.beginTime = j_item.getLong("deadline_time");
                            // Divided by 1000 to give seconds rather than the milliseconds
                            // currentTimeMillis returns.
                            item.endTime = System.currentTimeMillis() / 1000;
                            // When preheat_time is null, updateTime keeps whatever value a new
                            // XchgItem starts with.
                            if (!j_item.isNull("preheat_time")) {
                                item.updateTime = j_item.getLong("preheat_time");
                                TLog.info("XchgLoader", "【" + item.updateTime + "】 left from now on");
                            }
                        }

                        item.remark = j_item.getString("deadline");
                        items.add(item);
                    }
                    TLog.info("XchgLoader", "exchange list size:" + items.size());
                    list = items;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Posts one exchange of item for the given zone, role name and uuid. The reply goes to
     * uploadListener, which reports through the xchgItemListener field set here.
     */
    public void exchangeItem(int zoneId, String roleName, String uuid, final XchgItem item, XchgItemListener listener) {
        xchgItemListener = listener;

        String url = UrlUtil.resolveUrl("/php_cgi/cf_news/php/exchange.php");
        Uploader ul = Uploader.Builder.create(CFContext.getContext());

        String cookie = CfUtil.getFullCookieString();
        if (!TextUtils.isEmpty(cookie)) {
            ul.setCookie(cookie);
        }

        ul.addParam("area_id", String.valueOf(zoneId));
        ul.addParam("user_name", roleName);
        ul.addParam("id", item.propId);
        ul.addParam("price", item.price);
        // subtitle holds the reply's exchange field and is sent back as ticket_num.
        ul.addParam("ticket_num", item.subtitle);
        ul.addParam("name", item.description);
        ul.addParam("discount", "1");
        ul.addParam("uuid", uuid);
        // cost is mapped through getExchangeType, e.g. "2" becomes "11"; a non-numeric cost throws
        // here before anything is uploaded.
        ul.addParam("type", getExchangeType(item.cost));
        ul.addParam("image", item.iconName);
        ul.addParam("rarity", String.valueOf(item.exchangeType));
        ul.addParam("deadline", item.remark);

        // One millisecond value feeds both the time parameter and the signature, so both must use
        // this variable.
        long time = System.currentTimeMillis();
        ul.addParam("time", String.valueOf(time));

        // The digest input is a fixed prefix followed by zone, prop id, price, uuid, mapped type
        // and time, in this order; reordering or changing any part yields a different digest.
        String sign = "SIGN_SALT_PLACEHOLDER" + String.valueOf(zoneId) + item.propId + item.price + uuid + getExchangeType(item.cost) + String.valueOf(time);
        // Lowercased before sending; the log below records the digest in the case MD5.hexDigest
        // returns.
        ul.addParam("sign", MD5.hexDigest(sign).toLowerCase());
        TLog.info("XchgLoader", "cookies:" + (TextUtils.isEmpty(cookie) ? "" : "***"));
        TLog.info("XchgLoader", "md5:" + MD5.hexDigest(sign));
        TLog.info("XchgLoader", "area:" + zoneId + " username:" + roleName + "id:" + item.propId + " price:" + item.price + " ticket:" + item.subtitle + " name:" + item.description + " deadline:" + item.remark + " discount:" + "1" + " uuid:" + uuid + " type:" + getExchangeType(item.cost) + " rarity:" + item.exchangeType + " time:" + time + " image:" + item.iconName);

        ul.upload(url, uploadListener);
    }

    /**
     * Maps a numeric cost string to a type code: "1" gives "12", "2" gives "11" and any other
     * number gives "10". A non-numeric string throws NumberFormatException.
     */
    String getExchangeType(String type) {
        String result = "10";
        int typeVal = Integer.valueOf(type);
        switch (typeVal) {
            case 1:
                result = "12";
                break;
            case 2:
                result = "11";
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Shared by every exchangeItem call; it reports to whatever xchgItemListener holds when the
     * reply arrives.
     */
    Uploader.Listener uploadListener = new Uploader.Listener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(float v) {
        }

        @Override
        public void onSuccess(Map<String, String> map, String result) {
            TLog.info("XchgLoader", "onUploadSuccess:" + result);

            // With these defaults, an empty body or a parse error reports failure with zero
            // tickets and an empty message.
            String msg = "";
            int ticketLeft = 0;
            boolean success = false;

            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json != null) {
                        int err = json.getInt("errno");
                        TLog.info("XchgLoader", "exchange return:" + err);
                        if (err == 0) {
                            success = true;
                            ticketLeft = json.getInt("ticket_num");
                        }
                        else {
                            // A non-zero errno without a msg falls back to a fixed failure text.
                            if (!json.isNull("msg")) {
                                msg = json.getString("msg");
                            }
                            else {
                                msg = "兑换失败";
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (xchgItemListener != null) {
                xchgItemListener.onExchangeResult(success, ticketLeft, msg);
            }
        }

        @Override
        public void onFailure(Uploader.ErroCode errCode, int errMsg) {
            TLog.e("XchgLoader", "upload fail: " + errCode + " " + errMsg);
            TLog.e("XchgLoader", "upload fail: " + errCode + " " + errMsg);

            if (xchgItemListener != null) {
                // Only the two network codes go to onNetworkError; any other upload error reports
                // a plain failure with zero tickets.
                if (errCode == Uploader.ErroCode.NETWORK_NOT_VAILABLE || errCode == Uploader.ErroCode.NETWORK_ERROR)
                    xchgItemListener.onNetworkError();
                else
                    xchgItemListener.onExchangeResult(false, 0, "");
            }
        }

    };

    XchgListListener xchgListListener = null;
    XchgItemListener xchgItemListener = null;

    public interface XchgListListener {
        void onXchgListLoaded(boolean succ, List<XchgItem> list, int ticketLeft);
    }

    public interface XchgItemListener {
        void onExchangeResult(boolean succ, int ticketLeft, String msg);

        void onNetworkError();
    }

    // 历史记录加载监听器
    RecordListListener recordListListener = null;

    public interface RecordListListener {
        void onRecordsLoaded(boolean succ, List<LotteryRecord> list, boolean hasNext);
    }

    /**
     * Requests history of type 1 with no paging or role name. The reply goes through
     * onRecordsDownloaded, sharing hasNextPage and the listener field with loadMyRecords.
     */
    public void loadAllRecords(boolean local, RecordListListener listener) {
        recordListListener = listener;

        String url = UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/lottery_his.php?type=%s", 1));
        TLog.debug("XchgLoader", "request all records url:" + url);

        Downloader downloader = Downloader.Factory.create(url, local);
        CfUtil.fillCfCookies(downloader);

        // start download
        String result = downloader.download(new Downloader.Callback<String>() {

            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String url, float percent) {
            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String rawData) {
                TLog.debug("XchgLoader", "onDownloadFinished url = " + url);
                TLog.debug("XchgLoader", "onDownloadFinished result = " + rawData);
                TLog.debug("XchgLoader", "onDownloadFinished result = " + resultCode);
                if (Downloader.ResultCode.CANCEL != resultCode) {
                    onRecordsDownloaded(resultCode, rawData);
                }
            }

        });

        if (local && !TextUtils.isEmpty(result)) {
        }
    }

    /**
     * Requests type 2 history for roleName at ten records per page. A first load asks for page 1;
     * loadMore asks for the next page.
     */
    public void loadMyRecords(boolean local, String roleName, RecordListListener listener, final boolean loadMore) {
        recordListListener = listener;

        if (!loadMore)
            pageIndex = 1; //首次加载重置页码
        else
            pageIndex++;

        if (!TextUtils.isEmpty(roleName)) {
            try {
                // If encoding throws, the raw name goes into the URL unchanged.
                roleName = URLEncoder.encode(roleName, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String url = UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/lottery_his.php?type=%s&nickname=%s&page=%s&pagenum=%s", 2, roleName, pageIndex, 10));
        TLog.info("XchgLoader", "request my records url:" + url);

        Downloader downloader = Downloader.Factory.create(url, local);
        CfUtil.fillCfCookies(downloader);

        // start download
        String result = downloader.download(new Downloader.Callback<String>() {

            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String url, float percent) {
            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String rawData) {
                TLog.info("XchgLoader", "onDownloadFinished url = " + url);
                TLog.info("XchgLoader", "onDownloadFinished result = " + rawData);
                if (Downloader.ResultCode.CANCEL != resultCode) {
                    // Rolls back the page raised for a failed load-more. For example, with page 3
                    // shown, loadMore asks for 4; a network error returns pageIndex to 3, so the
                    // next try repeats page 4. Only the onFinish path does this.
                    if (loadMore && resultCode != Downloader.ResultCode.SUCCESS && resultCode != Downloader.ResultCode.FROM_LOCAL)
                        pageIndex--;
                    onRecordsDownloaded(resultCode, rawData);
                }
            }

        });

        // The locally returned string is reported as FROM_LOCAL without touching pageIndex.
        if (local && !TextUtils.isEmpty(result)) {
            onRecordsDownloaded(Downloader.ResultCode.FROM_LOCAL, result);
        }
    }

    /**
     * Returns null for an empty body, a non-zero errno or missing data. Each record field is read
     * only when present, so absent keys keep LotteryRecord's defaults.
     */
    private List<LotteryRecord> parseRecords(String result) {
        List<LotteryRecord> list = null;
        recordsParseFailed = false;

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);

                int err = json.getInt("errno");
                TLog.info("XchgLoader", "records err:" + err);
                // A non-zero errno leaves recordsParseFailed false, so the caller still reports
                // success, with a null list.
                if (err == 0) {

                    if (!json.isNull("next_flag"))
                        hasNextPage = json.getBoolean("next_flag");

                    if (!json.isNull("data")) {

                        JSONArray data = json.getJSONArray("data");

                        List<LotteryRecord> records = new ArrayList<LotteryRecord>();
                        for (int i = 0; i < data.length(); ++i) {
                            JSONObject j_item = data.getJSONObject(i);
                            LotteryRecord item = new LotteryRecord();

                            if (!j_item.isNull("type"))
                                item.type = j_item.getInt("type");

                            if (!j_item.isNull("prop"))
                                item.prop = j_item.getString("prop");

                            if (!j_item.isNull("rarity"))
                                item.rarity = j_item.getInt("rarity");

                            if (!j_item.isNull("nickname"))
                                item.nickname = j_item.getString("nickname");

                            if (!j_item.isNull("deadline"))
                                item.deadline = j_item.getString("deadline");

                            if (!j_item.isNull("area"))
                                item.area = j_item.getString("area");

                            if (!j_item.isNull("image"))
                                item.image = j_item.getString("image");

                            if (!j_item.isNull("time"))
                                item.time = j_item.getLong("time");


                            records.add(item);
                        }
                        TLog.info("XchgLoader", "records size:" + records.size());
                        list = records;
                    }
                } else {
                    TLog.e("XchgLoader", "records err:" + err);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception also stops further paging by clearing hasNextPage.
                recordsParseFailed = true;
                hasNextPage = false;
            }
        }

        return list;
    }

    /**
     * Success needs both a SUCCESS or FROM_LOCAL code and a parse with no exception. On failure
     * the list is null, but hasNextPage is still passed and keeps its last value unless an
     * exception cleared it.
     */
    private void onRecordsDownloaded(Downloader.ResultCode resultCode, String result) {
        final List<LotteryRecord> list = parseRecords(result);

        if (recordListListener != null) {
            if ((resultCode == Downloader.ResultCode.SUCCESS || resultCode == Downloader.ResultCode.FROM_LOCAL) && !recordsParseFailed)
                recordListListener.onRecordsLoaded(true, list, hasNextPage);
            else
                recordListListener.onRecordsLoaded(false, null, hasNextPage);
        }
    }
}
