/*
 * Backs the picker grid: each cell shows a thumbnail loaded asynchronously from the image file
 * plus a check icon, and a tap on the thumbnail toggles that image's selection. The caps and the
 * size limit are checked in the click handler, which also updates the tapped cell's icon directly
 * and then notifies the listener. setSingleMode only changes the cap and does not trim a selection
 * already made, so it is meant to be called before the user starts tapping.
 */
package com.tencent.qt.sns.activity.photopicker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.utils.Util;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Selection is held in two places kept in step: each ImageItem's isSelected flag, and
 * selectedPaths, which keeps the order of selection. At most 9 items can be selected (1 in single
 * mode), each file at most 5 MB.
 */
public class CPhotoGridAdapter extends BaseAdapter {
	private Activity activity;
	private List<ImageItem> items;
	private OnSelectedChanged listener;
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Cap on selectedPaths size: 9 by default, 1 after setSingleMode(true).
	 */
	private int maxSelected = 9;
	
	public CPhotoGridAdapter(Activity activity, List<ImageItem> items, OnSelectedChanged listener) {
		this.activity = activity;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		if (items != null)
			return items.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSingleMode(boolean singleMode) {
		maxSelected = singleMode ? 1 : 9;
	}

	public ArrayList<String> getSelectedPaths() {
		return selectedPaths;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		// Recycled cells reuse their holder, so everything set below is reset for each position.
		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = View.inflate(activity, R.layout.listitem_photo_grid, null);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder2) convertView.getTag();
		}
		
		final ImageItem item = items.get(position);
		holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The placeholder is set first so a recycled cell does not keep showing the previous image
		// while the new one loads.
		holder.thumbnail.setImageResource(R.drawable.image_default_icon);
		ImageLoader.getInstance().displayImage(Util.toFileUri(item.imagePath), holder.thumbnail);
		
	    if(item.isSelected)
		{
	    	holder.checkIcon.setImageResource(R.drawable.select_icon_red);
		}else{
			holder.checkIcon.setImageResource(R.drawable.unselect_icon_red);
		}
		
		final ViewHolder2 clickHolder = holder;
		// The listener is replaced on every bind, so a recycled cell's thumbnail always toggles
		// the position it currently shows.
		holder.thumbnail.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ImageItem i = items.get(position);
				String path = i.imagePath;
				
				// With the most selected, only taps on already selected items get through. Other taps
				// are ignored without feedback.
				if (selectedPaths.size() < maxSelected || (selectedPaths.size() == maxSelected && i.isSelected)) {
					// Only files that exist and exceed 5 * 1024 * 1024 = 5,242,880 bytes are
					// rejected; a missing file passes this check and can still be selected.
					File imageFilePath = new File(path);
					if (imageFilePath.exists() && imageFilePath.length() > 5 * 1024 * 1024) {
						UIUtil.showToast(activity, "图片大小超出限制，请选择小于5MB的图片", false);
					} else {
						// Selecting appends the path, which keeps selection order; deselecting
						// removes it from the list.
						i.isSelected = !i.isSelected;
						
						if(i.isSelected)
							selectedPaths.add(path);
						else if (!i.isSelected)
							selectedPaths.remove(path);
						
						if(i.isSelected)
						{
							// Only this cell's icon is changed; other cells are not redrawn.
							clickHolder.checkIcon.setImageResource(R.drawable.select_icon_red);
						}else if(!i.isSelected){
							clickHolder.checkIcon.setImageResource(R.drawable.unselect_icon_red);
						}
						// Called after every accepted toggle, never after a tap blocked by the cap
						// or the size check.
						if(listener!=null)
						{
							listener.onSelectedChanged();
						}
					}
				}
			}
		});
		return convertView;
	}
	
	static class ViewHolder2 {
		private ImageView thumbnail;
		private ImageView checkIcon;
	}
	
	public interface OnSelectedChanged {
		public void onSelectedChanged();
	}
}
