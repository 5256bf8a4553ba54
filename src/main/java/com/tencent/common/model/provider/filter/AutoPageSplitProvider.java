/*
 * Provider that wraps another provider together with a page size and an autoSplit flag, all fixed
 * at construction. The nested Splitable interface is an empty marker.
 */
package com.tencent.common.model.provider.filter;

import com.tencent.common.model.provider.Provider;
import com.tencent.common.model.provider.base.BaseProvider;

/**
 * 自动分页调度器
 */
public class AutoPageSplitProvider<Param, Content> extends BaseProvider<Param, Content> {

    private int pageSize;
    private boolean autoSplit;
    private Provider<Param, Content> provider;


    public AutoPageSplitProvider(int pageSize, boolean autoSplit, Provider<Param, Content> provider) {
        this.pageSize = pageSize;
        this.autoSplit = autoSplit;
        this.provider = provider;
    }

    public interface Splitable {
    }
}
