/*
 * Empty utility class with no fields or methods declared here.
 */
package com.tencent.qt.qtl.utils;

public class TimeUtil {
}
