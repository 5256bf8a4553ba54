/*
 * Shows the user's QQ friends grouped by QQ group, one row per group with its friend count, and
 * opens that group's friend list on tap. During content setup it first fills the shared
 * QQInviteData singleton from the local InviteFriendDAO cache. It then asks InviteFriendProfile
 * for the server list, using the login license's secondary ticket. The result callback loads
 * temporary or final lists into the singleton, saves final lists back to the DAO on a background
 * thread, and rebuilds the adapter from the singleton's groups. onResume also rebuilds the list,
 * and onDestroy clears the shared data.
 */
package com.tencent.qt.sns.activity.user.invite;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.user.InviteFriendDAO;
import com.tencent.qt.sns.db.user.InviteQQFriend;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.login.loginservice.sso.WtLicense;
import com.tencent.qt.sns.profile.InviteFriendProfile;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

public class InviteQQGroupListActivity extends TitleBarActivity{

	@Override
	protected int getLayoutId() {
		return R.layout.activity_invite_friend;
	}
	
	@InjectView(viewId=R.id.xList)
	private ListView listView;
	
	private QQGroupAdapter adapter = new QQGroupAdapter();
	
	/**
	 * The DAO is keyed by the current uin and is built when the field is initialized, so the
	 * session must already hold the uin when this activity is created.
	 */
	private InviteFriendDAO friendDao = new InviteFriendDAO(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
	/**
	 * Becomes true once the local cache supplied friends or a successful result was saved; while
	 * it is true, TEMPORARY results are ignored so they do not replace the cached list.
	 */
	private boolean dataCached = false;
	private int missionId = -1;
	
	@Override
	protected void initLayout() {
		super.initLayout();
		InjectUtil.injectViews(this, this);
	}
	
	@Override
	protected void initData() {
		super.initData();
		setTitle("QQ分组");
		// A missing missionid extra falls back to 10007; the value is passed on to
		// InviteQQInfoListActivity for invites.
		missionId = getIntent().getIntExtra("missionid", -1);
		if(missionId==-1) missionId = 10007;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				QQInviteData.QQGroup g = adapter.getItem(position);
				// Only the group id is passed, so the next screen looks the group up in the same
				// singleton and depends on it still holding these groups.
				InviteQQInfoListActivity.start(InviteQQGroupListActivity.this, g.groupId, missionId);
			}
		});
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		// The cache is read before the network request so stored friends appear at once; a null or
		// empty cache leaves dataCached false.
		List<InviteQQFriend> fs =  friendDao.getFriends();
		if(fs != null && !fs.isEmpty())
		{
			QQInviteData.getInstance().setFriendList(fs);
			dataCached = true;
		}
		requestQQFriendList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}
	
	@Override
	public void onDestroy() {
		// After this, setFriendList(null) leaves an empty group list, so getGroup returns null for
		// any id.
		QQInviteData.getInstance().setFriendList(null);
		super.onDestroy();
	}
	
	
	private void requestQQFriendList() {
		InviteFriendProfile profile = new InviteFriendProfile();
		boolean handle = false;
		WtLicense license=CFContext.getLoginManager().getLicense();
		// The request is sent only when a license with a secondary ticket exists; otherwise
		// nothing is requested and no loading indicator appears.
		if (profile != null && license != null && license.getSecondaryTicket()!=null) {
			handle=profile.getQQFriendList(AuthorizeSession.getInstance().getUin(),
					license.getSecondaryTicket().data, resultCallback);
		}
		// handle is the value getQQFriendList returns, so the loading indicator is shown only when
		// the request was accepted.
		if (handle) {
			showLoading(true);
		}
	}

	protected void showLoading(boolean show) {
		if (show)
			showLoading();
		else
			hideLoading();
	}
	
	private InviteFriendProfile.ResultCallback<List<InviteQQFriend>> resultCallback = new InviteFriendProfile.ResultCallback<List<InviteQQFriend>>() {
		@Override
		public void onResult(InviteFriendProfile.Result result,
				InviteFriendProfile.Reason reason,final List<InviteQQFriend> friends) {
			// A TEMPORARY result is not final, so the loading indicator stays visible and the list
			// is only swapped in when no cached data exists.
			if (result == InviteFriendProfile.Result.TEMPORARY) {
				 if(!dataCached)
					{
						QQInviteData.getInstance().setFriendList(friends);
						refreshList();
					} 
			} else {
				// Every non-temporary result, whether success or failure, ends the loading
				// indicator.
				showLoading(false);
				if (result == InviteFriendProfile.Result.SUCCESS) {
					QQInviteData.getInstance().setFriendList(friends);
					// The database write runs off the UI thread; deleting before inserting
					// replaces the whole cached list with this result.
					new Thread() {
						@Override
						public void run() {
							friendDao.deleteFriends();
							friendDao.insertFriends(friends);
							dataCached = true;
						};
					}.start();
					
					refreshList();
					// A successful but empty list still replaces the groups and also shows a
					// toast.
					if(friends.isEmpty())
					{
						UIUtil.showToast(InviteQQGroupListActivity.this, "没有QQ好友", false);
					}
				} else {
					UIUtil.showToast(InviteQQGroupListActivity.this, "加载最新QQ好友失败", false);
				}
			}
		}
	};
	
	/**
	 * The groups are copied into a new list so the adapter does not hold the singleton's list; a
	 * null group list shows an empty adapter.
	 */
	private void refreshList() {
		List<QQInviteData.QQGroup> grs = QQInviteData.getInstance().getGroups();
		if(grs != null) {
			adapter.setData(new ArrayList<QQInviteData.QQGroup>(grs));
		}else {
			adapter.setData(new ArrayList<QQInviteData.QQGroup>());
		}
	}
	
	
	@ContentView(layoutId=R.layout.listitem_invite_group)
	public static class ViewHolder extends BaseViewHolder {
		@InjectView(viewId=R.id.tv_content)
		TextView content; 
	}
	
	static class QQGroupAdapter extends ListAdapter<ViewHolder, QQInviteData.QQGroup> {
		@Override
		public void bindView(ViewHolder holder, QQInviteData.QQGroup data, int position) {
			// The row text is the group name followed by the friend count, so a group named X with
			// 3 friends shows "X(3)".
			String name = data.groupName + "("+data.friends.size()+")";
			holder.content.setText(name);
		}
	}
}
