/*
 * Shows a user's warehouse items of one wealth type in a grid with a header holding a count line
 * and a category filter dialog. loadArguments sets the type in onCreate, and setupContent builds
 * the adapter and header, so both must run before data arrives. setZoneContext stores the zone and
 * starts loadData. Its success callback caches the full list, the server total and every non-empty
 * sub-type, then posts the grid and count update to the main looper. Choosing a category in the
 * dialog clears the grid, and filterItems rebuilds it from that cache without another request.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CFPullToRefreshHeaderFooterGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.FragmentEx;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.protocol.cf_data_proxy_extra_protos.jump_types;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabFragment;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleViewUtils;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponItem;
import com.tencent.qt.sns.mobile.v3.proxy.MyWareHouseListManager;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qtcf.grabzone.CommonDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 我的游戏仓库  Fragment
 */
public class MyWareHouseFragment extends TabFragment implements Tab {

    /**
     * Injected from the content view in onContentViewCreated; it is null before that runs.
     */
    @InjectView(viewId = R.id.grid_view)
    private CFPullToRefreshHeaderFooterGridView gridView;
    /**
     * countView and filterView live in the grid header inflated in setupContent.
     */
    private TextView countView;
    private TextView filterView;

    private MyWareHouseAdapter adapter;
    /**
     * Wealth type shown here; loadArguments replaces it, and it chooses the titles, the category
     * names and the detail screen.
     */
    private int type = wealth_types.WEALTH_TYPE_W_WUQI.getValue();

    /**
     * Current filter label: one of the three all-category names set by updateCategoryTitle, or a
     * name picked in the dialog. It decides between the full and filtered views and which dialog
     * cell is shown selected.
     */
    private String category;
    private UserMobileZoneContext zoneContext;
    /**
     * Unfiltered cache of the last successful load; filterItems always works from this list, never
     * from the adapter.
     */
    private List<PCWeaponItem> items = new ArrayList<>();
    /**
     * Sub-types seen in loaded items; each success adds to the set and nothing here clears it, so
     * names from earlier loads remain.
     */
    private HashSet<String> subTypes = new HashSet<>();
    /**
     * Total reported with the last success; it is shown only when an all-category filter is
     * applied through filterItems.
     */
    private int totalCount = 0;
    /**
     * Filter dialog, built on first open and reused afterwards.
     */
    private CommonDialog dialog = null;

    /**
     * Packs the type and zone context into arguments; any exception yields null rather than a
     * partial bundle.
     */
    public static Bundle createArguments(int type, UserMobileZoneContext context) {
        Bundle bundle = null;
        try {
            bundle = new Bundle();
            bundle.putInt("type", type);
            BattleCommon.putUserMobileZoneContext(bundle, context);
        } catch (Exception e) {
            e.printStackTrace();
            bundle = null;
        }

        return bundle;

    }

    protected void loadArguments() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // A missing key falls back to 1, not to the field's initial weapon value.
                type = bundle.getInt("type", 1);
                zoneContext = BattleCommon.getUserMobileZoneContext(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: type must be loaded before updateCategoryTitle maps it to a category
        // label.
        loadArguments();
        updateCategoryTitle();
        // getView() returns null until the fragment's view exists, so showing the loading
        // indicator is posted 50 ms later instead of done here.
        MainLooper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                PageHelper.showLoading(getView());
            }
        }, 50);
    }


    /**
     * A type outside the three known values leaves category null.
     */
    private void updateCategoryTitle() {
        if (type == wealth_types.WEALTH_TYPE_W_WUQI.getValue()) {
            category = "全部武器";
        } else if (type == wealth_types.WEALTH_TYPE_D_JUESE.getValue()) {
            category = "全部角色";
        } else if (type == wealth_types.WEALTH_TYPE_C_DAOJV.getValue()) {
            category = "全部道具";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_ware_house_fragment;
    }


    @Override
    protected void setupContent() {
        super.setupContent();
        // The adapter takes the type read in onCreate, so arguments must already be loaded.
        adapter = new MyWareHouseAdapter(getActivity(), type);
        View head = LayoutInflater.from(getContext()).inflate(R.layout.mobile_ware_house_head_view, null);
        filterView = (TextView) head.findViewById(R.id.tv_filter);
        countView = (TextView) head.findViewById(R.id.tv_count);
        // Shows a zero count until the first load finishes.
        updateCount(0);

        // Two header rows, the count and filter bar and then a white divider, sit above the items;
        // pull-to-refresh is disabled, so reloads come only from setZoneContext.
        gridView.getRefreshableView().addHeaderView(head);
        gridView.getRefreshableView().addHeaderView(MobileBattleViewUtils.createDivider(getContext(), 7, R.color.white));
        gridView.setMode(PullToRefreshBase.Mode.DISABLED);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MtaHelper.traceEvent("手游仓库_筛选按钮点击");
                // The arrow flips up here and back down in the dialog's dismiss listener.
                showDialog();
                filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_common_arrow_up), null);
            }
        });
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Any exception from the cast or from opening the detail screen is printed and the
                // click is ignored.
                try {
                    PCWeaponItem item = (PCWeaponItem) adapterView.getItemAtPosition(i);
                    openItemDetail(item);
                    MtaHelper.traceEvent("查看物品详情");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Chooses the screen by the item's jump type. Weapon jumps open the weapon detail by id, and
     * character jumps open the image gallery. Everything else opens the generic storehouse detail
     * with this fragment's type.
     */
    private void openItemDetail(PCWeaponItem item) {

        int jump_type = item.getJump_type();
        if (jump_type == jump_types.JUMP_TYPE_W_WUQI.getValue()) {
            WeaponDetailActivity.startById(getActivity(), item.getId(), false);
        } else if (jump_type == jump_types.JUMP_TYPE_D_RENWU.getValue()) {
            WeaponImgGalleryActivity.start(getActivity(), item.getId());
        } else {
            StorehouseDetailActivity.start(getActivity(), item.getId(), type);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * For an all-category filter the label comes from MyWareHouseCommon.getTypeName(type);
     * otherwise the picked sub-category name is shown. The count sits inside an HTML font tag
     * rendered through Html.fromHtml.
     */
    private void updateCount(int count) {
        String typeName = category;
        if ("全部武器".equals(this.category) || "全部角色".equals(this.category) || "全部道具".equals(this.category)) {
            typeName = MyWareHouseCommon.getTypeName(type);
        }
        countView.setText(Html.fromHtml(String.format("共有%s：<font color=\"#c2792b\">%d</font> 个", typeName, count)));
    }


    /**
     * Hides both loading indicators first; an empty message leaves the empty view untouched.
     */
    private void showErrorMessage(final String errorMessage) {
        PageHelper.hideLoading(getView());
        dismissProgressDialog();
        if (!TextUtils.isEmpty(errorMessage)) {
            showEmptyText(errorMessage);
        }
    }


    /**
     * A non-empty list replaces the adapter data. A null or empty list shows the no-data text only
     * when the adapter already holds nothing; otherwise the old rows stay visible. filterItems
     * relies on clearList having emptied the adapter, so an empty filter result shows the text.
     */
    private void refreshList(List<PCWeaponItem> items) {
        if (items != null && items.size() > 0) {
            hideEmptyView();
            adapter.setData(items);
        } else if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
            showEmptyText("没有相关数据!");
        }
    }

    /**
     * 刷新列表
     */
    private void updateList(List<PCWeaponItem> result, int count) {
        refreshList(result);
        updateCount(count);
    }

    @Override
    protected void onContentViewCreated(View view) {
        super.onContentViewCreated(view);
        // Binds the @InjectView fields such as gridView, which setupContent then uses.
        InjectUtil.injectViews(this, view);
    }


    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Dismissing first avoids showing over an already visible dialog. Because the dialog is built
     * only once, its category list reflects the sub-types known at the first open.
     */
    private void showDialog() {
        dismissDialog();
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.show();
    }

    private CommonDialog createDialog() {
        final CommonDialog dialog = new CommonDialog(getContext());
        dialog.setContentView(R.layout.popup_gun_rank_sort_grid);
        final GridView view = (GridView) dialog.findViewById(R.id.gridView);
        TextView titleView = (TextView) dialog.findViewById(R.id.tv_title);
        titleView.setVisibility(View.VISIBLE);
        if (type == wealth_types.WEALTH_TYPE_W_WUQI.getValue()) {
            titleView.setText("武器类型");
        } else if (type == wealth_types.WEALTH_TYPE_D_JUESE.getValue()) {
            titleView.setText("角色类型");
        } else if (type == wealth_types.WEALTH_TYPE_C_DAOJV.getValue()) {
            titleView.setText("道具类型");
        }
        // Three columns, no top margin and a 35 dp bottom margin; the cast expects the grid's
        // layout params to be LinearLayout ones.
        view.setNumColumns(3);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = 0;
        params.bottomMargin = DeviceManager.dpToPx(getContext(), 35.0f);
        // bindView marks the cell whose name equals the current category, read at bind time.
        final CategoryAdapter categoryAdapter = new CategoryAdapter();
        categoryAdapter.setData(getCategoryList());
        view.setAdapter(categoryAdapter);

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a cell replaces the filter, empties the grid and count, rebuilds the
                // list from the cache, then closes the dialog.
                category = categoryAdapter.getItem(i);
                clearList();
                filterItems();
                dismissDialog();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_common_arrow_down), null);
            }
        });

        // Half-dimmed, bottom-anchored, full-width sheet that closes on an outside touch.
        dialog.setDimAmount(0.5f);
        dialog.setGravity(Gravity.BOTTOM);
        dialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


    /**
     * Shows loading, then requests the list for the current zone and type. Both callbacks check
     * isActivityGone before posting UI work to the main looper.
     */
    private void loadData() {
        PageHelper.showLoading(getView());
        MyWareHouseListManager.loadWarehouseList(zoneContext, type, new MyWareHouseListManager.Callback2() {

            @Override
            public void onSuccess(final List<PCWeaponItem> items, int totalCount) {
                TLog.debug(instanceTag, "MyWareHouseListManager onSuccess totalCount:" + totalCount + ";type:" + type);
                // The cache is replaced, not merged, on every success; sub-types are gathered
                // before the copy.
                MyWareHouseFragment.this.items.clear();
                MyWareHouseFragment.this.totalCount = totalCount;
                if (!CollectionUtils.isEmpty(items)) {
                    for (PCWeaponItem item : items) {
                        String category = item.getSubType();
                        if (!TextUtils.isEmpty(category)) {
                            subTypes.add(category);
                        }
                    }
                    MyWareHouseFragment.this.items.addAll(items);
                }

                if (isActivityGone()) {
                    return;
                }
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        PageHelper.hideLoading(getView());
                        // The grid gets the raw callback list and the count shown is its size. The
                        // server total kept in totalCount appears only after an all-category
                        // filter is picked.
                        updateList(items, items == null ? 0 : items.size());
                    }
                });


            }

            @Override
            public void onFailure(int code, String desc) {
                if (isActivityGone()) {
                    return;
                }
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        // onLoadError then clears the cache and grid and shows the failure text.
                        dismissProgressDialog();
                        onLoadError();
                    }
                });

            }
        });
    }

    /**
     * Builds the dialog entries: the fixed names for the type in their order, skipping any also
     * found as a sub-type, then every sub-type in HashSet order. Example: for weapons with
     * sub-types {步枪, X}, 步枪 leaves its fixed slot and both 步枪 and X are appended, so each name
     * appears once.
     */
    public ArrayList<String> getCategoryList() {
        String[] categories = getCategoryNames();
        if (categories == null || categories.length == 0) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (String category : categories) {
            if (!subTypes.contains(category)) {
                list.add(category);
            }
        }
        for (String subType : subTypes) {
            list.add(subType);
        }
        return list;
    }


    /**
     * Types other than weapon or prop fall through to the role list; each list starts with that
     * type's all-category name.
     */
    private String[] getCategoryNames() {
        String[] categories = null;
        if (type == wealth_types.WEALTH_TYPE_W_WUQI.getValue()) {//武器
            categories = new String[]{"全部武器", "英雄武器", "步枪", "副武器", "机枪", "近战武器", "投掷武器", "狙击枪", "冲锋枪", "散弹枪"};
        } else if (type == wealth_types.WEALTH_TYPE_C_DAOJV.getValue()) {//道具
            categories = new String[]{"全部道具", "喷图名片", "战场", "功能性道具"};
        } else {
            categories = new String[]{"全部角色", "上衣", "裤子", "腿部", "人物", "头部"};
        }
        return categories;
    }

    class CategoryAdapter extends ListAdapter<CategoryItemViewHolder, String> {

        @Override
        public void bindView(CategoryItemViewHolder viewHolder, String item, int position) {
            if (item == null || TextUtils.isEmpty(item)) {
                return;
            }
            viewHolder.nameView.setText(item);
            if (category.equals(item)) {
                viewHolder.nameView.setSelected(true);
            } else {
                viewHolder.nameView.setSelected(false);
            }
        }
    }

    @ContentView(layoutId = R.layout.mobile_gun_sort_item)
    public static class CategoryItemViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_name)
        TextView nameView;
    }


    /**
     * Stores the zone and reloads at once; each call issues a new request.
     */
    public void setZoneContext(UserMobileZoneContext zoneContext) {
        this.zoneContext = zoneContext;
        loadData();
    }

    public void onLoadError() {
        items.clear();
        clearList();
        showErrorMessage("获取数据失败,请稍后再试!");
    }

    /**
     * Empties the adapter's own list in place and zeroes the count; does nothing if the adapter
     * has no list yet.
     */
    private void clearList() {
        if (adapter.getData() != null) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            updateCount(0);
        }
    }

    /**
     * All-category filters copy the whole cache and use the server total. Otherwise an item
     * matches when its non-empty sub-type equals the category, or when the category is 英雄武器 and
     * the item is a hero. Each match adds its count, or 1 when the count is 0 or less. Example:
     * A(步枪, 3), B(步枪, 0) and C(hero, 0) give A and B with a total of 4 for 步枪, and C with 1 for
     * 英雄武器.
     */
    private void filterItems() {
        List<PCWeaponItem> result = new ArrayList<>();
        int totalCount = 0;
        if (items != null) {
            if ("全部武器".equals(this.category) || "全部角色".equals(this.category) || "全部道具".equals(this.category)) {
                result.addAll(items);
                totalCount = this.totalCount;
            } else {
                for (PCWeaponItem item : items) {
                    // This local type is the item's sub-type and shadows the wealth type field.
                    String type = item.getSubType();
                    if (!TextUtils.isEmpty(type) && (type.equals(this.category) || ("英雄武器".equals(this.category) && item.isHero()))) {
                        result.add(item);
                        int count = item.getCount();
                        if (count > 0) {
                            totalCount += count;
                        } else {
                            totalCount++;
                        }
                    }
                }
            }
        }
        updateList(result, totalCount);
    }

    /**
     * Tab selection changes are ignored.
     */
    @Override
    public void setSelected(boolean isSelected) {

    }

    /**
     * Creates a fresh instance by reflection with this fragment's arguments; returns null if
     * reflection fails.
     */
    @Override
    public FragmentEx getFragment() {
        try {
            MyWareHouseFragment fragment = MyWareHouseFragment.class.newInstance();
            fragment.setArguments(getArguments());
            return fragment;
        } catch (java.lang.InstantiationException e) {
            TLog.e("FragmentTab", e.getMessage());
        } catch (IllegalAccessException e) {
            TLog.e("FragmentTab", e.getMessage());
        }
        return null;
    }
}
