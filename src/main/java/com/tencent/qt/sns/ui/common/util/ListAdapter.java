/*
 * Generic BaseAdapter that creates row holders by reflection from its first type argument and
 * leaves binding to subclasses. getView builds a holder for a new row, takes its inflated view and
 * stores the holder as that view's tag; recycled rows get the holder back from the tag, then
 * bindView fills it. Data is held in a list that setData replaces and addData extends, each
 * notifying the list.
 */
package com.tencent.qt.sns.ui.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 泛型方式实现的Adapter基类
 * 使用此基类实现的adapter可以节省View View, ViewHolder, bindView，setView之类的代码
 * 用法如下
 * public class DemoAdapter extends ListAdapter<DemoViewHolder, String> {
 *      @Override
        public void bindView(DemoViewHolder holder, String data, int position) {
        }
    }
 *
 * public class DemoViewHolder extends BaseViewHolder {
 *      @InjectView(viewId=R.id.text1)
 *      public TextView text1;
 *      @InjectView(viewId=R.id.text2)
 *      public TextView text2;
 *      @InjectView(viewId=R.id.text3)
 *      public TextView text3;
 *  }
 */
@SuppressWarnings({"unchecked"})
public abstract class ListAdapter<ViewHolder extends BaseViewHolder, Data> extends BaseAdapter {
    // 因为需要根据ViewHolder类型反射创建ViewHolder的实例，所以用Class<>缓存下来
    private Class<ViewHolder> viewHolderClass;
    protected List<Data> data;

    public ListAdapter() {
        TimeAnalysisTool.begin("reflection");

        // 根据泛型算到其ViewHolder是Class
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        // Reads the first type argument from the direct superclass declaration, so the concrete
        // adapter must extend ListAdapter itself and name its holder class there.
        if (type != null && type.getActualTypeArguments() != null
                && type.getActualTypeArguments().length > 0) {
            viewHolderClass = (Class<ViewHolder>) type.getActualTypeArguments()[0];
        }

        TimeAnalysisTool.end("reflection");
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list.
        return data != null && data.size() > 0 ? data.size() : 0;
    }

    public List<Data> getData() {
        return data;
    }

    @Override
    public Data getItem(int position) {
        // Out-of-range positions or a null list give null, which reaches bindView as data.
        return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // The holder class needs an accessible no-argument constructor; any failure is printed and
    // null is returned.
    protected ViewHolder createViewHolder() {
        ViewHolder holder = null;
        try {
            TimeAnalysisTool.begin("reflection");
            holder = viewHolderClass.newInstance();
            TimeAnalysisTool.end("reflection");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Data data = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = createViewHolder();
            // takeView hands over the inflated view once; after that the holder lives on as the
            // view's tag.
            convertView = holder.takeView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder != null) {
            bindView(holder, data, position);
        }
        return convertView;
    }

    /**
     * 填充子View的数据
     * @param holder 填充器
     * @param data 绑定的数据
     * @param position 列位置
     */
    public abstract void bindView(ViewHolder holder, Data data, int position);

    public void setData(List<Data> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    // Appends into the stored list object itself, creating one if none exists; a null argument
    // only notifies.
    public void addData(List<Data> data) {
        if (this.data == null) {
            this.data = new ArrayList<Data>();
        }

        if (data != null) {
            this.data.addAll(data);
        }

        notifyDataSetChanged();
    }


    // Copies the array into a new ArrayList, so later addData calls never touch the caller's
    // array.
    public void setData(Data[] data) {
        List<Data> list = new ArrayList<Data>(data.length);
        for (Data el : data) {
            list.add(el);
        }

        setData(list);
    }
}
