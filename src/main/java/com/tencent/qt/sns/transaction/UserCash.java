/*
 * Plain data holder with a single public balance field.
 */
package com.tencent.qt.sns.transaction;

public class UserCash {
    public long balance; // 账户余额
}
