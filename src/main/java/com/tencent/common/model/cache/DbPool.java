/*
 * Pool contract for database-backed pools; it adds no members to Pool.
 */
package com.tencent.common.model.cache;

public interface DbPool<Type> extends Pool<Type> {
}
