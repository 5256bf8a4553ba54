/*
 * Provider for character-sequence requests that holds the model parser given at construction.
 */
package com.tencent.common.model.provider.base;

import com.tencent.common.model.protocol.ModelParser;

/**
 * HTTP协议
 */

public class HttpProvider<P extends CharSequence,Content> extends BaseProvider<P,Content> {

    private ModelParser parser;


    public HttpProvider(ModelParser parser) {
        this.parser = parser;
    }

}
