/*
 * Holds the views of one gun-ranking row: @ContentView names the row layout, and each @InjectView
 * field names the view id in that layout the field stands for. The fields are public so the code
 * filling a row can set rank, gun image, win rate, kills, KD and the win progress bar directly.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.util.inject.ContentView;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;
import com.tencent.uicomponent.BaseViewHolder;

@ContentView(R.layout.mobile_battle_user_gun_rank_item)
public class UserGunRankItemViewHolder extends BaseViewHolder {
    @InjectView(R.id.tv_rank_num)
    public TextView rankNumView;
    @InjectView(R.id.iv_rank_tag)
    public ImageView rankTagView;
    @InjectView(R.id.iv_gun)
    public ImageView gunImageView;
    @InjectView(R.id.tv_win_percent_count)
    public TextView winPercentView;
    @InjectView(R.id.tv_gun_name)
    public TextView gunNameView;
    @InjectView(R.id.tv_killed)
    public TextView killedView;
    @InjectView(R.id.tv_kd)
    public TextView kdView;
    @InjectView(R.id.pb_win)
    public ProgressBar winProgressBar;
    @InjectView(R.id.tv_progress_title)
    public TextView progressTitleView;


    @InjectView(R.id.right_content_view)
    public View rightContentView;
    @InjectView(R.id.right_bottom_content_view)
    public View rightBottomContentView;
}
