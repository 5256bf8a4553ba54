/*
 * Shows one player's mobile battle record: a list whose headers hold army, history-total and
 * ladder summaries, and whose rows give match counts and shares per game type. start packs the
 * ids, profile and ladder data into the intent. initData reads them back, closes the screen if
 * they are unusable, then builds the list and starts loading. Loading shows a spinner at once and
 * runs LoadDataRunnable 500 ms later on the main handler. requestHistoryMatch and
 * requestLadderMatch send two protocol requests with the same area, open id, platform and uuid,
 * and callback classes in this package receive the replies.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.thread.MainHandler;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.ProtoUtils;
import com.tencent.common.util.inject.BindLayout;
import com.tencent.common.util.inject.BindView;
import com.tencent.common.util.inject.Injector;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryTotalMatchByTypeInfo;
import com.tencent.qt.alg.util.DeviceUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.mobile.battle.LadderMatchDetailInfoSerial;
import com.tencent.qt.sns.mobile.battle.UserGameProfileSerial;
import com.tencent.qt.sns.mobile.battle.protocol.HistoryMatchProtocol;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserGuildAndLadderProtocol;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleArmyInfoView;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleHistoryTotalMatchInfoView;
import com.tencent.qt.sns.mobile.battle.view.MobileUserLadderInfoView;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.uicomponent.ItemViewAdapter;
import com.tencent.uicomponent.ItemViewHolder;

public class MobileBattleDetailActivity extends TitleBarActivity
{

    @BindView(R.id.xListView)
    QTListView listView;
    HistoryTotalMatchAdapter adapter;
    String gameOpenId;
    String uuid;
    int areaId;
    /**
     * Set only from the profile in readIntentExtras; without a profile it keeps the int default 0.
     */
    int platId;
    MobileBattleHistoryTotalMatchInfoView historyInfoView;
    MobileUserLadderInfoView ladderInfoView;
    /**
     * Optional. When present it fills ladderInfoView; otherwise that header is added with no data.
     */
    LadderMatchDetailInfoSerial ladderMatchInfo;
    private QTListViewHeader refreshHeader;
    private MobileBattleArmyInfoView armyInfoView;
    private QTListView.IXListViewListener listViewListener = new BattleListViewListener(this);

    /**
     * Source of platId and of the army header's data; may be null.
     */
    private UserGameProfileSerial userProfile;

    /**
     * Argument order matters here: the area id comes first, the game open id second and the uuid
     * after the profile. The platform id is not passed on its own; it is read from the profile.
     */
    public static void start(Context context, int areaId, String gameOpenId, UserGameProfileSerial userProfile, String uuid,
                             LadderMatchDetailInfoSerial ladderMatchInfo)
    {
        Intent intent = new Intent(context, MobileBattleDetailActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("game_open_id", gameOpenId);
        intent.putExtra("user_game_profile", userProfile);
        // Stored as an int extra so readIntentExtras can detect its absence through the -1
        // default.
        intent.putExtra("area_id", areaId);
        intent.putExtra("user_ladder_info", ladderMatchInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_list_layout;
    }

    @Override
    protected void initData()
    {
        super.initData();
        // Has to come before the check below, which tests the fields it fills.
        readIntentExtras();
        // The screen closes when the area id extra is absent (default -1), when platId is -1, or
        // when the uuid or open id is null or empty. In that case the method returns right after
        // finish(), so list setup and loading do not run.
        if ((this.areaId == -1) || (this.platId == -1) || (TextUtils.isEmpty(this.uuid)) || (TextUtils.isEmpty(this.gameOpenId)))
        {
            finish();
            return;
        }
        initListView();
        loadData();
    }

    /**
     * Any exception, such as a ClassCastException from a serializable extra of another class, is
     * printed and swallowed. Fields read before the failure keep their values, the rest keep their
     * defaults, and the check in initData then sees them.
     */
    protected void readIntentExtras()
    {
        try
        {
            this.areaId = getIntent().getIntExtra("area_id", -1);
            this.gameOpenId = getIntent().getStringExtra("game_open_id");
            this.uuid = getIntent().getStringExtra("uuid");
            this.userProfile = (UserGameProfileSerial)getIntent().getSerializableExtra("user_game_profile");
            this.ladderMatchInfo = (LadderMatchDetailInfoSerial)getIntent().getSerializableExtra("user_ladder_info");
            if (this.userProfile != null)
                this.platId = this.userProfile.platId;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void initLayout()
    {
        super.initLayout();
        // Binds the @BindView fields, listView among them. initListView dereferences listView and
        // so depends on this binding.
        Injector.inject(this, this);
    }

    @Override
    protected void initTitleViewHeight()
    {
        super.initTitleViewHeight();
        setTitle("战绩详情");
    }

    private void initListView()
    {
        refreshHeader = listView.getRefreshHeader();
        // Sets the texts for the refresh header's three states and stamps it with the current
        // time, before pulling is switched off just below.
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(listViewListener);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        // Headers are added before setAdapter, as ListView requires on older Android releases.
        // ListView counts the headers added here in the positions it passes to the item click
        // listener.
        addHeaderViews();
        adapter = new HistoryTotalMatchAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new BattleItemClickListener(this));
    }

    private void addHeaderViews()
    {
        // The army header is filled only when a profile was passed; the history header gets no
        // data here.
        armyInfoView = new MobileBattleArmyInfoView(activity);
        if (userProfile != null)
            armyInfoView.setData(userProfile);
        historyInfoView = new MobileBattleHistoryTotalMatchInfoView(activity);
        ladderInfoView = new MobileUserLadderInfoView(activity);
        if (ladderMatchInfo != null)
            ladderInfoView.setData(ladderMatchInfo);
        // Display order is army, gap, history totals, gap, ladder, gap, and then the game-type
        // title above the rows.
        listView.addHeaderView(armyInfoView);
        listView.addHeaderView(createSpacer(activity));
        listView.addHeaderView(historyInfoView);
        listView.addHeaderView(createSpacer(activity));
        listView.addHeaderView(ladderInfoView);
        listView.addHeaderView(createSpacer(activity));
        listView.addHeaderView(createGameTypeHeader(activity));
    }

    private View createSpacer(Context context)
    {
        // This creates a full-width gap, 10dp high.
        int i = DeviceUtils.dip2px(context, 10.0F);
        View spacer = new View(context);
        spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, i));
        return spacer;
    }

    private View createGameTypeHeader(Context context)
    {
        TextView header = new TextView(context);
        header.setText("游戏分类");
        header.setTextColor(getResources().getColor(R.color.text_normal_black));
        header.setTextSize(13.0F);
        header.setBackgroundColor(getResources().getColor(R.color.white));
        // A row 45 dp high with 16 dp of left padding and vertically centred 13 sp text; dip2px
        // turns the dp sizes into pixels for this device.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dip2px(context, 45.0F));
        header.setPadding(DeviceUtils.dip2px(context, 16.0F), 0, 0, 0);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setLayoutParams(layoutParams);
        return header;
    }

    private void loadData()
    {
        showLoading();
        MainHandler.getInstance().postDelayed(new LoadDataRunnable(this), 500L);
    }

    final void requestHistoryMatch()
    {
        // Sends the identifiers already checked in initData; HistoryMatchCallback receives the
        // reply.
        HistoryMatchProtocol.Param opt = new HistoryMatchProtocol.Param();
        opt.areaId = areaId;
        opt.openId = gameOpenId;
        opt.platId = platId;
        opt.uuid = uuid;
        new HistoryMatchProtocol().request(opt, new HistoryMatchCallback(this));
    }

    final void requestLadderMatch()
    {
        // Uses the same identifiers as the history request, under this protocol's own field names
        // gameOpenid and platType; LadderMatchCallback receives the reply.
        MobileBattleUserGuildAndLadderProtocol.Param opt = new MobileBattleUserGuildAndLadderProtocol.Param();
        opt.areaId = areaId;
        opt.gameOpenid = gameOpenId;
        opt.platType = platId;
        opt.uuid = uuid;
        new MobileBattleUserGuildAndLadderProtocol().request(opt, new LadderMatchCallback(this));
    }

    // Entry point for the callbacks of this package, which cannot reach the protected hideLoading.
    final void onHistoryMatchLoaded()
    {
        hideLoading();
    }

    /**
     * Each row inflates the layout named here and binds these five views by id.
     */
    @BindLayout(R.layout.mobile_battle_info_game_type_list_item)
    public static class GameTypeHolder extends ItemViewHolder
    {
        @BindView(R.id.tv_title)
        TextView titleText;
        @BindView(R.id.tv_play_count)
        TextView playCountText;
        @BindView(R.id.tv_win_percent_count)
        TextView winPercentText;
        @BindView(R.id.pb_win)
        ProgressBar winProgress;
        @BindView(R.id.divider)
        View divider;
    }

    static class HistoryTotalMatchAdapter extends ItemViewAdapter<MobileBattleDetailActivity.GameTypeHolder, HistoryTotalMatchByTypeInfo>
    {
        @Override
        public void onBindView(MobileBattleDetailActivity.GameTypeHolder h, HistoryTotalMatchByTypeInfo obj,
                      int pos)
        {
            // The cast requires the divider to sit directly inside a FrameLayout in the row
            // layout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) h.divider.getLayoutParams();
            // The first row's divider spans the full width; every later row's divider is indented
            // 15 dp.
            if (pos == 0)
                params.leftMargin = 0;
            else
                params.leftMargin = DeviceUtils.dip2px(CFApplication.getInstance().getApplicationContext(), 15.0F);
            // With a null entry only the divider margin changes, so a reused row keeps the texts
            // it showed before.
            if (obj != null)
            {
                h.titleText.setText(ProtoUtils.getString(obj.game_type_name) + " | ");
                h.playCountText.setText(NumberUtils.toInt(obj.current_type_match_num) + "场");
                // The rate is a fraction. For example, 0.256 gives the text 25.60 followed by a
                // percent sign, since %% prints a literal percent. The progress bar gets 25,
                // because the int cast truncates 25.6.
                h.winPercentText.setText(String.format("占比%.2f%%",
                                new Object[]{Float.valueOf(NumberUtils.toFloat(obj.current_type_match_rate) * 100.0F)}));
                h.winProgress.setProgress((int)(NumberUtils.toFloat(obj.current_type_match_rate) * 100.0F));
            }
        }
    }
}
