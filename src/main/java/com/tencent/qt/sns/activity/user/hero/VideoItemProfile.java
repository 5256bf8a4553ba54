/*
 * Sends two hero-time queries through the shared NetworkEngine: video details for a list of ids,
 * and praise counts per video id. Each query builds a protobuf request that carries the signed-in
 * identity from AuthorizeSession, sends it with a command and subcommand pair, and parses the
 * reply with QTWire inside a MessageHandler. Success, failure and timeout are all passed to the
 * supplied callback or listener. The praise query also returns whether the request was sent.
 */
package com.tencent.qt.sns.activity.user.hero;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.member.herotime.GetVideosInfoReq;
import com.tencent.qt.base.protocol.member.herotime.GetVideosInfoRsp;
import com.tencent.qt.base.protocol.member.herotime.VideoInfo;
import com.tencent.qt.base.protocol.member.herotime.herotimesvr_cmd_types;
import com.tencent.qt.base.protocol.member.herotime.herotimesvr_subcmd_types;
import com.tencent.qt.base.protocol.messageboard.ErrCode;
import com.tencent.qt.base.protocol.messageboard.GetHeroTimePraiseReq;
import com.tencent.qt.base.protocol.messageboard.GetHeroTimePraiseRsp;
import com.tencent.qt.base.protocol.messageboard.HeroTimePraiseInfo;
import com.tencent.qt.base.protocol.messageboard.SvrCmd;
import com.tencent.qt.base.protocol.messageboard.SvrSubCmd_LOL_Hero_Time;
import com.tencent.qt.sns.ResultListener;
import com.tencent.qt.sns.datacenter.ex.loader.VideoHeroDataLoader;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qt.sns.ui.common.util.CommonCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;

/**
 * 火线时刻视频相关协议
 */
public class VideoItemProfile {

    /**
     * 根据videoId查询视频详细信息
     *
     * @param videoIds    待查询的视频id集合
     * @param callback 结果回调
     */
    public void requestVideosInfo(List<String> videoIds, final CommonCallback<List<HeroVideo.Item>> callback) {
        // A null or empty id list returns without sending and without calling callback, so a
        // caller waiting on it gets no answer.
        if (videoIds == null || videoIds.size() == 0) {
            return;
        }

        // The ids are sent as UTF-8 byte strings to match the type of the vid_list field.
        List<ByteString> targetIds = new ArrayList<ByteString>(videoIds.size());
        for (String videoId : videoIds) {
            targetIds.add(ByteString.encodeUtf8(videoId));
        }

        GetVideosInfoReq.Builder builder = new GetVideosInfoReq.Builder();
        // This request identifies the user by uin, while the praise request below uses the session
        // id.
        builder.user_uin(AuthorizeSession.getInstance().getUin());
        builder.area_id(0);
        builder.vid_list(targetIds);
        builder.game_id(2104833);
        builder.source(2);


        NetworkEngine.shareEngine().sendRequest(herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue(),
                herotimesvr_subcmd_types.SUBCMD_GET_VIDEOSINFO.getValue(), builder.build().toByteArray(), new MessageHandler() {
            @Override
            public void onMessage(Request request, Message message) {
                try {
                    // A reply for any other subcommand falls through to the failure callback at
                    // the end.
                    if (herotimesvr_subcmd_types.SUBCMD_GET_VIDEOSINFO.getValue() == message.subcmd) {
                        GetVideosInfoRsp rsp = QTWire.getWire().parseFrom(message.payload, GetVideosInfoRsp.class);
                        // Wire.get substitutes 1 when result is absent, so a missing result takes
                        // the failure path like any non-zero code.
                        switch (Wire.get(rsp.result, 1)) {
                            case 0:
                                List<VideoInfo> items = rsp.video_info_list;
                                if (items == null) {
                                    TLog.e("VideoHeroDataLoader", "query result null");
                                    callback.onResult(false, null);
                                    return;
                                }
                                // convertVideoList turns the wire VideoInfo records into the
                                // HeroVideo.Item form that the grids use.
                                List<HeroVideo.Item> videoItems = VideoHeroDataLoader.convertVideoList(items);
                                callback.onResult(true, videoItems);
                                return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for a non-zero result, a wrong subcommand or any exception while
                // parsing; the successful path returns before it.
                callback.onResult(false, null);
            }

            @Override
            public void onTimeout(Request request) {
                // A timeout reports failure the same way as a bad reply, so callers cannot tell
                // the two apart.
                callback.onResult(false, null);
            }

            @Override
            public boolean match(int cmd, int subcmd, int seq) {
                return false;
            }
        });
    }

    /**
     * 根据视频id查询对应视频的点赞数
     */
    public boolean requestHeroTimePraise(List<String> videoList, String videoType, final ResultListener<Map<String, Integer>, Object> listener) {
        // Returns false without sending when there are no ids, no listener or no videoType, so the
        // caller knows no callback will come.
        if (videoList == null || videoList.size() == 0) {
            return false;
        }

        if (listener == null || videoType == null) {
            return false;
        }

        GetHeroTimePraiseReq.Builder builder = new GetHeroTimePraiseReq.Builder();
        builder.get_uuid(AuthorizeSession.getInstance().getSessionId());
        builder.area_id(0);
        builder.video_id_list(videoList);
        builder.client_type(15);
        builder.open_appid(10003);

        int retCode = NetworkEngine.shareEngine().sendRequest(SvrCmd.CMD_MESSAGEBOARD.getValue(),
                SvrSubCmd_LOL_Hero_Time.LOL_SUBCMD_GET_HERO_TIME_PRAISE.getValue(), builder.build().toByteArray(),
                new MessageHandler() {

                    @Override
                    public void onTimeout(Request request) {
                        if (listener != null) {
                            listener.onError(ResultListener.ErroType.TIME_OUT, null);
                        }
                    }

                    @Override
                    public void onMessage(Request request, Message message) {
                        try {
                            GetHeroTimePraiseRsp rsp = QTWire.getWire().parseFrom(message.payload,
                                    GetHeroTimePraiseRsp.class);

                            // Only ERR_CODE_OK builds a result; any other code falls through to
                            // the UNDEFINED error below.
                            ErrCode result = rsp.result;

                            if (ErrCode.ERR_CODE_OK == result) {
                                Map<String, Integer> praiseMap = new HashMap<>();

                                // An absent praise list gives an empty map, not an error.
                                List<HeroTimePraiseInfo> praiseInfos = Wire.get(rsp.parise_info, null);

                                if (praiseInfos != null) {
                                    for (HeroTimePraiseInfo heroTimePraiseInfo : praiseInfos) {
                                        // The map is keyed by video id; if the reply repeats an
                                        // id, the later count overwrites the earlier one.
                                        praiseMap.put(heroTimePraiseInfo.video_id, heroTimePraiseInfo.praise_total_num);
                                    }
                                }

                                if (listener != null) {
                                    listener.onSuccess(praiseMap);
                                }
                                return;
                            }
                        } catch (IOException e) {

                        }
                        if (listener != null) {
                            listener.onError(ResultListener.ErroType.UNDEFINED, null);
                        }
                    }

                    @Override
                    public boolean match(int cmd, int subcmd, int seq) {
                        return false;
                    }
                });

        // A return of -1 from sendRequest means the request was not sent; any other value counts
        // as sent, and the answer arrives later through the listener.
        return retCode != -1;
    }
}
