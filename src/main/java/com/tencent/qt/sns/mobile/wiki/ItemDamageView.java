/*
 * Shows a weapon's damage table as a ListView whose height is fixed to fit every row. setData
 * copies the given rows into a DamageAdapter, then adjustListHeight sizes the list at 35dp per
 * row. Each row fills a RowViewHolder's name cell and its four damage cells from DamageInfo.values
 * by position. The constructor must inflate and inject the views before setData can use the
 * adapter.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class ItemDamageView extends LinearLayout {
    @InjectView(value = R.id.xListView)
    private ListView listView;
    private DamageAdapter adapter;
    public ItemDamageView(Context context) {
        super(context);
        initView(context);
    }
    /**
     * A null list is ignored, so the rows already shown stay as they are.
     */
    public void setData(List<ItemDetail.DamageInfo> damageInfoList) {
        if (damageInfoList != null) {
            // Copying means later changes to the caller's list do not reach the adapter.
            List<ItemDetail.DamageInfo> list = new ArrayList<>();
            list.addAll(damageInfoList);
            adapter.setItems(list);
            adjustListHeight();
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_weapon_damage, this);
        // Injection must run after inflating, because listView is looked up in the inflated
        // layout.
        InjectUtil.injectViews(this, this);
        adapter = new DamageAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * The height is set to hold every row: 4 rows give 140dp, and zero rows give height 0, which
     * collapses the list. It assumes each row is 35dp tall.
     */
    private void adjustListHeight() {
        int count = adapter.getCount();
        int height = 0;
        if (count > 0) {
            height = (DeviceManager.dpToPx(CFContext.getContext(),  35.0F) * count);
        }
        ViewGroup.LayoutParams param = listView.getLayoutParams();
        param.height = height;
        listView.setLayoutParams(param);
    }

    static class DamageAdapter extends ListAdapterEx<RowViewHolder, ItemDetail.DamageInfo> {

        @Override
        public void bindViewHolder(RowViewHolder vh, ItemDetail.DamageInfo item, int position) {

            // Values are positional: 0 head, 1 arm, 2 breast, 3 leg. Columns past the end of
            // values are left empty.
            vh.typeView.setText("");
            // Every cell is cleared first so that a reused row view does not keep text from an
            // earlier item.
            vh.headDamageView.setText("");
            vh.armDamageView.setText("");
            vh.breastDamageView.setText("");
            vh.legDamageView.setText("");
            // If item or its values is null, the whole row stays blank, name included.
            if (item != null && item.values != null) {
                vh.typeView.setText(item.name);

                if (item.values.size() > 0) {
                    vh.headDamageView.setText(item.values.get(0));
                }

                if (item.values.size() > 1) {
                    vh.armDamageView.setText(item.values.get(1));
                }

                if (item.values.size() > 2) {
                    vh.breastDamageView.setText(item.values.get(2));
                }

                if (item.values.size() > 3) {
                    vh.legDamageView.setText(item.values.get(3));
                }
            }

        }
    }

    /**
     * The row layout listitem_damage_value is supplied to BaseViewHolder through the annotation,
     * and the five text cells are injected from it.
     */
    @ContentView(value = R.layout.listitem_damage_value)
    public static class RowViewHolder extends BaseViewHolder {
        @InjectView(value = R.id.tv_type)
        TextView typeView;
        @InjectView(value = R.id.tv_head_damage)
        TextView headDamageView;
        @InjectView(value = R.id.tv_arm_damage)
        TextView armDamageView;
        @InjectView(value = R.id.tv_breast_damage)
        TextView breastDamageView;
        @InjectView(value = R.id.tv_leg_damage)
        TextView legDamageView;
    }
}
