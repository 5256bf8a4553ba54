/*
 * Abstract factory type for asynchronous protocol services; it declares no members.
 */
package com.tencent.common.model.provider;

public abstract class ProtocolAsyncServiceFactory {

}
