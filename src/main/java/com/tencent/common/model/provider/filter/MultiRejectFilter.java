/*
 * Filter over the given provider with no behaviour of its own beyond FilterProvider.
 */
package com.tencent.common.model.provider.filter;

import com.tencent.common.model.provider.Provider;

/**
 * 防止重复调用Provider拦截器
 */

public class MultiRejectFilter<Param,Content> extends FilterProvider<Param,Content> {

    public MultiRejectFilter(Provider<Param, Content> provider) {
        super(provider);
    }
}
