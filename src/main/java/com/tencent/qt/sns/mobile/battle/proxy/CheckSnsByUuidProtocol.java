/*
 * Asks the SNS server whether one given uuid is a QT SNS friend of the logged-in session, and
 * reduces the reply to a boolean. buildRequest sends the session id as the requester, together
 * with a one-element check list holding Param.uuid. parseResponse decodes the reply and copies its
 * result code. On success it scans the returned items for that same uuid. The command and
 * sub-command ids route the request, and the log tag gets a "battle" prefix.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.CheckQtSNSReq;
import com.tencent.qt.base.protocol.member.CheckQtSNSRsp;
import com.tencent.qt.base.protocol.member.ContactType;
import com.tencent.qt.base.protocol.member.SNSFriendFlag;
import com.tencent.qt.base.protocol.member.SNSSvrCmd;
import com.tencent.qt.base.protocol.member.SNSSvrSubCmd;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

public class CheckSnsByUuidProtocol extends BaseProtocol<CheckSnsByUuidProtocol.Param, CheckSnsByUuidProtocol.Result> {
    @Override
    protected String getLogTag() {
        // Joins the prefix and the inherited tag with a bar, so a base tag X logs as "battle|X".
        return String.format("%s|%s", "battle", super.getLogTag());
    }

    @Override
    public int getCommand() {
        return SNSSvrCmd.CMD_SNSSvr.getValue();
    }

    @Override
    public int getSubCommand() {
        return SNSSvrSubCmd.SubCmdCheckQtSNS.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        CheckQtSNSReq.Builder builder = new CheckQtSNSReq.Builder();
        // The requester uuid comes from the current authorize session rather than from Param, so
        // the check is always made for the logged-in user.
        builder.uuid(AuthorizeSession.getInstance().getSessionId());
        List<String> uuid_list = new ArrayList<>();
        // Only one uuid is checked per call, and parseResponse relies on this by looking for that
        // single uuid in the reply.
        uuid_list.add(param.uuid);
        builder.check_uuid_list(uuid_list);
        builder.sns_type(ContactType.ContactQTSns.getValue());
        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        try {
            CheckQtSNSRsp response = WireHelper.wire().parseFrom(message.payload, CheckQtSNSRsp.class);
            if (response != null && null != response.result) {
                result.resultCode = response.result;
                // A non-zero server result gives a fixed failure text and leaves isSnsFriend false
                // and errorMsg null.
                if (response.result != 0) {
                    result.resultCode = response.result;
                    result.errorMessage = "拉取信息失败!";
                } else {
                    result.errorMsg = ByteStringUtils.utf8OrEmpty(response.rsp_wording);
                    // Starts as not-a-friend, so an empty item list, or one without Param.uuid,
                    // reports false.
                    result.isSnsFriend = false;

                    if (! CollectionUtils.isEmpty(response.sns_res_list)) {
                        for(CheckQtSNSRsp.SNSResultItem item : response.sns_res_list) {
                            // The first item whose uuid matches decides the answer and ends the
                            // scan. For example, items [B: Friend, A: another flag] with
                            // Param.uuid A give false, because B is skipped.
                            if (item.uuid.equals(param.uuid)) {
                                if (item.sns_flag.getValue() == SNSFriendFlag.Friend.getValue()) {
                                    result.isSnsFriend = true;
                                }
                                break;
                            }
                        }
                    }

                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }
            } else {
                // A missing response or result field is reported with the fixed code -4 and a
                // generic service error text.
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (Exception e) {
            // Any decoding or field error is only logged, and the result is still returned with
            // whatever fields were set before the throw.
            TLog.printStackTrace(e);
        }
        return result;
    }

    public static class Param {
        public String uuid;

        @Override
        public String toString() {
            return "Param{" +
                   "uuid='" + uuid + '\'' +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        /**
         * Holds the server-supplied wording on success. It is separate from the inherited
         * errorMessage, which holds the fixed failure texts.
         */
        public String errorMsg;
        public boolean isSnsFriend;

        @Override
        public String toString() {
            return "Result{" +
                   "errorMsg='" + errorMsg + '\'' +
                   ", isSnsFriend=" + isSnsFriend +
                    '}';
        }
    }
}
