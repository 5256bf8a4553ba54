/*
 * Fetches a user's VIP status for a uuid over a binary protobuf command and turns the string
 * fields of the reply into a CFVipUser. The untyped overrides cast to Param and delegate to typed
 * overloads. On result 0, fillVipUser builds the CFVipUser and stores it on Param. errorMessage is
 * copied from the reply whenever it has a result. The cache key depends only on the uuid.
 */
package com.tencent.qt.sns.mobile.v3.proxy;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserVipReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserVipRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 获取VIP等级数据
 */
public class PCGetVipProtocol extends CacheProtocol {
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

    protected String getCacheKey(Param param) {
        // Only the uuid varies, so uuid "u1" ends the key with "_u1".
        return String.format("%04x_%02x_%s",
                getCommand(), getSubCommand(),
                param.uuid
        );
    }

    @Override
    public int getCommand() {
        return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_VIP.getValue();
    }

    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param=%s", param));

        QueryCFUserVipReq.Builder builder = new QueryCFUserVipReq.Builder();
        builder.uuid(param.uuid);

        return builder.build().toByteArray();
    }

    protected Param parseResponse(Param param, Message message) {
        // Remains -1 when decoding throws or the reply has no result, and in those cases vipUser
        // is not set.
        param.resultCode = -1;

        try {
            QueryCFUserVipRes response = WireHelper.wire().parseFrom(message.payload, QueryCFUserVipRes.class);
            if (null != response && null != response.result) {
                if (response.result == 0) {
                    fillVipUser(param, response);
                    // success
                    param.resultCode = 0;
                } else {
                    // On a non-zero result, vipUser keeps its previous value, which is null for a
                    // fresh Param.
                    param.resultCode = response.result;
                }

                param.errorMessage = response.error_msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        logInfo(String.format("[unpack] %s(%s). param=%s", param.resultCode, param.errorMessage, param));

        return param;
    }

    private void fillVipUser(Param param, @NonNull QueryCFUserVipRes response) {
        CFVipUser vipUser = new CFVipUser();
        // Only the exact string "yes" counts as VIP. Null, other casing or any other text gives
        // false.
        vipUser.isVip = "yes".equals(response.isvip);
        // For non-VIP users, the level and point fields keep the defaults of a new CFVipUser.
        if (vipUser.isVip) {
            vipUser.days = NumberUtils.getIntValue(response.days);
            // An empty or null expire gives a null expireDate. Otherwise the text is parsed with
            // the year-month-day pattern.
            vipUser.expireDate = TextUtils.isEmpty(response.expire) ? null : DateUtil.parse(response.expire, "yyyy-MM-dd");
            vipUser.grow = NumberUtils.getIntValue(response.grow);
            vipUser.lastLevelPoint = NumberUtils.getIntValue(response.lastlevelpoint);
            vipUser.level = NumberUtils.getIntValue(response.level);
            vipUser.nextLevelPoint = NumberUtils.getIntValue(response.nextlevelpoint);
            vipUser.point = NumberUtils.getIntValue(response.point);
            vipUser.pointRank = NumberUtils.getIntValue(response.pointrank);
        }

        // A fresh CFVipUser is assigned on every successful parse, replacing any earlier one.
        param.vipUser = vipUser;
    }


    /**
     * Holds the uuid for the request and, after a successful reply, the decoded vipUser.
     */
    public static class Param extends ProtocolResult {

        @NonNull
        public final String uuid;

        public CFVipUser vipUser;

        public Param(String uuid) {
            this.uuid = StringUtil.nullToEmpty(uuid);
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", vipUser=" + vipUser +
                    '}';
        }
    }
}
