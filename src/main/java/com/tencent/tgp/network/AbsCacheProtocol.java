package com.tencent.tgp.network;

/**
 * Adds nothing to AbsProtocol. CacheProtocol is the class that implements the cache hooks.
 */
public abstract class AbsCacheProtocol<Param, Result extends ProtocolResult> extends AbsProtocol<Param, Result> {

}
