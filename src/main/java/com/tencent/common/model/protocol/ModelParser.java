package com.tencent.common.model.protocol;

/**
 * 协议结果数据解析
 */
public interface ModelParser {
}
