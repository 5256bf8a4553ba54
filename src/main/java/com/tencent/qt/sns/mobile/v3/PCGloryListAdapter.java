/*
 * Prepares glory screenshots for a gallery: for every item it records the large image URL, a
 * caption and an id in arrays, then gives the item a click listener that opens the gallery at that
 * item's position with all of them.
 */
package com.tencent.qt.sns.mobile.v3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ItemBuilder;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.info.ImgGalleryData;
import com.tencent.qt.sns.activity.user.glory.GloryImgGalleryActivity;
import com.tencent.qt.sns.mobile.v3.item.GloryItem;
import com.tencent.qt.sns.mobile.v3.item.GlorySectionItem;
import com.tencent.qt.sns.zone.AccountRole;

import java.util.List;

public class PCGloryListAdapter extends BaseItemAdapter
{
	AccountRole.GameProfile gameProfile;

	public PCGloryListAdapter(Context context, List<BaseItem> items, ItemBuilder builder, Bundle args, BaseItem.Listener itemListener)
	{
		super(context, items, builder, args, itemListener);
		// Read from the adapter arguments; null leaves the captions without the role suffix.
		gameProfile = CollectorCommon.getGameProfile(args);
		prepareItems();
	}

	@Override
	protected void prepareItems()
	{
		super.prepareItems();
		// The arrays are shared by every click listener, so each gallery opens with the whole
		// list.
		final String[] bigUrls = new String[items.size()];
		final String[] captions = new String[items.size()];
		final int[] ids = new int[items.size()];

		String titleSuffix;
		if (gameProfile != null)
		{
			// For example, nickname Ace, area North and level 12 give "Ace | North | Lv12".
			titleSuffix = gameProfile.getRoleNickName() + " | " + gameProfile.getAreaName() + " | Lv" + gameProfile.getLevel();
		}
		else
		{
			titleSuffix = "";
		}

		for (int i = 0; i < items.size(); i++)
		{
			// Every item is cast, so the list must hold only GlorySectionItem entries.
			GlorySectionItem item = (GlorySectionItem) items.get(i);
			GloryItem gloryItem = item.getGloryItem();
			bigUrls[i]= gloryItem.getBigUrl();
			captions[i] = gloryItem.getExtraString() + GloryItem.divider + titleSuffix;
			ids[i] = gloryItem.getId();
			// Copied into a final local so each listener keeps its own index.
			final int position = i;
			item.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {

						ImgGalleryData imgGalleryData = new ImgGalleryData(position, bigUrls,captions,ids);
						GloryImgGalleryActivity.start(context, imgGalleryData,"荣誉截图");

					} catch (Exception e) {
						// Failures to open the gallery are printed and ignored.
						e.printStackTrace();
					}
				}
			});
		}

	}
}
