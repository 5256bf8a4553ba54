/*
 * Groups battle records by their timestamp text: after the base preparation it walks only the
 * battle flow items and sets on each whether to show its timestamp and its bottom divider.
 */
package com.tencent.qt.sns.mobile.v3;

import android.content.Context;
import android.os.Bundle;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.sns.mobile.v3.item.PCBattleFlowItem;

import java.util.List;

public class PCBattleFlowAdapter extends BaseItemAdapter
{
	public PCBattleFlowAdapter(Context context, List<BaseItem> items, ItemBuilder builder, Bundle args, BaseItem.Listener itemListener)
	{
		super(context, items, builder, args, itemListener);
		// Only this constructor, which is given items, prepares them on creation.
		prepareItems();
	}

	public PCBattleFlowAdapter(Context context, ItemBuilder builder, Bundle args, BaseItem.Listener itemCallback)
	{
		super(context, builder, args, itemCallback);
	}

	@Override
	protected void prepareItems()
	{
		super.prepareItems();
		// Other item types are skipped, so neighbours are compared only among battle flow items.
		List battleFlowItemList = FPUtils.filter(items, new FPUtils.FilterOp<BaseItem>()
		{
			@Override
			public boolean filter(BaseItem item)
			{
				return item instanceof PCBattleFlowItem;
			}
		});
		String lastItemText = null;
		for (int i = 0; i < battleFlowItemList.size(); ++ i)
		{
			PCBattleFlowItem item = (PCBattleFlowItem) battleFlowItemList.get(i);
			String text = PCBattleFlowItem.getTimestampText(item);
			// A timestamp is shown only where its text differs from the previous item's.
			boolean showTimestamp = !text.equals(lastItemText);
			item.setTimestampVisible(showTimestamp);
			boolean dividerVisible = false;
			// Example with texts A, A, B: the first A gets a timestamp and a divider because the
			// next item is also A, the second A gets neither, and B gets a timestamp and, being
			// last, a divider.
			if (i == battleFlowItemList.size() - 1)
			{
				dividerVisible = true;
			}
			else
			{
				PCBattleFlowItem nextItem = (PCBattleFlowItem) battleFlowItemList.get(i + 1);
				String nextText = PCBattleFlowItem.getTimestampText(nextItem);
				if (text.equals(nextText))
				{
					dividerVisible = true;
				}
			}
			item.setBottomDividerVisible(dividerVisible);
			lastItemText = text;
		}
	}
}
