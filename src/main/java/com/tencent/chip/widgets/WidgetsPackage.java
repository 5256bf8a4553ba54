/*
 * Declares a widgets package interface with no members.
 */
package com.tencent.chip.widgets;

public interface WidgetsPackage {
}
