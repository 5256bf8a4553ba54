/*
 * Adapts a list of items to views by asking each style in order whether it matches an item; the
 * first match wins. View-type ids are handed out lazily in the order styles first match. The
 * matched style creates a view holder, which is stored in the view's tag for reuse, and binds the
 * item on every getView.
 */
package com.tencent.qt.qtl.mvp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.common.config.AppConfig;
import com.tencent.common.log.TLog;
import com.tencent.gpcd.framework.lol.R;
import com.tencent.uicomponent.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StyleListAdapter<Item> extends BaseAdapter implements ListUpdater<Item> {
    private final String tag = "StyleListAdapter#" + Integer.toHexString(hashCode());
    private final Context context;
    protected final List<? extends ListItemStyle> styles;
    /**
     * Together these map styles to view-type ids and back, and are filled by getItemViewType.
     */
    private final SparseArray<ListItemStyle> viewTypeStyles;
    private final Map<ListItemStyle, Integer> styleIds;
    private List<Item> items;
    private final LayoutInflater inflater;

    public StyleListAdapter(Context context, List<? extends ListItemStyle> styles) {
        // Only null is rejected; an empty list is accepted here.
        if (styles == null)
            throw new IllegalArgumentException("Empty styles !");

        this.context = context;
        this.styles = styles;
        viewTypeStyles = new SparseArray<>();
        styleIds = new HashMap<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Each class needs an accessible no-argument constructor; any failure is rethrown unchecked,
     * so construction fails as a whole.
     */
    private static List<? extends ListItemStyle> createStyles(Class<? extends ListItemStyle>... classes) {
        List<ListItemStyle> styles = new ArrayList<>();
        for (Class<? extends ListItemStyle> clazz : classes) {
            try {
                styles.add(clazz.newInstance());
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return styles;
    }

    public StyleListAdapter(Context context, Class<? extends ListItemStyle>... classes) {
        this(context, createStyles(classes));
    }

    public StyleListAdapter(Context context, ListItemStyle... styles) {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        this(context, Arrays.asList(styles));
    }

    @Override
    public void setItems(List<Item> items) {
        // The list is held by reference, so later changes to it show up after the next
        // notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    public @NonNull
    List<Item> getItems() {
        // Lazily creates an empty list so callers never see null.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        return this.items;
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per style; ids are assigned 0, 1, 2 and so on, so they always stay below
        // this count.
        return styles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with styles [A, B], if the first item queried matches B it gets id 0, and a
        // later A item gets id 1. Ids follow first sighting, not list order. With no match, debug
        // builds throw; otherwise -1 is returned, which AdapterView treats as a type it never
        // recycles.
        Item item = getItem(position);
        for (ListItemStyle style : styles) {
            if (style.matchesItem(item)) {
                Integer id = styleIds.get(style);
                if (id == null) {
                    id = styleIds.size();
                    styleIds.put(style, id);
                    viewTypeStyles.put(id, style);
                }
                return id;
            }
        }

        String errMsg = "No style for " + item;
        if (AppConfig.isDebugMode()) {
            throw new IllegalStateException(errMsg);
        } else {
            TLog.e(tag, errMsg);
        }
        return -1;
    }

    @Override
    public Item getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        int typeId = getItemViewType(position);
        if (typeId == -1) {
            // An item with no style gets an empty placeholder view.
            if (convertView == null)
                convertView = new View(context);
        } else {
            ListItemStyle style = viewTypeStyles.get(typeId);
            BaseViewHolder holder;
            if (convertView != null) {
                // A recycled view has the same type, so its tag holds a holder made by this same
                // style.
                holder = (BaseViewHolder) convertView.getTag(R.id.view_hold_tag_key);
            } else {
                holder = style.createViewHolder(context, inflater, parent);
                convertView = holder.getRootView();
                convertView.setTag(R.id.view_hold_tag_key, holder);
            }

            Item item = getItem(position);
            int count = getCount();
            // The total count is passed so a style can treat first or last rows differently.
            style.bindViewHolder(context, position, count, item, holder);
        }

        return convertView;
    }


    public List<? extends ListItemStyle> getStyles() {
        return styles;
    }
}
