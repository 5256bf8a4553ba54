package com.tencent.common.settings;

/**
 * Common Settings
 *
 */
public class Settings {

}
