/*
 * Dialog showing one foresight entry, with header fields filled at once and the detail HTML loaded
 * asynchronously into a scroll area. The dialog owns a DetailAdapter built in its constructor,
 * inflates its content from that adapter in onCreate, and dismisses on the close view, back press
 * or outside tap. On each bind the adapter shows a loading state and subscribes to
 * getDetailContent on the main thread. On success it renders the HTML and shrinks the scroll view
 * to the content when the content fits under a maximum height. On failure it shows an empty state
 * and restores the maximum height.
 */
package com.tencent.qt.sns.activity.info.act.foresight;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFItemListFragment;
import com.tencent.qt.sns.activity.base.CFPageHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ForesightItemDetailDialog extends AlertDialog {

    @NonNull
    private final DetailAdapter adapter;

    public ForesightItemDetailDialog(Context context) {
        super(context, R.style.CfDialogTheme);

        // Created here rather than in onCreate so that setData, which ForesightItem calls before
        // show, has somewhere to store the item.
        this.adapter = new DetailAdapter(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        // The view is built with no parent and then serves as both the dialog's content and the
        // root for finding the close view.
        View contentView = adapter.createView((ViewGroup) null, true);
        InjectUtil.injectViews(this, contentView);
        setContentView(contentView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        View.OnClickListener closeClickListener = new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                dismiss();
            }
        };

        // The layout must contain close_view. Its listener only dismisses the dialog; it does not
        // dispose the detail subscription.
        View closeView = contentView.findViewById(R.id.close_view);
        closeView.setOnClickListener(closeClickListener);
    }

    public void setData(ForesightItemData data) {
        adapter.setItem(data);
    }

    /**
     * Binds a ForesightItemData into the dialog layout and owns the subscription for its detail
     * load.
     */
    private static class DetailAdapter extends ViewAdapter {

        // 数据层
        private ForesightItemData item;

        /**
         * Subscription from the latest bind. It is disposed before a new one starts so that an
         * older load cannot write into rebound views.
         */
        private Disposable detailDisposable;

        public DetailAdapter(Context context) {
            super(context, R.layout.layout_act_foresight_dialog);
            item = new ForesightItemData();
        }

        public void setItem(ForesightItemData item) {
            this.item = (item != null ? item : new ForesightItemData());
            refresh();
        }

        @Override
        protected void bindHolder(ViewHolder holder, boolean isRecycle) {
            // With no valid begin date, getActBeginDate is empty and only the 开启 suffix shows.
            holder.setText(R.id.begin_date_view, String.format("%s开启", item.getActBeginDate()));
            holder.setText(R.id.title_view, item.title);
            holder.setText(R.id.summary_view, item.summary);

            final View emptyContainer = holder.findView(R.id.main_empty_container_view);
            // The loading container is made transparent, and CFPageHelper drives its loading and
            // error states.
            emptyContainer.setBackgroundResource(android.R.color.transparent);
            final TextView contentView = (TextView) holder.findView(R.id.content_view);
            final CFItemListFragment.PageHelper helper = new CFPageHelper(emptyContainer);
            final ScrollView scrollView = (ScrollView) holder.findView(R.id.scroll_view);
            final View scrollContent = holder.findView(R.id.scroll_content_container_view);

            // 初始化滚动视图的最大高度
            setScrollMaxHeight(scrollView);

            // Every bind starts from the loading state with the content hidden, even when the
            // detail is already cached. The cached value still arrives asynchronously through the
            // io and main schedulers.
            emptyContainer.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            // 显示加载中
            helper.showLoading();

            // 加载数据，并自动铺值
            if (detailDisposable != null) {
                detailDisposable.dispose();
            }
            // getDetailContent works on the io scheduler, so results are moved to the main thread
            // before they touch views.
            detailDisposable = item.getDetailContent().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull String content) throws Exception {
                    emptyContainer.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    // Html.fromHtml renders the detail as styled text; an empty detail leaves the
                    // content view blank.
                    contentView.setText(Html.fromHtml(content));

                    // 内容高度未达到滚动视图的最大高度时重调滚动视图的高度
                    fitScrollToContent(scrollView, scrollContent);
                }
            }, new Consumer<Throwable>() {
                // Any error from the load ends here, such as a failed download or bad JSON, and
                // the content view stays hidden.
                @Override
                public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                    // 显示加载错误视图
                    helper.showEmptyStateWithAction(0, null, null);
                    // 恢复滚动视图的最大高度
                    setScrollMaxHeight(scrollView);
                }
            });
        }

        /**
         * Sets the scroll view to the fixed maximum height from resources and turns its scrollbar
         * on. The cast requires the scroll view's parent to be a FrameLayout.
         */
        private void setScrollMaxHeight(ScrollView scrollView) {
            // 启用滚动条
            scrollView.setVerticalScrollBarEnabled(true);

            // 调整滑动视图的高度
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
            lp.height = context.getResources().getDimensionPixelSize(R.dimen.act_foresight_dialog_scroll_max_height);
            scrollView.requestLayout();
        }

        /**
         * Measures the content at the dialog's visual width with unbounded height to find its
         * natural height. The scroll view then gets exactly that height if it fits, or the maximum
         * otherwise. For example, with a 400 px maximum, 250 px of content gives a 250 px scroll
         * view without a scrollbar, and 600 px of content gives 400 px with scrolling.
         */
        private void fitScrollToContent(ScrollView scrollView, View scrollContent) {
            // 先自行度量计算需要的高度
            scrollContent.measure(
                    View.MeasureSpec.makeMeasureSpec(context.getResources().getDimensionPixelSize(R.dimen.act_foresight_dialog_visual_width), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Equal heights count as fitting, so content exactly at the maximum shows without a
            // scrollbar.
            if (scrollContent.getMeasuredHeight() <= context.getResources().getDimensionPixelSize(R.dimen.act_foresight_dialog_scroll_max_height)) {
                // 如果滚动区域的高度没使用到顶，那么关闭滚动视图的滚动条，强制压缩滚动视图的高度
                scrollView.setVerticalScrollBarEnabled(false);

                // 调整滑动视图的高度
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
                lp.height = scrollContent.getMeasuredHeight();
                scrollView.requestLayout();
            } else {
                // 内容高度超出了滚动视图的高度，那么重新抬起滚动视图的高度到最大值，并启用滚动条
                setScrollMaxHeight(scrollView);
            }
        }
    }
}
