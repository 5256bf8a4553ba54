/*
 * Declares a public class with no fields, methods or constructors of its own.
 */
package com.tencent.qt.base.share;

public class OpenAppConstant {
}
