package com.tencent.qt.sns.mobile.battle.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.util.inject.ContentView;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;
import com.tencent.uicomponent.BaseViewHolder;

/**
 * Holder for one gun rank row. Each public field is paired by its annotation with a view id in the
 * mobile_battle_user_gun_rank_item layout, so field types must match the views under those ids.
 */
@ContentView(a = R.layout.mobile_battle_user_gun_rank_item)
public class UserGunRankItemViewHolder extends BaseViewHolder {
    @InjectView(a = R.id.tv_rank_num)
    public TextView rankNumView;
    @InjectView(a = R.id.iv_rank_tag)
    public ImageView rankTagView;
    @InjectView(a = R.id.iv_gun)
    public ImageView gunImageView;
    @InjectView(a = R.id.tv_win_percent_count)
    public TextView winPercentView;
    @InjectView(a = R.id.tv_gun_name)
    public TextView gunNameView;
    @InjectView(a = R.id.tv_killed)
    public TextView killedView;
    @InjectView(a = R.id.tv_kd)
    public TextView kdView;
    @InjectView(a = R.id.pb_win)
    public ProgressBar winProgressBar;
    @InjectView(a = R.id.tv_progress_title)
    public TextView progressTitleView;


    @InjectView(a = R.id.right_content_view)
    public View rightContentView;
    @InjectView(a = R.id.right_bottom_content_view)
    public View rightBottomContentView;
}
