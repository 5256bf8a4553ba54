/*
 * Shows a player's glory screenshots as a list of calendar days, each day holding a two-column
 * grid of pictures, with pull-to-refresh, optional load-more and an edit mode for picking pictures
 * to delete. Loads start from setAreaInfo, setupContent, the pull listener, reload, or the refresh
 * after a delete; each calls loader.refresh, and GloryListLoader reports back through onLoaded.
 * onLoaded sorts items newest first, splits them into DateGroup rows for dateAdapter and fills
 * flat arrays (imageUrls, shareTexts, picIds) plus groupCounts, which a tap uses to open the
 * gallery at the right picture. Selection state (selectedIds, allIds, allSelected, noneSelected)
 * is shared by the bottom-bar select-all box and every GloryPicGridAdapter, so they stay in step.
 * setupContent must run before setEditMode(true) or the grid's selection handlers, which use
 * checkBox, deleteButton and selectedCountText directly.
 */
package com.tencent.qt.sns.activity.user.glory;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ImgGalleryData;
import com.tencent.qt.sns.mobile.v3.PCBattleCommon;
import com.tencent.qt.sns.profile.FAreaNameManager;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Registers itself as the loader's LoadCallback in setupContent, so every refresh, next page or
 * post-delete reload ends in onLoaded.
 */
public class GloryPictureFragment extends CFFragment implements GloryListLoader.LoadCallback {
    QTListView listView;
    View rootView;
    DateListAdapter dateAdapter;
    GlorypicComparator comparator;
    View bottomBar;
    Button deleteButton;
    ImageView checkBox;
    private OnDeleteFinishedListener deleteFinishedListener;
    TextView selectedCountText;
    View footerView;

    /**
     * One loader serves the whole fragment; refresh, loadNextPage, hasMore and deleteItems all go
     * through it.
     */
    GloryListLoader loader = new GloryListLoader();
    /**
     * allSelected and noneSelected are both false in the mixed state, where each grid item shows
     * what selectedIds holds; at most one of them is true at a time.
     */
    boolean allSelected = false;
    boolean noneSelected = false;
    /**
     * Ids the user has ticked in edit mode; copied into a list by getSelectedIds when a delete is
     * confirmed.
     */
    HashSet<Integer> selectedIds = new HashSet<Integer>();
    /**
     * Ids of every picture from the latest successful load, in display order; setItemSelected
     * compares its size with selectedIds to detect "all selected".
     */
    List<Integer> allIds = new ArrayList<Integer>();
    ArrayList<Integer> shownIds = new ArrayList<Integer>();
    /**
     * Placeholder role, area and level used in share texts until setAreaInfo supplies real values.
     */
    private String areaName = "广州一区";
    private String roleName = "--";
    private String levelText = "Lv0";
    private int areaId = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_glory_picture_list;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        rootView = contentView;

    }

    /**
     * Starts the stay-time event when the fragment becomes visible and ends it when hidden, so
     * each shown period is timed once.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            MtaHelper.traceEventEnd("辉煌时刻停留时间", null);
        } else {
            MtaHelper.traceEventStart("辉煌时刻停留时间", null);
        }
    }

    /**
     * Ignores any areaId of zero or less. A positive id replaces the area name (looked up by id),
     * role and level even when offline; only the reload is skipped then, with a toast.
     */
    public void setAreaInfo(int areaId, String roleName, String levelText) {
        if (areaId > 0) {
            this.areaId = areaId;
            this.areaName = FAreaNameManager.getInstance().getAreaName(this.areaId);
            this.roleName = roleName;
            this.levelText = levelText;
            if (!isNetworkAvailable()) {
                UIUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络设置", false);
            } else {
                // allIds is cleared before the reload, so "select all" picks nothing until
                // onLoaded fills it again.
                allIds.clear();
                loader.refresh(this.areaId);
                // Runs before the load returns, so it reflects whatever the adapter holds now,
                // which may show the empty view until onLoaded calls it again.
                refreshContentState();
            }
        }
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        // Does nothing when onContentViewCreated has not stored a root view, leaving every view
        // field null.
        if (rootView != null) {
            listView = (QTListView) rootView.findViewById(R.id.xListView);
            dateAdapter = new DateListAdapter();
            listView.setAdapter(dateAdapter);
            comparator = new GlorypicComparator();
            // Loads at once only if setAreaInfo already set a positive area; otherwise the first
            // load waits for setAreaInfo.
            if (areaId > 0) {
                if (!isNetworkAvailable()) {
                    UIUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络设置", false);
                } else {
                    loader.refresh(areaId);
                }
            }
            loader.setLoadCallback(this);
            listView.setPullLoadEnable(false);
            // Load-more stays off until onLoaded finds loader.hasMore() true.
            listView.setPullRefreshEnable(true);
            listView.setXListViewListener(listViewListener);

            refreshContentState();

            // Shows the current time as the last refresh time; onLoaded updates it after each
            // successful load.
            refreshHeader = listView.getRefreshHeader();
            if (refreshHeader != null) {
                refreshHeader.setTime(System.currentTimeMillis());
                refreshHeader.setTimeContainerVisible(true);
            }
            bottomBar = rootView.findViewById(R.id.bottom_selected_bar);
            bottomBar.setVisibility(View.GONE);
            bottomBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swallow clicks on the bar itself
                }
            });
            deleteButton = (Button) bottomBar.findViewById(R.id.btn_bottom_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
            checkBox = (ImageView) bottomBar.findViewById(R.id.checkBox);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling always leaves exactly one of allSelected and noneSelected true,
                    // replacing any mixed state.
                    allSelected = !allSelected;
                    noneSelected = !allSelected;
                    checkBox.setImageResource(allSelected ? R.drawable.select_icon_red : R.drawable.unselect_icon_red);

                    // Select-all copies every loaded id into selectedIds; select-none empties it,
                    // and the delete button follows.
                    if (allSelected) {
                        selectedIds.addAll(allIds);
                        deleteButton.setEnabled(true);
                    }

                    if (noneSelected) {
                        deleteButton.setEnabled(false);
                        selectedIds.clear();
                    }
                    selectedCountText.setText(Html.fromHtml("已选<font color=\"#e96639\">" + selectedIds.size() + "</font>张"));
                    // Rebinding the grids makes each GloryPicGridAdapter apply the new all or none
                    // state to its items.
                    dateAdapter.notifyDataSetChanged();
                }
            });
            selectedCountText = (TextView) bottomBar.findViewById(R.id.tv_select_num);
        }
    }

    /**
     * Creates the 60dp spacer once and reuses it; it is added each time edit mode starts and
     * removed when it ends, reserving room at the end of the list while the bottom bar is shown.
     */
    private void showFooterSpace() {
        if (footerView == null) {
            footerView = new View(getContext());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DeviceManager.dpToPx(getContext(), 60.0F));
            footerView.setLayoutParams(params);
        }
        listView.addFooterView(footerView);
    }

    private void hideFooterSpace() {
        if (listView != null && footerView != null) {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * The confirm listener handles every dialog button, not only the positive one: it always
     * leaves edit mode, notifies deleteFinishedListener and dismisses.
     */
    private void showDeleteDialog() {
        final BottomPopDialog dialog = new BottomPopDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setDeleteCount(selectedIds.size());
        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setEditMode(false) does not clear selectedIds, so the selection is still intact
                // when getSelectedIds copies it below.
                setEditMode(false);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Deletes by id through the loader; the callback reloads the area whether or
                    // not the delete succeeded, so the list shows the server's state.
                    loader.deleteItems(getSelectedIds(), new GloryListLoader.DeleteCallback() {

                        @Override
                        public void onDeleteResult(boolean success, String errorMessage) {
                            if (!success) {
                                // Falls back to a generic failure text when the loader gives no
                                // message.
                                UIUtil.showToast(getActivity(), TextUtils.isEmpty(errorMessage) ? "操作失败" : errorMessage, false);
                            }
                            loader.refresh(areaId);
                        }
                    });
                    MtaHelper.traceEvent("荣誉截图确认删除点击次数");
                }
                if (deleteFinishedListener != null) {
                    deleteFinishedListener.onDeleteFinished();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        // The width is set after show() to stretch the dialog's window across the screen.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
    }

    public void setDeleteFinishedListener(OnDeleteFinishedListener deleteFinishedListener) {
        this.deleteFinishedListener = deleteFinishedListener;
    }

    /**
     * Does nothing before setupContent creates the adapter. An empty adapter swaps the list for
     * the empty view with a hint to install the PC helper.
     */
    private void refreshContentState() {
        if (dateAdapter != null) {
            if (dateAdapter.getCount() == 0) {
                showEmptyView();
                setEmptyHint("安装CF官方助手（电脑版），\n开启你的荣誉截图");
                listView.setVisibility(View.GONE);
            } else {
                hideEmptyView();
                listView.setVisibility(View.VISIBLE);
                dateAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sorts by timeKill descending: with g1.timeKill = 100 and g2.timeKill = 200 it returns 100,
     * putting g2 first. The difference is cast to int.
     */
    static class GlorypicComparator implements Serializable, Comparator<GloryListLoader.GlorypicItem> {
        @Override
        public int compare(GloryListLoader.GlorypicItem g1, GloryListLoader.GlorypicItem g2) {
            // Newest first
            return (int) (g2.timeKill - g1.timeKill);
        }
    }

    /**
     * One row per calendar day; editable is pushed down to each row's grid adapter on every bind.
     */
    class DateListAdapter extends ListAdapter<ItemByDateHolder, DateGroup> {
        boolean editable = false;

        public void setEditable(boolean editable) {
            this.editable = editable;
            notifyDataSetChanged();
        }

        @Override
        public void bindView(ItemByDateHolder holder, DateGroup group, final int position) {
            if (group != null) {
                String dateText = String.format("%d年%d月%d日", group.year, group.month, group.day);
                holder.dateText.setText(dateText);
                // The grid adapter lives on the holder, so a recycled row reuses it and only swaps
                // the data.
                if (holder.gridAdapter == null) {
                    holder.gridAdapter = new GloryPicGridAdapter();
                }
                holder.gridAdapter.setData(group.items);
                holder.gridView.setAdapter(holder.gridAdapter);
                holder.gridAdapter.setEditable(editable);
                // Grids are sized to their full content height, so every picture shows inside the
                // outer list row.
                adjustGridHeight(holder.gridView);
                // The gallery listener is attached only outside edit mode; in edit mode taps on
                // pictures toggle selection through GloryPicGridAdapter.
                if (!editable) {
                    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                            if (shareTexts != null && imageUrls != null && groupCounts != null && picIds != null) {
                                // Offset of this day's first picture in the flat gallery arrays
                                int prefix = 0;
                                for (int i = 0; i < position && i < groupCounts.size(); ++i) {
                                    prefix += groupCounts.get(i);
                                }
                                // Example: groupCounts [2, 1], tapping the first picture of row 1
                                // gives prefix 2 and gallery index 2, the third picture overall.
                                ImgGalleryData galleryData = new ImgGalleryData(prefix + index, imageUrls, shareTexts, picIds);
                                GloryImgGalleryActivity.start(getActivity(), galleryData, "荣誉截图");
                            }
                        }
                    });
                }
            }
        }

        /**
         * Height is rows times (vertical spacing + 137dp), with rows = ceil(count / 2).
         */
        public void adjustGridHeight(GridView gridView) {
            android.widget.ListAdapter gridViewAdapter = gridView.getAdapter();
            if (gridViewAdapter != null) {
                int itemHeight = 0;
                // 7dp is used only if reading the grid's spacing throws.
                int verticalSpace = DeviceManager.dpToPx(CFContext.getContext(), 7.0F);
                try {
                    verticalSpace = gridView.getVerticalSpacing();
                } catch (Throwable e) {
                }
                // An empty adapter keeps itemHeight 0, so the grid collapses to height 0.
                if (gridViewAdapter.getCount() > 0) {
                    itemHeight = verticalSpace + DeviceManager.dpToPx(CFContext.getContext(), 137.0F);
                }
                // Two columns per row
                int count = gridViewAdapter.getCount() % 2 > 0 ? 1 : 0;
                count += gridViewAdapter.getCount() / 2;
                // Example: 5 pictures give 1 + 2 = 3 rows, so height = 3 × (spacing + 137dp).
                int height = itemHeight * count;
                ViewGroup.LayoutParams params = gridView.getLayoutParams();
                params.height = height;
                gridView.setLayoutParams(params);
            }
        }
    }

    @ContentView(layoutId = R.layout.listitem_glory_by_date)
    public static class ItemByDateHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_date)
        TextView dateText;
        @InjectView(viewId = R.id.gv_list)
        GridView gridView;
        GloryPicGridAdapter gridAdapter = null;
    }

    @ContentView(layoutId = R.layout.listitem_groly_item)
    public static class ViewHolder extends BaseViewHolder {

    }

    /**
     * One day's pictures, month 1-based as filled in onLoaded.
     */
    static class DateGroup {
        List<GloryListLoader.GlorypicItem> items;
        int year;
        int month;
        int day;
    }

    /**
     * Called after the delete dialog closes with any button.
     */
    interface OnDeleteFinishedListener {
        void onDeleteFinished();
    }

    /**
     * allIds is cleared first, so on a failed load select-all has nothing to add. If the fragment
     * has no activity, nothing else is updated.
     */
    @Override
    public void onLoaded(Downloader.ResultCode errorCode, final List<GloryListLoader.GlorypicItem> items) {
        allIds.clear();
        final Activity activity = getActivity();
        if (activity != null) {
            // Cached results (FROM_LOCAL) are shown just like network results; any other code, or
            // null items, empties the list and turns load-more off.
            if ((errorCode == Downloader.ResultCode.SUCCESS || Downloader.ResultCode.FROM_LOCAL == errorCode) && items != null) {
                List<GloryListLoader.GlorypicItem> showItems = new ArrayList<GloryListLoader.GlorypicItem>();
                // Works on a copy, so sorting leaves the loader's list untouched.
                showItems.addAll(items);
                Collections.sort(showItems, comparator);
                final ArrayList<Integer> shownIdList = new ArrayList<Integer>();
                final List<DateGroup> groups = new ArrayList<DateGroup>();
                DateGroup group = null;
                // groupCounts is replaced here, before the UI runnable, while the adapter still
                // shows the old groups until setData runs.
                groupCounts = new ArrayList<Integer>();
                int index = 0;
                // The three arrays are index-aligned in sorted order: entry i of each belongs to
                // the same picture.
                String[] imgUrls = new String[showItems.size()];
                String[] shareTexts = new String[showItems.size()];
                int[] imgIds = new int[showItems.size()];
                Calendar calendar = Calendar.getInstance();
                // Shared tail of every share text, built from the values setAreaInfo stored.
                String areaText = roleName + " | " + areaName +" | " + levelText;
                // Group the sorted items by calendar day
                for (final GloryListLoader.GlorypicItem item : showItems) {
                    // timeKill is taken as seconds and converted to milliseconds for Calendar, in
                    // the device's default time zone.
                    calendar.setTimeInMillis(item.timeKill * 1000L);
                    item.year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is 0-based, so 1 is added to get 1 to 12.
                    item.month = calendar.get(Calendar.MONTH) + 1;
                    item.day = calendar.get(Calendar.DATE);
                    item.hour = calendar.get(Calendar.HOUR_OF_DAY);
                    item.minute = calendar.get(Calendar.MINUTE);
                    item.second = calendar.get(Calendar.SECOND);
                    // Because items are sorted by time, each day's pictures are adjacent, so one
                    // open group is enough. The last item, checked by index, closes whichever
                    // group is open.
                    if (group == null) {
                        group = new DateGroup();
                        group.year = item.year;
                        group.month = item.month;
                        group.day = item.day;
                        group.items = new ArrayList<GloryListLoader.GlorypicItem>();
                        group.items.add(item);

                        if (index == showItems.size() - 1) {
                            groups.add(group);
                            groupCounts.add(group.items.size());
                            group = null;
                        }
                    } else {
                        // Example: days A, A, B. Item 0 opens group A, item 1 joins it, item 2
                        // closes A (count 2) and opens B, which closes at once as the last item;
                        // groupCounts becomes [2, 1].
                        if (item.year == group.year && item.month == group.month && item.day == group.day) {
                            group.items.add(item);

                            if (index == showItems.size() - 1) {
                                groups.add(group);
                                groupCounts.add(group.items.size());
                                group = null;
                            }
                        } else {
                            // A new day closes the open group and records its size before starting
                            // the next one.
                            groups.add(group);
                            groupCounts.add(group.items.size());
                            group = new DateGroup();
                            group.year = item.year;
                            group.month = item.month;
                            group.day = item.day;
                            group.items = new ArrayList<GloryListLoader.GlorypicItem>();
                            group.items.add(item);
                            if (index == showItems.size() - 1) {
                                groups.add(group);
                                groupCounts.add(group.items.size());
                                group = null;
                            }
                        }
                    }
                    // Three parts joined by "&&&": kill description plus "时刻", an unpadded y.m.d
                    // h:m:s timestamp, and role | area | level.
                    String shareText = "我的"+ getKillDescription(item.kill, item.reason) + "时刻" +"&&&" +  item.year + "." + item.month + "." + item.day + " " + item.hour + ":" + item.minute + ":" + item.second + "&&&"+ areaText;
                    imgUrls[index]= item.getImageUrl();
                    shareTexts[index] = shareText;
                    imgIds[index] = item.id;
                    allIds.add(item.id);
                    ++index;
                }
                // The gallery arrays are swapped in only after they are fully built.
                imageUrls = imgUrls;
                GloryPictureFragment.this.shareTexts = shareTexts;
                picIds = imgIds;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityGone()) {
                            // An empty result keeps the current select-all state; any pictures
                            // reset it to unselected.
                            if (items.size() > 0) {
                                allSelected = false;
                                checkBox.setImageResource(R.drawable.unselect_icon_red);
                            }
                            shownIds.clear();
                            shownIds.addAll(shownIdList);
                            dateAdapter.setData(groups);
                            refreshContentState();
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            if (refreshHeader != null) {
                                refreshHeader.setTime(System.currentTimeMillis());
                                refreshHeader.setTimeContainerVisible(true);
                            }
                            // Load-more is enabled only while the loader reports more pages.
                            if (loader.hasMore()) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                        }
                    }
                });
            } else {
                // Failure path: clears the list so refreshContentState shows the empty view, and
                // stops both pull indicators.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityGone()) {
                            shownIds.clear();
                            ArrayList<DateGroup> groups = new ArrayList<DateGroup>();
                            dateAdapter.setData(groups);
                            refreshContentState();
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            listView.setPullLoadEnable(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Any status other than NetworkNotReachable counts as available.
     */
    private boolean isNetworkAvailable() {
        return NetworkHelper.sharedHelper().getNetworkStatus() != NetworkHelper.NetworkStatus.NetworkNotReachable;
    }

    QTListViewHeader refreshHeader;
    /**
     * When offline, each handler stops its own indicator at once, since no load will start and
     * reach onLoaded.
     */
    private QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            if (!isNetworkAvailable()) {
                UIUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络设置", false);
                listView.stopRefresh();
            } else {
                loader.refresh(areaId);
            }
        }

        @Override
        public void onLoadMore() {
            if (!isNetworkAvailable()) {
                UIUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络设置", false);
                listView.stopLoadMore();
            } else {
                loader.loadNextPage();
            }
        }
    };

    /**
     * Returns a new list, so later changes to selectedIds do not affect a delete already in
     * progress.
     */
    private List<Integer> getSelectedIds() {
        List<Integer> list = new ArrayList<Integer>();
        list.addAll(selectedIds);
        return list;
    }

    /**
     * Flat, newest-first arrays handed to the gallery; null until the first successful load, and
     * the tap handler does nothing while any of them, or groupCounts, is null.
     */
    String[] imageUrls;
    String[] shareTexts;
    int[] picIds;

    /**
     * Pictures per day, in the same order as the adapter's DateGroup rows.
     */
    List<Integer> groupCounts;

    /**
     * kill above 6 gives "超神", 1 to 6 gives e.g. "3杀", and a negative kill gives an empty string.
     */
    public static String getKillDescription(int kill, int reason) {
        String desc;
        if (kill > 0) {
            if (kill > 6) {
                desc = "超神";
            } else {
                desc = kill + "杀";
            }
        } else if (kill == 0) {
            switch (reason) {
                case 1:
                    desc = "灭队";
                    break;
                case 2:
                    desc = "战神";
                    break;
                case 4:
                    desc = "首杀";
                    break;
                case 8:
                    desc = "ACE/MVP";
                    break;
                default:
                    desc = "手动";
                    break;
            }
        } else {
            desc = "";
        }
        return desc;
    }

    private boolean editMode = false;

    /**
     * Entering edit mode always starts from an empty selection with both flags false; leaving
     * keeps selectedIds for the pending delete.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            selectedIds.clear();
            allSelected = false;
            noneSelected = false;
            checkBox.setImageResource(R.drawable.unselect_icon_red);
            // Repeated calls with true add the footer again each time; hideFooterSpace removes it
            // when leaving.
            showFooterSpace();
        } else {
            hideFooterSpace();
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
        if (dateAdapter != null) {
            dateAdapter.setEditable(editMode);
        }
        if (listView != null) {
            // Pull-to-refresh is off while editing, so a reload cannot replace the items being
            // selected.
            listView.setPullRefreshEnable(!editMode);
        }
        if (selectedCountText != null) {
            selectedCountText.setText(Html.fromHtml("已选<font color=\"#e96639\">0</font>张"));
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Reloads only after a nonzero area id has been set.
     */
    public void reload() {
        if (areaId != 0 && loader != null) {
            loader.refresh(areaId);
        }
    }


    /**
     * Grid of one day's pictures. Selection state lives in the fragment's fields, so all day grids
     * share one selection.
     */
    class GloryPicGridAdapter extends ListAdapter<GloryPicItemHolder, GloryListLoader.GlorypicItem> {
        boolean editable = false;

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        @Override
        public void bindView(final GloryPicItemHolder holder, final GloryListLoader.GlorypicItem item, final int position) {
            if (item != null) {
                ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image);
                String desc = getKillDescription(item.kill, item.reason);
                // Battle modes past the end of modeNames use the last name; e.g. with 5 names,
                // mode 9 shows modeNames[4].
                int modeIndex = item.battleMode >= PCBattleCommon.modeNames.length ? PCBattleCommon.modeNames.length -1 : item.battleMode;
                String battleMode = PCBattleCommon.modeNames[modeIndex];
                holder.desc.setText(desc + " | " + battleMode);
                if (editable) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    // In the all state each bound item is forced selected; after the bar's
                    // select-all its id is already in selectedIds, so setItemSelected changes
                    // nothing.
                    if (allSelected) {
                        holder.checkIcon.setImageResource(R.drawable.select_icon_red);
                        setItemSelected(true, item, holder);
                        holder.image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setItemSelected(!isSelected(item), item, holder);
                            }
                        });
                    } else if (noneSelected) {
                        // In the none state each bound item is forced unselected, removing its id
                        // if present.
                        holder.checkIcon.setImageResource(R.drawable.unselect_icon_red);
                        setItemSelected(false, item, holder);
                        holder.image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setItemSelected(!isSelected(item), item, holder);
                            }
                        });
                    } else {
                        // Mixed state: the icon just mirrors selectedIds.
                        if (isSelected(item)) {
                            holder.checkIcon.setImageResource(R.drawable.select_icon_red);
                        } else {
                            holder.checkIcon.setImageResource(R.drawable.unselect_icon_red);
                        }
                        holder.image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setItemSelected(!isSelected(item), item, holder);
                            }
                        });
                    }
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Membership is by picture id.
         */
        boolean isSelected(GloryListLoader.GlorypicItem item) {
            return selectedIds.contains(item.id);
        }

        void setItemSelected(boolean selected, GloryListLoader.GlorypicItem item, GloryPicItemHolder holder) {
            // Returns without effect when the item is already in the requested state, so repeated
            // binds leave selectedIds and the bar unchanged.
            if (isSelected(item) != selected) {
                // Any deselect breaks "all"; any select breaks "none" and enables delete.
                if (!selected) {
                    allSelected = false;
                    checkBox.setImageResource(R.drawable.unselect_icon_red);
                } else {
                    noneSelected = false;
                    deleteButton.setEnabled(true);
                }
                holder.checkIcon.setImageResource(selected? R.drawable.select_icon_red: R.drawable.unselect_icon_red);
                if (selected) {
                    selectedIds.add(item.id);
                } else {
                    selectedIds.remove(item.id);
                    // Removing the last id switches to the none state and disables delete.
                    if (selectedIds.size() == 0) {
                        noneSelected = true;
                        deleteButton.setEnabled(false);
                    }
                }
                selectedCountText.setText(Html.fromHtml("已选<font color=\"#e96639\">" + selectedIds.size() + "</font>张"));
                // Example: 3 pictures loaded and 2 ticked; ticking the third makes sizes 3 == 3,
                // so the select-all box turns on.
                if (selectedIds.size() == allIds.size()) {
                    allSelected = true;
                    checkBox.setImageResource(R.drawable.select_icon_red);
                }
            }
        }
    }

    /**
     * Holder for one grid cell; checkIcon is shown only in edit mode.
     */
    @ContentView(layoutId = R.layout.listitem_glory_gv_item)
    public static class GloryPicItemHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.imageView1)
        ImageView image;
        @InjectView(viewId = R.id.tv_desc)
        TextView desc;
        @InjectView(viewId = R.id.check)
        ImageView checkIcon;
    }
}
