/*
 * Declares an empty public class with no fields or methods.
 */
package com.tencent.qt.sns.profile;

public class StorehouseProfile {
}
