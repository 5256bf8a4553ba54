/*
 * Empty interface with no methods; implementing it adds no behavior itself.
 */
package com.tencent.qt.sns.activity.main;

public interface MainActivityBackPressDelegate {



}
