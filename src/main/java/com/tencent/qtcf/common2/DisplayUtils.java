/*
 * Declares an empty utility class with no members.
 */
package com.tencent.qtcf.common2;

public class DisplayUtils {

}
