package com.tencent.imageloader.core.assist;

/**
 * How a decoded image is scaled; each value stands for Universal Image Loader's value of the
 * same name.
 */
public enum ImageScaleType {
    NONE,
    NONE_SAFE,
    IN_SAMPLE_POWER_OF_2,
    IN_SAMPLE_INT,
    EXACTLY,
    EXACTLY_STRETCHED;

    public com.nostra13.universalimageloader.core.assist.ImageScaleType toUil() {
        return com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(name());
    }
}
