package com.tencent.imageloader.core.listener;

/**
 * An {@link ImageLoadingListener} for subclasses that override only the callbacks they need.
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {
}
