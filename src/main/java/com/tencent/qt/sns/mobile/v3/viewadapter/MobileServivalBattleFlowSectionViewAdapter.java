/*
 * Reuses the battle-flow section unchanged, with both constructors forwarding their arguments as
 * given, but never adds the one-time title hint.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.view.View;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;

public class MobileServivalBattleFlowSectionViewAdapter extends MobileBattleFlowSectionViewAdapter{
    public MobileServivalBattleFlowSectionViewAdapter(Context context, String title, UserMobileZoneContextEx userMobileZoneContextEx, Class<? extends BaseItem> itemClass, View.OnClickListener onClickListener, View.OnClickListener totalBattleListener) {
        super(context, title, userMobileZoneContextEx, itemClass, onClickListener, totalBattleListener);
    }

    public MobileServivalBattleFlowSectionViewAdapter(Context context, String title, UserMobileZoneContextEx userMobileZoneContextEx, View.OnClickListener onClickListener, View.OnClickListener totalBattleListener) {
        super(context, title, userMobileZoneContextEx, onClickListener, totalBattleListener);
    }

    /**
     * Nothing is inflated and the preference flag is left untouched, so a plain battle-flow
     * section can still show the hint once.
     */
    @Override
    protected void addTitleExtra(ViewHolder holder){

    }
}
