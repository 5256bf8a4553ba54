/*
 * Shows a horizontal strip of competition cards loaded by GameAdListLoader for the given source;
 * tapping a card opens that competition's topic page. The constructor inflates the layout,
 * attaches the adapter and starts a load with caching on. Each FROM_LOCAL or SUCCESS result is
 * posted to the main thread, where a non-empty list fills the adapter and a null or empty one
 * hides the strip. GameAdapter sets one card width from the screen width and the item count, and
 * bindView sets a status tag on each card.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.component.views.HorizontalListView;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.competitions.topic.Competition;
import com.tencent.qt.sns.activity.info.competitions.topic.CompetitionTopicActivity;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.List;

public class GameAdView extends FrameLayout {

	private GameAdListLoader loader;
	private GameAdapter adapter;
	private HorizontalListView listView;
	private int itemSpacing;
	private int edgePadding;
	private Context context;

	public GameAdView(Context context,int source) {
		super(context);
		this.context = context;
		// Card spacing and edge padding in pixels; both go into the card width in
		// GameAdapter.setData.
		itemSpacing = DeviceManager.dpToPx(this.context, 8);
		edgePadding = DeviceManager.dpToPx(this.context, 3);

		inflate(getContext(), R.layout.game_headview_layout, this);
		listView = (HorizontalListView) findViewById(R.id.lv_game);
		listView.setDividerWidth(itemSpacing);

		loader = new GameAdListLoader(source);
		loader.setCallback(new CompetitionLoadListener());
		adapter = new GameAdapter(null);
		this.listView.setAdapter(adapter);
		// With caching on, a cached list can fill the strip before a network result replaces it.
		loader.load(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (adapter != null
						&& null != adapter.getData()) {
					try{
						Competition item = adapter.getItem(position);
						// Opens the topic page of the tapped competition; any exception from the
						// lookup or the start is only printed.
						CompetitionTopicActivity.start(GameAdView.this.context,item.matchId,"资讯列表");
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});


	}
	
	public void refresh(){
		if (null != listView && loader != null) {
			try {
				// load refuses while a request is in progress and returns false, so a refresh
				// during one has no effect.
				loader.load(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class CompetitionLoadListener implements GameAdListLoader.LoadCallback{

		@Override
		public void onLoaded(Downloader.ResultCode resultCode, final List<Competition> items) {
			TLog.info("GameAdView", "onLoaded code:" + resultCode);
			if (Downloader.ResultCode.FROM_LOCAL == resultCode || Downloader.ResultCode.SUCCESS == resultCode) {
				// Posting to the main looper keeps view changes on the UI thread. Cached and
				// network results both come here, so a later result replaces an earlier one.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (items != null && items.size() != 0) {

							GameAdView.this.listView.setVisibility(View.VISIBLE);
							adapter.setData(items);
						} else {
							GameAdView.this.listView.setVisibility(View.GONE);
							// The adapter keeps its previous data; only the strip is hidden.
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	class GameAdapter extends ListAdapter<GameItemViewHolder, Competition> {
		int itemWidth;

		GameAdapter(List<Competition> data) {
			setData(data);
		}

		@Override
		public void setData(List<Competition> data) {
			// One card spans the row less two spacings and two paddings; two cards share it
			// equally; with more than two, each is 20 dp narrower. On a 1080 px screen with 24 px
			// spacing and 9 px padding, one card is 1080-48-18=1014 px and two are
			// (1080-72-27)/2=490 px. Null or empty data keeps the previous width.
			if(data!=null && data.size()>0){
				int item_count = data.size();
				if(item_count == 1){
					itemWidth = (int) (DeviceManager.getScreenWidth(context) - itemSpacing*2 - edgePadding*2);
				}else if(item_count == 2){
					itemWidth = (int) (DeviceManager.getScreenWidth(context) - itemSpacing*3 - edgePadding*3)/2;
				}else if(item_count > 2){
					itemWidth = (int) (DeviceManager.getScreenWidth(context) - itemSpacing*3 - edgePadding*3 - DeviceManager.dpToPx(context, 20))/2;
				}
			}

			super.setData(data);
		}

		@Override
		public void bindView(GameItemViewHolder holder, Competition data, int position) {

			((FrameLayout.LayoutParams)holder.iconView.getLayoutParams()).width = itemWidth;
			((FrameLayout.LayoutParams)holder.titleView.getLayoutParams()).width = itemWidth;

			// The black tag is the default; a status other than the three checked below keeps it
			// and leaves the tag's visibility unchanged.
			holder.tagView.setBackgroundResource(R.drawable.ad_tag_black);

			if(data.status == Competition.STATUS_LIVE){
				holder.tagView.setBackgroundResource(R.drawable.ad_gaming_icon);
				holder.tagView.setVisibility(View.VISIBLE);
			} else if(data.status ==Competition.STATUS_REPLAY){
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.ad_game_over_icon);
			} else if(data.status ==Competition.STATUS_NOT_STARTED){
				holder.tagView.setVisibility(View.GONE);
			}

			holder.titleView.setText(data.title);

			// An empty cover URL shows the default icon directly, without a load.
			if(!TextUtils.isEmpty(data.coverUrl)){
				TGPImageLoader.displayImage(data.coverUrl, holder.iconView, R.drawable.image_default_icon);
			} else {
				holder.iconView.setImageResource(R.drawable.image_default_icon);
			}
		}
	}

	/**
	 * The views are found by id in game_ad_item_layout through the annotations.
	 */
	@ContentView(layoutId = R.layout.game_ad_item_layout)
	public static class GameItemViewHolder extends BaseViewHolder {
		@InjectView(viewId = R.id.icon)
		RoundedImageView iconView;
		@InjectView(viewId = R.id.tv_title)
		TextView titleView;
		@InjectView(viewId = R.id.tv_tag)
		TextView tagView;
	}
}
