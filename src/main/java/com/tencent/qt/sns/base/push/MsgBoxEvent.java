package com.tencent.qt.sns.base.push;

/**有此事件则表示显示消息盒子*/
public class MsgBoxEvent {
}
