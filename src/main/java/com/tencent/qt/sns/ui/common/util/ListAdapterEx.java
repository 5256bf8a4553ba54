package com.tencent.qt.sns.ui.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * 泛型方式实现的Adapter基类
 * 使用此基类实现的adapter可以节省View View, ViewHolder, bindView，setView之类的代码
 * 用法如下
 * public class DemoAdapter extends ListAdapterEx<DemoViewHolder, String> {
        @Override
        public void bindView(DemoViewHolder holder, View convertView, String data, int position) {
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
@SuppressWarnings({ "unchecked" })
public abstract class ListAdapterEx<ViewHolder extends BaseViewHolder, Data> extends BaseAdapter {
	// 因为需要根据ViewHolder类型反射创建ViewHolder的实例，所以用Class<>缓存下来
	private Class<ViewHolder> viewHolderClass;
    protected List<Data> data;

	// Same precondition as ListAdapter: a direct subclass with concrete type arguments, and a
	// holder class with a public no-arg constructor.
	public ListAdapterEx() {
        TimeAnalysisTool.begin("reflection");
		// 根据泛型算到其ViewHolder是Class
		ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
		if(type != null && type.getActualTypeArguments() != null && type.getActualTypeArguments().length > 0) {
			viewHolderClass = (Class<ViewHolder>) type.getActualTypeArguments()[0];
		}
        TimeAnalysisTool.end("reflection");
	}

	@Override
	public int getCount() {
        return data != null ? data.size() : 0;
	}

	@Override
	public Data getItem(int position) {
        return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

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
        // Unlike ListAdapter, bindView runs even when the tag holds no holder, and it also
        // receives the row view.
        BaseViewHolder holder = null;
		if(convertView == null) {
			holder = createViewHolder();
			convertView = holder.takeView();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        bindView((ViewHolder) holder, convertView, getItem(position), position);
		return convertView;
	}

	/**
	 * 填充子View的数据
	 * @param holder 填充器
	 * @param convertView 对应的View
	 * @param data 绑定的数据
	 * @param position 列位置
	 */
	public abstract void bindView(ViewHolder holder, View convertView, Data data, int position);

	// Kept as given, not copied.
	public void setData(List<Data> data) {
        this.data = data;
        notifyDataSetChanged();
	}
}
