/*
 * Marker interface with no methods; ListResult implements it with List<T>.
 */
package com.tencent.common.httpprotocol;

public interface Resultable<T> {
}
