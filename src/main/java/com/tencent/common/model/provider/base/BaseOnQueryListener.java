/*
 * No-op implementation of Provider.OnQueryListener: every callback, from query begin, success,
 * failure and cancel to attach and detach, has an empty body. Subclasses override only the events
 * they care about, and the rest are ignored.
 */
package com.tencent.common.model.provider.base;

import com.tencent.common.model.provider.Provider;

/**
 * 查询监听器辅助类
 */

public class BaseOnQueryListener<Param,Content> implements Provider.OnQueryListener<Param,Content> {

    @Override
    public void OnQueryBegin(Provider<Param, Content> provider, Param param, Object reqId) {

    }

    @Override
    public void OnQueryFailed(Provider<Param, Content> provider, Param param, int errorCode, String errorMsg, Object reqId) {

    }

    @Override
    public void OnQuerySuccess(Provider<Param, Content> provider, Param param, Content rst, Object reqId) {

    }

    @Override
    public void OnQueryCancel(Provider<Param, Content> provider, Param param, Object reqId) {

    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }
}
