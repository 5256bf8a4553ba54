/*
 * Shows the selected player's mobile-game warehouse in a pull-to-refresh grid, with a header that
 * holds a category filter and an item count. onCreate reads the fragment arguments and the
 * selected platform and game profiles, then, if both are usable, shows loading and calls
 * requestData(true) after a short delay. requestData picks requestByItem when the arguments carry
 * a positive itemId, and requestByType otherwise. Subclasses implement both and report back
 * through showItems, showItemsWithCount and onDataLoaded. Choosing a category in the sort dialog
 * changes itemType, empties the grid and requests again from the start. The activity, when it
 * implements the floating-header interfaces, supplies the header whose height offsets the loading
 * view.
 */
package com.tencent.qt.sns.mobile.warehouse;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollViewHost;
import com.handmark.pulltorefresh.library.CFPullToRefreshHeaderFooterGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.ui.ResetScrollAble;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.item_type;
import com.tencent.protocol.cfm_game_proxy_protos.wealth_type;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.qtl.ui.util.UIUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabFragment;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleViewUtils;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.step.CFContext;

import java.util.List;

import okio.ByteString;

public abstract class BaseWareHouseFragment extends TabFragment implements FloatingHeaderScrollViewHost, PullToRefreshBase.OnRefreshListener2, ResetScrollAble {
    /**
     * Filled by InjectUtil in onContentViewCreated, so it is null until the content view exists.
     */
    @InjectView(value = R.id.grid_view)
    private CFPullToRefreshHeaderFooterGridView gridView;
    @InjectView(value = R.id.load_loading)
    private View loadingView;

    private TextView countView;
    protected TextView filterView;
    protected MobileWareHouseAdapter adapter;
    /**
     * Set only when the arguments carry an itemId above zero. It routes requests to requestByItem,
     * hides the filter and keeps the count fixed at itemNum.
     */
    protected boolean isItemMode;
    /**
     * Replaced by the "type" argument, which defaults to 1, whenever arguments exist, so this
     * default only applies when the fragment has no arguments.
     */
    protected int wealthType = wealth_type.WEAPON_TYPE.getValue();
    /**
     * Current category filter, starting at getDefaultItemType(). It is read by updateCountText and
     * by the sort grid's selection state.
     */
    protected int itemType;
    protected int itemId;
    protected int itemNum;  //物品数量
    protected String account, openId;
    protected int areaId;
    protected int platId;
    /**
     * Floating header height, used as the loading view's top margin so the spinner sits below the
     * header.
     */
    protected int headerHeight;
    public ByteString payload;
    /**
     * True from the first delayed request until the first onDataLoaded, which is the only time
     * onDataLoaded hides the loading view.
     */
    protected boolean firstLoad = false;
    /**
     * When true, showItems leaves only pull-from-start enabled, which turns off pull-up paging.
     */
    protected boolean noMoreData = false;
    /**
     * Created on first use and reused for later opens.
     */
    private CommonDialog sortDialog = null;

    /**
     * Only itemId and itemNum are stored, so parseArguments falls back to type 1. Any exception
     * while building the bundle yields null.
     */
    public static Bundle createArguments(int id, int itemNum) {
        Bundle b = null;
        try {
            b = new Bundle();
            b.putInt("itemId", id);
            b.putInt("itemNum", itemNum);
        } catch (Exception e) {
            e.printStackTrace();
            b = null;
        }
        return b;
    }

    /**
     * Example: createArguments(5, 3) gives wealthType 1, itemId 5 (so isItemMode is true) and
     * itemNum 3. A bundle without itemId reads -1 and stays in type mode.
     */
    protected void parseArguments() {
        try {
            Bundle args = getArguments();
            if (args != null) {
                wealthType = args.getInt("type", 1);
                itemId = args.getInt("itemId", -1);
                if (itemId > 0) {
                    isItemMode = true;
                }
                itemNum = args.getInt("itemNum", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
        // Without a usable profile no request is made and only the empty text is shown.
        if (!loadSession()) {
            showEmptyText("获取数据失败!");
        } else {
            itemType = getDefaultItemType();
            // Posted to the main looper rather than run inline because the fragment's view does
            // not exist yet during onCreate, and PageHelper.showLoading works on getView().
            MainLooper.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PageHelper.showLoading(getView());
                    firstLoad = true;
                    requestData(true);
                }
            }, 200);
        }
    }

    /**
     * Selects adapter position 1 and only moves when translation is non-zero or the list is still
     * at its first row. On API 21 and above the translation is used as the top offset; older
     * devices ignore it, because setSelectionFromTop is not available there.
     */
    public void scrollToPosition(int translation) {
        CFPullToRefreshHeaderFooterGridView list = gridView;
        if (list != null && list.getRefreshableView() != null) {
            if(translation != 0 || list.getRefreshableView().getFirstVisiblePosition() < 1){
                if (Build.VERSION.SDK_INT >= 21) {
                    list.getRefreshableView().setSelectionFromTop(1, translation);
                } else {
                    list.getRefreshableView().setSelection(1);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Floating-header scroll handling follows tab visibility, so only the visible tab drives
        // the header.
        FloatingHeaderScrollView.Helper.setEnabledIfScrollView(gridView, isVisibleToUser);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Fills areaId, openId, account and platId from AuthorizeSession. It returns false when either
     * profile is missing, or when account or openId is empty; in that last case the fields are
     * already overwritten.
     */
    protected boolean loadSession() {
        boolean result = true;
        AccountRole.PlatProfile pf = AuthorizeSession.getInstance().getSelectedPlatProfile();
        AccountRole.GameProfile gp = AuthorizeSession.getInstance().getSelectedGameProfile();
        if (pf == null || gp == null) {
            result = false;
        } else {
            areaId = gp.getAreaId();
            openId = pf.openId;
            account = pf.account;
            platId = NumberUtils.getIntValue(gp.getPlatId());
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(openId)) {
                result = false;
            }
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_ware_house_fragment;
    }

    @Override
    protected void setupContent() {
        // The order of addHeaderView calls fixes the header order: filter and count row, then the
        // divider, then the empty view added by ensureEmptyView. setupFloatingHeader runs before
        // applyLoadingMargin so that headerHeight is already known.
        super.setupContent();
        FloatingHeaderScrollView.Helper.setEnabledIfScrollView(gridView, getUserVisibleHint());

        adapter = new MobileWareHouseAdapter(getActivity(), wealthType);
        View header = LayoutInflater.from(getContext()).inflate(R.layout.mobile_ware_house_head_view, null);
        filterView = (TextView) header.findViewById(R.id.tv_filter);
        countView = (TextView) header.findViewById(R.id.tv_count);
        updateCountText(0);
        setupFloatingHeader();

        gridView.getRefreshableView().addHeaderView(header);

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MtaHelper.traceEvent("手游仓库_筛选按钮点击");
                showSortDialog();
                // The arrow points up while the dialog is open; the dismiss listener in
                // createSortDialog turns it back down.
                filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_common_arrow_up), null);
            }
        });

        gridView.setOnRefreshListener(this);
        gridView.getRefreshableView().addHeaderView(MobileBattleViewUtils.createDivider(getContext(), 7, R.color.white));
        gridView.getFooterLoadingLayout().setBackgroundColor(getContext().getResources().getColor(R.color.white));
        gridView.getHeaderLoadingLayout().setBackgroundColor(getContext().getResources().getColor(R.color.white));

        ensureEmptyView();
        applyLoadingMargin();
        gridView.setAdapter(adapter);
        // Item mode has no category filtering, so the filter is hidden and the count shows the
        // passed itemNum.
        if (isItemMode) {
            filterView.setVisibility(View.GONE);
            updateCountText(itemNum);
        }
    }

    /**
     * Returns 0 when the activity is not a FloatingHeaderHost or the grid has not been injected
     * yet.
     */
    protected int getFloatHeaderHeight() {
        FloatingHeaderHost host = getFloatingHeaderHost();
        if (host == null || gridView == null) {
            return 0;
        }
        return host.getFloatingHeader(gridView, null).getHeaderHeight();
    }

    protected void applyLoadingMargin() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
        lp.topMargin = headerHeight;
        loadingView.setLayoutParams(lp);
    }

    protected abstract void requestByType(boolean refresh);

    /**
     * refresh true reloads from the start; false asks for the next page after a pull-up.
     */
    private void requestData(boolean refresh) {
        if (isItemMode) {
            requestByItem(refresh);
        } else {
            requestByType(refresh);
        }
    }

    protected abstract void requestByItem(boolean refresh);

    @Override
    public void onResume() {
        super.onResume();
        // If the selected profile is gone when the user returns, the hosting activity is closed
        // rather than showing stale data.
        if (!loadSession()) {
            getActivity().finish();
        }
    }

    /**
     * Example: with itemType WEAPON_TYPE_ALL the text uses the wealth type's name; with any other
     * sub-type it uses that sub-type's name. The count is drawn in a highlight colour through
     * Html.fromHtml.
     */
    protected void updateCountText(int count) {
        String name = MobileWareHouseCommon.getWealthTypeName(wealthType);
        // The "all" categories show the wealth type name instead of a sub type name
        if (itemType != item_type.PROPS_TYPE_ALL.getValue() && itemType != item_type.WEAPON_TYPE_ALL.getValue()
                && itemType != item_type.ROLE_TYPE_ALL.getValue()) {
            name = MobileWareHouseTypeInfo.getTypeName(itemType);
        }
        countView.setText(Html.fromHtml(String.format("共有%s：<font color=\"#c2792b\">%d</font> 个", name, count)));
    }

    /**
     * With an empty adapter, msg becomes the empty view's hint and the view is shown, unless the
     * "没有相关数据!" hint is already visible, in which case msg goes to a toast so that hint stays.
     * With data present, a non-empty msg is only toasted. The count resets to 0 on empty data, but
     * only in type mode.
     */
    protected void onDataLoaded(String msg) {
        if (firstLoad) {
            PageHelper.hideLoading(getView());
            firstLoad = false;
        }
        resetEmptyView();
        finishRefresh(PullToRefreshBase.Mode.PULL_FROM_START);
        if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
            if (emptyView == null || emptyView.getVisibility() != View.VISIBLE || !"没有相关数据!".equals(emptyView.getHint())) {
                if (!TextUtils.isEmpty(msg)) {
                    setEmptyHint(msg);
                }
                showEmptyView();
            } else {
                UIUtil.showToast(getContext(), msg, false);
            }
            if (!isItemMode) {
                updateCountText(0);
            }
        } else if (!TextUtils.isEmpty(msg)) {
            UIUtil.showToast(getContext(), msg, false);
        }
    }

    @Override
    protected void ensureEmptyView() {
        try {
            if (emptyView == null) {
                emptyView = new EmptyView(getActivity());
                if (emptyView.getParent() == null) {
                    if (gridView != null) {
                        gridView.getRefreshableView().addHeaderView(emptyView);
                        emptyView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceManager.dpToPx(CFContext.getContext(), 150f)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the main looper, so it can be called from any thread. It ends the refresh
     * animation, then sets which pull directions remain enabled.
     */
    protected void finishRefresh(final PullToRefreshBase.Mode mode) {
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                gridView.onRefreshCompleteSync();
                gridView.setMode(mode);
            }
        });
    }

    protected abstract String getTitle();

    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        InjectUtil.injectViews(this, contentView);

        // Runs on every layout pass and reapplies the loading margin only when the floating header
        // height actually changed.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newHeaderHeight = getFloatHeaderHeight();
                if (newHeaderHeight != headerHeight) {
                    headerHeight = newHeaderHeight;
                    applyLoadingMargin();
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        TLog.e(instanceTag, "onPullUpToRefresh");
        requestData(false);
    }

    private void dismissSortDialog() {
        if (sortDialog != null) {
            sortDialog.dismiss();
        }
    }

    protected abstract int getDefaultItemType();

    /**
     * Any open instance is dismissed first. The dialog is built once, so its category list comes
     * from the wealthType in effect at first open.
     */
    private void showSortDialog() {
        dismissSortDialog();
        if (sortDialog == null) {
            sortDialog = createSortDialog();
        }
        if (sortDialog != null) {
            sortDialog.show();
        }
    }

    /**
     * Builds a bottom-anchored, full-width dialog with a three-column grid of the categories for
     * wealthType, titled by the subclass's getTitle().
     */
    private CommonDialog createSortDialog() {
        final CommonDialog dialog = new CommonDialog(getContext());
        dialog.setContentView(R.layout.popup_gun_rank_sort_grid);
        GridView grid = (GridView) dialog.findViewById(R.id.gridView);
        TextView titleView = (TextView) dialog.findViewById(R.id.tv_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getTitle());
        grid.setNumColumns(3);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) grid.getLayoutParams();
        lp.topMargin = 0;
        lp.bottomMargin = DeviceManager.dpToPx(getContext(), 35f);

        final SortItemAdapter sortAdapter = new SortItemAdapter();
        List<MobileWareHouseTypeInfo> list = MobileWareHouseCommon.buildTypeInfos(wealthType);
        sortAdapter.setData(list);

        grid.setAdapter(sortAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // itemType must change before clearItems, because clearItems calls
                // updateCountText, which reads itemType to choose the label.
                itemType = sortAdapter.getItem(position).typeValue;
                clearItems();
                PageHelper.showLoading(getView());
                requestData(true);
                dismissSortDialog();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_common_arrow_down), null);
            }
        });
        dialog.setDimAmount(0.5f);
        dialog.setGravity(Gravity.BOTTOM);
        dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Sets the refresh mode first, from noMoreData. A non-empty batch replaces the data when clear
     * is true and appends otherwise. An empty batch shows "没有相关数据!" only if the adapter holds
     * nothing, so an empty later page keeps the rows already shown.
     */
    protected void showItems(List<MobileWareHouseAdapter.WealthItem> items, boolean clear) {
        if (noMoreData) {
            finishRefresh(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            finishRefresh(PullToRefreshBase.Mode.BOTH);
        }
        if (items != null && items.size() > 0) {
            if (clear) {
                hideEmptyView();
                adapter.setData(items);
            } else {
                adapter.addData(items);
            }
        } else {
            if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
                showEmptyText("没有相关数据!");
            }
        }
    }

    /**
     * In item mode the passed count is ignored, so the header keeps showing itemNum.
     */
    protected void showItemsWithCount(List<MobileWareHouseAdapter.WealthItem> items, boolean clear, int count) {
        showItems(items, clear);
        if (!isItemMode) {
            updateCountText(count);
        }
    }

    /**
     * Empties the adapter's own list in place and zeroes the count. It does nothing while the
     * adapter has no list yet.
     */
    private void clearItems() {
        if (adapter.getData() != null) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            updateCountText(0);
        }
    }

    @Override
    public void resetScroll() {
        if (gridView.getRefreshableView() != null) {
            gridView.getRefreshableView().setSelection(0);
        }
    }

    /**
     * Both hooks come from the activity, and either may be absent. headerHeight is captured here
     * for the loading margin and refreshed later by the layout listener.
     */
    protected void setupFloatingHeader() {
        PullToRefreshBase.OnPullScrollListener listener = getPullScrollListener();
        if (null != listener) {
            gridView.setOnPullScrollListener(listener);
        }

        FloatingHeaderHost floatingHeaderHost = getFloatingHeaderHost();
        if (null != floatingHeaderHost) {
            FloatingHeaderScrollView floatingHeaderScrollView = gridView;
            FloatingHeader floatingHeader = floatingHeaderHost.getFloatingHeader(floatingHeaderScrollView, null);
            floatingHeaderScrollView.setupFloatHeader(floatingHeader);

            headerHeight = floatingHeader.getHeaderHeight();
        }
    }

    protected FloatingHeaderHost getFloatingHeaderHost(){
        FragmentActivity activity = getActivity();
        return activity instanceof FloatingHeaderHost ? (FloatingHeaderHost)activity : null;
    }

    protected PullToRefreshBase.OnPullScrollListener getPullScrollListener(){
        FragmentActivity activity = getActivity();
        return activity instanceof PullToRefreshBase.OnPullScrollListener ? (PullToRefreshBase.OnPullScrollListener)activity : null;
    }


    /**
     * An inner class rather than a static one, so bindView can read the fragment's current
     * itemType and mark the matching category as selected.
     */
    class SortItemAdapter extends ListAdapter<CategoryItemViewHolder, MobileWareHouseTypeInfo> {

        @Override
        public void bindView(CategoryItemViewHolder holder, MobileWareHouseTypeInfo item, int position) {
            if (item != null && !TextUtils.isEmpty(item.typeName)) {
                holder.nameView.setText(item.typeName);
                if (item.typeValue == itemType) {
                    holder.nameView.setSelected(true);
                } else {
                    holder.nameView.setSelected(false);
                }
            }
        }
    }

    @ContentView(layoutId = R.layout.mobile_gun_sort_item)
    public static class CategoryItemViewHolder extends BaseViewHolder {
        @InjectView(value = R.id.tv_name)
        TextView nameView;
    }
}
