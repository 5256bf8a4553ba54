/*
 * Requests one page of notification messages for a single business type from the message notify
 * server and decodes the reply into a Result. packRequest encodes a GetMessageReq from the Param's
 * uuid and cursor. parseResult decodes a GetMessageRsp, and fillResult copies out the items, the
 * paging flag and the next cursor. Result is Serializable through custom writeObject and
 * readObject, which store each message as its encoded protobuf bytes.
 */
package com.tencent.qt.sns.activity.comment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.msgnotifysvr_pubg_protos.GetMessageReq;
import com.tencent.protocol.msgnotifysvr_pubg_protos.GetMessageRsp;
import com.tencent.protocol.msgnotifysvr_pubg_protos.MsgBoxContent;
import com.tencent.protocol.msgnotifysvr_pubg_protos.business_types;
import com.tencent.protocol.msgnotifysvr_pubg_protos.msgnotifysvr_pubg_cmd_types;
import com.tencent.protocol.msgnotifysvr_pubg_protos.msgnotifysvr_pubg_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.wegame.common.protocol.ProtocolResult;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class GetCommentNotifyListProtocol extends BaseProtocolForComment<GetCommentNotifyListProtocol.Param, GetCommentNotifyListProtocol.Result> {

    @Override
    protected String getTag() {
        // Puts a comment| prefix in front of the inherited log tag.
        return String.format("%s|%s", "comment", super.getTag());
    }

    @Override
    public int getCommand() {
        return msgnotifysvr_pubg_cmd_types.CMD_MSG_NOTIFY_SVR_PUBG.getValue();
    }

    @Override
    public int getSubCommand() {
        return msgnotifysvr_pubg_subcmd_types.SUBCMD_GET_MESSAGE.getValue();
    }

    @Override
    protected byte[] packRequest(Param param) {
        logDebug(String.format("[pack] param=%s", param));
        GetMessageReq.Builder reqBuilder = new GetMessageReq.Builder();
        // ack_buffer carries the cursor from the previous page; the business list holds exactly
        // one type, so only that kind of message is requested.
        reqBuilder.uuid(param.uuid) //
                .client_type(15)//
                .ack_buffer(param.cursor)//
                .business_type_list(new ArrayList<Integer>() {{
                    add(business_types.BUSINESS_MCF_COMMENT_REPLY_AND_PRAISE.getValue());
                }});
        return reqBuilder.build().toByteArray();
    }

    @Override
    protected Result parseResult(Param param, Message rsp) {
        final Result result = new Result(param.uuid);
        // Starts at -1 so a parse exception or a reply without a result field reports failure; 0
        // is set only after fillResult has run, and any other server code is copied as is.
        result.result = -1;
        try {
            GetMessageRsp rspBody = WireHelper.wire().parseFrom(rsp.payload, GetMessageRsp.class);
            if (rspBody != null && rspBody.result != null) {
                if (rspBody.result == 0) {
                    fillResult(result, rspBody);
                    result.result = 0;
                } else {
                    result.result = rspBody.result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logDebug(String.format("[unpack] %s(%s). param=%s",//
                result.result, result.errMsg, param));
        return result;
    }

    private void fillResult(Result result, GetMessageRsp rspBody) {

        // Clears first so the list holds only this reply's messages; a null message list leaves it
        // empty.
        result.msgBoxContentList.clear();
        if (rspBody.rsp_msg_list != null) {
            result.msgBoxContentList.addAll(rspBody.rsp_msg_list);
        }

        // A missing is_finish counts as 1. Example: is_finish 0 gives hasNext true, while 1 or
        // null gives false, which stops the recursive paging in CommentNotifyListManager.
        result.hasNext = NumberUtils.getIntValueOr(rspBody.is_finish, /*默认*/1) != /*结束*/1;
        // The uuid is taken from the reply, replacing the one from the Param.
        result.uuid = rspBody.uuid;
        // The reply's ack_buffer becomes the cursor for the next request.
        result.nextCursor = rspBody.ack_buffer;
    }

    public static class Param {
        @NonNull
        public final String uuid;
        @Nullable
        public final ByteString cursor;

        public Param(String uuid, @Nullable ByteString cursor) {
            // The uuid goes through StringUtil.nullToEmpty before it is stored, in line with its
            // @NonNull mark.
            this.uuid = StringUtil.nullToEmpty(uuid);
            this.cursor = cursor;
        }

        public Param(String uuid) {
            this(uuid, null);
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", cursor=" + (cursor != null ? cursor.hex() : null) +
                    '}';
        }
    }

    /**
     * Holds one page, or several pages folded together; msgBoxContentList is final, which is why
     * readObject sets it through reflection.
     */
    public static class Result extends ProtocolResult implements Serializable {
        @NonNull
        public final List<MsgBoxContent> msgBoxContentList = new ArrayList<>();
        public boolean hasNext;
        public String uuid;
        public ByteString nextCursor;

        public Result(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "#msgBoxContentList=" + msgBoxContentList.size() +
                    ", hasNext=" + hasNext +
                    ", uuid='" + uuid + '\'' +
                    ", nextCursor=" + (nextCursor != null ? nextCursor.hex() : null) +
                    '}';
        }

        /**
         * Writes the messages as a list of protobuf byte arrays, then hasNext, uuid and
         * nextCursor; readObject reads them back in this same order, and only these four fields
         * are written here.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            ArrayList<byte[]> list = new ArrayList<>();
            for (MsgBoxContent content : msgBoxContentList) {
                list.add(content.toByteArray());
            }
            out.writeObject(list);
            out.writeBoolean(hasNext);
            out.writeObject(uuid);
            out.writeObject(nextCursor);
        }

        @SuppressWarnings("unchecked")
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            List<byte[]> list = (ArrayList<byte[]>) in.readObject();
            List<MsgBoxContent> newMsgBoxContentList = new ArrayList<>();
            for (byte[] bytes : list) {
                // Each stored byte array is decoded back into a MsgBoxContent with Wire.
                newMsgBoxContentList.add(WireHelper.wire().parseFrom(bytes, MsgBoxContent.class));
            }
            boolean newHasNext = in.readBoolean();
            String newUuid = (String) in.readObject();
            ByteString newNextCursor = (ByteString) in.readObject();
            try {
                // Field names are looked up as strings, so renaming any of these four fields makes
                // the lookup fail and throws AssertionError.
                Field msgBoxContentListField = GetCommentNotifyListProtocol.Result.class.getDeclaredField("msgBoxContentList");
                msgBoxContentListField.setAccessible(true);
                msgBoxContentListField.set(this, newMsgBoxContentList);

                Field hasNextField = GetCommentNotifyListProtocol.Result.class.getDeclaredField("hasNext");
                hasNextField.setAccessible(true);
                hasNextField.set(this, newHasNext);

                Field uuidField = GetCommentNotifyListProtocol.Result.class.getDeclaredField("uuid");
                uuidField.setAccessible(true);
                uuidField.set(this, newUuid);

                Field nextCursorField = GetCommentNotifyListProtocol.Result.class.getDeclaredField("nextCursor");
                nextCursorField.setAccessible(true);
                nextCursorField.set(this, newNextCursor);
            } catch (NoSuchFieldException e) {
                throw new AssertionError();
            } catch (IllegalAccessException e) {
                throw new AssertionError();
            }
        }
    }
}
