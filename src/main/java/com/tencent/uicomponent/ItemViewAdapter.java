/*
 * Keeps its own copy of the item list and creates one holder for each new row view. The holder's
 * class is the first type argument of the subclass's generic superclass. Each new row is inflated
 * from the layout Injector gives for that class, Injector fills the holder's views, and the holder
 * is stored as the view's tag. Recycled rows reuse the tagged holder, and onBindView is called for
 * every row with the holder, the item and its position.
 */
package com.tencent.uicomponent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.common.util.inject.Injector;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are {@link ItemViewHolder}s of the class named as the adapter's first
 * type argument: each row is inflated from the holder's layout and its views bound by
 * {@link Injector}; subclasses fill a row in {@link #onBindView}.
 */
public abstract class ItemViewAdapter<H extends ItemViewHolder, T> extends BaseAdapter {

    private final List<T> items = new ArrayList<>();

    public abstract void onBindView(H holder, T item, int position);

    public void setItems(List<T> newItems) {
        // The items are copied, so later changes to the caller's list are not seen until setItems
        // is called again; null empties the adapter.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow items across setItems.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            holder = newHolder();
            Class<?> holderClass = holder.getClass();
            convertView = LayoutInflater.from(parent.getContext()).inflate(Injector.getLayoutId(holderClass), parent, false);
            holder.itemView = convertView;
            Injector.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            // This assumes every convert view came from this adapter and carries a holder tag.
            holder = (H) convertView.getTag();
        }
        onBindView(holder, getItem(position), position);
        return convertView;
    }

    @SuppressWarnings("unchecked")
    private H newHolder() {
        Type type = getClass().getGenericSuperclass();
        // Walks up from the concrete class to the first parameterized superclass, so a subclass of
        // a subclass still finds the type argument.
        for (Class<?> clazz = getClass(); !(type instanceof ParameterizedType) && clazz != null; clazz = clazz.getSuperclass()) {
            type = clazz.getGenericSuperclass();
        }
        try {
            // Index 0 is H. If the argument is not a plain class, or no parameterized superclass
            // was found, the cast throws ClassCastException, which is caught below.
            Class<H> holderClass = (Class<H>) ((ParameterizedType) type).getActualTypeArguments()[0];
            Constructor<H> constructor = holderClass.getDeclaredConstructor();
            // Lets a holder declare a private no-argument constructor. A non-static inner holder
            // class has no such constructor and ends in the exception below.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("can't make the view holder of " + getClass().getName(), e);
        }
    }
}
