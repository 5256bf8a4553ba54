/*
 * Shows a weapon-property comparison section: a seek bar with six stops (levels 0 to 5) above a
 * list whose rows each compare two values of one sub-property. setCompareData stores a SparseArray
 * of rows keyed by level, stores the chosen level, then calls refresh. bindHolder builds a fresh
 * BaseItemAdapter from the rows for the current level and wires the seek bar so that releasing it
 * snaps to a level and swaps the rows. Each row is a SubPropertyItem bound from a CompareItemData,
 * whose pair of SubProperty values always has non-null halves. Row padding comes from one static
 * helper shared by all instances.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.util.SparseArray;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.common.base.BaseApp;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ListItemPaddingHelper;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.dslist.WrapContentListView;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.dsutils.misc.MiscUtils;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;

import java.util.ArrayList;
import java.util.List;

public class WeaponPropertyCompareSectionViewAdapter extends ViewAdapter {
    /**
     * Always null; it is handed to the item builder and the adapter as their bundle argument.
     */
    private final Bundle bundle = null;

    /**
     * The currently selected level; setCompareData keeps it within 0..5 and the seek bar listener
     * rewrites it, so a later bind sets the bar back to the last level the user chose.
     */
    @IntRange
    private int propertyLevel = 0;
    /**
     * Rows per level, keyed by level; never null because setCompareData swaps a null argument for
     * an empty array.
     */
    @NonNull
    private SparseArray<List<CompareItemData>> compareItems = new SparseArray<>();

    /**
     * One builder, shared by buildItems and the adapter, that inflates the sub-property row layout
     * into SubPropertyItem instances.
     */
    private final ItemBuilder itemBuilder = SimpleItemBuilder.createDefault(R.layout.layout_weapon_compare_sub_property, SubPropertyItem.class);

    public WeaponPropertyCompareSectionViewAdapter(Context context) {
        super(context, R.layout.layout_weapon_compare_property_compare_section);
    }

    /**
     * Replaces the data and the level, then calls refresh; the level goes through MiscUtils.clamp
     * with bounds 0 and 5, the same range the seek bar's 0..50 scale maps to.
     */
    public void setCompareData(SparseArray<List<CompareItemData>> items, @IntRange int propertyLevel) {
        this.compareItems = items != null ? items : new SparseArray<>();
        this.propertyLevel = MiscUtils.clamp(propertyLevel, 0, 5);
        refresh();
    }

    public void setCompareData(SparseArray<List<CompareItemData>> items) {
        setCompareData(items, 0);
    }

    private List<BaseItem> buildItems(int propertyLevel) {
        // A level with no entry yields an empty list, so the section shows no rows instead of
        // failing.
        List<CompareItemData> dataList = compareItems.get(propertyLevel, new ArrayList<CompareItemData>());
        return FPUtils.map(dataList, new FPUtils.MapOp<CompareItemData, BaseItem>() {
            @Override
            public BaseItem apply(CompareItemData sub) {
                return itemBuilder.createItem(context, bundle, sub);
            }
        });
    }

    @Override
    protected void bindHolder(ViewHolder vh, boolean hasChildren) {
        // A new adapter is made on every bind; the listener below captures this instance, so
        // seek-bar changes update the list of the view it was bound to.
        final BaseItemAdapter adapter = new BaseItemAdapter(context, buildItems(propertyLevel), itemBuilder, bundle, null);

        ((WrapContentListView) vh.findView(R.id.property_compare_list_view)).setAdapter(adapter);

        final SeekBar seekBar = (SeekBar) vh.findView(R.id.seek_bar_view);
        // The bar runs 0..50 in steps of 10 per level, so level 3 shows as progress 30.
        seekBar.setMax(50);
        seekBar.setProgress(propertyLevel * 10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rounds to the nearest level: progress 27 gives 2.7 + 0.5 = 3.2, truncated to 3;
                // progress 24 gives 2.9, truncated to 2.
                propertyLevel = (int) ((float) seekBar.getProgress() / 10f + 0.5f);
                // Snaps the thumb to the exact position of the level, for example 30 for level 3.
                seekBar.setProgress(propertyLevel * 10);
                // Only the rows are replaced; the section view itself is not rebound.
                adapter.replaceItems(buildItems(propertyLevel));
            }
        });
    }

    private static ListItemPaddingHelper paddingHelper;

    /**
     * Built on the first call from the application's resources and then reused by every row of
     * every instance; applyPadding receives each row's position and the row count.
     */
    private static ListItemPaddingHelper getPaddingHelper() {
        if (paddingHelper == null) {
            Context mainContext = BaseApp.getInstance();
            final Resources res = mainContext.getResources();
            paddingHelper = new ListItemPaddingHelper.Builder()
                    .setTopPadding(res.getDimensionPixelSize(R.dimen.weapon_compare_section_first_item_mg_t))
                    .setBottomPadding(res.getDimensionPixelSize(R.dimen.weapon_compare_section_last_item_mg_b))
                    .setSpacing(res.getDimensionPixelSize(R.dimen.weapon_compare_section_item_gap))
                    .build();
        }
        return paddingHelper;
    }

    private static class SubPropertyItem extends BaseItem {
        public SubPropertyItem(Context context,
                               Bundle data,
                               Object itemData,
                               ItemMetaData metaData,
                               int itemType,
                               String itemGroup) {
            super(context, data, itemData, metaData, itemType, itemGroup);
        }

        @Override
        public void onClick(Context context) {
        }

        @Override
        protected void onBindView(ViewHolder vh, int position, int count, boolean showDivider) {
            // buildItems always passes a CompareItemData, whose constructor guarantees a non-null
            // name and non-null halves, so no null checks follow.
            CompareItemData itemData = (CompareItemData) this.data;
            vh.setText(R.id.sub_property_name_view, itemData.name);
            // Ties count as not leading, so with totals 35 and 35 the second (green) value text is
            // the selected one.
            boolean isLeading = itemData.isLeading();

            ProgressBar purchasedProgressBarView = (ProgressBar) vh.findView(R.id.orange_progress_bar_view);
            // Bar progress is the raw total base + bonus; for example, base 30 with bonus 5 gives
            // 35.
            purchasedProgressBarView.setProgress(itemData.values.first.getTotal());

            TextView sumValueView = (TextView) vh.findView(R.id.orange_progress_value_view);
            sumValueView.setText(itemData.values.first.getDisplayText());
            sumValueView.setSelected(isLeading);

            ProgressBar defaultProgressBarView = (ProgressBar) vh.findView(R.id.green_progress_bar_view);
            defaultProgressBarView.setProgress(itemData.values.second.getTotal());

            TextView defaultValueView = (TextView) vh.findView(R.id.green_progress_value_view);
            defaultValueView.setText(itemData.values.second.getDisplayText());
            defaultValueView.setSelected(!isLeading);

            // Padding depends on the row's position and the row count, so it is set on each bind.
            WeaponPropertyCompareSectionViewAdapter.getPaddingHelper().applyPadding(vh.getRootView(), position, count);
        }
    }

    /**
     * 分量数据
     */
    public static class SubProperty {
        /**
         * Shared zero value that CompareItemData substitutes for any missing half; its total is 0
         * and its text is "0".
         */
        public final static SubProperty EMPTY = new SubProperty();

        /**
         * 基础
         */
        public final int base;
        /**
         * 加成
         */
        public final int bonus;

        public SubProperty(int base, int bonus) {
            this.base = base;
            this.bonus = bonus;
        }

        public SubProperty() {
            this(0, 0);
        }

        /**
         * @return 基础 + 加成
         */
        public int getTotal() {
            return base + bonus;
        }

        /**
         * Shows the bonus only when it is non-zero: base 30 with bonus 0 gives "30", and base 30
         * with bonus 5 gives "30+5".
         */
        public String getDisplayText() {
            return bonus == 0
                    ? String.format("%s", base)
                    : String.format("%s+%s", base, bonus);
        }

    }

    /**
     * 对比数据
     */
    public static class CompareItemData {
        @NonNull
        public final String name;
        @NonNull
        public final Pair<SubProperty, SubProperty> values;

        public CompareItemData(String name, Pair<SubProperty, SubProperty> value) {
            this.name = StringUtil.nullToEmpty(name);
            final Pair<SubProperty, SubProperty> emptyPair = Pair.create(SubProperty.EMPTY, SubProperty.EMPTY);

            if (value == null) {
                this.values = emptyPair;
            } else {
                this.values = Pair.create(
                        value.first != null ?  value.first : SubProperty.EMPTY,
                        value.second != null ? value.second : SubProperty.EMPTY);
            }
        }

        /**
         * @return {@code true}，如果第一项的总值大于第二项的总值
         */
        public boolean isLeading() {
            // Strictly greater, so equal totals return false.
            return values.first.getTotal() > values.second.getTotal();
        }
    }
}
