package com.tencent.qtcf.step;

import android.app.Application;

public class CFContextAccessor {

    /**
     * You must invoke this method whenever calling {@link com.tencent.qtcf.step.CFContext} at application start.
     */
    public static void initialize(Application application) {
        // create must come before start, because start reads the static instance.
        CFContext.create(application).start();
    }
}
