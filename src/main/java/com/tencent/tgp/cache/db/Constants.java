/*
 * Empty marker interface in the database package; it declares no constants.
 */
package com.tencent.tgp.cache.db;

public interface Constants {
}
