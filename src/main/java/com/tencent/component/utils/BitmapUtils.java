/*
 * Declares an empty utility class with no fields or methods.
 */
package com.tencent.component.utils;

public class BitmapUtils {
}
