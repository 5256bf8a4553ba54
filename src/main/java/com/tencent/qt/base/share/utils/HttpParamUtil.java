/*
 * Utility class for HTTP parameters; it declares no members.
 */
package com.tencent.qt.base.share.utils;

public class HttpParamUtil {


}
