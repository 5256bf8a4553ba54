/*
 * Shows badges in a swipeable pager inside a dialog centred vertically on the screen, with a page
 * indicator, a button that opens the badge group list and a button that shares the badge on the
 * current page. The nested adapter rebuilds the pager on each bind and keeps exactly one of its
 * page listeners registered by remembering the previous one. Both buttons act on the pager state
 * that exists when they are clicked.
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
import android.widget.TextView;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.dslist.SlidePageAdapterEx;
import com.tencent.dslist.SlidePageIndicatorView;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorBadgeGroupListActivity;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.CollectorReportHelper;
import com.tencent.qt.sns.activity.collector.item.NewBadgeDialogItem;
import com.tencent.qt.sns.activity.collector.pojo.Badge;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class NewBadgeDialog extends AlertDialog {
    /**
     * Injected from the adapter's view in setupContent, so it is null before onCreate runs.
     */
    @InjectView(value = R.id.close_view)
    private View closeView;
    /**
     * Created after the AlertDialog constructor has run, so getContext() is available here.
     */
    private NewBadgeAdapter adapter = new NewBadgeAdapter(getContext());

    public NewBadgeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
    }

    private void setupContent() {
        // The view must be inflated and injected before the click listener below is attached to
        // closeView.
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
        // Centres a dialog of the fixed dimension height under TOP gravity by offsetting it by
        // half the spare height. For example, a 2000 px screen and an 800 px dimension give y =
        // 600.
        lp.y = (DeviceUtils.getScreenHeight(getContext())
                - getContext().getResources().getDimensionPixelSize(R.dimen.collector_new_badge_dialog_h)) / 2;
    }

    /**
     * A non-static inner class, so its click handlers can dismiss the enclosing dialog through
     * NewBadgeDialog.this.
     */
    private class NewBadgeAdapter extends ViewAdapter {
        private List<BaseItem> items = new ArrayList<>();
        private final ItemBuilder itemBuilder = SimpleItemBuilder.createDefault(
                R.layout.layout_collector_new_badge_dialog_item, NewBadgeDialogItem.class);
        private final SlidePageAdapterEx<BaseItem> pageAdapter;
        /**
         * Remembers the listener added by the last bind so the next bind can remove it first.
         */
        private ViewPager.OnPageChangeListener pageChangeListener;

        public NewBadgeAdapter(Context context) {
            super(context, R.layout.layout_collector_new_badge_dialog);
            this.pageAdapter = new SlidePageAdapterEx<>(context, items, itemBuilder.size(), true);
        }

        public boolean hasBadges() {
            return !items.isEmpty();
        }

        @Override
        protected void bindHolder(ViewHolder holder, boolean firstCreate) {
            ViewGroup container = (ViewGroup) holder.findView(R.id._slide_inner_container_view_);
            container.setVisibility(hasBadges() ? View.VISIBLE : View.GONE);
            final SlidePageIndicatorView indicator = (SlidePageIndicatorView) holder.findView(R.id._slide_pager_indicator_view_);
            indicator.updateSelection(items.size(), 0);

            // Every rebind resets the pager to the page adapter's start position instead of
            // keeping the page the user was on.
            int currentIndex = pageAdapter.getStartPosition();
            final ViewPager pager = (ViewPager) holder.findView(R.id._slide_viewpager_view_);
            container.removeView(pager);

            pageAdapter.setItems(items);
            pager.setAdapter(pageAdapter);
            pager.setCurrentItem(currentIndex, false);
            // Re-inserts the pager at child index 2, so the container must hold at least two other
            // children at this point or addView rejects the index.
            container.addView(pager, 2);

            ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Maps the pager position back to an item index so the indicator marks the
                    // right dot.
                    indicator.updateSelection(pageAdapter.getItemCount(), pageAdapter.toItemIndex(position));
                }
            };
            // Drops the previous bind's listener before adding the new one, so repeated refreshes
            // do not stack indicator updates.
            pager.removeOnPageChangeListener(pageChangeListener);
            pageChangeListener = listener;
            pager.addOnPageChangeListener(listener);

            ((TextView) holder.findView(R.id.setting_btn_view)).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClicked(View view) {
                    // Dismisses the dialog before reporting the click and opening the list screen.
                    NewBadgeDialog.this.dismiss();
                    CollectorReportHelper.reportBadgeListClick(CollectorReportHelper.ClickSource.CS_NEW_BADGE_DIALOG);
                    CollectorBadgeGroupListActivity.start(context);
                }
            });

            ((TextView) holder.findView(R.id.share_btn_view)).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClicked(View view) {
                    // Looks up the badge for the current pager position. When there is no item,
                    // nothing is reported or shared.
                    BaseItem item = pageAdapter.getItem(pager.getCurrentItem());
                    if (item != null) {
                        CollectorReportHelper.reportShareBadgeClick(CollectorReportHelper.ClickSource.CS_NEW_BADGE_DIALOG);
                        CollectorCommon.shareBadge(context, (Badge) item.getData());
                    }
                }
            });
        }
    }
}
