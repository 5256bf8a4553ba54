/*
 * Shows every lottery prize in a pull-to-refresh grid, paged through LotteryLoader's "all" query
 * 20 items at a time. The delayed first load and each pull-down reset to page 1 and replace the
 * grid's data, while a pull-up requests the current page and appends it. The page counter and the
 * reloading flag are shared between the load methods and LotteryWeaponLoadCallback. That callback
 * advances the page only after a non-empty reply with next_flag set, and turns off pull-up when
 * there is no next page. It applies every view update through runOnUiThread.
 */
package com.tencent.qt.sns.lottery;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.common.thread.MainLooper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;

public class LotteryWeaponActivity extends TitleBarActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, LotteryWeaponActivity.class));
    }

    @InjectView(viewId = R.id.gv_weap)
    private PullToRefreshGridView gridView;

    private LotteryLoader loader;
    private WeaponListAdapter adapter;
    /**
     * Sent as pagenum on every request.
     */
    private final int pageSize = 20;
    /**
     * The page the next loadPage asks for; it starts at 1 and only the load callback advances it.
     */
    private int page = 1;
    /**
     * True while a first-page load is pending, so its result replaces the rows instead of
     * appending; cleared once that result is applied.
     */
    private boolean reloading = false;
    private LotteryWeaponLoadCallback loadCallback;
    private ILoadingLayout headerLayout;
    private ILoadingLayout footerLayout;

    @Override
    protected void initContentView() {
        super.initContentView();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_lottery_weapon;
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("全部宝藏");
        adapter = new WeaponListAdapter();
        gridView.setAdapter(adapter);

        loadCallback = new LotteryWeaponLoadCallback();

        loader = new LotteryLoader();
        //设置下拉刷新，上拉加载
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        headerLayout = gridView.getLoadingLayoutProxy(true, false);
        headerLayout.setRefreshingLabel("加载中...");
        headerLayout.setPullLabel("向下拉刷新");
        headerLayout.setReleaseLabel("释放刷新");

        footerLayout = gridView.getLoadingLayoutProxy(false, true);
        footerLayout.setRefreshingLabel("加载中...");
        footerLayout.setPullLabel("上拉加载更多");
        footerLayout.setReleaseLabel("释放刷新");
        // 上拉刷新事件
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadNextPage();
            }
        });


        // The first load waits 300 ms and shows the progress dialog, which every callback path
        // dismisses.
        MainLooper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
                loadFirstPage();
            }
        }, 300L);
    }

    public void stopRefresh() {
        if (gridView != null)
            gridView.onRefreshComplete();
    }

    /**
     * Resetting page before loading makes every pull-down restart from the first page.
     */
    private void loadFirstPage() {
        reloading = true;
        page = 1;
        loadPage();
    }

    /**
     * Leaves page alone because the callback already advanced it, e.g. after page 1 arrives with
     * next_flag set, this asks for page 2.
     */
    private void loadNextPage() {
        reloading = false;
        loadPage();
    }


    private void loadPage() {
        loader.queryLottery("all", page, pageSize, loadCallback);
    }

    /**
     * Called when a load failed or returned nothing. Rows already shown stay, with a network error
     * on top; with no rows, the empty view is shown instead.
     */
    private void refreshEmptyState() {
        if (adapter.getData() != null && adapter.getData().size() != 0) {
            UIUtil.showNetworkError(LotteryWeaponActivity.this);
        } else {
            showEmptyView();
        }
    }


    class WeaponListAdapter extends ListAdapter<LotteryWeaponViewHolder, GameProp> {

        @Override
        public void bindView(LotteryWeaponViewHolder viewHolder, GameProp prop, int position) {
            // Renders the name followed by the description in grey parentheses, e.g. name X with
            // description 7d shows as X(7d).
            viewHolder.descView.setText(Html.fromHtml(String.format("%s<font color=\"#838383\">(%s)</font>", prop.name, prop.description)));

            // The limited tag wins when both count and price are 1.
            if (prop.count == 1) {
                viewHolder.tagView.setBackgroundResource(R.drawable.lottery_limited_tag);
                viewHolder.tagView.setVisibility(View.VISIBLE);
            } else if (prop.price == 1) {
                viewHolder.tagView.setBackgroundResource(R.drawable.lottery_rarity_tag);
                viewHolder.tagView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tagView.setVisibility(View.GONE);
            }

            // Clearing first stops a reused cell from showing another item's icon while loading,
            // or when iconUrl is empty.
            viewHolder.iconView.setImageBitmap(null);
            if (!TextUtils.isEmpty(prop.iconUrl)) {
                ImageLoader.getInstance().displayImage(prop.iconUrl, viewHolder.iconView);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.descView.getLayoutParams();
            // Only the last item gets a 15dp bottom margin. Others are set back to 0, because the
            // layout params stay with the reused view.
            if (position == this.getCount() - 1) {
                params.bottomMargin = DeviceManager.dpToPx(activity, 15.0F);
            } else {
                params.bottomMargin = 0;
            }

        }
    }

    @ContentView(layoutId = R.layout.lottery_weapon_item_view)
    public static class LotteryWeaponViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.iv_weapon)
        ImageView iconView;

        @InjectView(viewId = R.id.tv_weapon_desc)
        TextView descView;

        @InjectView(viewId = R.id.iv_tag)
        ImageView tagView;
    }


    private class LotteryWeaponLoadCallback implements LotteryLoader.LoadCallback {
        @Override
        public void onLoaded(boolean success, final LotteryInfo info) {
            if (success) {
                MainLooper.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        stopRefresh();
                        //返回数据为空时表示没有数据
                        if (info != null && info.props != null && info.props.size() > 0) {
                            //有数据，且存在下一页时允许上拉加载
                            if (info.hasNext) {
                                // The page advances only here, after a non-empty reply that has a
                                // next page.
                                page++;
                                gridView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                // With no next page only pull-down remains, so loadNextPage cannot
                                // run until a later reply has next_flag set.
                                gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }

                            hideEmptyView();
                            // reloading decides replace versus append and is cleared once used.
                            if (reloading) {
                                reloading = false;
                                adapter.setData(info.props);
                            } else {
                                adapter.addData(info.props);
                            }
                        } else {
                            // An empty first page clears the old rows. A null info (an unparsable
                            // reply) leaves them, and refreshEmptyState then shows a network
                            // error.
                            if (reloading && info != null) {
                                reloading = false;
                                adapter.setData(new ArrayList<GameProp>());
                            }
                            refreshEmptyState();
                        }
                    }
                });
            } else {
                // Failures keep the current rows and page; refreshEmptyState chooses between the
                // error and the empty view.
                MainLooper.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        stopRefresh();
                        refreshEmptyState();
                    }
                });
            }


        }
    }
}
