/*
 * Empty utility class that declares no fields or methods.
 */
package com.tencent.tgp.network;

public class LifeCycleUtil {
}
