/*
 * Lists survival rankings in a vertical section. The constructor passes the title, body and item
 * layouts, item class, empty-list message, item click listener, see-all label and see-all listener
 * to the parent. Each bind then writes the rank type name into its view.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.view.View;

import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.item.MobileSurvivalRankItem;

import io.reactivex.annotations.NonNull;

public class MobileSurvivalRankSectionViewAdapter extends VertListSectionViewAdapter {
    @NonNull
    private String rankTypeName = "";

    public MobileSurvivalRankSectionViewAdapter(Context context, View.OnClickListener onClickListener, View.OnClickListener seeAllListener) {
        // The parent receives a null in place of a Bundle, so the ranking items get no extras.
        super(context,"求生排行", R.layout.layout_mobile_survival_rank_section_body,
                R.layout.layout_mobile_survival_rank_item_v2, MobileSurvivalRankItem.class,
                null, "暂无数据，敬请期待",
                onClickListener, "查看全部排行", seeAllListener);
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean init) {
        // The parent binds the list, empty state and footer first; only the rank type label is
        // added here.
        super.bindHolder(holder, init);
        holder.setText(R.id.rank_type_name_view, rankTypeName);
    }
}
