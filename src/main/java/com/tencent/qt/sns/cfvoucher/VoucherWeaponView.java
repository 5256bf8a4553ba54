/*
 * Shows a preview block for one item type: a title, a grid sized to show every row, an empty-state
 * view and a view-all link that opens VoucherWeaponActivity for the same type. The constructor
 * inflates the layout and injects the annotated fields, and setType, setData and showEmptyState
 * then rely on those fields. setData copies the items into the view's own list, refreshes
 * WeaponAdapter, resizes the grid and shows view-all only when a full page was supplied. Tapping
 * an item opens the detail screen chosen by its category.
 */
package com.tencent.qt.sns.cfvoucher;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.user.weapon.StoreItem;
import com.tencent.qt.sns.activity.user.weapon.StorehouseDetailActivity;
import com.tencent.qt.sns.activity.user.weapon.WeaponDetailActivity;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 火线币道具网格列表
 */

public class VoucherWeaponView extends FrameLayout {
    /**
     * InjectUtil.inject fills these fields from the inflated layout in initView; they are null
     * before that call.
     */
    @InjectView(value = R.id.tv_title)
    private TextView titleText;
    @InjectView(value = R.id.tv_view_all)
    private TextView viewAllText;
    @InjectView(value = R.id.gv_weapons)
    private GridView gridView;
    @InjectView(value = R.id.empty_hint)
    private EmptyView emptyView;

    private WeaponAdapter adapter;
    private int type;
    private List<VoucherWeapon> data;
    /**
     * Kept so WeaponDetailActivity can be launched from the constructor's Activity.
     */
    private Activity activity;

    public VoucherWeaponView(Activity context) {
        super(context);
        activity = context;
        initView();
    }


    /**
     * Stores the type used by the view-all link and picks the title; any value other than
     * weaponTypeFirst gets the non-permanent title.
     */
    public void setType(int type) {
        this.type = type;
        titleText.setText(type == VoucherConstants.weaponTypeFirst ? "永久道具" : "期限道具");
    }

    /**
     * Replaces the shown items with a copy of the given list's elements, so later changes to the
     * caller's list do not reach the adapter.
     */
    public void setData(List<VoucherWeapon> data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }

        this.data.clear();
        this.data.addAll(data);
        if (adapter != null) {
            adapter.setItems(this.data);
        }

        // Resets to the non-empty state first. That makes viewAllText visible, and the size check
        // below then decides its final visibility.
        showEmptyState(false, "");
        adjustGridHeight();
        // The link is shown only when a full page arrived (size at least defaultPageSize), since
        // that suggests more items exist. Its listener replaces the one set in initView and also
        // records a trace event.
        if (this.data.size() >= VoucherConstants.defaultPageSize) {
            viewAllText.setVisibility(VISIBLE);
            viewAllText.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClicked(View v) {
                    VoucherWeaponActivity.start(getContext(), type);
                    MtaHelper.traceEvent(VoucherWeaponView.this.type == VoucherConstants.weaponTypeFirst? "火线币_全部永久道具" : "火线币_全部期限道具");
                }
            });
        } else {
            viewAllText.setVisibility(GONE);
        }
    }

    public void showEmptyState(boolean isEmpty, String hint) {
        if (isEmpty) {
            viewAllText.setVisibility(GONE);
            gridView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
            emptyView.setHint(hint);
        } else {
            viewAllText.setVisibility(VISIBLE);
            gridView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
        }
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_voucher_weapon, this);
        InjectUtil.inject(this, this);
        titleText.setText("道具");
        // Initial view-all listener; setData replaces it once data arrives.
        viewAllText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                VoucherWeaponActivity.start(getContext(), type);
            }
        });
        adapter = new WeaponAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VoucherWeapon item = adapter.getItem(i);
                onWeaponClicked(item);
            }
        });
    }

    private void onWeaponClicked(VoucherWeapon weapon) {
        if (weapon == null) return;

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
                StorehouseDetailActivity.start(getContext(), item.id, wealth_types.WEALTH_TYPE_C_DAOJV.getValue());
                break;
            case "juese":
                item = new StoreItem();
                item.id = weapon.weaponName;
                item.code = weapon.imageName;
                item.name = weapon.description;
                item.mType = StoreItem.Type.ROLE;
                StorehouseDetailActivity.start(getContext(), item.id, wealth_types.WEALTH_TYPE_D_JUESE.getValue());
                break;
        }
    }

    /**
     * Gives the grid a fixed height that holds every row. The first cell is measured without
     * constraints, 3dp spacing is added, and the sum is multiplied by the row count, which is
     * count / 2 rounded up. Example: 5 items give (5 + 1) / 2 = 3 rows, so the height is 3 × (3dp
     * + cell height). With no items the height is 0.
     */
    private void adjustGridHeight() {
        int itemHeight = DeviceManager.dpToPx(CFContext.getContext(), 3.0F);
        int height = 0;
        if (adapter != null && adapter.getCount() > 0) {
            int columns = 2; // 设定2列
            if (adapter != null && adapter.getCount() > 0) {
                int rowsCount = (adapter.getCount() + columns - 1) / columns;
                View view = adapter != null && adapter.getCount() > 0 ? adapter.getView(0, null, gridView) : null;
                if (view != null) {
                    view.measure(0, 0);
                    itemHeight += view.getMeasuredHeight();
                }
                // A row is counted only when adapter.getItem(i) is non-null, with i running over
                // the row indices.
                for (int i=0; i<rowsCount; ++i){
                    VoucherWeapon item = adapter.getItem(i);
                    if (item != null) {
                        height += itemHeight;
                    }
                }
            }
        }
        ViewGroup.LayoutParams lp = gridView.getLayoutParams();
        lp.height = height;
        gridView.setLayoutParams(lp);
    }

}
