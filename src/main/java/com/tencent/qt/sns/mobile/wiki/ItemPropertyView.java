/*
 * Shows a weapon's property rows and, for level-5 weapons, a proficiency slider whose position
 * picks a bonus tier. setWeaponLevel chooses the text color and the slider and bar drawables, so
 * it has to run before setData for them to apply. setData splits the property items: two named
 * entries feed the ammo text and their per-tier bonus lists, and the rest go to the list adapter.
 * Releasing the slider snaps it to one of five steps and stores the tier in selectedLevel. It then
 * refreshes both the rows and the ammo text from the bonus values at that tier.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.common.util.inject.ContentView;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.BaseViewHolder;
import com.tencent.uicomponent.ListAdapterEx;

import java.util.ArrayList;
import java.util.List;

public class ItemPropertyView extends LinearLayout {

    @InjectView(value = R.id.xListView)
    private ListView listView;

    @InjectView(value = R.id.ll_proficient)
    private FrameLayout proficientContainer;

    @InjectView(value = R.id.seek_bar)
    private SeekBar seekBar;

    @InjectView(value = R.id.tv_ammo)
    private TextView ammoText;

    @InjectView(value = R.id.fl_ammo)
    private FrameLayout ammoContainer;

    /**
     * Base ammo numbers taken from setData; both must be above 0 for the ammo text to be shown or
     * updated.
     */
    private int clipCount;
    private int loadedCount;

    private PropertyListAdapter adapter;

    private int textColor;

    private boolean tracking;

    /**
     * Snap targets for tiers 5 down to 1. Each margin sits halfway between two neighbouring
     * targets and decides which way a value rounds.
     */
    private static final int PROGRESS_LEVELS[] = new int[]{100, 80, 60, 40, 20};
    private static final int PROGRESS_MARGINS[] = new int[]{90, 70, 50, 30, 10};
    /**
     * Per-tier bonuses appended from the matching items' values lists; the bonus for tier n is at
     * index n - 1.
     */
    private List<Integer> clipBonuses = new ArrayList<Integer>();
    private List<Integer> loadBonuses = new ArrayList<Integer>();

    /**
     * 0 means no bonus. 1 to 5 index values at selectedLevel - 1.
     */
    private int selectedLevel;

    /**
     * Orange until setWeaponLevel picks another set; the adapter also reads this for every row's
     * bar.
     */
    private int progressDrawableRes = R.drawable.orange_seekbar_drawable;
    private int thumbDrawableRes = R.drawable.seek_thumb_orange;


    /**
     * Level 4 and level 3 get their own color and drawables, and any other level falls back to the
     * orange set. This only stores the choices; nothing is redrawn until setData or a row bind
     * reads them.
     */
    public void setWeaponLevel(int level) {

        if (level == 4) {
            textColor = getResources().getColor(R.color.common_color_24);
            progressDrawableRes = R.drawable.yellow_seekbar_drawable;
            thumbDrawableRes = R.drawable.seek_thumb_yellow;
        } else if (level == 3) {
            textColor = getResources().getColor(R.color.common_color_22);
            progressDrawableRes = R.drawable.purple_seekbar_drawable;
            thumbDrawableRes = R.drawable.seek_thumb_purple;
        } else {
            textColor = getResources().getColor(R.color.common_color_4);
            progressDrawableRes = R.drawable.orange_seekbar_drawable;
            thumbDrawableRes = R.drawable.seek_thumb_orange;
        }
    }

    /**
     * Expects a non-null gunInfo; a null propertyItems leaves the ammo text and the list
     * untouched.
     */
    public void setData(ItemDetail.GunInfo gunInfo) {

        if (gunInfo.level == 5) {
            proficientContainer.setVisibility(View.VISIBLE);

            // Drawables come from the resources chosen by setWeaponLevel, or the orange defaults
            // if it never ran.
            Drawable thumb = getResources().getDrawable(thumbDrawableRes);
            if (thumb != null) {
                seekBar.setThumb(thumb);
            }
            Drawable progressDrawable = getResources().getDrawable(progressDrawableRes);
            if (progressDrawable != null)
                seekBar.setProgressDrawable(progressDrawable);
        } else {
            proficientContainer.setVisibility(View.GONE);
        }

        if (gunInfo.propertyItems != null) {
            List<ItemDetail.PropertyItem> items = new ArrayList<ItemDetail.PropertyItem>();
            // Items are matched by exact name; any other name becomes a list row, so the two ammo
            // entries never appear in the list.
            for (ItemDetail.PropertyItem item : gunInfo.propertyItems) {
                if (item.name.equals("弹夹数")) {
                    clipCount = item.value;
                    clipBonuses.addAll(item.values);
                } else if (item.name.equals("载弹量")) {
                    loadedCount = item.value;
                    loadBonuses.addAll(item.values);
                } else {
                    items.add(item);
                }
            }
            if (clipCount > 0 && loadedCount > 0) {
                ammoText.setTextColor(textColor);
                // Renders, e.g., clip 30 and load 90 as "30" in the level color followed by "/90"
                // in white.
                ammoText.setText(Html.fromHtml(clipCount + "<font color=\"#ffffff\">/" + loadedCount + "</font>"));
            } else {
                ammoContainer.setVisibility(View.GONE);
            }
            // The height update must follow setItems because it reads the adapter count.
            adapter.setItems(items);
            updateListHeight();
        }
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_weapon_property, this);
        InjectUtil.inject(this, this);

        adapter = new PropertyListAdapter();
        listView.setAdapter(adapter);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
                // Remembers whether the latest change came from a drag; a programmatic setProgress
                // that moves the bar reports false here.
                tracking = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int val = seekBar.getProgress();
                // Snaps and refreshes only when the last change came from the user. snapProgress
                // also sets selectedLevel, which the rebound rows and the ammo text below read.
                if (tracking) {
                    seekBar.setProgress(snapProgress(val));
                    adapter.notifyDataSetChanged();

                    if (clipCount > 0 && loadedCount > 0) {
                        String clipStr;
                        String loadStr;
                        // Index selectedLevel - 1 must exist in both bonus lists; otherwise, or at
                        // tier 0, the base numbers are shown. A zero bonus prints the base alone:
                        // 30 with bonus 5 reads "30+5", and with bonus 0 it reads "30".
                        if (selectedLevel > 0 && selectedLevel <= clipBonuses.size() && selectedLevel <= loadBonuses.size()) {
                            clipStr = clipBonuses.get(selectedLevel - 1) > 0 ? clipCount + "+" + clipBonuses.get(selectedLevel - 1) : "" + clipCount;
                            loadStr = loadBonuses.get(selectedLevel - 1) > 0 ? loadedCount + "+" + loadBonuses.get(selectedLevel - 1) : "" + loadedCount;
                            ammoText.setText(Html.fromHtml(clipStr + "<font color=\"#ffffff\">/" + loadStr + "</font>"));
                        } else {
                            ammoText.setText(Html.fromHtml(clipCount + "<font color=\"#ffffff\">/" + loadedCount + "</font>"));
                        }
                    }
                }
            }
        });

    }

    private void updateListHeight() {
        // Gives the list an explicit height of 40dp per row, so 6 rows give 240dp in pixels and an
        // empty adapter gives 0. This assumes every row is 40dp tall.
        int h = adapter.getCount() > 0 ? adapter.getCount() * DeviceManager.dpToPx(CFContext.getContext(), 40) : 0;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = h;
        listView.setLayoutParams(params);
    }

    // Snaps the seek bar to the nearest proficiency step and records the selected level (0-5)
    private int snapProgress(int val) {
        // Values outside 0..100 keep their position and clear the tier.
        if (val > PROGRESS_LEVELS[0] || val < 0) {
            selectedLevel = 0;
            return val;
        }

        // Each branch covers one 20-point band and rounds at the band's midpoint. 85 lies in
        // (80,100] but is not above 90, so it snaps to 80 and tier 4; 95 snaps to 100 and tier 5.
        if (val > PROGRESS_LEVELS[1]) {
            if (exceeds(val, PROGRESS_MARGINS[0])) {
                selectedLevel = 5;
                return PROGRESS_LEVELS[0];
            } else {
                selectedLevel = 4;
                return PROGRESS_LEVELS[1];
            }
        } else if (val > PROGRESS_LEVELS[2]) {
            if (exceeds(val, PROGRESS_MARGINS[1])) {
                selectedLevel = 4;
                return PROGRESS_LEVELS[1];
            } else {
                selectedLevel = 3;
                return PROGRESS_LEVELS[2];
            }
        } else if (val > PROGRESS_LEVELS[3]) {
            if (exceeds(val, PROGRESS_MARGINS[2])) {
                selectedLevel = 3;
                return PROGRESS_LEVELS[2];
            } else {
                selectedLevel = 2;
                return PROGRESS_LEVELS[3];
            }
        } else if (val > PROGRESS_LEVELS[4]) {
            if (exceeds(val, PROGRESS_MARGINS[3])) {
                selectedLevel = 2;
                return PROGRESS_LEVELS[3];
            } else {
                selectedLevel = 1;
                return PROGRESS_LEVELS[4];
            }
        } else {
            // The band 0..20 rounds at 10: 15 snaps to 20 and tier 1, and 5 snaps to 0 and tier 0.
            if (exceeds(val, PROGRESS_MARGINS[4])) {
                selectedLevel = 1;
                return PROGRESS_LEVELS[4];
            } else {
                selectedLevel = 0;
                return 0;
            }
        }

    }

    /**
     * Strict comparison, so a value exactly at a margin rounds down: 90 snaps to 80 and tier 4.
     */
    private boolean exceeds(int val, int margin) {
        return val > margin;
    }

    /**
     * Inflates the layout and wires the adapter and slider before any setter can be called.
     */
    public ItemPropertyView(Context context) {
        super(context);
        initViews(context);
    }

    @ContentView(value = R.layout.listitem_weapon_property)
    public static class PropertyHolderView extends BaseViewHolder {
        @InjectView(value = R.id.tv_name)
        TextView nameText;
        @InjectView(value = R.id.progress)
        ProgressBar progressBar;
        @InjectView(value = R.id.tv_result)
        TextView resultText;
    }

    class PropertyListAdapter extends ListAdapterEx<PropertyHolderView, ItemDetail.PropertyItem> {
        @Override
        public void bindViewHolder(PropertyHolderView holder, ItemDetail.PropertyItem item, int pos) {

            if (item != null) {
                holder.nameText.setText(item.name);
                Drawable progressDrawable = getResources().getDrawable(progressDrawableRes);
                if (progressDrawable != null) {
                    holder.progressBar.setProgressDrawable(progressDrawable);
                }
                // The bar and text show the base value plus the bonus at the selected tier. For
                // example, value 60 with bonus 5 at that tier gives progress 65 and "60+5". Tier
                // 0, or a values list too short for the tier, shows 60 alone.
                if (selectedLevel > 0 && selectedLevel <= item.values.size()) {
                    holder.progressBar.setProgress(item.value + item.values.get(selectedLevel - 1));
                    if (item.values.get(selectedLevel - 1) > 0) {
                        holder.resultText.setText(item.value + "+" + item.values.get(selectedLevel - 1));
                    } else {
                        holder.resultText.setText("" + item.value);
                    }
                } else {
                    holder.progressBar.setProgress(item.value);
                    holder.resultText.setText("" + item.value);
                }

            }
        }
    }

}
