package com.tencent.common.model.cache.db;

/**
 * v3，版本升级
 */

public class PoolTableV3 extends PoolTableV2 {

}
