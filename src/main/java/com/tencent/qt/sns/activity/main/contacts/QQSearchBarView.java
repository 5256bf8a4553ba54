/*
 * Header view that inflates the search bar layout into itself, sets its hint text to searching by
 * QQ number to add friends, and opens SearchFriendActivity with the constructor's context when the
 * search area is tapped.
 */
package com.tencent.qt.sns.activity.main.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.SearchFriendActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

/**
 * 搜索栏View
 */
public class QQSearchBarView extends LinearLayout {
    private Context  context;
    @InjectView(id = R.id.tv_search)
    private TextView searchText;

    @InjectView(id = R.id.search_view)
    private View searchView;

    public QQSearchBarView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_serach_bar, this);
        // Must run after inflate, because the annotated fields are looked up among the children it
        // adds to this view.
        InjectUtil.injectViews(this, this);

        searchText.setText("搜索QQ号加好友");
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the context saved in the constructor rather than the clicked view's
                // context.
                SearchFriendActivity.start(QQSearchBarView.this.context);
            }
        });

    }
}
