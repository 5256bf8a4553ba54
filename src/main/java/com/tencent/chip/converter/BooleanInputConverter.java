/*
 * Empty InputConverter typed on Boolean and Object; InputConverterFactory registers one instance
 * for boolean and Boolean.
 */
package com.tencent.chip.converter;

import com.tencent.chip.builder.InputConverter;

public class BooleanInputConverter implements InputConverter<Boolean, Object> {
}
