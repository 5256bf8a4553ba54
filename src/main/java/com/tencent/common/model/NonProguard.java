package com.tencent.common.model;

/**
 * Marks a class whose names must survive obfuscation because they are read by reflection
 * (JSON and protocol models, JavaScript interfaces).
 */
public interface NonProguard {
}
