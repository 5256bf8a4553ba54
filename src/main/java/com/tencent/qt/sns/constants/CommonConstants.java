/*
 * Declares a constants class that has no members yet.
 */
package com.tencent.qt.sns.constants;

public class CommonConstants {

}
