/*
 * Adds nothing to the HTTP loader beyond narrowing T to search Params.
 */
package com.tencent.qt.sns.activity.info.ex.framework.loader;

public abstract class HttpBaseSearchInfoItemListProxy<T extends SearchInfoItemListProxy.Param> extends HttpBaseGetInfoItemListProxy<T> {
}
