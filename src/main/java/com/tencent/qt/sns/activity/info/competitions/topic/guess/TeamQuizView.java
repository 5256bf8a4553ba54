/*
 * Shows a season quiz's team options as a grid of icon tiles and keeps selection state in each
 * Option's selected field. setItemSelected changes that flag and notifies TeamAdapter, so bindView
 * redraws the border and text colors. isItemSelected and getOption read the same adapter items,
 * and an index with no item counts as not selected. setData passes the data to the parent first
 * and then fills the grid and resizes it for the number of options.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.SeasonOption.Option;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class TeamQuizView extends QuizView {

	private GridView gridView;
	private TeamAdapter adapter;

	public TeamQuizView(Context context) {
		super(context);
	}

	@Override
	public void  initView(Context context) {
        View.inflate(context, R.layout.quiz_team_view, this);
        gridView = (GridView) findViewById(R.id.gv_team);
        adapter = new TeamAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public boolean isItemSelected(int position) {
		Option option = adapter.getItem(position);
		return option!= null ? option.selected : false;
	}

	@Override
	public void setItemSelected(int position, boolean selected) {
		Option option = adapter.getItem(position);
		if (option != null) {
			option.selected = selected;
			// The row is redrawn only through a data change notification, so the flag alone does
			// not update the screen.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public Option getOption(int position) {
		return adapter.getItem(position);
	}
	
    @Override
    public void onReset() {
    	// The guard covers a call made before initView has created the adapter.
    	if (adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
    }
	
	
	@Override
	public void setData(SeasonOption data){
		super.setData(data);
		// When options is null the grid keeps its previous items and height.
		if (data.options != null) {
			adapter.setData(data.options);
			adjustGridHeight(gridView, 95, 0, 5, adapter.getCount());
		}
	}

	@ContentView(value = R.layout.listitem_team_quiz)
	public static class DataViewHolder extends BaseViewHolder{
		@InjectView(value = R.id.iv_icon)
		RoundedImageView icon;
		@InjectView(value = R.id.tv_name)
		TextView name;
		@InjectView(value = R.id.tv_percent)
		TextView percent;
	}

	class TeamAdapter extends ListAdapter<DataViewHolder, Option> {

		@Override
		public void bindView(DataViewHolder holder, Option item, int position) {
			if (item != null) {
				ImageLoader.getInstance().displayImage(item.imageUrl, holder.icon);
				holder.name.setText(item.name);
				// For season states 2 and 4 the percent is made invisible rather than gone, so the
				// tile keeps its size.
				if (season.state == 2 || season.state == 4) {
					holder.percent.setVisibility(View.INVISIBLE);
				} else {
					holder.percent.setVisibility(View.VISIBLE);
					holder.percent.setText(item.percent);
				}
				// A selected tile gets a 2 dp orange border with orange text; otherwise it gets a
				// 1 dp gray border. Both branches set every color, so recycled tiles carry no
				// stale selection styling.
				if (item.selected) {
					holder.icon.setBorderColor(0xffe96639);
					holder.percent.setTextColor(0xffe96639);
					holder.name.setTextColor(0xffe96639);
					holder.icon.setBorderWidth(1f * DeviceManager.dpToPx(getContext(), 2));
				} else {
					holder.icon.setBorderWidth(1f * DeviceManager.dpToPx(getContext(), 1));
					holder.icon.setBorderColor(0xffbdc0c0);
					holder.percent.setTextColor(0xff919191);
					holder.name.setTextColor(0xff53514f);
				}
			}
		}
	}
}
