/*
 * Generic lazy-loading fragment base for paged lists; its only override forwards onActivityCreated
 * to LazyLoadFragment unchanged.
 */
package com.tencent.tgp.component.pageable;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.common.base.LazyLoadFragment;

public abstract class PageableFragment<ListItemData> extends LazyLoadFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
