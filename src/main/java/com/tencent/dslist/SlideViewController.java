/*
 * Declares an empty public class with no state or behaviour.
 */
package com.tencent.dslist;

public class SlideViewController {
}
