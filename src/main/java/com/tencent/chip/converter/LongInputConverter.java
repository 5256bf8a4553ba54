/*
 * Empty InputConverter typed on Long and Object; InputConverterFactory registers one instance for
 * long and Long.
 */
package com.tencent.chip.converter;

import com.tencent.chip.builder.InputConverter;

public class LongInputConverter implements InputConverter<Long, Object> {
}
