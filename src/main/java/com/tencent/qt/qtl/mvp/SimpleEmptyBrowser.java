/*
 * Shows or hides an empty-state view and fills its hint text. The chosen text depends on the error
 * flag, and clicking the view calls the retry listener only when the fixed retry hint is
 * displayed.
 */
package com.tencent.qt.qtl.mvp;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.mvp.base.EmptyBrowser;
import com.tencent.gpcd.framework.lol.R;

public class SimpleEmptyBrowser implements EmptyBrowser {
    private Context context;
    private View.OnClickListener retryListener;
    private View emptyView;
    /**
     * Recorded even when no empty view is set, so isEmptyVisible reflects the last state passed
     * in.
     */
    private boolean visible;
    private CharSequence emptyHint;
    private CharSequence errorHint;

    public static final CharSequence retryHint;

    static {
        // The first seven characters and characters 7 to 13 get two different colours.
        SpannableStringBuilder ssb = new SpannableStringBuilder("内容加载失败,点击重新加载");
        ssb.setSpan(new ForegroundColorSpan(0xff949292), 0, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(0xffbd9955), 7, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        retryHint = ssb;
    }

    public SimpleEmptyBrowser(Context context, View.OnClickListener retryListener) {
        this.context = context;
        this.retryListener = retryListener;
    }

    @Override
    public void updateEmptyState(boolean empty, boolean error) {
        this.visible = empty;
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            if (empty) {
                // The empty view itself is used when it is a TextView, otherwise its empty_hint
                // child.
                TextView hintView = !(emptyView instanceof TextView) ? (TextView) emptyView.findViewById(R.id.empty_hint) : (TextView) emptyView;
                if (hintView != null) {
                    // error=true shows the emptyHint field, or hint_empty_normal if that is null;
                    // error=false shows errorHint, or retryHint if that is null. The local
                    // emptyHint shadows the field.
                    CharSequence hint = emptyHint != null ? emptyHint : context.getString(R.string.hint_empty_normal);
                    CharSequence emptyHint = errorHint != null ? errorHint : retryHint;
                    if (!error) hint = emptyHint;
                    hintView.setText(hint);
                    // Any other hint clears the click listener, so a stale retry listener cannot
                    // stay attached.
                    emptyView.setOnClickListener(retryHint.equals(hint) ? retryListener : null);
                }
            }
        }
    }

    @Override
    public boolean isEmptyVisible() {
        return visible;
    }

    public void setEmptyView(View view) {
        emptyView = view;
    }

}
