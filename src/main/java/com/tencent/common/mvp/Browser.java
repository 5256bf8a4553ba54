/*
 * View-side contract that receives a view, an action listener, data and a visibility flag, and is
 * told when its view is destroyed.
 */
package com.tencent.common.mvp;

import android.view.View;

public interface Browser<DataSrc> {

    void attachView(View view);

    void setActionListener(ViewActionListener l);

    void setData(DataSrc t);

    void setUserVisible(boolean visible);

    boolean isUserVisible();

    void onDestroyView();
}
