/*
 * Lists the signed-in player's friends ranked by today's match results. initContentView stops
 * unless a game and platform profile with openId and account are selected, builds a zone context
 * from them, sets up the list and requests the ranking 200 ms later. The response fills
 * FriendRankAdapter, and the entry whose openid matches the player is also bound to a row pinned
 * at the bottom of the screen. Tapping a friend opens that friend's match report in the player's
 * own area and platform, and tapping one's own entry closes this screen.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.protocol.cfm_game_proxy_protos.FriendRankInfo;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.qtl.ui.util.UIUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserTodayFriendMatchInfoRankProtocol;
import com.tencent.qt.sns.mobile.battle.view.MobileFriendMacthRankItem;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.tgp.component.pageable.IListAdapter;
import com.tencent.tgp.network.ProtocolCallback;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MobileBattleFriendsMacthRankActivity extends TitleBarActivity {

    @InjectView(R.id.xListView)
    private QTListView listView;
    @InjectView(R.id.root_view)
    private FrameLayout rootView;

    private QTListViewHeader refreshHeader;
    private FriendRankAdapter adapter;
    private View rankItemView;
    private MobileFriendMacthRankItem rankItem;
    private AccountRole.GameProfile gameProfile;
    private AccountRole.PlatProfile platProfile;
    private UserMobileZoneContextEx userZoneContext;

    /**
     * Reloads the ranking on pull-to-refresh. initList disables both pull refresh and pull load,
     * so this listener only fires if they are turned back on.
     */
    private QTListView.IXListViewListener refreshListener = new QTListView.IXListViewListener() {
        @Override
        public void onLoadMore() {

        }

        @Override
        public void onRefresh() {
                loadRankData();
        }
    };

    /**
     * The intent adds no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MobileBattleFriendsMacthRankActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_friends_match_rank_activity_layout;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        gameProfile = AuthorizeSession.getInstance().getSelectedGameProfile();
        platProfile = AuthorizeSession.getInstance().getSelectedPlatProfile();

        // loadRankData sends openId and account, so without them there is no request to make and
        // the screen closes.
        if(gameProfile == null || platProfile == null || platProfile.openId == null || platProfile.account == null) {
            finish();
            return;
        }

        this.userZoneContext = new UserMobileZoneContextEx(gameProfile);

        initList();

        // The first load runs 200 ms later on the main looper, after initContentView returns.
        MainLooper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRankData();
            }
        }, 200);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // This activity is both the injection target and the view source, so the injected fields
        // are set before initContentView uses them.
        InjectUtil.inject(this, this);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("好友战单排行");
    }

    private void initList() {
        // Runs the superclass's initData here rather than at a separate step.
        super.initData();
        refreshHeader = listView.getRefreshHeader();
        refreshHeader
                .setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(refreshListener);

        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        adapter = new FriendRankAdapter(activity);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions count header views. For example, with one header, position 1 maps
                // to adapter index 0, and taps on the header itself are ignored.
                if(position >= listView.getHeaderViewsCount()) {
                    CFMTAHelper.reportEvent("手游战绩_今日战单_好友战单点击", (Properties) null);
                    position = position - listView.getHeaderViewsCount();
                    FriendRankInfo rankInfo = adapter.getRankInfo(position);
                    if(rankInfo != null) {
                        // The player's own entry closes this screen instead of opening a report.
                        if(!TextUtils.isEmpty(rankInfo.friend_game_openid) && rankInfo.friend_game_openid.equals(platProfile.openId)) {
                            finish();
                        }else {
                            // The friend is looked up with the viewer's areaId and platId, since
                            // the rank entry supplies only an openid.
                            UserMobileZoneContext zoneContext = new UserMobileZoneContext(rankInfo.friend_game_openid, userZoneContext.areaId, userZoneContext.platId);
                            String headUrl = rankInfo.head_url;
                            if (headUrl != null) {
                                try {
                                    // If the head URL has a malformed escape, decoding throws and
                                    // headUrl keeps its raw value.
                                    headUrl = URLDecoder.decode(headUrl);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                            UserMobileZoneContextEx zoneContextEx = UserMobileZoneContextEx.newBuilder(zoneContext)
                                    .setRoleNickName(ByteStringUtils.utf8OrEmpty(rankInfo.nick_name))
                                    .setAreaName(userZoneContext.areaName)
                                    .setHeadUrl(headUrl)
                                    .setRankName(ByteStringUtils.utf8OrEmpty(rankInfo.rankname))
                                    .setLevel(rankInfo.level.intValue())
                                    .build();

                            MobileTodayMacthInfoReportActivity.launch(activity, zoneContextEx, 2);
                        }
                    }
                }
            }
        });

        // A standalone item view, 60 dp tall and pinned to the bottom of the root layout. It is
        // filled with the player's own entry after each load.
        rankItem = new MobileFriendMacthRankItem(activity);
        rankItemView = rankItem.bindView(null, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceManager.dpToPx(activity, 60));
        params.gravity = Gravity.BOTTOM;
        rootView.addView(rankItemView, params);
    }


    private void loadRankData() {
         showProgressDialog();
        MobileBattleUserTodayFriendMatchInfoRankProtocol.Param param = new MobileBattleUserTodayFriendMatchInfoRankProtocol.Param();
        param.areaId = gameProfile.getAreaId();
        param.gameOpenid = platProfile.openId;
        param.platType = NumberUtils.getIntValue(gameProfile.getPlatId());
        param.uuid = platProfile.account;

        new MobileBattleUserTodayFriendMatchInfoRankProtocol().request(param, new ProtocolCallback<MobileBattleUserTodayFriendMatchInfoRankProtocol.Result>() {
            @Override
            public void onSuccess(MobileBattleUserTodayFriendMatchInfoRankProtocol.Result result) {
                dismissProgressDialog();
                if(result != null) {
                    // The response list replaces the adapter's list as is, including null, which
                    // getCount treats as empty.
                    adapter.setRankList(result.friendRankInfoList);

                    if(result.friendRankInfoList != null) {
                        // Every entry is checked. If more than one matches the player's openid,
                        // the last one is the one shown in the bottom row.
                        for(int i = 0; i < result.friendRankInfoList.size(); ++i) {
                            FriendRankInfo info = result.friendRankInfoList.get(i);
                            if(!TextUtils.isEmpty(info.friend_game_openid) && info.friend_game_openid.equals(param.gameOpenid)) {
                                rankItem.bindData(info);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgressDialog();
                // Only a non-empty error message is shown. Otherwise the failure just closes the
                // progress dialog.
                if(!TextUtils.isEmpty(msg)) {
                    UIUtil.showToast(activity, msg);
                }
            }
        });
    }

    static class FriendRankAdapter extends BaseAdapter implements IListAdapter {
        private Context context;
        List<FriendRankInfo> rankList = new ArrayList<FriendRankInfo>();

        public FriendRankAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return rankList != null ? rankList.size() : 0;
        }

        /**
         * Returns null when the list is null or the position is negative.
         */
        public FriendRankInfo getRankInfo(int position){
            return (rankList != null && position >= 0) ? rankList.get(position) : null;
        }
        @Override
        public Object getItem(int position) {
            return getRankInfo(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            FriendRankInfo info = getRankInfo(position);
            // A new item helper is made for each call, and the recycled view is passed to
            // bindView, which returns the view to show.
            MobileFriendMacthRankItem item = new MobileFriendMacthRankItem(context);
            return item.bindView(view, info);
        }

        /**
         * Stores the caller's list reference and redraws the list.
         */
        public void setRankList(List rankList) {
            this.rankList = rankList;
            notifyDataSetChanged();
        }
    }
}
