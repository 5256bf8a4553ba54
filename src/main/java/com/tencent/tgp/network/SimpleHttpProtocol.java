/*
 * Reads the concrete JsonResult class from the subclass's generic declaration when it is
 * constructed and keeps it in resultClass.
 */
package com.tencent.tgp.network;

import java.lang.reflect.ParameterizedType;

@SuppressWarnings("unchecked")
public abstract class SimpleHttpProtocol<Param, JsonResult extends ProtocolResult> extends BaseHttpProtocol<Param, JsonResult> {

	protected Class<JsonResult> resultClass;

    @SuppressWarnings("rawtypes")
	public SimpleHttpProtocol() {
		super();
		// Works only for a direct subclass with concrete type arguments. For example, in X extends
		// SimpleHttpProtocol<Req, Resp>, index 1 gives Resp.
		ParameterizedType type = (ParameterizedType) this.getClass().getGenericSuperclass();
		Class hostClass = (Class<?>) type.getActualTypeArguments()[1];
		resultClass = (Class<JsonResult>) hostClass;
	}
}
