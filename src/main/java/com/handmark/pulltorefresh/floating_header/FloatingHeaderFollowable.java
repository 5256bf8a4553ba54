/*
 * Declares no methods and only an empty nested Helper class.
 */
package com.handmark.pulltorefresh.floating_header;

public interface FloatingHeaderFollowable {

    public static class Helper {
    }
}
