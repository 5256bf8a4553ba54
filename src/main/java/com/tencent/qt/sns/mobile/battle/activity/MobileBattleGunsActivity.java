/*
 * Shows one player's guns as a ranked list that is fetched page by page from
 * MobileBattleUserGunsRankProtocol. The self_or_friend value picks the wording for the user's own
 * data or a friend's. launch puts the zone context into a view URI, and initData reads it back,
 * checks the session, and asks for all gun types ranked by kills. The first non-empty response
 * builds the list headers and adapter once, and its top entry fills the gun headers and the title.
 * Later pages replace the rows on a refresh or append them on a load-more. pageCursor, gunType and
 * dataDimension carry paging state between requestGunsRank calls, which come from the rank header
 * selector and from pull-up loading. Scrolling fades the title bar in and the tag image out.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CFPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.BaseApp;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.SafeIntent;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.protocol.cfm_game_proxy_protos.GunInfo;
import com.tencent.protocol.cfm_game_proxy_protos.GunsRankInfo;
import com.tencent.protocol.cfm_game_proxy_protos.gun_data_dimensions;
import com.tencent.protocol.cfm_game_proxy_protos.gun_type;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.mobile.battle.MobileGunRankTypeInfo;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserGunsRankProtocol;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleGunInfoView;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleGunMatchInfoView;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleRankHeaderView;
import com.tencent.qt.sns.mobile.battle.view.UserGunRankItemViewHolder;
import com.tencent.qt.sns.mobile.wiki.MobileWeaponWikiDetailActivity;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import okio.ByteString;

/**
 * The scroll listener drives the title fade; of the two refresh callbacks, only the pull-up one
 * loads data.
 */
public class MobileBattleGunsActivity  extends TitleBarActivity implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2{
    /**
     * Read from AuthorizeSession in initData; if it is empty the activity finishes, and the value
     * is sent as uuid with every request.
     */
    private String sessionId;
    private UserMobileZoneContextEx zoneContext;
    /**
     * gunType and dataDimension describe the current ranking filter, kept so that a load-more page
     * uses the same filter as the page it extends.
     */
    private int gunType;
    private int dataDimension;
    /**
     * 1 means the user's own data and any other value means a friend's, which changes only the
     * title wording; initData parses it from the URI and falls back to 1.
     */
    public int selfOrFriend=1;
    /**
     * Offset the server returned as nextStart; null asks for the first page, which is why a
     * refresh clears it.
     */
    public ByteString pageCursor;
    /**
     * Copied from result.isFinished of the last successful response.
     */
    private boolean hasMore=false;
    @InjectView(id = R.id.listview)
    private CFPullToRefreshListView pullRefreshListView;

    @InjectView(id=R.id.iv_tag)
    private ImageView tagImage;

    /**
     * titleAlpha is the alpha last applied to the title background; lastTitleAlpha is the last
     * value updateTitleBar computed, used to drop changes smaller than 0.03.
     */
    private float titleAlpha;
    private float lastTitleAlpha;
    /**
     * Stays 0 until initHeaders sets it to 120dp in pixels; while it is 0, updateTitleBar changes
     * nothing.
     */
    private int headerHeight;
    /**
     * Gun from the first row of the first non-empty response; once it is set, later responses no
     * longer touch the gun headers or the title.
     */
    private GunInfo currentGunInfo;

    /**
     * Created only in initHeaders, so it is null until the first non-empty response; both request
     * callbacks check for this.
     */
    private GunRankAdapter adapter;
    private MobileBattleGunInfoView gunInfoView;
    private MobileBattleGunMatchInfoView gunMatchInfoView;
    private MobileBattleRankHeaderView rankHeaderView;
    /**
     * Read in initHeaders; setTitleAlpha uses it when the title view has no background drawable to
     * fade.
     */
    private int titleBarColor;

    /**
     * Adapter over GunsRankInfo rows, where a null entry stands for a single placeholder row
     * instead of a gun.
     */
    static class GunRankAdapter extends BaseAdapter {
        /**
         * Owned by the adapter: setItems and addItems copy the given entries into it rather than
         * keeping the caller's list.
         */
        List<GunsRankInfo> items = new ArrayList<GunsRankInfo>();
        private Context context;
        /**
         * One instance, returned for every null row.
         */
        private EmptyView emptyView;

        public GunRankAdapter(Context context) {
            this.context = context;
            this.emptyView = new EmptyView(context);
            emptyView.setBackgroundColor(context.getResources().getColor(R.color.mobile_gray_bg));
            // The width is MATCH_PARENT and the height is a third of the screen, so the
            // placeholder row stays visible below the headers.
            emptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DeviceManager.getScreenHeight(context) / 3));
            emptyView.setHint("没有相关枪械!");
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getGunAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public GunsRankInfo getGunAt(int position) {
            return items != null ? items.get(position) : null;
        }

        /**
         * Replaces all rows; a list holding one null, as built by showEmptyItem, shows just the
         * placeholder.
         */
        public void setItems(List<GunsRankInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Appends a load-more page after the existing rows; the rank shown comes from each item's
         * order field, not from its position.
         */
        public void addItems(List<GunsRankInfo> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public List<GunsRankInfo> getItems() {
            return this.items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A null entry maps straight to the shared EmptyView and skips the holder logic.
            GunsRankInfo item = getGunAt(position);
            if (item == null) {
                convertView = emptyView;
            } else {
                UserGunRankItemViewHolder holder;
                // Only views tagged with a holder are reused; the EmptyView carries no tag, so a
                // recycled placeholder is replaced by a freshly inflated row.
                if (convertView != null && convertView.getTag()!=null && convertView.getTag() instanceof UserGunRankItemViewHolder) {
                    holder = (UserGunRankItemViewHolder) convertView.getTag();
                } else {
                    holder = new UserGunRankItemViewHolder();
                    convertView = View.inflate(context, R.layout.mobile_battle_user_gun_rank_item, null);
                    holder.rankNumView = (TextView) convertView.findViewById(R.id.tv_rank_num);
                    holder.gunNameView = (TextView) convertView.findViewById(R.id.tv_gun_name);
                    holder.killedView = (TextView) convertView.findViewById(R.id.tv_killed);
                    holder.kdView = (TextView) convertView.findViewById(R.id.tv_kd);
                    holder.winPercentView = (TextView) convertView.findViewById(R.id.tv_win_percent_count);
                    holder.progressTitleView = (TextView) convertView.findViewById(R.id.tv_progress_title);
                    holder.winProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_win);
                    holder.rankTagView = (ImageView) convertView.findViewById(R.id.iv_rank_tag);
                    holder.gunImageView = (ImageView) convertView.findViewById(R.id.iv_gun);
                    holder.rightContentView = convertView.findViewById(R.id.right_content_view);
                    holder.rightBottomContentView = convertView.findViewById(R.id.right_bottom_content_view);
                    convertView.setTag(holder);
                }
                // Ranks 1, 2 and 3 get a badge behind white text; any other rank hides the badge
                // (INVISIBLE keeps its space) and uses dark text. Both are set on every bind
                // because rows are recycled.
                int rank = NumberUtils.getIntValue(item.order);
                holder.rankNumView.setTextColor(Color.parseColor("#ffffff"));
                holder.rankTagView.setVisibility(View.VISIBLE);
                if(rank==1){
                    holder.rankTagView.setBackgroundResource(R.drawable.mobile_rank_1);
                }else if(rank==2){
                    holder.rankTagView.setBackgroundResource(R.drawable.mobile_rank_2);
                }else if(rank==3){
                    holder.rankTagView.setBackgroundResource(R.drawable.mobile_rank_3);
                }else{
                    holder.rankNumView.setTextColor(Color.parseColor("#3f3f3f"));
                    holder.rankTagView.setVisibility(View.INVISIBLE);
                }
                holder.rankNumView.setText(NumberUtils.integerToString(item.order));
                TGPImageLoader.displayImage(MobileBattleUtils.getWeaponImageUrl(item.gun_info.gun_icon_id.intValue()), holder.gunImageView, R.drawable.gun_default_icon);
                holder.gunNameView.setText(ByteStringUtils.utf8OrEmpty(item.gun_info.gun_name));
                // These defaults remain when main_dimensions is null or matches no branch: empty
                // side texts, a zero bar, and the use time in minutes as the main value.
                String killedStr="";
                String killDeadCountStr="";
                String winPercentStr= String.format("%d分钟", NumberUtils.getIntValue(item.use_time));
                int progress=0;
                // A recycled row may still have WRAP_CONTENT and hidden bottom content from the
                // use-time branch, so height and visibility are restored before the branches run.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.rightContentView.getLayoutParams();
                lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
                holder.rightBottomContentView.setVisibility(View.VISIBLE);
                // Each branch sets the label of the main stat and the main value. It scales the
                // bar against the same stat of the first row, items.get(0), and fills two
                // secondary texts.
                if(item.main_dimensions!=null){
                    if(NumberUtils.getIntValue(item.main_dimensions)== gun_data_dimensions.GUN_DATA_DIMENSIONS_KD.getValue()){
                        holder.progressTitleView.setText(String.format("%s: ",MobileGunRankTypeInfo.dimensionName(gun_data_dimensions.GUN_DATA_DIMENSIONS_KD)));
                        if(NumberUtils.getFloatValue(item.k_d)!=0
                                && NumberUtils.getFloatValue(items.get(0).k_d)!=0){
                            // Both values must be nonzero, which avoids dividing by zero. Example:
                            // KD 1.5 against 3.0 in the first row gives (1.5/3.0)*100 = 50.
                            progress = (int)((NumberUtils.getFloatValue(item.k_d) / NumberUtils.getFloatValue(items.get(0).k_d))*100);
                        }

                        killedStr = String.format("击杀数: %s", BattleCommon.formatCount(NumberUtils.getIntValue(item.kill)));
                        killDeadCountStr = String.format("死亡数: %s", BattleCommon.formatCount(NumberUtils.getIntValue(item.killed)));
                        winPercentStr = String.format("%.1f", NumberUtils.getFloatValue(item.k_d));
                    }else if(NumberUtils.getIntValue(item.main_dimensions)== gun_data_dimensions.GUN_DATA_DIMENSIONS_KILL.getValue()){
                        holder.progressTitleView.setText(String.format("%s: ",MobileGunRankTypeInfo.dimensionName(gun_data_dimensions.GUN_DATA_DIMENSIONS_KILL)));
                        if(NumberUtils.getIntValue(item.kill)!=0
                                && NumberUtils.getIntValue(items.get(0).kill)!=0){
                            // Multiplying by 100.0F first keeps the division in floating point.
                            // Example: 50 kills against 200 in the first row gives 100*50/200 =
                            // 25, where integer division would give 0.
                            progress = (int)(100.0F * NumberUtils.getIntValue(item.kill) / NumberUtils.getIntValue(items.get(0).kill));
                        }

                        killedStr = String.format("死亡数: %s", BattleCommon.formatCount(NumberUtils.getIntValue(item.killed)));
                        killDeadCountStr = String.format("KD值: %.1f", NumberUtils.getFloatValue(item.k_d));
                        winPercentStr =BattleCommon.formatCount(NumberUtils.getIntValue(item.kill));
                    }else if(NumberUtils.getIntValue(item.main_dimensions)== gun_data_dimensions.GUN_DATA_DIMENSIONS_KILLED.getValue()){
                        holder.progressTitleView.setText(String.format("%s: ",MobileGunRankTypeInfo.dimensionName(gun_data_dimensions.GUN_DATA_DIMENSIONS_KILLED)));
                        if(NumberUtils.getIntValue(item.killed)!=0
                                && NumberUtils.getIntValue(items.get(0).killed)!=0){
                            progress = (int)(100.0F * NumberUtils.getIntValue(item.killed) / NumberUtils.getIntValue(items.get(0).killed));
                        }

                        killedStr = String.format("击杀数: %s", BattleCommon.formatCount(NumberUtils.getIntValue(item.kill)));
                        killDeadCountStr = String.format("KD值: %.1f", NumberUtils.getFloatValue(item.k_d));
                        winPercentStr =BattleCommon.formatCount(NumberUtils.getIntValue(item.killed));
                    }else if(NumberUtils.getIntValue(item.main_dimensions)== gun_data_dimensions.GUN_DATA_DIMENSIONS_HEAD_SHOOT_RATE.getValue()){
                        holder.progressTitleView.setText(String.format("%s: ",MobileGunRankTypeInfo.dimensionName(gun_data_dimensions.GUN_DATA_DIMENSIONS_HEAD_SHOOT_RATE)));
                        if(NumberUtils.getFloatValue(item.head_shoot_rate)!=0
                                && NumberUtils.getFloatValue(items.get(0).head_shoot_rate)!=0){
                            // Rates are fractions: 0.256 is shown as "25.6%", and the bar is the
                            // ratio to the first row's rate, so 0.128 against 0.256 gives 50.
                            progress = (int) (NumberUtils.getFloatValue(item.head_shoot_rate) / NumberUtils.getFloatValue(items.get(0).head_shoot_rate) * 100);
                        }

                        killedStr = String.format("击杀数: %s", BattleCommon.formatCount(NumberUtils.getIntValue(item.kill)));
                        killDeadCountStr = String.format("爆头数: %s", BattleCommon.formatCount(NumberUtils.getIntValue(item.head_shoot_num)));
                        winPercentStr = String.format("%.1f%%", NumberUtils.getFloatValue(item.head_shoot_rate)*100);
                    }else if(NumberUtils.getIntValue(item.main_dimensions)== gun_data_dimensions.GUN_DATA_DIMENSIONS_HEAD_SHOOT_NUM.getValue()){
                        holder.progressTitleView.setText(String.format("%s: ",MobileGunRankTypeInfo.dimensionName(gun_data_dimensions.GUN_DATA_DIMENSIONS_HEAD_SHOOT_NUM)));
                        if(NumberUtils.getIntValue(item.head_shoot_num)!=0
                                && NumberUtils.getIntValue(items.get(0).head_shoot_num)!=0){
                            progress = (int) (100.0F * NumberUtils.getIntValue(item.head_shoot_num) / NumberUtils.getIntValue(items.get(0).head_shoot_num));
                        }

                        killedStr = String.format("击杀数: %s", BattleCommon.formatCount(NumberUtils.getIntValue(item.kill)));
                        killDeadCountStr = String.format("爆头率: %.1f%%", NumberUtils.getFloatValue(item.head_shoot_rate)*100);
                        winPercentStr = BattleCommon.formatCount(NumberUtils.getIntValue(item.head_shoot_num));
                    }else if(NumberUtils.getIntValue(item.main_dimensions)== gun_data_dimensions.GUN_DATA_DIMENSIONS_SHOOT_NUM.getValue()){
                        holder.progressTitleView.setText(String.format("%s: ",MobileGunRankTypeInfo.dimensionName(gun_data_dimensions.GUN_DATA_DIMENSIONS_SHOOT_NUM)));
                        if(NumberUtils.getIntValue(item.shoot_num)!=0
                                && NumberUtils.getIntValue(items.get(0).shoot_num)!=0){
                            progress = (int) (100.0F * NumberUtils.getIntValue(item.shoot_num) / NumberUtils.getIntValue(items.get(0).shoot_num));
                        }
                        killedStr = String.format("命中人数: %s", BattleCommon.formatCount(NumberUtils.getIntValue(item.hit_num)));
                        killDeadCountStr = String.format("命中率: %.1f%%",NumberUtils.getFloatValue(item.hit_rate)*100);
                        winPercentStr = BattleCommon.formatCount(NumberUtils.getIntValue(item.shoot_num));
                    }else if(NumberUtils.getIntValue(item.main_dimensions)== gun_data_dimensions.GUN_DATA_DIMENSIONS_HIT_NUM.getValue()){
                        holder.progressTitleView.setText(String.format("%s: ",MobileGunRankTypeInfo.dimensionName(gun_data_dimensions.GUN_DATA_DIMENSIONS_HIT_NUM)));
                        if(NumberUtils.getIntValue(item.hit_num)!=0
                                && NumberUtils.getIntValue(items.get(0).hit_num)!=0){
                            progress = (int) (100.0F * NumberUtils.getIntValue(item.hit_num) / NumberUtils.getIntValue(items.get(0).hit_num));
                        }
                        killedStr = String.format("射击数: %s", BattleCommon.formatCount(NumberUtils.getIntValue(item.shoot_num)));
                        killDeadCountStr = String.format("命中率: %.1f%%",NumberUtils.getFloatValue(item.hit_rate)*100);
                        winPercentStr = BattleCommon.formatCount(NumberUtils.getIntValue(item.hit_num));
                    }else if(NumberUtils.getIntValue(item.main_dimensions)== gun_data_dimensions.GUN_DATA_DIMENSIONS_HIT_RATE.getValue()){
                        holder.progressTitleView.setText(String.format("%s: ",MobileGunRankTypeInfo.dimensionName(gun_data_dimensions.GUN_DATA_DIMENSIONS_HIT_RATE)));
                        if(NumberUtils.getFloatValue(item.hit_rate)!=0
                                && NumberUtils.getFloatValue(items.get(0).hit_rate)!=0){
                            progress = (int) (NumberUtils.getFloatValue(item.hit_rate) / NumberUtils.getFloatValue(items.get(0).hit_rate) * 100);
                        }
                        killedStr = String.format("射击数: %s", BattleCommon.formatCount(NumberUtils.getIntValue(item.shoot_num)));
                        killDeadCountStr = String.format("命中人数: %s", BattleCommon.formatCount(NumberUtils.getIntValue(item.hit_num)));
                        winPercentStr = String.format("%.1f%%", NumberUtils.getFloatValue(item.hit_rate)*100);
                    }else if(NumberUtils.getIntValue(item.main_dimensions)== gun_data_dimensions.GUN_DATA_DIMENSIONS_USE_TIME.getValue()){
                        holder.progressTitleView.setText(String.format("%s: ",MobileGunRankTypeInfo.dimensionName(gun_data_dimensions.GUN_DATA_DIMENSIONS_USE_TIME)));
                        if(NumberUtils.getIntValue(item.use_time)!=0
                                && NumberUtils.getIntValue(items.get(0).use_time)!=0){
                            progress = (int) (100.0F * NumberUtils.getIntValue(item.use_time) / NumberUtils.getIntValue(items.get(0).use_time));
                        }
                        killedStr = String.format("使用次数: %s", BattleCommon.formatCount(NumberUtils.getIntValue(item.use_num)));
                        killDeadCountStr = "";
                        winPercentStr = String.format("%d分钟", NumberUtils.getIntValue(item.use_time));
                        // Use-time rows have only one secondary text, so the right column shrinks
                        // to its content, centred vertically, and the bottom line is hidden but
                        // still takes space.
                        lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        holder.rightBottomContentView.setVisibility(View.INVISIBLE);
                    }
                }

                holder.killedView.setText(killedStr);
                holder.kdView.setText(killDeadCountStr);
                holder.winPercentView.setText(winPercentStr);
                // A value above the first row's gives more than 100; ProgressBar clamps progress
                // to its range.
                holder.winProgressBar.setProgress(progress);
            }

            return convertView;
        }
    }


    /**
     * Opens the page through an ACTION_VIEW intent carrying the URI from buildUri, so initData
     * reads the same parameters back from the intent data.
     */
    public static void launch(Context context,UserMobileZoneContextEx zoneContext,int selfOrFriend){

        String uriStr = buildUri(zoneContext,selfOrFriend);
        TLog.info("MobileBattleGunsActivity", "launch uriStr:" + uriStr);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));
        context.startActivity(intent);
    }

    /**
     * Scheme and host come from string resources; the query holds self_or_friend plus the zone
     * parameters that BattleCommon.appendZoneContextParams adds.
     */
    protected static String buildUri(UserMobileZoneContextEx zoneContext,int selfOrFriend) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(BaseApp.getInstance().getString(R.string.schema_page));
        builder.authority(BaseApp.getInstance().getString(R.string.host_cfm_battle_guns));
        builder.appendQueryParameter("self_or_friend", NumberUtils.integerToString(selfOrFriend));
        BattleCommon.appendZoneContextParams(builder, zoneContext);

        return builder.build().toString();
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        // Fills the @InjectView fields pullRefreshListView and tagImage from the inflated content
        // view; they stay null until this runs.
        InjectUtil.inject(this, contentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.battle_guns_fragment_layout;
    }



    @Override
    protected void initPreMain() {
        super.initPreMain();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();

        // Provisional title; initData and the first response replace it.
        setTitle("枪械数据");
        hideTitleBarProgress();

        TitleBgUtil.setDividerVisible(titleView,false);

    }

    @Override
    protected boolean fitsSystemWindows() {
        return false;
    }

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    /**
     * Set by initHeaders so the headers, adapter and title fade setup happen only once per
     * activity.
     */
    private boolean headersAdded;
    @Override
    protected void initData() {
        super.initData();

        // sessionId is assigned last, so any exception here leaves it empty and the check below
        // finishes the activity.
        try {
            Intent intent = this.getIntent();
            Uri uri = SafeIntent.getDataSafe(intent);
            zoneContext = BattleCommon.parseUserMobileZoneContextEx(uri);
            selfOrFriend = NumberUtils.parseIntOr(uri.getQueryParameter("self_or_friend"), 1);
            sessionId = AuthorizeSession.getInstance().getSessionId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The session id, zone context and game open id all go into every request, so without them
        // the page cannot load anything.
        if (TextUtils.isEmpty(sessionId) || zoneContext == null || TextUtils.isEmpty(zoneContext.gameOpenId)) {
            finish();
            return;
        }

        if(selfOrFriend==1){
            setTitle("枪械数据");
        }else{
            setTitle("Ta的枪械数据");
        }

        reportLaunch();

        ((FrameLayout.LayoutParams)tagImage.getLayoutParams()).topMargin = TitleView.getTitleBarHeight(activity);

        // Headers are added to this inner ListView, and getFirstChildTop reads its children.
        this.listView =pullRefreshListView.getRefreshableView();
        listView.setDividerHeight(0);
        // Pulling stays off until a response sets the mode through setRefreshMode.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullRefreshListView.setDividerDrawable(null);
        pullRefreshListView.setOnRefreshListener(this);
        pullRefreshListView.setOnScrollListener(this);
        pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // List positions count the header views, so subtracting them gives the adapter
                    // index. A tap on a header gives a negative index and is ignored, and the null
                    // placeholder row is skipped.
                    int pos = position - pullRefreshListView.getRefreshableView().getHeaderViewsCount();
                    if (pos >= 0) {
                        GunsRankInfo info = adapter.getGunAt(pos);
                        if (info != null&&info.gun_info!=null){
                            MobileWeaponWikiDetailActivity.start(activity, NumberUtils.integerToString(info.gun_info.gun_id), "枪械数据");
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // Hidden until initHeaders shows it once data has arrived.
        tagImage.setVisibility(View.GONE);
        showProgressDialog();
        // The defaults are stored in the fields as well, so a pull-up after the first page keeps
        // all types ranked by kills.
        gunType=gun_type.GUN_TYPE_ALL.getValue();
        dataDimension=gun_data_dimensions.GUN_DATA_DIMENSIONS_KILL.getValue();
        requestGunsRank(true,gun_type.GUN_TYPE_ALL.getValue(),gun_data_dimensions.GUN_DATA_DIMENSIONS_KILL.getValue());
    }

    private void reportLaunch() {
        Properties properties = new Properties();
        properties.setProperty("self_or_friend", NumberUtils.integerToString(selfOrFriend));

        MtaHelper.traceEvent("手游战绩_枪械数据", properties);
    }

    private ListView listView;
    /**
     * Top of the first visible child: 0 at rest and negative as the list scrolls up; also 0 when
     * the list has no children.
     */
    public int getFirstChildTop() {
        if (listView.getChildAt(0) != null) {
            return listView.getChildAt(0).getTop();
        }
        return 0;
    }
    /**
     * Runs on the first non-empty response. Headers are added before setAdapter, because older
     * ListView versions reject addHeaderView after an adapter is set. The order is gun info, match
     * info, a spacer, then the rank selector header.
     */
    private void initHeaders(){
        if(!headersAdded){
            headersAdded=true;

            gunInfoView = new MobileBattleGunInfoView(activity);
            listView.addHeaderView(gunInfoView);

            gunMatchInfoView = new MobileBattleGunMatchInfoView(activity);
            listView.addHeaderView(gunMatchInfoView);

            listView.addHeaderView(createSpacerView());

            rankHeaderView = new MobileBattleRankHeaderView(activity);
            // Picking another filter stores it for later load-more calls and starts a refresh,
            // which clears the cursor and replaces the rows.
            rankHeaderView.setOnSelectedListener(new MobileBattleRankHeaderView.OnSelectedListener() {
                @Override
                public void onSelected(int gunType, int dataDimension) {
                    MobileBattleGunsActivity.this.gunType = gunType;
                    MobileBattleGunsActivity.this.dataDimension = dataDimension;

                    requestGunsRank(true, gunType, dataDimension);
                }
            });
            listView.addHeaderView(rankHeaderView);


            // updateTitleBar fades the title over the first fifth of this height.
            headerHeight = DeviceManager.dpToPx(activity, 120);
            adapter = new GunRankAdapter(activity);
            pullRefreshListView.setAdapter(adapter);

            titleBarColor = getResources().getColor(R.color.title_bar_bg_color);

            // Starts the title background fully transparent so it can fade in on scroll; mutate
            // keeps the alpha change from reaching other users of the same drawable.
            if(titleView.getBackground()!=null){
                titleView.getBackground().mutate().setAlpha(0);
            }else{
                hideTitleBarProgress();
            }

            tagImage.setVisibility(View.VISIBLE);

        }
    }



    /**
     * With refresh true the cursor is cleared and the rows are replaced; with false the request
     * continues from pageCursor and the rows are appended.
     */
    private void requestGunsRank(final boolean refresh, int gunType , int dataDimension){
        if(refresh){
            pageCursor=null;
        }
        MobileBattleUserGunsRankProtocol.Param param = new MobileBattleUserGunsRankProtocol.Param();
        param.areaId = zoneContext.areaId;
        param.gameOpenid = zoneContext.gameOpenId;
        param.platType = zoneContext.platId;
        param.uuid = sessionId;
        param.gunType = gunType;
        param.dataDimensions = dataDimension;
        param.offset = pageCursor;
        new MobileBattleUserGunsRankProtocol().request(param, new ProtocolCallback<MobileBattleUserGunsRankProtocol.Result>() {
            @Override
            public void onSuccess(final MobileBattleUserGunsRankProtocol.Result result) {
                dismissProgressDialog();
                if(result!=null){
                    // The next offset is stored even when the page is empty.
                    pageCursor = result.nextStart;
                    hasMore= result.isFinished;
                    // When isFinished is true, pull-up stays disabled; otherwise PULL_FROM_END
                    // lets onPullUpToRefresh fetch the next page.
                    if(hasMore){
                        setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                    }else{
                        setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }

                    if(result.gunsRankInfoList!=null&&result.gunsRankInfoList.size()>0){
                        initHeaders();
                        // Only the first non-empty response fills the gun headers and the title;
                        // later filter changes leave them as they are.
                        if(currentGunInfo==null){
                            gunMatchInfoView.setData(result.gunsRankInfoList.get(0));
                            currentGunInfo = result.gunsRankInfoList.get(0).gun_info;
                            gunInfoView.setData(currentGunInfo);

                            if(selfOrFriend==1) {
                                setTitle(String.format("招牌枪: %s",ByteStringUtils.utf8OrEmpty(currentGunInfo.gun_name)));
                            }else{
                                setTitle(String.format("Ta的招牌枪: %s",ByteStringUtils.utf8OrEmpty(currentGunInfo.gun_name)));
                            }
                        }

                        if(refresh){
                            adapter.setItems(result.gunsRankInfoList);
                        }else{
                            adapter.addItems(result.gunsRankInfoList);
                        }
                        // Applied on each non-empty page, together with hiding the title progress.
                        TitleBgUtil.applyDarkTitleStyle(titleView);
                        hideTitleBarProgress();
                    }else{
                        // An empty refreshed page while rows are already shown replaces the list
                        // with a single placeholder row; an empty load-more page keeps the rows.
                        // With no rows at all, the full empty view is shown instead.
                        if(adapter!=null&& adapter.getItems()!=null && adapter.getItems().size()!=0){
                            if(refresh) showEmptyItem();
                        }else{
                            showEmptyHintUnchecked("没有相关枪械!");
                            showEmptyView();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                dismissProgressDialog();
                // A failed refresh leaves pulling off; a failed load-more keeps pull-up on so the
                // user can retry.
                setRefreshMode(refresh ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_END);
                // Same rule as an empty page: with rows shown, a failed refresh collapses to the
                // placeholder and a failed load-more keeps the rows. With no rows, the error text,
                // if any, goes on the full empty view.
                if(adapter!=null && adapter.getItems()!=null && adapter.getItems().size()!=0){
                    if(refresh) showEmptyItem();
                }else{
                    if(!TextUtils.isEmpty(errMsg)){
                        showEmptyHintUnchecked(errMsg);
                    }
                    showEmptyView();
                }
            }
        });
    }

    /**
     * Posted to the main looper so the view is changed on the UI thread; onRefreshCompleteSync
     * ends any pull in progress before the new mode applies.
     */
    private void setRefreshMode(final PullToRefreshBase.Mode mode){
        MainLooper.getHandler().post(new Runnable() {
            @Override
            public void run() {
                pullRefreshListView.onRefreshCompleteSync();
                pullRefreshListView.setMode(mode);
            }
        });
    }

    @Override
    protected void showEmptyView(){
        super.showEmptyView();
    }

    /**
     * 10dp blank, full-width row between the match info header and the rank selector header.
     */
    private View createSpacerView(){
        int spacerHeight = DeviceManager.dpToPx(activity,10);
        View spacer = new View(activity);
        spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,spacerHeight));
        return  spacer;
    }

    /**
     * The modes set here are only DISABLED and PULL_FROM_END, so pull-down is never offered.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Loads the next page with the stored filter; refresh false keeps the cursor and appends the
     * rows.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        requestGunsRank(false, gunType, dataDimension);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisableItem, int visibleItemCount, int totalItemCount){
        int scrollY = getFirstChildTop();
        TLog.debug("MobileBattleGunsActivity", "onScroll scrollY:" + scrollY+";firstVisableItem:"+firstVisableItem);

        updateTitleBar(scrollY,firstVisableItem);
    }

    // Fades the title bar in while the list scrolls through the first fifth of the header height
    private void updateTitleBar(int scrollY,int firstVisableItem){
        float alpha=0f;
        int headerHeight = this.headerHeight;
        TLog.info("MobileBattleGunsActivity", "updateTitleBar scrollY:" + scrollY+";headerHeight:"+headerHeight);

        // The fade runs over 20 percent of the header height; for example, a headerHeight of 300
        // px gives flagTop 60.
        int flagTop=(int)(headerHeight*0.2);
        // getFirstChildTop is 0 or negative, so the absolute value is the scrolled distance.
        scrollY=Math.abs(scrollY);
        if(flagTop!=0) {
            // Once the first visible position is past 1, the title is fully opaque whatever the
            // offset.
            if(firstVisableItem>1){
                alpha=1f;
            }else {
                if (scrollY <= flagTop) {
                    // Linear ramp: with flagTop 60, a scrollY of 0 gives 0, 30 gives 1-(30/60) =
                    // 0.5, and 60 gives 1.
                    alpha = 1f - (float) (flagTop - scrollY) / flagTop;
                } else {
                    alpha = 1.0f;
                }
            }

            if (alpha < 0.0f) {
                alpha = 0.0f;
            } else if (alpha > 1f) {
                alpha = 1f;
            }

            // Changes under 0.03 are skipped so that not every scroll event redraws the title.
            if (Math.abs(alpha - lastTitleAlpha) < 0.03f) {
                return;
            }
            lastTitleAlpha = alpha;

            setTitleAlpha(alpha);
            // The tag image fades the opposite way: at alpha 0.5 its background gets (1-0.5)*255 =
            // 127.
            tagImage.getBackground().mutate().setAlpha((int)((1f-alpha)*255));
        }
    }

    public void setTitleAlpha(float alpha){
        // For alpha within 0..1 the distance from 0.5 is at most 0.5, so this skip applies only to
        // values outside that range; clamped values from updateTitleBar always reach the
        // assignment.
        if(Math.abs(alpha-0.5f)>0.51f) {
            if (Math.abs(alpha - titleAlpha) < 0.03f) {
                return;
            }
        }
        titleAlpha = alpha;

        if(titleView.getBackground()!=null){
            titleView.getBackground().mutate().setAlpha((int) (titleAlpha * 255));
        }else {
            int blendColor = titleBarColor;

            // Color.TRANSPARENT is 0, so alphaColor equals titleBarColor.
            int alphaColor = blendColor - Color.TRANSPARENT;

            // Every channel, alpha included, is scaled by alpha, which fades toward transparent
            // black; for example 0xFF202020 at 0.5 becomes argb(127, 16, 16, 16).
            int color = Color.argb((int) (Color.alpha(alphaColor) * alpha), (int) (Color.red(alphaColor) * alpha)
                    , (int) (Color.green(alphaColor) * alpha), (int) (Color.blue(alphaColor) * alpha));

            titleView.setBackgroundColor(color);
        }

    }

    /**
     * A single null row makes getCount return 1 and getView return the shared EmptyView, so the
     * headers stay and the placeholder shows beneath them.
     */
    private void showEmptyItem(){
        List<GunsRankInfo> items=new ArrayList<GunsRankInfo>();
        items.add(null);
        adapter.setItems(items);
    }

}
