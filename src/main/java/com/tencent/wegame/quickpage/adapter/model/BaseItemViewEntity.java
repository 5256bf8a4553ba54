/*
 * Base class for one row's view logic. ViewItemBuilder creates it by reflection and fills it
 * through init with the raw item, its metadata and a view-type index. The adapter sets context and
 * extra before each refresh, may ask createItemViewHolder for a custom holder, and calls convert
 * to bind the row.
 */
package com.tencent.wegame.quickpage.adapter.model;

import android.content.Context;
import android.os.Parcel;
import android.view.ViewGroup;

import com.tencent.wegame.common.miscellaneous.NonProguard;
import com.tencent.wegame.quickpage.adapter.QuickPageViewHolder;

import java.io.Serializable;
import java.util.HashMap;

public abstract class BaseItemViewEntity<T, H extends QuickPageViewHolder> implements NonProguard {
    protected T rawData;
    protected BaseItemMetaEntity metaData;
    protected int viewType;

    protected Context context;
    protected HashMap<String, Object> extra;

    public BaseItemViewEntity init(T data, BaseItemMetaEntity metaData, int viewType) {
        this.rawData = data;
        this.metaData = metaData;
        this.viewType = viewType;
        return this;
    }

    /**
     * Called from the adapter's getView with the row position, the total item count and a flag
     * that is true when the row view is reused.
     */
    abstract public void convert(H holder, int position, int count, boolean isNew);

    public static int getLayoutResId() {
        return 0;
    }

    public QuickPageViewHolder createItemViewHolder(Context context, ViewGroup parent, int layoutResId, int position, int viewType) {
        // Returning null, as here, makes the adapter build the holder from the metadata layout.
        return null;
    }

    public T getRawData() {
        return rawData;
    }

    public BaseItemMetaEntity getMetaData() {
        return metaData;
    }

    public int getViewType() {
        return viewType;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setExtra(HashMap<String, Object> extra) {
        this.extra = extra;
    }

    private static BaseItemViewEntity build(Parcel source) {
        // Reads the class name, serializable raw data, metadata and view type in that order.
        // Returns null if the data or metadata is missing or any step fails.
        try {
            Class<?> vClass = Class.forName(source.readString());
            Serializable rawData = source.readSerializable();
            BaseItemMetaEntity metaData = (BaseItemMetaEntity) source.readValue(BaseItemMetaEntity.class.getClassLoader());
            int viewType = source.readInt();

            if (rawData != null && metaData != null) {
                BaseItemViewEntity result = (BaseItemViewEntity) vClass.newInstance();
                result.init(rawData, metaData, viewType);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
