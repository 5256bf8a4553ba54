/*
 * Shows the user's saved news as a one-tab list whose URL depends on the current zone. It lets the
 * user delete entries one at a time by long press, or in batches through an edit mode. The
 * title-bar button toggles editMode, and itemModifier writes edit_mode and is_selected into every
 * row's params and hooks up itemNotifier. itemNotifier turns checkbox and long-press events into
 * changes to selectedKeys or into a delete dialog. Both paths end in deleteCollections, which
 * posts the keys with a time and an MD5 sign to the zone's delete URL; onDeleteSuccess then drops
 * the rows and refreshes, while onDeleteFailed shows a toast.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.crypt.MD5;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoAdapter;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.GameBaseInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemModifyer;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.framework.loader.NewsRxCreater;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItem;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemActivity;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemBig;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemOld;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemThree;
import com.tencent.qt.sns.activity.info.ex.pc_cf.ServerTimeUtil;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的资讯收藏详情页
 */

public class NewsCollectionDetailActivity extends TitleBarActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Holds a single entry, and the dialog's click handler never reads the tapped index, so any
     * entry here would trigger a delete.
     */
    public static final String[] deleteOptions = new String[]{"删除收藏"};

    public static void start(Context context){
        Intent intent = new Intent(context, NewsCollectionDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_news_collection_list;
    }

    @InjectView(viewId = R.id.news_pager)
    protected ViewPager newsPager;

    @InjectView(viewId = R.id.bottom_selected_bar)
    private View bottomSelectedBar;
    @InjectView(viewId = R.id.btn_bottom_delete)
    private Button deleteButton;
    private QTImageButton manageButton;

    private boolean editMode = false;
    private HashSet<String> selectedKeys = new HashSet<>();

    @Override
    protected void initContentView() {
        super.initContentView();

        // Fills the @InjectView fields, which are used right below this call, so it must run
        // before deleteButton and bottomSelectedBar are touched.
        InjectUtil.injectViews(this, this);

        setTitle("我的收藏");
        // Attaches tabHelper to newsPager; the list fragment, and with it every row, only exists
        // after this.
        initTabs();
        // The returned button is kept so updateManageButton can switch its label between manage
        // and cancel as editMode flips.
        manageButton = addRightTextButton("管理", this);
        // The bar starts hidden, so this state is not seen. updateDeleteButton sets the real enabled state
        // once edit mode is entered.
        deleteButton.setEnabled(true);
        deleteButton.setOnClickListener(deleteClickListener);

        bottomSelectedBar.setVisibility(View.GONE);

    }

    /**
     * Handles only the manage button; the delete button has its own listener. Toggling re-sets the
     * modifier and reapplies it so every row redraws with or without its checkbox, and leaving
     * edit mode also clears the selection. Nothing changes if tab 0 has no list fragment yet.
     */
    @Override
    public void onClick(View v) {
        if (tabHelper != null) {
            GameBaseInfoListFragment fragmet = getCurrentListFragment();
            if (fragmet != null){
                editMode = !editMode;
                fragmet.setItemModifier(itemModifier);
                fragmet.reapplyItemModifier();
                if (editMode){
                    bottomSelectedBar.setVisibility(View.VISIBLE);
                }else{
                    bottomSelectedBar.setVisibility(View.GONE);
                    selectedKeys.clear();
                }
                updateManageButton();
                updateDeleteButton();
            }
        }
    }

    /**
     * Enables delete on entering edit mode, but callers run updateDeleteButton right after and its
     * result wins. For example, entering edit mode with nothing selected sets the button to true
     * here, then back to false there.
     */
    void updateManageButton(){
        if (manageButton != null){
            if (editMode){
                deleteButton.setEnabled(true);
                manageButton.setText("取消");
            }else{
                deleteButton.setEnabled(false);
                manageButton.setText("管理");
            }
        }
    }

    /**
     * The button is enabled exactly when at least one key is selected. This runs after every
     * selection toggle, after edit mode changes and after each delete outcome.
     */
    void updateDeleteButton(){
        if (deleteButton != null){
            if (selectedKeys.size() == 0) {
                deleteButton.setEnabled(false);
            }else{
                deleteButton.setEnabled(true);
            }
        }
    }

    /**
     * Only tab 0 is consulted, since buildTabs creates a single tab. Returns null before that
     * fragment exists or if it is of another type.
     */
    private GameBaseInfoListFragment getCurrentListFragment() {
        Fragment fragment = tabHelper.getFragment(0);
        if (fragment != null && fragment instanceof GameBaseInfoListFragment) {
            return (GameBaseInfoListFragment) fragment;
        }
        return null;
    }


    /**
     * Same lookup as getCurrentListFragment, but returns the list's adapter, which onDeleteSuccess
     * uses to remove rows locally.
     */
    private BaseInfoAdapter getCurrentAdapter() {
        Fragment fragment = tabHelper.getFragment(0);
        if (fragment != null && fragment instanceof GameBaseInfoListFragment) {
            GameBaseInfoListFragment infoListFragment = (GameBaseInfoListFragment) fragment;
            return infoListFragment.getAdapter();
        }
        return null;
    }


    protected CFTabHelper tabHelper = new CFTabHelper();

    protected void initTabs() {
        tabHelper.attachTo(null, newsPager, getSupportFragmentManager());
        tabHelper.setTabs(buildTabs(), null);
        tabHelper.setListener(new CFTabHelper.Listener() {
            @Override
            public void onTabSelected(int tabIndex, Tab tab) {

            }
        });
        tabHelper.setFragmentListener(new CFTabHelper.OnFragmentListener() {
            // Attaches the modifier as soon as the fragment is added, so rows get itemNotifier and
            // long-press deletion works before edit mode is ever entered.
            @Override
            public void onFragmentAdded(int position, Fragment fragment) {
                if (fragment instanceof NewsCollectionInfoListFragment) {
                    NewsCollectionInfoListFragment listFragment = (NewsCollectionInfoListFragment) fragment;
                    listFragment.setItemModifier(itemModifier);
                }
            }

            @Override
            public void onFragmentRemoved(int position) {

            }
        });
    }

    ArrayList<Tab> tabs = null;
    /**
     * Built once and cached in tabs, so later calls return the same list. The single InfoTab maps
     * each item type string, such as "cf_news_big", to a row layout, an item class and a slide
     * page layout.
     */
    protected List<Tab> buildTabs() {
        if (tabs == null){
            ServerTimeUtil.getServerTime();
            tabs = new ArrayList<Tab>() {{
                add(new InfoTab("最新", NewsCollectionInfoListFragment.class,
                        CFSlideViewHolder.class, getListUrl(), null, new InfoItemBuilder.Factory()
                        .addItem("cf_news", R.layout.listitem_cf_info_news_type_v2, CFNewsInfoItem.class, R.layout.pageitem_nba2k_auto_play_slide)
                        .addItem("cf_news_old", R.layout.list_news_item_video_ex, CFNewsInfoItemOld.class, R.layout.pageitem_nba2k_auto_play_slide)
                        .addItem("cf_news_big", R.layout.news_item_big_image_ex, CFNewsInfoItemBig.class, R.layout.pageitem_nba2k_auto_play_slide)
                        .addItem("cf_news_three", R.layout.news_item_images_ex, CFNewsInfoItemThree.class, R.layout.pageitem_nba2k_auto_play_slide)
                        .addItem("cf_news_activity", R.layout.list_news_item_activity_nomargin, CFNewsInfoItemActivity.class, R.layout.pageitem_nba2k_auto_play_slide)
                        .build(),
                        null,
                        "我的收藏"));
            }};
        }
        return tabs;
    }

    /**
     * Picks the list endpoint by current zone. For example, zone 2 gives the cfmobile_news path;
     * any zone other than 1, 2 or 3 passes an empty path to UrlUtil.resolveUrl.
     */
    private static String getListUrl(){
        String relativePath = "";
        final int currentZone = ZoneManager.getInstance().getCurrentZone();
        switch (currentZone) {
            case 1: {
                relativePath = "/php_cgi/cf_news/php/collect.php?type=list";
            }
            break;
            case 2: {
                relativePath = "/php_cgi/cfmobile_news/php/collect.php?type=list";
            }
            break;
            case 3: {
                relativePath = "/php_cgi/cfw_news/php/collect.php?type=list";
            }
            break;
        }

        return UrlUtil.resolveUrl(relativePath);
    }

    /**
     * Uses the same zone mapping as getListUrl. For each of zones 1 to 3, list and delete use the
     * same collect.php path, differing only in type=del.
     */
    private static String getDeleteUrl(){
        String relativePath = "";
        final int currentZone = ZoneManager.getInstance().getCurrentZone();
        switch (currentZone) {
            case 1: {
                relativePath = "/php_cgi/cf_news/php/collect.php?type=del";
            }
            break;
            case 2: {
                relativePath = "/php_cgi/cfmobile_news/php/collect.php?type=del";
            }
            break;
            case 3: {
                relativePath = "/php_cgi/cfw_news/php/collect.php?type=del";
            }
            break;
        }
        return UrlUtil.resolveUrl(relativePath);
    }

    /**
     * Batch delete for edit mode. With an empty selection it only shows a prompt toast and sends
     * nothing.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GameBaseInfoListFragment fragment = getCurrentListFragment();
            if (fragment != null){
                if (selectedKeys == null || selectedKeys.size() == 0){
                    UIUtil.showToast(activity, "请选择要删除的资讯！", false);
                }else{
                    // Disabled while the request is in flight so a second tap cannot resend;
                    // onDeleteSuccess and onDeleteFailed restore it through updateDeleteButton.
                    deleteButton.setEnabled(false);
                    // Cleared so that onDeleteSuccess removes rows only by selected key, and not
                    // also a row left over from an earlier long press.
                    longPressPosition = -1;
                    ArrayList<String> keys = new ArrayList<>();
                    for (String string : selectedKeys){
                        keys.add(string);
                    }
                    deleteCollections(keys);
                }
            }
        }
    };

    /**
     * Adapter row of the item deleted through the long-press dialog. -1 means none. It is reset
     * after a successful delete and when an edit-mode delete is sent.
     */
    private int longPressPosition = -1;

    /**
     * Consumes the long click without acting on it; long-press deletion arrives instead as
     * EVENTID_LONG_PRESSED through itemNotifier.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    /**
     * Receives row events from every row that has passed through itemModifier. Rows without params
     * or without a collection_key are ignored.
     */
    BaseInfoItem.InfoItemNotifyer itemNotifier = new BaseInfoItem.InfoItemNotifyer() {
        @Override
        public void onNotify(String action, Map<String, Object> values, BaseInfoItem item) {
            if (action != null) {
                if (action.equalsIgnoreCase("EVENTID_TRIGER_CHECK_BOX")){
                    Map<String, Object> itemParams = item.getParams();
                    if (itemParams != null){
                        String key = JsonUtil.getString(itemParams, "collection_key");
                        if (key != null){
                            // Toggles membership, then reapplies the modifier so every row's
                            // is_selected is redrawn and the delete button tracks the new size.
                            // For example, with {a} selected, tapping b gives {a,b} and delete is
                            // enabled; tapping a and b again gives {} and delete is disabled.
                            if (selectedKeys.contains(key)){
                                selectedKeys.remove(key);
                            }else{
                                selectedKeys.add(key);
                            }
                            GameBaseInfoListFragment fragment = getCurrentListFragment();
                            if (fragment != null){
                                fragment.reapplyItemModifier();
                            }
                            updateDeleteButton();
                        }
                    }
                }else if (action.equalsIgnoreCase("EVENTID_LONG_PRESSED")){
                // The row position arrives under "pos"; a missing or non-Integer value ignores the
                // event.
                if (values != null && values.get("pos") != null) {
                    Object object = values.get("pos");
                    if (object instanceof Integer) {
                        Integer position = (Integer) object;
                        Map<String, Object> itemParams = item.getParams();
                        if (itemParams == null) {
                            return;
                        }
                        final String collectionKey = JsonUtil.getString(itemParams, "collection_key");
                            if (collectionKey == null){
                                return;
                            }
                            try {
                                // Long press does nothing in edit mode, where rows are chosen by
                                // checkbox instead.
                                if (!editMode) {
                                    // Saved before the dialog opens so onDeleteSuccess can remove
                                    // this row by position. The key is captured as final for the
                                    // dialog callback.
                                    longPressPosition = position;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setItems(deleteOptions, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int position) {

                                            ArrayList<String> keys = new ArrayList<>();
                                            keys.add(collectionKey);
                                            deleteCollections(keys);

                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    // Tapping outside cancels the dialog; cancelling sends no
                                    // request and leaves longPressPosition set until the next
                                    // delete resets it.
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                    }
                }
                    }
                    }

            }
        }
    };

    /**
     * Sends one request for all the given keys. The post body has the keys as JSON array text, the
     * current time in milliseconds, and a sign over both.
     */
    private void deleteCollections(List<String> keys){

        //统计信息
        MtaHelper.traceEvent("资讯收藏" + "_" + "删除收藏资讯");

        String url = getDeleteUrl();
        String cookie = CfUtil.getUuidCookieString();

        JSONArray jsonArray = new JSONArray();
        for (String key : keys){
            jsonArray.put(key);
        }

        HashMap<String, String> postBody = new HashMap<>();

        String time = String.valueOf(System.currentTimeMillis());
        String keysString = jsonArray.toString();
        // The sign is the MD5 hex of a fixed prefix, the exact keys text and the time, so keys and
        // time must be posted exactly as signed. For example, keys ["k1","k2"] and time t are
        // signed as prefix + ["k1","k2"] + t.
        String sourceString = "YOUR_COLLECT_SIGN_SALT" + keysString + time;
        String sign = MD5.hexDigest(sourceString);
        postBody.put("keys", keysString);
        postBody.put("time", time);
        postBody.put("sign", sign);

        // The success consumer parses the body: errno 0 leads to onDeleteSuccess, and any other
        // errno passes the server's msg to onDeleteFailed. A transport error goes to
        // onDeleteFailed with no message.
        NewsRxCreater.createUploadObservable(url, postBody, cookie)
                .subscribe(new Consumer<NewsRxCreater.UploaderResult>() {
                    @Override
                    public void accept(@NonNull NewsRxCreater.UploaderResult uploaderResult) {

                        JSONObject jsonObject;
                        try {
                            // The response body is read from the result's url field. If errno is
                            // absent, neither outcome runs, and delete stays disabled until the
                            // selection changes.
                            jsonObject = new JSONObject(uploaderResult.url);
                            if (jsonObject != null && !jsonObject.isNull("errno")) {
                                int errno = jsonObject.getInt("errno");
                                if (errno == 0){
                                    onDeleteSuccess();
                                }else{
                                    // getString throws when msg is absent; that lands in the catch
                                    // below and falls back to the generic failure text.
                                    String msg = jsonObject.getString("msg");
                                    onDeleteFailed(msg);
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            onDeleteFailed(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        onDeleteFailed(null);
                    }
                });
    }

    /**
     * The toast is shown first, even if no adapter is available and the method returns early.
     */
    private void onDeleteSuccess(){
        UIUtil.showToast(activity, "删除成功！", false);

        BaseInfoAdapter adapter = getCurrentAdapter();
        if (adapter == null){
            return;
        }
        // Long-press path: removes the single saved row position.
        if (longPressPosition != -1){
            ArrayList<Integer> removedPositions = new ArrayList<>();
            removedPositions.add(longPressPosition);
            adapter.removeItems(removedPositions);
            longPressPosition = -1;
        }
        // Batch path: scans every row for a key in selectedKeys and collects the indices in
        // ascending order. For example, rows keyed a, b, c with {a, c} selected give positions [0,
        // 2], removed in one call.
        if (selectedKeys.size() != 0){
            ArrayList<Integer> removePositions = new ArrayList<>();
            List<BaseInfoItem> items = adapter.getItems();
            if (items != null){
                for (int i = 0; i < items.size(); i++){
                    BaseInfoItem item = items.get(i);
                    Map<String, Object> params = item.getParams();
                    if (params != null){
                        String collectionKey = JsonUtil.getString(params, "collection_key");
                        if (collectionKey != null && selectedKeys.contains(collectionKey)){
                            removePositions.add(i);
                        }
                    }
                }
                // Clearing here makes the later updateDeleteButton disable delete until something
                // new is selected.
                selectedKeys.clear();
                adapter.removeItems(removePositions);
            }
        }

        GameBaseInfoListFragment fragment = getCurrentListFragment();
        if (fragment != null){
            // Reloads the list after the local removal, so the shown rows match the server.
            fragment.refresh();
        }
        updateDeleteButton();
    }

    /**
     * Prefers a non-empty server message over the generic text. updateDeleteButton re-enables
     * delete because the selection is left intact, so the user can retry.
     */
    private void onDeleteFailed(String msg){
        if (!TextUtils.isEmpty(msg)){
            UIUtil.showToast(activity, msg, false);
        }else {
            UIUtil.showToast(activity, "删除失败！", false);
        }
        updateDeleteButton();
    }

    /**
     * Runs for each row when the fragment applies it, both on add and after every reapply.
     * is_selected is reset to false each pass and set true only in edit mode for keys in
     * selectedKeys, so a stale tick never survives. Rows without params get no notifier.
     */
    private InfoItemModifyer itemModifier = new InfoItemModifyer() {
        @Override
        public void modify(BaseInfoItem item) {
            Map<String, Object> params = item.getParams();
            if (params != null) {
                item.setNotifier(itemNotifier);

                if (editMode){
                    params.put("edit_mode", true);
                }else{
                    params.put("edit_mode", false);
                }
                params.put("is_selected", false);

                if (editMode){
                    String collectionKey = JsonUtil.getString(params, "collection_key");
                    if (collectionKey != null){
                        if (selectedKeys.contains(collectionKey)){
                            params.put("is_selected", true);
                        }
                    }
                }
            }
        }
    };
}
