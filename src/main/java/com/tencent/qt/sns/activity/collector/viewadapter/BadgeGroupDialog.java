/*
 * Shows a list of badges as a swipeable pager inside a dialog that sits in the vertical middle of
 * the screen, with a page indicator and a badge icon that cross-fades between neighbouring pages
 * while the user swipes. Callers hand badges to showBadges, which passes them to the nested
 * adapter; the adapter turns each Badge into a list item, clamps the start page and refreshes.
 * Binding then rebuilds the pager and the indicator from that item list and wires a page listener
 * that drives the icon views. closeView is injected from the adapter's view in onCreate, so it
 * stays null until then.
 */
package com.tencent.qt.sns.activity.collector.viewadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.dslist.SlidePageAdapterEx;
import com.tencent.dslist.SlidePageIndicatorView;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.dsutils.misc.MiscUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.item.BadgeGroupDialogItem;
import com.tencent.qt.sns.activity.collector.pojo.Badge;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BadgeGroupDialog extends AlertDialog {
    /**
     * Filled by InjectUtil from the adapter's inflated view in setupContent.
     */
    @InjectView(value = R.id.close_view)
    private View closeView;
    /**
     * Field initializers run after the AlertDialog constructor returns, so getContext() already
     * has a value here.
     */
    private BadgeGroupAdapter adapter = new BadgeGroupAdapter(getContext());

    public BadgeGroupDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
    }

    private void setupContent() {
        // The adapter inflates its own layout with no parent. Injection must run against this view
        // before closeView gets its click listener below.
        View view = adapter.createView((ViewGroup) null, true);
        InjectUtil.inject(this, view);
        setContentView(view);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With TOP gravity, an offset of half the spare height centres a dialog of the fixed
        // dimension height. For example, a 1920 px screen and a 1000 px dimension give y = 460, so
        // the dialog spans 460 to 1460.
        lp.y = (DeviceUtils.getScreenHeight(getContext())
                - getContext().getResources().getDimensionPixelSize(R.dimen.collector_badge_group_dialog_h)) / 2;
    }

    /**
     * A null list empties the pager, and a startIndex outside the built items falls back to the
     * first page.
     */
    public void showBadges(List<Badge> badges, int startIndex) {
        adapter.setBadges(badges, startIndex);
    }

    public void showBadges(List<Badge> badges) {
        showBadges(badges, 0);
    }

    /**
     * Owns the item list shared with pageAdapter, and keeps the chosen page in currentIndex across
     * rebinds.
     */
    private static class BadgeGroupAdapter extends ViewAdapter {
        /**
         * The same list instance is passed to pageAdapter and to setItems. setBadges mutates it in
         * place rather than replacing it.
         */
        private List<BaseItem> items = new ArrayList<>();
        private final ItemBuilder itemBuilder = SimpleItemBuilder.createDefault(
                R.layout.layout_collector_badge_group_dialog_item, BadgeGroupDialogItem.class);
        private final SlidePageAdapterEx<BaseItem> pageAdapter;
        /**
         * Holds a pager position. setBadges keeps it in [0, items.size()) when there are items and
         * sets it to 0 otherwise.
         */
        private int currentIndex;

        public BadgeGroupAdapter(Context context) {
            super(context, R.layout.layout_collector_badge_group_dialog);
            this.pageAdapter = new SlidePageAdapterEx<>(context, items, itemBuilder.size(), true);
        }

        public void setBadges(List<Badge> badges, int startIndex) {
            items.clear();
            if (badges != null) {
                items.addAll(FPUtils.map(badges, new FPUtils.MapOp<Badge, BaseItem>() {
                    @Override
                    public BaseItem apply(Badge badge) {
                        // The builder may return null for a badge. Those entries are stripped
                        // right after the mapping.
                        return itemBuilder.createItem(context, null, badge);
                    }
                }));
                // Removes every null entry, so startIndex and pager positions count only the items
                // that were built. For example, 4 badges with one null item leave 3 items, and a
                // startIndex of 3 then falls back to 0.
                items.removeAll(Collections.singleton(null));
            }

            this.currentIndex = 0;
            if (startIndex >= 0 && startIndex < items.size()) {
                this.currentIndex = startIndex;
            }

            // Triggers bindHolder, which pushes the new items into the pager.
            refresh();
        }

        public boolean hasBadges() {
            return !items.isEmpty();
        }

        @Override
        protected void bindHolder(ViewHolder holder, boolean firstCreate) {
            ViewGroup container = (ViewGroup) holder.findView(R.id._slide_inner_container_view_);
            // With no items, the whole pager container is hidden.
            container.setVisibility(hasBadges() ? View.VISIBLE : View.GONE);
            final SlidePageIndicatorView indicator = (SlidePageIndicatorView) holder.findView(R.id._slide_pager_indicator_view_);
            indicator.updateSelection(items.size(), 0);

            final ViewPager pager = (ViewPager) holder.findView(R.id._slide_viewpager_view_);
            // The pager is detached while its adapter and page are swapped, then re-added as the
            // container's first child.
            container.removeView(pager);

            pageAdapter.setItems(items);
            pager.setAdapter(pageAdapter);
            pager.setCurrentItem(currentIndex, false);
            // currentIndex is a pager position, and toItemIndex maps it back to the item index
            // that the indicator shows.
            indicator.updateSelection(pageAdapter.getItemCount(), pageAdapter.toItemIndex(currentIndex));
            container.addView(pager, 0);

            final ImageView leftPicView = (ImageView) holder.findView(R.id.temp_left_pic_view);
            final ImageView rightPicView = (ImageView) holder.findView(R.id.temp_right_pic_view);
            final ImageView idlePicView = (ImageView) holder.findView(R.id.idle_pic_view);
            // Starts in the idle state, with only the idle icon visible and showing the current
            // page's badge.
            updateIcons(leftPicView, rightPicView, idlePicView, true, currentIndex);

            ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    indicator.updateSelection(pageAdapter.getItemCount(), pageAdapter.toItemIndex(position));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // With one page or none there is nothing to cross-fade, so the icons stay in
                    // the idle state.
                    if (pageAdapter.getItemCount() <= 1) {
                        return;
                    }
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // When scrolling stops, the view returns to the single idle icon for
                        // whatever page the pager landed on.
                        updateIcons(leftPicView, rightPicView, idlePicView, true, pager.getCurrentItem());
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (pageAdapter.getItemCount() <= 1) {
                        return;
                    }
                    // A positive pixel offset means the pager is between page `position` and page
                    // `position + 1`. The left icon fades out as the right icon fades in; for
                    // example, an offset of 0.25 gives left alpha 0.75 and right alpha 0.25.
                    if (positionOffsetPixels > 0) {
                        updateIcons(leftPicView, rightPicView, idlePicView, false, pager.getCurrentItem());
                        float norm = MiscUtils.clamp(positionOffset, 0f, 1.0f);
                        loadBadgeIcon(leftPicView, position);
                        leftPicView.setAlpha(1 - norm);
                        loadBadgeIcon(rightPicView, position + 1);
                        rightPicView.setAlpha(norm);
                    }
                }
            };
            pager.removeOnPageChangeListener(listener);
            pager.addOnPageChangeListener(listener);
        }

        /**
         * INVISIBLE rather than GONE keeps every icon's layout space, so switching between idle
         * and swiping does not shift the layout. In the swiping state the caller loads the left
         * and right images itself.
         */
        private void updateIcons(ImageView leftPicView, ImageView rightPicView, ImageView idlePicView,
                                 boolean idle, int position) {
            if (idle) {
                leftPicView.setVisibility(View.INVISIBLE);
                rightPicView.setVisibility(View.INVISIBLE);
                idlePicView.setVisibility(View.VISIBLE);
                loadBadgeIcon(idlePicView, position);
            } else {
                leftPicView.setVisibility(View.VISIBLE);
                rightPicView.setVisibility(View.VISIBLE);
                idlePicView.setVisibility(View.INVISIBLE);
            }
        }

        private void loadBadgeIcon(ImageView picView, int position) {
            // If a position has no item, or an item has no Badge data, the view keeps whatever
            // image it already shows.
            BaseItem item = pageAdapter.getItem(position);
            if (item == null) {
                return;
            }
            Badge badge = (Badge) item.getData();
            if (badge == null) {
                return;
            }
            // Uses the default badge icon as the loader's placeholder option.
            ImageLoader.getInstance().displayImage(badge.getPicUrl(), picView,
                    CollectorCommon.displayOptionsFor(R.drawable.collector_badge_icon_default));
        }
    }
}
