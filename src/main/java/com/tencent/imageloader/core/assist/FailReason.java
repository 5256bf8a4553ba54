package com.tencent.imageloader.core.assist;

/**
 * Why an image failed to load: Universal Image Loader's FailReason (with its FailType) under
 * the app's image-loader package.
 */
public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

    public FailReason(FailType type, Throwable cause) {
        super(type, cause);
    }

    static FailReason of(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        if (reason == null) {
            return null;
        }
        if (reason instanceof FailReason) {
            return (FailReason) reason;
        }
        return new FailReason(reason.getType(), reason.getCause());
    }

    /** The app's form of a Universal Image Loader fail reason. */
    public static FailReason from(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        return of(reason);
    }
}
