/*
 * A fragment that shows the loading_view layout; its content-view hook adds nothing beyond the
 * CFFragment base behavior.
 */
package com.tencent.qtcf.grabzone.crazyzone;

import android.view.View;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;

public class LoadingFragment extends CFFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.loading_view;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
    }
}
