/*
 * Empty InputConverter typed on Byte and Object; InputConverterFactory registers one instance for
 * byte and Byte.
 */
package com.tencent.chip.converter;

import com.tencent.chip.builder.InputConverter;

public class ByteInputConverter implements InputConverter<Byte,Object> {
}
