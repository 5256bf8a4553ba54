/*
 * Inflates a search-bar row showing a fixed hint text. Tapping its search view starts
 * IMMsgSearchActivity with the context given at construction.
 */
package com.tencent.qt.sns.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.sns.im.chat.IMMsgSearchActivity;

public class MsgSearchBarView extends LinearLayout {

    @InjectView(viewId = R.id.tv_search)
    private TextView searchText;

    @InjectView(viewId = R.id.search_view)
    private View searchView;

    private Context context;

    public MsgSearchBarView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_serach_bar, this);
        // Injection must follow inflation so the annotated views exist before searchText and
        // searchView are used.
        InjectUtil.injectViews(this, this);
        searchText.setText("搜索消息");
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IMMsgSearchActivity.start(MsgSearchBarView.this.context);
            }
        });
    }
}
