/*
 * Holds the four views of one member list row. The annotations name its row layout and the view id
 * for each field, and MemberAdapter fills the fields in bindView.
 */
package com.tencent.qt.sns.activity.cfteam;

import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

/**
 * 成员列表项
 */
@ContentView(layoutId = R.layout.listitem_team_member)
public class TeamMemberViewHolder extends BaseViewHolder {

    /**
     * Shows the member's avatar, loaded by TGPImageLoader when a URL is present.
     */
    @InjectView(viewId = R.id.rank_icon)
    public RoundedImageView rankIcon;

    @InjectView(viewId = R.id.tv_nickname)
    public TextView nicknameText;

    @InjectView(viewId = R.id.tv_contribution)
    public TextView contributionText;

    @InjectView(viewId = R.id.tv_occupation)
    public TextView occupationText;

}
