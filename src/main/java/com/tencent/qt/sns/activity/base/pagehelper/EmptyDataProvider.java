/*
 * Supplies the hint text and an optional labelled action for a result code and message.
 */
package com.tencent.qt.sns.activity.base.pagehelper;

import android.support.v4.util.Pair;

public interface EmptyDataProvider {
    CharSequence getMessage(int code, String message);
    Pair<CharSequence,Runnable> getAction(int code, String message);
}
