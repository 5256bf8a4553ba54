/*
 * Declares an empty UpdateUtils class with no fields or methods.
 */
package com.tencent.qtcf.update;

public class UpdateUtils {
}
