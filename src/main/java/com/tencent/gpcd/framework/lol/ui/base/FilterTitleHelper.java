/*
 * Turns a TextView into a filter title that shows the first item's label; a click opens a grid
 * popup below anchorView. The popup is built on the first open and reused after that. Picking a
 * cell writes its label into the title and reports the item to the listener, and the title stays
 * selected while the popup is open. Highlighted mode switches to deep colors and paints the anchor
 * background.
 */
package com.tencent.gpcd.framework.lol.ui.base;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gpcd.framework.lol.R;

import java.util.List;

public class FilterTitleHelper {

    private Context context;

    private List<FilterItemsAdapter.FilterItem> items;

    private LolGridFilterPopuWindow popup;

    protected TextView titleView;
    private FilterTitleListener listener;

    private View anchorView;

    public FilterTitleHelper(Context context, View anchorView, TextView titleView, List<FilterItemsAdapter.FilterItem> items, FilterTitleListener listener) {
        this(context, false, anchorView, titleView, items, listener);
    }

    public FilterTitleHelper(Context context, boolean highlighted, View anchorView, TextView titleView, List<FilterItemsAdapter.FilterItem> items, FilterTitleListener listener) {

        this.context = context;
        this.items = items;
        this.titleView = titleView;
        this.anchorView = anchorView;
        this.listener = listener;
        setupViews();
        setHighlighted(highlighted);
    }

    /**
     * The false branch only resets the title colors and arrow; an anchor background set earlier by
     * the true branch stays.
     */
    public void setHighlighted(boolean highlighted) {
        if (highlighted) {

            anchorView.setBackgroundColor(context.getResources().getColor(R.color.C0));
            titleView.setTextColor(context.getResources().getColor(R.color.title_filter_deep));
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.title_filter_selector_deep,0);
        } else {

            titleView.setTextColor(context.getResources().getColor(R.color.title_filter));
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.title_filter_selector,0);

        }
    }


    private void setupViews() {
        // items must be non-null here, since size() is called before any check; an empty list
        // leaves the title text unchanged.
        if (items.size() > 0) {
            titleView.setText(items.get(0).text);
        }

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterTitleHelper.this.showPopup();
            }
        });
    }

    public void showPopup() {
        // The title is marked selected after showing; the popup's dismiss callback clears it.
        this.showPopupAt(this.anchorView);
        this.titleView.setSelected(true);
    }

    public void showPopupAt(View anchor) {
        if (anchor == null || items == null) return;

        if (popup == null) {
            // The column count is the item count, which LolTabGridView caps at 4: 2 items give 2
            // columns, 6 give 4.
            popup = new LolGridFilterPopuWindow(context, items, items.size());
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (FilterTitleHelper.this.popup != null) {
                        FilterTitleHelper.this.popup.dismiss();
                    }
                    FilterTitleHelper.this.titleView.setSelected(false);
                }
            });
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The popup dismisses itself right after this callback, so the title text and
                    // the listener are updated first; an out-of-range position yields an empty
                    // item with null text.
                    FilterItemsAdapter.FilterItem filterItem = popup.getFilterItem(i);
                    FilterTitleHelper.this.titleView.setText(filterItem.text);
                    if (FilterTitleHelper.this.listener != null) {
                        FilterTitleHelper.this.listener.onItemSelected(filterItem);
                    }
                }
            });
        }
        popup.show(anchor);
    }


    public interface FilterTitleListener {
        void onItemSelected(FilterItemsAdapter.FilterItem item);
    }
}
