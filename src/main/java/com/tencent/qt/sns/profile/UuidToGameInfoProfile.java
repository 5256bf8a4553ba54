/*
 * Asks the game data proxy for the nicknames of a list of user ids in one area, and reports the
 * parsed user info or an error code to a single listener. queryGameNicks sends the request with
 * this object as handler. onMessage routes the matching response to handleQueryNickRsp, and
 * onTimeout reports a fixed error code through the same listener.
 */
package com.tencent.qt.sns.profile;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFUserInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserNickListReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserNickListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;

import java.util.List;

public class UuidToGameInfoProfile implements MessageHandler {

    public interface OnQueryGameNickListener
    {
        void onNickList(List<CFUserInfo> userInfoList, int areaId);
        void onError(int result);
    }

    /**
     * While this is null, responses are still parsed but their results are dropped.
     */
    OnQueryGameNickListener listener;

    public void setListener(OnQueryGameNickListener listener)
    {
        this.listener = listener;
    }

    public int queryGameNicks(List<String> uuidlist, int areaId){
        QueryCFUserNickListReq.Builder builder = new QueryCFUserNickListReq.Builder();

        // Null or empty input returns 0 without sending anything.
        if(uuidlist == null || uuidlist.size() == 0){
            return 0;
        }
        builder.area_id(areaId);
        builder.uuid_list(uuidlist);

        byte[] body = builder.build().toByteArray();

        return NetworkEngine.shareEngine().sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_NICK_LIST.getValue(), body, this);

    }

    @Override
    public boolean match(int command, int subcmd, int seq) {
        // Returns false for every command, subcommand and sequence.
        return false;
    }

    @Override
    public void onMessage(Request request, Message rsp) {
        if(rsp.command == cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue()
                && rsp.subcmd == cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_NICK_LIST.getValue())
            handleQueryNickRsp(rsp);
    }

    private void handleQueryNickRsp(Message rsp)
    {
        QueryCFUserNickListRes queryRsp = null;
        try {
            queryRsp = QTWire.getWire().parseFrom(rsp.payload, QueryCFUserNickListRes.class);
            int result = Wire.get(queryRsp.result, QueryCFUserNickListRes.DEFAULT_RESULT);
            if(result == 0){
                // The area id passed to onNickList comes from the response, defaulting to
                // DEFAULT_AREA_ID when absent.
                int areaId = Wire.get(queryRsp.area_id, QueryCFUserNickListRes.DEFAULT_AREA_ID);
                List<CFUserInfo> userinfolist = Wire.get(queryRsp.user_info_list, QueryCFUserNickListRes.DEFAULT_USER_INFO_LIST);
                if(listener != null)
                    listener.onNickList(userinfolist, areaId);
            }else{
                if(listener != null)
                    listener.onError(result);
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the listener, is only logged, and no onError
            // call follows.
            TLog.printStackTrace(e);
        }
    }

    @Override
    public void onTimeout(Request req) {
        // A timeout reports -255 through onError, the same path a non-zero server result takes.
        if(listener != null)
            listener.onError(-255);
    }
}
