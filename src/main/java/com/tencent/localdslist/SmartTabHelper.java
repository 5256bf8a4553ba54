/*
 * Declares an empty Listener interface and an adapter class implementing it without members.
 */
package com.tencent.localdslist;

public class SmartTabHelper {

    public interface Listener {
    }

    public static class ListenerAdapter implements Listener {

    }
}
