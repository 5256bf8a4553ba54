/*
 * Plain data holder pairing a recharge amount with a text description.
 */
package com.tencent.qt.sns.transaction;

public class Recharge {
    public long amount;
    public String description;
}
