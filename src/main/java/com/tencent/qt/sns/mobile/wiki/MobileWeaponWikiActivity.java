/*
 * Shows a searchable weapon wiki grid and lets the user pick two weapons to compare. The activity
 * holds the selection as an ordered id list (selectedIds) and an id-to-image-URL map
 * (selectedTimes), and keeps both in step. The fragment's adapter calls infoListener as it binds
 * each item, which pushes edit and selected flags into that item's params. Item checkbox events
 * come back through infoNotifier, which toggles the selection, redraws the grid and refreshes the
 * bottom strip of chosen weapons. The compare button is enabled only when exactly two ids are
 * chosen.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.views.HorizontalListView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoAdapter;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.GameBaseInfoGridFragment;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.views.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MobileWeaponWikiActivity extends TitleBarActivity {
    @InjectView(viewId = R.id.divider)
    protected View divider;
    @InjectView(viewId = R.id.bottom_container)
    protected View bottomContainer;
    @InjectView(viewId = R.id.edt_search)
    protected ClearEditText searchEdit;
    @InjectView(viewId = R.id.hlvCustomList)
    protected HorizontalListView weaponList;
    @InjectView(viewId = R.id.btn_bottom_complete)
    protected TextView compareButton;

    private MobileWeaponWikiFragment wikiFragment;
    private WeaponAdapter weaponAdapter;
    private QTImageButton rightButton;

    /**
     * Ordered selection. Index 0 and 1 become the first and second weapon in the compare screen.
     * The notifier only adds an id while there are fewer than two.
     */
    private List<String> selectedIds = new ArrayList<String>();
    /**
     * Drives the edit_mode flag that infoListener writes into every item it binds.
     */
    private boolean compareMode = false; // 是否是对比模式

    public static void start(Context context) {
        Intent intent = new Intent(context, MobileWeaponWikiActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the page already in compare mode with this weapon preselected. An empty times value
     * falls back to "0" when the image URL is built.
     */
    public static void start(Context context, String weaponId, String weaponTimes) {
        Intent intent = new Intent(context, MobileWeaponWikiActivity.class);
        intent.putExtra("weapon_id", weaponId);
        intent.putExtra("times", weaponTimes);
        context.startActivity(intent);
    }


    @Override
    protected void initLayout() {
        super.initLayout();
        // Fills the @InjectView fields. It must run before any of them are used in initContentView
        // or initData.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        String weaponId = getIntent().getStringExtra("weapon_id");
        String times = getIntent().getStringExtra("times");

        wikiFragment = createWikiFragment();

        // Relies on rightButton already having been assigned in initTitleViewHeight; otherwise
        // this line throws.
        if (!TextUtils.isEmpty(weaponId)) {
            rightButton.setVisibility(View.GONE);
            compareMode = true;
            bottomContainer.setVisibility(View.VISIBLE);
            selectedIds.add(weaponId);
            String image = MobileWikiCommon.weaponImageUrl(weaponId, TextUtils.isEmpty(times) ? "0" : times);
            // Stores the image URL up front so the bottom strip can show the preselected weapon
            // before the grid has loaded.
            selectedTimes.put(weaponId, image);

            // The fragment's adapter does not exist until its view is built, so the compare-mode
            // listener is installed from this callback. refreshFragmentModeView does nothing while
            // the adapter is null.
            wikiFragment.setOnInfoListener(new MobileWeaponWikiFragment.OnInfoListener() {
                @Override
                public void onViewInitialized() {
                    refreshFragmentModeView();
                }
            });
        }

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.ll_content, wikiFragment)
                .commit();

    }

    @Override
    protected void initData() {
        super.initData();
        divider.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);

        compareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a click while the selection holds fewer than two ids, even though
                // the button is normally disabled then.
                if (selectedIds.size() == 2) {
                    MobileWeaponCompareActivity.start(MobileWeaponWikiActivity.this, selectedIds.get(0), selectedIds.get(1));
                    MtaHelper.traceEvent("火线百科_对比详情页");
                }
            }
        });

        compareButton.setEnabled(false);

        weaponAdapter = new WeaponAdapter();
        weaponAdapter.setData(selectedIds);
        weaponList.setAdapter(weaponAdapter);
        weaponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The map entry is removed first, while the id can still be read at position i.
                // The list removal then goes by value and drops the first matching string. The
                // grid is redrawn afterwards so the removed weapon's item is bound with
                // is_selected false again.
                selectedTimes.remove(selectedIds.get(i));
                selectedIds.remove(selectedIds.get(i));
                if (wikiFragment != null) {
                    wikiFragment.notifyAdapterChanged();
                }
                updateCompareButton();
            }
        });


        searchEdit.clearFocus();
        searchEdit.setHintDispearedWhenEntering(true);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Runs before every text change, so this event counts each edit rather than a
                // single tap.
                MtaHelper.traceEvent("搜索框点击次数");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                MtaHelper.traceEvent("武器搜索");
                // Normalises the query before filtering, e.g. " AK47 " becomes "ak47".
                String word = editable.toString().toLowerCase().trim();
                if (wikiFragment != null) {
                    wikiFragment.setSearchWord(word);
                }
            }
        });
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("武器百科");
        rightButton = addRightTextButton("对比", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wikiFragment != null) {
                    // Flips the mode and then reinstalls the listener and redraws, so every item
                    // re-reads edit_mode. Leaving compare mode does not clear the selection; the
                    // same items show as selected again when the mode is switched back on.
                    compareMode = !compareMode;
                    refreshFragmentModeView();
                    if (compareMode) {
                        rightButton.setText("取消");
                        divider.setVisibility(View.VISIBLE);
                        bottomContainer.setVisibility(View.VISIBLE);
                        Properties properties = new Properties();
                        properties.setProperty("from", "百科首页");
                        MtaHelper.traceEvent("火线百科_武器对比点击", properties);
                    } else {
                        rightButton.setText("对比");
                        // INVISIBLE keeps the bar's layout space, unlike the GONE used in
                        // initData.
                        divider.setVisibility(View.INVISIBLE);
                        bottomContainer.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Installs infoListener on the fragment's adapter and redraws the grid. It is a no-op when the
     * adapter has not been created yet.
     */
    private void refreshFragmentModeView() {
        TLog.log("weapon_wiki", "refreshFragmentModeView:" + (wikiFragment.getAdapter() != null));
        if (wikiFragment.getAdapter() != null) {
            wikiFragment.getAdapter().setListener(infoListener);
            wikiFragment.notifyAdapterChanged();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.mobile_weapon_wiki_activity;
    }

    /**
     * Sets up the fragment with two tab titles, one item type (the list key bound to the weapon
     * layout and MobileWeaponWikiItem) and the resolved list URL.
     */
    private MobileWeaponWikiFragment createWikiFragment() {
        MobileWeaponWikiFragment fragment = new MobileWeaponWikiFragment();
        List<String> tabs = new ArrayList<String>();
        tabs.add("基地");
        tabs.add("武器百科");

        fragment.setArguments(
                GameBaseInfoGridFragment.createArguments(0,
                tabs,
                new InfoItemBuilder.Factory()
                    .addItem("cf_mobile_weapon_wiki",
                            R.layout.layout_weapon_item_with_tag, MobileWeaponWikiItem.class,
                            -1)
                    .build(),
                UrlUtil.resolveUrl("/php_cgi/cfmobile_news/php/wiki/list.php")));
        return fragment;
    }


    /**
     * Called for each grid item as it is bound. It attaches infoNotifier so checkbox taps reach
     * the activity, then sets edit_mode and is_selected from the current mode and selection.
     */
    BaseInfoAdapter.InfoAdapterListener infoListener = new BaseInfoAdapter.InfoAdapterListener() {
        @Override
        public void onItemAccessed(BaseInfoItem baseItem, int itemIndx) {
            TLog.log("weapon_wiki", "onGetItem position:"  + itemIndx);
            final Map<String, Object> params = baseItem.getParams();
            if (params != null) {
                baseItem.setNotifier(infoNotifier);
                if (compareMode) {
                    params.put("edit_mode", true);
                } else {
                    params.put("edit_mode", false);
                }
                // Reset on every access, so an item dropped from the selection shows unchecked on
                // the next redraw.
                params.put("is_selected", false);
                if (compareMode) {
                    String idKey = JsonUtil.getString(params, "id");

                    // An id counts as selected when it is a key of selectedTimes. An empty stored
                    // URL is rebuilt from the item's own times and written back, so the bottom
                    // strip can show it.
                    if (idKey != null && selectedTimes.containsKey(idKey)) {
                        String imageUrl = selectedTimes.get(idKey);
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageUrl = MobileWikiCommon.weaponImageUrl(idKey, JsonUtil.getString(params, "times"));
                        }

                        selectedTimes.put(idKey, imageUrl);
                        params.put("is_selected", true);
                    }
                }
            }
        }
    };

    /**
     * Maps each selected id to its image URL. Its keys are kept equal to the contents of
     * selectedIds by every add and remove in this class.
     */
    private HashMap<String, String> selectedTimes = new HashMap<String, String>();

    BaseInfoItem.InfoItemNotifyer infoNotifier = new BaseInfoItem.InfoItemNotifyer() {
        @Override
        public void onNotify(String eventId, Map<String, Object> eventParams, BaseInfoItem sender) {
            TLog.log("weapon_wiki", "onNotify");
            if (eventId != null && eventId.equalsIgnoreCase("EVENTID_TRIGER_CHECK_BOX")) {
                final Map<String, Object> params = sender.getParams();
                if (params != null) {
                    String idKey = JsonUtil.getString(params, "id");
                    String times = JsonUtil.getString(params, "times");
                    // The URL is built before the null check, but it is only used when the id is
                    // added.
                    String imageUrl = MobileWikiCommon.weaponImageUrl(idKey, times);


                    // Toggles the selection. A selected id is removed from both collections, and a
                    // new one is added only while fewer than two are held. Example: with [A, B],
                    // tapping C changes nothing; tapping A leaves [B]; tapping C then gives [B,
                    // C].
                    if (idKey != null) {
                        if (selectedTimes.containsKey(idKey)) {
                            selectedTimes.remove(idKey);
                            selectedIds.remove(idKey);
                        } else {
                            if (selectedIds.size() < 2) {
                                selectedTimes.put(idKey, imageUrl);
                                selectedIds.add(idKey);
                            }
                        }
                        if (wikiFragment != null) {
                            wikiFragment.notifyAdapterChanged();
                        }
                        updateCompareButton();
                    }
                }
            }
        }
    };

    /**
     * Redraws the bottom strip from selectedIds and enables comparing only at exactly two ids.
     */
    private void updateCompareButton() {
        weaponAdapter.notifyDataSetChanged();
        if (selectedIds.size() == 2) {
            compareButton.setEnabled(true);
        } else {
            compareButton.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared selection state when the activity is destroyed.
        selectedIds.clear();
        selectedTimes.clear();
    }

    /**
     * Binds each selected id in the bottom strip to that weapon's image.
     */
    class WeaponAdapter extends ListAdapter<ViewUserHolder, String> {

        @Override
        public void bindView(ViewUserHolder viewHolder, String id, int pos) {
            // Sets the default icon first, so a reused row never keeps another weapon's image when
            // no URL is stored for this id.
            viewHolder.imageView.setImageResource(R.drawable.gun_default_icon);
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(selectedTimes.get(id))) {
                ImageLoader.getInstance().displayImage(selectedTimes.get(id), viewHolder.imageView);
            }
        }
    }

    @ContentView(layoutId = R.layout.listitem_wiki_weapon)
    public static class ViewUserHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.iv_image)
        ImageView imageView;
    }
}
