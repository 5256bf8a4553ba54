/*
 * Filter that wraps the given provider and adds nothing beyond FilterProvider's stored provider
 * and toString.
 */
package com.tencent.common.model.provider.filter;

import com.tencent.common.model.provider.Provider;

/**
 * 数据检查provider
 */

public class InspectFilterProvider<Param,Content> extends FilterProvider<Param,Content> {

    public InspectFilterProvider(Provider<Param, Content> provider) {
        super(provider);
    }

}
