/*
 * Shows owned storehouse items of one StoreItem.Type in a grid, optionally narrowed to one
 * category, with a line giving the item count. setupContent wires the grid's adapter and
 * listeners, starts a background load and draws whatever is already held. setItems keeps only
 * entries of the fragment's type and then reapplies the current category. Every route into the
 * grid goes through refreshList, which filters, toggles the empty state, feeds the adapter and
 * rewrites the description. Tapping a cell opens one of several detail screens, chosen by type,
 * category and pictures.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StorehouseFragment extends CFFragment
{
    private static final String[] CATEGORY_NAMES = { "角色", "皮肤" };

    StoreItemAdapter adapter = new StoreItemAdapter();
    @InjectView(R.id.empty_layout)
    private EmptyView emptyView;
    @InjectView(R.id.tv_storeware_desc)
    private TextView descTextView;
    @InjectView(R.id.layout_content)
    private ViewGroup contentLayout;
    /**
     * Stays null until setItems runs; while it is null, refreshList leaves the grid and the empty
     * view untouched.
     */
    private List<StoreItem> items = null;
    /**
     * Null or empty means no filter. Any other value keeps only items whose category equals it,
     * plus hero-tagged items when it is the hero weapon category.
     */
    private String category = null;
    private StoreItem.Type type;
    private boolean loadFailed = false;
    @InjectView(R.id.gridView)
    GridView gridView;
    @InjectView(R.id.iv_cursor)
    ImageView cursorImage;
    /**
     * Taken once when the fragment is created and passed to getExpireTime, so every cell works out
     * its expiry text against the same reference time.
     */
    long startTime = System.currentTimeMillis();
    AbsListView.OnScrollListener scrollListener = new GridScrollListener(this);

    public StorehouseFragment()
    {
        this.type = StoreItem.Type.EQUIPMENT;
    }

    public StorehouseFragment(StoreItem.Type type)
    {
        this.type = type;
    }

    public void setLoadFailed(boolean loadFailed)
    {
        this.loadFailed = loadFailed;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_storehouse;
    }

    @Override
    protected void onContentViewCreated(View view)
    {
        // Fills every @InjectView field from the inflated view. Until this runs those fields are
        // null, which is why refreshList and updateEmptyState check contentLayout and descTextView
        // before using them.
        InjectUtil.injectViews(this, view);
    }

    @Override
    protected void setupContent()
    {
        super.setupContent();
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new StoreItemClickListener(this));
        this.gridView.setOnScrollListener(this.scrollListener);
        this.cursorImage.setOnClickListener(new CursorClickListener(this));
        // The load runs on its own thread, so the refresh here only shows items already passed to
        // setItems; with none, it just writes the description with the adapter's current count.
        loadItems();
        refreshList();
    }

    void openItem(StoreItem item)
    {
        // Equipment always opens the weapon detail screen by id. Every other type goes through the
        // checks below in order.
        if (this.type == StoreItem.Type.EQUIPMENT)
            WeaponDetailActivity.startById(getActivity(), item.id, true);
        else
        {
            if ((item instanceof StoreItemDetail))
            {
                StoreItemDetail detail = (StoreItemDetail)item;
                List<String> pictureUrls = detail.getFeatuerPictureUrl();
                // A detail with at least one feature picture opens the gallery and returns, so the
                // branches below are skipped even for role items.
                if ((pictureUrls != null) && (pictureUrls.size() > 0))
                {
                    WeaponImgGalleryActivity.start(getActivity(), detail.id);
                    return;
                }
            }
            // Only role items in the person category take this path: a progress dialog is shown
            // while StoreItemProfile loads the detail, and RoleDetailCallback gets the result
            // along with the item. All other items open the storehouse detail screen, goods with
            // the C_DAOJV wealth type and every remaining type, roles included, with D_JUESE.
            if ((item.mType == StoreItem.Type.ROLE && "人物".equals(item.category) ? 1 : 0) != 0)
            {
                StoreItemProfile loader = new StoreItemProfile(getActivity());
                showProgressDialog(null);
                loader.loadDetail(item, true, new RoleDetailCallback(this, item));
            }
            else
                StorehouseDetailActivity.start(getActivity(), item.id, item.mType == StoreItem.Type.GOODS ? wealth_types.WEALTH_TYPE_C_DAOJV.getValue() : wealth_types.WEALTH_TYPE_D_JUESE.getValue());
        }
    }

    public void setItems(List<StoreItem> items)
    {
        // Filters the incoming list down to this fragment's type before storing it. Passing the
        // current category back to setCategory then reapplies the filter and refreshes the grid
        // and the description.
        this.items = StoreItem.fisterData(this.type, items);
        setCategory(this.category);
    }

    public void setCategory(String category)
    {
        this.category = category;
        refreshList();
    }

    public String getCategory()
    {
        return this.category;
    }

    private void loadItems()
    {
        new Thread(new LoadStoreItemsTask(this)).start();
    }

    /**
     * This toggles between content and empty view and does nothing
     * before the views are injected. The empty hint is chosen in this order: no network first,
     * then the role skin categories, then load failure, otherwise the generic hint.
     */
    private void updateEmptyState(boolean empty)
    {
        int i = 0;
        if (this.contentLayout == null)
            return;
        this.contentLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        this.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty)
            return;
        if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable)
        {
            this.emptyView.setHint("无法连接到网络!");
            return;
        }
        this.emptyView.setHint("仓库里可能没有该类道具哦，请以游戏实际拥有为准！");
        if (this.type == StoreItem.Type.ROLE)
        {
            // Example: a role fragment showing the second CATEGORY_NAMES entry with loadFailed
            // true still gets the skin hint, because this loop returns before the failure check.
            String[] arrayOfString = CATEGORY_NAMES;
            int j = arrayOfString.length;
            while (i < j)
            {
                if (arrayOfString[i].equals(this.category))
                {
                    this.emptyView.setHint("角色皮肤道具数据暂时无法拉取，请以游戏实际拥有为准！");
                    return;
                }
                i++;
            }
        }
        if (this.loadFailed)
        {
            this.emptyView.setHint("网络数据加载失败！");
            return;
        }
    }

    private void refreshList()
    {
        String str;
        // str is the word shown in the description. It holds one word per type by default and is
        // replaced by the selected category when a filter is active.
        if (this.type == StoreItem.Type.EQUIPMENT)
            str = "武器";
        else if (this.type == StoreItem.Type.GOODS)
            str = "道具";
        else
            str = "角色";
        if ((this.contentLayout != null) && (this.items != null))
        {
            List shownItems = this.items;
            if ((this.category != null) && (!this.category.isEmpty()))
            {
                // A new list is built so the stored items are left unchanged, and switching back
                // to no category shows all of them again.
                ArrayList filteredItems = new ArrayList(this.items.size());
                Iterator iterator = this.items.iterator();
                while (iterator.hasNext())
                {
                    StoreItem item = (StoreItem)iterator.next();
                    // An item is kept when its category equals the selection. Under the hero
                    // weapon selection, items tagged hero are also kept whatever their own
                    // category.
                    if (this.category.equals(item.category))
                        filteredItems.add(item);
                    else if (("英雄武器".equals(this.category)) && ("hero".equals(item.tag)))
                        filteredItems.add(item);
                }
                str = this.category;
                shownItems = filteredItems;
            }
            // The empty state follows the filtered list, so a category with no matches shows the
            // empty hint even when other items exist.
            updateEmptyState(shownItems.isEmpty());
            this.adapter.setData(shownItems);
        }
        if (this.descTextView != null)
        {
            // getItemCount reads the adapter after setData above. When items is still null, the
            // adapter keeps its earlier data, which means 0 at first. With 3 items, the 3 is
            // wrapped in a coloured font tag that Html.fromHtml renders.
            String html = "我拥有的" + str + "共有<font color='#E96439'>" + getItemCount() + "</font>件";

            this.descTextView.setText(Html.fromHtml(html));
        }
    }

    public int getItemCount()
    {
        if (this.adapter == null)
            return 0;
        return this.adapter.getCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws on every resume, so the empty hint picks up the current network status and any
        // items set in the meantime.
        refreshList();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    class StoreItemAdapter extends ListAdapter<StorehouseFragment.ItemHolder, StoreItem>
    {
        StoreItemAdapter()
        {
        }

        @Override
        public void bindView(StorehouseFragment.ItemHolder holder, StoreItem item, int position)
        {
            // Grid cells are reused, so the image is reset to the placeholder first. Without this,
            // a cell would keep the previous item's picture while loading, or for good when the
            // new item has no URL.
            holder.image.setImageResource(R.drawable.image_default_icon);
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            if (item.getUrl() != null)
                ImageLoader.getInstance().displayImage(item.getUrl(), holder.image, new StoreItemImageLoadingListener(this, item, holder));
            holder.nameText.setText(TextUtils.isEmpty(item.name)?""	:item.name);
            // Hero weapons get a special drawable background. All other items get -1, which as an
            // ARGB int is opaque white; this clears a hero background left on a reused cell.
            if (item.isHeroWeapon())
                DimensionUtils.setBackground((View) holder.image, R.drawable.storehouse_hero_weapon_bg,Integer.valueOf(R.color.white) );
            else
                holder.image.setBackgroundColor(-1);
            try
            {
                // A count above 1 shows the quantity. A count of 0 or 1 shows the remaining time
                // instead, computed against startTime.
                if (item.mCount > 1)
                    holder.countText.setText("数量:" + item.mCount + "个");
                else
                    holder.countText.setText("时效:" + item.getExpireTime(startTime));
            }catch (NullPointerException e){
                // items without count or expiry data show no count text
                holder.countText.setText("");
            }
        }
    }

    @ContentView(R.layout.listitem_storehouse)
    public static class ItemHolder extends BaseViewHolder
    {

        @InjectView(R.id.imageView)
        ImageView image;

        @InjectView(R.id.grid_textView1)
        TextView nameText;

        @InjectView(R.id.grid_textView2)
        TextView countText;
    }
}
