/*
 * A separate subclass of LMBaseFlag that adds no members.
 */
package com.tencent.qt.sns.mobile.battle;

import com.tencent.latte.im.LMBaseFlag;

public class UserExtendFlag extends LMBaseFlag {

}
