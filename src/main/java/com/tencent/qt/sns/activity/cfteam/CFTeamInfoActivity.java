/*
 * Shows one team's header and its member list, split into three levels of subgroups that are
 * chosen with cascading spinners. start passes the team name, area and team id; initData fills the
 * header from the cached detail and asks TeamInfoManager for the member summary. When
 * memberListener.onMemberSummary receives the TeamStructure, it builds the spinners and loads the
 * first page of members for the default bottom unit, and onMemberList appends each page to the
 * shared members list. A pull-to-load-more goes through the handler, which waits 2 seconds and
 * then requests the next page for the selected bottom unit. A scroll listener slides the floating
 * header up as the list scrolls, and onDestroy cancels the pending message and detaches the
 * listener.
 */
package com.tencent.qt.sns.activity.cfteam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFBottomTeamInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFMiddleTeamInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFTopTeamInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_err_code;
import com.tencent.qt.base.share.utils.NetUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.CustomSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CFTeamInfoActivity extends TitleBarActivity {
    private TextView leaderView;
    private TextView idView;
    private TextView detailView;
    private TextView activeView;
    private TextView levelView;
    private CustomSpinner companySpinner;
    @InjectView(viewId = R.id.list_member)
    private QTListView memberListView;
    private WingTeamMemberAdapter memberAdapter;
    /**
     * This list is the adapter's data. It is cleared when loadMembers refreshes and grows with
     * each page in onMemberList.
     */
    private List<TeamMemberInfo> members = new ArrayList<>();
    /**
     * This is the real header from the activity layout, drawn over the list and moved with
     * translationY. The list itself only gets a placeholder header so that its rows start below
     * it.
     */
    private View headerView;
    private Handler handler;
    /**
     * headerHeight and tabHeight are pixel values computed in initData. They are used by
     * computeScrollOffset and to set the translation limit.
     */
    private int headerHeight;
    private int tabHeight;
    /**
     * Holds -headerHeight, so the floating header never moves up by more than its own height.
     */
    private int scrollOffsetLimit;
    private TeamStructure teamStructure;

    private int teamId;
    private int areaId;
    private CustomSpinner battalionSpinner;
    private CustomSpinner squadSpinner;
    /**
     * topTeamInfo, middleTeamInfo and bottomTeamInfo hold the current selection at each level.
     * bottomTeamInfo.bottomunit is the key used for member queries. The member adapter also
     * compares each member against the commanderusn of these three selections to label their role.
     */
    private CFTopTeamInfo topTeamInfo;
    private CFMiddleTeamInfo middleTeamInfo;
    private CFBottomTeamInfo bottomTeamInfo;
    private SpinnerAdapter2 topAdapter;
    /**
     * This list and the two below it are reused; the fill methods clear and refill them in place,
     * and the spinner adapters display them.
     */
    private List<String> topNames = new ArrayList<String>();

    private SpinnerAdapter2 middleAdapter;
    private List<String> middleNames = new ArrayList<String>();

    private SpinnerAdapter2 bottomAdapter;
    private List<String> bottomNames = new ArrayList<String>();

    private TeamInfoManager teamInfoManager = TeamInfoManager.getInstance();

    /**
     * initData reads the extras back under these same keys. A missing id defaults to 0.
     */
    public static void start(Context context, String teamName, int areaId, int teamId) {
        Intent intent = new Intent(context, CFTeamInfoActivity.class);
        intent.putExtra("TeamName", teamName);
        intent.putExtra("TeamId", teamId);
        intent.putExtra("AreaId", areaId);
        context.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.injectViews(this, this);
        // The header is looked up in the activity layout, not in the list. initHeaderViews then
        // finds the header's child views inside it.
        headerView = findViewById(R.id.header);
    }

    @Override
    protected void initContentView()
    {
        super.initContentView();
    }


    @Override
    public void onDestroy() {
        // Removes any pending delayed load-more, so the handler cannot call loadMembers after the
        // activity is gone.
        if (handler != null) {
            handler.removeMessages(1);
        }
        // Clearing the listener removes the manager's reference to this activity, so later query
        // results no longer reach it.
        teamInfoManager.setTeamMemberListener(null);
        super.onDestroy();
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cfteam_info;
    }


    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        addLeftTextButton("公告", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnnouncement();
                MtaHelper.traceEvent("我的战队-公告点击次数", (Properties) null);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // initHeaderViews assigns the header TextViews and spinners and adds the list's placeholder
        // header. It must run before detailView, showTeamDetail and setAdapter below use them.
        initHeaderViews();

        headerHeight = DeviceManager.dpToPx(this, 150.0F);
        tabHeight = DeviceManager.dpToPx(this, 91.0F);
        // Used in onScroll as the lower bound of the header translation.
        scrollOffsetLimit = -headerHeight;

        Intent intent = getIntent();
        teamId = intent.getIntExtra("TeamId",0);
        areaId = intent.getIntExtra("AreaId",0);
        String teamName = intent.getStringExtra("TeamName");
        setTitle(teamName);

        detailView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                CFTeamDetailActivity.start(CFTeamInfoActivity.this);
                MtaHelper.traceEvent("我的战队-战队详情点击次数");
            }
        });

        // The header is filled from whatever detail is cached. If none is cached, it keeps its
        // layout defaults.
        CFTeamDetail teamDetail = teamInfoManager.getTeamDetail();
        if (teamDetail != null) {
            showTeamDetail(teamDetail);
        }
        memberAdapter = new WingTeamMemberAdapter();
        memberListView.setAdapter(memberAdapter);
        // Loading more is enabled and refresh is disabled, which is why listViewListener.onRefresh
        // does nothing.
        memberListView.setPullLoadEnable(true);
        memberListView.setPullRefreshEnable(false);
        memberListView.setXListViewListener(listViewListener);
        memberListView.setOnItemClickListener(itemClickListener);
        memberListView.setFooterDividersEnabled(false);
        memberListView.setHeaderDividersEnabled(false);
        memberListView.setOnScrollListener(scrollListener);
        memberAdapter.setData(members);

        teamInfoManager.setTeamMemberListener(memberListener);
        // The result arrives in memberListener.onMemberSummary. No spinners or members exist until
        // that callback succeeds.
        teamInfoManager.queryMemberSummary(AuthorizeSession.getInstance().getSessionId(), areaId, teamId);

        // A Handler built with no arguments is bound to the looper of the thread running initData.
        // Message 1 first stops the list's loading indicators, then requests the next page
        // (isRefresh false) for the unit currently selected.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (memberListView != null) {
                        memberListView.stopRefresh();
                        memberListView.stopLoadMore();
                    }
                    if (bottomTeamInfo != null) {
                        loadMembers(bottomTeamInfo.bottomunit, false);
                    }
                }
            }
        };
    }

    private void initHeaderViews() {
        // The placeholder reserves space at the top of the list for the floating header. The click
        // handler counts it through getHeaderViewsCount.
        View headerHolder = LayoutInflater.from(this).inflate(R.layout.view_team_header_holder, null);
        memberListView.addHeaderView(headerHolder);

        leaderView = (TextView) headerView.findViewById(R.id.tv_leader);
        idView = (TextView) headerView.findViewById(R.id.tv_id);
        detailView = (TextView) headerView.findViewById(R.id.tv_detail);
        activeView = (TextView) headerView.findViewById(R.id.tv_active);
        levelView = (TextView) headerView.findViewById(R.id.tv_level);
        companySpinner = (CustomSpinner) headerView.findViewById(R.id.sp_company);
        battalionSpinner = (CustomSpinner) headerView.findViewById(R.id.sp_dadui);
        squadSpinner = (CustomSpinner) headerView.findViewById(R.id.sp_zhongdui);
    }


    private void showAnnouncement () {
        CFTeamDetail teamDetail = teamInfoManager.getTeamDetail();
        if (teamDetail != null) {
            // An empty notice shows a fixed fallback message instead. Nothing is shown if no
            // detail is cached.
            if ( teamDetail.notice.isEmpty()) {
                UIUtil.showNoButtonDialog(this, "战队公告", "战队暂未设置公告");
            } else {
                UIUtil.showNoButtonDialog(this, "战队公告", teamDetail.notice);
            }

        }
    }
    /**
     * Builds three cascading spinners from teamStructure, so it needs a non-null structure and is
     * only called from onMemberSummary. Choosing a top item refills the middle list, and choosing
     * a middle item refills the bottom list. Choosing a bottom item reloads the members only when
     * its unit differs from the one already loaded.
     */
    private void initSpinners() {

        // 连队
        topAdapter = new SpinnerAdapter2();
        fillTopNames(teamStructure.topTeams, topNames);
        topAdapter.setData(topNames);
        companySpinner.setAdapter(topAdapter);
        // The starting selection at each level comes from the indexes in TeamStructure.
        companySpinner.setSelection(teamStructure.topTeamIndex, true);
        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (teamStructure != null && teamStructure.topTeams != null && position >= 0 && position < teamStructure.topTeams.size()) {
                    topTeamInfo = teamStructure.topTeams.get(position);
                    fillBattalionNames(topTeamInfo, middleNames);
                    // The adapter is detached and re-attached so that the spinner reads the
                    // refilled middleNames again.
                    battalionSpinner.setAdapter(null);
                    battalionSpinner.setAdapter(middleAdapter);
                    middleAdapter.setData(middleNames);
                    middleAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 大队
        middleAdapter = new SpinnerAdapter2();
        // The first battalion names come from teamStructure.topTeam, because topTeamInfo is only
        // assigned after this method returns.
        fillBattalionNames(teamStructure.topTeam, middleNames);
        middleAdapter.setData(middleNames);
        battalionSpinner.setAdapter(middleAdapter);
        battalionSpinner.setSelection(teamStructure.middleTeamIndex, true);
        battalionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (topTeamInfo != null && topTeamInfo.item_list != null && position >= 0 && position < topTeamInfo.item_list.size()) {
                    middleTeamInfo = topTeamInfo.item_list.get(position);
                    fillSquadNames(middleTeamInfo, bottomNames);
                    squadSpinner.setAdapter(null);
                    squadSpinner.setAdapter(bottomAdapter);
                    bottomAdapter.setData(bottomNames);
                    bottomAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 中队
        bottomAdapter = new SpinnerAdapter2();
        fillSquadNames(teamStructure.middleTeam, bottomNames);
        bottomAdapter.setData(bottomNames);
        squadSpinner.setAdapter(bottomAdapter);
        squadSpinner.setSelection(teamStructure.bottomTeamIndex,true);
        squadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (middleTeamInfo != null && middleTeamInfo.item_list != null && position >=0 && position < middleTeamInfo.item_list.size()) {
                    CFBottomTeamInfo chosen = middleTeamInfo.item_list.get(position);
                    // Choosing the unit that is already loaded does nothing. This avoids clearing
                    // and reloading the same list, for example when the spinner reports the unit
                    // that onMemberSummary has just loaded.
                    if (bottomTeamInfo != null && chosen.bottomunit == bottomTeamInfo.bottomunit) {
                        return;
                    }
                    bottomTeamInfo = chosen;
                    // A different unit starts a refresh, so the old members are cleared before the
                    // first page of the new unit arrives.
                    loadMembers(bottomTeamInfo.bottomunit, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Each label is a fixed prefix plus seqnum, so seqnum 3 gives the prefix followed by "3". A
     * null list leaves names unchanged.
     */
    private void fillTopNames(List<CFTopTeamInfo> topTeamInfoList, List<String> names) {
        if (topTeamInfoList == null || names == null) return;
        names.clear();
        for (int i = 0; i < topTeamInfoList.size(); i++) {
            names.add("连队" + topTeamInfoList.get(i).seqnum);
        }
    }

    /**
     * topTeamInfo must be non-null. If item_list is null, names keeps its old entries instead of
     * being emptied.
     */
    private void fillBattalionNames(CFTopTeamInfo topTeamInfo, List<String> names) {
        if (topTeamInfo.item_list != null) {
            names.clear();
            for (int i = 0; i < topTeamInfo.item_list.size(); i++) {
                names.add("大队" + topTeamInfo.item_list.get(i).seqnum);
            }
        }
    }

    /**
     * The parameter is a middle-level info despite its name. It follows the same rules as
     * fillBattalionNames, one level down.
     */
    private void fillSquadNames(CFMiddleTeamInfo topTeamInfo, List<String> names) {
        if (topTeamInfo.item_list != null) {
            names.clear();
            for (int i = 0; i < topTeamInfo.item_list.size(); i++) {
                names.add("中队" + topTeamInfo.item_list.get(i).seqnum);
            }
        }
    }

    /**
     * Writes the same header values as CFTeamDetailActivity.bindDetail, limited to the leader, id,
     * activity and level lines.
     */
    private void showTeamDetail(CFTeamDetail teamDetail) {
        if (teamDetail != null) {

            leaderView.setText("队长：" + teamDetail.masterName);
            idView.setText("ID:" + teamDetail.clanKey);

            SpannableStringBuilder tmpSb = new SpannableStringBuilder("活跃度：");
            int start = tmpSb.length();
            tmpSb.append("" + teamDetail.activePoint);
            int end = tmpSb.length();
            tmpSb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_normal_coin)),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            activeView.setText(tmpSb);

            SpannableStringBuilder tmpSb2 = new SpannableStringBuilder("战队等级：");
            int start2 = tmpSb2.length();
            tmpSb2.append(teamDetail.clanLevel);
            int end2 = tmpSb2.length();
            tmpSb2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_normal_coin)),start2,end2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            levelView.setText(tmpSb2);

        }
    }

    @ContentView(layoutId = R.layout.spinner_team_item)
    public static class SpinnerItemViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.tv_content)
        TextView contentView;

    }

    /**
     * Every item is drawn in black. The closed spinner and its drop-down list use the same row
     * view.
     */
    static class SpinnerAdapter2 extends ListAdapter<SpinnerItemViewHolder, String> {

        @Override
        public void bindView(SpinnerItemViewHolder viewHolder, final String item, final int position) {
            if (item != null) {
                viewHolder.contentView.setText(item);
                viewHolder.contentView.setTextColor(Color.parseColor("#000000"));
            }
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The drop-down rows reuse getView, so they are bound with bindView exactly like the
            // selected item.
            View view = super.getView(position, convertView, parent);
            return view;
        }

    }

    /**
     * When there is no network, this shows a toast and queries nothing, so the current list stays.
     * Pull-to-load is turned back on here because onMemberList turns it off when the last page
     * arrives. A refresh clears the list first, so the incoming pages are appended to an empty
     * list.
     */
    private void loadMembers(int bottomUnit, boolean isRefresh) {
        if (NetUtil.isConnected() == false) {
            UIUtil.showToastResource(this, R.string.msg_network_error, false);
            return;
        }

        if (memberListView != null) {
            memberListView.setPullLoadEnable(true);
        }
        if (isRefresh) {
            members.clear();
            memberAdapter.notifyDataSetChanged();
        }
        teamInfoManager.queryMemberList(AuthorizeSession.getInstance().getSessionId(),
                teamId, areaId, bottomUnit, isRefresh);
    }

    class WingTeamMemberAdapter extends ListAdapter<TeamMemberViewHolder, TeamMemberInfo> {

        @Override
        public void bindView(TeamMemberViewHolder viewHolder, final TeamMemberInfo item, final int position) {

            if (item != null) {
                // Masking with 0xFFFFFFFFL keeps the low 32 bits as a non-negative long, so an int
                // uin of -1 compares as 4294967295 against the unsigned userId.
                if (item.userId == (AuthorizeSession.getInstance().getUin() & 0xFFFFFFFFL)) {
                    viewHolder.nicknameText.setTextColor(getResources().getColor(R.color.text_normal_coin));
                    viewHolder.contributionText.setTextColor(getResources().getColor(R.color.text_normal_coin));
                    viewHolder.occupationText.setTextColor(getResources().getColor(R.color.text_normal_coin));
                } else {
                    viewHolder.nicknameText.setTextColor(getResources().getColor(R.color.text_normal_dark_gray));
                    viewHolder.contributionText.setTextColor(getResources().getColor(R.color.text_normal_dark_gray));
                    viewHolder.occupationText.setTextColor(getResources().getColor(R.color.text_normal_dark_gray));
                }
                // The first match wins, in this order: the selected top unit's commander, then the
                // middle unit's, the bottom unit's, and finally the whole team's. A member who
                // commands several of these is labelled with the first one found.
                if (topTeamInfo != null && item.userId == (topTeamInfo.commanderusn & 0xFFFFFFFFL)) {
                    viewHolder.occupationText.setText("连队队长");
                } else if (middleTeamInfo != null && item.userId == (middleTeamInfo.commanderusn & 0xFFFFFFFFL)) {
                    viewHolder.occupationText.setText("大队队长");
                } else if (bottomTeamInfo != null && item.userId == (bottomTeamInfo.commanderusn & 0xFFFFFFFFL)) {
                    viewHolder.occupationText.setText("中队队长");
                } else if (teamStructure != null && item.userId == (teamStructure.commanderUsn & 0xFFFFFFFFL)) {
                    viewHolder.occupationText.setText("战队队长");
                } else {
                    viewHolder.occupationText.setText("战队成员");
                }

                if (item.avatarUrl != null && !item.avatarUrl.isEmpty()) {
                    TGPImageLoader.displayImage(item.avatarUrl, viewHolder.rankIcon);
                }
                if (item.nickname != null) {
                    viewHolder.nicknameText.setText(item.nickname);
                }
                viewHolder.contributionText.setText(""+item.contribution);

                // Tapping the nickname opens the same profile as tapping the row.
                viewHolder.nicknameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfoActivity.startUserInfoByUinAndSource(CFTeamInfoActivity.this, item.userId,"战队页面");
                    }
                });
            }
        }
    }

    private QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // Removing the pending message before sending a new one merges repeated load-more
            // triggers into one request, made 2000 ms after the last trigger.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (memberListView == null) {
                return;
            }
            // Positions below the header count belong to the placeholder header, and subtracting
            // the count gives the adapter index. With one header, position 3 maps to member 2.
            if (position < memberListView.getHeaderViewsCount()) {
                return;
            }
            TeamMemberInfo teamMemberInfo = memberAdapter.getItem(position - memberListView.getHeaderViewsCount());
            if (teamMemberInfo != null) {
                UserInfoActivity.startUserInfoByUinAndSource(CFTeamInfoActivity.this, teamMemberInfo.userId,"战队页面");
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The header moves up by the scroll offset but never by more than headerHeight. An
            // offset of 0 leaves it in place.
            int offset = computeScrollOffset(view);
            ViewHelper.setTranslationY(headerView, Math.max(-offset, scrollOffsetLimit));
        }
    };

    /**
     * Estimates how far the list has scrolled by assuming every row has the height of the visible
     * child at index 1. While position 0 is still the first visible item, the result is 0. For
     * example, with first visible position 2, row height 100, top -40, headerHeight 450 and
     * tabHeight 273, the result is 200 + 40 + 723 = 963, which onScroll clamps to -450.
     */
    private int computeScrollOffset(AbsListView listView) {
        int result = 0;
        View childAt = listView.getChildAt(1);
        if (childAt != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = childAt.getTop();
            if (firstVisiblePosition >= 1) {
                result = (firstVisiblePosition) * childAt.getHeight() + -top + (headerHeight + (tabHeight));
            }
        }
        return result;
    }

    private TeamInfoManager.OnTeamMemberListener memberListener = new TeamInfoManager.OnTeamMemberListener() {

        @Override
        public void onMemberSummary(int errCode, TeamStructure teamStructure2) {
            // A zero code stores the structure, builds the spinners, copies the default selection
            // at each level, and loads the first page for the default bottom unit. Any other code
            // only shows a toast, and the screen stays empty.
            if (errCode == 0) {
                teamStructure = teamStructure2;
                initSpinners();
                // These are set after initSpinners, so the bottom spinner's equality check sees
                // the unit loaded just below.
                bottomTeamInfo = teamStructure.bottomTeam;
                middleTeamInfo = teamStructure.middleTeam;
                topTeamInfo = teamStructure.topTeam;
                loadMembers(bottomTeamInfo.bottomunit, true);
            } else {
                UIUtil.showToastResource(CFTeamInfoActivity.this, R.string.msg_network_error, false);
            }
        }

        @Override
        public void onMemberList(int errCode, List<TeamMemberInfo> teamMembers, boolean isNoMore, boolean hasMore) {
            if (errCode == 0
                    || errCode == cf_data_proxy_err_code.ERR_CODE_QUERY_CF_USER_END_NO_DATA.getValue()) {
                if (teamMembers != null) {
                    members.addAll(teamMembers);
                    // The growing list is passed to the adapter again before it is notified, so
                    // the adapter shows the newly appended page.
                    memberAdapter.setData(members);
                    memberAdapter.notifyDataSetChanged();
                }
                if (isNoMore) {
                    memberListView.setPullLoadEnable(false);
                }
            } else {
                UIUtil.showToastResource(CFTeamInfoActivity.this, R.string.msg_network_error, false);
            }
        }
    };
}
