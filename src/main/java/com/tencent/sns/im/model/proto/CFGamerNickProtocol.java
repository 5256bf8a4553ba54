/*
 * Queries player nicknames for a list of user ids in one area and turns each returned user record
 * into a CFMContact. buildRequest packs the area id and the id list into a QueryCFUserNickListReq,
 * or sends an empty body when the list is null or empty. parseResponse decodes
 * QueryCFUserNickListRes, sets resultCode from the server's result field and, on success, builds
 * contactList. The two getters return the command and subcommand pair for the data-proxy nickname
 * query.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFUserInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserNickListReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserNickListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.sns.im.model.proxyimpl.CFMContact;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CFGamerNickProtocol extends BaseProtocol<CFGamerNickProtocol.Param, CFGamerNickProtocol.Result> {

    @Override
    public int getCommand() {
        return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_NICK_LIST.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        byte[] req_body;
        // A null or empty id list skips the protobuf builder and sends a zero-length body, so the
        // area id is not sent either.
        if (param.uuidList == null || param.uuidList.size() == 0) {
            req_body = new byte[0];
        } else {
            logInfo(param.areaId + ", size:" + param.uuidList.size());
            QueryCFUserNickListReq.Builder builder = new QueryCFUserNickListReq.Builder();
            builder.area_id(param.areaId);
            builder.uuid_list(param.uuidList);
            req_body = builder.build().toByteArray();
        }
        return req_body;
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        try {
            QueryCFUserNickListRes rsp = WireHelper.wire().parseFrom(message.payload, QueryCFUserNickListRes.class);
            // A missing message or missing result field yields -4 and returns at once, which skips
            // the unpack log; a non-zero result also gives -4 but logs the server code and falls
            // through to the unpack log.
            if (rsp == null || rsp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
                return result;
            } else if (rsp.result != 0) {
                result.resultCode = -4;
                result.errorMessage = "get user profile fail";
                TLog.e(getLogTag(), "err:" + rsp.result);
            } else {
                result.resultCode = 0;
                result.errorMessage = "get user profile success";
                // Wire.get substitutes the generated default when the server leaves area_id or
                // user_info_list unset, so the loop below runs over an empty list instead of
                // failing on null.
                int areaId = Wire.get(rsp.area_id, QueryCFUserNickListRes.DEFAULT_AREA_ID);
                List<CFUserInfo> user_info_list = Wire.get(rsp.user_info_list, QueryCFUserNickListRes.DEFAULT_USER_INFO_LIST);
                List<CFMContact> cfmContactList = new ArrayList<>();
                for (CFUserInfo info : user_info_list) {
                    CFMContact contact = new CFMContact();
                    // Every contact is built with the area id from the response, not the one in
                    // Param.
                    contact.build(info, areaId);
                    cfmContactList.add(contact);
                }
                result.contactList = cfmContactList;
            }

            logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
        } catch (IOException e) {
            // On a decode error only the stack trace is printed, and the Result is returned with
            // whatever it held at that point; contactList stays null.
            TLog.printStackTrace(e);
        }
        return result;
    }

    public static class Param {
        public int areaId;
        public List<String> uuidList;
    }

    public static class Result extends ProtocolResult {
        /**
         * Set only on the success path; it stays null on every failure path.
         */
        public List<CFMContact> contactList;
    }
}
