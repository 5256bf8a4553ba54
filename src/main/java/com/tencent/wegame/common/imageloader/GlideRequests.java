/*
 * Holds a context and, for each url, wraps Glide's drawable request for that context in a
 * GlideRequest so the chained option calls are at hand.
 */
package com.tencent.wegame.common.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

/**
 * Starts {@link GlideRequest}s for one context.
 */
public class GlideRequests {

    private final Context context;

    GlideRequests(Context context) {
        this.context = context;
    }

    public GlideRequest<Drawable> load(String url) {
        return new GlideRequest<>(Drawable.class, Glide.with(context).load(url));
    }
}
