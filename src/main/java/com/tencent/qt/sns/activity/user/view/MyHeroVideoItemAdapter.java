/*
 * Adapter for hero video tiles: each row shows the cover, view count, title and, when enabled, the
 * game date. Tapping the cover launches the video player for the item's vid with the configured
 * source, using the fragment's activity. Every bind sizes the tile and the cover to a fixed
 * height, worked out once from the screen width.
 */
package com.tencent.qt.sns.activity.user.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.hero.HeroVideoActivity;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qtcf.step.CFContext;

public class MyHeroVideoItemAdapter extends ListAdapter<MyHeroVideoItemAdapter.DataViewHolder, HeroVideo.Item> {
	private CFFragment fragment;
	/**
	 * Passed unchanged to the player; stays empty until setLabel is called.
	 */
	private String source = "";

	private boolean showDate = false;
	/**
	 * Screen width less 35dp, halved, then scaled by 220/340; e.g. at 1080px wide and density 3
	 * this gives 315.
	 */
	private int itemHeight = (int) ((DeviceManager.getScreenWidth(CFContext.getContext())
			- DeviceManager.dpToPx(CFContext.getContext(), 35.0F)) / 2.0F * 220.0F / 340.0F); // 图片高度

	public void setFragment(CFFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Shows each video's date in the label line.
	 */
	public void setShowLabel(boolean showDate) {
		this.showDate = showDate;
	}

	/**
	 * The source the video player is told it was opened from.
	 */
	public void setLabel(String source) {
		this.source = source;
	}

	public int getExtraHeight() {
		return itemHeight;
	}

	public Activity getActivity() {
		// Null when no fragment was set or it is not attached, which makes cover taps do nothing.
		return fragment == null ? null : fragment.getActivity();
	}

	@Override
	public void bindView(MyHeroVideoItemAdapter.DataViewHolder holder, final HeroVideo.Item item, int position) {
		// An empty URL clears the image view and drops any load still pending for it.
		ImageLoader.getInstance().displayImage(item.getUrl(), holder.coverImage);
		holder.viewCount.setText(Integer.toString(item.video_views));
		if (showDate) {
			// game_time is formatted as month-day, e.g. "05-21".
			String strdate = DateUtil.format(item.game_time, "MM-dd");
			holder.dateText.setText(strdate);
		} else {
			// Uses GONE so the label takes no space when dates are off.
			holder.dateText.setVisibility(View.GONE);
		}

		holder.coverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null)
					HeroVideoActivity.launchFromVideo(getActivity(), item.vid, source);
			}
		});
		holder.titleText.setText(item.title);
		// 设置大小
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
		RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
		// Only the item layout's height is checked; when it differs, both it and the cover get
		// itemHeight, so the two stay equal.
		if (layoutParams.height != itemHeight) {
			layoutParams.height = itemHeight;
			imageLayoutParams.height = itemHeight;
		}
	}

	@ContentView(layoutId = R.layout.listitem_my_hero_video)
	static public class DataViewHolder extends BaseViewHolder {
		@InjectView(viewId = R.id.imageView)
		ImageView coverImage;
		@InjectView(viewId = R.id.list_textView1)
		TextView viewCount;
		@InjectView(viewId = R.id.tv_time_desc)
		private TextView dateText;
		@InjectView(viewId = R.id.tv_title)
		private TextView titleText;
		@InjectView(viewId = R.id.layout_item_1)
		private RelativeLayout itemLayout;
	}

}
