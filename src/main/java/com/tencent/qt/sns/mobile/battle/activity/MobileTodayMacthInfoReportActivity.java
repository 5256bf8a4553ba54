package com.tencent.qt.sns.mobile.battle.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.SafeIntent;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.protocol.cfm_game_proxy_protos.TodayBestGunsInfo;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.ShareImageActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserTodayMatchInfoProtocol;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleUserCapacityCompareView;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleUserInfoHeaderView;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleUserTodayMatchInfoView;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleViewUtils;
import com.tencent.qt.sns.mobile.battle.view.MobileTodayMatchExceedFriendsView;
import com.tencent.qt.sns.mobile.battle.view.UserGunRankItemViewHolder;
import com.tencent.qt.sns.mobile.wiki.MobileWeaponWikiDetailActivity;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 今日战单
 * 本人和好友的今天数据
 */
public class MobileTodayMacthInfoReportActivity extends TitleBarActivity{

    /**
     * Injected by InjectUtil.inject in initLayout, as are the two views below; loadContent uses
     * all three from its first line on.
     */
    @InjectView(id = R.id.xListView)
    private ListView listView;

    @InjectView(id = R.id.share_view)
    private FrameLayout shareView;

    @InjectView(id = R.id.btn_share)
    private TextView shareButton;

    /**
     * Built in addHeaderViews and filled partly from zoneContext and partly in the request
     * callback.
     */
    private MobileBattleUserInfoHeaderView headerView;

    private MobileBattleUserTodayMatchInfoView todayMatchInfoView;
    private MobileBattleUserCapacityCompareView capacityCompareView;
    /**
     * Created only when selfOrFriend is 1, so it stays null for a friend's report and the callback
     * checks it before use.
     */
    private MobileTodayMatchExceedFriendsView exceedFriendsView;
    /**
     * dividerView is assigned only in the self branch; bestGunsView is the title bar placed above
     * the gun rows.
     */
    private View bestGunsView, dividerView;
    /**
     * Created only after parseIntent succeeds; both the request callback and showEmptyGuns write
     * into it.
     */
    private GunRankAdapter adapter;
    /**
     * Set by parseIntent: from the selected game profile for self, from the URI's zone parameters
     * for a friend.
     */
    private UserMobileZoneContextEx zoneContext;

    // 1: 本人, 2: 好友
    public int selfOrFriend = 1;

    /**
     * Value of the "from" query parameter; "notify" adds an extra event in reportLaunchStats.
     */
    private String fromSource;

    /**
     * Stays true until the delayed retry runs, so a failed parse is retried at most once before
     * the error text is shown.
     */
    private boolean retryPending = true;

    /**
     * Starts the screen through an ACTION_VIEW intent carrying the URI from buildUri, not by
     * naming the activity class.
     */
    public static void launch(Context context, UserMobileZoneContextEx zoneContext, int selfOrFriend){
        String uriStr = buildUri(zoneContext, selfOrFriend);
        TLog.debug("MobileTodayMacthInfoReportActivity", "launch uriStr:" + uriStr);
        Intent startIntent = new Intent(Intent.ACTION_VIEW);
        startIntent.setData(Uri.parse(uriStr));
        context.startActivity(startIntent);
    }

    public static String buildUri(UserMobileZoneContextEx zoneContext, int selfOrFriend) {
        Uri.Builder uriBuilder = new Uri.Builder().scheme("cfpage")
                .authority("cfm_today_battle_report")
                .appendQueryParameter("self_or_friend", NumberUtils.asString(selfOrFriend));


        BattleCommon.appendZoneContextParams(uriBuilder, zoneContext);
        return uriBuilder.build().toString();
    }

    /**
     * Always builds a self report without zone parameters, so parseIntent takes the zone from the
     * selected profile; the from value later lands in fromSource.
     */
    public static String buildUriWithFrom(String from){
        Uri.Builder uriBuilder = new Uri.Builder().scheme("cfpage")
                .authority("cfm_today_battle_report")
                .appendQueryParameter("self_or_friend", NumberUtils.asString(1));

        uriBuilder.appendQueryParameter("from", from);

        return uriBuilder.build().toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_battle_today_report_activity_layout;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // Runs after the base class has set up the content view, so the injected views and the
        // title bar already exist.
        this.loadContent();
    }

    private void loadContent()
    {
        // List and share bar stay hidden until data arrives; only the request callback makes the
        // list visible again.
        hideListView();

        boolean parseIntentOK = parseIntent();
        TLog.info("MobileTodayMacthInfoReportActivity", String.format("[onCreate] parseIntent=%s", parseIntentOK));
        if (!parseIntentOK) {
            // Second failure, or a retry already spent: show a fixed error text instead of
            // retrying again.
            if (!retryPending)
            {
                this.setTitle("今日战单");
                showEmptyText("获取角色信息失败！");

                listView.setHeaderDividersEnabled(false);
                listView.setFooterDividersEnabled(false);

                shareView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            } else {
                // 角色信息可能尚未就绪，稍后重试一次
                showProgressDialog();
                // After 2000 ms the flag is cleared before re-entering, so a second parse failure
                // lands in the error branch instead of looping.
                MainLooper.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        retryPending = false;
                        loadContent();
                    }
                }, 2000);
            }
        } else {
            // Success path: headers are added before setAdapter, which older ListView versions
            // require.
            reportLaunchStats();

            setupTitle();
            addHeaderViews();
            adapter = new GunRankAdapter(activity);
            listView.setAdapter(adapter);
            // The request is posted to the main looper 200 ms later instead of running inline.
            MainLooper.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestTodayMatchData();
                }
            }, 200);
        }
    }

    /**
     * Sends one launch event tagged with self_or_friend, plus a push-click event when fromSource
     * is "notify".
     */
    private void reportLaunchStats(){
        Properties props = new Properties();
        props.setProperty("self_or_friend", NumberUtils.asString(selfOrFriend));
        MtaHelper.traceEvent("手游战绩_今日战单", props);

        if ("notify".equals(fromSource)){
            MtaHelper.traceEvent("手游战绩_今日战单_推送_点击");
        }
    }

    /**
     * Returns true only if the intent has a URI, a zone context is built and its gameOpenId is
     * non-empty; any exception is caught and gives false.
     */
    private boolean parseIntent() {
        Uri uri;
        try {
            uri = SafeIntent.getData(getIntent());
            if (uri == null)
                return false;
            // 1 is passed as the default, so self is assumed when the parameter is absent.
            selfOrFriend = NumberUtils.parseInt(uri.getQueryParameter("self_or_friend"), 1);
            if (this.selfOrFriend == 1){
                // Self reports need the session's selected game profile with a non-null inner
                // profile and a plat profile; without them the parse fails and the retry may
                // follow.
                AccountRole.GameProfile profile = AuthorizeSession.getInstance().getSelectedGameProfile();
                AccountRole.PlatProfile platProfile = AuthorizeSession.getInstance().getSelectedPlatProfile();
                if (profile == null || profile.getProfile() == null || platProfile == null)
                    return false;
                UserMobileZoneContextEx zoneContext = new UserMobileZoneContextEx(profile);
                // The zone context built from the game profile is copied through its builder, with
                // the head image URL taken from the plat profile.
                this.zoneContext = UserMobileZoneContextEx.toBuilder(zoneContext).setHeadUrl(platProfile.headUrl).build();
            } else
                this.zoneContext = BattleCommon.parseUserMobileZoneContextEx(uri);

            this.fromSource = uri.getQueryParameter("from");

            // A null zoneContext throws here and ends in the catch, which returns false.
            boolean valid = !TextUtils.isEmpty(zoneContext.gameOpenId);
            return valid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.inject(this, this);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
    }

    /**
     * The title depends on selfOrFriend. The right button opens the history report with the same
     * zone context and flag, and any exception from that launch is caught and only printed.
     */
    private void setupTitle() {
        TitleBgUtil.applyDefaultTitleStyle(this.titleView);
        if (selfOrFriend == 2)
            this.setTitle("Ta的今日战单");
        else
            this.setTitle("今日战单");

        this.addRightTextButton("历史战单", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MobileBattleHistoryMatchReportActivity.launch(activity, zoneContext, selfOrFriend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Also disables header and footer dividers, so the spacer views set the gaps between headers.
     */
    private void hideListView() {
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        shareView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Call order of addHeaderView fixes the vertical order. It is user header, then for self the
     * exceed-friends view and a 1 dp divider, then today data and 10 dp, capacity compare and 10
     * dp, and the gun title and 1 dp; the adapter's gun rows come after.
     */
    private void addHeaderViews() {
        headerView = new MobileBattleUserInfoHeaderView(activity);
        headerView.setBackgroundResource(R.drawable.mobile_user_info_bg);

        // Only for a friend's report, tapping the header opens that friend's battle page.
        if (this.selfOrFriend == 2) {
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobileUserBattleActivity.launchByZoneContext(MobileTodayMacthInfoReportActivity.this, zoneContext, "好友战单");
                }
            });
        }

        listView.addHeaderView(headerView);

        // 今日超越好友
        if (this.selfOrFriend == 1) {
            exceedFriendsView = new MobileTodayMatchExceedFriendsView(activity);
            listView.addHeaderView(exceedFriendsView);
            dividerView = createSpacerView(activity, 1);
            listView.addHeaderView(dividerView);
        }

        // 今日数据
        todayMatchInfoView = new MobileBattleUserTodayMatchInfoView(activity);
        listView.addHeaderView(todayMatchInfoView);
        listView.addHeaderView(createSpacerView(activity, 10));

        // 实力对比
        capacityCompareView = new MobileBattleUserCapacityCompareView(activity);
        listView.addHeaderView(capacityCompareView);
        listView.addHeaderView(createSpacerView(activity, 10));

        // 今日最佳枪
        bestGunsView = MobileBattleViewUtils.createTitleBar(activity, "今日最佳枪械");
        listView.addHeaderView(bestGunsView);
        listView.addHeaderView(createSpacerView(activity, 1));

        // Filled straight from zoneContext, so the user header shows before the request returns.
        headerView.setUserInfo(zoneContext.level, zoneContext.roleNickName, zoneContext.rankName, zoneContext.headUrl);
    }

    /**
     * Called only for a self report, after a successful response carrying report data.
     */
    public void showShareButton() {
        shareView.setVisibility(View.VISIBLE);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScreenshot();
            }
        });
    }

    /**
     * Copies the list view's current drawing into a bitmap the size of the list, fills the
     * background first, and puts the stamp in the bottom-right corner before opening the share
     * screen.
     */
    public void shareScreenshot() {
        int height = 0, width = 0;
        height = listView.getHeight();
        width = listView.getWidth();

        int bitmapHeight = 0;
        // Evaluates to the list view's height.
        bitmapHeight = bitmapHeight + height + 0 + 0;
        Bitmap share = Bitmap.createBitmap(width, bitmapHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(share);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.mobile_gray_light_bg));

        // RGB_565 has no alpha, so this fill decides the colour behind any transparent part of the
        // list.
        canvas.drawRect(new RectF(0, 0, width, bitmapHeight), paint);

        canvas.save();
        canvas.translate(0, 0);
        listView.draw(canvas);
        canvas.restore();

        Bitmap stampBt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_stamp);
        // The stamp's bottom-right corner meets the bitmap's: a 1080×1600 list and a 200×100 stamp
        // put it at (880, 1500).
        canvas.drawBitmap(stampBt, width - stampBt.getWidth(), bitmapHeight - stampBt.getHeight(), null);

        // 打开分享截屏界面
        ShareImageActivity.startShareImage(18, activity, "今日战单分享", share);
    }

    /**
     * Height is given in dp and converted to pixels; AbsListView.LayoutParams is used because the
     * spacer is added as a ListView header.
     */
    private View createSpacerView(Context context, int height) {
        int realHeight = DeviceManager.dpToPx(context, height);
        View spacer = new View(context);
        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, realHeight));
        return spacer;
    }

    /**
     * Builds the request from the zone context plus the session user id and selfOrFriend, with a
     * progress dialog shown until either callback fires.
     */
    private void requestTodayMatchData() {

        showProgressDialog();

        MobileBattleUserTodayMatchInfoProtocol.Param param = new MobileBattleUserTodayMatchInfoProtocol.Param();
        param.areaId = zoneContext.areaId;
        param.gameOpenid = zoneContext.gameOpenId;
        param.platType = zoneContext.platId;
        param.uuid = AuthorizeSession.getInstance().getUserId();
        param.selfOrFriend = selfOrFriend;

        new MobileBattleUserTodayMatchInfoProtocol().request(param, new ProtocolCallback<MobileBattleUserTodayMatchInfoProtocol.Result>() {
            @Override
            public void onSuccess(MobileBattleUserTodayMatchInfoProtocol.Result result) {
                dismissProgressDialog();
                // Fills every header and the gun list, and shows the list, whenever a report is
                // present, even if its gun list is empty.
                if (result != null && result.userTodayMatchInfoReport != null) {
                    if (selfOrFriend == 1) {
                        showShareButton();
                    }

                    if (exceedFriendsView != null)
                        exceedFriendsView.setData(NumberUtils.asInt(result.userTodayMatchInfoReport.exceed_friend_num));

                    todayMatchInfoView.setData(result.userTodayMatchInfoReport.composite_score, result.userTodayMatchInfoReport.ladder_match_score, result.userTodayMatchInfoReport.gold_coin, result.userTodayMatchInfoReport.experience);
                    capacityCompareView.setData(result.userTodayMatchInfoReport.capacity_compare);
                    adapter.setGuns(result.userTodayMatchInfoReport.today_best_gun_list);
                    listView.setVisibility(View.VISIBLE);
                }

                // Picks the empty state. No report hides the list and shows a no-games text. A
                // report with no guns keeps the list and swaps in one null row, replacing the
                // empty list set just above.
                if (result == null || result.userTodayMatchInfoReport == null) {
                    showEmptyText("你今天还没打过游戏,所以还没战单,\n赶紧去玩一局吧!");
                    listView.setVisibility(View.GONE);
                } else if (result.userTodayMatchInfoReport.today_best_gun_list == null || result.userTodayMatchInfoReport.today_best_gun_list.size() == 0) {
                    hideEmptyView();
                    showEmptyGuns();
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                dismissProgressDialog();
                // The error message replaces the empty hint only when non-empty; otherwise the
                // view shows whatever hint it already has.
                if (!TextUtils.isEmpty(errMsg)) {
                    showEmptyHintUnchecked(errMsg);
                }
                showEmptyView();
                listView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A list holding only null makes getView return the adapter's empty view as the single row.
     */
    private void showEmptyGuns() {
        // 单个 null 项由适配器显示为空提示
        List<TodayBestGunsInfo> gunsInfos = new ArrayList<>();
        gunsInfos.add(null);
        adapter.setGuns(gunsInfos);
    }

    /**
     * Adapts the best-gun list to rows; a null entry is drawn with the adapter's own empty view,
     * and the first entry's kill count sets the full progress bar.
     */
    static class GunRankAdapter extends BaseAdapter {
        /**
         * setGuns copies into this list, so callers' lists are not kept.
         */
        List<TodayBestGunsInfo> gunList = new ArrayList<>();
        private EmptyView emptyView;
        private Context context;
        @Override
        public Object getItem(int i) {
            return getGun(i);
        }

        public GunRankAdapter(Context context){
            this.context = context;
            emptyView = new EmptyView(context);
            emptyView.setBackgroundColor(context.getResources().getColor(R.color.white));
            // A third of the screen height, e.g. 640 px on a 1920 px screen.
            emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DeviceManager.getScreenHeight(context) / 3));
            emptyView.setHint("小兄弟不靠枪也能打天下\n牛B轰轰哦！");
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public int getCount() {
            return gunList != null ? gunList.size() : 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        public TodayBestGunsInfo getGun(int position) {
            return gunList != null ? gunList.get(position) : null;
        }

        public void setGuns(List<TodayBestGunsInfo> gunList) {
            // Cleared and refilled, with a null argument leaving it empty, then the list is told
            // to redraw.
            this.gunList.clear();
            if (gunList != null)
                this.gunList.addAll(gunList);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final TodayBestGunsInfo gun = getGun(i);
            // Every null row returns the same emptyView instance, with no holder or click
            // listener.
            if (gun == null) {
                view = emptyView;
                return view;
            }

            UserGunRankItemViewHolder holder = null;
            // Reuses the holder only when the recycled view carries one; otherwise a fresh row is
            // inflated and tagged.
            if (view != null && view.getTag() != null && view.getTag() instanceof UserGunRankItemViewHolder)
                holder = (UserGunRankItemViewHolder) view.getTag();
            else {
                holder = new UserGunRankItemViewHolder();
                view = View.inflate(context, R.layout.mobile_battle_user_gun_rank_item, null);
                holder.rankNumView = (TextView) view.findViewById(R.id.tv_rank_num);
                holder.gunNameView = (TextView) view.findViewById(R.id.tv_gun_name);
                holder.killedView = (TextView) view.findViewById(R.id.tv_killed);
                holder.kdView = (TextView) view.findViewById(R.id.tv_kd);
                holder.winPercentView = (TextView) view.findViewById(R.id.tv_win_percent_count);
                holder.winProgressBar = (ProgressBar) view.findViewById(R.id.pb_win);
                holder.rankTagView = (ImageView) view.findViewById(R.id.iv_rank_tag);
                holder.gunImageView = (ImageView) view.findViewById(R.id.iv_gun);
                view.setTag(holder);
            }

            // Ranks 1–3 show a tag image and white number; others get a dark number and an
            // invisible tag that keeps its space. Colour and visibility are set on every bind
            // because rows are recycled.
            int orderNum = NumberUtils.asInt(gun.order);
            holder.rankNumView.setTextColor(Color.parseColor("#ffffff"));
            holder.rankTagView.setVisibility(View.VISIBLE);

            if (orderNum == 1)
                holder.rankTagView.setBackgroundResource(R.drawable.mobile_rank_1);
            else if (orderNum == 2)
                holder.rankTagView.setBackgroundResource(R.drawable.mobile_rank_2);
            else if (orderNum == 3)
                holder.rankTagView.setBackgroundResource(R.drawable.mobile_rank_3);
            else {
                holder.rankNumView.setTextColor(Color.parseColor("#3f3f3f"));
                holder.rankTagView.setVisibility(View.INVISIBLE);
            }

            holder.rankNumView.setText(NumberUtils.asString(gun.order));

            // Without gun_info the row falls back to the default icon and an empty name.
            if (gun.gun_info != null) {
                TGPImageLoader.displayImage(MobileBattleUtils.getWeaponImageUrl(gun.gun_info.gun_icon_id), holder.gunImageView, R.drawable.gun_default_icon);
                holder.gunNameView.setText(ByteStringUtils.utf8OrEmpty(gun.gun_info.gun_name));
            } else {
                holder.gunImageView.setImageResource(R.drawable.gun_default_icon);
                holder.gunNameView.setText("");
            }
            holder.killedView.setText(String.format("死亡: %d", NumberUtils.asInt(gun.killed)));
            holder.kdView.setText(String.format("KD值: %.2f", NumberUtils.asFloat(gun.k_d)));
            holder.winPercentView.setText(NumberUtils.asString(gun.kill));

            // 以第一名的击杀数为满进度
            int progress = 0;
            // Scaled to the first entry's kills: 30 kills against a leader's 40 gives 75. A zero
            // on either side leaves 0 and avoids dividing by zero.
            if (NumberUtils.asInt(gun.kill) != 0 && NumberUtils.asInt(gunList.get(0).kill) != 0)
                progress = (int) (100.0F * NumberUtils.asInt(gun.kill) / NumberUtils.asInt(gunList.get(0).kill));
            holder.winProgressBar.setProgress(progress);

            // A new listener is set on each bind so a recycled row opens the gun it now shows; it
            // does nothing without gun_info.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (gun.gun_info != null) {
                            MobileWeaponWikiDetailActivity.start(context, NumberUtils.asString(gun.gun_info.gun_id), "今日战单");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return view;
        }
    }
}
