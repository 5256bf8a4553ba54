/*
 * Adds paging state to a provider model: flags for more data, refresh, end reached and auto-load,
 * plus a page cache keyed by int. Each constructor passes straight on to ProviderModel, so the
 * data source is either a protocol class with an optional query strategy or a string key.
 */
package com.tencent.common.mvp.base;

import android.util.SparseArray;

import com.tencent.common.model.protocol.Protocol;
import com.tencent.common.model.provider.QueryStrategy;
import com.tencent.common.mvp.Pageable;

/**
 * A model providing page query.
 * P page param type
 * C content type
 */
public abstract class PageableProviderModel<P, C> extends ProviderModel<P, C>
		implements Pageable<C>, PageableModel {

	private boolean hasMore = true;
	private boolean canRefresh = true;
	/**
	 * SparseArray maps int keys to values without boxing them as Integer.
	 */
	private SparseArray<C> pageCache = new SparseArray<C>();
	private boolean reachedEnd = true;
	private boolean autoLoad = true;

	public PageableProviderModel() {
	}

	public PageableProviderModel(Class<? extends Protocol> protocolClass) {
		// The query strategy is left null here.
		this(protocolClass, null);
	}

	public PageableProviderModel(Class<? extends Protocol> protocolClass,
			QueryStrategy queryStrategy) {
		super(protocolClass, queryStrategy);
	}

	public PageableProviderModel(String key) {
		super(key);
	}
}
