/*
 * Shows a player's storehouse as three swipeable pages (equipment, roles, goods), each a
 * StorehouseFragment handed the same item list. initContentView requires a KEY_UUID extra,
 * initData builds the pages and asks the role layout for the role list, and a role selection calls
 * loadData, which starts the storehouse, battle-record, profile and point loaders with callback
 * objects bound to this activity. The shared state is the item list, the three point counters and
 * the three item maps; reset, updateFragmentItems, notifyFragments and updatePointsText push that
 * state to the pages and labels. Tapping a tab button opens a popup grid of category filters, and
 * a pick narrows that page and renames its button.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.common.report.Reporter;
import com.tencent.common.thread.ThreadPool;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.base.util.text.TextUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.data.PointFormat;
import com.tencent.qt.sns.activity.user.view.RoleEmbedLayout;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.LoaderManager;
import com.tencent.qt.sns.datacenter.ex.loader.CFPointLoader;
import com.tencent.qt.sns.datacenter.ex.loader.HistoryBattleRecordLoader;
import com.tencent.qt.sns.datacenter.ex.loader.StorehouseDataLoader;
import com.tencent.qt.sns.profile.ProfileLoader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.AccountRole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StorehouseActivity extends TitleBarActivity
{

    @InjectView(R.id.viewpager)
    ViewPager viewPager;
    @InjectView(R.id.btn_my_weapon)
    private TextView weaponButton;
    @InjectView(R.id.btn_my_actor)
    private TextView actorButton;
    @InjectView(R.id.btn_my_goods)
    private TextView goodsButton;
    @InjectView(R.id.button_group)
    private ViewGroup buttonGroup;
    @InjectView(R.id.role_layout)
    RoleEmbedLayout roleLayout;
    @InjectView(R.id.icon_title_selected_3)
    private View goodsIndicator;
    @InjectView(R.id.icon_title_selected_2)
    private View actorIndicator;
    @InjectView(R.id.icon_title_selected_1)
    private View weaponIndicator;
    @InjectView(R.id.tv_name_cf_point)
    private TextView cfPointText;
    @InjectView(R.id.tv_name_gp_point)
    private TextView gpPointText;
    @InjectView(R.id.tv_name_fp_point)
    private TextView fpPointText;
    /**
     * Passed as the account to every loader started in loadData.
     */
    String accountId;
    long areaId;
    /**
     * Replaced in initData; indices 0, 1 and 2 hold the EQUIPMENT, ROLE and GOODS pages, an order
     * that getFragment, selectFilter and updateTabSelection all rely on.
     */
    private List<StorehouseFragment> fragments = new ArrayList<>();
    private String uuid = null;
    /**
     * One list shared by all three pages; null or empty makes StoreDataCallback show the loading
     * view when a load starts.
     */
    List<StoreItem> items = null;
    /**
     * Only the storehouse loader is added to this manager, so only that load drives the loading
     * view.
     */
    private LoaderManager dataCallback = new StoreDataCallback();
    /**
     * Point totals shown by updatePointsText; reset sets all three back to 0.
     */
    int cfPoint = 0;
    int gpPoint = 0;
    int fpPoint = 0;
    /**
     * Keyed by item code; fillCategories copies category and tag from these, and stays incomplete
     * while any map it needs is null.
     */
    Map<String, StoreItem> equipmentItems;
    Map<String, StoreItem> roleItems;
    Map<String, StoreItem> goodsItems;
    /**
     * Indexed by page position; written back onto a tab button when its "全部" filter is chosen.
     */
    private static final String[] tabTitles = {"我的武器", "我的角色", "我的道具"};
    /**
     * At most one popup is open; showFilterPopup dismisses the old one before building another.
     */
    private PopupWindow popupWindow = null;
    /**
     * True until the first role selection, which loads local and remote data; later selections
     * load remote only.
     */
    private boolean firstLoad = true;

    // Entry points for the listener classes of this package, which cannot reach the private methods.
    static void callUpdateTabSelection(StorehouseActivity activity, int position)
    {
        activity.updateTabSelection(position);
    }

    static void callShowFilterPopup(StorehouseActivity activity, StoreItem.Type type)
    {
        activity.showFilterPopup(type);
    }

    static void callSelectFilter(StorehouseActivity activity, FilterItem filter)
    {
        activity.selectFilter(filter);
    }

    static void callOnAccountRoleSelected(StorehouseActivity activity, AccountRole.GameProfile roleInfo)
    {
        activity.onAccountRoleSelected(roleInfo);
    }

    @Override
    protected void initContentView()
    {
        // Without the KEY_UUID extra the activity finishes and super.initContentView is skipped;
        // otherwise the point labels start out showing the zero counters.
        this.uuid = getIntent().getStringExtra("KEY_UUID");
        if (this.uuid == null)
        {
            finish();
        }
        else
        {
            super.initContentView();
            updatePointsText();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Begin and end share one key, so the tracked span is the time between resume and pause.
        Reporter.trackBegin("用户浏览仓库所用时间", null);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Reporter.trackEnd("用户浏览仓库所用时间", null);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected void initLayout()
    {
        super.initLayout();
        // Fills the annotated view fields from the layout.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_my_storehouse;
    }

    @Override
    protected void initData()
    {
        super.initData();
        setTitle("我的仓库");
        // The adapter keeps this same list, so the pages it serves are the ones the fragments
        // field points to.
        List<StorehouseFragment> fragments = new ArrayList<>();
        fragments.add(new StorehouseFragment(StoreItem.Type.EQUIPMENT));
        fragments.add(new StorehouseFragment(StoreItem.Type.ROLE));
        fragments.add(new StorehouseFragment(StoreItem.Type.GOODS));
        this.fragments = fragments;
        MyFragmentAdapter fragmentAdapter = new MyFragmentAdapter(super.getSupportFragmentManager(), fragments);
        this.viewPager.setAdapter(fragmentAdapter);
        this.viewPager.setCurrentItem(0);
        // Called directly because the page-change listener is attached only after the current item
        // is set, so the first tab would otherwise never be marked.
        updateTabSelection(0);
        this.viewPager.setOnPageChangeListener(new PageChangeListener(this));
        this.weaponButton.setOnClickListener(new WeaponClickListener(this));
        this.actorButton.setOnClickListener(new ActorClickListener(this));
        this.goodsButton.setOnClickListener(new GoodsClickListener(this));
        // Shown before the role list loads; the storehouse loader's state changes later hide it
        // through onLoadStateChanged.
        showLoading();
        this.roleLayout.setOnRoleListListener(new RoleListListener(this));
        this.roleLayout.loadRoleList(1, this.uuid, false, true);
    }

    /**
     * Clears the items and points, then pushes the null list to every page and the zero totals to
     * the labels.
     */
    final void reset()
    {
        this.items = null;
        this.cfPoint = 0;
        this.gpPoint = 0;
        this.fpPoint = 0;
        updateFragmentItems();
        updatePointsText();
    }

    /**
     * Starts background loading only when at least one of the three maps is still null.
     */
    private void loadItemMaps()
    {
        if (this.equipmentItems == null || this.goodsItems == null || this.roleItems == null)
            ThreadPool.getInstance().execute(new LoadItemMapsRunnable(this));

    }

    // Fills in missing categories and tags from the item maps; stops as soon as a needed map is not loaded.
    private void fillCategories()
    {
        if (this.items == null)
            return;

        for (StoreItem item : this.items)
        {
            // Only items with a name and an empty category are touched. Because a missing map ends
            // the whole method with return, an equipment item seen while equipmentItems is null
            // leaves every later item, of any type, unfilled until the next call.
            if (!TextUtil.isEmpty(item.name) && !TextUtil.isNotEmpty(item.category))
            {
                if (item.mType == StoreItem.Type.EQUIPMENT)
                {
                    if (this.equipmentItems == null)
                        return;

                    StoreItem info = this.equipmentItems.get(item.code);
                    if (info != null)
                    {
                        item.category = info.category;
                        item.tag = info.tag;
                    }
                }
                else if (item.mType == StoreItem.Type.ROLE)
                {
                    if (this.roleItems == null)
                        return;

                    StoreItem info = this.roleItems.get(item.code);
                    if (info != null)
                    {
                        item.category = info.category;
                        item.tag = info.tag;
                    }
                }
                else if (item.mType == StoreItem.Type.GOODS)
                {
                    if (this.goodsItems == null)
                        return;

                    StoreItem info = this.goodsItems.get(item.code);
                    if (info != null)
                    {
                        item.category = info.category;
                        item.tag = info.tag;
                    }
                    // Goods still without a category, whether their code is not in the map or the
                    // map entry has none, fall back to "功能性道具"; equipment and roles get no such
                    // default.
                    if (TextUtil.isEmpty(item.category))
                        item.category = "功能性道具";
                }
            }
        }
    }

    /**
     * Sets the load-failed flag on every page; does nothing before initData has built them.
     */
    final void notifyFragments()
    {
        if (this.fragments == null)
            return;

        for (int i = 0; i < this.fragments.size(); ++i)
            this.fragments.get(i).setLoadFailed(true);
    }

    final void updatePointsText()
    {
        try
        {
            // Any exception while building the colored text falls back to plain label-plus-value
            // strings with no color.
            int color = Color.parseColor("#E96439");
            this.cfPointText.setText(buildColoredText("CF点:", color, PointFormat.format(this.cfPoint)));
            this.gpPointText.setText(buildColoredText("GP点:", color, PointFormat.format(this.gpPoint)));
            this.fpPointText.setText(buildColoredText("FP点:", color, PointFormat.format(this.fpPoint)));
        }
        catch (Exception ex)
        {
            this.cfPointText.setText("CF点:" + PointFormat.format(this.cfPoint));
            this.gpPointText.setText("GP点:" + PointFormat.format(this.gpPoint));
            this.fpPointText.setText("FP点:" + PointFormat.format(this.fpPoint));
        }
    }

    private Spannable buildColoredText(String label, int color, String text)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder(label);
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        // The color covers only the value, never the
        // label. For "CF点:" the label is 4 chars, so a 5-char value is colored over [4, 9).
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Every call clears all three tabs and reports a click event, including calls from initData
     * and showFilterPopup; a position outside 0 to 2 leaves no tab marked.
     */
    private void updateTabSelection(int position)
    {
        this.weaponButton.setSelected(false);
        this.goodsButton.setSelected(false);
        this.actorButton.setSelected(false);
        // Everything is cleared first, so that exactly one tab shows as selected.
        this.weaponIndicator.setVisibility(View.GONE);
        this.actorIndicator.setVisibility(View.GONE);
        this.goodsIndicator.setVisibility(View.GONE);
        switch (position)
        {
            case 0:
                this.weaponButton.setSelected(true);
                this.weaponIndicator.setVisibility(View.VISIBLE);
                Reporter.report("仓库武器点击");
                break;
            case 1:
                this.actorButton.setSelected(true);
                this.actorIndicator.setVisibility(View.VISIBLE);
                Reporter.report("仓库角色点击");
                break;
            case 2:
                this.goodsButton.setSelected(true);
                this.goodsIndicator.setVisibility(View.VISIBLE);
                Reporter.report("仓库道具点击");
        }

    }

    /**
     * The page is switched first by the filter's type, so currentIndex is the filter's own page; a
     * type matching none keeps the current page.
     */
    private void selectFilter(FilterItem filter)
    {
        if (filter.getType() == StoreItem.Type.EQUIPMENT)
            this.viewPager.setCurrentItem(0);
        else if (filter.getType() == StoreItem.Type.ROLE)
            this.viewPager.setCurrentItem(1);
        else if (filter.getType() == StoreItem.Type.GOODS)
            this.viewPager.setCurrentItem(2);

        int currentIndex = this.viewPager.getCurrentItem();
        String tag = filter.getName();
        String category;
        // "全部" shows everything: the tab gets its default title and the fragment no category filter
        if (tag != null && tag.equals("全部"))
        {
            tag = tabTitles[currentIndex];
            category = null;
        }
        else
        {
            category = tag;
        }

        this.fragments.get(currentIndex).setCategory(category);
        switch (currentIndex)
        {
            case 0:
                this.weaponButton.setText(tag);
                break;
            case 1:
                this.actorButton.setText(tag);
                break;
            case 2:
                this.goodsButton.setText(tag);
        }

    }

    /**
     * Nulling the field makes repeated calls do nothing.
     */
    final void dismissPopup()
    {
        if (this.popupWindow != null)
        {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }

    }

    /**
     * The selection is redrawn for the current page, which can differ from the type asked for;
     * nothing is shown when buildFilterPopup returns null.
     */
    private void showFilterPopup(StoreItem.Type type)
    {
        this.dismissPopup();
        int current = this.viewPager.getCurrentItem();
        this.updateTabSelection(current);
        PopupWindow popup = this.buildFilterPopup(type);
        if (popup != null)
            popup.showAsDropDown(this.buttonGroup);

    }

    /**
     * Maps a type to its page by the fixed index order; a null or other type throws.
     */
    private StorehouseFragment getFragment(StoreItem.Type type)
    {
        StorehouseFragment fragment;
        if (type == StoreItem.Type.EQUIPMENT)
            fragment = this.fragments.get(0);
        else if (type == StoreItem.Type.ROLE)
            fragment = this.fragments.get(1);
        else
        {
            if (type != StoreItem.Type.GOODS)
                throw new RuntimeException("unsupported type : " + type);

            fragment = this.fragments.get(2);
        }

        return fragment;
    }

    /**
     * The grid marks the entry equal to the page's current category. A background drawable is set
     * together with focusable and outside-touchable so a tap outside the popup dismisses it.
     * Returns null when there are no filter entries.
     */
    private PopupWindow buildFilterPopup(StoreItem.Type type)
    {
        PopupWindow window = null;
        StorehouseFragment fragment = this.getFragment(type);
        String cat = fragment.getCategory();
        ArrayList<FilterItem> items = this.buildFilterItems(this.getApplicationContext(), type, cat);
        if (items != null && !items.isEmpty())
        {
            this.fillCategories();
            View contentView = this.getLayoutInflater().inflate(R.layout.popup_store_house_grid, null);
            GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
            GridAdapter adapter = new GridAdapter();
            adapter.setData(items);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new FilterItemClickListener(this, adapter));
            this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.update();
            this.popupWindow.setOnDismissListener(new PopupDismissListener(this));
            window = this.popupWindow;
        }

        return window;
    }

    /**
     * When a category map exists the names come from a set, so their order is not fixed and "英雄武器"
     * is added for equipment; without one, equipment and goods get their own fixed lists and every
     * other type gets the role list.
     */
    private String[] getFilterNames(StoreItem.Type type)
    {
        Map<String, String> categories = this.getCategoryMap(type);
        String[] names;
        if (categories != null && !categories.isEmpty())
        {
            Set<String> set = new HashSet<>();
            for (String category : categories.values())
                set.add(category);

            if (type == StoreItem.Type.EQUIPMENT)
                set.add("英雄武器");

            names = set.toArray(new String[0]);
        }
        else if (type == StoreItem.Type.EQUIPMENT)
            names = new String[]{"英雄武器", "步枪", "副武器", "机枪", "近战武器", "投掷武器", "狙击枪", "冲锋枪", "散弹枪"};
        else if (type == StoreItem.Type.GOODS)
            names = new String[]{"配图名片", "战场", "功能性道具"};
        else
            names = new String[]{"上衣", "裤子", "腿部", "人物", "头部"};

        return names;
    }

    /**
     * "全部" is always entry 0, and the entry equal to curItem is selected, else "全部". For EQUIPMENT
     * with the fixed list and curItem "步枪", the result holds 10 entries and entry 2 is selected; a
     * null curItem, which is what "全部" sets, selects entry 0.
     */
    public ArrayList<FilterItem> buildFilterItems(Context context, StoreItem.Type type, String curItem)
    {
        String[] items = this.getFilterNames(type);
        ArrayList<FilterItem> filters;
        if (items != null && items.length != 0)
        {
            filters = new ArrayList<>(items.length + 1);
            filters.add(new FilterItem(type, "全部"));
            boolean hasMatched = false;

            for (String category : items)
            {
                FilterItem item = new FilterItem(type, category);
                filters.add(item);
                if (category.equals(curItem))
                {
                    item.selected = true;
                    hasMatched = true;
                }
            }

            if (!hasMatched && filters.size() > 0)
                filters.get(0).selected = true;
        }
        else
            filters = null;

        return filters;
    }

    // Always returns null, so getFilterNames falls back to its fixed category lists.
    private Map<String, String> getCategoryMap(StoreItem.Type type)
    {
        Map<String, StoreItem> itemMap = new HashMap<>();
        if (type == StoreItem.Type.EQUIPMENT)
            itemMap = this.equipmentItems;
        else if (type == StoreItem.Type.ROLE)
            itemMap = this.roleItems;
        else if (type == StoreItem.Type.GOODS)
            itemMap = this.goodsItems;

        // The categories built here are keyed by item id.
        if (itemMap != null)
        {
            Map<String, String> categories = new HashMap<>();
            for (StoreItem item : itemMap.values())
                categories.put(item.id, item.category);
        }

        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The profile's area id is what loadData receives as roleId.
     */
    private void onAccountRoleSelected(AccountRole.GameProfile roleInfo)
    {
        if (this.firstLoad)
        {
            this.firstLoad = false;
            this.loadData(roleInfo.getAreaId(), false);
        }
        else
            this.loadData(roleInfo.getAreaId(), true);

        this.updatePointsText();
    }

    public void loadData(int roleId, boolean refresh)
    {
        this.showLoading();
        StorehouseDataLoader storehouseLoader = new StorehouseDataLoader(this, this.accountId, roleId);
        this.dataCallback.addLoader(storehouseLoader);
        DataLoader.LoadType type;
        // refresh picks REMOTE and a first load LOCAL_AND_ROMOTE; with no network either choice is
        // overridden to LOCAL and an error is shown.
        if (refresh)
            type = DataLoader.LoadType.REMOTE;
        else
            type = DataLoader.LoadType.LOCAL_AND_ROMOTE;

        if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable)
        {
            UIUtil.showNetworkError(this);
            type = DataLoader.LoadType.LOCAL;
        }

        // Item maps are requested before the loads start so fillCategories can use them once items
        // arrive.
        this.loadItemMaps();
        storehouseLoader.load(type, new StoreLoadCallback(this));
        HistoryBattleRecordLoader gameDataLoader = new HistoryBattleRecordLoader(this.getApplicationContext(), this.accountId, roleId);
        gameDataLoader.load(type, new GameDataListener(this));
        // ProfileLoader takes no load type, so it is not affected by the offline override.
        ProfileLoader profileLoader = new ProfileLoader();
        profileLoader.load(this.accountId, roleId, new ProfileDataListener(this));
        CFPointLoader areaLoader = new CFPointLoader(roleId, AuthorizeSession.getInstance().getUin());
        areaLoader.load(type, new AreaDataListener(this));
    }

    /**
     * Categories are filled in place before the list is handed over, so every page sees the same
     * filled list reference.
     */
    final void updateFragmentItems()
    {
        this.fillCategories();
        List<StoreItem> temp = this.items;
        if (this.fragments == null)
            return;

        for (int i = 0; i < this.fragments.size(); ++i)
            this.fragments.get(i).setItems(temp);

    }

    /**
     * Routes loader state to the shared loading view.
     */
    public void onLoadStateChanged(boolean loading)
    {
        if (loading)
            this.showLoading();
        else
            this.hideLoading();
    }

    /**
     * On start, loading is shown only when no items are present yet, so a refresh over existing
     * items keeps them visible; on finish it is always hidden.
     */
    private class StoreDataCallback extends LoaderManager
    {
        @Override
        public void onLoadFinished()
        {
        }

        @Override
        public void onLoadingChanged(boolean startLoading)
        {
            if (startLoading)
            {
                if (StorehouseActivity.this.items == null || StorehouseActivity.this.items.size() < 1)
                    StorehouseActivity.this.onLoadStateChanged(true);
            }
            else
                StorehouseActivity.this.onLoadStateChanged(false);

        }

        @Override
        public void onLoadStarted()
        {
        }
    }

    /**
     * Page i is fragments.get(i), so the page count equals the list size, three as built in
     * initData.
     */
    public static class MyFragmentAdapter extends FragmentPagerAdapter
    {
        private List<StorehouseFragment> fragments;

        public MyFragmentAdapter(FragmentManager fm, List<StorehouseFragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position)
        {
            return this.fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return this.fragments.size();
        }
    }

    /**
     * One cell of the filter grid; label is filled by GridAdapter.bindView.
     */
    @ContentView(R.layout.store_house_grid_item)
    public static class ItemViewHolder extends BaseViewHolder
    {
        @InjectView(R.id.textView1)
        TextView label;
    }

    /**
     * Selection is set both ways so each cell matches its FilterItem's selected flag rather than
     * any earlier state of the view.
     */
    static class GridAdapter extends ListAdapter<ItemViewHolder, FilterItem>
    {
        @Override
        public void bindView(ItemViewHolder viewHolder, FilterItem model, int position)
        {
            viewHolder.label.setText(model.getName());
            if (model.selected)
                viewHolder.label.setSelected(true);
            else
                viewHolder.label.setSelected(false);

        }
    }
}
