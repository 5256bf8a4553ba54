/*
 * A subclass of Glide's RequestBuilder whose chained calls return it typed as GlideRequest, so
 * error or centerCrop can still follow transition or listener in one chain. Each option method
 * builds a fresh RequestOptions holding one setting and applies it to this request.
 */
package com.tencent.wegame.common.imageloader;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * A Glide request of the common module, with the request options it uses as chainable calls
 * (the shape of Glide's generated request API).
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private: GlideRequests makes these, passing Glide's builder for the url as other to
     * build on.
     */
    GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> options) {
        return (GlideRequest<TranscodeType>) super.transition(options);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    /** The drawable shown when the load fails. */
    public GlideRequest<TranscodeType> error(Drawable drawable) {
        // The new options set only the error drawable, so applying them leaves settings chained
        // earlier in place.
        return (GlideRequest<TranscodeType>) apply(new RequestOptions().error(drawable));
    }

    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) apply(new RequestOptions().centerInside());
    }

    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) apply(new RequestOptions().centerCrop());
    }

    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) apply(new RequestOptions().fitCenter());
    }
}
