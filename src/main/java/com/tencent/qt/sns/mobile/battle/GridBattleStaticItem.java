/*
 * List item that binds one BattleStaticInfo into a grid cell and draws the cell's divider lines by
 * column. onBindView fills title, value and an optional A/S badge. It then uses the position
 * modulo a resource-defined column count to hide the right divider on the last column and inset
 * the bottom divider on the outer columns. Each bind rewrites every property it touches, so
 * recycled views never keep a previous cell's state.
 */
package com.tencent.qt.sns.mobile.battle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

public class GridBattleStaticItem extends BaseItem {
    /**
     * Read from an integer resource, so it can differ by configuration; it must equal the grid's
     * actual span for the divider placement to line up.
     */
    private final int columnCount;
    private final int splitLineMargin;

    public GridBattleStaticItem(Context context, Bundle fragmentArguments, Object data, ItemMetaData itemMetaData, int viewType, String sectionId) {
        super(context, fragmentArguments, data, itemMetaData, viewType, sectionId);
        columnCount = context.getResources().getInteger(R.integer.mobile_battle_static_grid_column_count);
        // 15dp in pixels, used as the bottom divider's inset at the grid's left and right edges.
        this.splitLineMargin = DeviceManager.dpToPx(context, 15.0F);
    }


    @Override
    public void onClick(Context context) {

    }

    @Override
    protected void onBindView(ViewHolder holder, int position, int type, boolean reuse) {
        // The item's data must be a BattleStaticInfo, or this cast throws.
        BattleStaticInfo battleStaticInfo = ((BattleStaticInfo) this.data);
        ImageView icon = (ImageView) holder.findView(R.id.iv_tag_icon);

        holder.setText(R.id.tv_title, battleStaticInfo.title);
        holder.setText(R.id.tv_value, battleStaticInfo.value);
        // Starting hidden means a recycled view never shows a stale badge; INVISIBLE rather than
        // GONE keeps the icon's space in the layout.
        icon.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(battleStaticInfo.tagTitle)) {
            icon.setVisibility(View.VISIBLE);
            // Only the tags "A" and "S" have badges; any other non-empty tag leaves the icon
            // hidden.
            if (battleStaticInfo.tagTitle.equals("A")) {
                icon.setImageResource(R.drawable.icon_tag_a);
            } else if (battleStaticInfo.tagTitle.equals("S")) {
                icon.setImageResource(R.drawable.icon_tag_s);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
        }

        updateRightColumnSplitLine(holder, position, type, reuse);
        updateBottomRowSplitLine(holder, position, type, reuse);
    }

    private void updateRightColumnSplitLine(ViewHolder holder, int position, int type, boolean reuse){
        View lineView = holder.findView(R.id.right_column_split_line_view);
        // The rightmost cell of each row has no neighbour, so its vertical divider is hidden; with
        // 3 columns, positions 2, 5 and 8 hide it.
        lineView.setVisibility(isLastColumn(position) ? View.INVISIBLE : View.VISIBLE);
        lineView.requestLayout();
    }

    private void updateBottomRowSplitLine(ViewHolder holder, int position, int type, boolean reuse){
        View lineView = holder.findView(R.id.bottom_row_split_line_view);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lineView.getLayoutParams();
        // Outer cells get the inset on their outer side, so the bottom line stops short of the
        // grid edges while middle cells run edge to edge. Both margins are written on every bind,
        // resetting values left by a recycled view; with one column both are set.
        layoutParams.leftMargin = isFirstColumn(position) ? splitLineMargin : 0;
        layoutParams.rightMargin = isLastColumn(position) ? splitLineMargin : 0;
        // Editing layout params in place does not start a layout pass, so requestLayout makes the
        // new margins take effect.
        lineView.requestLayout();
    }

    private boolean isFirstColumn(int position){
        return isColumnOf(0, position);
    }

    private boolean isLastColumn(int position){
        return isColumnOf(columnCount-1, position);
    }

    private boolean isColumnOf(int expected, int position){
        // Position modulo column count gives the column index, e.g. position 7 with 3 columns is
        // column 1; this requires position 0 to be the grid's first cell.
        return position % columnCount == expected;
    }
}
