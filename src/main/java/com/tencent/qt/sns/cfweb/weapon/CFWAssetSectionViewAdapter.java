/*
 * Shows the "我的仓库" section with the CF point, GP point and prop counts. Each setter stores its
 * value and calls refresh. bindHolder then writes the current values into the section body and
 * attaches the caller's click listener to the whole section.
 */
package com.tencent.qt.sns.cfweb.weapon;

import android.content.Context;
import android.view.View;

import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.v3.viewadapter.BaseSectionViewAdapter;

public class CFWAssetSectionViewAdapter extends BaseSectionViewAdapter {
    private int gpPoint;
    private long cfPoint; //CF币
    private int propsAccount; //道具总数
    private View.OnClickListener clickListener;
    /**
     * Passes the title and body layout to the base section, with an empty footer text and no
     * footer listener.
     */
    public CFWAssetSectionViewAdapter(Context context, View.OnClickListener listener) {
        super(context, "我的仓库", R.layout.layout_cf_w_asset_section_body, "", null);
        this.clickListener = listener;
    }

    /**
     * Each setter triggers its own refresh, so setting all three values re-renders the section
     * three times.
     */
    public void setCfPoint(long cfPoint) {
        this.cfPoint = cfPoint;
        refresh();
    }

    public void setGpPoint(int gpPoint) {
        this.gpPoint = gpPoint;
        refresh();
    }

    public void setPropsAccount(int propsAccount) {
        this.propsAccount = propsAccount;
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean isFirst) {
        super.bindHolder(holder, isFirst);
        // Hides the footer container that the base class binds, so only the body shows.
        holder.setVisibility(getFooterContainerId(), View.GONE);
        holder.setText(R.id.tv_cf_point, NumberUtils.longToString(cfPoint));
        holder.setText(R.id.tv_gp_point, NumberUtils.integerToString(gpPoint));
        holder.setText(R.id.tv_props_account, NumberUtils.integerToString(propsAccount));
        // The whole section root is clickable, and its tag is set to the Integer 1, which the
        // shared listener can read through View.getTag().
        holder.getRootView().setOnClickListener(clickListener);
        holder.getRootView().setTag(1);
    }
}
