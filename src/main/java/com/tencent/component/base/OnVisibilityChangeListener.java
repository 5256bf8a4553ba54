/*
 * Declares an interface with no methods.
 */
package com.tencent.component.base;

public interface OnVisibilityChangeListener {
}
