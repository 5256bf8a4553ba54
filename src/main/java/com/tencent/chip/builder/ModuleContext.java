/*
 * Context handed to module metadata builders; its default name is always empty.
 */
package com.tencent.chip.builder;

/**
 * 模块上下文
 */
public class ModuleContext {
    public String getDefaultName() {
        return "";
    }
}
