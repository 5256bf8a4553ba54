/*
 * Keeps an int bit set: addFlag ORs bits in, removeFlag clears them, and isFlagEnabled is true
 * only when every bit of the mask is set.
 */
package com.tencent.latte.im;

/**
 * 基类，用于标记
 */
public class LMBaseFlag {
    /**
     * 标记
     */
    private int flags;

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void addFlag(int enable) {
        flags = flags | enable;
    }

    public void removeFlag(int enable) {
        flags = flags & (~enable);
    }

    public boolean isFlagEnabled(int and) {
        return (flags & and) == and;
    }
}
