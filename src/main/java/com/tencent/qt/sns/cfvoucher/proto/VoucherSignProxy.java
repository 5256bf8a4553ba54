/*
 * Drives the daily sign-in through HTTP endpoints: it loads the sign list, submits a sign for one
 * schedule, and checks whether to raise a sign reminder. Each request builds a non-cached
 * Downloader on a resolved URL and attaches the full cookie string as its tag. The answer is
 * handled asynchronously in onFinish, and cancelled downloads are dropped without any callback.
 * parseSignList sets the instance fields nearestIndex and signedDate as a side effect, and
 * requestSignStatus hands them to the callback right after parsing. requestSignNotify posts a
 * SignNotify at most once per session id for each distinct date, and remembers the last date in
 * SharedPreferences.
 */
package com.tencent.qt.sns.cfvoucher.proto;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.TimeUtil;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.cfvoucher.SignNotify;
import com.tencent.qt.sns.cfvoucher.VoucherConstants;
import com.tencent.qt.sns.cfvoucher.VoucherSign;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qtcf.step.CFContext;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherSignProxy {
    /**
     * Date of the last item with state 2 in the most recently parsed list. It is never cleared, so
     * a value from an earlier parse survives when a newer list has no such item.
     */
    private String signedDate;
    /**
     * Index of the first list item whose day is on or after today's day of month, or the last
     * index if none is. For an empty list it is -1.
     */
    private int nearestIndex;

    /**
     * onSignListLoaded and onFailure answer requestSignStatus; onSignResult answers
     * signForVoucher.
     */
    public interface VoucherSignCallback {
        void onSignListLoaded(List<VoucherSign> signs, int nearestSignIndex, String signedDate);
        void onFailure();
        void onSignResult(boolean success, int voucherCount, String prompt);
    }

    public void requestSignStatus(VoucherSignCallback callback) {
        // The second argument matches the readFromCache flag used in VoucherTaskProxy, so this
        // request bypasses the cache.
        Downloader downloader = Downloader.Factory.create(UrlUtil.resolveUrl(VoucherConstants.signListPath), false);
        // 设置cookie
        final String cookies = CfUtil.getFullCookieString();
        TLog.v("VoucherSignProxy", "requestSignStatus cookies set");
        // The cookie string is handed to the downloader as its tag rather than through a cookie
        // setter.
        downloader.setTag(cookies);
        downloader.downloadString(new Downloader.Callback<String>() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onProgress(String s, float v) {
            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String result) {
                TLog.v("VoucherSignProxy", "onDownloadFinished url = " + url);
                TLog.v("VoucherSignProxy", "onDownloadFinished result = " + result);
                if (Downloader.ResultCode.CANCEL == resultCode)
                    return;
                if (Downloader.ResultCode.SUCCESS == resultCode) {
                    List<VoucherSign> signList = parseSignList(result);
                    if (callback != null) {
                        // A null list means an empty body, a non-zero code or a JSON error. All of
                        // these collapse into onFailure.
                        if (signList != null) {
                            // nearestIndex and signedDate were just refreshed by the parseSignList
                            // call above on this same instance.
                            callback.onSignListLoaded(signList, nearestIndex, signedDate);
                        } else {
                            callback.onFailure();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * The uuid and auth token are URL-encoded as UTF-8. If encoding throws, the raw values
     * assigned before the try are used instead.
     */
    public void signForVoucher(int scheduleId, int areaId, final String uuid, final String authToken, final VoucherSignCallback callback) {
        String data = uuid;
        String encodedAuthToken = authToken;
        try {
            data = URLEncoder.encode(uuid, "UTF-8");
            encodedAuthToken = URLEncoder.encode(authToken, "UTF-8");
        } catch (Exception e) {
            TLog.e("VoucherSignProxy", e.getMessage());
        }
        // signPath is a format string that takes schedule id, area id, encoded uuid and encoded
        // token, in that order.
        final String signUrl = String.format(VoucherConstants.signPath, scheduleId, areaId, data, encodedAuthToken);

        Downloader downloader = Downloader.Factory.create(UrlUtil.resolveUrl(signUrl), false);
        // 设置cookie
        final String cookies = CfUtil.getFullCookieString();
        downloader.setTag(cookies);
        downloader.downloadString(new Downloader.Callback<String>() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onProgress(String s, float v) {
            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String result) {
                TLog.v("VoucherSignProxy", "onDownloadFinished url = " + url);
                TLog.v("VoucherSignProxy", "onDownloadFinished result = " + result);
                if (Downloader.ResultCode.CANCEL == resultCode)
                    return;
                if (callback != null) {
                    // resultCode is not checked beyond CANCEL, so a failed download reaches here
                    // with an empty body and is reported as a failure with the fixed prompt.
                    if (TextUtils.isEmpty(result)) {
                        callback.onSignResult(false, 0, "领取失败");
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        if (code == 0) {
                            // currency arrives as a string and is parsed, e.g. "20" gives 20,
                            // which is passed on as the voucher count.
                            int currency = NumberUtils.parseIntSafe(json.getString("currency"));
                            callback.onSignResult(true, currency, "");
                        } else {
                            // getString throws when "msg" is absent. That exception is caught
                            // below and still yields the fixed prompt.
                            String msg = !TextUtils.isEmpty(json.getString("msg")) ? json.getString("msg")
                                    : "领取失败";
                            TLog.e("VoucherSignProxy", "sign for voucher fail, code:" + code);
                            callback.onSignResult(false, 0, msg);
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a missing "code" key ends here as a plain failure.
                        callback.onSignResult(false, 0, "领取失败");
                    }
                }
            }
        });
    }

    /**
     * Has no callback; its only output is a SignNotify posted to NotificationCenter.
     */
    public void requestSignNotify() {
        Downloader downloader = Downloader.Factory.create(UrlUtil.resolveUrl(VoucherConstants.popPath), false);
        // 设置cookie
        final String cookies = CfUtil.getFullCookieString();
        downloader.setTag(cookies);
        downloader.downloadString(new Downloader.Callback<String>() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onProgress(String s, float v) {
            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String result) {
                TLog.i("VoucherSignProxy", "onDownloadFinished url = " + url);
                TLog.i("VoucherSignProxy", "onDownloadFinished result = " + result);
                if (Downloader.ResultCode.CANCEL == resultCode)
                    return;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        if (code == 0) {
                            // The "currency" field is read as a status. A reminder needs a
                            // positive status and a non-empty "time".
                            int status = json.getInt("currency");
                            String date = json.getString("time");
                            if (!TextUtils.isEmpty(date) && status > 0) {
                                if (!shouldSkipNotify(date)) {
                                    SignNotify signNotify = new SignNotify();
                                    signNotify.status = status;
                                    // The message carries the date string from "time", which is
                                    // also the key used to suppress repeats.
                                    signNotify.message = date;
                                    NotificationCenter.getInstance().post(signNotify);
                                }
                            }
                        }
                    } catch (Exception e) {
                        TLog.e("VoucherSignProxy", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Returns true (skip) when the account has no PC role, or when the date stored for the current
     * session id equals this date. Otherwise it stores the date and returns false. Example: the
     * default "-" differs from "D", so "D" is saved and the reminder shows; a second call with "D"
     * is skipped.
     */
    private boolean shouldSkipNotify(String date) {
        if (!CFUserUtil.hasPcRole()) {
            TLog.i("VoucherSignProxy", "no role for current account, don't notify");
            return true;
        }

        SharedPreferences sp = CFContext.getContext().getSharedPreferences("VoucherSignSharedPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String preDate = sp.getString("Id_Notified_" + AuthorizeSession.getInstance().getSessionId(), "-");
        if (!date.equals(preDate)) {
            TLog.i("VoucherSignProxy", "should notify user to sign for id:" + date);
            editor.putString("Id_Notified_" + AuthorizeSession.getInstance().getSessionId(), date);
            // apply writes asynchronously. The in-memory value is updated at once, so an immediate
            // second call already sees the new date.
            editor.apply();
            return false;
        }
        return true;
    }

    /**
     * Returns null on empty input, a non-zero code, or any JSON error. svr_time is read before the
     * code check, so its absence fails the parse even on error replies.
     */
    private List<VoucherSign> parseSignList(String result) {
        List<VoucherSign> signList = null;
        if (!TextUtils.isEmpty(result)) {
            JSONObject json = null;
            try {
                json = new JSONObject(result);
                int code = json.getInt("code");
                long curTime = json.getLong("svr_time");
                if (code == 0) {
                    JSONArray jsonArray = json.getJSONArray("list");
                    if (jsonArray != null) {
                        List<VoucherSign> parsedList = new ArrayList<VoucherSign>();
                        // Server times are in seconds. Both svr_time and each item's "time" are
                        // scaled to milliseconds before date math.
                        long curTimeMillis = curTime * 1000;
                        int curDay = TimeUtils.dayOfMonth(curTimeMillis);
                        TLog.i("VoucherSignProxy", "currentMs:" + curTimeMillis);
                        // Starts at the last index, and the loop keeps the smallest i whose day is
                        // at least curDay. Example: days 1, 5, 10 with curDay 6 gives 2; with
                        // curDay 12 it also stays 2.
                        nearestIndex = jsonArray.length() - 1;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            VoucherSign voucherSign = new VoucherSign();
                            // "day" is compared as a day of month against curDay, not as an
                            // absolute date.
                            voucherSign.index = NumberUtils.parseIntSafe(item.getString("day"));
                            if (voucherSign.index >= curDay)
                                nearestIndex = Math.min(nearestIndex, i);
                            voucherSign.count = item.getString("money");
                            long time = item.getLong("time") * 1000;
                            voucherSign.date = TimeUtil.formatDate(time);
                            voucherSign.state = NumberUtils.parseIntSafe(item.getString("status"));

                            // For an unsigned item (state 0), a negative day offset from now turns
                            // it into state 3 (missed); otherwise the offset is kept as daysLeft.
                            if (voucherSign.state == 0) {
                                int days = TimeUtils.daysBetween(time, curTimeMillis);
                                TLog.v("VoucherSignProxy", "item date:" + voucherSign.date + ", offset from today:" + days + ", curMS:" + curTimeMillis);
                                if (days < 0) {
                                    voucherSign.state = 3; // 错过了
                                } else {
                                    voucherSign.daysLeft = days;
                                }
                            } else if (voucherSign.state == 2) {
                                // Each state-2 item overwrites signedDate, so the last one in list
                                // order wins.
                                signedDate = voucherSign.date;
                            }

                            parsedList.add(voucherSign);
                        }
                        TLog.i("VoucherSignProxy", "number of days to sign:" + parsedList.size() + ", nearest:" + nearestIndex);
                        signList = parsedList;
                    }
                }
            } catch (Exception e) {
                TLog.e("VoucherSignProxy", e.getMessage());
            }
        }

        return signList;
    }
}
