package com.tencent.wegame.common.ui.keyboard;

import android.content.Context;

/**
 * Clipboard helpers of the common module ({@link com.tencent.qt.alg.util.Clipboard_Ex}).
 */
public class Clipboard_Ex {

    public static void putClipboardText(Context context, CharSequence text) {
        com.tencent.qt.alg.util.Clipboard_Ex.setClipboardText(context, text);
    }
}
