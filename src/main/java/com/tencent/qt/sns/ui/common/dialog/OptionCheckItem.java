/*
 * List row for the drop-down option list. It shows the option name with a check icon visible only
 * on the selected row, and reports every tap as interaction code 1, which
 * UniOptionDialogViewAdapter maps to selecting this row.
 */
package com.tencent.qt.sns.ui.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;

public class OptionCheckItem extends BaseItem {

    @SuppressWarnings("UnusedDeclaration")
    public OptionCheckItem(Context context, Bundle extras, Object sid, ItemMetaData imd, int idx, String lid) {
        super(context, extras, sid, imd, idx, lid);
    }

    @Override
    public void onClick(Context context) {
        // Sent even when this row is already selected, so tapping the current choice still reaches
        // the adapter's listener.
        dispatchInteract(1);
    }

    @Override
    protected void onBindView(ViewHolder holder, int dateSetHashCode, int idx, boolean lastRow) {
        OptionItemData data = (OptionItemData) this.data;
        ((TextView)holder.findView(R.id.name_view)).setText(data.getName());
        holder.setVisibility(R.id.iv_check,data.isSelected() ? View.VISIBLE : View.GONE);

    }
}
