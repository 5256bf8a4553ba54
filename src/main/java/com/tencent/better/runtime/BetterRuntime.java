package com.tencent.better.runtime;

import android.content.Intent;

/**
 * Holds what the app tells the runtime at start-up: its delegate and the intent of its main
 * screen.
 */
public class BetterRuntime {

    /** The app's hooks into the runtime. */
    public interface Delegate {
    }

    private static Delegate delegate;
    private static Intent mainIntent;

    public static void setDelegate(Delegate runtimeDelegate) {
        delegate = runtimeDelegate;
    }

    public static Delegate getDelegate() {
        return delegate;
    }

    public static void setMainIntent(Intent intent) {
        mainIntent = intent;
    }

    /** A copy of the main screen's intent, or null before it was set. */
    public static Intent getMainIntent() {
        return mainIntent == null ? null : new Intent(mainIntent);
    }
}
