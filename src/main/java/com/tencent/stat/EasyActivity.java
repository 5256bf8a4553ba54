/*
 * Activity base that reports each resume and pause to StatService after the framework's own
 * lifecycle handling.
 */
package com.tencent.stat;

import android.app.Activity;

public class EasyActivity extends Activity {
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
