/*
 * Inflates a search bar into this LinearLayout and injects the annotated text and container views.
 * The text is filled with a hint read from MtaHelper config, with a default string as fallback.
 * Tapping the container opens NewsSearchActivity and records a click event.
 */
package com.tencent.qt.sns.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.NewsSearchActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

public class SearchBarView extends LinearLayout {

    @InjectView(viewId = R.id.tv_search)
    private TextView searchText;

    @InjectView(viewId = R.id.search_view)
    private View searchContainer;

    private Context context;

    public SearchBarView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_serach_bar, this);
        // Injection must follow inflate, since the annotated ids exist only once the layout is
        // added; initViews then relies on both fields being set.
        InjectUtil.injectViews(this, this);
        initViews();
    }

    public void setHint(String hint) {

    }

    private void initViews() {
        searchText.setText(MtaHelper.getConfig("news_search_hint", "大家在搜"));
        searchContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsSearchActivity.start(context);
                MtaHelper.traceEvent("资讯搜索_搜索入口点击");
            }
        });
    }

}
