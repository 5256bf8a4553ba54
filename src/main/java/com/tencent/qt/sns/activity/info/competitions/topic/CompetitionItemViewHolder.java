/*
 * View holder for a topic row. The layout comes from @ContentView, and each field is bound to the
 * view id named in its @InjectView annotation. getCompetitionView obtains the view through
 * takeView. bindCompetition fills the holder and reads fromSource as the "from" value of its
 * analytics events. The first action button serves every status; the B button is shown only for
 * replays.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

@ContentView(layoutId = R.layout.guess_game_item_new)
public class CompetitionItemViewHolder extends BaseViewHolder {

    /**
     * Not injected; set once when getCompetitionView creates the holder.
     */
    public String fromSource;
    @InjectView(viewId = R.id.icon_a)
    public RoundedImageView iconA;
    @InjectView(viewId = R.id.icon_b)
    public RoundedImageView iconB;
    @InjectView(viewId = R.id.tv_name_a)
    public TextView nameA;
    @InjectView(viewId = R.id.tv_name_b)
    public TextView nameB;
    @InjectView(viewId = R.id.tv_score)
    public TextView scoreText;
    @InjectView(viewId = R.id.btn_action)
    public LinearLayout actionLayout;
    @InjectView(viewId = R.id.btn_action_img)
    public ImageView actionImage;
    @InjectView(viewId = R.id.btn_action_text)
    public TextView actionText;
    @InjectView(viewId = R.id.btn_action_b)
    public LinearLayout actionLayoutB;
    @InjectView(viewId = R.id.btn_action_b_img)
    public ImageView actionImageB;
    @InjectView(viewId = R.id.btn_action_b_text)
    public TextView actionTextB;
    @InjectView(viewId = R.id.tv_competition_name)
    public TextView competitionName;
    @InjectView(viewId = R.id.tv_join_num)
    public TextView joinNumText;
}
