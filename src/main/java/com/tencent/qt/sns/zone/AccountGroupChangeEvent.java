/*
 * Event naming an account by uuid and saying whether it was added, posted on NotificationCenter
 * when the bound account group changes.
 */
package com.tencent.qt.sns.zone;

public class AccountGroupChangeEvent {

    public String uuid;
    public boolean isAdd;

    @Override
    public String toString() {
        return "AccountGroupChangeEvent{" +
                "uuid='" + uuid + '\'' +
                ", isAdd=" + isAdd +
                '}';
    }
}
