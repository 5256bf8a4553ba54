/*
 * Empty InputConverter typed on String and Object; InputConverterFactory registers it for String.
 */
package com.tencent.chip.converter;

import com.tencent.chip.builder.InputConverter;

public class StringInputConverter implements InputConverter<String, Object> {
}
