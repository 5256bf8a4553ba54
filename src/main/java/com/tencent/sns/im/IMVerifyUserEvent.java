/*
 * Plain event holder with one public, mutable int action field.
 */
package com.tencent.sns.im;

public class IMVerifyUserEvent {
    public int action;
}
