/*
 * Extends the quick-page fragment with a model that the subclass builds in createModel during
 * onCreate, after argument handling, and attaches a data-change listener with an empty body.
 */
package com.tencent.wegame.quickpage;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.wegame.quickpage.model.Model;

abstract public class ListQuickPageFragment<PageEntity, DataEntity> extends QuickPageFragment {
    protected Model<PageEntity, DataEntity> model;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        model = createModel();
        model.setDataChangeNotify(new Model.DataChangeNotify() {

        });
    }

    abstract protected Model<PageEntity, DataEntity> createModel();
}
