package com.tencent.chip.builder;

/**
 * 依赖转换器定义
 */
public interface InputConverter<FieldType, InputType> {
}
