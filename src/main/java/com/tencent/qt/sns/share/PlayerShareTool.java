/*
 * Keeps the given activity and builds a ShareHelper for it; it defines no methods besides the
 * constructor.
 */
package com.tencent.qt.sns.share;

import android.app.Activity;

import com.tencent.qt.base.share.ShareHelper;

public class PlayerShareTool {

    private ShareHelper shareHelper;
    Activity activity;
    public interface OnShareItemClickListener {
    }
    public PlayerShareTool(Activity activity) {


        this.activity = activity;
        shareHelper = new ShareHelper(activity);
    }


}
