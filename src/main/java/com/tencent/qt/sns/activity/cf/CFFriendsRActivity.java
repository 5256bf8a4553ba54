/*
 * Lists the signed-in user's game friends for one selected game area, with each friend's nickname,
 * default avatar and online state, plus a team entry when the user has a team there. Picking an
 * area in areaLayout drives everything: it stores the area, asks TeamInfoManager for team info,
 * and reads the friend list from DataCenter, whose dataListener redraws the list when later data
 * arrives. Nicknames are fetched through gameInfoProfile in batches and kept in nickCache; this
 * activity is its listener, getting onNickList replies and onError failures that trigger limited
 * retries. Tapping a row opens a chat, tapping an avatar opens the profile.
 */
package com.tencent.qt.sns.activity.cf;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.alg.util.PreferenceUtils;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFUserInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.cfteam.CFTeamInfoActivity;
import com.tencent.qt.sns.activity.cfteam.TeamInfoManager;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.activity.user.view.GameAreaLayout;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.CFGameFriendsList;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.AccountProfile;
import com.tencent.qt.sns.profile.UuidToGameInfoProfile;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class CFFriendsRActivity extends TitleBarActivity implements UuidToGameInfoProfile.OnQueryGameNickListener {
    /**
     * Preference key, stored per session id, holding the area to start with; initData reads it
     * with a default of 0.
     */
    private static String defaultAreaIdKey = "default_area_id_key";
    GameFriendsAdapter adapter;
    public GameAreaLayout areaLayout;
    /** 玩家列表控件 **/
    private QTListView friendsListView;
    private RelativeLayout teamEntrance;
    private TextView teamNameView;
    private GameAreaEx selectedArea;
    /** 数据 **/
    CFGameFriendsList friendsList = null;
    /**
     * Currently selected area id; while it is 0, bindView fills nothing and requestMissingNicks
     * queries nothing.
     */
    int areaId = 0;
    /** 分页 **/
    final int pageSize = 25;
    /**
     * Nicknames keyed by uuid followed directly by the area id, e.g. uuid abc in area 12 is stored
     * under abc12, so one friend can hold a nickname per area.
     */
    private HashMap<String, String> nickCache = new HashMap<String, String>();
    UuidToGameInfoProfile gameInfoProfile = new UuidToGameInfoProfile();
    private TeamInfoManager teamInfoManager = TeamInfoManager.getInstance();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cfgame_friends;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        friendsListView = (QTListView) findViewById(R.id.xList);
        this.teamEntrance = ((RelativeLayout) findViewById(R.id.rl_team_entrance));
        this.teamNameView = ((TextView) findViewById(R.id.tv_team_name));
        this.areaLayout = ((GameAreaLayout) findViewById(R.id.gamecard_area));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        gameInfoProfile.setListener(this);

        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // List positions include header rows, so the header count is subtracted before
                // indexing the adapter.
                String uuid = adapter.getItem(position
                        - friendsListView.getHeaderViewsCount());

                // The name may still be null if its nickname reply has not arrived.
                String name = nickCache.get(uuid + areaId);

                // No chat opens before an area has been selected, since the area id and name come
                // from selectedArea.
                if (selectedArea != null) {
                    ChatActivity.startFromGame(CFFriendsRActivity.this, uuid, name, selectedArea.areaId, selectedArea.areaName);
                }
            }

        });
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        MtaHelper.traceEvent("查看游戏好友列表", (Properties) null);
    }

    /**
     * On success the shared manager first re-reads that area, then the list is redrawn from
     * friendsList.
     */
    DataCenter.DataListener dataListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            if (state == BaseCacheData.DataState.DataStateSUCCESS) {
                CFGameFriendsList _data = (CFGameFriendsList) data;
                CFGameFriendsManager.getInstance().refreshArea(_data.getAreaId());
                refreshFriendList();
            }
            // The progress dialog is dismissed for every state, not only success.
            dismissProgressDialog();
        }

        @Override
        public void onError(int errorCode) {
            dismissProgressDialog();
            UIUtil.showToast(CFFriendsRActivity.this, "查询游戏好友超时", false);
        }
    };

    private void refreshFriendList() {
        // Null or empty data shows the empty hint; either way the adapter is given friendsList and
        // nickname lookup starts for rows without one.
        if (friendsList == null || friendsList.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        adapter.setData(friendsList);
        adapter.notifyDataSetChanged();
        requestMissingNicks();
    }

    @Override
    protected void initData() {
        super.initData();
        showEmptyHint(getResources().getString(R.string.cf_game_list_null));
        // Starts from the area saved for this session, or 0 when none was saved; onAreaChanged
        // replaces it once an area is picked.
        areaId = new PreferenceUtils(CFContext.getContext(), AuthorizeSession.getInstance().getSessionId()).getInt(defaultAreaIdKey, 0);
        String title = getString(R.string.cf_game_friends);
        setTitle(title);

        adapter = new GameFriendsAdapter();
        friendsListView.setPullRefreshEnable(false);
        friendsListView.setPullLoadEnable(false);
        friendsListView.setAdapter(adapter);

        // Team replies from the shared manager show the team entry with its name and a click that
        // opens that team, or hide it when there is no team.
        teamInfoManager.setCFTeamListener(new TeamInfoManager.OnCFTeamListener() {
            @Override
            public void onTeamInfo(boolean hasTeam, final String teamName, String captainUuid, final int teamId, int teamAreaId) {
                if (hasTeam && teamEntrance != null) {
                    teamEntrance.setVisibility(View.VISIBLE);
                    teamNameView.setText("战队：" + teamName);
                    teamEntrance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // areaId is read at click time, so it is the area selected then, which
                            // can differ from teamAreaId.
                            openTeamInfo(teamName, areaId, teamId);
                        }
                    });
                } else if (!hasTeam && teamEntrance != null) {
                    teamEntrance.setVisibility(View.GONE);
                }
            }
        });

        areaLayout.loadAreas(AuthorizeSession.getInstance().getSessionId(), new CommonCallback<List<GameAreaEx>>() {
            @Override
            public void onResult(boolean b, List<GameAreaEx> gameAreaExs) {
                // The area bar shows only when loading succeeded with at least one area; the empty
                // hint is refreshed either way.
                if (b && gameAreaExs.size() > 0) {
                    areaLayout.setVisibility(View.VISIBLE);
                } else {
                    areaLayout.setVisibility(View.GONE);
                }
                if (friendsList == null || friendsList.size() <= 0) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
            }
        });

        areaLayout.setOnSelectedListener(new GameAreaLayout.OnSelectedListener() {
            @Override
            public void onAreaChanged(GameAreaEx newArea, GameAreaEx oldArea) {
                selectedArea = newArea;
                areaId = newArea.areaId;

                teamInfoManager.queryTeamInfo(AuthorizeSession.getInstance().getSessionId(), areaId);
                // friendsList takes what getCFGameFriends returns now; dataListener handles what
                // it reports later.
                friendsList = DataCenter.getInstance().getCFGameFriends(newArea.areaId, dataListener);
                if (friendsList == null || friendsList.size() == 0) {
                    // The progress dialog shows only when the list is empty and the network is
                    // reachable, so offline the empty hint appears without a dialog.
                    if (NetworkHelper.sharedHelper().getNetworkStatus() != NetworkHelper.NetworkStatus.NetworkNotReachable) {
                        showProgressDialog();
                    }
                }
                refreshFriendList();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The TeamInfoManager instance is shared, so its listener is cleared to stop team replies
        // reaching this finished screen.
        teamInfoManager.setCFTeamListener(null);
        super.onDestroy();
    }

    private void openTeamInfo(String teamName, int areaId, int teamId) {
        CFTeamInfoActivity.start(this, teamName, areaId, teamId);
        MtaHelper.traceEvent("我的战队点击次数", (Properties) null);
    }

    /**
     * Does nothing until an area above 0 is set and the list has entries; then it gathers the
     * friends whose uuid plus areaId key has no nickname yet.
     */
    private void requestMissingNicks() {
        if (areaId > 0 && friendsList != null && friendsList.size() != 0) {
            ArrayList<String> uuids = new ArrayList<String>();
            for (String uuid : friendsList) {
                if (nickCache.get(uuid + areaId) == null) {
                    uuids.add(uuid);
                }
            }

            // Batches are counted by rounding up: 60 missing ids give 60/25 = 2 plus 1 for the
            // remainder 10, so three queries cover positions 0 to 24, 25 to 49 and 50 to 59.
            int blockSize = uuids.size() / pageSize;
            if (uuids.size() % pageSize != 0)
                blockSize++;
            for (int i = 0; i < blockSize; i++) {
                // The end is capped at the list size, so the last batch may be shorter than
                // pageSize.
                List<String> _uuids = uuids.subList(
                        Math.min(i * pageSize,
                                uuids.size() - 1),
                        Math.min((i + 1) * pageSize, uuids.size()));
                if (_uuids.size() > 0) {
                    gameInfoProfile.queryGameNicks(
                            _uuids,
                            areaId);
                }
            }
            // 向服务器端查询无缓存的id信息
            if (uuids.size() > 0) {
                gameInfoProfile.queryGameNicks(
                        uuids,
                        areaId);
            } else
                failCount = 0;
        }

    }

    /**
     * Stores each returned nickname under uuid plus the area the query was made for, keeping the
     * first value when a key is already set; null entries are skipped.
     */
    @Override
    public void onNickList(List<CFUserInfo> nickList, int queryAreaId) {
        for (int i = 0; i < nickList.size(); i++) {
            CFUserInfo cfUserInfo = nickList.get(i);
            if (null != cfUserInfo) {
                String uuid = cfUserInfo.uuid;

                String nick = cfUserInfo.nick;

                if (nickCache.get(uuid + queryAreaId) == null) {
                    nickCache.put(uuid + queryAreaId, nick);
                }
            }
        }
        // 仍然是当前的idlist
        if (areaId == queryAreaId) {
            // Replies for an area no longer selected only fill the cache; otherwise rows redraw.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts nickname query failures; onError retries while the count is below 10, so at most nine
     * retries follow, and only a pass with nothing missing resets it.
     */
    int failCount = 0;

    @Override
    public void onError(int errorCode) {
        // 查询失败时有限次重试
        failCount++;
        if (failCount < 10) {
            requestMissingNicks();
        }
    }

    /*
     * 列表适配
     */
    @ContentView(layoutId = R.layout.listitem_contact_item)
    public static class ViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.content)
        ImageView avatar;
        @InjectView(viewId = R.id.contactitem_nick)
        TextView nickView;
        @InjectView(viewId = R.id.contactitem_catalog)
        TextView catalogView;
        @InjectView(viewId = R.id.contactitem_action_container)
        RelativeLayout actionContainer;
        @InjectView(viewId = R.id.contactitem_action_btn)
        Button actionButton;
    }

    /**
     * Opens the profile of the uuid that bindView stored in the avatar's tag; an untagged view
     * does nothing.
     */
    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String uuid = (String) v.getTag();
            if (uuid != null)
                UserInfoActivity.startUserInfoByUuid(CFFriendsRActivity.this, uuid);
        }
    };

    /**
     * Binds one uuid per row; rows are filled only while an area is selected.
     */
    class GameFriendsAdapter extends ListAdapter<ViewHolder, String> {
        @Override
        public void bindView(ViewHolder holder, String uuid,
                             int position) {
            holder.catalogView.setVisibility(View.GONE);
            if (areaId != 0) {
                String url = AccountProfile.defaultHeadAssetUrl(AccountProfile.headIndexForUuid(uuid));
                // The default icon is set before loading so a reused row does not keep the
                // previous friend's avatar while the new one loads.
                holder.avatar.setImageResource(R.drawable.image_default_icon);
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.getInstance().displayImage(url, holder.avatar);
                }
                holder.avatar.setClickable(true);
                holder.avatar.setOnClickListener(avatarClickListener);
                holder.avatar.setTag(uuid);
                // Rows whose nickname has not arrived show blank text until onNickList redraws the
                // list.
                String nickName = nickCache.get(uuid + areaId);
                if (nickName != null) {
                    holder.nickView.setText(nickName);
                } else {
                    holder.nickView.setText("");
                }

                holder.actionContainer.setVisibility(View.VISIBLE);
                holder.actionButton.setVisibility(View.VISIBLE);
                AndroidNewApi.setBackgroundCompat(holder.actionButton, null);
                // Online state comes from the loaded friends list; online is shown in the live
                // color, offline in the hint color.
                if (friendsList.isUserOnline(uuid)) {
                    holder.actionButton.setTextColor(getResources().getColor(
                            R.color.competition_live_color));
                    holder.actionButton.setText("在线");
                } else {
                    holder.actionButton.setTextColor(getResources()
                            .getColor(R.color.hint_text_color));
                    holder.actionButton.setText("离线");
                }
            }
        }
    }
}
