/*
 * Binds one badge group into a cell of a grid whose column count and edge padding come from
 * resources. Each cell shows the group's icon, half transparent when not owned, with its title and
 * description. The cell's button is labelled and styled from the owned and main-badge flags, and
 * dispatches interaction 1 only for an owned group that is not the main badge. Tapping the cell
 * reports the click and opens BadgeGroupDialog at the group's outside badge index. The right and
 * bottom split lines are hidden on the last column and last row, and inset by the padding at the
 * grid's outer edges.
 */
package com.tencent.qt.sns.activity.collector.item;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.CollectorReportHelper;
import com.tencent.qt.sns.activity.collector.pojo.BadgeGroup;
import com.tencent.qt.sns.activity.collector.viewadapter.BadgeGroupDialog;

public class GridBadgeItem extends BaseItem {
    private final int columnCount;
    private final int padding;

    public GridBadgeItem(Context context, Bundle extra, Object data, ItemMetaData metaData, int position, String dispType) {
        super(context, extra, data, metaData, position, dispType);
        this.columnCount = context.getResources().getInteger(R.integer.collector_badge_grid_column_count);
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.collector_badge_grid_padding);
    }

    @Override
    public void onClick(final Context context) {
        final BadgeGroup group = (BadgeGroup) this.data;
        CollectorReportHelper.reportBadgeDetailClick(CollectorReportHelper.ClickSource.CS_BADGE_GROUP_LIST);
        BadgeGroupDialog dialog = new BadgeGroupDialog(context);
        dialog.showBadges(group.getBadgeList(), group.getOutsideBadgeIdx());
        dialog.show();
    }

    @Override
    protected void onBindView(ViewHolder holder, int position, int size, boolean flipping) {
        final BadgeGroup group = (BadgeGroup) this.data;
        final ImageView gridBadgeIcon = (ImageView) holder.findView(R.id.pic_view);
        ImageLoader.getInstance().displayImage(group.getPicUrl(),
                gridBadgeIcon,
                CollectorCommon.displayOptionsFor(R.drawable.collector_badge_icon_default));
        // Owned groups draw at full opacity and locked ones at 0.5, so ownership shows on the icon
        // as well as on the button.
        gridBadgeIcon.setAlpha(group.hasGotByMyself() ? 1.0f : 0.5f);
        holder.setText(R.id.title_view, group.getTitle());
        holder.setText(R.id.desc_view, group.getDesc());
        CheckedTextView ctv = (CheckedTextView) holder.findView(R.id.btn_view);
        // Owned and main gives the label already shown; owned but not main gives show badge; not
        // owned gives locked. checked marks ownership and selected marks the main badge, for the
        // button's drawable states.
        ctv.setText(group.hasGotByMyself() ? (group.isMainBadge() ? "已展示" : "展示徽章") : "未解锁");
        ctv.setChecked(group.hasGotByMyself());
        ctv.setSelected(group.isMainBadge());
        ctv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                // Only an owned group that is not yet the main badge can be chosen; other clicks
                // are ignored.
                if (group.hasGotByMyself() && !group.isMainBadge()) {
                    dispatchInteract(1);
                }
            }
        });

        bindRightSplitLine(holder, position, size, flipping);
        bindBottomSplitLine(holder, position, size, flipping);
    }

    private void bindRightSplitLine(ViewHolder holder, int position, int size, boolean flipping) {
        View rightSplit = holder.findView(R.id.right_column_split_line_view);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightSplit.getLayoutParams();
        // With 3 columns and 7 items, position 6 gives row 6/3 = 2, which is the last of (7+2)/3 =
        // 3 rows, and column 6%3 = 0. Its right line stays visible, and its bottom line is hidden
        // with a left margin equal to the padding.
        rightSplit.setVisibility(isLastColumn(position) ? View.INVISIBLE : View.VISIBLE);
        lp.topMargin = isFirstRow(position) ? this.padding : 0;
        lp.bottomMargin = isLastRow(position, size) ? this.padding : 0;
        // The layout params were changed in place, so a new layout pass is requested to apply the
        // new margins.
        rightSplit.requestLayout();
    }

    private void bindBottomSplitLine(ViewHolder holder, int position, int size, boolean flipping) {
        View bottomSplit = holder.findView(R.id.bottom_row_split_line_view);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomSplit.getLayoutParams();
        bottomSplit.setVisibility(isLastRow(position, size) ? View.INVISIBLE : View.VISIBLE);
        lp.leftMargin = isFirstColumn(position) ? this.padding : 0;
        lp.rightMargin = isLastColumn(position) ? this.padding : 0;
        bottomSplit.requestLayout();
    }

    private boolean isFirstRow(int position) {
        return isInRow(0, position);
    }

    private boolean isLastRow(int position, int size) {
        return isInRow(rowCount(size) - 1, position);
    }

    private int rowCount(int size) {
        // Ceiling division: 7 items in 3 columns give (7+2)/3 = 3 rows, and 6 items give 2.
        return columnCount == 0 ? Integer.MAX_VALUE : (size + columnCount - 1) / columnCount;
    }

    private boolean isFirstColumn(int position) {
        return isInColumn(0, position);
    }

    private boolean isLastColumn(int position) {
        return isInColumn(columnCount - 1, position);
    }

    private boolean isInRow(int r, int position) {
        // Integer division gives the zero-based row: with 3 columns, positions 3 to 5 are row 1.
        return (position / columnCount) == r;
    }

    private boolean isInColumn(int c, int position) {
        // The remainder gives the zero-based column: with 3 columns, position 5 is column 2, the
        // last one.
        return position % columnCount == c;
    }
}
