/*
 * Banner adapter that shows an image and title per entry and loops endlessly. With more than one
 * entry it reports Integer.MAX_VALUE pages and maps each position onto an entry by modulo. Each
 * page is keyed by its pager position. instantiateItem returns that Integer, tags the view with
 * it, and keeps the view in a SparseArray so destroyItem can find it again.
 */
package com.tencent.qt.sns.activity.info.ex.framework.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.model.NonProguard;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsGalleryAdapter<T extends BaseInfoEntity> extends AutoScrollPagerAdapter implements NonProguard {
	Context mContext;
	private List<T> newsEntries = new ArrayList<>();
	private SparseArray<View> itemViews = new SparseArray<>();

	public NewsGalleryAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Replaces the entries but does not notify observers, so callers call notifyDataSetChanged
	 * afterwards. A null list empties the adapter.
	 */
	public void update(List<T> newList) {
		newsEntries.clear();
		if (newList != null) {
			newsEntries.addAll(newList);
		}
	}

	@Override
	public int getCount() {
		// With 0 or 1 entries the real count is reported, so a single banner does not loop.
		return (getRealCount() > 1 ? Integer.MAX_VALUE : getRealCount());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object is the Integer position, and it matches the view whose tag equals it.
		if (object != null && object.equals(view.getTag())) {
			return true;
		}
		return false;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int pos = position;
		int realCount = getRealCount();
		// For example, 3 entries at position 7 show entry 1. A real count of 0 skips the modulo.
		int realPosition = realCount == 0 ? 0 : pos % realCount;
		T info = newsEntries.get(realPosition);

		LayoutInflater.from(mContext).inflate(R.layout.layout_gallery_adapter_item, container);
		// inflate with a parent attaches the new view and returns the container, so the new page
		// is fetched as the container's last child.
		View myview = container.getChildAt(container.getChildCount() - 1);

		ImageView image = (ImageView) myview.findViewById(R.id.img);
		TextView title = (TextView) myview.findViewById(R.id.title);
		TextView newsFlag = (TextView) myview.findViewById(R.id.news_flag);

		if (info != null) {
			title.setText(info.title);
			// The flag view is hidden and cleared on every page.
			newsFlag.setVisibility(View.GONE);
			newsFlag.setText("");
			newsFlag.setBackgroundResource(0);
			TGPImageLoader.displayImage(info.imageUrl, image, R.drawable.image_default_icon_black);
		}
		myview.setTag(position);
		itemViews.put(position, myview);
		return position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = itemViews.get(position);
		if (view != null) {
			container.removeView(view);
		}
		itemViews.remove(position);
	}

	@Override
	public int getRealCount() {
		return newsEntries.size();
	}

	/**
	 * Takes a real index, not a pager position, so callers reduce the position modulo getRealCount
	 * first. An index past the end gives null.
	 */
	public T getData(int position) {
		if (newsEntries.size() > position) {
			return newsEntries.get(position);
		}
		return null;
	}
}
