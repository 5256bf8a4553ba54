package com.tencent.common.model.provider;

/**
 * 分页的数据提供定义
 * 默认分页设计支持
 *
 * @param <Page> 取决于具体实现，可以是列表或者单个数据对象
 */
public interface PageableProvider<Param extends PageableProvider.PageParam, Page> extends Provider<Param, Page> {

	/**
	 * 分页查询参数
	 */
	public interface PageParam {
	}

	/**
	 * 分页查询辅助类
	 */
	class Help {
	}
}
