/*
 * Empty class with no fields or methods; PoolTableV2 extends it.
 */
package com.tencent.tgp.cache.db;

public class PoolTableV1 {
}
