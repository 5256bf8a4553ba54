/*
 * Holds the default query strategy and the data specifications that describe how a provider gets
 * its data: by protocol class, by result prototype class, or by JSON parser or type. Each
 * specification carries a key, a query strategy and a cache expiry that defaults to five minutes.
 * wrapWithCache wraps any provider in a filter that updates the cache.
 */
package com.tencent.common.model.provider;

import com.tencent.common.model.cache.CacheAdapter;
import com.tencent.common.model.protocol.ModelParser;
import com.tencent.common.model.protocol.Protocol;
import com.tencent.common.model.provider.base.HttpProvider;
import com.tencent.common.model.provider.base.ProtocolProvider;
import com.tencent.common.model.provider.cache.HttpCacheAdapter;
import com.tencent.common.model.provider.cache.ProtocolCacheAdapter;
import com.tencent.common.model.provider.filter.UpdateCacheFilter;

import java.lang.reflect.Type;

public class ProviderBuilder {

	/**
	 * 数据获取默认策略
	 */
	public static final QueryStrategy DEFAULT_STRATEGY = QueryStrategy.CachePriority;

	/**
	 * 用缓存更新过滤包装 provider，协议与 http 的组合各用专门的过滤实现
	 */
	public static <Param, Content> Provider<Param, Content> wrapWithCache(CacheAdapter<Param, Content> cacheAdapter,
			Provider<Param, Content> provider) {
		// All three branches build an UpdateCacheFilter over the same adapter and provider; the
		// first two create anonymous subclasses, so the protocol pairing and the HTTP pairing each
		// get a distinct runtime class.
		return provider instanceof ProtocolProvider && cacheAdapter instanceof ProtocolCacheAdapter
				? new UpdateCacheFilter<Param, Content>(cacheAdapter, provider) {}
				: provider instanceof HttpProvider && cacheAdapter instanceof HttpCacheAdapter
				? new UpdateCacheFilter<Param, Content>(cacheAdapter, provider) {} : new UpdateCacheFilter<>(cacheAdapter, provider);
	}

	protected ProviderBuilder() {
	}

	public static class ProtoSpecify extends DataSpecify {

		public final Class<? extends Protocol> protocolClass;

		public ProtoSpecify(String dataId, Class<? extends Protocol> protocolClass) {
			super(dataId);
			this.protocolClass = protocolClass;
		}

		public ProtoSpecify(Class<? extends Protocol> protocolClass) {
			// The protocol class's fully qualified name becomes the key, so two specifications for
			// one protocol class share a key.
			this(protocolClass.getName(), protocolClass);
		}
	}

	/**
	 * 以自定义数据结果类描述，默认仅走网络
	 */
	public static class PrototypeSpecify extends DataSpecify {

		public final Class prototypeClass;

		public PrototypeSpecify(String dataId, Class prototypeClass) {
			super(dataId);
			// Defaults to network only; a caller can still change it with setStrategy afterwards.
			setStrategy(QueryStrategy.NetworkOnly);
			this.prototypeClass = prototypeClass;
		}
	}

	/**
	 * {@link ModelParser}
	 */
	public static class JsonSpecify extends DataSpecify {

		ModelParser parser;

		Type type;

		/**
		 * Each constructor sets only one of parser and type and leaves the other null.
		 */
		public JsonSpecify(String dataId, ModelParser parser) {
			super(dataId);
			this.parser = parser;
		}

		public JsonSpecify(String dataId, Type type) {
			super(dataId);
			this.type = type;
		}

	}

	public abstract static class DataSpecify {

		public final String key;

		/**
		 * Stays null unless it is set; in this file only PrototypeSpecify assigns a strategy in
		 * its constructor.
		 */
		public QueryStrategy strategy;

		/**
		 * 默认超时缓存时长 ms, 默认值 5分钟
		 */
		public long expireTime = 5 * 60 * 1000;


		public DataSpecify(String dataId) {
			key = dataId;
		}

		/**
		 * Returns this, typed as DataSpecify, so calls can be chained.
		 */
		public DataSpecify setStrategy(QueryStrategy strategy) {
			this.strategy = strategy;
			return this;
		}

	}

}
