/*
 * Shows the members of one team, grouped in a three-level unit tree that the user walks with three
 * spinners, with headcounts in a header above the list. setupContent reads the team and area ids
 * from the intent, registers teamMemberListener and asks TeamInfoManager for the summary.
 * onMemberSummary fills the header, builds the spinners, takes the preselected units from the
 * TeamStructure and loads the chosen platoon's members. onMemberList appends each page to the
 * members list that MemberAdapter shows, and pulling up schedules another page through
 * refreshHandler. The selected* fields are shared by the spinner listeners, the handler and row
 * binding.
 */
package com.tencent.qt.sns.activity.cfteam;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFBottomTeamInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFMiddleTeamInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFTopTeamInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_err_code;
import com.tencent.qt.base.share.utils.NetUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 战队成员
 */
public class TeamMemberFragment extends CFFragment {

    /**
     * Both ids come from the launching intent and are passed to every TeamInfoManager query;
     * teamType holds the "AreaId" extra.
     */
    private int teamId;
    private int teamType;

    private ScrollZoomView scrollZoomView;
    /**
     * Only message 1 is used: onLoadMore posts it and onDestroy removes it.
     */
    private Handler refreshHandler;

    private RelativeLayout contentLayout;
    private Spinner companySpinner;
    private Spinner squadSpinner;
    private Spinner platoonSpinner;
    private QTListView memberListView;
    private QTListViewHeader refreshHeader;

    private MemberAdapter memberAdapter;
    /**
     * Rows of the member list: cleared when a new platoon is loaded with emptyList true, and
     * appended to by each onMemberList page.
     */
    private List<TeamMemberInfo> members = new ArrayList<>();

    private SpinnerItemAdapter companyAdapter;
    private List<String> companyNames = new ArrayList<>();

    private SpinnerItemAdapter squadAdapter;
    private List<String> squadNames = new ArrayList<>();

    private SpinnerItemAdapter platoonAdapter;
    private List<String> platoonNames = new ArrayList<>();

    private RelativeLayout headerLayout;
    private TextView viceLeaderText;
    private TextView unionText;
    private TextView bigLeaderText;
    private TextView midLeaderText;
    private TextView totalText;

    private TeamInfoManager teamInfoManager = TeamInfoManager.getInstance();
    /**
     * Set by onMemberSummary. The selected* fields hold the unit chosen at each level, and all
     * three must be non-null before rows are bound, because MemberAdapter reads each of them.
     */
    private TeamStructure teamStructure;
    private CFTopTeamInfo selectedTopTeam;
    private CFMiddleTeamInfo selectedMiddleTeam;
    private CFBottomTeamInfo selectedBottomTeam;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_team_member;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        // setupContent uses scrollZoomView directly, so this lookup has to have run before it.
        scrollZoomView = (ScrollZoomView) contentView.findViewById(R.id.test_szv);
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        // Inflated with no parent and attached only through scrollZoomView below.
        contentLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_team_member, null);
        memberListView = (QTListView)contentLayout.findViewById(R.id.list_member);

        companySpinner = (Spinner)contentLayout.findViewById(R.id.sp_company);
        squadSpinner = (Spinner)contentLayout.findViewById(R.id.sp_dadui);
        platoonSpinner = (Spinner)contentLayout.findViewById(R.id.sp_zhongdui);

        headerLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.table_organization, null);
        viceLeaderText = (TextView)headerLayout.findViewById(R.id.tv_vice);
        unionText = (TextView)headerLayout.findViewById(R.id.tv_union);
        bigLeaderText = (TextView)headerLayout.findViewById(R.id.tv_bigldr);
        midLeaderText = (TextView)headerLayout.findViewById(R.id.tv_midldr);
        totalText = (TextView)headerLayout.findViewById(R.id.tv_total);


        scrollZoomView.setContentView(contentLayout);
        // The organization-count header becomes the zoom view above the member list.
        scrollZoomView.setZoomView(headerLayout);
        scrollZoomView.setmListView(memberListView);
        scrollZoomView.setupLayout();

        memberAdapter = new MemberAdapter();
        memberListView.setAdapter(memberAdapter);
        // Only pull-up loading is active; onRefresh is empty, so enabling pull refresh would do
        // nothing.
        memberListView.setPullLoadEnable(true);
        memberListView.setPullRefreshEnable(false);
        memberListView.setXListViewListener(listViewListener);
        memberListView.setOnItemClickListener(itemClickListener);
        // Binds the still-empty members list; onMemberList calls setData again after each page.
        memberAdapter.setData(members);

        refreshHeader = memberListView.getRefreshHeader();
        if (refreshHeader != null) {
            refreshHeader.reset();
            refreshHeader.setHint("松开刷新", "松开刷新", "正在刷新");
            refreshHeader.setTime(System.currentTimeMillis());
            refreshHeader.setTimeContainerVisible(true);
        }

        // The team and its area come in the extras that CFTeamInfoActivity.start puts.
        teamId = getActivity().getIntent().getIntExtra("TeamId", 0);
        teamType = getActivity().getIntent().getIntExtra("AreaId", 0);

        // The listener is registered before the query so the summary response has somewhere to go;
        // onDestroy unregisters it.
        teamInfoManager.setTeamMemberListener(teamMemberListener);
        teamInfoManager.queryMemberSummary(AuthorizeSession.getInstance().getSessionId(), teamType, teamId);

        // Bound to the looper of the thread running setupContent. onLoadMore posts message 1
        // here after 2000 ms.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Stops both list indicators, then fetches the next page of the current platoon
                // with emptyList false, so the rows already loaded stay.
                if (message.what == 1) {
                    if (memberListView != null) {
                        memberListView.stopRefresh();
                        memberListView.stopLoadMore();
                    }

                    if (selectedBottomTeam != null) {
                        loadMembers(selectedBottomTeam.bottomunit, false);
                    }
                }
            }
        };
    }


    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the visible rows when the fragment returns to the foreground, so values such as
        // the own-row highlight are checked again against the current session.
        memberAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        // Dropping the pending message stops a delayed loadMembers from running after destruction,
        // and detaching the listener stops later query results from reaching this fragment.
        if (refreshHandler != null) {
            refreshHandler.removeMessages(1);
        }
        teamInfoManager.setTeamMemberListener(null);
        super.onDestroy();
    }

    /**
     * Counts are joined to "" because TextView.setText(int) would treat a bare int as a string
     * resource id. Nothing changes when the structure or its counts are null.
     */
    private void showTeamInfo(TeamStructure structure) {
        if (structure != null && structure.countInfo != null) {
            viceLeaderText.setText("" + structure.countInfo.viceLeaderCount);
            unionText.setText("" + structure.countInfo.unionCount);
            bigLeaderText.setText("" + structure.countInfo.bigLeaderCount);
            midLeaderText.setText("" + structure.countInfo.midLeaderCount);
            totalText.setText("" + structure.countInfo.totalCount);
        }
    }

    /**
     * Builds the cascade company → squad → platoon. Each level starts from the structure's
     * preselected unit and index. Choosing an item refills the names of the level below and
     * rebinds its adapter, and choosing a platoon reloads the member list from scratch. Needs
     * teamStructure set and the three spinners created.
     */
    private void initSpinners() {
        companyAdapter = new SpinnerItemAdapter();
        fillCompanyNames(teamStructure.topTeams, companyNames);
        companyAdapter.setData(companyNames);
        companySpinner.setAdapter(companyAdapter);
        companySpinner.setSelection(teamStructure.topTeamIndex, true);
        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Out-of-range positions are ignored. Detaching and reattaching the adapter makes
                // the spinner rebuild from the refilled squadNames.
                if (teamStructure != null && teamStructure.topTeams != null && position >= 0 && position < teamStructure.topTeams.size()) {
                    selectedTopTeam = teamStructure.topTeams.get(position);
                    fillSquadNames(selectedTopTeam, squadNames);
                    squadSpinner.setAdapter(null);
                    squadSpinner.setAdapter(squadAdapter);
                    squadAdapter.setData(squadNames);
                    squadAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        squadAdapter = new SpinnerItemAdapter();
        // Starts from the structure's preselected company rather than selectedTopTeam, which
        // onMemberSummary sets only after initSpinners returns.
        fillSquadNames(teamStructure.topTeam, squadNames);
        squadAdapter.setData(squadNames);
        squadSpinner.setAdapter(squadAdapter);
        squadSpinner.setSelection(teamStructure.middleTeamIndex, true);
        squadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (selectedTopTeam != null && selectedTopTeam.item_list != null && position >= 0 && position < selectedTopTeam.item_list.size()) {
                    selectedMiddleTeam = selectedTopTeam.item_list.get(position);
                    fillPlatoonNames(selectedMiddleTeam, platoonNames);
                    platoonSpinner.setAdapter(null);
                    platoonSpinner.setAdapter(platoonAdapter);
                    platoonAdapter.setData(platoonNames);
                    platoonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        platoonAdapter = new SpinnerItemAdapter();
        fillPlatoonNames(teamStructure.middleTeam, platoonNames);
        platoonAdapter.setData(platoonNames);
        platoonSpinner.setAdapter(platoonAdapter);
        platoonSpinner.setSelection(teamStructure.bottomTeamIndex, true);
        platoonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (selectedMiddleTeam != null && selectedMiddleTeam.item_list != null && position >= 0 && position < selectedMiddleTeam.item_list.size()) {
                    selectedBottomTeam = selectedMiddleTeam.item_list.get(position);
                    // A newly chosen platoon replaces the list: emptyList true clears members
                    // first.
                    loadMembers(selectedBottomTeam.bottomunit, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Each label is the prefix plus the unit's seqnum, e.g. seqnum 3 gives "连队3". names is cleared
     * only when topTeams is present, so a null list keeps the old labels.
     */
    private void fillCompanyNames(List<CFTopTeamInfo> topTeams, List<String> names) {
        if (topTeams != null && names != null) {
            names.clear();
            for (int i = 0; i < topTeams.size(); i++) {
                names.add("连队" + topTeams.get(i).seqnum);
            }
        }
    }

    /**
     * Same labelling for one company's squads. topTeam must be non-null, and a null item_list
     * keeps the previous names.
     */
    private void fillSquadNames(CFTopTeamInfo topTeam, List<String> names) {
        if (topTeam.item_list != null) {
            names.clear();
            for (int i = 0; i < topTeam.item_list.size(); i++) {
                names.add("大队" + topTeam.item_list.get(i).seqnum);
            }
        }
    }

    /**
     * Same labelling for one squad's platoons; middleTeam must be non-null.
     */
    private void fillPlatoonNames(CFMiddleTeamInfo middleTeam, List<String> names) {
        if (middleTeam.item_list != null) {
            names.clear();
            for (int i = 0; i < middleTeam.item_list.size(); i++) {
                names.add("中队" + middleTeam.item_list.get(i).seqnum);
            }
        }
    }

    /**
     * Without a connection only a toast appears and members is left as it was. Otherwise pull-load
     * is turned back on, because onMemberList turns it off after the last page. emptyList decides
     * whether members is cleared now and is also passed to queryMemberList; results arrive in
     * onMemberList.
     */
    private void loadMembers(int bottomUnit, boolean emptyList) {
        if (!NetUtil.isConnected()) {
            UIUtil.showToastResource(getActivity(), R.string.msg_network_error, false);
        } else {
            if (memberListView != null) {
                memberListView.setPullLoadEnable(true);
            }

            if (emptyList) {
                members.clear();
            }

            teamInfoManager.queryMemberList(AuthorizeSession.getInstance().getSessionId(), teamId, teamType, bottomUnit, emptyList);
        }
    }


    /**
     * 列表项点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long viewId) {
            // Positions include the list's header views, so taps on headers are ignored. With one
            // header, a tap at position 3 opens the member at adapter index 2.
            if (memberListView == null || position < memberListView.getHeaderViewsCount()) {
                return;
            }
            TeamMemberInfo info = memberAdapter.getItem(position - memberListView.getHeaderViewsCount());
            if (info != null) {
                UserInfoActivity.startUserInfoByUinAndSource(getActivity(), info.userId, "战队页面");
            }
        }
    };

    /**
     * 下拉刷新，上滑加载监听
     */
    private QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // Debounce: repeated pull-ups within 2000 ms keep only the last request. Pulls at 0 ms
            // and 500 ms produce one load at 2500 ms.
            refreshHandler.removeMessages(1);
            refreshHandler.sendEmptyMessageDelayed(1, 2000);
        }
    };

    private TeamInfoManager.OnTeamMemberListener teamMemberListener = new TeamInfoManager.OnTeamMemberListener() {
        @Override
        public void onMemberSummary(int result, TeamStructure teamStructure) {
            // On success the summary drives the whole page in order: counts, spinners, initial
            // selections, then the first member load. Any nonzero result only shows a network
            // toast.
            if (result == 0) {
                // The parameter shadows the field, hence the qualified assignment.
                TeamMemberFragment.this.teamStructure = teamStructure;

                showTeamInfo(teamStructure);
                initSpinners();

                selectedBottomTeam = TeamMemberFragment.this.teamStructure.bottomTeam;
                selectedMiddleTeam = TeamMemberFragment.this.teamStructure.middleTeam;
                selectedTopTeam = TeamMemberFragment.this.teamStructure.topTeam;

                // All three selections are set before this call, since loadMembers reads
                // bottomunit and row binding reads every level.
                loadMembers(selectedBottomTeam.bottomunit, true);
            } else {
                UIUtil.showToastResource(getActivity(), R.string.msg_network_error, false);
            }
        }

        @Override
        public void onMemberList(int result, List<TeamMemberInfo> teamMemberList, boolean isEnd, boolean isCache) {
            // The end-of-data code counts as success, so the last, possibly empty, page is still
            // handled like any other. Pages are appended, and a null list adds nothing.
            if (result == 0 || result == cf_data_proxy_err_code.ERR_CODE_QUERY_CF_USER_END_NO_DATA.getValue()) {
                if (teamMemberList != null) {
                    members.addAll(teamMemberList);

                    memberAdapter.setData(members);
                    memberAdapter.notifyDataSetChanged();
                }

                // Pull-load stays off until the next loadMembers call turns it back on.
                if (isEnd) {
                    memberListView.setPullLoadEnable(false);
                }
            } else {
                UIUtil.showToastResource(getActivity(), R.string.msg_network_error, false);
            }
        }
    };

    /**
     * 阵容spinner
     */
    @ContentView(layoutId = R.layout.spinner_team_item)
    public static class SpinnerItemViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_content)
        TextView contentText;
    }

    private static class SpinnerItemAdapter extends ListAdapter<SpinnerItemViewHolder, String> {
        @Override
        public void bindView(SpinnerItemViewHolder h, String item, int position) {
            // The closed spinner shows the label in white; getDropDownView switches the same row
            // to black for the dropdown.
            if (item != null) {
                h.contentText.setText(item);
                h.contentText.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        @Override
        public View getDropDownView(int position, View contentView, ViewGroup parent) {
            // The cast requires the tag of the returned view to be a SpinnerItemViewHolder.
            View v = super.getView(position, contentView, parent);
            SpinnerItemViewHolder hldr = (SpinnerItemViewHolder)v.getTag();
            hldr.contentText.setTextColor(Color.parseColor("#000000"));
            return v;
        }
    }



    /**
     * 成员列表
     */
    class MemberAdapter extends ListAdapter<TeamMemberViewHolder, TeamMemberInfo> {

        @Override
        public void bindView(TeamMemberViewHolder h, final TeamMemberInfo info, int position) {
            if (info != null) {
                // The signed-in user's own row is orange (0xfff58c20). Other rows are set back to
                // white, which matters when a row view is reused.
                long uin = AuthorizeSession.getInstance().getUin();
                if (info.userId == uin) {
                    h.nicknameText.setTextColor(0xfff58c20);
                    h.contributionText.setTextColor(0xfff58c20);
                    h.occupationText.setTextColor(0xfff58c20);
                } else {
                    h.nicknameText.setTextColor(0xffffffff);
                    h.contributionText.setTextColor(0xffffffff);
                    h.occupationText.setTextColor(0xffffffff);
                }

                // Checks run from company commander to team commander and the first match wins, so
                // a company commander who also leads the team shows as "连队队长". The 0xffffffffL
                // mask reads the 32-bit commander id as unsigned, e.g. int -1 becomes 4294967295,
                // so it can equal the long userId.
                if (info.userId == (selectedTopTeam.commanderusn.intValue() & 0xffffffffL)) {
                    h.occupationText.setText("连队队长");
                } else if (info.userId == (selectedMiddleTeam.commanderusn.intValue() & 0xffffffffL)) {
                    h.occupationText.setText("大队队长");
                } else if (info.userId == (selectedBottomTeam.commanderusn.intValue() & 0xffffffffL)) {
                    h.occupationText.setText("中队队长");
                } else if (info.userId == (teamStructure.commanderUsn & 0xffffffffL)) {
                    h.occupationText.setText("战队队长");
                } else {
                    h.occupationText.setText("战队成员");
                }

                // With no avatar URL the image view keeps whatever it showed before.
                if (info.avatarUrl != null && !info.avatarUrl.isEmpty()) {
                    TGPImageLoader.displayImage(info.avatarUrl, h.rankIcon);
                }
                if (info.nickname != null) {
                    h.nicknameText.setText(info.nickname);
                }

                h.contributionText.setText("" + info.contribution);

                // Tapping the nickname opens the same profile as tapping the row.
                h.nicknameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserInfoActivity.startUserInfoByUinAndSource(getActivity(), info.userId, "战队页面");
                    }
                });
            }

        }
    }


}
