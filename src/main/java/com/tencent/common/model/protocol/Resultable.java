package com.tencent.common.model.protocol;

/**
 * 协议模型返回结果
 * 最基本的接口解析
 */
public interface Resultable<T> {

}
