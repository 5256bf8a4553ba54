package com.tencent.wegame.common.imageloader;

import android.content.Context;

/**
 * Entry to the common module's Glide requests (the shape of Glide's generated GlideApp).
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static GlideRequests with(Context context) {
        return new GlideRequests(context);
    }
}
