/*
 * Holds a user's sign-in status, alert switch, entry flag, last sign-in date, tips, points earned
 * and failure message.
 */
package com.tencent.qt.sns.db.user;

import java.io.Serializable;
import java.util.Date;

public class SigninState implements Serializable {

    public enum State implements Serializable {
        UNSIGN, SIGNED
    }

    public State signin_state = State.UNSIGN; // 签到状态(0:未签到 1:已签到)
    public boolean receive_signin_alert_flag; // 签到提醒开关
    public boolean show_set_flag_entrace; // 是否显示签到提醒入口标志
    public Date lastestOccurDate;         // 上一次签到时间

    public String tips =null;
    public int score_got = 0;

    public String err_msg; // 签到失败时的错误信息
}
