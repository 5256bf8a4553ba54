/*
 * List cell for one foresight entry. Binding fills a picture, title, summary and formatted begin
 * date from the item's ForesightItemData, and a tap logs a click event and opens a
 * ForesightItemDetailDialog for the same data. The data object comes from the BaseItem base class,
 * and this class casts it on each use.
 */
package com.tencent.qt.sns.activity.info.act.foresight;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.utils.CImageLoaderUtil;

public class ForesightItem extends BaseItem {

    public ForesightItem(Context context, Bundle extras, Object itemId, ItemMetaData metaData, int position, String from) {
        super(context, extras, itemId, metaData, position, from);
    }

    @Override
    public void onClick(Context context) {
        // The click is reported before the dialog is built. setData runs before show, so the
        // dialog's adapter already holds the item when Android first creates the dialog's view on
        // show.
        ForesightItemData data = (ForesightItemData) this.data;
        ForesightReportHelper.reportClick();
        ForesightItemDetailDialog dialog = new ForesightItemDetailDialog(context);
        dialog.setData(data);
        dialog.show();
    }

    @Override
    protected void onBindView(ViewHolder holder, int position, int viewType, boolean isRecycle) {
        ForesightItemData data = (ForesightItemData) this.data;
        ImageView picView = (ImageView) holder.findView(R.id.pic_view);
        ImageLoader.getInstance().displayImage(data.image_url, picView, CImageLoaderUtil.createDisplayOptionsFromRes(R.drawable.act_foresight_pic_default));
        holder.setText(R.id.title_view, data.title);
        holder.setText(R.id.summary_view, data.summary);
        // getActBeginDate returns an empty string when no valid date was supplied, so the
        // timestamp view is blanked in that case.
        holder.setText(R.id.timestamp_view, data.getActBeginDate());
    }
}
