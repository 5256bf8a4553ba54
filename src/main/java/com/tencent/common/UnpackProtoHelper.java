/*
 * Decodes a protobuf response body with Wire and turns the message's status fields into a
 * ProtocolResult. A fresh result object is created and the bytes are parsed. The code then
 * reflects over the message's public fields that carry a ProtoField annotation, reading tag 1 as
 * the result code and tag 2 as the error message. Only a code of exactly 0 hands the parsed
 * message and the result to the caller's callback, which can fill in more data. Every other
 * outcome returns the result without invoking the callback.
 */
package com.tencent.common;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.tgp.network.ProtocolResult;

import java.io.IOException;
import java.lang.reflect.Field;

import okio.ByteString;

public class UnpackProtoHelper {

    /**
     * Called only for a zero result code, on the thread that called parseProto, before parseProto
     * returns.
     */
    public interface ParserCallback<M extends Message, Result extends ProtocolResult> {
        void onParsed(M protoObj, Result protocolResult);
    }

    public static <M extends Message, Result extends ProtocolResult> Result parseProto(byte[] rspBody, Class<M> msgClass, Class<Result> resultClass, ParserCallback<M, Result> callback) {
        // Always passes dts=false, so the error message at tag 2 is read.
        return parseProtoInternal(rspBody, msgClass, resultClass, callback, false);
    }

    private static <M extends Message, Result extends ProtocolResult> Result parseProtoInternal(byte[] rspBody, Class<M> msgClass, Class<Result> resultClass,
                                                                                                ParserCallback<M, Result> callback, boolean dts) {
        Result protocolResult = null;
        try {

            // Needs a public no-argument constructor. If construction fails, the catch below
            // returns null instead of a result.
            protocolResult = resultClass.newInstance();
            M msg = WireHelper.wire().parseFrom(rspBody, msgClass);
            if (msg != null) {
                // getFields() returns only public fields, inherited ones included, and each field
                // is matched by its tag, not by its name.
                Field[] fields = msgClass.getFields();
                Integer retCode = null;
                String errMsg = null;
                boolean hasResultCode = false;
                boolean hasErrMsg = false;

                for (Field field : fields) {
                    ProtoField protoField = field.getAnnotation(ProtoField.class);
                    if (protoField != null) {
                        int codeTag = 1;
                        int errTag = 2;

                        int tag = protoField.tag();
                        if (tag == codeTag) {
                            hasResultCode = true;
                            // A tag-1 field holding null still counts as found but leaves retCode
                            // null, which later becomes -1.
                            if (field.get(msg) instanceof Integer) {
                                retCode = (Integer) field.get(msg);
                            }
                        } else if (!dts && tag == errTag) {
                            hasErrMsg = true;
                            if (field.get(msg) instanceof ByteString) {
                                // A ByteString message is decoded as UTF-8 through the helper; a
                                // String field is taken as it is.
                                errMsg = ByteStringUtils.utf8OrEmpty((ByteString) field.get(msg));
                            } else if (field.get(msg) instanceof String) {
                                errMsg = (String) field.get(msg);
                            }
                        }

                        // Stops scanning once the needed tags are seen: only the code when dts is
                        // true, both the code and the message otherwise.
                        if (hasResultCode && (dts || hasErrMsg)) {
                            break;
                        }
                    }
                }

                // For example, a response with tag 1 unset gives resultCode -1, with whatever
                // message tag 2 held.
                if (retCode == null) {
                    protocolResult.resultCode = -1;
                    protocolResult.errorMessage = errMsg;
                    TLog.e(msgClass.getSimpleName(), "WireHelper.wire().parseFrom failed:"
                            + "result=null");

                    return protocolResult;
                }

                //propagate result code of response proto
                protocolResult.resultCode = retCode;


                // A code of 5 with the message "busy" returns resultCode 5 and errorMessage
                // "busy", and the callback is skipped.
                if (protocolResult.resultCode != 0) {
                     protocolResult.errorMessage = errMsg;
                    TLog.e(msgClass.getSimpleName(), "WireHelper.wire().parseFrom:" +
                            "result=" + protocolResult.resultCode + " errMsg=" + protocolResult.errorMessage);
                    return protocolResult;
                }

                // Exceptions thrown by the callback are not caught here and reach the caller.
                if(callback != null)
                    callback.onParsed(msg, protocolResult);

                return protocolResult;
            }

            TLog.e(msgClass.getSimpleName(), "WireHelper.wire().parseFrom failed:"
                            + "rsp=null");

            // A null parse result also reports -1, with errorMessage left at its default.
            protocolResult.resultCode = -1;
            return protocolResult;

        } catch (IOException | IllegalAccessException | InstantiationException e) {
            // After an IOException the freshly built result comes back with its default fields;
            // after a construction failure it is still null.
            TLog.printStackTrace(e);
        }

        return protocolResult;
    }
}
