/*
 * Shows map entries as a grid of cards with icon, name, location count, category badge and a
 * popularity figure, and opens the location list for a tapped map. setupContent wires the adapter
 * and click handling, shows a loading hint and calls loadItems. Results reach the grid through
 * setItems, which stores them and refreshes the grid. Each card starts its own praise load when
 * bound and sums the praise counts into its popularity text.
 */
package com.tencent.qt.sns.activity.map;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MapListFragment extends CFFragment {

	@InjectView(R.id.gridView)
	private GridView gridView;

	private MapItemAdapter adapter = new MapItemAdapter();

	/**
	 * Stays null until a load delivers a list. refreshGrid does nothing while it is null, so the
	 * empty view keeps its hint.
	 */
	private List<MapItem> items = null;

	@ContentView(R.layout.listitem_map_list)
	public static class DataViewHolder extends BaseViewHolder {
		@InjectView(R.id.imageView)
		RoundedImageView icon;
		@InjectView(R.id.grid_textView1)
		TextView nameText;
		@InjectView(R.id.grid_textView2)
		TextView heatText;
		@InjectView(R.id.tv_pNumber)
		TextView countText;
		@InjectView(R.id.tv_category)
		TextView categoryText;
		@InjectView(R.id.icon_tag)
		ImageView tagIcon;
	}
    /**
     * The base loadItems sends a request only when this is set; subclasses may override loadItems
     * instead.
     */
    private String category;

	class MapItemAdapter extends ListAdapter<DataViewHolder, MapItem> {

		@Override
		public void bindView(final DataViewHolder holder, final MapItem obj, int position) {
            // The icon is cleared first, so a reused cell does not show the previous map's picture
            // while the new one loads.
            holder.icon.setImageDrawable(null);
			// 绑定图片
			TGPImageLoader.displayImage(obj.iconUrl,holder.icon,R.drawable.image_default_icon);
			holder.nameText.setText(obj.mapName);

			// An empty count or the literal string null shows as 0.
			String countString = StringUtil.isEmpty(obj.locationNumber) || obj.locationNumber.equals("null") ? "0" : obj.locationNumber;

            holder.countText.setText( countString + "个点位");
            // The tag icon is cleared, so types other than hot and new show no tag.
            holder.tagIcon.setImageDrawable(null);
			if ("hot".equals(obj.type)){
                holder.tagIcon.setImageResource(R.drawable.icon_tag_hot);
            }else if ("new".equals(obj.type)){
                holder.tagIcon.setImageResource(R.drawable.icon_tag_new);
            }

			holder.categoryText.setText(obj.tag);
			// Tags that are not in categoryTagIcons get the default badge from getTagIconRes.
			holder.categoryText.setBackgroundResource(MapListActivity.getTagIconRes(obj.tag));

			// The item is stored on the text view so that a late praise reply can check whether
			// the cell still shows the same map.
			holder.heatText.setTag(obj);
			MapPraiseLoader praiseLoader = new MapPraiseLoader(obj.mapId);
            praiseLoader.load(DataLoader.LoadType.HYBRID, new DataLoader.DataListner<ArrayList<MapPraise>>() {
                @Override
                public void onResult(DataLoader.ResultType resultType, ArrayList<MapPraise> data) {
                    // The identity check drops replies for a cell that has since been bound to
                    // another map.
                    if (data != null && holder.heatText.getTag() == obj) {
                        holder.heatText.setText("热门度: " + getTotalPraise(data));
                    }

                    // A successful load rebinds the visible cells through notifyDataSetChanged.
                    if (resultType == DataLoader.ResultType.LOAD_SUCCESS) {
                        MapItemAdapter.this.notifyDataSetChanged();
                    }
                }
            });
			// Sets the text right away from whatever the loader already holds; null data shows --.
			holder.heatText.setText("热门度: " + getTotalPraise(praiseLoader.getData()));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_map_list;
	}

	@Override
	protected void onContentViewCreated(View rootView) {
		InjectUtil.injectViews(this, rootView);
	}

	@Override
	protected void setupContent() {
		super.setupContent();
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap is logged with the map name before the map's location list opens.
				MapItem item = adapter.getItem(position);
				if (item != null) {
					Properties prop = new Properties();
					prop.put("name", item.mapName);
					MtaHelper.traceEvent("地图点位列表", prop);

					MapLocationListActivity.start(getActivity(), item);
				}
			}
		});

        // The loading hint is shown before the request and stays until setItems supplies a list or
        // a failure message replaces it.
        showMessage("拼命的加载中");
		loadItems();
		refreshGrid();
	}

	/**
	 * 刷新界面
	 */
	private void refreshGrid() {
		if(items!=null){
			hideEmptyView();
			gridView.setVisibility(View.VISIBLE);
			adapter.setData(items);
		}
	}


    /**
     * Hides the grid and puts the message in the empty view; refreshGrid reverses this once items
     * exist.
     */
    protected void showMessage(String message) {
        gridView.setVisibility(View.GONE);
        showEmptyView();
        setEmptyHint(message);
    }

    /**
     * Sums praseNumber across the entries: counts 3 and 5 give 8, an empty list gives 0, and null
     * gives --.
     */
    private String getTotalPraise(List<MapPraise> data){
        String praiseString;
        if (data == null) {
            praiseString = "--";
        } else {
            int total = 0;
            for (MapPraise praise : data) {
                total += praise.praseNumber;
            }

            praiseString = "" + total;

        }
        return praiseString;
    }

    protected void loadItems() {
        if (category != null) {
            MapProfile profile = new MapProfile();
            profile.loadMapList(category, new MapProfile.MapItemListListener() {
                @Override
                public void onResult(boolean success, List<MapItem> items) {
                    if (!success) {
                        showMessage("您的网络不太给力，换个地方试试吧");
                    } else {
                        setItems(items);
                    }
                }
            });
        }
    }

    protected void setItems(List<MapItem> items) {
        this.items = items;
        refreshGrid();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the stored list to the adapter each time the fragment resumes.
		refreshGrid();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
