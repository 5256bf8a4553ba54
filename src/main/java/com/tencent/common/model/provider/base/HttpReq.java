package com.tencent.common.model.provider.base;

/**
 * Http请求接口: the parameter of a request to an HTTP data provider.
 */
public interface HttpReq {
}
