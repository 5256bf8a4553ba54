/*
 * Shows a bottom-anchored dialog that lets the user pick one goods option from a sectioned grid,
 * or choose all types. The constructor inflates the layout, wires the all button and grid clicks,
 * and installs WeaponTypeAdapter, so setSelectedType and setCategories can be called any time
 * after construction. setCategories supplies the sections and the flat option list that the
 * adapter reads, and setSelectedType records which option to draw highlighted. A click reports the
 * choice to the TypeCallback and closes the dialog.
 */
package com.tencent.qt.sns.cfvoucher;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.component.views.SectionGridView.StickyGridHeadersBaseAdapter;
import com.tencent.component.views.SectionGridView.StickyGridHeadersGridView;
import com.tencent.qt.sns.R;
import com.tencent.qtcf.grabzone.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectWeaponTypeDialog extends CommonDialog{

    private StickyGridHeadersGridView gridView;
    private WeaponTypeAdapter adapter;

    /**
     * May stay null. Without it the all button still closes the dialog, while a grid click does
     * nothing and leaves it open.
     */
    private TypeCallback callback;
    public void setTypeCallback(TypeCallback callback){
        this.callback = callback;
    }

    private Context context;
    private TextView allButton;

    /**
     * The initial empty values match only an option whose id and label are also empty, so normally
     * nothing is highlighted until setSelectedType runs.
     */
    private String selectedId = "";
    private String selectedName = "";
    /**
     * Read directly by the inner adapter for section counts and header names. It is refilled in
     * place by setCategories and never reassigned.
     */
    private List<GoodsCategory> categories = new ArrayList<GoodsCategory>();

    public SelectWeaponTypeDialog(Context context){
        super(context);
        this.context = context;
        applyWindowAttributes();
    }

    /**
     * An empty id keeps the previous selectedId, while an empty name becomes the all-types label.
     * The all button is styled as chosen only when the resulting name equals that label; for
     * example, ("", "") keeps the id and marks all types. The grid is not refreshed here, so new
     * highlighting shows on the next getView.
     */
    public void setSelectedType(String id, String name){
        if(!TextUtils.isEmpty(id)){
            selectedId = id;
        }
        selectedName = TextUtils.isEmpty(name) ? "全部类型" : name;
        if(selectedName.equals("全部类型")){
            allButton.setBackgroundResource(R.drawable.corner_orange_bg_white);
            allButton.setSelected(true);
        }else{
            allButton.setBackgroundResource(R.drawable.corner_gray_bg_white);
            allButton.setSelected(false);
        }
    }

    /**
     * Both lists are copied into the dialog's own lists before one notifyDataSetChanged, so the
     * sections and the flat options change together.
     */
    public void setCategories(List<GoodsCategory> list, List<GoodsCategory.Options> options){
        categories.clear();
        categories.addAll(list);
        adapter.setOptions(options);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called from the constructor, so allButton, gridView and adapter exist before any public
     * setter can run.
     */
    private void applyWindowAttributes() {
        setContentView(R.layout.popup_voucher_weapon);
        gridView = (StickyGridHeadersGridView) findViewById(R.id.gv_choices);
        allButton = (TextView) findViewById(R.id.tv_all);
        allButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                if(callback != null){
                    callback.onAllSelected();
                }
                dismiss();
            }
        });
        adapter = new WeaponTypeAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(callback != null){
                    // position is a flat index into the options list, which getOptionAt
                    // bounds-checks. An out-of-range position yields null and no callback, but the
                    // dialog still closes.
                    GoodsCategory.Options option = adapter.getOptionAt(position);
                    if(option != null){
                        callback.onTypeSelected(option.id, option.label);
                    }
                    dismiss();
                }
            }
        });
        // Section headers scroll away with the grid instead of staying pinned at the top.
        gridView.setAreHeadersSticky(false);
        setupWindow();
    }

    private void setupWindow(){
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setGravity(Gravity.BOTTOM);
        setDimAmount(0.5f);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.animation);
    }

    public interface TypeCallback{
        void onAllSelected();
        void onTypeSelected(String id, String name);
    }

    /**
     * Non-static inner class that takes sections and highlight state from the dialog's categories,
     * selectedId and selectedName, while cell data comes from its own flat options list.
     */
    class WeaponTypeAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter{

        private Context context;

        private List<GoodsCategory.Options> options = new ArrayList<GoodsCategory.Options>();

        public WeaponTypeAdapter(Context context){
            this.context = context;
        }

        public void setOptions(List<GoodsCategory.Options> options){
            this.options.clear();
            this.options.addAll(options);
        }

        /**
         * The grid splits the flat options list into sections by these per-category counts, so the
         * list passed to setCategories is expected to hold the categories' options in the same
         * order. For example, categories A with 2 options and B with 3 give counts 2 and 3,
         * placing positions 0-1 under A and 2-4 under B.
         */
        @Override
        public int getCountForHeader(int i) {
            if(categories != null && i >= 0 && i < categories.size() && categories.get(i).options != null){
                return categories.get(i).options.size();
            }
            return 0;
        }

        @Override
        public int getCount() {
            return options != null ? options.size() : 0;
        }

        @Override
        public int getNumberOfSections() {
            return categories != null ? categories.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return getOptionAt(i);
        }

        public String getCategoryName(int i){
            return categories != null && i >= 0 && i < categories.size() && categories.get(i) != null ? categories.get(i).name : "";
        }

        public GoodsCategory.Options getOptionAt(int position){
            return options != null && position >= 0 && position < options.size() ? options.get(position) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled header view through its tag holder. The divider is shown only under
         * the first section's header.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            SimpleViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_simple_text, parent, false);
                viewHolder = new SimpleViewHolder();
                viewHolder.label = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.divider = convertView.findViewById(R.id.bottom_empty);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SimpleViewHolder) convertView.getTag();
            }

            viewHolder.label.setText(getCategoryName(position));
            if(position == 0){
                viewHolder.divider.setVisibility(View.VISIBLE);
            }else{
                viewHolder.divider.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BorderViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new BorderViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_simple_border_text, parent, false);
                viewHolder.label = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.border = convertView.findViewById(R.id.fl_rooter);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BorderViewHolder) convertView.getTag();
            }

            GoodsCategory.Options option = getOptionAt(position);
            if(option != null){
                viewHolder.label.setText(getOptionAt(position).label);
            }else{
                viewHolder.label.setText("");
            }

            // A cell is highlighted only when both id and label equal the stored selection, so an
            // id match with a different label stays gray.
            if(option != null && selectedId.equals(option.id) && selectedName.equals(option.label)){
                viewHolder.border.setBackgroundResource(R.drawable.rect_orange_border);
                viewHolder.label.setSelected(true);
            }else{
                viewHolder.border.setBackgroundResource(R.drawable.rect_gray_border);
                viewHolder.label.setSelected(false);
            }

            return convertView;
        }

        class BorderViewHolder {
            TextView label;
            View border;
        }

        class SimpleViewHolder {
            TextView label;
            View divider;
        }
    }
}
