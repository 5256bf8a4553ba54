package com.tencent.common.model.provider.base;

/**
 * 模拟错误返回
 */

public class ErrorTestProvider<Param,Content> extends BaseProvider<Param,Content> {

}
