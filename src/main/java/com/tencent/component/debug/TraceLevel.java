package com.tencent.component.debug;

/**
 * Trace levels as bits, so a tracer's level is the set of levels it lets through.
 */
public interface TraceLevel
{
    int VERBOSE = 1;

    int DEBUG = 2;

    int INFO = 4;

    int WARN = 8;

    int ERROR = 16;

    int ASSERT = 32;

    int ALL = VERBOSE | DEBUG | INFO | WARN | ERROR | ASSERT;
}
