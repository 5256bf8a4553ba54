/*
 * Exposes a static integer version, initialised to 0, through getVersion.
 */
package com.tencent.ads.service;

public class AppConfig {
    
    private static int version = 0;

    public static int getVersion(){
        return version;
    }
}
