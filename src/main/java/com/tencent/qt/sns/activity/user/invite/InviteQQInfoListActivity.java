/*
 * Lists the QQ friends of one group from the shared QQInviteData singleton, sorted by invite
 * state: state 2 first, then state 1, then the rest. Each row's button either sends an app invite
 * through InviteFriendProfile after a confirm dialog (state 1) or starts an add-friend request
 * through SnsMemberFrofile (state 2). Tapping the row itself opens the member's profile.
 * Add-friend results come back through the OnMemberProfileListener callbacks, which use
 * selectedFriend to tell which friend a result is for and may open a verification-message dialog.
 */
package com.tencent.qt.sns.activity.user.invite;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.SNSFriendList;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.InviteFriendProfile;
import com.tencent.qt.sns.profile.SnsMemberFrofile;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class InviteQQInfoListActivity extends TitleBarActivity implements SnsMemberFrofile.OnMemberProfileListener {

	/**
	 * Extra key written by start and read back in initContentView.
	 */
	private static String groupIdExtra = "group_id";
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_invite_friend;
	}
	
	@InjectView(viewId=R.id.xList)
	private ListView listView;
	
	private int missionId = -1;
	private QQFriendAdapter friendAdapter = new QQFriendAdapter();
	private EditText etx;
	
	private SnsMemberFrofile memberProfile = new SnsMemberFrofile();
	
	/**
	 * The group id must match a group currently held by QQInviteData, otherwise the screen
	 * finishes as soon as its content is set up.
	 */
	public static void start(Context context, int groupId, int missionId) {
		Intent intent = new Intent(context, InviteQQInfoListActivity.class);
		intent.putExtra(groupIdExtra, groupId);
		intent.putExtra("missionid", missionId);
		context.startActivity(intent);
	}
	
	@Override
	protected void initLayout() {
		super.initLayout();
		InjectUtil.injectViews(this, this);
	}
	
	@Override
	protected void initData() {
		super.initData();
		missionId = getIntent().getIntExtra("missionid", -1);
		// Same 10007 fallback as the group list screen, for when no missionid extra was passed.
		if(missionId==-1) missionId = 10007;
		listView.setAdapter(friendAdapter);
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		int gId = getIntent().getIntExtra(groupIdExtra, -1);
		// A missing extra (-1) or cleared shared data gives null here; the screen then finishes
		// without setting a title or the profile listener.
		group = QQInviteData.getInstance().getGroup(gId);
		if(group == null) finish();
		else {
			if(group.friends != null) {
				showFriends(group.friends);
			}
			setTitle(group.groupName);
			// The listener is attached only after the group is found, so the add-friend callbacks
			// below fire only on a screen that has a group loaded.
			memberProfile.setListener(this);
		}
	}
	
	private void showFriends(Collection<QQInviteData.QQFriend> fs) {
		// The friend set is a HashSet with no stable order, so it is copied and sorted to give a
		// predictable order.
		List<QQInviteData.QQFriend> source = new ArrayList<QQInviteData.QQFriend>(fs);
		QQInviteData.QQFriend[] sorted = sortFriends(source);
		friendAdapter.setData(sorted);
		
	}
	
	private QQInviteData.QQFriend[] sortFriends(List<QQInviteData.QQFriend> source) {
		QQInviteData.QQFriend[] result = source.toArray(new QQInviteData.QQFriend[source.size()]);
		// Arrays.sort on objects is stable, so friends with the same rank keep the set's iteration
		// order.
		Arrays.sort(result, new QQFriendComparator());
		return result;
	}
	private QQInviteData.QQGroup group;

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		selectedFriend = null;
		super.onDestroy();
	}
	
	private Dialog inviteDialog = null;

	/**
	 * Any dialog already open is closed first. selectedFriend is set so onAddSnsResult can match
	 * the result of the verified request.
	 */
	private void showInviteDialog(QQInviteData.QQFriend info) {
		if (inviteDialog != null) {
			inviteDialog.dismiss();
			inviteDialog = null;
		}
		final String uuid = info.memberId;
		final String nickname = info.nickname;
		selectedFriend = info;
		inviteDialog = UIUtil.showCustomDialog(this, "发送邀请", "说点什么吧", 
				createInviteView(nickname,uuid,selectedFriend.iconUrl), new UIUtil.OnDialogListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, String text) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// A message longer than 10 characters only shows a toast and sends
							// nothing; for example, 11 characters is rejected and 10 is accepted.
							if (etx.getText().toString().length() > 10) {
								UIUtil.showToast(InviteQQInfoListActivity.this.activity, "验证信息不能超过十个字或者字符，\n请重新输入！", false);
							} else {
								 if (inviteDialog != null) {
									 inviteDialog.dismiss();
									 inviteDialog = null;
								 }
								 // The entered text goes out as the verification message; its
								 // outcome returns through onAddSnsResult.
								 memberProfile.addFriendWithVerify(uuid, etx.getText().toString(), SnsMemberFrofile.AddFriendType.BY_VERIFY);
						}	
						}
					}
				});
	} 
	
	/**
	 * The bundled qq drawable shows until ImageLoader replaces it with the image at iconUrl. The
	 * EditText is kept in etx, which the dialog's click handler reads, so etx always points at the
	 * most recently built dialog.
	 */
	private View createInviteView(String type, String ID, String iconUrl) {
		View view = LayoutInflater.from(this).inflate(R.layout.content_verification, null);
		RoundedImageView riv = (RoundedImageView) view.findViewById(R.id.imageView1);
		riv.setImageResource(R.drawable.qq);
		TextView name = (TextView) view.findViewById(R.id.textView1);
		name.setText(type);
		ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage(iconUrl, riv);
		etx = (EditText) view.findViewById(R.id.editText1);
		return view;
	} 
	
	/**
	 * The friend whose add-friend request is pending. It is set by a state-2 button tap or by
	 * showInviteDialog and cleared in onDestroy.
	 */
	private QQInviteData.QQFriend selectedFriend = null;
	
	@Override
	public void onMsgBoxLoaded(int result, List<SnsMemberFrofile.FriendCheckItem> list) {
		
	}

	@Override
	public void onSubmitVerifyResult(int result, String verifyUuid, String msgId) {
		
	}

	/**
	 * The pending friend's memberId is looked up in both result lists. On success with needMutual,
	 * only a "message sent" toast is shown. On success without it, the uuid is added to the local
	 * friend list, the friend is set to state 0 and the rows are rebound. On failure, the
	 * verification dialog opens so the user can retry with a message. For example, a state-2 tap
	 * that fails opens the dialog, and its send may then succeed with needMutual.
	 */
	@Override
	public void onAddSnsResult(int result, List<String> successMemberIds, List<String> failureMemberIds, boolean needMutual) {
		// Results that arrive with no pending selection, including after onDestroy, are ignored.
		if(selectedFriend == null) return;
		String uuid = selectedFriend.memberId;
		if(successMemberIds.contains(uuid)) {
			if(needMutual) {
				UIUtil.showToast(this, "您的验证消息已发送", false);
			} else {
				UIUtil.showToast(this, "添加好友成功", false);
				((SNSFriendList) DataCenter.getInstance().getFriendsSummary(null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL))
						.addUser(uuid);
				if(selectedFriend != null) {
					// State 0 makes the row's button disabled and labeled as added on the next
					// bind; the list is not re-sorted.
					selectedFriend.inviteState = 0;
				}
				friendAdapter.notifyDataSetChanged();
			}
		}
		else if(failureMemberIds.contains(uuid)) {
			showInviteDialog(selectedFriend);
		}
	}

	@Override
	public void onDeleteSnsResult(int result, List<String> uuidList) {
		
	}
	
	@ContentView(layoutId=R.layout.listitem_invite_group_item)
	public static class ViewHolder extends BaseViewHolder {
		@InjectView(viewId=R.id.tv_content)
		TextView content;
		@InjectView(viewId=R.id.tv_subtitle)
		TextView subtitle; 
		@InjectView(viewId=R.id.btn_right)
		Button actionButton;
		@InjectView(viewId=R.id.item_icon)
		ImageView icon;
	}

	/**
	 * An inner class, because its handlers use the activity's resources, missionId, memberProfile
	 * and selectedFriend.
	 */
	class QQFriendAdapter extends ListAdapter<ViewHolder, QQInviteData.QQFriend> {
		@Override
		public void bindView(ViewHolder holder, final QQInviteData.QQFriend data, int position) {
			holder.content.setText(data.nickname);
			holder.subtitle.setText(data.subtitle);
			// The placeholder is set on every bind so a recycled row never keeps the previous
			// friend's icon while the new one loads.
			holder.icon.setImageResource(R.drawable.image_default_icon);
			if(!TextUtils.isEmpty(data.iconUrl))
			{
				ImageLoader.getInstance().displayImage(data.iconUrl, holder.icon);
			}
			// The text color is reset to white on every bind because state 0 turns it orange and
			// row views are recycled.
			holder.actionButton.setTextColor(getResources().getColor(R.color.white));
			switch (data.inviteState) {
			case 0:
				holder.actionButton.setText("已添加");
				holder.actionButton.setEnabled(false);
				holder.actionButton.setTextColor(getResources().getColor(R.color.common_orange_color));
				break;
			case 1:
				holder.actionButton.setEnabled(true);
				holder.actionButton.setText("邀请");
				break;
			case 2:
				holder.actionButton.setEnabled(true);
				holder.actionButton.setText("加好友");
				break;
			default:
				break;
			}
			final Context context = InviteQQInfoListActivity.this;
			// A new callback is built per bind. It turns the invite result, or the failure reason,
			// into a toast: already invited today, invite limit reached, receive limit reached, or
			// a general failure.
			final InviteFriendProfile.ResultCallback<Boolean> callback = new InviteFriendProfile.ResultCallback<Boolean>() {
				@Override
				public void onResult(InviteFriendProfile.Result result, InviteFriendProfile.Reason reason, Boolean b) {
					if (result == InviteFriendProfile.Result.SUCCESS) {
						UIUtil.showToast(context, "已发送邀请！", false);
					} else if (reason == InviteFriendProfile.Reason.INVITED) {
						UIUtil.showToast(context, "同一个用户一天只能邀请一次！", false);
					} else if (reason == InviteFriendProfile.Reason.INVITE_OVERLOAD) {
						UIUtil.showToast(context, "邀请次数超过上限", false);
					} else if (reason == InviteFriendProfile.Reason.RECEIVE_OVERLOAD) {
						UIUtil.showToast(context, "接受次数超过上限", false);
					} else {
						UIUtil.showToast(context, "邀请失败！\n每个用户一天只能邀请一次", false);
					}
				}
			};
			((View)holder.actionButton.getParent()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The row opens a profile only for friends with a non-empty memberId, so
					// state-1 rows, which have none, do nothing on tap.
					if (data != null) {
						String uuid = data.memberId;
						if (uuid != null && !uuid.isEmpty()) {
							UserInfoActivity.startUserInfoByUuidAndSource(InviteQQInfoListActivity.this, uuid,"QQ好友列表");
						}
					}
				}
			});
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(data.inviteState == 1) {
						// The confirm text shows the nickname and the QQ number; for example,
						// nickname A with userId 123 gives "...A(123)...".
						String msg = String.format("你确定给你的QQ好友%s(%d)发送邀请吗？", data.nickname, data.userId);
						
						UIUtil.showNoticeDialog(context, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									InviteFriendProfile profile = new InviteFriendProfile();
									String session = AuthorizeSession.getInstance().getSessionKey();
									// A missing session key is sent as an empty string instead of
									// null.
									if(session==null) session="";
									MtaHelper.traceEvent("寻找战友_邀请好友");
									// The invite carries the friend's QQ number, the user's own
									// uin, the mission id, the session key and the secondary
									// ticket; the result goes to the toast callback above.
									profile.inviteQQFriendUseCFApp(data.userId, AuthorizeSession.getInstance().getUin(), missionId, session, CFContext.getLoginManager().getLicense().getSecondaryTicket().data, callback);
								}
							}
						}, "邀请好友", msg, "取消", "确定");
					}
					else if(data.inviteState == 2) {
						// selectedFriend is stored before the request so onAddSnsResult can match
						// the result to this friend.
						selectedFriend = data;
						memberProfile.addFriend(data.memberId, SnsMemberFrofile.AddFriendType.BY_VERIFY);
					}
				}
			});
		}
	}

	/**
	 * Ranks state 2 before state 1 before every other state, and returns 0 within a rank; for
	 * example, states [0, 1, 2] sort to [2, 1, 0].
	 */
	private static class QQFriendComparator implements Serializable, Comparator<QQInviteData.QQFriend> {
		@Override
		public int compare(QQInviteData.QQFriend lhs, QQInviteData.QQFriend rhs) {
			if(lhs.inviteState == 2 && rhs.inviteState == 2) {
				return 0;
			}
			else if(lhs.inviteState == 2) {
				return -1;
			}
			else if(rhs.inviteState == 2) {
				return 1;
			}
			else if(lhs.inviteState == 1 && rhs.inviteState == 1) {
				return 0;
			}
			else if(lhs.inviteState == 1) {
				return -1;
			}
			else if(rhs.inviteState == 1) {
				return 1;
			}
			return 0;
		}
	}
	
}
