/*
 * Empty InputConverter typed on Double and Object; InputConverterFactory registers one instance
 * for double and Double.
 */
package com.tencent.chip.converter;

import com.tencent.chip.builder.InputConverter;

public class DoubleInputConverter implements InputConverter<Double, Object> {
}
