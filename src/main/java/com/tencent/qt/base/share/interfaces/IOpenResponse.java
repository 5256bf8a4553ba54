package com.tencent.qt.base.share.interfaces;

/**
 * IOpenResponse
 * 
 * @Description: 开放平台回调基类
 */
public interface IOpenResponse {

}
