/*
 * Encyclopedia screen with two pager tabs: an item list at index 0 and a weapon comparison at
 * index 1. initData creates both fragments, wires the tab buttons and attaches the pager adapter
 * on a posted task, then loadStoreItems fetches the equipment list on a background thread.
 * storeItems and categoryFilter feed refreshList, which pushes the filtered items and the category
 * names to the list fragment and relabels the "all" button. Picking a category in the popup
 * changes categoryFilter, and closing the popup refreshes the list. A result for request 1001 puts
 * the chosen weapon into the compare fragment's left slot.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponWikiItem;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * 火线百科页面
 *
 */
public class BaikeActivity extends TitleBarActivity {

    /**
     * These fields are filled by InjectUtil in initLayout and stay null before it runs.
     */
    @InjectView(viewId = R.id.viewpager)
    private ViewPager viewPager;

    @InjectView(viewId = R.id.btn_weapon_all)
    private TextView allButton;

    @InjectView(viewId = R.id.button_group)
    private ViewGroup buttonGroup;

    @InjectView(viewId = R.id.btn_weapon_baike)
    private View baikeButton;

    @InjectView(viewId = R.id.layout_weapon_compare)
    protected ViewGroup compareLayout;

    /**
     * storeItems stays null until the first load succeeds. categoryFilter set to "全部" or null
     * means no filter. firstLoad makes only the first load show a progress dialog. categoryPopup
     * is the popup on screen, or null.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    protected BaikeFragment baikeFragment = null;
    protected BaikeCompareFragment compareFragment = null;
    protected List<StoreItem> storeItems = null;
    protected String categoryFilter = "全部";
    private boolean firstLoad = true;
    private PopupWindow categoryPopup = null;

    @Override
    public void initContentView() {
        super.initContentView();
        // refreshList relabels allButton, so views must already be injected.
        refreshList();
    }

    @Override
    public void onDestroy() {
        storeItems = null;
        dismissPopup();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the soft keyboard is hidden when the focused view is an EditText and the
        // touch lands outside it. The event is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v == null)
                return super.dispatchTouchEvent(ev);
            if (isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * 判断触摸点是否在输入框之外
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        // Views other than EditText give false, so the keyboard is hidden only for text fields.
        // The bounds are strict: a field at window position (100, 200) sized 300x50 spans x 100 to
        // 400 and y 200 to 250. A touch at y 260, or exactly at x 100, counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int left = leftTop[0];
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with traceEventEnd in onPause, so each visible stretch is timed once.
        MtaHelper.traceEventStart("火线百科停留时长", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        MtaHelper.traceEventEnd("火线百科停留时长", null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Must follow super.initLayout and run before initData, which uses the injected views.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weapon_baike;
    }

    /**
     * Also stores both fragments in fields. The list order fixes the pager indices that selectTab
     * and the button handlers rely on: 0 for the list, 1 for the compare tab.
     */
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        baikeFragment = new BaikeFragment();
        compareFragment = new BaikeCompareFragment();
        fragments.add(baikeFragment);
        fragments.add(compareFragment);
        return fragments;
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("火线百科");
        fragments = createFragments();
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(fragmentManager, fragments);
        viewPager.setCurrentItem(0);
        // Highlights allButton before any adapter is attached. compareFragment already exists, so
        // selectTab is usable.
        selectTab(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        allButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the "all" button on another tab switches to tab 0; on tab 0 it opens the
                // category popup.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                } else {
                    showPopup();
                }
            }
        });
        baikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        // The Handler uses the current thread's looper, so the adapter is attached after initData
        // returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                viewPager.setAdapter(myFragmentAdapter);
            }
        });
        loadStoreItems(null);
    }

    public List<StoreItem> getStoreItems() {
        return storeItems;
    }

    /**
     * The callback receives success as both arguments. Only the first call shows the progress
     * dialog.
     */
    protected void loadStoreItems(final CommonCallback<Boolean> callback) {
        final StoreItemProfile profile = new StoreItemProfile(this);
        if (firstLoad == true) {
            firstLoad = false;
            showProgressDialog();
        }

        final Thread thread = new Thread() {
            @Override
            public void run() {
                // loadWeaponList returns a list directly and also reports through the listener. A
                // successful listener result replaces storeItems and refreshes. A failure with
                // data already present only asks the list fragment to refresh its pages.
                final List<StoreItem> list = profile.loadWeaponList(StoreItem.Type.EQUIPMENT, new StoreItemProfile.WeaponItemResult() {

                    @Override
                    public void onWeaponListLoaded(boolean success, List<StoreItem> result) {
                        dismissProgressDialog();
                        if (success && result != null) {
                            storeItems = result;
                            refreshList();
                        } else if (storeItems != null) {
                            baikeFragment.refreshPages();
                        }
                        if (callback != null) {
                             callback.onResult(success, success);
                        }
                    }
                });
                // The returned list is used only while storeItems is still null. It is checked
                // again on the main thread, so a listener result that arrives first wins.
                if (list == null || storeItems != null) return;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (storeItems == null) {
                            storeItems = list;
                            refreshList();
                            dismissProgressDialog();
                        }
                    }
                });
            }
        };
        thread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1001) {
            // The chosen weapon is read from WeaponDetailActivity's static field, not from the
            // result Intent.
            PCWeaponWikiItem wikiItem = WeaponDetailActivity.selectedWeapon;
            if (wikiItem != null) {
                // The compare tab is selected only once the pager has children, meaning its
                // adapter is attached.
                if (viewPager != null && viewPager.getChildCount() > 0) {
                    viewPager.setCurrentItem(1);
                }
                if (compareFragment != null)
                    compareFragment.setLeftWikiItem(wikiItem);
            }
        }
    }

    /**
     * Returns a new list, never null. For example, items with categories A, B, A under filter "A"
     * give the two A items. Under "全部" or null they give all three.
     */
    private List<StoreItem> filterItems() {
        List<StoreItem> result = null;
        if (storeItems == null) {
            result = new ArrayList<StoreItem>();
        } else {
            result = new ArrayList<StoreItem>(storeItems.size());
            for (StoreItem item : storeItems) {
                if (categoryFilter == null || "全部".equals(categoryFilter) || categoryFilter.equals(item.category)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    protected void refreshList() {
        // Until both the fragment and the data exist, only the button label changes.
        if (baikeFragment != null && storeItems != null)
            baikeFragment.setStoreData(filterItems(), getCategories());
        updateFilterText();
    }

    /**
     * A null filter or "全部" shows "全部武器", and any other category is shown as is.
     */
    private void updateFilterText() {
        String text = categoryFilter;
        if (categoryFilter == null)
            text = "全部";
        if (text.equals("全部"))
            text = "全部武器";
        allButton.setText(text);
    }

    /**
     * Both buttons are cleared first, so exactly one is highlighted for index 0 or 1. Tab 1 also
     * logs an event and clears the compare fragment's selection.
     */
    private void selectTab(int i) {
        if (i == 1)
            MtaHelper.traceEvent("武器对比点击");
        baikeButton.setSelected(false);
        allButton.setSelected(false);
        switch (i) {
            case 0:
                allButton.setSelected(true);
                break;
            case 1:
                baikeButton.setSelected(true);
                compareFragment.clearSelection();
                break;
        }
    }

    /**
     * "全部" comes first, followed by each distinct category once. Because they come from a HashSet,
     * their order is not fixed. The list is empty while storeItems is null.
     */
    private List<String> getCategories() {
        List<String> categories = null;
        if (storeItems == null) {
            categories = new ArrayList<String>();
        } else {
            categories = new ArrayList<String>(storeItems.size() + 1);
            categories.add("全部");
            Set<String> set = new HashSet<>();
            for (StoreItem item : storeItems) {
                set.add(item.category);
            }
            categories.addAll(set);
        }
        return categories;
    }

    private void dismissPopup() {
        // Dismissing fires the popup's OnDismissListener, which calls refreshList.
        if (categoryPopup != null) {
            categoryPopup.dismiss();
            categoryPopup = null;
        }
    }

    private void showPopup() {
        // Closing the old popup first keeps at most one on screen.
        dismissPopup();
        PopupWindow popupWindow = createPopup();
        if (popupWindow != null) {
            popupWindow.showAsDropDown(buttonGroup);
        }
    }

    private PopupWindow createPopup() {
        View view = getLayoutInflater().inflate(R.layout.popup_store_house_grid, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        final CategoryAdapter categoryAdapter = new CategoryAdapter();
        categoryAdapter.setData(getCategories());
        gridView.setAdapter(categoryAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The new filter is applied by dismissPopup, through onDismiss and refreshList.
                categoryFilter = categoryAdapter.getItem(position);
                if (categoryFilter == null)
                    categoryFilter = "全部";
                Properties properties = new Properties();
                properties.put("name", categoryFilter);
                MtaHelper.traceEvent("武器分类点击次数", properties);

                dismissPopup();
            }
        });
        PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup or the back key close it.
        Drawable dw = new BitmapDrawable();
        pop.setBackgroundDrawable(dw);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.update();
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                refreshList();
            }
        });
        // Stored so dismissPopup can close it later.
        categoryPopup = pop;
        return categoryPopup;
    }

    /**
     * Serves fragments by list index. The two-argument constructor supplies the list that getItem
     * and getCount read.
     */
    public static class MyFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @ContentView(layoutId = R.layout.store_house_grid_item)
    public static class CategoryItemViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.textView1)
        TextView nameView;
    }

    class CategoryAdapter extends ListAdapter<CategoryItemViewHolder, String> {

        @Override
        public void bindView(CategoryItemViewHolder holder, String item, int position) {
            holder.nameView.setText(item);
            // The category equal to the current filter is drawn selected, in the highlight colour.
            if (item.equals(categoryFilter)) {
                holder.nameView.setSelected(true);
                holder.nameView.setTextColor(Color.parseColor("#ED7853"));
            } else {
                holder.nameView.setSelected(false);
                holder.nameView.setTextColor(Color.parseColor("#555150"));
            }
        }
    }
}
