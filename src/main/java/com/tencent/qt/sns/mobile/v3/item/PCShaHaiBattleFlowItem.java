/*
 * Renders one battle record, a BattleFlushInfo held as data, as a card that opens a detail screen
 * on click. onBindView fills a card layout with several columns. It hides the kill/death middle
 * column and uses a second middle column for target kills, puts the rank on the right, always
 * shows the arrow, and sets a 12dp bottom margin only when that is enabled. onClick needs a
 * GameRole taken from the item's args. Both display flags must be set before binding to take
 * effect.
 */
package com.tencent.qt.sns.mobile.v3.item;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.protocol.cf_data_proxy_extra_protos.BattleFlushInfo;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.activity.PCShahaiBattleFlowDetailActivity;
import com.tencent.qt.sns.mobile.v3.PCBattleCommon;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.zone.GameRole;

public class PCShaHaiBattleFlowItem extends BaseItem {
    /**
     * Both flags start false and are read only in onBindView, so a change appears at the next
     * bind.
     */
    private boolean bottomMarginEnabled;
    private boolean timestampVisible;

    public PCShaHaiBattleFlowItem(Context context, Bundle args, Object data, ItemMetaData metaData, int viewType, String listType) {
        super(context, args, data, metaData, viewType, listType);
    }

    public void setTimestampVisible(boolean timestampVisible) {
        this.timestampVisible = timestampVisible;
    }

    public void setBottomMarginEnabled(boolean bottomMarginEnabled) {
        this.bottomMarginEnabled = bottomMarginEnabled;
    }

    @Override
    public void onClick(Context context) {
        // Any exception, such as data that is not a BattleFlushInfo, is caught and printed so it
        // does not leave this method.
        try {
            BattleFlushInfo info = (BattleFlushInfo) data;
            GameRole role = BattleCommon.getGameRole(args);
            // Without a role from args, nothing opens and no event is reported.
            if (role != null) {
                PCShahaiBattleFlowDetailActivity.start(context, role, info);
                CFMTAHelper.reportEvent("pc_battle_shahai_card_click");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBindView(ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        bindTimestamp(holder, groupPosition, childPosition, isLastChild);
        bindPicture(holder, groupPosition, childPosition, isLastChild);
        bindLeftTexts(holder, groupPosition, childPosition, isLastChild);
        bindMiddleTexts(holder, groupPosition, childPosition, isLastChild);
        bindTargetKills(holder);
        bindRightTexts(holder, groupPosition, childPosition, isLastChild);
        bindArrowIcon(holder, groupPosition, childPosition, isLastChild);
        bindContentMargin(holder);
    }

    private void bindContentMargin(ViewHolder holder) {
        RelativeLayout contentContainerView = (RelativeLayout) holder.findView(R.id.content_container_view);
        // The cast requires the container's parent to use LinearLayout params. Setting the params
        // back applies the new margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentContainerView.getLayoutParams();
        int margin = DeviceManager.dpToPx(context, 12.0F);
        // When enabled, the margin is 12dp converted to pixels for the device; otherwise it is 0.
        // The margin is written on every bind so a reused view does not keep another item's value.
        layoutParams.bottomMargin = !bottomMarginEnabled ? 0 : margin;
        contentContainerView.setLayoutParams(layoutParams);
    }

    private void bindTimestamp(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        TextView timeStampView = (TextView) holder.findView(R.id.timestamp_view);
        timeStampView.setVisibility(timestampVisible ? View.VISIBLE : View.GONE);

        String text = getTimestampText(this);
        timeStampView.setText(text);
    }

    @NonNull
    public static String getTimestampText(PCShaHaiBattleFlowItem item) {
        if (item == null) {
            return "";
        }

        BattleFlushInfo flowInfo = (BattleFlushInfo) item.getData();
        if (flowInfo == null) {
            return "";
        }

        return BattleCommon.formatDate(NumberUtils.getIntValue(flowInfo.starttime));
    }

    private void bindPicture(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        BattleFlushInfo info = (BattleFlushInfo) data;
        int playMode = NumberUtils.getIntValue(info.play_mode);
        // play_mode is converted to an int and mapped to an icon url by PCBattleCommon. The
        // default icon resource is passed to the loader as well.
        String modeIconUrl = PCBattleCommon.buildGameModeIconUrl(playMode);
        ImageView picView = (ImageView) holder.findView(R.id.pic_view);
        TGPImageLoader.displayImage(modeIconUrl, picView, R.drawable.image_default_icon);
    }

    protected void bindLeftTexts(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        BattleFlushInfo info = (BattleFlushInfo) data;

        String playModeName = ByteStringUtils.utf8OrEmpty(info.play_mode_name);
        holder.setText(R.id.left_top_text_view, playModeName);

        // starttime is passed to BattleCommon.formatTime unchanged.
        String time = BattleCommon.formatTime(info.starttime);
        holder.setText(R.id.left_bottom_text_view, time);
    }

    /**
     * Hides all three views of the kill/death middle column in this layout. This step and the
     * other text steps are protected, so a subclass can override them to fill those views.
     */
    protected void bindMiddleTexts(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        TextView middleTopTextView = (TextView) holder.findView(R.id.middle_top_text_view);
        TextView middleBottomTextView = (TextView) holder.findView(R.id.middle_bottom_text_view);
        ImageView middleBottomImageView = (ImageView) holder.findView(R.id.middle_bottom_icon_view);

        middleTopTextView.setVisibility(View.GONE);
        middleBottomImageView.setVisibility(View.GONE);
        middleBottomTextView.setVisibility(View.GONE);
    }

    /**
     * Shows the target kill count in the second middle column. Its label view is made visible
     * explicitly.
     */
    protected void bindTargetKills(final ViewHolder holder) {
        BattleFlushInfo battleFlushInfo = (BattleFlushInfo) data;
        TextView top = (TextView) holder.findView(R.id.middle_top_text_view_1);
        TextView bottom = (TextView) holder.findView(R.id.middle_bottom_text_view_1);

        top.setTextColor(getAccentColor());
        top.setText(NumberUtils.integerToString(battleFlushInfo.tar_kill_cnt));

        bottom.setVisibility(View.VISIBLE);
        bottom.setText("淘汰数");
    }

    protected void bindRightTexts(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        BattleFlushInfo battleFlushInfo = (BattleFlushInfo) data;
        TextView top = (TextView) holder.findView(R.id.right_top_text_view);
        TextView bottom = (TextView) holder.findView(R.id.right_bottom_text_view);

        top.setTextColor(getAccentColor());
        top.setText(NumberUtils.integerToString(battleFlushInfo.my_ranks));

        bottom.setText("排名");
    }

    protected int getAccentColor() {
        return context.getResources().getColor(R.color.common_color_1);
    }

    private void bindArrowIcon(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        // The arrow is always shown here. This card opens a detail screen from onClick rather than
        // expanding.
        holder.findView(R.id.right_arrow_icon_view).setVisibility(View.VISIBLE);
    }
}
