/*
 * One task row; TaskAdapter shows title, prize and completed, and passes taskId when a reward is
 * claimed.
 */
package com.tencent.qt.sns.cfvoucher;

public class VoucherTask {
    public String title;
    public boolean claimed;
    public int prize;
    public boolean completed;
    public String taskId;
}
