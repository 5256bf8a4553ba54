/*
 * Plain holder pairing a status code with a message text.
 */
package com.tencent.qt.sns.cfvoucher;

public class SignNotify {
    public String message;
    public int status;
}
