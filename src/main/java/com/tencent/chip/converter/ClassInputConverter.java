/*
 * Empty InputConverter typed on Class and Object; InputConverterFactory registers it for
 * Class.class.
 */
package com.tencent.chip.converter;

import com.tencent.chip.builder.InputConverter;

public class ClassInputConverter implements InputConverter<Class, Object> {
}
