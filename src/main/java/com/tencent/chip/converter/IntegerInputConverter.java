/*
 * Empty InputConverter typed on Integer and Object; InputConverterFactory registers one instance
 * for int and Integer.
 */
package com.tencent.chip.converter;

import com.tencent.chip.builder.InputConverter;

public class IntegerInputConverter implements InputConverter<Integer, Object> {
}
