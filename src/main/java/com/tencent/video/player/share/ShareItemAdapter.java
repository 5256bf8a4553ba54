/*
 * Adapter that turns a list of ShareInfo entries into grid cells showing an icon and a name. Each
 * cell is tagged with its entry's share type, so a click listener can read the type from the
 * clicked view. A null list yields an empty grid.
 */
package com.tencent.video.player.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.video.player.R;

import java.util.List;

public class ShareItemAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ShareInfo> shareInfos;
	
	
	public ShareItemAdapter(Context context, List<ShareInfo> shareInfos) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.shareInfos = shareInfos;
	}
	
	@Override
	public int getCount() {
		return shareInfos == null ? 0 : shareInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so item ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused, and only new ones are inflated.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.view_share_list_item, parent, false);
		}
		
		ShareInfo sInfo = shareInfos.get(position);
		if(sInfo == null){
			// A null entry returns the cell untouched. A recycled cell therefore keeps its
			// previous icon, name and tag.
			return convertView;
		}
		
		ImageView iconView = (ImageView)convertView.findViewById(R.id.share_app_icon);
		TextView nameView = (TextView)convertView.findViewById(R.id.share_app_name);
		
		iconView.setImageResource(sInfo.getIconResId());
		nameView.setText(sInfo.getName());
		// The tag is set on each bind, overwriting the type left by a recycled cell.
		convertView.setTag(sInfo.getShareType());
		
		return convertView;
	}

}
