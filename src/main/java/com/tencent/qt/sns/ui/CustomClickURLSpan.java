/*
 * URL span that hands clicks to a LinkifyEx.UrlSpanClickListener when it holds one, and otherwise
 * falls back to URLSpan's default click handling.
 */
package com.tencent.qt.sns.ui;

import android.os.Parcel;
import android.text.style.URLSpan;
import android.view.View;

class CustomClickURLSpan extends URLSpan {

    public CustomClickURLSpan(String url) {
        super(url);
    }

    public CustomClickURLSpan(Parcel src) {
        super(src);
    }

    private LinkifyEx.UrlSpanClickListener clickListener;

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(widget, this);
        } else {
            super.onClick(widget);
        }
    }
}
