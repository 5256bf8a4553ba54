/*
 * Adapts an Activity to drive a single ViewChipRoot. attach builds the root with this proxy as its
 * host and creates it, createView builds the root's view, and the other methods forward lifecycle
 * calls. Calls must come in the order attach, createView, then start through destroy, because the
 * root builds its view only while Created and every forward uses the root that destroy clears.
 */
package com.tencent.chip;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class ChipHostProxy implements ViewChipHost
{
    private ViewChipRoot root;
    private Activity activity;
    private WeakReference<ViewChip> requester;

    public ChipHostProxy(Activity activity) {
        this.activity = activity;
    }

    public void attach() {
        root = new ViewChipRoot(activity);
        root.attachHost(this);
        root.create();
    }

    public View createView() {
        FrameLayout fl = new FrameLayout(activity);
        return root.createView(fl);
    }

    public void start() {
        root.start();
    }

    public void resume() {
        root.resume();
    }

    public void pause() {
        root.pause();
    }

    public void stop() {
        root.stop();
    }

    public void destroy() {
        root.destroy();
        root.detach();
        root = null;
        activity = null;
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if(requester != null) {
            ViewChip chip = requester.get();
            if(chip != null) {
                chip.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.w("ChipHostProxy", "Requester released before activity result !");
            }
        }
        // Cleared after every dispatch, so a stored requester receives at most one result.
        requester = null;
    }
}
