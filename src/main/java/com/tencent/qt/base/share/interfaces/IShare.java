/*
 * Contract for a share platform: report whether a session is valid, and start login.
 */
package com.tencent.qt.base.share.interfaces;

import android.app.Activity;
import android.content.Context;

public interface IShare {

    public boolean isLoggedIn(Context context);

    public void login(int requestCodeLogin, Activity context);
}
