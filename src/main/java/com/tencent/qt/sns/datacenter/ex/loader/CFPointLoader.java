/*
 * Queries one user's cash balance by uin and area and caches it as a UserCash. Stored bytes and
 * network payloads are decoded by the same parseCash, through parseData and parseResponse. toBytes
 * hands back the bytes it was given without encoding the UserCash.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserCashReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserCashRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoaderEx;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qt.sns.transaction.UserCash;

public class CFPointLoader extends ProxyDataLoaderEx {
    /**
     * Held as a boxed Integer and filled from the constructor's int, so it is never null here.
     */
    private Integer areaId;
    private long uin;

    @Override
    protected Object parseData(byte[] bytes) {
        return parseCash(bytes);
    }

    @Override
    protected byte[] toBytes(Object data, byte[] bytes) {
        return encodeCash((UserCash) data, bytes);
    }

    public CFPointLoader(int areaId, long uin) {
        this.areaId = areaId;
        this.uin = uin;
    }

    protected byte[] encodeCash(UserCash cash, byte[] bytes) {
        // The cash object is ignored and the given bytes are returned as they are.
        return bytes;
    }

    protected UserCash parseCash(byte[] bytes) {
        try {
            QueryCFUserCashRes response = QTWire.getWire().parseFrom(bytes, QueryCFUserCashRes.class);
            // Only a result of 0 yields a UserCash; a missing cash field falls back to
            // DEFAULT_CASH, and any other result or a parse exception gives null.
            if (Wire.get(response.result, QueryCFUserCashRes.DEFAULT_RESULT).intValue() == 0) {
                int cash = Wire.get(response.cash, QueryCFUserCashRes.DEFAULT_CASH).intValue();

                UserCash userCash = new UserCash();
                userCash.balance = cash;
                return userCash;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getStorageKey() {
        // For example, uin 12345 and area 1 give the key "CFVipUserLoader_12345_1".
        return "CFVipUserLoader_" + uin + "_" + areaId;
    }

    @Override
    protected DataLoader.ResultType parseResponse(Message message, int loadType) {
        try {
            if (cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_CASH.getValue() == message.subcmd) {
                UserCash user = parseCash(message.payload);
                // When parseCash returns null, the cached value is left as it was, yet the result
                // is LOAD_SUCCESS either way.
                if (user != null)
                    setCachedData(user);
                return DataLoader.ResultType.LOAD_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DataLoader.ResultType.LOAD_ERROR;
    }

    @Override
    protected void loadRemote() {
        QueryCFUserCashReq.Builder builder = new QueryCFUserCashReq.Builder();
        // area_id is set as a builder field directly, while uin goes through the builder method.
        builder.area_id = areaId;
        builder.uin(uin);
        sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_CASH.getValue(),
                builder.build().toByteArray());
    }
}
