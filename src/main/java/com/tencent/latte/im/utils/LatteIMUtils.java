/*
 * Declares a class with no members or behavior.
 */
package com.tencent.latte.im.utils;

public class LatteIMUtils {
}
