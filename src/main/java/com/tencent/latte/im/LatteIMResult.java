/*
 * Declares an empty interface with no members of its own.
 */
package com.tencent.latte.im;

public interface LatteIMResult {
}
