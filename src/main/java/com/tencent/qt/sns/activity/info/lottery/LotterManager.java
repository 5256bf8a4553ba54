/*
 * Calls the gift service for two jobs: a lottery draw, sent as a protobuf request through the
 * network engine, and the prize board, fetched over HTTP with the user's cookies. The board
 * response is a JSON object behind a script assignment prefix, and it is parsed into a LotterGift.
 * Both jobs report through CommonCallback. loadGiftInfo returns the parse of whatever download
 * returns right away, and it delivers later results that are not from local storage on the UI
 * thread.
 */
package com.tencent.qt.sns.activity.info.lottery;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.LotteryReq;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.LotteryRsp;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_cmd;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_subcmd;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.lottery_ret;
import com.tencent.qt.base.protocol.scoresvr.biz_types;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.utils.JsonUtil;
import com.tencent.qt.sns.utils.UrlUtil;

import java.io.IOException;
import java.util.ArrayList;

import okio.ByteString;

import org.json.JSONObject;

public class LotterManager {
    /**
     * Resolved through UrlUtil, so the final host comes from that utility.
     */
    public static String getLotteryUrl() {
        return UrlUtil.resolveUrl("/php_cgi/cf_news/php/integral/lottery_prop.php");
    }

    /**
     * Draw outcome: hasPrize and packageId come from the response's package id, chance is the
     * lottery_chance it returns, and message is set only for the rate-limit case.
     */
    public static class LotteryResult {
        public boolean hasPrize = false;
        public String packageId = null;
        public int chance = 0;
        public String message;
    }

    /**
     * Returns only whether the engine accepted the request (id not -1); the draw result arrives
     * later through the callback, or as a failure with null on timeout or on a bad response.
     */
    public boolean requestLottery(String guid, GameAreaEx area, final CommonCallback<LotteryResult> callback)
    {
        LotteryReq.Builder builder = new LotteryReq.Builder();
        builder.area_id(area.areaId);
        builder.uuid(ByteString.encodeUtf8(guid));
        builder.area_name(area.areaName);
        builder.role_name(ByteString.encodeUtf8(area.nickName));
        builder.client_type(15);
        builder.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
        int requestId = NetworkEngine.shareEngine().sendRequest(giftsvr_cmd.CMD_GIFT_SVR.getValue(),
                giftsvr_subcmd.SUBCMD_LOTTERY.getValue(), builder.build().toByteArray(), new MessageHandler() {

                    @Override
                    public void onTimeout(Request request) {
                        if (callback != null)
                            callback.onResult(false, null);
                    }

                    @Override
                    public void onMessage(Request request, Message message) {
                        try {
                            LotteryRsp rsp = QTWire.getWire().parseFrom(message.payload, LotteryRsp.class);
                            int result = rsp.result;
                            if (result == 0) {
                                LotteryResult r = new LotteryResult();
                                // A missing package_id defaults to -1, so the result says no prize
                                // and packageId is "-1". For example, an id of 1203 gives hasPrize
                                // true and packageId "1203", while 0 gives no prize.
                                int package_id = Wire.get(rsp.package_id, -1);
                                r.hasPrize = package_id > 0;
                                r.packageId = "" + package_id;
                                r.chance = Wire.get(rsp.lottery_chance, 0);
                                if (callback != null)
                                    callback.onResult(true, r);
                            } else if (lottery_ret.REQ_TOO_FAST.getValue() == result) {
                                LotteryResult r = new LotteryResult();
                                r.message = "您的手速过快，请稍后再试";
                                if (callback != null)
                                    callback.onResult(false, r);
                            } else if (callback != null){
                                callback.onResult(false, null);
                            }
                        } catch (IOException e) {
                            if (callback != null)
                                callback.onResult(false, null);
                        }
                    }

                    @Override
                    public boolean match(int cmd, int subcmd, int msgType) {
                        return false;
                    }
                });

        return requestId != -1;
    }

    /**
     * The full cookie string is attached to the downloader as its tag. The returned value is null
     * whenever the synchronous download result is empty or fails to parse.
     */
    public LotterGift loadGiftInfo(final CommonCallback<LotterGift> callback) {
        String cookies = CfUtil.getFullCookieString();
        Downloader downloader = Downloader.Factory.create(getLotteryUrl(), true);
        downloader.setTag(cookies);

        return parseGiftInfo(downloader.download(new Downloader.Callback<String>() {

            @Override
            public void onStart(String url) {

            }

            @Override
            public void onProgress(String url, float progress) {

            }

            @Override
            public void onFinish(String url, Downloader.ResultCode result, String data) {
                // Results served from local storage do not trigger the callback; any other result
                // is parsed and delivered, with success false whenever parsing gives null.
                if (result != Downloader.ResultCode.FROM_LOCAL) {
                    final LotterGift lotterGift = parseGiftInfo(data);
                    MainLooper.getInstance();
                    MainLooper.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                boolean scs = lotterGift != null;
                                callback.onResult(scs, lotterGift);
                            }
                        }
                    });
                }
            }
        }));
    }

    /**
     * Strips the "var searchObj=" prefix so the rest parses as JSON. Returns null for empty input
     * or a nonzero errno. Any missing required integer makes getInt throw, which is logged and
     * also gives null.
     */
    private static LotterGift parseGiftInfo(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            data = data.replace("var searchObj=", "");
            JSONObject root = new JSONObject(data);
            if (root!= null && root.getInt("errno") == 0) {
                LotterGift result = new LotterGift();
                JSONObject dateJson = root.getJSONObject("data");
                if (dateJson != null) {
                    result.status = dateJson.getInt("status");
                    result.lotteryChance = dateJson.getInt("lottery_chance");
                    result.inviteNum = dateJson.getInt("invite_num");
                    result.lotteryNum = dateJson.getInt("lottery_num");

                    result.lotteryNum = dateJson.getInt("lottery_num");
                    result.maxInviteLotteryNum = JsonUtil.optInt(dateJson, "max_invite_lottery_num", 0);

                    // Builds ten cells: prizes "1" to "6", a placeholder at index 6, then prizes
                    // "7" to "9". A missing prize key yields "", which fails to parse and becomes
                    // a placeholder, so the list always has ten entries.
                    JSONObject giftListJson = dateJson.getJSONObject("list");
                    result.gifts = new ArrayList<LotterGift.GiftItem>(10);
                    result.gifts.add(parseGiftItem(JsonUtil.optString(giftListJson, "1", "")));
                    result.gifts.add(parseGiftItem(JsonUtil.optString(giftListJson, "2", "")));
                    result.gifts.add(parseGiftItem(JsonUtil.optString(giftListJson, "3", "")));
                    result.gifts.add(parseGiftItem(JsonUtil.optString(giftListJson, "4", "")));
                    result.gifts.add(parseGiftItem(JsonUtil.optString(giftListJson, "5", "")));
                    result.gifts.add(parseGiftItem(JsonUtil.optString(giftListJson, "6", "")));
                    result.gifts.add(LotterGift.createEmptyItem());
                    result.gifts.add(parseGiftItem(JsonUtil.optString(giftListJson, "7", "")));
                    result.gifts.add(parseGiftItem(JsonUtil.optString(giftListJson, "8", "")));
                    result.gifts.add(parseGiftItem(JsonUtil.optString(giftListJson, "9", "")));
                    return result;
                }
            }
        }catch (Exception ex){
            TLog.error("LotterManager",ex.getMessage(),ex);
        }
        return null;
    }

    /**
     * If any of deadline, image, prop_id or name is missing, the whole cell becomes a placeholder;
     * show_image falls back to image.
     */
    private static LotterGift.GiftItem parseGiftItem(String data) {
        try {
            JSONObject json = new JSONObject(data);
            LotterGift.GiftItem item = new LotterGift.GiftItem();
            item.deadline = json.getString("deadline");
            item.image = json.getString("image");
            item.propId = json.getString("prop_id");
            item.name = json.getString("name");
            item.showImage = JsonUtil.optString(json, "show_image", item.image);
            item.placeholder = false;
            return item;
        } catch (Exception e) {
            TLog.error("LotterManager",e.getMessage(),e);
            return LotterGift.createEmptyItem();
        }
    }
}
