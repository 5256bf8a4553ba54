/*
 * Builds player UI views by reflection: the media controller view from its class, and the loading
 * view from a class name looked up at run time. Both methods catch any Throwable, log it through
 * TLog and return null, so callers must check for null and cast the returned Object themselves.
 */
package com.tencent.sns.player.uicontroller.playerController.api;

import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.sns.player.uicontroller.UIControllerListener;
import com.tencent.sns.player.uicontroller.config.UIconfig;
import com.tencent.sns.player.uicontroller.playerController.MediaControllerView;

import java.lang.reflect.Constructor;

public class ControllerViewFactoryCreate {
    public static Object createMediaControllerView(Context context, UIControllerListener listener, boolean isLive, UIconfig.CONFIG config) {
        try {
            Class<?> class_mediaControllerView = MediaControllerView.class;
            // getConstructor matches exact parameter types, so the view needs a public constructor
            // that takes a boxed Boolean; isLive is autoboxed when it is passed in the next line.
            Constructor<?> constructor = class_mediaControllerView.getConstructor(new Class[]{Context.class, UIControllerListener.class, Boolean.class, UIconfig.CONFIG.class});
            return constructor.newInstance(new Object[]{context, listener, isLive, config});
        } catch (Throwable t) {
            TLog.logException(t);
            return null;
        }
    }

    public static Object createLoading(Context context, int screenType) {
        try {
            Class<?> class_loadingView = Class.forName("com.tencent.sns.player.uicontroller.playerController.Loading");
            Class<?> class_context = Class.forName("android.content.Context");
            // int.class matches only a constructor whose second parameter is a primitive int.
            Constructor<?> constructor = class_loadingView.getConstructor(new Class[]{class_context, int.class});
            return constructor.newInstance(new Object[]{context, screenType});
        } catch (Throwable t) {
            TLog.logException(t);
            return null;
        }
    }

    public static String assetsFilePath = null;
}
