/*
 * Binds one gift row showing a title, an optional description, an icon and an action button whose
 * label and enabled state follow the gift's status. Tapping the button opens a confirmation dialog
 * built from the gift name. Confirming dismisses the dialog and reports interaction code 2 through
 * the base item's dispatchInteract. The dialog field keeps the dialog this item opened last, and
 * showGiftDialog dismisses it before building the next one.
 */
package com.tencent.qt.sns.activity.collector.item;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.pojo.SeriesGift;
import com.tencent.qt.sns.ui.common.SafeClickListener;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.grabzone.DialogFactory;

public class SeriesGiftItem extends BaseItem {

     CommonDialog dialog;

    public SeriesGiftItem(Context context, Bundle viewParam, Object data, ItemMetaData metaData, int machineType, String machineTypeLabel) {
        super(context, viewParam, data, metaData, machineType, machineTypeLabel);
    }

    @Override
    public void onClick(Context context) {
    }

    @Override
    protected void onBindView(ViewHolder holder, int position, int count, boolean isLastItem) {
        final SeriesGift gift = (SeriesGift) data;
        View row = holder.getRootView();
        row.setBackgroundColor(context.getResources().getColor(R.color.white));

        holder.setText(R.id.tv_title, "礼包：" + gift.name);
        // An empty or null description is written as "" rather than skipped, so the row never
        // shows a description bound earlier to this view.
        if (!TextUtils.isEmpty(gift.description)) {
            holder.setText(R.id.tv_desc, gift.description);
        } else {
            holder.setText(R.id.tv_desc, "");
        }

        ((ImageView)holder.findView(R.id.iv_icon)).setImageResource(R.drawable.image_default_icon);
        if (!TextUtils.isEmpty(gift.image_url)) {
            ImageLoader.getInstance().displayImage(gift.image_url, (ImageView) holder.findView(R.id.iv_icon));
        }

        final TextView action = (TextView) holder.findView(R.id.btn_action);
        // Status 1 and any status other than 1 or 2 both disable the button, each with its own
        // label; only status 2 leaves it enabled.
        if (gift.status == 1) {
            action.setText("已领取");
            action.setEnabled(false);
        } else if (gift.status==2) {
            action.setText("领取");
            action.setEnabled(true);
        } else {
            action.setText("未解锁");
            action.setEnabled(false);
        }
        // The listener is attached whatever the status; a null gift name reaches the dialog as an
        // empty string.
        action.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                showGiftDialog(StringUtil.nullToEmpty(gift.name));
            }
        });
    }

    /**
     * Dismisses and drops any dialog still held from an earlier call, then builds, wires and shows
     * a new confirm-exchange dialog with the given text.
     */
    public void showGiftDialog(String content) {
        if(dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogFactory.createConfirmExchangeDialog(context, content);
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                // The dialog is closed before interaction code 2 is dispatched.
                dialog.dismiss();
                dispatchInteract(2);
            }
        });
        dialog.show();
    }


}
