/*
 * Records where a model's data comes from: either a string key, or a protocol class with an
 * optional query strategy. The key constructor sets protocolClass to null, and the protocol-class
 * constructors set key to null, so only one source is set.
 */
package com.tencent.common.mvp.base;

import com.tencent.common.model.protocol.Protocol;
import com.tencent.common.model.provider.QueryStrategy;
import com.tencent.common.model.provider.base.BaseOnQueryListener;

public abstract class ProviderModel<P, C> extends BaseModel implements
		AsynLoadModel, AsynLoadModel.DataLoader {

	Class<? extends Protocol> protocolClass;
	protected String key;
	QueryStrategy queryStrategy;

	public ProviderModel() {
	}

	public ProviderModel(String key) {
		this.key = key;
		protocolClass = null;
	}

	public ProviderModel(Class<? extends Protocol> protocolClass) {
		this(protocolClass, null);
	}

	public ProviderModel(Class<? extends Protocol> protocolClass,
			QueryStrategy queryStrategy) {
		this.key = null;
		this.protocolClass = protocolClass;
		this.queryStrategy = queryStrategy;
	}

	/**
	 * Non-static inner class, so it can use the enclosing model's P and C type parameters.
	 */
	public class DataFilter extends BaseOnQueryListener<P, C> {
	}
}
