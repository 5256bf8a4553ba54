/*
 * Queries a user's rank entries for a uuid and area over a binary protobuf command. The untyped
 * overrides cast to Param and delegate to typed overloads. The request carries the uuid as UTF-8
 * bytes plus the area id. When the server result is 0, the reply's item_list replaces rankItems.
 * The cache key depends only on uuid and area, and errorMessage is not copied from the reply here.
 */
package com.tencent.qt.sns.mobile.v3.proxy;

import android.support.annotation.NonNull;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserRankInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserRankInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.RankInfoSubItem;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * 获取枪战Rank数据
 */
public class PCGetGunRankProtocol extends CacheProtocol {
    @Override
    protected ProtocolResult parseResponse(Object param, Message message) {
        return parseResponse((Param) param, message);
    }

    @Override
    protected byte[] buildRequest(Object param) {
        return buildRequest((Param) param);
    }

    @Override
    protected String getCacheKey(Object param) {
        return getCacheKey((Param) param);
    }

    /**
     * With no paging fields, one uuid and area pair maps to exactly one key. For example, uuid
     * "u1" and area 5 give the suffix "_u1_5".
     */
    protected String getCacheKey(Param param) {
        return String.format("%04x_%02x_%s_%s",
                getCommand(), getSubCommand(),
                param.uuid, param.areaId
        );
    }

    @Override
    public int getCommand() {
        return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_RANKINFO.getValue();
    }

    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param=%s", param));

        QueryCFUserRankInfoReq.Builder builder = new QueryCFUserRankInfoReq.Builder();
        // The request's uuid field takes bytes, so the string is encoded as UTF-8.
        builder.uuid(ByteString.encodeUtf8(param.uuid));
        builder.area_id(param.areaId);

        return builder.build().toByteArray();
    }

    protected Param parseResponse(Param param, Message message) {
        // Stays -1 unless a decoded reply carries a result, so decode exceptions and null replies
        // count as failures.
        param.resultCode = -1;

        try {
            QueryCFUserRankInfoRes response = WireHelper.wire().parseFrom(message.payload, QueryCFUserRankInfoRes.class);
            if (null != response && null != response.result) {
                if (response.result == 0) {
                    fillRankList(param, response);
                    // success
                    param.resultCode = 0;
                } else {
                    // A non-zero server result is kept as resultCode, and rankItems is left as it
                    // was.
                    param.resultCode = response.result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        logInfo(String.format("[unpack] %s(%s). param=%s", param.resultCode, param.errorMessage, param));

        return param;
    }

    private void fillRankList(Param param, QueryCFUserRankInfoRes response) {
        // Clears first so a reused Param does not accumulate entries. Items are copied without
        // filtering.
        param.rankItems.clear();
        if (null != response.item_list) {
            param.rankItems.addAll(response.item_list);
        }
    }


    /**
     * Holds the uuid and area for the request, and rankItems plus resultCode for the reply.
     */
    public static class Param extends ProtocolResult {

        @NonNull
        public final String uuid;
        public final int areaId;

        public final List<RankInfoSubItem> rankItems = new ArrayList<>();

        public Param(String uuid, int areaId) {
            // A null uuid is stored as an empty string, so the UTF-8 encoding and the cache key
            // never see null.
            this.uuid = StringUtil.nullToEmpty(uuid);
            this.areaId = areaId;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", areaId=" + areaId +
                    ", #rankInfoSubItemList=" + rankItems.size() +
                    '}';
        }
    }
}
