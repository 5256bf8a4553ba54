/*
 * Adapter contract for a sectioned grid: ordinary list items plus a header view and an item count
 * for each section.
 */
package com.tencent.component.views.SectionGridView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	View getHeaderView(int section, View convertView, ViewGroup parent);

	int getNumberOfSections();

	int getCountForHeader(int section);
}
