/*
 * Plain data for one sign-in reward entry; VoucherSignAdapter maps state to a label and uses
 * daysLeft only for state 0.
 */
package com.tencent.qt.sns.cfvoucher;

public class VoucherSign {
    public int index;
    public String date;
    public String count;
    public int state;
    public int daysLeft;
}
