/*
 * A generic list adapter where each subclass names its row holder type as the first type argument
 * and fills rows in bindViewHolder. The constructor reads that type by reflection. getView builds
 * a holder only for rows that have no recycled view, stores it in the row's tag, and binds the
 * current item on every call. setItems swaps the backing list and tells the list view to refresh.
 */
package com.tencent.uicomponent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.common.log.TLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter 抽象扩展，将布局与数据分离
 * <p>
 * 子类的第一个泛型参数即为ViewHolder类型，ViewHolder需提供无参构造函数
 */
public abstract class ListAdapterEx<ViewHolder extends BaseViewHolder, Data> extends BaseAdapter {
    /**
     * May be null: getCount then reports 0 and getItem returns null.
     */
    protected List<Data> items;
    protected Context context;

    /**
     * Read once by the constructor and used by both createViewHolder overloads to make new
     * holders.
     */
    private Class<ViewHolder> viewHolderClass;

    public ListAdapterEx() {
        // Works only when the runtime class directly extends ListAdapterEx with concrete type
        // arguments; otherwise one of these casts throws ClassCastException.
        ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
        Type type = pt.getActualTypeArguments()[0];
        this.viewHolderClass = (Class<ViewHolder>) type;
    }

    public ListAdapterEx(Context context) {
        this();
        // Both createViewHolder variants pass this context to inflateLayout; the no-arg
        // constructor leaves it null.
        this.context = context;
    }

    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Data getItem(int position) {
        // An index outside 0..size-1 yields null, and that null item is still passed to
        // bindViewHolder.
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // A row is identified only by its index, so ids move when items are inserted or removed.
        return position;
    }


    protected ViewHolder createViewHolder() {

        ViewHolder viewHolder = null;
        try {
            // Needs an accessible no-arg constructor; any failure here or in inflation is printed
            // and null is returned.
            viewHolder = viewHolderClass.newInstance();
            viewHolder.inflateLayout(context, null);
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder = null;
        }

        return viewHolder;
    }

    protected ViewHolder createViewHolder(ViewGroup parentView) {
        ViewHolder viewHolder = null;
        try {
            viewHolder = viewHolderClass.newInstance();
            // Inflating against the parent lets the layout's LayoutParams take effect; failures
            // are logged with the holder class and give null.
            viewHolder.inflateLayout(context, parentView);
        } catch (Exception e) {

            TLog.logException("ListAdapterEx", "clazzOfViewHolder:" + viewHolderClass, e);
            viewHolder = null;

        }

        return viewHolder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Data item = getItem(position);
        if (convertView == null) {

            ViewHolder viewHolder;
            if (shouldInflateWithParent()) {
                viewHolder = createViewHolder(parent);
            } else {
                viewHolder = createViewHolder();
            }

            // When creation failed, the row gets a bare View with no tag; a recycled copy of it
            // reads a null tag below and is never bound.
            if (viewHolder != null) {
                convertView = viewHolder.getRootView();
                // The tag is the only link from a recycled row back to its holder.
                convertView.setTag(viewHolder);
                bindViewHolder(viewHolder, item, position);
            } else {
                convertView = new View(parent.getContext());
            }

        } else {
            // just render the view
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder != null) {
                bindViewHolder(viewHolder, item, position);
            }
        }

        return convertView;
    }

    /**
     * 视图未绑定父容器时，LayoutParams不会生效
     *
     * @return 是否以父容器创建视图
     */
    protected boolean shouldInflateWithParent() {
        // Default false, so rows are inflated without a parent and their root LayoutParams are not
        // applied.
        return false;
    }

    /**
     * 绑定布局与数据，具体逻辑由子类实现
     *
     * @param viewHolder
     * @param item
     * @param position
     */
    public abstract void bindViewHolder(ViewHolder viewHolder, Data item, int position);


    public void setItems(List<Data> newItems) {
        // The list is kept by reference, not copied.
        this.items = newItems;
        notifyDataSetChanged();
    }

    public void setItems(Data[] newItems) {
        // A null array throws NullPointerException here; entries are copied in order into a new
        // list.
        List<Data> items = new ArrayList<Data>(newItems.length);
        for (Data data : newItems) {
            items.add(data);
        }
        setItems(items);
    }

}
