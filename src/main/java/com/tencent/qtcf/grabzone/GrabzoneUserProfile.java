/*
 * Declares an empty class with no fields or methods.
 */
package com.tencent.qtcf.grabzone;

public class GrabzoneUserProfile {
}
