/*
 * ListView adapter over a list of items that runs in one of two modes. With a ViewItemBuilder,
 * each appended item becomes a view entity kept in a parallel list, and that entity supplies the
 * view type, layout and binding. Without a builder, subclasses must override getItemLayoutRes and
 * convertItemView. Every notifyDataSetChanged first pushes the context and extra map into the
 * entities, then refreshes the list.
 */
package com.tencent.wegame.quickpage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.common.log.TLog;
import com.tencent.wegame.common.config.AppConfig;
import com.tencent.wegame.common.utils.CollectionUtils;
import com.tencent.wegame.quickpage.adapter.model.BaseItemViewEntity;
import com.tencent.wegame.quickpage.adapter.model.ViewItemBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseViewAdapter<T> extends BaseAdapter {
    protected final List<T> items;
    protected final Context context;
    protected ViewItemBuilder itemBuilder;
    /**
     * Created only when an item builder is given and null otherwise. Its indexes line up with
     * items because createViewEntities adds one entry per item, possibly null.
     */
    protected List<BaseItemViewEntity> viewEntities;
    protected HashMap<String, Object> extra;

    public BaseViewAdapter(Context context) {
        this(context, null, null);
    }

    public BaseViewAdapter(Context context, ViewItemBuilder itemBuilder) {
        this(context, itemBuilder, null);
    }

    public BaseViewAdapter(Context context, ViewItemBuilder itemBuilder, HashMap<String, Object> extra) {
        this.context = context;
        this.items = new ArrayList<T>();
        this.itemBuilder = itemBuilder;
        if (itemBuilder != null) {
            viewEntities = new ArrayList<BaseItemViewEntity>();
        }
        this.extra = extra;
    }

    public BaseItemViewEntity<T, QuickPageViewHolder> getItemViewEntity(int i) {
        // Only valid in builder mode, since viewEntities is null without an item builder.
        if (i >= 0 && i < viewEntities.size()) {
            return viewEntities.get(i);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (null != itemBuilder) {
            BaseItemViewEntity vi = getItemViewEntity(position);
            if (null == vi) {
                // A position with no entity, where the builder could not map the item, falls back
                // to view type 0.
                return 0;
            }
            return vi.getViewType();
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        if (null != itemBuilder) {
            // Each entity's type is its registration index in the builder, so the types run from 0
            // to this count minus 1.
            return itemBuilder.getViewTypeCount();
        }
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        if (i >= 0 && i < items.size()) {
            return items.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null != itemBuilder) {
            BaseItemViewEntity vi = getItemViewEntity(position);
            if (null == vi) {
                return null;
            }

            QuickPageViewHolder holder = null;
            // Only a fresh row asks the entity for a custom holder. A recycled convertView, or an
            // entity that returns null (the default), goes through QuickPageViewHolder.get with
            // the layout from the entity's metadata.
            if(null == convertView) {
                holder = vi.createItemViewHolder(context, parent, vi.getMetaData().getLayoutResId(), position, 0);
            }

            if (null == holder) {
                holder = QuickPageViewHolder.get(context, convertView, parent, vi.getMetaData().getLayoutResId(), position);
            }
            if (holder == null) {
                return null;
            }
            // The flag passed is true when a recycled view is reused and false for a newly created
            // one.
            this.bindViewHolder(holder, getItemViewEntity(position), position, convertView != null);
            return holder.getConvertView();
        }
        // Non-builder mode: the subclass picks the layout for each item and view type and fills
        // the holder in convertItemView.
        return this.convertItemView(QuickPageViewHolder.get(context, convertView, parent,
                getItemLayoutRes(getItem(position), position, getItemViewType(position)), position),
                convertView, getItem(position), position, convertView != null);
    }

    protected int getItemLayoutRes(T t, int position, int viewType) {
        // Debug builds fail at once when this is not overridden in non-builder mode; release
        // builds return layout 0.
        if (AppConfig.gDebug) {
            throw new IllegalAccessError("the item layout res is not set");
        }
        return 0;
    }

    protected View convertItemView(QuickPageViewHolder holder, View contentView, T data, int position, boolean isInit) {
        if (AppConfig.gDebug) {
            throw new IllegalAccessError("the item view convert is not implements");
        }
        return contentView;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void bindViewHolder(QuickPageViewHolder quickPageViewHolder, BaseItemViewEntity baseItemViewEntity, int position, boolean isInit) {
        if (null != baseItemViewEntity)
            baseItemViewEntity.convert(quickPageViewHolder, position, getCount(), isInit);
    }

    public void setData(List<T> items) {
        // Replaces the contents by clearing both lists and then appending. An empty or null list
        // leaves the adapter empty.
        clearData();
        appendData(items);
    }

    public void appendData(List<T> items) {
        if (!CollectionUtils.isEmpty(items)) {
            // Entities are created before the items are added, so both lists grow together. An
            // empty or null list changes nothing and triggers no refresh.
            addViewEntities(createViewEntities(items));
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        this.items.clear();
        if (viewEntities != null) {
            viewEntities.clear();
        }
        notifyDataSetChanged();
    }

    private void addViewEntities(List<BaseItemViewEntity> list) {
        insertViewEntities(false, list);
    }

    private void insertViewEntities(boolean flag, List<BaseItemViewEntity> list) {
        if (itemBuilder != null && !CollectionUtils.isEmpty(list)) {
            if (flag) {
                viewEntities.addAll(0, list);
            } else {
                viewEntities.addAll(list);
            }
        }
    }

    private List<BaseItemViewEntity> createViewEntities(List<T> list) {
        List<BaseItemViewEntity> viewEntities = null;
        if (itemBuilder != null) {
            viewEntities = new ArrayList<BaseItemViewEntity>();
            for (T item : list) {
                BaseItemViewEntity viewEntity = itemBuilder.getViewItemEntity(item);
                if (null == viewEntity) {
                    // The null entity is still added to keep positions aligned with items. For
                    // that row getView returns null and getItemViewType gives 0.
                    TLog.e("BaseViewAdapter", "dataObject2ViewEntity error data=(" + item.toString() + ")");
                }
                viewEntities.add(viewEntity);
            }
        }
        return viewEntities;
    }

    protected void updateEntities() {
        if (viewEntities != null) {
            bindEntities();
        }
    }

    protected void bindEntities() {
        for (BaseItemViewEntity m : viewEntities) {
            if (m != null) {
                m.setContext(context);
                m.setExtra(extra);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        updateEntities();
        super.notifyDataSetChanged();
    }
}
