/*
 * Binds one battle-role card from layout_mobile_battle_role. bindHolder pulls the nickname, rank
 * picture, rank text, ladder icon and ladder text, plus both click listeners, from abstract
 * getters that each subclass supplies. Subclasses hold the data, and this class only places it
 * into the views.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;

public abstract class BaseBattleRoleViewAdapter extends ViewAdapter {

    public BaseBattleRoleViewAdapter(Context context) {
        super(context, R.layout.layout_mobile_battle_role);
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean has_bound) {
        // 角色信息
        holder.setText(R.id.nick_name_view, this.getNickName());
        // The image loader gets its placeholder from getRankDefaultIcon, which subclasses may
        // override to change the rank fallback.
        TGPImageLoader.displayImage(this.getRankPicUrl(), (ImageView) holder.findView(R.id.rank_pic_view), this.getRankDefaultIcon());
        holder.setText(R.id.rank_name_and_level_view, this.getRankName());
        holder.findView(R.id.rank_pic_view).setOnClickListener(this.getRankPicClickListener());
        // 天梯信息
        String ladderUrl = this.getLadderIconUrl();
        ImageView mIvLadder = (ImageView) holder.findView(R.id.iv_ladder);
        // A null or empty ladder URL hides both ladder views with INVISIBLE, which keeps their
        // space in the layout. Otherwise the text, image and listener are set before both views
        // are shown again.
        if (TextUtils.isEmpty(ladderUrl)) {
            holder.setVisibility(R.id.iv_ladder, View.INVISIBLE);
            holder.setVisibility(R.id.tv_ladder, View.INVISIBLE);
        } else {
            holder.setText(R.id.tv_ladder, this.getLadderText());
            TGPImageLoader.displayImage(ladderUrl, mIvLadder, R.drawable.ladder_default_icon);
            holder.findView(R.id.iv_ladder).setOnClickListener(this.getLadderClickListener());
            holder.setVisibility(R.id.iv_ladder, View.VISIBLE);
            holder.setVisibility(R.id.tv_ladder, View.VISIBLE);
        }
    }

    protected abstract String getNickName();

    protected abstract String getRankPicUrl();

    protected int getRankDefaultIcon() {
        return R.drawable.rank_level_default_icon;
    }

    protected abstract String getRankName();

    protected abstract View.OnClickListener getRankPicClickListener();

    protected abstract String getLadderText();

    protected abstract String getLadderIconUrl();

    protected abstract View.OnClickListener getLadderClickListener();
}
