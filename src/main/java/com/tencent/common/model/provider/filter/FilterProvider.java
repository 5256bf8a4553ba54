/*
 * Provider decorator holding the next provider in a chain. toString prints prefix() and then that
 * provider, so nested filters read as Filter#Filter#..., and a null provider prints Filter#null.
 */
package com.tencent.common.model.provider.filter;

import com.tencent.common.model.provider.Provider;
import com.tencent.common.model.provider.base.BaseProvider;

/**
 * 拦截Provider接口
 */

public class FilterProvider<Param, Content> extends BaseProvider<Param, Content> {

    protected Provider<Param, Content> provider;

    public FilterProvider() {
    }

    public FilterProvider(Provider<Param, Content> provider) {
        this.provider = provider;
    }

    protected String prefix() {
        return "Filter#";
    }

    @Override
    public String toString() {
        return prefix() + provider;
    }
}
