/*
 * Empty class with no fields or methods.
 */
package com.tencent.qt.sns.utils;

public class CIntentKey {

}
