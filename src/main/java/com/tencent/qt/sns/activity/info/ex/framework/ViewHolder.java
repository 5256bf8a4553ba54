/*
 * Ties a row view to its holder through the view's tag so a recycled convertView gets the same
 * holder back, and caches child views by id. obtain inflates a new row when convertView is null.
 * Otherwise it returns the tagged holder with its position updated, or null when the tag under
 * tagKey holds no ViewHolder.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数据ViewHolder
 */
public class ViewHolder {

	/**
	 * Lookup cache by id; an id that findViewById could not find is searched again on the next
	 * call.
	 */
	private final SparseArray<View> views = new SparseArray<View>();
	private View itemView;
	private int position;
	
	private ViewHolder(View convertView, int position, int tagKey) {
		this.position = position;
		itemView = convertView;
		setViewTag(itemView, tagKey, this);
	}
	
	private static void setViewTag(View v, int key, Object o) {
		if (v != null) {
			// Key 0 uses the view's plain tag; any other key uses the keyed tag, which Android
			// requires to be a resource id.
			if (key == 0) {
				v.setTag(o);
			} else {
				v.setTag(key, o);
			}
		}
	}

	private static Object getViewTag(View v, int key) {
		if (v == null) return null;
		if (key == 0) {
			return v.getTag();
		} else {
			return v.getTag(key);
		}
	}
	
	private ViewHolder(Context context, ViewGroup parent,
			int layoutId, int position, int tagKey) {
		this(LayoutInflater.from(context).inflate(layoutId, parent, false)
				, position, tagKey);
	}
	
	public static ViewHolder obtainDefault(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		return obtain(context, convertView, parent, layoutId, position, 0);
	}

	public static ViewHolder obtain(Context context, View convertView,
			ViewGroup parent, int layoutId, int position, int tagKey) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder(context, parent, layoutId, position, tagKey);
		} else {
			Object tag = getViewTag(convertView, tagKey);
			if (tag instanceof ViewHolder) {
				holder = (ViewHolder) tag;
				holder.position = position;
			}
		}
		return holder;
	}

	public View getItemView() {
		return itemView;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		View v = views.get(id);
		if (v == null) {
			v = itemView.findViewById(id);
			views.put(id, v);
		}
		return (T) v;
	}
	
	public ViewHolder setText(int id, String text) {
		// The cast to TextView happens here, so an id naming a different view type throws
		// ClassCastException; returns this for chaining.
		TextView v = findView(id);
		v.setText(text);
		return this;
	}
	
}
