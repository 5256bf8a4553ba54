/*
 * InputConverter typed on Object and Object, with no members of its own.
 */
package com.tencent.chip.converter;

import com.tencent.chip.builder.InputConverter;

public class ObjectInputConverter implements InputConverter<Object, Object> {
}
