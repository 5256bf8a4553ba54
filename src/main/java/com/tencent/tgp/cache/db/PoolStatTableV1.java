/*
 * Empty class with no fields or methods.
 */
package com.tencent.tgp.cache.db;

public class PoolStatTableV1{
}
