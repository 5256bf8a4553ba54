/*
 * Binds a section header made of a fixed title and a see-all button whose visibility follows
 * setSeeAllVisible. Clicks anywhere on the header go to the caller's listener, but only while
 * see-all is visible.
 */
package com.tencent.qt.sns.mobile.battle.viewadapter;

import android.content.Context;
import android.view.View;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;

public class BattleSectionTitleViewAdapter extends ViewAdapter {
    private final String title;
    private final View.OnClickListener listener;
    private boolean seeAllVisible = false;

    public BattleSectionTitleViewAdapter(Context context, String title, View.OnClickListener listener) {
        super(context, R.layout.layout_battle_section_title);
        // A null title becomes an empty string, so setText is never given null.
        this.title = StringUtil.nullToEmpty(title);
        this.listener = listener;
    }

    public void setSeeAllVisible(boolean visible) {
        this.seeAllVisible = visible;
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean refreshMode) {
        holder.setText(R.id.section_title_view, title);
        holder.findView(R.id.see_all_btn_view).setVisibility(seeAllVisible ? View.VISIBLE : View.GONE);
        holder.getRootView().setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                 // The flag is read when the click happens, and a null listener makes the click do
                 // nothing.
                 if (seeAllVisible && listener != null) 
                	 listener.onClick(v);
            }
        });
    }
}
