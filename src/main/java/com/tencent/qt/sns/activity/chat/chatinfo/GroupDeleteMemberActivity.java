/*
 * Lets the user pick members of a group conversation and remove them from it. A background task
 * reads the members from the local contact store, leaves out the user whose id came in the
 * "selfId" extra, and hands the list to the UI thread. A search box filters that cached list after
 * a 500 ms pause. Tapping a row toggles the contact's id in selectedUserIds, which both the avatar
 * strip and the check boxes read, and refreshSelectedView keeps the delete button's label and
 * enabled state in step with it. The delete button sends the selected ids to the group manager,
 * and groupListener closes the screen once the reply reports success.
 */
package com.tencent.qt.sns.activity.chat.chatinfo;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.util.inject.ContentView;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.component.views.HorizontalListView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteGroupManager;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.group.LMGroupListener;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.qtl.ui.util.UIUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.ContactsFragment;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.profile.GroupSessionProfile;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSGroupProfile;
import com.tencent.uicomponent.BaseViewHolder;
import com.tencent.uicomponent.ListAdapterEx;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupDeleteMemberActivity extends TitleBarActivity {
	/**
	 * Id of the current user, read from the "selfId" extra. loadMembers compares it with each
	 * contact's userId so that the user never appears in the list.
	 */
	String selfId;
	@InjectView(R.id.listview)
	protected ListView listView;
	@InjectView(R.id.btn_bottom_complete)
	protected Button completeButton;
	@InjectView(R.id.hlvCustomList)
	protected HorizontalListView selectedMembersList;
	@InjectView(R.id.edt_search)
	protected ClearEditText searchEdit;
	/**
	 * Read from the "conversationId" extra. It is used to look up the conversation, to query the
	 * members from the local store and to address the removal request.
	 */
	String conversationId;
	/**
	 * Only checked for null in initData, where a missing conversation closes the screen.
	 */
	LMConversation conversation;
	ContactsFragment.OnRefeshBottomListener refreshListener;

	/**
	 * Created in initData and passed to removeMembers when the delete button is pressed.
	 */
	SNSGroupProfile groupProfile;

	/**
	 * Registered in initData and removed in onDestroy. A result of 0 means the removal succeeded,
	 * and the screen closes. Any other value only dismisses the dialog and shows a failure toast,
	 * so the selection stays and the user can press delete again.
	 */
	private LMGroupListener groupListener = new LMGroupListener() {
		@Override
		public void onMemberLeft(String groupId, int result) {
			super.onMemberLeft(groupId, result);
			if (result == 0) {
				dismissProgressDialog();
				UIUtil.showToast(activity, "删除成功!");
				finish();
			} else {
				dismissProgressDialog();
				UIUtil.showToast(activity, "删除失败!");
			}
		}

	};
	/**
	 * Holds every loaded member except the current user. searchUser filters this list and gives
	 * the adapter either the list itself or a filtered copy.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	List<SNSContact> contacts = new ArrayList();

	GroupSessionProfile sessionProfile = new GroupSessionProfile();

	private ContactAdapter contactAdapter;
	private SelectedAdapter selectedAdapter;
	/**
	 * Holds the ids of the contacts chosen for removal. selectUser refuses duplicates, so the
	 * count shown on the button equals the number of distinct picks.
	 */
	private List<String> selectedUserIds = new ArrayList<String>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_delete_member;
	}

	@Override
	protected void initPreMain() {
		super.initPreMain();
		Intent intent = getIntent();
		conversationId = intent.getStringExtra("conversationId");
		selfId = intent.getStringExtra("selfId");
	}

	/** 加载除自己以外的群成员 */
	@SuppressWarnings("unchecked")
	private void loadMembers() {

		// The store query runs on TaskConsumer, off the UI thread. Only the step that touches the
		// adapter is posted back with runOnUiThread.
		TaskConsumer.getInstance().execute(new Runnable() {

			@SuppressWarnings("unchecked")
			@Override
			public void run() {

				List<SNSContact> l = LatteContactManager.getInstance().getLocalContactList(SNSContact.class,
						ContactMapType.appGroupMember.ordinal(), conversationId, 0);

				// A null result from the store leaves loaded null. For example, with members [A,
				// self, B] and selfId self, loaded becomes [A, B].
				final List<SNSContact> loaded = l != null ? new ArrayList<SNSContact>() : null;
				if (l != null) {
					for (SNSContact contact : l) {
						if (!contact.userId.equals(selfId))
							loaded.add(contact);
					}
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// When loaded is null, contacts keeps its old contents, but the adapter is
						// still reset to it. The list is cleared and refilled in place, so
						// searchUser keeps reading the same object.
						if (loaded != null) {
							contacts.clear();
							contacts.addAll(loaded);
						}
						contactAdapter.setItems(contacts);
					}
				});
			}
		});

	}

	/**
	 * Must run after every change to selectedUserIds. It redraws the avatar strip and scrolls it
	 * toward its end, where selectUser appends new ids.
	 */
	private void refreshSelectedView() {
		selectedAdapter.notifyDataSetChanged();
		selectedMembersList.scrollTo(Integer.MAX_VALUE);

		int n = selectedUserIds.size();
		// With no selection the button reads "删除", is greyed and is disabled. With three ids
		// selected it reads "删除 (3)" in white and is enabled.
		if (n == 0) {
			completeButton.setText(String.format("删除"));
			completeButton.setTextColor(getResources().getColor(R.color.common_color_2));
			completeButton.setEnabled(false);

		} else {
			completeButton.setTextColor(getResources().getColor(R.color.white));
			completeButton.setText(String.format("删除 (%d)", n));
			completeButton.setEnabled(true);
		}

		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		// Binds the @InjectView fields. initData dereferences listView, completeButton,
		// selectedMembersList and searchEdit, so they must be bound before it runs.
		InjectUtil.inject(this, this);

	}

	@Override
	protected void initListeners() {
		super.initListeners();

	}

	@Override
	public void onDestroy() {
		// Unregisters the listener so the group manager no longer calls back into a finished
		// activity.
		LatteGroupManager.getInstance().removeListener(groupListener);
		super.onDestroy();

	}

	@Override
	protected void initData() {
		super.initData();

		// Only installs listeners; the first search runs at least 500 ms later, after the adapter
		// below exists.
		setupSearch();// 设置搜索

		completeButton.setText("删除");
		completeButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);

		contactAdapter = new ContactAdapter();
		listView.setAdapter(contactAdapter);

		conversation = LatteChatManager.getInstance().getConversation(conversationId);

		// Returning here skips registering groupListener and loading the members.
		if (conversation == null) {
			finish();
			return;
		}

		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty selection sends nothing, which matches the button being disabled at
				// zero.
				if (!CollectionUtils.isEmpty(selectedUserIds)) {
					showProgressDialog();
					// The reply arrives in groupListener.onMemberLeft, which dismisses this
					// progress dialog.
					LatteGroupManager.getInstance().removeMembers(groupProfile, selectedUserIds, conversationId,
							ContactMapType.appGroupMember.ordinal());
				}
			}
		});
		/** 用于删除群成员 */
		groupProfile = new SNSGroupProfile();
		LatteGroupManager.getInstance().addListener(groupListener);

		selectedAdapter = new SelectedAdapter();
		// The strip shows the same ids that selectUser and deselectUser change, and
		// refreshSelectedView calls notifyDataSetChanged after each change.
		selectedAdapter.setItems(selectedUserIds);

		selectedMembersList.setAdapter(selectedAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				// Subtracts any header views to turn the list position into an adapter index. A
				// null item, such as a header tap, is ignored.
				SNSContact user = contactAdapter.getItem(position - listView.getHeaderViewsCount());

				if (user == null) {
					return;
				}

				if (isSelected(user.id)) {
					deselectUser(user.id);
				} else {
					selectUser(user.id);
				}

				// The check boxes read the selection in bindViewHolder, so the rows are redrawn
				// after each toggle.
				contactAdapter.notifyDataSetChanged();
			}
		});

		loadMembers();
		// Sets the initial disabled button state, because loadMembers only fills the list later.
		refreshSelectedView();
	}

	private void setupSearch() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change cancels the pending search and schedules a new one 500 ms later.
				// Typing "abc" quickly therefore runs searchUser once, for "abc".
				MainLooper.getInstance().removeCallbacks(searchRunnable);
				MainLooper.getInstance().postDelayed(searchRunnable, 500);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				// The keyboard's search action goes through the same 500 ms delay. Returning true
				// consumes only that action, and other actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					MainLooper.getInstance().removeCallbacks(searchRunnable);
					MainLooper.getInstance().postDelayed(searchRunnable, 500);
					ret = true;
				}
				return ret;
			}
		});

		// 搜索框
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.requestFocus();
	}

	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			searchUser();
		}
	};

	@SuppressWarnings("unchecked")
	private void searchUser() {
		// A trimmed empty query restores the full list. Otherwise a contact matches when its
		// sortLetters or its shown name contains the query as a case-sensitive substring.
		String word = this.searchEdit.getText().toString().trim();
		TLog.i(logTag, "searchUser word:" + word);
		if (TextUtils.isEmpty(word)) {
			contactAdapter.setItems(contacts);
		} else {
			List searchList = new ArrayList();
			for (int i = 0; i < contacts.size(); i++) {
				if (contacts.get(i).sortLetters.contains(word) || contacts.get(i).getShowName().contains(word)) {
					searchList.add(contacts.get(i));
				}
			}
			TLog.i(logTag, "searchUser searchList:" + searchList.size());
			contactAdapter.setItems(searchList);
		}
	}

	/**
	 * A null id never counts as selected.
	 */
	private boolean isSelected(String id) {
		return id != null && selectedUserIds.contains(id);
	}

	public void selectUser(String userId) {
		if (!selectedUserIds.contains(userId)) {
			selectedUserIds.add(userId);
			refreshSelectedView();
		}
	}

	/**
	 * Ids that are not selected are ignored, so the view is refreshed only on a real change.
	 */
	public void deselectUser(String userId) {
		if (selectedUserIds.contains(userId)) {
			selectedUserIds.remove(userId);
			refreshSelectedView();
		}
	}

	/**
	 * Puts the two extras that initPreMain reads back.
	 */
	public static void startWithConversation(Context activity, String conversationId, String selfId) {
		Intent intent = new Intent(activity, GroupDeleteMemberActivity.class);
		intent.putExtra("conversationId", conversationId);
		intent.putExtra("selfId", selfId);
		activity.startActivity(intent);

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitle("删除成员");

	}

	public static void startWithSession(Context activity, String userUuids, String sessionId, String selfId) {
		Intent intent = new Intent(activity, GroupDeleteMemberActivity.class);
		intent.putExtra("user_uuids", userUuids);
		intent.putExtra("conversationId", sessionId);
		intent.putExtra("selfId", selfId);
		activity.startActivity(intent);
	}

	@ContentView(R.layout.listitem_chat_user)
	public static class ViewUserHolder extends BaseViewHolder {
		@InjectView(R.id.iv_image)
		ImageView avatarView;
	}

	/**
	 * Its items are user id strings. Each row looks up the contact by id and sets the default icon
	 * first, so a recycled view never keeps another user's avatar when the contact is missing or
	 * has no head URL.
	 */
	static class SelectedAdapter extends ListAdapterEx<ViewUserHolder, String> {
		@Override
		public void bindViewHolder(ViewUserHolder holder, String user, int position) {
			SNSContact u = LatteContactManager.getInstance().getContactById(SNSContact.class, user);
			holder.avatarView.setImageResource(R.drawable.image_default_icon);
			if (u != null && !TextUtils.isEmpty(u.getHeadUrl(0))) {
				ImageLoader.getInstance().displayImage(u.getHeadUrl(0), holder.avatarView);
			}
		}
	}

	@ContentView(R.layout.listitem_user_item)
	public static class ViewHolder extends BaseViewHolder {
		@InjectView(R.id.contactitem_nick)
		TextView nickView;
		@InjectView(R.id.user_icon)
		RoundedImageView avatarView;
		@InjectView(R.id.contactitem_select_cb)
		CheckBox selectBox;
	}

	/**
	 * Non-static so that it can call isSelected. Both branches leave the box enabled; only the
	 * checked state follows the selection.
	 */
	private class ContactAdapter extends ListAdapterEx<ViewHolder, SNSContact> {
		@Override
		public void bindViewHolder(ViewHolder holder, SNSContact object, int position) {
			holder.nickView.setText(object.getShowName());
			holder.avatarView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(object.getHeadUrl(0), holder.avatarView);
			if (isSelected(object.id)) {
				holder.selectBox.setEnabled(true);
				holder.selectBox.setChecked(true);
			} else {
				holder.selectBox.setEnabled(true);
				holder.selectBox.setChecked(false);
			}

		}
	}

}
