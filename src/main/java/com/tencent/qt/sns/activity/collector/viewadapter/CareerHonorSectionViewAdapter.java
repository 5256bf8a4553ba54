/*
 * Shows four survival counters in the career honor section, reading them from a map keyed by fixed
 * Chinese labels and redrawing whenever setStats supplies a new map.
 */
package com.tencent.qt.sns.activity.collector.viewadapter;

import android.content.Context;

import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;

import java.util.HashMap;

public class CareerHonorSectionViewAdapter extends ViewAdapter {
    private HashMap<String, Integer> stats = new HashMap<>();

	public CareerHonorSectionViewAdapter(Context ctx) {
		super(ctx, R.layout.layout_career_honor_section);
	}

    /**
     * A null argument becomes an empty map. The caller's map is stored as is, so later changes to
     * it appear on the next bind.
     */
    public void setStats(HashMap<String, Integer> stats) {
        if (stats == null) {
            stats = new HashMap<>();
        }
        this.stats = stats;
        refresh();
    }

	@Override
	protected void bindHolder(ViewHolder holder, boolean firstCreate) {
		// A key that is missing from the map yields null, which is handed to integerToString as
		// is.
		holder.setText(R.id.tv_survive_sky_num, NumberUtils.integerToString(stats.get("上天")));
		holder.setText(R.id.tv_survive_sky_kill0_num, NumberUtils.integerToString(stats.get("0杀上天")));
		holder.setText(R.id.tv_survive_top5, NumberUtils.integerToString(stats.get("前五")));
		holder.setText(R.id.tv_survive_top10, NumberUtils.integerToString(stats.get("前十")));
	}

}
