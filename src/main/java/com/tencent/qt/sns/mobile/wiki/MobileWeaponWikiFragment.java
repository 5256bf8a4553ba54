/*
 * Shows the weapon wiki as a grid that can be narrowed by weapon category, currency type and a
 * search word, with a header line that counts the matches. Each load copies its full result into
 * items. filterItems rebuilds the adapter's list from items whenever setSearchWord is called or
 * the filter dialog is confirmed, and updateCount rewrites the header. The filter dialog opens at
 * the bottom of the screen, is built once, cached in filterDialog and reused. Its two grids feed
 * selectedGType and selectedCType, where "-1" means no restriction.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.log.TLog;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoAdapter;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.framework.ToTopGameBaseInfoGridFragment;
import com.tencent.qt.sns.activity.info.ex.framework.loader.GetInfoItemListProxy;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleViewUtils;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.common2.Utils2;
import com.tencent.qtcf.grabzone.CommonDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobileWeaponWikiFragment extends ToTopGameBaseInfoGridFragment {
    protected TextView countView;
    protected TextView filterView;
    /**
     * Full, unfiltered result of the last load; filterItems reads from it but never changes it, so
     * every new filter starts from all loaded entries.
     */
    private List<BaseInfoItem> items;

    private OnInfoListener listener;
    private String searchWord;
    private CommonDialog filterDialog = null;   // 过滤对话框
    /**
     * Chosen weapon category id and currency id; "-1" means all, matches the first id in each
     * MobileWikiCommon list, and is what the constructor sets.
     */
    private String selectedGType;
    private String selectedCType;

    public MobileWeaponWikiFragment(){
        items = new ArrayList<BaseInfoItem>();
        searchWord = "";
        selectedGType = "-1";
        selectedCType = "-1";
    }

    /**
     * onViewInitialized is only called at the end of setupListView, so the listener must be set
     * before the view is built to receive it.
     */
    public void setOnInfoListener(OnInfoListener onInfoListener) {
        this.listener = onInfoListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weapon_wiki;
    }

    // 初始化视图
    @Override
    protected void setupListView(View view) {
        super.setupListView(view);
        filterView = (TextView) view.findViewById(R.id.tv_filter);
        countView = (TextView)view.findViewById(R.id.tv_count);
        // Pull-to-refresh is off from the start; the empty view's button is the only manual reload
        // here.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView.setHint("暂无相关武器");
        emptyView.setActionView("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the button does nothing and the empty view stays as it is.
                if(NetworkUtil.isNetworkAvailable(getContext())) {
                    PageHelper.showLoading(getView());
                    emptyView.hide();
                    refresh();
                }
            }
        });
        emptyView.setBackgroundColor(getResources().getColor(R.color.transparent));

        // 显示过滤框
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
                // The arrow turns up while the dialog is open; the dialog's dismiss listener turns
                // it back down.
                filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_common_arrow_up), null);
            }
        });
        // Writes the header before any data arrives, e.g. "共有武器：0 个" with the default "-1"
        // selections.
        updateCount(0);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the touch continue to the views below once the keyboard is
                // hidden.
                UIUtil.hideKeyboard(getContext());
                return false;
            }
        });

        // Called last so the listener finds filterView and countView already bound.
        if(listener != null){
            listener.onViewInitialized();
        }
    }

    @Override
    protected void onItemsLoaded(boolean fromLocal, GetInfoItemListProxy.Param param) {
        super.onItemsLoaded(fromLocal, param);
        // The hint is set first and hidden only for a non-empty list, so an empty or null list
        // leaves "暂无相关武器" showing.
        emptyView.showHint("暂无相关武器");
        disablePullToRefresh();
        // Cleared before copying so a reload replaces the old entries instead of appending; a null
        // list leaves items empty and the count at 0.
        items.clear();
        if(param.itemList != null){
            if(param.itemList.size() > 0){
                emptyView.hide();
            }
            updateCount(param.itemList.size());
            items.addAll(param.itemList);
        }
        else{
            updateCount(0);
        }
    }

    @Override
    protected void onRequestFailed(boolean fromLocal) {
        // A failed request shows a network hint and a zero count instead of the no-weapons hint.
        emptyView.showHint("您的网络不太给力");
        super.onRequestFailed(fromLocal);
        disablePullToRefresh();
        updateCount(0);
    }

    private void disablePullToRefresh() {
        // Posted through a Handler on the calling thread, so the mode is reset only after the
        // current callback, including its super call, has returned.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        });
    }

    @Override
    protected void onSetupHeader() {
        super.onSetupHeader();
        // Adds a white divider as a footer below the last row; the 7dp vertical spacing applies
        // only when the wrapped list is a GridView.
        listView.getRefreshableView().addFooterView(MobileBattleViewUtils.createDivider(getContext(), 57, R.color.white));
        if(listView.getListView() instanceof GridView){
            ((GridView) listView.getListView()).setVerticalSpacing(DeviceManager.dpToPx(getActivity(), 7.0f));
        }
        listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the grid itself also hide the keyboard; returning false leaves
                // scrolling and item clicks working.
                Utils2.hideKeyboard(getActivity());
                return false;
            }
        });

    }

    /**
     * Builds "共有<type>：<count> 个" as HTML with the count in colour. For example, gtype "3", ctype
     * "2" and 5 matches give "共有狙击枪(钻石)：5 个", while gtype "-1" and ctype "-1" give "共有武器：5 个".
     */
    private void updateCount(int count) {
        String typeName = MobileWikiCommon.getWeaponCategoryName(selectedGType);
        // Replaces the "全部武器" that getWeaponCategoryName returns for "-1" with the shorter "武器".
        if(!TextUtils.isEmpty(selectedGType) && selectedGType.equals("-1")){
            typeName = "武器";
        }
        if(!TextUtils.isEmpty(selectedCType) && !selectedCType.equals("-1")){
            String currencyName = MobileWikiCommon.getCurrencyName(selectedCType);
            typeName += "(" + currencyName + ")";
        }
        countView.setText(Html.fromHtml(String.format("共有%s：<font color=\"#c2792b\">%d</font> 个", typeName, count)));
    }

    public interface OnInfoListener{
        void onViewInitialized();
    }

    /**
     * Filters at once, so the grid and count follow each change of the word; nothing happens while
     * the adapter is still null.
     */
    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
        filterItems();
    }

    /**
     * An item is kept only if it passes all three tests, and a test is skipped when its selection
     * is "-1" or the search word is empty. A test drops an item only when that item's own field is
     * non-empty and does not match. For example, with "2" selected, an item with gtype "3" is
     * dropped, but one with an empty gtype is kept. Items without params are always dropped.
     */
    private void filterItems(){
        BaseInfoAdapter adapter = getAdapter();
        if(adapter == null || items == null) return;
        List<BaseInfoItem> filterItems = new ArrayList<>();

        for(int i=0; i<items.size(); i++){
            BaseInfoItem item = items.get(i);
            Map<String, Object> params = item.getParams();
            if(params == null) continue;
            String gType = JsonUtil.getString(params, "gtype");
            String ctype = JsonUtil.getString(params, "ctype");
            String name = JsonUtil.getString(params, "name");

            // 分类过滤
            if(!"-1".equals(selectedGType)){
                if(!TextUtils.isEmpty(gType) && !gType.equals(selectedGType)){
                    continue;
                }
            }

            // 货币类型过滤
            if(!"-1".equals(selectedCType)){
                if(!TextUtils.isEmpty(ctype) && !ctype.equals(selectedCType)){
                    continue;
                }
            }

            // 搜索关键词过滤
            if(!TextUtils.isEmpty(searchWord)){
                // The name is lowercased, then checked for the search word as a substring.
                if(!TextUtils.isEmpty(name) && !name.toLowerCase().contains(searchWord)){
                    TLog.log("zoey", "mSearchWord:" + searchWord + ";name:" + name);
                    continue;
                }
            }
            filterItems.add(item);
        }

        // Only the adapter gets the filtered list; the count is then set from its size.
        adapter.setItems(filterItems);
        updateCount(filterItems.size());
    }

    private void dismissFilterDialog() {
        if (filterDialog != null)
            filterDialog.dismiss();
    }

    private void showFilterDialog() {
        // Any showing instance is closed first, so repeated taps do not stack dialogs.
        dismissFilterDialog();
        // Built on first use and reused afterwards, so the adapters and listeners inside it live
        // as long as the fragment keeps the dialog.
        if(filterDialog == null) {
            filterDialog = createFilterDialog();
        }
        filterDialog.show();
    }

    private CommonDialog createFilterDialog() {
        final CommonDialog helpDialog = new CommonDialog(getContext());
        helpDialog.setContentView(R.layout.popup_weapon_wiki_grid);
        final GridView weaponGridView = (GridView) helpDialog.findViewById(R.id.gridView);
        final GridView currencyGridView = (GridView) helpDialog.findViewById(R.id.gridView2);
        final TextView titleTextView = (TextView) helpDialog.findViewById(R.id.tv_title);
        final TextView confirmBtn = (TextView) helpDialog.findViewById(R.id.btn_ok);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText("武器类型");

        weaponGridView.setNumColumns(3);
        // Mode 0 labels its cells with weapon category names and mode 1 with currency names; both
        // id lists start with "-1" for all.
        final WeaponCategoryAdapter weaponAdapter = new WeaponCategoryAdapter(0);
        weaponAdapter.setData(MobileWikiCommon.getWeaponCategoryIds());
        weaponGridView.setAdapter(weaponAdapter);
        weaponGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A grid item click writes the fragment's selection directly and redraws the grid.
                selectedGType = weaponAdapter.getItem(i);
                weaponAdapter.notifyDataSetChanged();
            }
        });

        final WeaponCategoryAdapter currencyAdapter = new WeaponCategoryAdapter(1);
        currencyAdapter.setData(MobileWikiCommon.getCurrencyIds());
        currencyGridView.setAdapter(currencyAdapter);
        currencyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCType = currencyAdapter.getItem(i);
                currencyAdapter.notifyDataSetChanged();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On confirm, each adapter's selectedValue becomes the active filter, and the grid
                // is refiltered before the dialog closes. That value is seeded from the fragment
                // on bind, then changed by taps on a label.
                selectedCType = currencyAdapter.getSelectedValue();
                selectedGType = weaponAdapter.getSelectedValue();
                filterItems();
                dismissFilterDialog();
            }
        });
        helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // 隐藏过滤框
                filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_common_arrow_down), null);
                // With the adapters' values cleared to "", their next bind reseeds them from
                // selectedGType and selectedCType.
                weaponAdapter.setSelectedValue("");
                currencyAdapter.setSelectedValue("");
            }
        });

        helpDialog.setDimAmount(0.5f);
        helpDialog.setGravity(Gravity.BOTTOM);
        helpDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        helpDialog.setCanceledOnTouchOutside(true);
        return helpDialog;
    }

    /**
     * Grid adapter for one row of ids in the filter dialog; mode 0 means weapon categories and any
     * other value means currencies. It keeps its own pending selection, apart from the fragment's.
     */
    class WeaponCategoryAdapter extends ListAdapter<CategoryItemViewHolder, String>{

        private String selectedValue;
        private int mode;

        public WeaponCategoryAdapter(int mode){
            this.mode = mode;
        }

        public String getSelectedValue() {
            return selectedValue;
        }

        public void setSelectedValue(String selectedValue) {
            this.selectedValue = selectedValue;
        }

        @Override
        public void bindView(CategoryItemViewHolder viewHolder, final String value, int i) {
            // Null or empty ids are skipped, with no text or selected state applied.
            if(value == null || TextUtils.isEmpty(value)) return;
            if(mode == 0)
                viewHolder.nameView.setText(MobileWikiCommon.getWeaponCategoryName(value));
            else
                viewHolder.nameView.setText(MobileWikiCommon.getCurrencyName(value));

            // An empty selection takes the fragment's current choice, so the first bind after
            // creation or after a dismiss highlights the applied filter.
            if(TextUtils.isEmpty(selectedValue)){
                if(mode == 0)
                    selectedValue = selectedGType;
                else
                    selectedValue = selectedCType;
            }
            // Only the label whose id equals selectedValue is marked selected; all others are
            // cleared, since holders are reused.
            if(value.equals(selectedValue)){
                viewHolder.nameView.setSelected(true);
            }
            else{
                viewHolder.nameView.setSelected(false);
            }
            viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap changes only this adapter's pending value; the fragment's filter
                    // changes when the dialog is confirmed.
                    selectedValue = value;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @ContentView(layoutId = R.layout.mobile_gun_sort_item)
    public static class CategoryItemViewHolder extends BaseViewHolder{
        @InjectView(viewId = R.id.tv_name)
        TextView nameView;
    }

}
