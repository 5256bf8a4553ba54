/*
 * An empty class in the discover package with no fields or methods.
 */
package com.tencent.qt.sns.discover;

public class DiscoverConst {
}
