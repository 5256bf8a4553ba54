/*
 * Builds and binds the view for an option list: a title plus a ListView with one row per option,
 * made by the item builder. setOptions wraps each option in OptionItemData, marks one row selected
 * and refreshes. bindHolder attaches a fresh list adapter whose listener turns interaction code 1
 * from a row into a new selection, a list refresh and a call to this adapter's Listener. Selection
 * state lives only in the OptionItemData flags, which getSelectedOption scans.
 */
package com.tencent.qt.sns.ui.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.widget.ListView;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.dsutils.misc.MiscUtils;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UniOptionDialogViewAdapter extends ViewAdapter {
    private final ItemBuilder itemBuilder;
    private final Bundle extras;
    /**
     * Null when built with the one-argument constructor; row taps then change the selection
     * without notifying anyone.
     */
    private Listener listener;

    private String title = "";
    /**
     * Shared with every BaseItemAdapter created in bindHolder, so setOptions and row taps change
     * the same list the rows show.
     */
    private List<BaseItem> items = new ArrayList<>();

    public UniOptionDialogViewAdapter(Context context) {
        super(context, R.layout.layout_common_uni_option_dialog);
        this.itemBuilder = SimpleItemBuilder.createDefault(R.layout.layout_common_uni_option_dialog_item, OptionItem.class);
        this.extras = null;
    }

    public UniOptionDialogViewAdapter(Context context,int dialogResId,int itemLayout,Class<? extends BaseItem> itemClass,Listener listener) {
        super(context, dialogResId);
        this.itemBuilder = SimpleItemBuilder.createDefault(itemLayout, itemClass);
        this.extras = null;
        this.listener = listener;
    }

    public <T extends OptionItemData.Option> void setOptions(String title, List<T> options, int selectedItem) {
        this.title = StringUtil.nullToEmpty(title);
        this.items.clear();
        if (options != null) {
            this.items.addAll(FPUtils.map(options, new FPUtils.MapOp<T, BaseItem>() {
                @Override
                public BaseItem apply(T data) {
                    return itemBuilder.createItem(context, extras, new OptionItemData(data));
                }
            }));
            // Drops entries the item builder did not create, so later indexes match the shown
            // rows.
            items.removeAll(Collections.singleton(null));
        }
        int selectItem = MiscUtils.clamp(selectedItem, 0, items.size() - 1);
        selectItem(items, selectItem);
        refresh();
    }

    /**
     * Sets the flag on the row at selectItem and clears all others. For example, three rows and
     * index 1 give false, true, false, while an index outside the list leaves every row
     * unselected.
     */
    private static void selectItem(@NonNull List<BaseItem> items, int selectItem) {
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            OptionItemData data = (OptionItemData) item.getData();
            data.setSelected(i == selectItem);
        }
    }

    @NonNull
    public Pair<Integer, OptionItemData.Option> getSelectedOption() {
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            OptionItemData data = (OptionItemData) item.getData();
            if (data.isSelected()) {
                return Pair.create(i, data.getOption());
            }
        }
        // With no row selected, it returns index -1 with a null option, so callers must allow a
        // null second value.
        return Pair.create(-1, null);
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean dateSetChanged) {
        // The title view is optional, so layouts without one still bind.
        if(holder.findView(R.id.dialog_title_view) != null){
            holder.setText(R.id.dialog_title_view, title);
        }

        final ListView listView = (ListView) holder.findView(R.id.dialog_content_list_view);
        // A new list adapter is built on each bind, wrapping the shared items list.
        listView.setAdapter(new BaseItemAdapter(context, items, itemBuilder, extras, new BaseItem.Listener() {
            private Map<Integer, BaseItem.Listener> listeners = new HashMap<Integer, BaseItem.Listener>() {{
                put(1, new BaseItem.Listener() {
                    @Override
                    public void onUserInteract(BaseItem item, Object... args) {
                        // Moves the selection to the tapped row and redraws the rows, so check
                        // marks or styles update before the listener runs.
                        selectItem(items, items.indexOf(item));
                        ((BaseItemAdapter) listView.getAdapter()).notifyDataSetChanged();
                        if (listener != null) {
                            listener.onOptionSelected(getSelectedOption().second);
                        }
                    }
                });
            }};

            @Override
            public void onUserInteract(BaseItem item, Object... args) {
                // Rows pass their interaction code as the first argument; anything else becomes
                // -1, which has no entry and is ignored.
                int ix = extractCode(args);
                BaseItem.Listener listener = listeners.get(ix);
                if (listener != null) {
                    listener.onUserInteract(item, args);
                }
            }

            private int extractCode(Object... args) {
                return (args != null && args.length > 0 && args[0] instanceof Integer)? (Integer) args[0] : -1;
            }
        }));
        // Posted so the scroll runs after the list has taken its new adapter, bringing the
        // selected row into view.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(getSelectedOption().first);
            }
        });
    }

    public interface Listener {
        void onOptionSelected(OptionItemData.Option option);
    }
}
