/*
 * Generic HTTP protocol base whose only member is the runtime class name.
 */
package com.tencent.tgp.network;

public abstract class BaseHttpProtocol<Param, Result extends ProtocolResult> {

	protected String simpleName = this.getClass().getSimpleName();

}
