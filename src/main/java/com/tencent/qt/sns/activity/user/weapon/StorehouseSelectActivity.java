/*
 * Shows the user's warehouse items of one wealth type in a pull-to-refresh grid, lets the user
 * pick one for a numbered display slot, and saves every slot's choice to the server. Setup first
 * fetches the current slot assignments, which fill selectedItemMap and selectedItemId. The
 * warehouse list is then loaded, filtered on a worker thread, copied into allItems and handed to
 * the adapter. The category dialog rebuilds the visible list from allItems through currentFilter.
 * Submitting updates this slot's entry in the shared map, sends the whole map, and returns
 * RESULT_OK on success.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CFPullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFPageHelper;
import com.tencent.qt.sns.activity.base.EmptyStateView;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.mobile.v3.BattleUtils;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponItem;
import com.tencent.qt.sns.mobile.v3.proxy.CFSetUserShowWealthProtocol;
import com.tencent.qt.sns.mobile.v3.proxy.CFUserShowWealthProtocol;
import com.tencent.qt.sns.mobile.v3.proxy.MyWareHouseListManager;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.tgp.network.AbsProtocol;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Lets the user pick one warehouse item for the display slot given by position. On success it
 * sends every slot's choice to the server and returns RESULT_OK.
 */
public class StorehouseSelectActivity extends TitleBarActivity  {


    @InjectView(viewId = R.id.pull_refreshView)
    private CFPullToRefreshGridView refreshGridView;
    @InjectView(viewId = R.id.tv_count)
    private TextView countView;
    @InjectView(viewId = R.id.tv_filter)
    private TextView filterView;
    /**
     * Holds the loading and empty-state views; pageHelper and hideEmptyContainer both act on it.
     */
    private View emptyContainer;

    private StoreItemAdatper adapter;
    /**
     * Together with areaId, identifies the user zone for the slot query, the warehouse list and
     * the save request.
     */
    private String uuid;
    private int areaId = -1; // 区域ID
    /**
     * Wealth type from the intent, -1 if absent. It picks the title, category names, default
     * filter, confirm button and which items onListLoaded drops.
     */
    private int itemType;
    /**
     * Id of the item the server reports for this slot; onListLoaded matches it to preselect that
     * item.
     */
    private String selectedItemId;
    /**
     * Maps each slot index to its item. loadUserShowData replaces it with the server's map, and
     * submitSelection sends it whole, so entries for other slots are kept.
     */
    public HashMap<Integer, PCWeaponItem> selectedItemMap = new HashMap<>();
    /**
     * Slot this screen edits; it is 2 when the intent carries no value.
     */
    private int position;
    /**
     * The kept item whose id equals selectedItemId, found while filtering the loaded list.
     */
    private PCWeaponItem selectedItem;
    private CFPageHelper pageHelper;
    /**
     * Active category label, where an "all" label means no filtering. It stays null when itemType
     * matches none of the three known types.
     */
    private String currentFilter;
    /**
     * Created on first show and then reused, so its category list is fixed when it is first built.
     */
    private CommonDialog filterDialog = null;
    /**
     * Category names appended after the fixed ones in buildCategories.
     */
    private HashSet<String> extraCategories = new HashSet<>(); //其它类别
    /**
     * The full filtered result of the last load. applyFilter always starts from this list, not
     * from the adapter's.
     */
    private List<PCWeaponItem> allItems = new ArrayList<>();


    /**
     * Starts the screen for a result with request code 60001; a successful save sets RESULT_OK
     * before finishing.
     */
    public static void start(Fragment fragment, int type, String uuid, int areaId, int position) {
        Intent intent = new Intent(fragment.getContext(), StorehouseSelectActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("KEY_AREA_ID", areaId);
        intent.putExtra("KEY_UUID", uuid);
        intent.putExtra("position", position);
        fragment.startActivityForResult(intent, 60001);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_storehouse_select;
    }

    @Override
    protected void initData() {
        super.initData();

        emptyContainer = findViewById(R.id.empty_container_view);
        // Whatever type or description is passed in, the empty view shows the same hint that the
        // warehouse may not hold this kind of item.
        pageHelper = new CFPageHelper(emptyContainer) {
            @Override
            protected EmptyStateView.Data buildEmptyData(int type, String desc) {
                return new EmptyStateView.Data.Builder().setHint("仓库里可能没有该类道具哦，请以游戏实际拥有为准！").build();
            }
        };
        adapter = new StoreItemAdatper(this, itemType);
        refreshGridView.getRefreshableView().setAdapter(adapter);
        // Only the role type turns on the adapter's select mode.
        if (itemType == wealth_types.WEALTH_TYPE_D_JUESE.getValue()) {
            adapter.setSelectMode(true);
        }
        // Only pull-down is enabled, which is why onPullUpToRefresh is empty.
        refreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshGridView.getHeaderLoadingLayout().setBackgroundColor(getResources().getColor(R.color.white));
        refreshGridView.getFooterLoadingLayout().setBackgroundColor(getResources().getColor(R.color.white));
        refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Reloads only once the view has entered the refreshing state. Each success or
                // failure path of the load calls finishRefresh while the activity is alive.
                if (refreshView.getState() == PullToRefreshBase.State.REFRESHING) {
                    loadWarehouseList();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });
        refreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MtaHelper.traceEvent("手游仓库_筛选按钮点击");
                showFilterDialog();
                // The arrow points up while the dialog is open; the dialog's dismiss listener
                // turns it back down.
                filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.double_arrow_up_grey), null);
            }
        });
        // onListLoaded reads selectedItemId and selectedItemMap, which this request fills in. The
        // list load is started when that chain completes or fails.
        loadUserShowData();
    }

    private void dismissFilterDialog() {
        if (filterDialog != null) {
            filterDialog.dismiss();
        }
    }

    /**
     * Closes any open instance, then shows the cached dialog, building it only the first time.
     */
    private void showFilterDialog() {
        dismissFilterDialog();
        if (filterDialog == null) {
            filterDialog = createFilterDialog();
        }
        filterDialog.show();
    }

    /**
     * Builds the bottom-anchored category picker. Its grid lists buildCategories(), and picking an
     * entry sets currentFilter, rebuilds the visible list from allItems and closes the dialog.
     */
    private CommonDialog createFilterDialog() {
        CommonDialog dlg = new CommonDialog(this);
        final CategoryAdapter categoryAdapter;
        dlg.setContentView(R.layout.popup_gun_rank_sort_grid);
        GridView gridView = (GridView) dlg.findViewById(R.id.gridView);

        TextView tvTitle = (TextView) dlg.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        // If no wealth type matches, the title keeps the layout's text.
        if (itemType == wealth_types.WEALTH_TYPE_W_WUQI.getValue()) {
            tvTitle.setText("武器类型");

        } else if (itemType == wealth_types.WEALTH_TYPE_D_JUESE.getValue()) {
            tvTitle.setText("角色类型");
        } else if (itemType == wealth_types.WEALTH_TYPE_C_DAOJV.getValue()) {
            tvTitle.setText("道具类型");
        }

        // Three columns, no top margin, and a 35 dp bottom margin converted to pixels for this
        // device.
        gridView.setNumColumns(3);
        LinearLayout.LayoutParams gridViewLayoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        gridViewLayoutParams.topMargin = 0;
        gridViewLayoutParams.bottomMargin = DeviceManager.dpToPx(this, 35.0F);
        categoryAdapter = new CategoryAdapter();
        categoryAdapter.setData(buildCategories());
        gridView.setAdapter(categoryAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //更新UI
                currentFilter = categoryAdapter.getItem(position);
                // The adapter's list is emptied first, so an empty filter result finds nothing
                // left in setItems and shows the empty text.
                clearItems();
                applyFilter();


                dismissFilterDialog();

            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.double_arrow_down_grey), null);
            }
        });
        dlg.setDimAmount(0.5f);
        dlg.setGravity(Gravity.BOTTOM);
        dlg.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    /**
     * Empties the adapter's current list in place and resets the count to 0. allItems is a
     * separate list and stays intact.
     */
    private void clearItems() {
        if (adapter.getData() != null) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            updateCountText(0);
        }
    }

    /**
     * For an "all" label this takes every item from allItems. Otherwise it takes items whose
     * sub-type equals currentFilter, skipping those with an empty sub-type. The count shown is the
     * number of entries taken; for example, three matching rifles show 3.
     */
    private void applyFilter() {
        int itemSize = 0;
        List<PCWeaponItem> items = new ArrayList<>();
        if (allItems != null) {
            if ("全部武器".equals(currentFilter) || "全部角色".equals(currentFilter) || "全部道具".equals(currentFilter)) {
                items.addAll(allItems);
            }else {
                for (PCWeaponItem item : allItems) {
                    String category = item.getSubType();
                    if (TextUtils.isEmpty(category)) {
                        continue;
                    }
                    // && binds tighter than ||, so an item matches on an exact sub-type, or when
                    // the label is 英雄武器 and the item reports isHero().
                    if (category.equals(currentFilter) || "英雄武器".equals(currentFilter) && item.isHero()) {
                        items.add(item);
                        int count = item.getCount();
                        if (count > 0) {
                            itemSize += count;
                        } else {
                            itemSize += 1;
                        }
                    }
                }
            }
        }
        showItems(items,items.size());
    }

    private void showItems(List<PCWeaponItem> items, int itemSize) {
        setItems(items);
        updateCountText(itemSize);
    }

    /**
     * A non-empty list replaces the adapter data. An empty one shows the empty text only if the
     * adapter holds nothing; otherwise the previous items stay.
     */
    private void setItems(List<PCWeaponItem> items) {
        if (items != null && items.size() > 0) {
            hideEmptyView();
            adapter.setData(items);
        } else if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
            showEmptyText("没有相关数据!");
        }
    }

    /**
     * Fixed names that also appear in extraCategories are skipped in the first pass and added with
     * the extras, so no name is listed twice. Extras follow in HashSet iteration order.
     */
    public ArrayList<String> buildCategories() {
        ArrayList<String> categories = null;
        String[] categoryNames = getCategoryNames();
        if (categoryNames != null && categoryNames.length != 0) {
            categories = new ArrayList<String>();
            for (String category : categoryNames) {
                if (!extraCategories.contains(category)) {
                    categories.add(category);
                }
            }
            //加上其余的类别
            for (String category : extraCategories) {
                categories.add(category);
            }
        }
        return categories;
    }

    /**
     * Any itemType other than weapon or prop, -1 included, gets the role list. The first entry of
     * each list is its "all" label.
     */
    private String[] getCategoryNames() {
        String[] categories;
        if (itemType == wealth_types.WEALTH_TYPE_W_WUQI.getValue()) {
            categories = new String[]{"全部武器", "英雄武器", "步枪", "副武器", "机枪", "近战武器", "投掷武器", "狙击枪", "冲锋枪", "散弹枪"};
        } else if (itemType == wealth_types.WEALTH_TYPE_C_DAOJV.getValue()) {//道具
            categories = new String[]{"全部道具", "喷图名片",  "战场", "功能性道具"};
        } else{

            categories = new String[]{"全部角色", "上衣", "裤子", "腿部", "人物", "头部"};
        }
        return categories;
    }

    public void hideEmptyContainer() {
        emptyContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the empty state with no action; this page's buildEmptyData ignores the type and
     * description.
     */
    public void showEmptyState() {
        pageHelper.showEmptyStateWithoutAction(0, null);
    }
    public void showPageLoading(){
        pageHelper.showLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A returned imageUrl is stored on the selected item and submitted at
        // once.
        if (RESULT_OK == resultCode && data != null) {
            Bundle bundle = data.getExtras();
            String url = bundle.getString("imageUrl");
            if (url != null) {
                // The url is stored on the adapter's current selection; with no selection it is
                // dropped and nothing is submitted.
                PCWeaponItem item = adapter.getSelectedItem();
                if (item != null) {
                    item.setExtra_info(url);
                    submitSelection();
                }
            }
        }
    }

    /**
     * Grid adapter for the filter dialog, reusing MyWareHouseFragment's category holder. The entry
     * equal to currentFilter is drawn selected.
     */
    class CategoryAdapter extends ListAdapter<MyWareHouseFragment.CategoryItemViewHolder, String> {

        @Override
        public void bindView(MyWareHouseFragment.CategoryItemViewHolder holder, String category, int position) {
            // Blank labels are left unbound.
            if (category == null || TextUtils.isEmpty(category)) {
                return;
            }

            holder.nameView.setText(category);
            if (currentFilter.equals(category)) {
                holder.nameView.setSelected(true);
            } else {
                holder.nameView.setSelected(false);
            }
        }


    }


    @Override
    public void initContentView() {
        // Extras are read before super.initContentView() because setDefaultFilter needs itemType.
        Intent intent = getIntent();
        areaId = intent.getIntExtra("KEY_AREA_ID", -1);
        uuid = intent.getStringExtra("KEY_UUID");
        itemType = intent.getIntExtra("type", -1);
        position = intent.getIntExtra("position", 2);
        setDefaultFilter();
        super.initContentView();

        //初始化更新数量
        updateCountText(0);
    }

    /**
     * Requests the items of itemType for this user's zone. Both outcomes are posted with
     * runOnUiThread and ignored once the activity is finishing or destroyed.
     */
    private void loadWarehouseList() {
        MyWareHouseListManager.loadWarehouseList(new UserMobileZoneContext(uuid, areaId), itemType, new MyWareHouseListManager.Callback2() {
            @Override
            public void onSuccess(final List<PCWeaponItem> items, int serverTime) {
                if (!isFinishingOrDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onListLoaded(items);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!isFinishingOrDestroyed()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEmptyState();
                            finishRefresh();
                        }
                    });
                }
            }
        });
    }

    /**
     * Leaves currentFilter null when itemType is none of the three known types.
     */
    private void setDefaultFilter() {
        if (itemType == wealth_types.WEALTH_TYPE_W_WUQI.getValue()) {
            currentFilter = "全部武器";
        } else if (itemType == wealth_types.WEALTH_TYPE_D_JUESE.getValue()) {
            currentFilter = "全部角色";
        } else if (itemType == wealth_types.WEALTH_TYPE_C_DAOJV.getValue()) {
            currentFilter = "全部道具";
        }
    }

    /**
     * An empty response stops here. Otherwise filtering runs on TaskConsumer's worker, and the
     * results are applied on the UI thread.
     */
    private void onListLoaded(final List<PCWeaponItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            finishRefresh();
            showEmptyState();
        } else {
            TaskConsumer.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    //过滤掉投掷武器和非人物类型的角色
                    final List<PCWeaponItem> filteredList = FPUtils.filter(items, new FPUtils.FilterOp<PCWeaponItem>() {
                        @Override
                        public boolean filter(PCWeaponItem item) {
                            // Returning true keeps the item. Weapons drop the 投掷武器 sub-type, roles
                            // keep only the 人物 sub-type, and any other type keeps everything.
                            boolean shouldFilter = true;
                            if (itemType == wealth_types.WEALTH_TYPE_W_WUQI.getValue()) { //武器类型
                                String type = item.getSubType();
                                if ("投掷武器".equals(type)) {
                                    shouldFilter = false;
                                }
                            } else if (itemType == wealth_types.WEALTH_TYPE_D_JUESE.getValue()) { //角色类型
                                String type = item.getSubType();
                                if (!"人物".equals(type)) {
                                    shouldFilter = false;
                                }
                            }

                            if (shouldFilter) {
                                // Only a kept item can become selectedItem, so an item that was
                                // filtered out is never preselected.
                                if (item.getId().equals(selectedItemId)) {
                                    selectedItem = item;
                                }
                                return true;
                            }
                            return false;
                        }
                    });

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Every slot except the one being edited adds its item to the
                            // adapter's disabled set.
                            if (selectedItem != null) {
                                adapter.setItemSelected(selectedItem, true);
                            }
                            if (selectedItemMap != null) {
                                for (Integer i : selectedItemMap.keySet()) {
                                    if (i != position) {
                                        adapter.addDisabledItem(selectedItemMap.get(i));
                                    }
                                }
                            }
                            adapter.setData(filteredList);

                            // allItems is refilled from this result so later filters use the new
                            // load. currentFilter is not reapplied, so the grid shows the full
                            // list after a reload.
                            allItems.clear();
                            if (CollectionUtils.isEmpty(filteredList)) {
                                showEmptyState();
                            } else {
                                hideEmptyContainer();
                                updateCountText(filteredList.size());
                                allItems.addAll(filteredList);
                            }

                            finishRefresh();
                        }
                    });
                }
            });
        }
    }

    private void finishRefresh() {
        if (refreshGridView != null) {
            refreshGridView.onRefreshComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The label is currentFilter, or the type name from MyWareHouseCommon for an "all" label. For
     * example, filter 步枪 with size 5 gives 共有步枪：5 个, with the 5 in orange through Html.
     */
    private void updateCountText(int size) {
        String type = currentFilter;
        if ("全部武器".equals(currentFilter) || "全部角色".equals(currentFilter) || "全部道具".equals(currentFilter)) {
            type = MyWareHouseCommon.getTypeName(itemType);
        }
        countView.setText(Html
                .fromHtml(String.format("共有%s：<font color=\"#c2792b\">%d</font> 个", type, size)));
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Views are injected right after the base layout is set up, which the @InjectView fields
        // need.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        // Roles get a different title and no confirm button; for them this class reaches
        // submitSelection only through onActivityResult.
        if (itemType == wealth_types.WEALTH_TYPE_D_JUESE.getValue()) {
            setTitle("选择角色");
        } else {
            setTitle("选择武器");
            addRightTextButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitSelection();
                }
            });
        }
    }

    /**
     * An empty grid finishes without saving. Otherwise this slot's entry is set to the adapter's
     * selection, or removed when nothing is selected. The whole map, other slots included, is then
     * sent to the server.
     */
    private void submitSelection() {
        PCWeaponItem item = adapter.getSelectedItem();

        if (adapter.getCount() == 0) {//没有任何角色->取消
            finish();
        } else {
            if (item != null) {
                // A role item with no image url gets one built by BattleUtils from its icon id
                // before saving.
                if (itemType == wealth_types.WEALTH_TYPE_D_JUESE.getValue() && TextUtils.isEmpty(item.getExtra_info())) {
                    item.setExtra_info(BattleUtils.getImageUrl(itemType, item.getIconId()));
                }
                selectedItemMap.put(position, item);
            } else if (selectedItemMap.get(position) != null) {
                selectedItemMap.remove(position);
            }
            showProgressDialog();
            CFSetUserShowWealthProtocol.Param param = new CFSetUserShowWealthProtocol.Param();
            param.uuid = uuid;
            param.areaId = areaId;
            param.weaponItemsMap = selectedItemMap;
            new CFSetUserShowWealthProtocol().observe(param, AbsProtocol.Strategy.Network)
                    .observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                @Override
                public void run() {
                    if (!isFinishingOrDestroyed()) {
                        dismissProgressDialog();
                    }
                }
            })
                    .subscribe(new Consumer<CFSetUserShowWealthProtocol.Result>() {
                        @Override
                        public void accept(@NonNull CFSetUserShowWealthProtocol.Result result) {
                            if (!isFinishingOrDestroyed()) {
                                StorehouseSelectActivity.this.setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            if (!isFinishingOrDestroyed()) {
                                dismissProgressDialog();
                                UIUtil.showToast(StorehouseSelectActivity.this, "操作失败！", true);
                            }
                        }
                    });
        }
    }

    /**
     * Loads this user's slot assignments, preferring the cache. The result consumer runs before
     * completion, so selectedItemMap and selectedItemId are set before loadWarehouseList starts.
     * On error the list loads with the empty map and nothing preselected.
     */
    private void loadUserShowData() {
        showPageLoading();
        CFUserShowWealthProtocol.Param param = new CFUserShowWealthProtocol.Param();
        param.uuid = uuid;
        param.areaId = areaId;
        new CFUserShowWealthProtocol().observe(param, AbsProtocol.Strategy.CachePriority)
                .observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() {
                loadWarehouseList();
            }
        })
                .subscribe(new Consumer<CFUserShowWealthProtocol.Result>() {
                    @Override
                    public void accept(@NonNull CFUserShowWealthProtocol.Result result) {
                        if (!isFinishingOrDestroyed() && result != null) {
                            // The server's map, keyed by slot index, replaces the local one. The
                            // item at this activity's position supplies the id to preselect.
                            selectedItemMap = result.propsInfoMap;
                            final PCWeaponItem item = result.propsInfoMap.get(position);
                            if (item != null) {
                                selectedItemId = item.getId();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        loadWarehouseList();
                    }
                });
    }

}
