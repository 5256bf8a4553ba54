/*
 * Empty InputConverter typed on Float and Object; InputConverterFactory registers one instance for
 * float and Float.
 */
package com.tencent.chip.converter;

import com.tencent.chip.builder.InputConverter;

public class FloatInputConverter implements InputConverter<Float, Object> {
}
