/*
 * Declares an interface with no members, usable only as a type.
 */
package com.tencent.common.network;

public interface NetworkError {
}
