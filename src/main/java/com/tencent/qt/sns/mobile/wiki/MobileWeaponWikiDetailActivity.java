/*
 * Shows one weapon's detail page as a fixed stack of section views (overview, usage, properties,
 * damage, news, spacer) in a pull-to-refresh list with pulling disabled. The weapon id arrives as
 * an intent extra. After a short delay the detail JSON is loaded; its first usable result fills
 * the overview, property and damage sections and starts three follow-up loads for usage stats,
 * related articles and the weapon series. All these callbacks change the shared viewList that the
 * adapter holds and then tell the adapter to refresh, so sections appear or vanish as data
 * arrives. The title bar fades in as the list scrolls, and a comment bar is added to the footer
 * when the detail names a comment topic.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.CFPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.ItemListResult;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.item.WeaponSeriesItem;
import com.tencent.qt.sns.activity.collector.model.CollectorGetSeriesListProxy;
import com.tencent.qt.sns.activity.collector.viewadapter.WeaponSeriesSectionViewAdapter;
import com.tencent.qt.sns.activity.comment.TopicDataHelper;
import com.tencent.qt.sns.activity.info.CommentInputBannerUtil;
import com.tencent.qt.sns.activity.info.comment.CommentTargetType;
import com.tencent.qt.sns.activity.info.comment.views.CommentInputActivity;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonListLoader;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemOld;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleViewUtils;
import com.tencent.qt.sns.mobile.wiki.proxy.QueryWeaponUsageProto;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.step.CFContext;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.view.CommentInputBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Hosts the detail page; its fields are shared between the section views, the network callbacks
 * and the scroll listener, all of which run on the main looper.
 */
public class MobileWeaponWikiDetailActivity extends TitleBarActivity {
    /**
     * Only itemId goes into the intent; the from value is recorded solely in the analytics event
     * properties, which is traced after startActivity returns.
     */
    public static void start(Context context, String itemId, String from) {
        Intent intent = new Intent(context, MobileWeaponWikiDetailActivity.class);
        intent.putExtra("itemId", itemId);
        context.startActivity(intent);
        Properties properties = new Properties();
        properties.setProperty("from", from);
        MtaHelper.traceEvent("火线百科_武器详情页", properties);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scroll_layout;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // listView and footerLayout stay null until this injection runs, matching them to the
        // scrollview and footer ids in the layout above.
        InjectUtil.injectViews(this, this);
    }

    @InjectView(viewId = R.id.scrollview)
    private CFPullToRefreshListView listView;
    @InjectView(viewId = R.id.footer)
    private FrameLayout footerLayout;
    private String itemId;
    /**
     * A value of -1 means the detail has not been parsed yet; the load callback starts the
     * follow-up loads only while it is -1 and ignores later deliveries once it is set. It is
     * assigned only after the info block parses, so a failure before that point leaves it at -1.
     */
    private int weaponLevel = -1;
    private ItemOverview overviewView;
    private ItemUsageView usageView;
    private ItemPropertyView propertyView;
    private ItemDamageView damageView;
    private ItemNewsView newsView;
    private CommentInputBannerView commentBanner;
    private View seriesView;
    private ItemBuilder seriesItemBuilder;
    private WeaponSeriesSectionViewAdapter seriesAdapter;
    private String title = "武器详情";
    /**
     * Filled by loadNews on its first usable delivery; loadNews returns early when it is already
     * non-empty, so repeat deliveries never add duplicates.
     */
    ArrayList<CFNewsInfoItemOld> newsItems = new ArrayList<CFNewsInfoItemOld>();
    /**
     * Section order for the list; the adapter keeps this same list object, so removals and inserts
     * done by the load callbacks show up after notifyDataSetChanged.
     */
    List<View> viewList;
    /**
     * Copied from the detail's times field and passed to the comparison screen; it is null until
     * the detail has parsed.
     */
    private String itemTimes;

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        // Placeholder title; it is replaced with the weapon name once the detail parses.
        setTitle("武器详情");
        TitleBgUtil.applyDarkTitleStyle(titleView);

        // Makes the title background start fully transparent; the scroll listener later raises its
        // alpha.
        initTitleFade();

        addLeftTextButton("对比", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an itemId the click only logs the event; if the detail has not loaded
                // yet, itemTimes is passed as null.
                if (!TextUtils.isEmpty(itemId)) {
                    MobileWeaponWikiActivity.start(MobileWeaponWikiDetailActivity.this, itemId, itemTimes);
                }
                Properties properties = new Properties();
                properties.setProperty("from", "武器详情");
                MtaHelper.traceEvent("火线百科_武器对比点击", properties);
            }
        });
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        itemId = getIntent().getStringExtra("itemId");
        // Pulling is turned off because the list only serves as a scroll container for the fixed
        // section views.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first visible child's top becomes negative as content scrolls up; together
                // with the first visible position it drives the title fade.
                View c = view.getChildAt(0);
                int iTop = c.getTop();
                updateTitleAlpha(iTop, firstVisibleItem);
            }
        });
        // The list stays hidden until a detail result arrives, and showLoadError hides it again.
        listView.setVisibility(View.INVISIBLE);
        overviewView = new ItemOverview(this);
        usageView = new ItemUsageView(this);
        propertyView = new ItemPropertyView(this);
        damageView = new ItemDamageView(this);
        newsView = new ItemNewsView(this);

        seriesItemBuilder = SimpleItemBuilder.createDefault(R.layout.layout_series_item, WeaponSeriesItem.class);
        seriesAdapter = new WeaponSeriesSectionViewAdapter(this, seriesItemBuilder);
        // The series view is built once but not added to viewList here; loadSeriesList inserts it
        // only when the series has items.
        seriesView = seriesAdapter.createView(null, true);

        viewList = new ArrayList<View>();
        viewList.add(overviewView);
        viewList.add(usageView);
        viewList.add(propertyView);
        viewList.add(damageView);
        viewList.add(newsView);

        // A 9dp spacer kept as the last section item.
        View footer = new View(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceManager.dpToPx(CFContext.getContext(), 9.0F)));
        viewList.add(footer);
        // setViews stores this exact list reference, so later edits to viewList change what the
        // adapter serves.
        adapter.setViews(viewList);
        listView.setAdapter(adapter);
        // This divider is a list-level footer, separate from viewList, so removing sections never
        // removes it.
        listView.getRefreshableView().addFooterView(MobileBattleViewUtils.createDivider(this, 46, R.color.transparent));
        showProgressDialog();
        // The detail load is deferred by 200 ms after the progress dialog appears.
        MainLooper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadItemDetail();
            }
        }, 200);
    }

    /**
     * Created at field initialisation so it already exists when initContentView hands it the
     * views.
     */
    ViewListAdapter adapter = new ViewListAdapter();

    /**
     * Serves prebuilt views by position and ignores convertView, so each position always returns
     * the same view instance and nothing is recycled.
     */
    static class ViewListAdapter extends BaseAdapter {
        List<View> views;

        public void setViews(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null list counts as zero items.
            return views != null ? views.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return getViewAt(i);
        }

        public View getViewAt(int i) {
            // Positions out of range give null instead of throwing.
            if (views == null || i < 0 || i >= getCount()) {
                return null;
            }
            return views.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so ids shift when a section is removed from the list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return getViewAt(i);
        }
    }

    @Override
    public void onDestroy() {
        // darkTheme is a static flag that showCommentInput sets to true; it is reset here so later
        // openings of the comment input from other screens do not keep the dark style.
        removeCommentInput();
        CommentInputActivity.darkTheme = false;
        super.onDestroy();
    }

    private void initTitleFade() {
        int titleBarHeight = TitleView.getTitleBarHeightWithStatus(this);
        // Fade distance is 250dp minus the title bar height including the status bar; for example,
        // at density 3 with a 240px bar, 750 - 240 = 510px of scrolling fades the title fully in.
        scrollThreshold = DeviceManager.dpToPx(CFContext.getContext(), 250.0F) - titleBarHeight;
        titleBarColor = getResources().getColor(R.color.title_bar_bg_color);
        // mutate() is called so the alpha change applies only to this background and not to other
        // drawables sharing its constant state.
        if (titleView.getBackground() != null)
            titleView.getBackground().mutate().setAlpha(0);
        else {
            hideTitleBarProgress();
        }
    }

    /**
     * titleAlpha is the last computed alpha and currentAlpha is the last applied one; the two form
     * separate gates that limit redraws.
     */
    private float titleAlpha;
    private int scrollThreshold;
    private float currentAlpha;
    private int titleBarColor;

    private void updateTitleAlpha(int top, int positon) {
        // The local copy shadows the field, and top is made absolute because list children scroll
        // to negative offsets.
        int scrollThreshold = this.scrollThreshold;
        int absValue = Math.abs(top);
        int theScrollY = 0;
        top = absValue;
        // A zero threshold would divide by zero below, so nothing is updated.
        if (scrollThreshold == 0) {
            return;
        }
        // fully opaque once past the first items or scrolled beyond the threshold
        if (positon <= 1 && top <= scrollThreshold) {
            theScrollY = scrollThreshold - top;
        }
        // With a threshold of 510 at position 0: a top of 0 gives 510/510, so f = 0 (transparent);
        // a top of 255 gives f = 0.5; a top of 510 gives f = 1 (opaque).
        float f = 1f - ((float) theScrollY / scrollThreshold);

        if (f < 0) {
            f = 0;
        } else if (f > 1) {
            f = 1;
        }

        // Changes under 0.03 from the last computed value are ignored to avoid redrawing on every
        // scroll pixel.
        if (Math.abs(f - titleAlpha) < 0.03F) return;
        titleAlpha = f;
        applyTitleAlpha(f);
    }

    private void applyTitleAlpha(float titleAlpha) {
        // Small steps are skipped only when alpha is outside about 0.39 to 0.61; inside that band
        // every update is applied. For example, 0.50 to 0.52 goes through, while 0.80 to 0.82 is
        // dropped.
        if (Math.abs(titleAlpha - 0.5F) > 0.11F && Math.abs(titleAlpha - this.currentAlpha) < 0.03F) {
            return;
        }
        currentAlpha = titleAlpha;
        if (titleView.getBackground() != null) {
            // Maps 0 to 1 onto 0 to 255 with truncation, so 0.5 becomes 127.
            titleView.getBackground().mutate().setAlpha((int) (255 * currentAlpha));
        } else {
            // This path is used when the title view has no background. It scales all four channels by
            // the alpha, so the colour also darkens toward black. For example, at 0.5, 0xFF3366
            // becomes RGB 127, 25, 51 with alpha halved.
            int baseColor = titleBarColor - 0;
            int newColor = Color.argb((int) (Color.alpha(baseColor) * titleAlpha), (int) (Color.red(baseColor) * titleAlpha), (int) (Color.green(baseColor) * titleAlpha), (int) (Color.blue(baseColor) * titleAlpha));
            titleView.setBackgroundColor(newColor);
        }
    }

    private void showCommentInput(String topID, String typeName) {
        // Only the first call builds the banner; later calls are ignored even if they carry a
        // different topic id.
        if (commentBanner == null) {
            commentBanner = new CommentInputBannerView(this, R.layout.layout_cf_comment_input_bar_for_dark_style);
            commentBanner.setNeedToAllCommentPage(false);
            // Registers the topic with the comment service for the current zone's tab, as a weapon
            // comment target keyed by itemId; the banner is then bound to that same topic id.
            ProtoManager.getInstance().getCommentDataInterface()
                    .sendTopic(this, ZoneManager.getTabIdForZone(ZoneManager.getInstance().getCurrentZone()), topID, TopicDataHelper.createTopicData(typeName, CommentTargetType.COMMENT_WEAPON, itemId, ZoneManager.getInstance().getCurrentZone()));
            commentBanner.setTopicId(ZoneManager.getCurrentTabId(), topID, true);
            CommentInputBannerUtil.init(commentBanner);
            // Static switch read by the comment input screen; onDestroy resets it.
            CommentInputActivity.darkTheme = true;
            footerLayout.addView(commentBanner);
        }
    }

    private void removeCommentInput() {
        if (commentBanner != null) {
            footerLayout.removeView(commentBanner);
            // Cleared so a later showCommentInput builds a fresh banner.
            commentBanner = null;
        }
    }

    private void loadItemDetail() {
        // Without an id nothing is requested and the progress dialog from initContentView is not
        // dismissed here.
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        String url = MobileWikiCommon.detailUrl + itemId;
        final JsonListLoader loader = new JsonListLoader(UrlUtil.resolveUrl(url));
        loader.load(true, new JsonListLoader.LoadCallback() {
            @Override
            public void onLoaded(final Downloader.ResultCode resultCode, final JSONObject json) {
                // The loader's callback is moved onto the main looper, and the work is dropped if
                // the activity is already finishing or destroyed.
                MainLooper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishingOrDestroyed())
                            return;
                        dismissProgressDialog();
                        // Both a cached result and a network result are accepted; any other result
                        // code shows the error state.
                        if (resultCode == Downloader.ResultCode.FROM_LOCAL || resultCode == Downloader.ResultCode.SUCCESS) {
                            listView.setVisibility(View.VISIBLE);
                            try {
                                // getInt throws when code is missing, and the catch below turns
                                // that into showLoadError.
                                int retCode = json.getInt("code");
                                if (retCode != 0) {
                                    showLoadError();
                                } else {
                                    // The follow-up loads start before the rest of the detail is
                                    // parsed, so they still run if later parsing throws.
                                    if (weaponLevel == -1) {
                                        //拉取详情后再拉取其他数据
                                        loadUsage();
                                        loadNews();
                                        loadSeriesList();
                                    } else {
                                        return;
                                    }
                                    JSONObject jsonInfo = json.getJSONObject("info");
                                    Map<String, Object> infoMap = JsonHelper.toMap(jsonInfo);

                                    //解析上部概况数据
                                    ItemDetail.BaseInfo baseInfo = new ItemDetail.BaseInfo();
                                    // The image fields are filled from the id and times fields;
                                    // times is also kept in itemTimes for the compare button.
                                    baseInfo.imageUrl = JsonUtil.getString(infoMap, "id", "");
                                    baseInfo.name = JsonUtil.getString(infoMap, "name", "");
                                    baseInfo.description = JsonUtil.getString(infoMap, "desc", "");
                                    baseInfo.type = JsonUtil.getString(infoMap, "gtype", "");
                                    baseInfo.heroLogoFlag = NumberUtils.parseIntSafe(JsonUtil.getString(infoMap, "hero", "0"));
                                    baseInfo.imageKey = JsonUtil.getString(infoMap, "times", "0");
                                    baseInfo.collectPoint = JsonUtil.getString(infoMap, "collect_point", "");
                                    itemTimes = baseInfo.imageKey;

                                    // Each price entry is cast to String, so a non-string element
                                    // throws and ends in the error state.
                                    List<Object> infoList = JsonHelper.toList(jsonInfo.getJSONArray("price"));
                                    baseInfo.tags = new ArrayList<String>();
                                    for (int i = 0; i < infoList.size(); ++i) {
                                        baseInfo.tags.add((String) infoList.get(i));
                                    }

                                    //解析武器属性
                                    JSONObject gunJsonInfo = json.getJSONObject("gun_info");
                                    Map<String, Object> gunMap = JsonHelper.toMap(gunJsonInfo);
                                    ItemDetail.GunInfo gunInfo = new ItemDetail.GunInfo();
                                    // Setting this marks the detail as parsed for any later
                                    // delivery of the same request.
                                    weaponLevel = NumberUtils.parseIntSafe(JsonUtil.getString(gunMap, "level", "0"));

                                    //重置title
                                    title = baseInfo.name;
                                    // An empty name leaves the placeholder title in place.
                                    if (!TextUtils.isEmpty(title)) {
                                        setTitle(title);
                                    }

                                    // The level is given to the usage and overview views before
                                    // their data arrives.
                                    usageView.setLevel(weaponLevel);
                                    overviewView.setLevel(weaponLevel);
                                    overviewView.setData(baseInfo);

                                    //解析武器参数
                                    gunInfo.level = NumberUtils.parseIntSafe(JsonUtil.getString(gunMap, "proficient_num", "0"));
                                    List<Object> proList = JsonHelper.toList(gunJsonInfo.getJSONArray("list"));
                                    gunInfo.propertyItems = new ArrayList<ItemDetail.PropertyItem>();
                                    for (int i = 0; i < proList.size(); ++i) {
                                        Map<String, Object> propertyMap = (Map<String, Object>) proList.get(i);
                                        ItemDetail.PropertyItem propertyItem = new ItemDetail.PropertyItem();
                                        propertyItem.name = JsonUtil.getString(propertyMap, "name", "");
                                        // Properties with an empty base_data are left out of the
                                        // list entirely.
                                        if (!JsonUtil.getString(propertyMap, "base_data").isEmpty()) {
                                            propertyItem.value = NumberUtils.parseIntSafe(JsonUtil.getString(propertyMap, "base_data", "0"));
                                            propertyItem.values = JsonUtil.getIntegerList(propertyMap, "data");
                                            gunInfo.propertyItems.add(propertyItem);
                                        }
                                    }
                                    propertyView.setWeaponLevel(weaponLevel);
                                    propertyView.setData(gunInfo);

                                    //解析命中部位
                                    List<Object> list = JsonHelper.toList(json.getJSONArray("damage"));
                                    List<ItemDetail.DamageInfo> damageInfos = new ArrayList<ItemDetail.DamageInfo>();
                                    for (int i = 0; i < list.size(); ++i) {
                                        Map<String, Object> damageMap = (Map<String, Object>) list.get(i);
                                        ItemDetail.DamageInfo damageInfo = new ItemDetail.DamageInfo();
                                        damageInfo.name = JsonUtil.getString(damageMap, "name", "");
                                        damageInfo.values = JsonUtil.getList(damageMap, "data");
                                        if (damageInfo.values != null && damageInfo.values.size() > 0) {
                                            damageInfos.add(damageInfo);
                                        }
                                    }
                                    if (damageInfos.size() > 0) {
                                        damageView.setData(damageInfos);
                                        // Needed because the adapter serves viewList directly and
                                        // must requery its count and views.
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // 移除无命中数据View
                                        viewList.remove(damageView);
                                        adapter.notifyDataSetChanged();
                                    }

                                    //底部输入条
                                    String comment = json.optString("comment");
                                    if (!TextUtils.isEmpty(comment)) {
                                        showCommentInput(comment, title);
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure here, including a bad cast, calls showLoadError,
                                // which hides the list even if some sections were already filled.
                                e.printStackTrace();
                                showLoadError();
                            }
                        } else {
                            showLoadError();
                        }
                    }
                });
            }
        });
    }

    private void showLoadError() {
        // Shows the error text and hides the list; sections filled by follow-up loads stay filled
        // but unseen.
        showEmptyText("获取数据异常，请稍后再试");
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the usage query from the selected game and platform profiles, or, if either is
     * missing, from the selected role for argument 2 plus CFUserUtil values. With no role at all
     * it returns before setting area info or sending any request.
     */
    private void loadUsage() {
        QueryWeaponUsageProto.Param param = new QueryWeaponUsageProto.Param();
        AccountRole.GameProfile gameProfile = AuthorizeSession.getInstance().getSelectedGameProfile();
        AccountRole.PlatProfile platProfile = AuthorizeSession.getInstance().getSelectedPlatProfile();
        String areaName = "";
        if (gameProfile != null && platProfile != null) {
            areaName = gameProfile.getRoleAndAreaName();
            param.uuid = platProfile.account;
            param.gameOpenId = platProfile.openId;
            param.areaId = gameProfile.getAreaId();
            param.platType = gameProfile.getPlatId();
        } else {
            GameRole gameRole = AuthorizeSession.getInstance().getSelectedGameRole(2);
            if (gameRole == null) {
                return;
            }
            AccountRole.PlatProfile defaultRole = gameRole.getPlatProfile();
            param.uuid = defaultRole.account;
            param.areaId = CFUserUtil.getMcfAreaId();
            param.platType = CFUserUtil.getMcfPlatId();
            param.gameOpenId = defaultRole.openId;
            // The label is built as the role nickname and area name joined by " | ".
            areaName = CFUserUtil.getMcfRoleNickName() + " | " + CFUserUtil.getMcfAreaName();
        }
        // The area label is shown before the usage request returns.
        usageView.setAreaInfo(areaName);
        adapter.notifyDataSetChanged();

        param.weaponId = NumberUtils.parseIntSafe(itemId);
        QueryWeaponUsageProto proto = new QueryWeaponUsageProto();
        proto.request(param, new ProtocolCallback<QueryWeaponUsageProto.Result>() {
            @Override
            public void onSuccess(QueryWeaponUsageProto.Result result) {
                // A result without weaponInfo leaves the usage section unchanged, and failures are
                // ignored as well.
                if (result.weaponInfo == null) {
                    return;
                }
                usageView.setData(result.weaponInfo);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    private void loadNews() {
        // The articles URL is the fixed prefix followed by itemId.
        String url = MobileWikiCommon.articleUrl + itemId;
        final String fullUrl = UrlUtil.resolveUrl(url);
        TLog.log("WikiHttpLoader", "url:" + fullUrl);

        new JsonListLoader(fullUrl).load(true, new JsonListLoader.LoadCallback() {
            @Override
            public void onLoaded(Downloader.ResultCode resultCode, final JSONObject json) {
                // Results that are neither cached nor successful are ignored, so the news section
                // stays in the list without data.
                if (resultCode == Downloader.ResultCode.FROM_LOCAL || resultCode == Downloader.ResultCode.SUCCESS) {
                    MainLooper.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Stops a second delivery, such as network after cache, from
                                // adding the same articles twice.
                                if (newsItems.size() > 0) {
                                    return;
                                }
                                List<Object> newsList = JsonHelper.toList(json.getJSONArray("list"));
                                for (int i = 0; i < newsList.size(); ++i) {
                                    Map<String, Object> newsMap = (Map<String, Object>) newsList.get(i);
                                    CFNewsInfoItemOld news = new CFNewsInfoItemOld();
                                    news.initialize(newsMap, null, 0, "");
                                    newsItems.add(news);
                                }
                                // Only a non-empty list fills the section and returns; an empty
                                // list or an exception falls through to remove the news section.
                                if (newsItems.size() > 0) {
                                    newsView.setData(newsItems, itemId);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            viewList.remove(newsView);
                            // The same list is handed back and the adapter is set again so the
                            // list view rebuilds without the news section.
                            adapter.setViews(viewList);
                            listView.setAdapter(adapter);
                        }
                    });
                }
            }
        });
    }


    /**
     * Fetches the weapon's series for the current mobile zone, using a URL built from itemId, with
     * results delivered through a UI-thread callback type.
     */
    private void loadSeriesList() {
        Bundle args = new Bundle();
        UserMobileZoneContext zoneContext = new UserMobileZoneContext();
        CollectorCommon.putZoneContext(args, zoneContext);
        CollectorCommon.putUrl(args, CollectorCommon.weaponListUrl(zoneContext, itemId));
        CollectorGetSeriesListProxy proxy = new CollectorGetSeriesListProxy();
        proxy.fetchItemList(this, args, seriesItemBuilder, true, null, new CallbackOnUIThread<ItemListResult>() {
            @Override
            public void handleSuccess(final ItemListResult result) {
                if (isFinishingOrDestroyed())
                    return;
                // Removing first means repeated successes never add the view twice; it is
                // re-inserted at index 1, directly under the overview, only when there are items.
                viewList.remove(seriesView);
                if (!CollectionUtils.isEmpty(result.items)) {
                    viewList.add(1, seriesView);
                }
                adapter.notifyDataSetChanged();
                // The series items go to the section's own adapter; the outer adapter only decides
                // whether the series view is present.
                seriesAdapter.setItems(result.items);
            }

            @Override
            public void handleFailure(int errCode, String errMsg) {

            }
        });
    }
}
