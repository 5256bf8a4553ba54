/*
 * Screen that shows game-account info for the logged-in QQ number and loads it in two steps.
 * initData shows an empty hint and fills the QQ number when the session has one. It also wires the
 * freeze and other-freeze buttons and starts a role-list load in roleLayout. A chosen area id then
 * comes in through setAreaId, which starts a RoleQuery for that area whose result goes to
 * roleListener. showFreezeState swaps between the content panel and the empty view, and the
 * stay-length event runs from onResume to onPause, so each visible stretch is one measured span.
 */
package com.tencent.qt.sns.transaction;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.report.TimedEventReporter;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.freeze.FreezeHelper;
import com.tencent.qt.sns.activity.user.view.RoleEmbedLayout;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.AccountRole;

public class CfSearchHelperActivity extends TitleBarActivity {
    /**
     * -1 marks that no area has been chosen yet; setAreaId replaces it.
     */
    long areaId = -1;
    long qqUin;
    long roleId = -1;

    private LinearLayout contentView;

    TextView costText;
    TextView rechargeText;
    private Button freezeButton;
    private Button otherFreezeButton;
    TextView uinText;
    TextView uinStateText;
    TextView freezeTimeText;

    FreezeHelper freezeHelper;

    RoleEmbedLayout roleLayout;

    View.OnClickListener clickListener = new CfSearchClickListener(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transaction_layout;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        contentView = (LinearLayout) findViewById(R.id.content_view);

        roleLayout = (RoleEmbedLayout) findViewById(R.id.role_layout);

        costText = (TextView) findViewById(R.id.tv_cost);
        rechargeText = (TextView) findViewById(R.id.tv_recharge);
        costText.setOnClickListener(clickListener);
        rechargeText.setOnClickListener(clickListener);

        freezeButton = (Button) findViewById(R.id.btn_freeze_id);
        otherFreezeButton = (Button) findViewById(R.id.btn_other_freeze_id);
        uinText = (TextView) findViewById(R.id.tv_uin);
        uinStateText = (TextView) findViewById(R.id.tv_uin_state);
        freezeTimeText = (TextView) findViewById(R.id.tv_freeze_time);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 退出或界面切到后台后重新开始计时
        TimedEventReporter.startEvent("火线助手停留时长", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 记录用户在单页上的停留时间
        TimedEventReporter.endEvent("火线助手停留时长", null);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("火线助手");
        // The content stays hidden until showFreezeState(false) reveals it; the hint text is set
        // now so it is ready whenever the empty view is shown.
        contentView.setVisibility(View.GONE);
        showEmptyHint("  您的账号暂无游戏过的大区\n，请进入游戏内注册角色。");

        // -1 from the session means no uin, in which case qqUin keeps 0 and the QQ label keeps its
        // layout text.
        if (AuthorizeSession.getInstance().getUin() != -1) {
            qqUin = AuthorizeSession.getInstance().getUin();
            uinText.setText(String.format("QQ号：%s", Long.toString(qqUin)));
        }
        otherFreezeButton.setOnClickListener(new CfOtherFreezeClickListener(this));

        freezeHelper = new FreezeHelper(new CfFreezeCallback(this));
        freezeButton.setOnClickListener(new CfFreezeClickListener(this));

        roleLayout.setOnRoleListListener(new CfRoleListListener(this));
        // The listener is registered on the line above, before this load starts, so the load's
        // result has a receiver.
        roleLayout.loadRoleList(1, AuthorizeSession.getInstance().getSessionId(), false, true);
    }

    public void showFreezeState(boolean open) {
        hideLoading();
        // true hides the content panel behind the empty view; false shows the content and hides
        // the empty view. Both branches end the loading indicator that loadRoleInfo starts.
        if (open) {
            contentView.setVisibility(View.GONE);
            showEmptyView();
        } else {
            contentView.setVisibility(View.VISIBLE);
            hideEmptyView();
        }
    }

    public void setAreaId(long id) {

        areaId = id;
        loadRoleInfo();

    }

    private RoleQuery roleQuery;

    /**
     * Without a login platform profile nothing is requested and no loading indicator appears.
     * Otherwise areaId is narrowed to int for the query, so -1 stays -1.
     */
    private void loadRoleInfo() {
        AccountRole.PlatProfile p = AuthorizeSession.getInstance().getLoginPlatProfile();
        if (p == null) {
            return;
        }
        showLoading();
        roleQuery = new RoleQuery((int) areaId, p.uin);
        roleQuery.request(roleListener);
    }

    RoleQuery.Callback roleListener = new CfRoleQueryCallback(this);

}
