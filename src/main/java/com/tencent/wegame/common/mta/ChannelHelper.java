package com.tencent.wegame.common.mta;

import android.content.Context;

/**
 * The app's release channel, as read by {@link com.tencent.common.mta.ChannelHelper}.
 */
public class ChannelHelper {

    public static String readChannel(Context context) {
        return com.tencent.common.mta.ChannelHelper.getChannel(context);
    }
}
