/*
 * Binds a GloryItem held as the item's data into a list row: the 800 image from getBigUrl, a kill
 * label joined to a battle-mode name, and the short month-day date. onClick does nothing. The
 * row's root view gets whatever listener was passed to setClickListener, so that setter must run
 * before binding.
 */
package com.tencent.qt.sns.mobile.v3.item;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyDrawable;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.v3.PCBattleCommon;

public class GlorySectionItem extends BaseItem{

	View.OnClickListener clickListener;
	
	public GlorySectionItem(Context context, Bundle args, Object data, ItemMetaData metaData, int viewType, String listType) {
		super(context, args, data, metaData, viewType, listType);
	}
	
	public GloryItem getGloryItem() {
		return (GloryItem) this.data;
	}
	
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener	= clickListener;
	}

	@Override
	public void onClick(Context context) {
	}

	@Override
	protected void onBindView(ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
		GloryItem item	= (GloryItem) this.data;
		
		TGPImageLoader.displayImage(item.getBigUrl(), (ImageView) holder.findView(R.id.iv_icon), EmptyDrawable.create(this.context));
		
		int modeId	= item.getBattle_mode();
		// Mode ids past the end of PCBattleCommon.modeNames are clamped to its last entry. With
		// five names, mode 9 uses index 4.
		if (modeId>=PCBattleCommon.modeNames.length) {
			modeId	= PCBattleCommon.modeNames.length-1;
		}
		String mode	= PCBattleCommon.modeNames[modeId];
		holder.setText(R.id.tv_desc, item.getKillString() + " | " + mode);
		holder.setText(R.id.tv_time, item.getFormatTime());
		// The listener is set on every bind, so a null clickListener clears any listener a reused
		// view held.
		holder.getRootView().setOnClickListener(clickListener);
	}

}
