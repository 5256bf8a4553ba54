/*
 * Activity that owns a ChipHostProxy and forwards each lifecycle callback and activity result to
 * it after the framework's own handling. onCreate must call attach before createView, because the
 * root builds its view only once created. The resulting view becomes the content view.
 */
package com.tencent.chip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ViewChipHostActivity extends Activity implements ViewChipHost
{
    private ChipHostProxy proxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        proxy = new ChipHostProxy(this);
        proxy.attach();
        setContentView(proxy.createView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        proxy.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        proxy.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        proxy.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        proxy.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        proxy.destroy();
        proxy = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        proxy.dispatchActivityResult(requestCode, resultCode, data);
    }
}
