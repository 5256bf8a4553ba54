/*
 * Filters either the chat conversations or the friend contacts as the user types, depending on the
 * integer "type" extra read at setup. Each text change calls filterConversations or filterUsers.
 * These lazily create their adapter and attach it to the list, load the full source list once and
 * cache it in a field, then show only entries whose name contains the query, ignoring case.
 * Tapping a result opens the chat or the user's profile and finishes this screen. The back button,
 * or a full tap on the background layout, also finishes it.
 */
package com.tencent.qt.sns.activity.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.component.base.CFActivity;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.SNSFriendList;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.db.user.UserDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.views.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchBarActivity extends CFActivity {
	private LinearLayout bgLayout;
	private Button backButton;
	private ClearEditText searchEdit;
	private QTListView resultList;
	private TextView noResultView;
	
	/**
	 * Read once in setupContent; any value other than 1 or 2 makes both typing and item taps do
	 * nothing.
	 */
	private int searchType;//0无效;1聊天;2通讯录
	
	private ConversationAdapter conversationAdapter = null;
	private UserAdapter userAdapter = null;

	/**
	 * Filled on the first non-empty query and never reloaded, so every later keystroke searches
	 * the same snapshot.
	 */
	private List<User> allUsers = null;
	private List<Conversation> allConversations = null;
	
	@Override
	protected void setupContent() {
		super.setupContent();
		// Defaults to 0 when the extra is absent, which leaves the search inert.
		searchType = getIntent().getIntExtra("type",0);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_search_bar_local;
	}
	
	@Override
	protected void initData() {
		super.initData();
		bgLayout = (LinearLayout)findViewById(R.id.ll_bg);
		backButton = (Button)findViewById(R.id.btn_back);
		searchEdit = (ClearEditText)findViewById(R.id.edt_search);
		resultList = (QTListView)findViewById(R.id.lv_content);
		noResultView = (TextView)findViewById(R.id.tv_no_result);
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		backButton.setOnClickListener(backClickListener);
		searchEdit.addTextChangedListener(textWatcher);
		resultList.setOnItemClickListener(itemClickListener);
		bgLayout.setOnTouchListener(new View.OnTouchListener() {
			// touched records that the press began on the background itself, so only a DOWN
			// followed by an UP on this layout closes the activity; returning true for every event
			// is what keeps the layout receiving the UP after the DOWN.
			private boolean touched = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touched = true;
					break;
				case MotionEvent.ACTION_UP:
					if (touched) {
						SearchBarActivity.this.finish();
					}
					touched = false;
					break;
				}
				return true;
			}
		});
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		//设置无刷新和加载
		resultList.setPullRefreshEnable(false);
		resultList.setPullLoadEnable(false);
	}
	
	private void closeActivity(){
		finish();
	}
	
	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every keystroke and re-filters the whole cached list each time rather than
			// narrowing the previous result, so deleting characters widens the matches again.
			switch(searchType){
			case 1:
				filterConversations(s.toString());
				break;
			case 2:
				filterUsers(s.toString());
				break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_back:
				closeActivity();
				break;
			}
		}
	};
	
	private DataCenter.DataListener dataListener = new DataCenter.DataListener() {
		@Override
		public void onError(int retrieveType) {
		}
		@Override
		public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
		}
	};

	private void openUserInfo(String uuid){
		UserInfoActivity.startUserInfoByUuid(this, uuid);
		// Finishing after starting the next screen means going back from the profile skips this
		// search screen.
		finish();
	}
	
	private void openChat(Conversation conversation){
		ChatActivity.startFromSession(this, conversation);
		finish();
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch(searchType){
				case 1:{
					// List positions count header views, so the header count is subtracted to get
					// the adapter index; with one header, position 1 maps to item 0.
					Conversation conversation = conversationAdapter.getItem(position - resultList.getHeaderViewsCount());
					if(conversation != null){
						openChat(conversation);
					}
					break;
				}
				case 2:{
					User user = userAdapter.getItem(position-resultList.getHeaderViewsCount());
					openUserInfo(user.uuid);
					break;
				}
			}
		}
	};
	
	/**
	 * An empty query hides both the list and the no-result text and clears the adapter. Otherwise
	 * it keeps only users with a non-null name who are friends per SNSFriendList and whose name
	 * contains the query case-insensitively; for example, query "Li" matches a friend named
	 * "Alice".
	 */
	private void filterUsers(String name){
		// Created and attached on first use, so the list has no adapter until the first keystroke.
		if(userAdapter == null){
			userAdapter = new UserAdapter();
			resultList.setAdapter(userAdapter);
		}
		if(name.length() == 0){
			resultList.setVisibility(View.INVISIBLE);
			noResultView.setVisibility(View.INVISIBLE);
			userAdapter.setData(new ArrayList<User>());
		}
		else{
			resultList.setVisibility(View.VISIBLE);
			List<User> temp = new ArrayList<User>();
			if(allUsers == null){
				// Loaded from the database for the logged-in account's uin only on the first
				// non-empty query.
				allUsers = new UserDao(this, AuthorizeSession.getInstance().getUin()).getAllUsers();
			}
			for(User user : allUsers){
				if(user.name != null && SNSFriendList.checkIsFriend(user.uuid)&&
						user.name.toLowerCase().contains(name.toLowerCase())){
					temp.add(user);
				}
			}
			// The no-result text shows only for a non-empty query with zero matches.
			if(temp.size() == 0){
				noResultView.setVisibility(View.VISIBLE);
			}
			else{
				noResultView.setVisibility(View.INVISIBLE);
			}
			userAdapter.setData(temp);
		}
	}
	
	/**
	 * Same flow as filterUsers, but over the visible conversations, with no friend check.
	 */
	private void filterConversations(String name){
		if(conversationAdapter == null){
			conversationAdapter = new ConversationAdapter();
			resultList.setAdapter(conversationAdapter);
		}
		if(name.length() == 0){
			resultList.setVisibility(View.INVISIBLE);
			noResultView.setVisibility(View.INVISIBLE);
			conversationAdapter.setData(new ArrayList<Conversation>());
		}
		else{
			resultList.setVisibility(View.VISIBLE);
			List<Conversation> temp = new ArrayList<Conversation>();
			if(allConversations == null){
				allConversations = ChatManager.getInstance().getVisibleConversations();
			}
			for(Conversation conversation : allConversations){
				// group sessions are matched by member names
				if(conversation.session_type == 2||
						conversation.session_type == 5){
					if(conversation.getGroupUserNames().toLowerCase().
							contains(name.toLowerCase())){
						temp.add(conversation);
					}
					// continue keeps group sessions from also being matched on their session name.
					continue;
				}
				if(conversation.getSessionName().toLowerCase().
						contains(name.toLowerCase())){
					temp.add(conversation);
				}
			}
			if(temp.size() == 0){
				noResultView.setVisibility(View.VISIBLE);
			}
			else{
				noResultView.setVisibility(View.INVISIBLE);
			}
			conversationAdapter.setData(temp);
		}
	}
	
	/**
	 * Non-static, so it can use the activity's context and dataListener when binding rows.
	 */
	public class ConversationAdapter extends ListAdapter<ConversationViewHolder, Conversation> {
		
		@Override
		public void bindView(ConversationViewHolder holder, Conversation data, int position) {
			if(holder == null){
				TLog.e(SearchBarActivity.class.getSimpleName(), "MessageAdapter refreshItemViewWithData holder == null");
				return;
			}
			// Hidden first; the last_text branch below decides its final visibility for this row.
			holder.contentText.setVisibility(View.GONE);
			String nick = data.getSessionName();
			String head = data.getDstUuid();
			if(nick != null) {
				holder.nicknameText.setText(nick);
			}
			
			if(data.unReadNum > 0){
				holder.unreadText.setVisibility(View.VISIBLE);
				// Counts above 99 are capped in the badge: 150 shows "99+", while 7 shows "7".
				if(data.unReadNum > 99){
					holder.unreadText.setText("99+");
				}
				else{
					holder.unreadText.setText(data.unReadNum+"");
				}
			}
			else{
				holder.unreadText.setVisibility(View.INVISIBLE);
			}
			
			if(data.last_text != null){
				holder.contentText.setVisibility(View.VISIBLE);
				ChatUtil.setTextWithFaces(SearchBarActivity.this.activity, holder.contentText, data.last_text);
			}
			else{
				holder.contentText.setVisibility(View.GONE);
			}
			
			if(data.time != null){
				holder.datetimeText.setText(ChatUtil.formatChatTime(data.time));
			}
			
			// Session types 2 and 5 are the same group types the filter matches by member names.
			// They show the group head view fed with the destination uuid, while other sessions
			// load a single head image.
			if(data.session_type == 2 || data.session_type == 5) {
				holder.headImage.setVisibility(View.GONE);
				holder.groupHeadImage.setVisibility(View.VISIBLE);
				if(head != null) {
					holder.groupHeadImage.setUUids(head, "");
				}
			}else {
				holder.headImage.setVisibility(View.VISIBLE);
				holder.groupHeadImage.setVisibility(View.GONE);
				DataCenter dc = DataCenter.getInstance();
				// Fetched with the hybrid get type and the empty dataListener, so a later
				// data-state change does nothing to this row.
				User user = dc.getUser(data.getDstUuid(), dataListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
				if(user.getHeadUrl(0)!=null){
					ImageLoader.getInstance().displayImage(user.getHeadUrl(0), holder.headImage);
				}
			}
		}
	}
	
	/**
	 * Reuses the ContactsFragment row holder and hides its left widget, checkbox and catalog
	 * header, which this result list does not use.
	 */
	private static class UserAdapter extends ListAdapter<ContactsFragment.ViewHolder, User> {
		@Override
		public void bindView(ContactsFragment.ViewHolder holder, User data, int position) {
			if(holder == null){
				TLog.e(SearchBarActivity.class.getSimpleName(), "UserAdapter refreshItemViewWithData holder == null");
				return;
			}
			holder.leftWidget.setVisibility(View.GONE);
			holder.selectCheckBox.setVisibility(View.GONE);
			holder.catalogText.setVisibility(View.GONE);
			String nick = data.name;
			String head = data.getHeadUrl(0);
			if(nick != null) {
				holder.nickText.setText(data.name);
			}
			if(head != null){
				ImageLoader.getInstance().displayImage(head, holder.avatarImage);
			}
		}
	}
}
