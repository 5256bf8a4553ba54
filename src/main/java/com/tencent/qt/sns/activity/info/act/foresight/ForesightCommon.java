/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.tencent.qt.sns.activity.info.act.foresight;

public class ForesightCommon {
}
