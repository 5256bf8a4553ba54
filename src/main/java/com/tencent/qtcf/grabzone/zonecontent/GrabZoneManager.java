/*
 * Declares an empty public class with no fields or methods.
 */
package com.tencent.qtcf.grabzone.zonecontent;

public class GrabZoneManager {
}
