/*
 * Numbers item types as view types in insertion order and turns data maps into list items. Factory
 * collects type-to-metadata entries and build() fixes the numbering. createItem reads the data's
 * type, finds its metadata and view type, then instantiates and initializes the item class by
 * reflection. Parcelling keeps the type order, so a restored builder assigns the same view type
 * numbers.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InfoItemBuilder implements Parcelable {
	
	protected final Map<String, InfoItemMetaData> metaDataMap = new LinkedHashMap<String, InfoItemMetaData>();
	protected final Map<String, Integer> viewTypeMap = new HashMap<String, Integer>();
	
	/**
	 * Copies the given map, then numbers its keys 0, 1, 2... in iteration order; e.g. types "news"
	 * then "video" get view types 0 and 1. A null or empty map leaves both maps empty, so
	 * getViewTypeCount returns 0.
	 */
	protected InfoItemBuilder(Map<String, InfoItemMetaData> type2MetaData) {
		if (type2MetaData != null && !type2MetaData.isEmpty()) {
			this.metaDataMap.putAll(type2MetaData);
			int viewType = 0;
			for (Map.Entry<String, InfoItemMetaData> me : this.metaDataMap
					.entrySet()) {
				this.viewTypeMap.put(me.getKey(), Integer.valueOf(viewType++));
			}
		}
	}

	@Override
	public String toString() {
		return "InfoItemBuilder{" +
				"type2MetaData=" + metaDataMap +
				", type2ViewType=" + viewTypeMap +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			// The key list goes first because the map is read back into a HashMap, which loses
			// order; the list restores it.
			List<String> types = new ArrayList<String>(metaDataMap.keySet());
			dest.writeStringList(types);
			dest.writeMap(metaDataMap);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static final Parcelable.Creator<InfoItemBuilder> CREATOR = new Parcelable.Creator<InfoItemBuilder>() {
		
		public InfoItemBuilder createFromParcel(Parcel source) {
			return InfoItemBuilder.readFromParcel(source);
		}

		public InfoItemBuilder[] newArray(int size) {
			return new InfoItemBuilder[size];
		}
	};

	@SuppressWarnings("unchecked")
	private static InfoItemBuilder readFromParcel(Parcel in) {
		InfoItemBuilder ib = null;
		try {
			List<String> types = new ArrayList<String>();
			in.readStringList(types);
			// Entries are re-inserted in the written key order so the constructor numbers view
			// types as before. Any failure prints the trace and yields null.
			Map<String, InfoItemMetaData> tempMap = new HashMap<String, InfoItemMetaData>();
			in.readMap(tempMap, InfoItemMetaData.class.getClassLoader());
			Map<String, InfoItemMetaData> type2MetaData = new LinkedHashMap<String, InfoItemMetaData>();
			for (String type : types) {
				type2MetaData.put(type, tempMap.get(type));
			}
			
			ib = new InfoItemBuilder(type2MetaData);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return ib;
	}

	public int getViewTypeCount() {
		return this.viewTypeMap.size();
	}
	
	/**
	 * Returns null when the type is missing or unregistered, or has null metadata or no view type,
	 * or when creation throws; exceptions are printed, not thrown.
	 */
	public BaseInfoItem createItem(Map<String, Object> data) {
		BaseInfoItem item = null;
		try {
			String type = getItemType(data);
			if (TextUtils.isEmpty(type)) {
				return item;
			}
			
			if (!metaDataMap.containsKey(type)) {
				return item;
			}
			
			InfoItemMetaData metaData = metaDataMap.get(type);
			if (metaData == null) {
				return item;
			}
			
			Integer viewType = viewTypeMap.get(type);
			if (viewType == null) {
				return item;
			}
			
			// Requires an accessible no-argument constructor on the item class.
			item = (BaseInfoItem)metaData.getItemClass().newInstance();
			item.initialize(data, metaData, viewType.intValue(), type);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * "itembuilder_type" wins; "type" is used only when the first key is absent or maps to null.
	 */
	protected String getItemType(Map<String, Object> data) {
		String type = JsonUtil.getString(data, "itembuilder_type");
		if (type == null) {
			type = JsonUtil.getString(data, "type");
		}
		
		return type;
	}

	public static class Factory {

		protected final Map<String, InfoItemMetaData> metaDataMap = new LinkedHashMap<String, InfoItemMetaData>();

		/**
		 * Re-adding a type replaces its metadata but keeps its original LinkedHashMap position, so
		 * its view type number stays the same.
		 */
		public Factory addMetaData(String type, InfoItemMetaData metaData) {
			this.metaDataMap.put(type, metaData);
			return this;
		}

		public Factory addItem(String type, int layoutResId, Class<? extends BaseInfoItem> itemClazz, int slideLayoutResId) {
			return addMetaData(type, new InfoItemMetaData(layoutResId, itemClazz, slideLayoutResId));
		}
		
		public InfoItemBuilder build() {
			InfoItemBuilder builder = new InfoItemBuilder(this.metaDataMap);
			return builder;
		}
	}
}
