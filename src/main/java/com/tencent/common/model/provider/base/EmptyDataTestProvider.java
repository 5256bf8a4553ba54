package com.tencent.common.model.provider.base;

/**
 * 模拟空数据
 */

public class EmptyDataTestProvider<Param,Content> extends BaseProvider<Param,Content> {

}
