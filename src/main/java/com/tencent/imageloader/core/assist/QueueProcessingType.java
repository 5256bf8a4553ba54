package com.tencent.imageloader.core.assist;

/**
 * Order in which queued image tasks run; each value stands for Universal Image Loader's value of
 * the same name.
 */
public enum QueueProcessingType {
    FIFO,
    LIFO;

    public com.nostra13.universalimageloader.core.assist.QueueProcessingType toUil() {
        return com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(name());
    }
}
