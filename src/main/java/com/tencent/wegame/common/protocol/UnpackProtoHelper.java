/*
 * Turns a Wire-parsed protobuf reply into a ProtocolResult subclass. It finds the reply's result
 * and error-message fields by their ProtoField tags 1 and 2 and copies them into a new result
 * object. When the code is RESULT_CODE_SUCCESS, a ParserCallback copies the business fields;
 * otherwise the error text is kept. The public unpack and upackIgnoringErrMsg differ only in
 * whether tag 2 is read.
 */
package com.tencent.wegame.common.protocol;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import com.tencent.common.log.TLog;
import com.tencent.wegame.common.utils.ByteStringUtils;

import java.lang.reflect.Field;

import okio.ByteString;

public class UnpackProtoHelper {
    private static final int FIELD_TAG_RESULT = 1;
    private static final int FIELD_TAG_ERRMSG = 2;

    /**
     * Called only when the reply's tag-1 value equals RESULT_CODE_SUCCESS, to fill parsedRsp from
     * rsp.
     */
    public static interface ParserCallback<M extends Message, Result extends ProtocolResult> {
        void doBusinessProcess(M rsp, Result parsedRsp);
    }

    /**
     * Never reads tag 2, so a failed result carries a null errMsg, and BasePBHttpProtocol then
     * falls back to its generic server-error text.
     */
    public static <M extends Message, Result extends ProtocolResult> Result upackIgnoringErrMsg(
            byte[] data, Class<M> pbRspClass,
            Class<Result> resultClass, ParserCallback<M, Result> cb) {
        return unpack(data, pbRspClass, resultClass, cb, true);
    }

    public static <M extends Message, Result extends ProtocolResult> Result unpack(
            byte[] data, Class<M> pbRspClass,
            Class<Result> resultClass, ParserCallback<M, Result> cb) {
        return unpack(data, pbRspClass, resultClass, cb, false);
    }

    /**
     * Returns null only when resultClass cannot be instantiated. Later exceptions, including those
     * from the callback, are logged, and the partly filled result is returned; an exception from
     * the callback sets its result to RESULT_CODE_UNKNOWN.
     */
    private static <M extends Message, Result extends ProtocolResult> Result unpack(
            byte[] data, Class<M> pbRspClass,
            Class<Result> resultClass, ParserCallback<M, Result> cb,
            boolean ignoreErrMsg) {
        Result parsedRsp = null;
        try {
            // resultClass needs an accessible no-argument constructor.
            parsedRsp = resultClass.newInstance();
            M rsp = WireHelper.wire().parseFrom(data, pbRspClass);
            if (rsp != null) {
                Integer result = null;
                String errMsg = null;
                boolean findingResult = false;
                boolean findingErrMsg = false;
                // getFields lists only public fields, inherited ones included; fields without a
                // ProtoField annotation are skipped.
                Field[] fields = pbRspClass.getFields();
                for (Field f : fields) {
                    ProtoField pf = f.getAnnotation(ProtoField.class);
                    if (pf != null) {
                        if (pf.tag() == FIELD_TAG_RESULT) {
                            findingResult = true;
                            // The tag-1 value counts only when it is an Integer. Any other type,
                            // or an unset field, leaves result null, and the reply becomes
                            // RESULT_CODE_UNKNOWN.
                            if (f.get(rsp) instanceof Integer) {
                                result = (Integer) f.get(rsp);
                            }
                        } else if (!ignoreErrMsg && pf.tag() == FIELD_TAG_ERRMSG) {
                            findingErrMsg = true;
                            // A ByteString message is decoded as UTF-8 through ByteStringUtils; a
                            // String is taken as it is.
                            if (f.get(rsp) instanceof ByteString) {
                                errMsg = ByteStringUtils.safeDecodeUtf8((ByteString) f.get(rsp));
                            } else if (f.get(rsp) instanceof String) {
                                errMsg = (String) f.get(rsp);
                            }
                        }
                        // Stops scanning once every needed tag has been seen, even if a value had
                        // the wrong type.
                        if (findingResult && (ignoreErrMsg || findingErrMsg)) {
                            break;
                        }
                    }
                }
                // With no usable code the result is UNKNOWN but still carries any error text
                // found. For example, a reply with only tag 2 set returns UNKNOWN plus that text.
                if (result == null) {
                    parsedRsp.result = ProtocolResult.RESULT_CODE_UNKNOWN;
                    parsedRsp.errMsg = errMsg;
                    TLog.e(pbRspClass.getSimpleName(), "WireHelper.wire().parseFrom failed:result=null");
                    return parsedRsp;
                } else {
                    parsedRsp.result = result;
                    // Example: tag 1 = 0 runs the callback and leaves errMsg unset. Tag 1 = 3
                    // skips the callback and stores the tag-2 text with result 3.
                    if (result == ProtocolResult.RESULT_CODE_SUCCESS) {
                        if (cb != null) {
                            try {
                                cb.doBusinessProcess(rsp, parsedRsp);
                            } catch (Exception e) {
                                TLog.printStackTrace(e);
                                parsedRsp.result = ProtocolResult.RESULT_CODE_UNKNOWN;
                            }
                        }
                    } else {
                        parsedRsp.errMsg = errMsg;
                        TLog.e(pbRspClass.getSimpleName(), "WireHelper.wire().parseFrom:result=" + parsedRsp.result + " errMsg=" + parsedRsp.errMsg);
                    }
                }
                TLog.i(pbRspClass.getSimpleName(), parsedRsp.toString());
                return parsedRsp;
            } else {
                TLog.e(pbRspClass.getSimpleName(), "WireHelper.wire().parseFrom failed:rsp=null");
                // A null parse result also ends as UNKNOWN, with no error text.
                parsedRsp.result = ProtocolResult.RESULT_CODE_UNKNOWN;
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        return parsedRsp;
    }
}
