/*
 * Declares no members, so implementing it adds no methods.
 */
package com.tencent.qt.base;

public interface Backable {
}
