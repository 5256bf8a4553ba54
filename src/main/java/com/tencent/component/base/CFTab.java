/*
 * A tab for a SimpleTab strip that shows a fixed title. The click listener and selected state can
 * be set before createView. createView inflates the tab layout, injects nameView, then applies the
 * stored listener and state so early settings are not lost.
 */
package com.tencent.component.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.dslist.SimpleTab;
import com.tencent.qt.sns.R;

public class CFTab implements SimpleTab {
	private final String title;

	@InjectView(R.id.name_view)
	private TextView nameView;
	private View tabView;

	private View.OnClickListener clickListener;
	private boolean selected;

	public CFTab(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public View createView(Context context, ViewGroup parent) {
		tabView = LayoutInflater.from(context).inflate(R.layout.layout_cf_common_tab, parent, false);
		// Only the listener stored at this moment is applied; a later setOnClickListener call just
		// updates the field.
		tabView.setOnClickListener(clickListener);
		bindViews(tabView);
		setSelected(selected);
		return tabView;
	}
	
	private void bindViews(View root) {
		InjectUtil.inject(this, root);
		nameView.setText(title);
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		// Before createView there is no view yet; the stored flag is applied when it is built.
		if (tabView != null) {
			tabView.setSelected(selected);
		}
	}
}
