/*
 * Declares an empty class with no fields or methods.
 */
package com.tencent.qtcf.protomessager;

public class UUidAssurer {
}
