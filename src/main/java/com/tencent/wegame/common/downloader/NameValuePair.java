package com.tencent.wegame.common.downloader;

/**
 * A name and a value (a cookie, a form field): the downloader's {@link com.tencent.common.downloader.NameValuePair}.
 */
public class NameValuePair extends com.tencent.common.downloader.NameValuePair {

    public NameValuePair(String name, String value) {
        super(name, value);
    }
}
