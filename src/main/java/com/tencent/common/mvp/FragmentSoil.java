/*
 * Receives fragment seeds together with the child fragment manager that should host them.
 */
package com.tencent.common.mvp;

import android.support.v4.app.FragmentManager;

public interface FragmentSoil {
    void attachSeeds(FragmentManager fm, FragmentSeed... seeds);
}
