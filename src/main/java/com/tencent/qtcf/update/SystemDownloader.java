/*
 * Keeps the Context given to its constructor and declares no other behaviour.
 */
package com.tencent.qtcf.update;

import android.content.Context;

public class SystemDownloader {

    private Context context;

    public SystemDownloader(Context context) {
        this.context = context;
    }
}
