/*
 * List row for the bottom option dialog. It shows the option name styled as selected or unselected
 * and, when tapped, reports interaction code 1 so the adapter selects this row.
 */
package com.tencent.qt.sns.ui.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;

public class OptionItem extends BaseItem {

    @SuppressWarnings("UnusedDeclaration")
    public OptionItem(Context context, Bundle extras, Object sid, ItemMetaData imd, int idx, String lid) {
        super(context, extras, sid, imd, idx, lid);
    }

    @Override
    public void onClick(Context context) {
        OptionItemData data = (OptionItemData) this.data;
        // Taps on the already selected row are ignored, so they cause no reselect and no listener
        // call.
        if (!data.isSelected()) {
            dispatchInteract(1);
        }
    }

    @Override
    protected void onBindView(ViewHolder holder, int dateSetHashCode, int idx, boolean lastRow) {
        OptionItemData data = (OptionItemData) this.data;
        TextView nameView = (TextView) holder.findView(R.id.name_view);
        nameView.setText(data.getName());
        // Both styles are applied on every bind, since the row view may have shown another item
        // before.
        nameView.setTextAppearance(context, data.isSelected() ? R.style.dialog_item_selected : R.style.dialog_item_unselected);
    }
}
