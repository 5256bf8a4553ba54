/*
 * Lists all items of one type in a pull-to-refresh grid and pages through them with
 * VoucherWeaponProxy. The type comes from the "type" intent extra. loadData picks either the plain
 * list or, once both filter values are set, the filtered list, and records in firstPage whether
 * the result replaces or extends the items already shown. dataCallback receives each page on the
 * UI thread, adds it to weapons, refreshes WeaponAdapter and switches the empty view and pull-up
 * paging. For the non-permanent type, a filter button opens SelectWeaponTypeDialog, which is fed
 * with categories loaded once at startup; a choice stores selectedType and selectedSubType and
 * reloads page one.
 */
package com.tencent.qt.sns.cfvoucher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.CFPullToRefreshGridView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.mta.MtaHelper;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.weapon.StoreItem;
import com.tencent.qt.sns.activity.user.weapon.StorehouseDetailActivity;
import com.tencent.qt.sns.activity.user.weapon.WeaponDetailActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.cfvoucher.proto.VoucherWeaponProxy;

import java.util.ArrayList;
import java.util.List;

public class VoucherWeaponActivity extends TitleBarActivity {
    private CFPullToRefreshGridView pullRefreshGrid;
    private ILoadingLayout topLoadingLayout;
    private ILoadingLayout bottomLoadingLayout;
    private WeaponAdapter weaponAdapter;
    /**
     * Item type read from the launching intent. It is compared with
     * VoucherConstants.weaponTypeFirst to choose the title and whether filtering exists, and it is
     * passed to loadVoucherList.
     */
    private int voucherType;
    private QTImageButton filterButton;
    SelectWeaponTypeDialog typeDialog;
    /**
     * True while the filter dialog is meant to be open. toggleFilter flips it on a button click
     * and again when the dialog is dismissed, and it decides the button's text colour.
     */
    private boolean filterOpened;
    /**
     * Filter values set by the dialog. loadData uses the filtered request only when both are
     * non-empty, and onAllSelected empties them to go back to the plain list.
     */
    private String selectedSubType;
    private String selectedType;
    private VoucherWeaponProxy proxy = new VoucherWeaponProxy();
    /**
     * Items gathered across all loaded pages; the adapter is given this list after every page.
     */
    private List<VoucherWeapon> weapons = new ArrayList<>();
    /**
     * Set by loadData: true for a fresh load (start, pull-down or filter change) and false for
     * pull-up. onPageLoaded clears weapons only when it is true.
     */
    boolean firstPage = true;
    VoucherWeaponProxy.VoucherWeaponCallback dataCallback = new VoucherWeaponProxy.VoucherWeaponCallback() {
        @Override
        public void onVouchersLoaded(List<VoucherWeapon> list, List<VoucherWeapon> extendItems) {

        }

        @Override
        public void onPageLoaded(final List<VoucherWeapon> vouchers, final boolean hasMore) {
            // Views are touched only inside runOnUiThread, whatever thread the proxy calls back
            // on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pullRefreshGrid != null) {
                        pullRefreshGrid.onRefreshComplete();
                        if (vouchers != null) {
                            // Example: the first load returns 10 items, so weapons holds 10. A
                            // pull-up page of 10 more arrives with firstPage false, so the list
                            // grows to 20.
                            if (firstPage) {
                                weapons.clear();
                            }
                            weapons.addAll(vouchers);
                            weaponAdapter.setItems(weapons);

                            // An empty fresh result, such as a filter with no matching items,
                            // hides the grid and shows the hint instead.
                            if (weapons.size() != 0) {
                                hideEmptyView();
                                pullRefreshGrid.setVisibility(View.VISIBLE);
                            } else {
                                showEmptyHintUnchecked("暂无该类型道具");
                                showEmptyView();
                                pullRefreshGrid.setVisibility(View.GONE);
                            }

                        }
                        // When there are no further pages, pull-up is turned off by allowing
                        // PULL_FROM_START only, so onPullUpToRefresh cannot ask past the end. A
                        // later page with hasMore true turns it back on.
                        pullRefreshGrid.setMode(hasMore ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode
                                .PULL_FROM_START);
                    }
                }
            });
        }

        @Override
        public void onError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pullRefreshGrid != null) {
                        pullRefreshGrid.onRefreshComplete();
                        // A failed load keeps any items already shown; the error hint appears only
                        // when nothing has loaded yet.
                        if (weapons.isEmpty()) {
                            showEmptyHintUnchecked("暂时没拉到数据");
                            showEmptyView();
                            pullRefreshGrid.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    };
    /**
     * Categories, plus the options of all of them flattened into one list. loadCategories fills
     * both, and each new filter dialog receives them.
     */
    private List<GoodsCategory> categories = new ArrayList<>();
    private List<GoodsCategory.Options> categoryOptions = new ArrayList<>();

    /**
     * Entry point used by VoucherWeaponView's view-all link; initPreMain reads the type extra
     * back.
     */
    public static void start(Context context, int weaponType) {
        Intent intent = new Intent(context, VoucherWeaponActivity.class);
        intent.putExtra("type", weaponType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_grid_layout;
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        voucherType = getIntent().getIntExtra("type", -1);
        // -1 is the default when the extra is absent, so a launch without a type closes the
        // screen.
        if (voucherType == -1) {
            finish();
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // Only the non-permanent type gets a filter button and category data. For the permanent
        // type filterButton stays null, so toggleFilter does nothing.
        if (voucherType == VoucherConstants.weaponTypeFirst) {
            setTitle("全部永久道具");
        } else {
            setTitle("全部期限道具");
            filterButton = addLeftTextButton("筛选", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFilter();
                    MtaHelper.traceEvent("火线币_筛选点击");
                }
            });
            loadCategories();
        }

        pullRefreshGrid = (CFPullToRefreshGridView) findViewById(R.id.gridView);
        weaponAdapter = new WeaponAdapter();
        pullRefreshGrid.setAdapter(weaponAdapter);
        // Both directions are allowed at first; onPageLoaded narrows this to pull-down only when
        // the proxy reports no more pages.
        pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);

        this.topLoadingLayout = pullRefreshGrid.getLoadingLayoutProxy(true, false);
        topLoadingLayout.setRefreshingLabel("加载中...");
        topLoadingLayout.setPullLabel("向下拉刷新");
        topLoadingLayout.setReleaseLabel("释放刷新");
        this.bottomLoadingLayout = pullRefreshGrid.getLoadingLayoutProxy(false, true);
        bottomLoadingLayout.setRefreshingLabel("加载中...");
        bottomLoadingLayout.setPullLabel("上拉加载更多");
        bottomLoadingLayout.setReleaseLabel("释放刷新");

        pullRefreshGrid.getHeaderLayout().setBackgroundColor(Color.WHITE);
        findViewById(R.id.root_view).setBackgroundColor(Color.WHITE);
        // Pull-down reloads the first page and replaces the list; pull-up fetches the next page
        // and appends it.
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadData(true);
            }
        });

        pullRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VoucherWeapon item = weaponAdapter.getItem(i);
                onWeaponClicked(item);
            }
        });

        proxy.setCallback(dataCallback);
        loadData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initContentView() {
        super.initContentView();
    }

    /**
     * Chooses the request from the filter state. The filtered list is requested only when both
     * selectedType and selectedSubType are non-empty; otherwise the plain list for voucherType is
     * requested. For example, after onAllSelected clears both values, the plain list is requested
     * again.
     */
    private void loadData(boolean more) {
        firstPage = !more;
        if (!TextUtils.isEmpty(selectedSubType) && !TextUtils.isEmpty(selectedType)) {
            proxy.loadLimitVoucherList(selectedType, selectedSubType, firstPage);
        } else {
            proxy.loadVoucherList(voucherType, 0, !more);
        }
    }

    /**
     * Does nothing when filterButton is null, which is the case for the permanent type. The
     * opening call highlights the button and shows the dialog. The closing call comes from the
     * dialog's dismiss listener and restores the white text.
     */
    private void toggleFilter() {
        if (filterButton != null) {
            filterOpened = !filterOpened;
            if (filterOpened) {
                filterButton.setTextColor(0xFFEA643A);
                showFilterDialog();
            } else {
                filterButton.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Opens a detail screen chosen by the item's category. "wuqi" goes to WeaponDetailActivity,
     * while "daojv" and "juese" go to StorehouseDetailActivity with the matching wealth type. Each
     * launch receives only item.id, which is weapon.weaponName. Any other category is ignored.
     */
    private void onWeaponClicked(VoucherWeapon weapon) {
        if (weapon == null || weapon.category == null) return;

        switch (weapon.category) {
            case "wuqi":
                StoreItem item = new StoreItem();
                item.id = weapon.weaponName;
                item.code = weapon.imageName;
                item.name = weapon.description;
                item.mType = StoreItem.Type.EQUIPMENT;
                WeaponDetailActivity.startById(this.activity, item.id, false);
                break;
            case "daojv":
                item = new StoreItem();
                item.id = weapon.weaponName;
                item.code = weapon.imageName;
                item.name = weapon.description;
                item.mType = StoreItem.Type.GOODS;
                StorehouseDetailActivity.start(this, item.id, wealth_types.WEALTH_TYPE_C_DAOJV.getValue());
                break;
            case "juese":
                item = new StoreItem();
                item.id = weapon.weaponName;
                item.code = weapon.imageName;
                item.name = weapon.description;
                item.mType = StoreItem.Type.ROLE;
                StorehouseDetailActivity.start(this, item.id, wealth_types.WEALTH_TYPE_D_JUESE.getValue());
                break;
        }
    }

    /**
     * Runs once, from initData. Results are appended on the UI thread, and each category's options
     * are flattened into categoryOptions; a null or empty reply leaves both lists empty.
     */
    private void loadCategories() {
        proxy.loadItemCategories(new VoucherWeaponProxy.ItemCategoryCallback() {
            @Override
            public void onCategoriesLoaded(final List<GoodsCategory> categories) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (categories != null && categories.size() > 0) {
                            VoucherWeaponActivity.this.categories.addAll(categories);
                            for (GoodsCategory g : categories) {
                                VoucherWeaponActivity.this.categoryOptions.addAll(g.options);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Each opening dismisses any earlier dialog and builds a new one, seeded with the current
     * selection and categories.
     */
    private void showFilterDialog() {
        if (typeDialog != null) {
            typeDialog.dismiss();
        }

        typeDialog = new SelectWeaponTypeDialog(this);
        typeDialog.setTypeCallback(new SelectWeaponTypeDialog.TypeCallback() {
            @Override
            public void onTypeSelected(String thirdType, String type) {
                // The first argument is stored as selectedType and the second as selectedSubType,
                // the same order in which loadLimitVoucherList takes them.
                selectedType = thirdType;
                selectedSubType = type;
                VoucherWeaponActivity.this.loadData(false);
            }

            @Override
            public void onAllSelected() {
                selectedSubType = "";
                selectedType = "";
                VoucherWeaponActivity.this.loadData(false);
            }
        });
        // Closing the dialog calls toggleFilter again, which flips filterOpened back and resets the
        // button colour.
        typeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                VoucherWeaponActivity.this.toggleFilter();
            }
        });
        typeDialog.setSelectedType(selectedType, selectedSubType);
        typeDialog.setCategories(categories, categoryOptions);
        typeDialog.show();
    }
}
