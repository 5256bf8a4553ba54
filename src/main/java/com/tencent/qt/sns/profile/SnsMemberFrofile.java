/*
 * Sends friend add, friend delete and verification-result requests to the SNS server through the
 * shared network engine, and turns the matching responses into callbacks on one registered
 * listener. Each public request method builds a Wire protobuf request, serialises it and returns
 * the value of sendRequest, passing this object as the response handler. Responses come back
 * through onMessage, which routes on command and subcommand to a handler. That handler parses the
 * payload and hands plain Java values to the listener. The listener must be set before responses
 * arrive, or their results are dropped.
 */
package com.tencent.qt.sns.profile;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.member.AddQtSNSReq;
import com.tencent.qt.base.protocol.member.AddQtSNSRsp;
import com.tencent.qt.base.protocol.member.AddSNSType;
import com.tencent.qt.base.protocol.member.AddVerifyFlag;
import com.tencent.qt.base.protocol.member.DelQtSNSReq;
import com.tencent.qt.base.protocol.member.DelQtSNSRsp;
import com.tencent.qt.base.protocol.member.GetMsgBoxMsgRsp;
import com.tencent.qt.base.protocol.member.SNSMsgBoxNotify;
import com.tencent.qt.base.protocol.member.SNSSvrCmd;
import com.tencent.qt.base.protocol.member.SNSSvrSubCmd;
import com.tencent.qt.base.protocol.member.SubmitVerifyResultReq;
import com.tencent.qt.base.protocol.member.SubmitVerifyResultRsp;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import okio.ByteString;

public class SnsMemberFrofile implements MessageHandler {
    /**
     * Callers pass one of these to addFriends. Only BY_VERIFY, BY_QR, BY_CF and BY_RECOMMOND get
     * their own analytics label, while NORMAL, BY_CFM and null all share the default label.
     */
    public static enum AddFriendType {
          NORMAL,
          BY_VERIFY,
          BY_QR,
          BY_CF,
          BY_RECOMMOND,
          BY_CFM
    }

    /**
     * Single receiver for every callback; setListener replaces it. While it is null, each handler
     * still parses the response but reports nothing.
     */
    OnMemberProfileListener listener;

    public void setListener(OnMemberProfileListener listener) {
        this.listener = listener;
    }

    public int deleteFriends(List<String> uuidlist) {
        DelQtSNSReq.Builder builder = new DelQtSNSReq.Builder();
        // The requester is identified by the current session id from AuthorizeSession, not by a
        // parameter.
        builder.uuid(AuthorizeSession.getInstance().getSessionId());

        builder.del_uuid_list(uuidlist);


        byte[] body = builder.build().toByteArray();

        // Returns whatever sendRequest returns; the outcome arrives later through onMessage and
        // handleDelSnsRsp.
        return NetworkEngine.shareEngine().sendRequest(
                SNSSvrCmd.CMD_SNSSvr.getValue(),
                SNSSvrSubCmd.SubCmdDelSNS.getValue(), body, this);
    }

    /**
     * Each callback gets the server result code. Only onSubmitVerifyResult is also called with a
     * non-zero code; the others are called just when the result is 0.
     */
    public static interface OnMemberProfileListener {

        void onAddSnsResult(int result, List<String> addUserList,
                            List<String> verifiUuidList, boolean verifyFlag);

        void onMsgBoxLoaded(int result, List<FriendCheckItem> list);

        void onSubmitVerifyResult(int result, String verifyUuid,
                                  String msgId);

        void onDeleteSnsResult(int result, List<String> deleteUuidList);
    }

    /**
     * Plain holder that handleGetMsgBoxRsp fills from one message-box entry. Absent string fields
     * become empty strings, and extMsg is decoded as UTF-8.
     */
    public static class FriendCheckItem {
        public String msgId;
        public String fromUserId;
        public String toUserId;
        public int    action;
        public String extMsg;
        public int    opTimestamp;
    }

    public int addFriend(String uuid, AddFriendType type) {
        // Passes a null verification message, so the request goes out without verification and no
        // add-type event is recorded.
        return addFriendWithVerify(uuid,null,type);
    }

    /**
     * Maps the add type to a fixed label and records it as the type property of one tracing event.
     * For example, BY_QR gets its own label, while NORMAL falls through to the default set below.
     */
    private void reportAddType(AddFriendType type){
        String addTypeValue = null;
        if(type != null){
            if(type == AddFriendType.BY_VERIFY){
                addTypeValue = "好友验证";
            }
            else if(type ==AddFriendType.BY_QR){
                addTypeValue = "扫描二维码";
            }else if(type ==AddFriendType.BY_CF){
                addTypeValue = "通过游戏好友";
            }
            else  if(type ==AddFriendType.BY_RECOMMOND){
                addTypeValue = "通过好友推荐";
            }
        }
        if(addTypeValue == null){
            addTypeValue = "直接添加";
        }

        Properties prop = new Properties();
        prop.put("type",addTypeValue);
        MtaHelper.traceEvent("用户添加好友的方式",prop);

    }

    /**
     * @param verifyMsg 验证信息
     */
    public int addFriends(List<String> uuidlist, String verifyMsg,AddFriendType type) {
        // The add-type event is recorded only for verified adds; a null message skips it.
        if(verifyMsg != null){
            reportAddType(type);
        }
        // An empty list is refused with -1 before anything is sent. A null list throws here,
        // because size is called without a check.
        if(uuidlist.size() == 0){
             return -1;
        }
        AddQtSNSReq.Builder builder = new AddQtSNSReq.Builder();
        builder.uuid(AuthorizeSession.getInstance().getSessionId());
        builder.add_type(AddSNSType.FromSocialApp.getValue());
        // The request gets its own copy of the ids, so later changes to the caller's list do not
        // alter it.
        List<String> uuidlistCopy = new ArrayList<String>();
        uuidlistCopy.addAll(uuidlist);
        builder.add_uuid_list(uuidlistCopy);
        // A null message means adding without verification; otherwise the message is sent as UTF-8
        // bytes with the verify flag set.
        if (verifyMsg == null) {
            builder.verify_flag(AddVerifyFlag.AddWithoutVerify.getValue());
        } else {
            try {
                builder.verify_msg(ByteString.of(verifyMsg.getBytes("utf8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // This is set even when encoding failed above, so the request then carries the verify
            // flag without a message.
            builder.verify_flag(AddVerifyFlag.AddWithVerify.getValue());
        }

        byte[] body = builder.build().toByteArray();

        return NetworkEngine.shareEngine().sendRequest(
                SNSSvrCmd.CMD_SNSSvr.getValue(),
                SNSSvrSubCmd.SubCmdCreateSNS.getValue(), body, this);
    }

    /**
     * Wraps one id in a fresh list and passes the message and type through unchanged, so it
     * behaves like addFriends with a one-element list.
     */
    public int addFriendWithVerify(String uuid, String msg,AddFriendType type) {
        List<String> uuidlist = new ArrayList<String>();
        uuidlist.add(uuid);
        return addFriends(uuidlist, msg,type);
    }

    public int submitVerifyResult(boolean result, String verifyUuid, String verifyMsgId, String msgId) {
        SubmitVerifyResultReq.Builder builder = new SubmitVerifyResultReq.Builder();
        // verifyUuid goes into the request's uuid field and verifyMsgId into verify_uuid.
        builder.uuid(verifyUuid);
        builder.verify_uuid(verifyMsgId);
        // The server field takes 1 for accept and 2 for reject.
        builder.vierify_result(result ? 1 : 2);
        builder.msg_id(msgId);

        byte[] body = builder.build().toByteArray();

        return NetworkEngine.shareEngine().sendRequest(
                SNSSvrCmd.CMD_SNSSvr.getValue(),
                SNSSvrSubCmd.SubCmdSubmitVerifyResult.getValue(), body, this);
    }

    /**
     * Accepts every command, subcommand and sequence; filtering by subcommand happens in
     * onMessage.
     */
    @Override
    public boolean match(int command, int subcmd, int seq) {
        return true;
    }

    @Override
    public void onMessage(Request request, Message rsp) {
        // Each branch pairs the SNS server command with one subcommand; responses with any other
        // pair are ignored.
        if (SNSSvrCmd.CMD_SNSSvr.getValue() == rsp.command
                && SNSSvrSubCmd.SubCmdCreateSNS.getValue() == rsp.subcmd) {
            handleAddSnsRsp(rsp);
        } else if (SNSSvrCmd.CMD_SNSSvr.getValue() == rsp.command
                && SNSSvrSubCmd.SubCmdGetMsgBoxMsg.getValue() == rsp.subcmd) {
            handleGetMsgBoxRsp(rsp);
        } else if (SNSSvrCmd.CMD_SNSSvr.getValue() == rsp.command
                && SNSSvrSubCmd.SubCmdSubmitVerifyResult.getValue() == rsp.subcmd) {
            handleSubmitVerifyResultRsp(rsp);
        } else if(SNSSvrCmd.CMD_SNSSvr.getValue() == rsp.command
                && SNSSvrSubCmd.SubCmdDelSNS.getValue() == rsp.subcmd){
            handleDelSnsRsp(rsp);
        }
    }

    private boolean handleDelSnsRsp(Message rsp){
        try {
			DelQtSNSRsp delQtSNSrsp = QTWire.getWire()
					.parseFrom(rsp.payload, DelQtSNSRsp.class);
            // Missing fields fall back to the generated defaults, so a response without a result
            // uses DEFAULT_RESULT.
            int result = Wire.get(delQtSNSrsp.result,DelQtSNSRsp.DEFAULT_RESULT);
            // Only a zero result reaches the listener; non-zero deletes and parse failures produce
            // no callback.
            if(result  == 0){
                List<String> uuidlist =  Wire.get(delQtSNSrsp.deleted_user_list,DelQtSNSRsp.DEFAULT_DELETED_USER_LIST);
                if (null != listener) {
                    listener.onDeleteSnsResult(result, uuidlist);
                }
            }
        } catch (IOException e) {
            TLog.printStackTrace(e);
        }
        // The boolean is always true, and onMessage ignores it.
        return true;

    }
    private boolean handleSubmitVerifyResultRsp(Message rsp) {
        try {
            SubmitVerifyResultRsp submitRsp = QTWire.getWire().parseFrom(rsp.payload, SubmitVerifyResultRsp.class);
            int result = Wire.get(submitRsp.result, SubmitVerifyResultRsp.DEFAULT_RESULT);
            String verifyUuid ="";
            String msgId = "";
            // Unlike the other handlers, this one reports a failure too, with empty strings in
            // place of the ids.
            if (result == 0) {
                verifyUuid =  Wire.get(submitRsp.verify_uuid, "");
                msgId = Wire.get(submitRsp.msg_id, "");
                if(null != listener)
                    listener.onSubmitVerifyResult(result, verifyUuid, msgId);
            }else{
                if(null != listener)
                    listener.onSubmitVerifyResult(result, "", "");
            }
        } catch (IOException e) {
            TLog.printStackTrace(e);
        }
        return true;
    }

    private boolean handleGetMsgBoxRsp(Message rsp) {
        try {
            GetMsgBoxMsgRsp getMsgRsp = QTWire.getWire().parseFrom(rsp.payload, GetMsgBoxMsgRsp.class);
            int result = Wire.get(getMsgRsp.result, GetMsgBoxMsgRsp.DEFAULT_RESULT);
            if (result == 0) {
                List<SNSMsgBoxNotify> snsBoxMsgList = Wire.get(getMsgRsp.msg_list,GetMsgBoxMsgRsp.DEFAULT_MSG_LIST);
                List<FriendCheckItem> list = new ArrayList<FriendCheckItem>();
                // Entries are copied in server order. An empty msg_list gives an empty list, which
                // is still delivered to the listener.
                for (SNSMsgBoxNotify item : snsBoxMsgList) {
                    FriendCheckItem saveItem = new FriendCheckItem();
                    saveItem.msgId = Wire.get(item.msg_id,"");
                    saveItem.fromUserId = Wire.get(item.from_user_id,"");
                    saveItem.toUserId = Wire.get(item.to_user_id,"");
                    saveItem.action = Wire.get(item.action,SNSMsgBoxNotify.DEFAULT_ACTION);
                    // ext_msg arrives as bytes and is decoded here as UTF-8 text.
                    saveItem.extMsg = Wire.get(item.ext_msg,SNSMsgBoxNotify.DEFAULT_EXT_MSG).utf8();
                    saveItem.opTimestamp = Wire.get(item.op_timestamp,SNSMsgBoxNotify.DEFAULT_OP_TIMESTAMP);
                    list.add(saveItem);
                }
                if(null != listener) {
                    listener.onMsgBoxLoaded(result, list);
                }
            }
        } catch (IOException e) {
            TLog.printStackTrace(e);
        }
        return true;
    }




    private boolean handleAddSnsRsp(Message rsp) {
        try {
            AddQtSNSRsp addQtSNSrsp = QTWire.getWire()
                    .parseFrom(rsp.payload, AddQtSNSRsp.class);
            int result = Wire.get(addQtSNSrsp.result,AddQtSNSRsp.DEFAULT_RESULT);
            if (result == 0) {
                List<String> addUserList =  Wire.get(addQtSNSrsp.add_user_list,AddQtSNSRsp.DEFAULT_ADD_USER_LIST);
                List<String>  verifyUuidList = Wire.get(addQtSNSrsp.verify_uuid_list,AddQtSNSRsp.DEFAULT_VERIFY_UUID_LIST);
                boolean verifyflag = false;
                // verifyflag is true only when the server returns the AddWithVerify value; any
                // other value or a missing one gives false.
                if(Wire.get(addQtSNSrsp.verify_flag,AddQtSNSRsp.DEFAULT_VERIFY_FLAG) == AddVerifyFlag.AddWithVerify.getValue()){
                    verifyflag = true;
                }
                if (null != listener) {
                    listener.onAddSnsResult(result,addUserList,verifyUuidList,verifyflag);
                }
            }
        } catch (IOException e) {
            TLog.printStackTrace(e);
        }

        return true;
    }



    /**
     * Timeouts are ignored, so the listener hears nothing when a request gets no response.
     */
    @Override
    public void onTimeout(Request req) {
    }
}
