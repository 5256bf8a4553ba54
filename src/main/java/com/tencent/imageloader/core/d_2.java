package com.tencent.imageloader.core;

/**
 * The app's image loader under a second name; d_2.a() is {@link ImageLoader#a()}.
 */
public class d_2 extends ImageLoader {

    private d_2() {
    }
}
