package com.tencent.common.model.provider.base;

import com.tencent.common.model.provider.Provider;

/**
 * Base class of the data providers.
 */
public abstract class BaseProvider<Param, Content> implements Provider<Param, Content> {
}
