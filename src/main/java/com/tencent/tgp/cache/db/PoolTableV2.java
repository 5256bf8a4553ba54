/*
 * Empty subclass of PoolTableV1 that adds nothing; PoolTableV3 extends it.
 */
package com.tencent.tgp.cache.db;

public class PoolTableV2 extends PoolTableV1 {
}
