/*
 * ListActivity base that forwards its resume and pause to StatService once the superclass call
 * returns.
 */
package com.tencent.stat;

import android.app.ListActivity;

public class EasyListActivity extends ListActivity {
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
