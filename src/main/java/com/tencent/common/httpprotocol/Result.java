package com.tencent.common.httpprotocol;

import android.support.annotation.NonNull;

import com.tencent.common.model.NonProguard;
import com.tencent.qt.base.share.utils.StringUtil;

/**
 * A JSON reply of the form {code, msg, data}. Gson fills the fields, so their names are the
 * JSON names.
 */
public class Result<T> implements Resultable<T>, NonProguard {

    protected int code;
    protected String msg;
    protected T data;

    public Result() {
    }

    public Result(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getErrorCode() {
        return code;
    }

    @NonNull
    public String getErrorMsg() {
        return StringUtil.nullToEmpty(msg);
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", msg='" + msg + '\'' + ", data=" + data + '}';
    }
}
