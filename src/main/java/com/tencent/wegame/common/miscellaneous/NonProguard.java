package com.tencent.wegame.common.miscellaneous;

/**
 * Marks a class whose names must survive obfuscation because they are read by reflection.
 */
public interface NonProguard {
}
