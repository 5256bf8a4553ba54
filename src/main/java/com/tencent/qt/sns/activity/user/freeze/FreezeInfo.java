/*
 * Carries one freeze query answer: the account number and the freeze end timestamp.
 */
package com.tencent.qt.sns.activity.user.freeze;

public class FreezeInfo {
    public long uin;
    public long endTime;
}
