package com.tencent.common.model.provider.base;

/**
 * Http响应接口
 */

public interface HttpRsp {
}
