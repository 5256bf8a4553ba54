/*
 * Mutable error code and message pair, defaulting to -1 and an empty string, printed by toString.
 */
package com.tencent.qt.sns.activity.info.comment;

public class ErrCodeInfo {
    public int errorCode = -1;
    public String errorMsg = "";

    @Override
    public String toString() {
        return "ErrCodeInfo{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
