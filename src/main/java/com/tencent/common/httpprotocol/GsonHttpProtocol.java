/*
 * Connects BaseJsonHttpProtocol to Gson: parseBody deserialises the extracted JSON text into the
 * given reflected Type. A null GsonBuilder leaves GsonParser to create its default builder, and a
 * supplied builder is used as given.
 */
package com.tencent.common.httpprotocol;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * 封装了http请求的基本实现
 * <p>
 *
 * @param <P> 请求参数类型
 * @param <R> 响应结果类型
 */
public class GsonHttpProtocol<P extends HttpReqParam, R> extends BaseJsonHttpProtocol<P, R> {

    @NonNull
    protected final Type type;

    @Nullable
    protected final GsonBuilder gsonBuilder;

    public GsonHttpProtocol(@NonNull Type type, @Nullable GsonBuilder gsonBuilder, @Nullable String logTag) {
        super(logTag);
        this.type = type;
        this.gsonBuilder = gsonBuilder;
    }

    public GsonHttpProtocol(@NonNull Type type, @Nullable String logTag) {
        this(type, null, logTag);
    }

    public GsonHttpProtocol(@NonNull Type type) {
        this(type, null, null);
    }

    @Override
    protected R parseBody(P param, String rspBody, boolean fromLocal) {
        // A new GsonParser is made for each response, so with a null builder a new default builder
        // is created on every call; any Gson error inside parse gives null, which the base class
        // reports through onFailure.
        GsonParser<R> parser = new GsonParser<>(type, gsonBuilder);
        return parser.parse(rspBody);
    }

}
