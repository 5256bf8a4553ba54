/*
 * Row holder for VoucherSignAdapter: the annotations tie it to the sign item layout and inject its
 * date, count and state text views.
 */
package com.tencent.qt.sns.cfvoucher;

import android.widget.TextView;

import com.tencent.common.util.inject.ContentView;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;
import com.tencent.uicomponent.BaseViewHolder;

@ContentView(value = R.layout.listitem_voucher_sign)
public class VoucherSignViewHolder extends BaseViewHolder {
    @InjectView(value = R.id.tv_date)
    public TextView dateText;
    @InjectView(value = R.id.tv_count)
    public TextView countText;
    @InjectView(value = R.id.tv_state)
    public TextView stateText;
}
