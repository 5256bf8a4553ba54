/*
 * Class named for version one of the pool statistics table; it declares no members.
 */
package com.tencent.common.model.cache.db;

public class PoolStatTableV1 {
}
