package com.tencent.common.debug;

/**
 * Reports an activity whose view tree is deeper than the limit set for {@link ViewTreeTracer}.
 */
public class TooDeepViewStackException extends RuntimeException {

    public TooDeepViewStackException(String message) {
        super(message);
    }
}
