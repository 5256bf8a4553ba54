/*
 * Builds the player's loading and media-controller views by reflection, looking their classes up
 * by name at run time. Callers get plain Objects and must cast them themselves. Every failure
 * becomes a null return, from a missing class to an exception thrown inside the constructor.
 */
package com.tencent.video.player.uicontroller.playerController.api;

import android.content.Context;

import com.tencent.video.player.uicontroller.UIControllerListener;

import java.lang.reflect.Constructor;

public class ControllerViewFactoryCreate {

    /**
     * Needs a public constructor that takes a single Context, and returns null if the class or
     * that constructor is not found.
     */
    public static Object createLoadingView(Context context) {
            Object object = null;
            try {
                Class<?> loadingClass = Class.forName("com.tencent.video.player.uicontroller.playerController.Loading");
                Constructor<?> construct = loadingClass.getConstructor(Class.forName("android.content.Context"));
                object = construct.newInstance(context);
            } catch (Throwable t) {}
        return object;
    }


    public static Object createMediaControllerView(Context aContext,
    		UIControllerListener uiControllerListener, boolean aIsLive)
    {
        Object object = null;
            try {
                Class<?> mediaControllerViewClass = Class.forName("com.tencent.video.player.uicontroller.playerController.MediaControllerView");

                Constructor<?> construct = mediaControllerViewClass.getConstructor(
                                                     Class.forName("android.content.Context"),
                                                     Class.forName("com.tencent.video.player.uicontroller.UIControllerListener"),
                                                     Class.forName("java.lang.Boolean")
                                              );
                // aIsLive is autoboxed to Boolean here, which matches the Boolean parameter type
                // looked up above.
                object = construct.newInstance(aContext, uiControllerListener, aIsLive);
            } catch (Throwable t) {}
        return object;
    }

    static public String pendingFactoryKey = null;
}
