/*
 * Base class for comment protocols that forwards each send to a protocol implementation chosen at
 * runtime. setProtocolClass registers that class once for all subclasses. Each new protocol object
 * then builds its own helper by reflection, passing itself to the helper's single-argument
 * constructor, and send delegates to that helper.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.wegame.common.protocol.ProtocolCallback;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.framework_comment_pb.access_comm.ClientTerminalType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * DES:评论组件协议的基类，连接评论组件协议接口和实际协议实现类
 **/
public abstract class BaseCommentProtocol<Param, Result extends ProtocolResult> implements CommentProtocolInterface<Param, Result> {

    private CommentProtocolInterface protocolHelper;

    /**
     * Shared by all protocol instances and returned by getClientType for every request.
     */
    public static int clientTerminalType = ClientTerminalType.AndroidLol.getValue();

    protected Param param;
    private static Class<? extends CommentProtocolInterface> protocolClass;

    public static void setProtocolClass(Class<? extends CommentProtocolInterface> protocolClass) {
        BaseCommentProtocol.protocolClass = protocolClass;
    }

    protected int getClientType(){
        return clientTerminalType;
    }

    public String nonEmptyOrSpace(String str) {
        // Null or empty input becomes a single space, e.g. "" gives " "; any other string is
        // returned unchanged.
        if (TextUtils.isEmpty(str)) return " ";
        return str;
    }

    public BaseCommentProtocol() {
        // 通过反射创建实际的协议实现类
        Constructor<? extends CommentProtocolInterface> clazz;
        try {
            // Requires setProtocolClass to have been called and the class to expose a public
            // constructor taking BaseCommentProtocol. A reflective failure is only printed and
            // leaves protocolHelper null.
            clazz = protocolClass.getConstructor(BaseCommentProtocol.class);
            try {
                protocolHelper = clazz.newInstance(this);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void send(Param param, ProtocolCallback<Result> callback) {
        if (protocolHelper != null) {
            protocolHelper.send(param, callback);
        } else {
            // Without a helper the request is dropped after logging, and the callback is not
            // invoked.
            TLog.i(this.getClass().getSimpleName(), "protocolHelper is null");
        }
    }

    protected abstract int getAppId();
}
