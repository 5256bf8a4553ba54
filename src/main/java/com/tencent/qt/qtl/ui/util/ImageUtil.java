/*
 * An empty class with no fields or methods.
 */
package com.tencent.qt.qtl.ui.util;

public class ImageUtil {
}
