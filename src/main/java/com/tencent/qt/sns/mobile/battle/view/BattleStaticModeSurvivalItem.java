/*
 * Binds one survival sub-mode stats record to a list row, showing the survive rate as text and as
 * a progress bar, along with wins, match count, K/D, season score and sub-mode name. Clicking a
 * row does nothing.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.protocol.cfm_game_proxy_protos.EscapeSubModeItem;
import com.tencent.qt.sns.R;

public class BattleStaticModeSurvivalItem extends BaseItem {

	public BattleStaticModeSurvivalItem(Context context, Bundle arguments,
			Object data, ItemMetaData itemMetaData, int dataIndex, String url) {
		super(context, arguments, data, itemMetaData, dataIndex, url);
	}

	@Override
	protected void onBindView(ViewHolder holder, int position, int type,
			boolean reused) {
		EscapeSubModeItem item = (EscapeSubModeItem) this.data;
		// The survive rate arrives scaled by 100, so 5234 is shown as "52.3%". K/D is scaled the
		// same way, so a k_d of 153 is shown as "1.53".
		float surviveRate = NumberUtils.getIntValue(item.survive_rate);
		float tmp = surviveRate / 100;
		holder.setText(R.id.tv_win_percent_count, String.format("%.1f%%", tmp));
		holder.setText(R.id.tv_survive_num, "获胜 " + NumberUtils.integerToString(item.survive_num));
		holder.setText(R.id.tv_total_num, NumberUtils.integerToString(item.match_num));
		holder.setText(R.id.tv_kd, String.format("%.2f", NumberUtils.getIntValue(item.k_d) / 100f));
        holder.setText(R.id.tv_season_score, NumberUtils.integerToString(item.season_score));

        ProgressBar pb_win = (ProgressBar) holder.findView(R.id.pb_win);
		// Integer division turns 5234 into a progress of 52, which drops the fraction that the
		// text above keeps.
		pb_win.setProgress(NumberUtils.getIntValue(item.survive_rate) / 100);
        holder.setText(R.id.tv_name, ByteStringUtils.utf8OrEmpty(item.submode_name));
	}

    @Override
    public void onClick(Context context) {

    }
}
