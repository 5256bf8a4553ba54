/*
 * Grid adapter that renders each AlbumItem as a cover image, its bucket name and its image count.
 * Rows are inflated once and reused through a ViewHolder2 stored in the view's tag, and the cover
 * is the album's last image, loaded with TGPImageLoader.
 */
package com.tencent.qt.sns.activity.photopicker;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.imageloader.utils.Util;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.List;

/**
 * @类描述：相簿首页的GridView适配器
 */
public class CPhotoAlbumAdapter extends BaseAdapter {
	final String TAG = getClass().getSimpleName();

	List<AlbumItem> albums;
	Activity activity;

	/**
	 * 构造
	 * @param activity
	 * @param albums
	 */
	public CPhotoAlbumAdapter(Activity activity, List<AlbumItem> albums) {
		this.activity = activity;
		this.albums = albums;
	}

	@Override
	public int getCount() {
		// A null album list gives an empty grid.
		int count = 0;
		if (albums != null) {
			count = albums.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		// Only a new row is inflated and wired to a holder; a recycled row takes its holder back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = View.inflate(activity ,R.layout.listitem_photo_album, null);
			holder.image = (RoundedImageView) convertView.findViewById(R.id.iv_image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		
		AlbumItem ai = albums.get(position);
	    holder.count.setText(""+ai.count);
		holder.name.setText(ai.bucketName);
		
		if(ai.imageList!=null && ai.imageList.size()>0){
			// The last entry is the cover, so three images give index 2. Its thumbnail path is
			// preferred, and the full image path is used only when the thumbnail is null.
			int idx = ai.imageList.size() - 1;
			String tp = ai.imageList.get(idx).thumbnailPath;
	    	String ip = ai.imageList.get(idx).imagePath;
	    	String iurl = (tp!=null) ? tp : ip;
	    	TGPImageLoader.displayImage(Util.pathToUri(iurl), holder.image, R.drawable.image_default_icon);
		}else{
			// An empty or missing image list clears the image, so a recycled row shows no cover
			// left over from another album.
			holder.image.setImageBitmap(null);
			Log.e(TAG, "no images in bucket "+ai.bucketName);
		}

		return convertView;
	}

	static class ViewHolder2 {
		private RoundedImageView image;
		private TextView name;
		private TextView count;
	}
}
