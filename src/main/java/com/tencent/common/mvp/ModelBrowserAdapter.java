/*
 * Empty generic marker interface parameterised by the browser's data type.
 */
package com.tencent.common.mvp;

public interface ModelBrowserAdapter<BrowserDataSrc> {
}
