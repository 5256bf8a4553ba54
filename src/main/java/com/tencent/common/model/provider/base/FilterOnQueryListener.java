/*
 * Listener base that keeps a downstream listener for subclasses to forward to; callbacks that are
 * not overridden do nothing and never reach it.
 */
package com.tencent.common.model.provider.base;

import com.tencent.common.model.provider.Provider;

/**
 * 提供一个Provider堆栈的桥接，方便拦截处理listener方法
 */

public class FilterOnQueryListener<Param,Content> extends BaseOnQueryListener<Param,Content> {

    protected Provider.OnQueryListener<Param,Content> listener;

    public FilterOnQueryListener(Provider.OnQueryListener<Param, Content> listener) {
        this.listener = listener;
    }
}
