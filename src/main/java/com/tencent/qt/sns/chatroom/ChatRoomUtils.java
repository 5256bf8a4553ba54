/*
 * Reads four palette colors from the app context when the class is first loaded: two camp colors,
 * a neutral color and the default danmu color. CFContext must therefore be initialized before
 * first use.
 */
package com.tencent.qt.sns.chatroom;

import com.tencent.qt.sns.R;
import com.tencent.qtcf.step.CFContext;

public class ChatRoomUtils {

    public static final int FIRST_CAMP_COLOR = CFContext.getContext().getResources().getColor(R.color.C5);
    public static final int NEUTRAL_COLOR = CFContext.getContext().getResources().getColor(R.color.C12);
    public static final int DANMU_DEFAULT_COLOR = CFContext.getContext().getResources().getColor(R.color.C17);
    public static final int SECOND_CAMP_COLOR = CFContext.getContext().getResources().getColor(R.color.C21);

}
