/*
 * Model parser that stores its target type, taken from a class or from any reflected Type, in a
 * transient field.
 */
package com.tencent.common.model.protocol;

import java.lang.reflect.Type;

public class GsonParser
	implements ModelParser {

	private transient Type type;

	public GsonParser(Class type) {
		this.type = type;
	}

	public GsonParser(Type type) {
		this.type = type;
	}

}
