/*
 * A screen that hosts the screenshot list fragment, with a role and zone selector and a manage
 * button in the title bar. Choosing a different role saves its area id in the "GameArea"
 * preferences under a key for this uin, then gives the area id, nickname and level to the
 * fragment. The manage button switches the fragment's edit mode and disables the role popup while
 * editing. onDeleteFinished restores the button label and the popup, and onResume reloads the list
 * unless the fragment is in edit mode.
 */
package com.tencent.qt.sns.activity.user.glory;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.view.RoleTabTitleView;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.ex.loader.GameAreaLoadManager;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.AccountRole;

public class GloryPictureActivity extends TitleBarActivity implements GloryPictureFragment.OnDeleteFinishedListener {
	protected String uin;
    protected GloryPictureFragment pictureFragment;
	RoleTabTitleView roleTabTitleView;
	AccountRole.GameProfile selectedProfile;
	private QTImageButton manageButton;
	private GameAreaLoadManager areaLoadManager;
	
    @Override
    protected int getLayoutId() {
        return R.layout.activity_glory_pic_list;
    }

	@Override
	protected void initTitleViewHeight() {
		super.initTitleViewHeight();
		initRoleTabTitle();
		// The button label follows the fragment's edit mode: "取消" while editing and "管理"
		// otherwise.
		manageButton = addLeftTextButton("管理", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(pictureFragment != null) {
					if(pictureFragment.isEditMode()) {
						pictureFragment.setEditMode(false);
						manageButton.setText("管理");
						roleTabTitleView.setPopupEnabled(true);
					} else {
						pictureFragment.setEditMode(true);
						manageButton.setText("取消");
						roleTabTitleView.setPopupEnabled(false);
						MtaHelper.traceEvent("荣誉截图管理按钮点击次数");
					}
				}
			}
		});
	}
	@Override
	protected void initLayout() {
		super.initLayout();
		pictureFragment = (GloryPictureFragment) getSupportFragmentManager().findFragmentById(R.id.list);
		hintLayout = (RelativeLayout) findViewById(R.id.rl_hint);
	}

	@Override
	protected void initData() {
		super.initData();
		// areaLoadManager is created only when the session id is not null.
		setUin(AuthorizeSession.getInstance().getSessionId());
		pictureFragment.setDeleteFinishedListener(this);
	}

    private void initRoleTabTitle() {
    	View navBar = findViewById(R.id.nav_bar);
    	roleTabTitleView = new RoleTabTitleView(this, navBar, true);
    	roleTabTitleView.setNotificationEnabled(true);
    	roleTabTitleView.setSelectListener(new RoleTabTitleView.OnRoleSelectPopupListener() {
			@Override
			public void onRoleSelected(AccountRole.GameProfile profile,
					String cert) {
				// The progress dialog is dismissed even when the selection is then ignored. A null
				// profile or the same profile object causes no change.
				GloryPictureActivity.this.dismissProgressDialog();
				if(profile == null || selectedProfile == profile) return;
				selectedProfile = profile;
				MtaHelper.traceEvent("游戏大区切换");
				// 保存大区信息
				SharedPreferences sp = GloryPictureActivity.this.getSharedPreferences("GameArea", Context.MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
				// The key includes the uin, so each account keeps its own saved area.
				e.putLong(getAreaIdKey(), profile.getAreaId());
				e.apply();
				
				showProfile(profile);
			}
			
			@Override
			public void onLoadFailed() {
				
			}
		});
    	roleTabTitleView.setZoneType(1);
    	roleTabTitleView.refresh();
    }
	private RelativeLayout hintLayout;
	protected void setUin(String uin) {
		this.uin = uin;
		if(this.uin != null) {
			areaLoadManager = new GameAreaLoadManager(this.uin);
		}
	}

	private String getAreaIdKey() {
		return "GameAreaId-" + uin;
	}
	
	public void showProfile(AccountRole.GameProfile profile) {
    	// A null nickname is shown as empty, and the level is prefixed, so level 30 shows "Lv30".
    	pictureFragment.setAreaInfo(profile.getAreaId(), profile.getRoleNickName()!= null ? profile.getRoleNickName() : "", "Lv" + profile.getLevel());
	}


	@Override
	public void onResume() {
		super.onResume();
		// A list in edit mode is not reloaded on resume.
		if(pictureFragment != null && !pictureFragment.isEditMode()) {
			pictureFragment.reload();
		}
		// This timing event starts here and ends in onPause.
		MtaHelper.traceEventStart("我的荣誉停留时长",null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MtaHelper.traceEventEnd("我的荣誉停留时长",null);
	}

	@Override
	public void onDeleteFinished() {
		// Only the title bar is reset here; the fragment's edit mode is not changed by this
		// method.
		manageButton.setText("管理");
		roleTabTitleView.setPopupEnabled(true);
	}
}
