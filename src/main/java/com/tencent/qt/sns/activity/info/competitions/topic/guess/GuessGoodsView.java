/*
 * Compound view that lists at most three exchange records, plus a link to the full list. setData
 * clears the rows and rebuilds them from an internal copy of the records. Each row is inflated
 * from a layout and followed by a thin divider. The link opens the exchange list for the session
 * account.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

import java.util.ArrayList;
import java.util.List;

public class GuessGoodsView extends LinearLayout {

    private LinearLayout container;
    private TextView viewAllText;
    private Context context;
    /**
     * Internal copy, capped at three entries and replaced on each setData call.
     */
    private List<ExchangeInfo> records = new ArrayList<>();

    public GuessGoodsView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public GuessGoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Null input is ignored and keeps the current rows. An empty list clears them.
     */
    public void setData(List<ExchangeInfo> records) {
        if (records != null) {
            container.removeAllViews();
            this.records.clear();
            // For example, with five records only the first three are copied. addAll copies them
            // out of the subList view into this list.
            if (records.size() > 3) {
                this.records.addAll(records.subList(0, 3));
            } else {
                this.records.addAll(records);
            }
            addRecords();
        }
    }

    private void initView() {
        View.inflate(context, R.layout.view_guess_goods_records, this);
        container = (LinearLayout) findViewById(R.id.ll_container);
        viewAllText = (TextView) findViewById(R.id.tv_view_all);
        viewAllText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GuessUserExchangeListActivity.start(context, AuthorizeSession.getInstance().getSessionId());
            }
        });
    }

    private void addRecords() {
        for (ExchangeInfo item : this.records) {
            addRecordView(item);
        }
    }

    private void addRecordView(ExchangeInfo item) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_mine_goods, null);
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        TextView timeView = (TextView) view.findViewById(R.id.tv_exchange_time);
        TextView roleView = (TextView) view.findViewById(R.id.tv_role);
        // The quantity follows the name in parentheses in orange. A null field appears as the text
        // "null", because String.format prints nulls that way.
        nameView.setText(Html.fromHtml(String.format("%s<font color=\"#ea5d31\">(%s)</font>", item.goodsName, item.quantity)));
        roleView.setText(item.roleName + "|" + item.areaName);
        timeView.setText(item.exchangeTime);
        container.addView(view);
        View divider = new View(getContext());
        LinearLayout.LayoutParams dividerLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height of 2 is in raw pixels, while the left margin is converted from dp. A divider
        // follows every row, including the last one.
        dividerLp.height = 2;
        dividerLp.leftMargin = DeviceManager.dpToPx(getContext(), 15);
        divider.setBackgroundColor(getResources().getColor(R.color.mall_divider));
        container.addView(divider, dividerLp);
    }
}
