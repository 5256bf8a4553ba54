/*
 * Fills a card with per-match figures from one record: blackout counts, the two damage fields,
 * healing item use, walking and vehicle distance, and magnetic_field_dmg. setFlushInfo stores the
 * record and calls refresh, and bindHolder runs the base card binding and then writes each figure
 * only when a record is present.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;

import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.ViewHolder;
import com.tencent.protocol.cf_data_proxy_extra_protos.BattleFlushInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.BattleCommon;

public class PCShahaiStaticViewAdapter extends BaseCardViewAdapter
{
	private BattleFlushInfo flushInfo;

	public PCShahaiStaticViewAdapter(Context context)
	{
		super(context, R.layout.layout_battle_shahai_static);
	}

	public void setFlushInfo(BattleFlushInfo flushInfo)
	{
		this.flushInfo = flushInfo;
		refresh();
	}

	@Override
	protected void bindHolder(ViewHolder holder, boolean first)
	{
		super.bindHolder(holder, first);

		// With a null record the text views are not touched, so any earlier values stay until a
		// new record arrives.
		if (flushInfo != null) {
			holder.setText(R.id.tv_tar_blackout_cnt, NumberUtils.integerToString(flushInfo.tar_blackout_cnt));
			holder.setText(R.id.tv_my_damage, NumberUtils.integerToString(flushInfo.my_damage));
			holder.setText(R.id.tv_tar_damage, NumberUtils.integerToString(flushInfo.tar_damage));
			holder.setText(R.id.tv_heal_item_use, NumberUtils.integerToString(flushInfo.heal_item_use));
			holder.setText(R.id.tv_tar_blackout_heal_cnt, NumberUtils.integerToString(flushInfo.tar_blackout_heal_cnt));
			// Distances are read as ints and go through formatDistance, while the counts use
			// integerToString directly.
			holder.setText(R.id.tv_walking_distance, BattleCommon.formatDistance(NumberUtils.getIntValue(flushInfo.walk_moving_distance)));
			holder.setText(R.id.tv_takevehicle_distance, BattleCommon.formatDistance(NumberUtils.getIntValue(flushInfo.segway_moving_distance)));
			holder.setText(R.id.tv_magnetic_field_dmg, NumberUtils.integerToString(flushInfo.magnetic_field_dmg));
		}
	}
}
