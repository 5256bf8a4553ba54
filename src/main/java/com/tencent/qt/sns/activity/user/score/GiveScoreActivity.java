/*
 * Lists the user's contacts and lets the user give points to each one. Rows already given to today
 * show a disabled button. ContantsHelper loads contacts from the network into UserListAdapter. A
 * tap on a row's button disables it and calls giveListener, which asks CFPointProfile to give
 * points. On success the contact's uuid is added to sentUuids, the list redraws the row as sent,
 * and a chat text goes to the contact. sentUuids is read from SharedPreferences in initData and
 * written back on every pause.
 */
package com.tencent.qt.sns.activity.user.score;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.qt.base.share.utils.NetUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ResultListener;
import com.tencent.qt.sns.activity.chat.SendImageAction;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.main.ContantsHelper;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class GiveScoreActivity extends TitleBarActivity {
	@InjectView(viewId = R.id.xList)
	private QTListView listView;
	private ContantsHelper contactsHelper;
	private UserListAdapter adapter;
	private SharedPreferences prefs;
	/**
	 * Holds the uuids given to on the current day. bindView reads it through isSent to choose each
	 * row's button state.
	 */
	private List<String> sentUuids = new ArrayList<String>();
	/**
	 * Local date the sentUuids list belongs to, set when the record is read.
	 */
	private String sentDate;
	
	ContantsHelper.OnContactsListener contactsListener = new ContantsHelper.OnContactsListener() {
		@Override
		public void onUsersChanged(List<User> users, boolean fromDB) {
			// A null list keeps the rows already shown. Otherwise the adapter's data is replaced
			// and the list redrawn.
			if (users != null) {
				adapter.setData(users);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError() {
		}
	};

	public static void start(Context c) {
		c.startActivity(new Intent(c, GiveScoreActivity.class));
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		InjectUtil.injectViews(this, this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_give_score;
	}

	@Override
	protected void initData() {
		super.initData();
		
		setTitle("赠送积分");
		
		contactsHelper = new ContantsHelper(this);
		contactsHelper.setContactsListener(contactsListener);
		adapter = new UserListAdapter();
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		adapter.setOnUserSelectListener(giveListener);
		contactsHelper.loadFromNetwork();
		
		loadSentList();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause keeps the record on disk even if the process is killed while in
		// the background.
		saveSentRecord();
	}
	
	private void loadSentList() {
		// One preferences file per logged-in uuid, opened with MODE_PRIVATE.
		prefs = CFContext.getContext().getSharedPreferences( "give_score_" + AuthorizeSession.getInstance().getUuid(), Context.MODE_PRIVATE );
		if(null != prefs) {
			// An empty stored date, or today's date, restores the stored list; a list stamped with
			// an earlier day is not loaded. Example: stored text "a,b," gives [a, b] with today's
			// date and an empty list with an earlier date.
			String writtenDate = prefs.getString("sentdate", "");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String today = sdf.format(new Date());
			sentDate = today;
			TLog.log("jordan", "written[%s]today[%s]", writtenDate, today);
			if( writtenDate.isEmpty() || writtenDate.equals(today) ) {
				String saveBuffer = prefs.getString("sentlist", "");
				// Saved text always ends in a comma, so a single uuid is stored as "x," and still
				// passes this check. String.split drops the trailing empty piece, giving [x].
				if(saveBuffer.contains(",")) {
					String[] uuids = saveBuffer.split(",");
					sentUuids.addAll(Arrays.asList(uuids));
				}
			}
			TLog.log("jordan", "size[%d]", sentUuids.size());
		}
	}
	
	private void saveSentRecord() {
		if(null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			TLog.log("jordan", "written[%s]", sentDate);
			// The date is stamped as the day the list was read, so an older list resets on the next read.
			editor.putString("sentdate", sentDate);
			// A comma follows each uuid, so [a, b] becomes "a,b," and an empty list writes an
			// empty string.
			StringBuffer saveBuffer = new StringBuffer();
			for(int i=0; i<sentUuids.size(); i++) {
				saveBuffer.append(sentUuids.get(i) + ",");
			}
			TLog.log("jordan", "uuids:%s", saveBuffer);
			editor.putString("sentlist", saveBuffer.toString());
			// commit writes synchronously on the calling thread, which here is the UI thread
			// during onPause.
			editor.commit();
		}
	}

	/**
	 * Passes the contact of a tapped row from the adapter to the activity.
	 */
	interface OnUserSelectListener {
		void onSelect(User u);
	}

	OnUserSelectListener giveListener = new OnUserSelectListener() {
		@Override
		public void onSelect(final User u) {
			CFPointProfile profile = new CFPointProfile();
			// The give request takes only the recipient's uuid; no zone is passed.
			profile.giveFriScore(u.uuid, new ResultListener<Integer, CFPointProfile.GetScoreReason>() {
				
				@Override
				public void onSuccess(Integer result) {
					if (!isFinishingOrDestroyed()) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Adding the uuid and then redrawing puts this row's button into
								// its disabled sent state.
								sentUuids.add(u.uuid);
								adapter.notifyDataSetChanged();
								sendInviteMessage(u);
							}
						});
					}
				}
				
				@Override
				public void onError(ResultListener.ErroType erroType, final CFPointProfile.GetScoreReason reason) {
					if (!isFinishingOrDestroyed()) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Each of the three known reasons has its own toast, and any other
								// reason falls to the generic failure toast.
								if(reason == CFPointProfile.GetScoreReason.ALREADY_GET) {
									UIUtil.showToast(GiveScoreActivity.this, "今日5个赠送名额已用完，明天再来送给朋友吧！", false);
								} else if(reason == CFPointProfile.GetScoreReason.ALREADY_GIVEN) {
									UIUtil.showToast(GiveScoreActivity.this, "今日已赠送过该好友", false);
								} else if(reason == CFPointProfile.GetScoreReason.DAILY_LIMIT) {
									UIUtil.showToast(GiveScoreActivity.this, "该好友已达当日被赠送上限", false);
								} else {
									UIUtil.showToast(GiveScoreActivity.this, "赠送积分失败!", false);
								}
								// The uuid was not added to sentUuids, so the rebind enables the
								// row's button again after it was disabled on tap.
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			});
		}
	};

	/**
	 * Every rebind sets a row's button from sentUuids, so state changes show only after
	 * notifyDataSetChanged.
	 */
	class UserListAdapter extends ListAdapter<UserViewHolder, User> {
		private OnUserSelectListener userSelectListener;

		public void setOnUserSelectListener(OnUserSelectListener listener) {
			this.userSelectListener = listener;
		}

		@Override
		public void bindView(UserViewHolder holder, final User user, int pos) {
			if (user != null) {
				TGPImageLoader.displayImage(user.getHeadUrl(0), holder.avatar, R.drawable.image_default_icon);
				holder.nameText.setText(user.getShowName());

				if (isSent(user.uuid)) {
					holder.actionButton.setEnabled(false);
					holder.actionButton.setText("已赠送");
					holder.actionButton.setTextColor(0xffe96639);
				} else {
					holder.actionButton.setEnabled(true);
					holder.actionButton.setText("赠送");
					holder.actionButton.setTextColor(0xffffffff);
				}
				holder.actionButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When offline, a tap only shows the network-error toast and leaves the
						// button enabled.
						if (!NetUtil.isConnected()) {
							UIUtil.showToastResource(activity, R.string.msg_network_error, false);
						} else {
							if (userSelectListener != null) {
								userSelectListener.onSelect(user);
							}
							// The button is disabled at once so repeated taps cannot send more
							// requests; the rebind after the result sets its final state.
							v.setEnabled(false);
						}
					}
				});
			}
		}
		
		/**
		 * Scans sentUuids linearly with equals called on uuid, so uuid must not be null.
		 */
		private boolean isSent(String uuid) {
			boolean sent = false;
			for(int i=0; i<sentUuids.size(); i++) {
				if(uuid.equals(sentUuids.get(i))) {
					sent = true;
					break;
				}
			}
			return sent;
		}
	}
	
	private void sendInviteMessage(User user) {
		// The message names the giver by nickname with a fixed amount of 20 points. It is sent to
		// the contact as a chat text through SendImageAction.
		String reason = CFContext.getLoginManager().getUserInfo().getNickName() + "在掌上穿越火线赠送你20积分，请到竞猜大厅查看";
		new SendImageAction(user.uuid, CFContext.getLoginManager().getUserInfo().getNickName(), user.name).sendText(reason);
	}
}
