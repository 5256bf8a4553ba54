/*
 * Callbacks for a view becoming ready and for adapter item clicks, the latter returning a result
 * object.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.view.View;
import android.widget.AdapterView;

public interface HeaderFooterSupported {

    abstract public void onViewReady(View view);

    abstract public Object onAdapterItemClick(AdapterView<?> adapterView, View view, int i, long l);
}
