/*
 * Empty holder class with no members.
 */
package com.tencent.common;

public class PBHelper {
}
