/*
 * Adapter for the share grid that keeps its own list of ShareInfo entries and inflates one
 * icon-and-label cell per entry. setItems replaces the list with a copy and addItem appends one
 * entry. Both recompute itemWidth and notify the grid. getView sets a 1px bottom margin between
 * rows and a smaller top padding on the first row.
 */
package com.tencent.qt.sns.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.component.utils.UITools;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

import java.util.ArrayList;
import java.util.List;

public class ShareItemGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private int columnCount = 4;
	
	private List<ShareInfo> items;
	
	int itemWidth;
	
	public ShareItemGridAdapter(Context context, int columnCount) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.columnCount = columnCount;
	}


	public void addItem(ShareInfo item) {
		if(item != null) {
			if(items == null) {
				items = new ArrayList<ShareInfo>();
			}
			items.add(item);
			updateItemWidth();
			this.notifyDataSetChanged();
		}
	}
	
	public void setItems(List<ShareInfo> items) {
		// Null or empty input is ignored and the current items are kept. Otherwise the entries are
		// copied, so later changes to the caller's list don't reach the adapter.
		if(items != null && items.size() != 0) {
			if(this.items != null) this.items.clear(); else this.items = new ArrayList<ShareInfo>();
			this.items.addAll(items);
			updateItemWidth();
			notifyDataSetChanged();
		}
	}

	private void updateItemWidth() {
		if(items != null) {
			// Screen width minus four 50dp cells, divided by 10. For example, at 1080px wide with
			// 50dp = 150px this is (1080 - 600) / 10 = 48. With more than four items the cells
			// count as 4.5, which gives (1080 - 675) / 10 = 40.
			itemWidth = (int)((DeviceManager.getScreenWidth(context) - DeviceManager.dpToPx(context, 50.0f) * 4  * 1.0f) / (5 * 2.0f));
			if(items.size() > 4) {
				itemWidth = (int)((DeviceManager.getScreenWidth(context) - (4 + 0.5f) *  DeviceManager.dpToPx(context, 50.0f)) / (5 * 2.0f)) ;
			}
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getShareInfo(position);
	}

	public ShareInfo getShareInfo(int position) {
		// Returns null before any items are set; a position past the end throws from List.get.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.view_share_list_item, parent, false);
		}
		ImageView appIcon = (ImageView)convertView.findViewById(R.id.share_app_icon);
		TextView titleView = (TextView)convertView.findViewById(R.id.share_app_name);
		
		ShareInfo item = items.get(position);
		appIcon.setImageResource(item.getIconRes());
		titleView.setText(item.getTitle());
		
		View content = convertView.findViewById(R.id.rl_content);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
		int nRemainder = getCount() % columnCount;
		
		// every row except the last one gets a 1px bottom margin
		boolean showBottomMargin = nRemainder == 0 ? (position < getCount() - columnCount) : (position < getCount() - nRemainder);
		params.setMargins(0, 0, 0, showBottomMargin? 1 : 0);
		
		boolean isTopRow = position < columnCount;
		
			// Padding is set on every bind because convertView may be a recycled cell from another
			// row.
			int paddingTop = isTopRow ? UITools.dip2px(12.0f, context) : UITools.dip2px(16.0f, context);
			content.setPadding(content.getPaddingLeft(),paddingTop, content.getPaddingRight(),
			content.getPaddingBottom());
		
		return convertView;
	}


	public void onGridAttached(AdapterView gridView) {
		
	}



}
