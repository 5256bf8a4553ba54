/*
 * Holds an Android Context and a Factory. The constructor installs a DefaultViewChipFactory, which
 * setFactory can later replace.
 */
package com.tencent.chip.inflater;

import android.content.Context;

/**
 * Chip解析工场
 */
public class ViewChipInflater {

    public interface Factory {
    }

    private Context context;
    private Factory factory;

    public ViewChipInflater(Context context) {
        this.context = context;
        setFactory(new DefaultViewChipFactory());
    }

    public void setFactory(Factory factory) {
        this.factory = factory;
    }


}
