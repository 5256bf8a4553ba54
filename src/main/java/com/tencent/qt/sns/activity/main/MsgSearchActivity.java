/*
 * Searches stored chat messages for a keyword typed in the title-bar search box and lists one row
 * per matching conversation. Each text change, or the IME search action, clears the old results
 * and calls searchMessages. That method reads matches from MessageDao, keeps visible
 * conversations, groups per-message copies by session, and feeds summary rows to MsgSearchAdapter.
 * Tapping a row opens either the chat at the single matching message or a detail list of all
 * matches in that session.
 */
package com.tencent.qt.sns.activity.main;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.chat.Message;
import com.tencent.qt.sns.db.chat.MessageDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MsgSearchActivity extends TitleBarActivity {
	@InjectView(viewId = R.id.lv_content)
	private ListView resultListView;
	private MsgSearchAdapter resultAdapter;

	private String keyword;

	/**
	 * Maps a session id to one Conversation copy per matching message. The LinkedHashMap keeps
	 * sessions in first-match order, which sets the order of result rows.
	 */
	private Map<String, ArrayList<Conversation>> conversationsBySession = new LinkedHashMap<String, ArrayList<Conversation>>();

	/**
	 * One summary row per session, index-aligned with the adapter rows after list headers are
	 * subtracted.
	 */
	List<Conversation> resultConversations = new ArrayList<Conversation>();


	ClearEditText searchEditText;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_search_bar;
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		InjectUtil.injectViews(this, this);
	}

	@Override
	protected void initData() {
		super.initData();
		resultAdapter = new MsgSearchAdapter(this);
		resultListView.setAdapter(resultAdapter);
		resultListView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void initPreMain() {
		super.initPreMain();
		hideTitleBarDivider();

		addLeftTextButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initSearchEdit();
	}

	private void initSearchEdit() {
		searchEditText = new ClearEditText(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DeviceManager.dpToPx(getApplicationContext(), 30);
		lp.rightMargin = DeviceManager.dpToPx(getApplicationContext(), 50);
		lp.height = DeviceManager.dpToPx(getApplicationContext(), 35);
		searchEditText.setLayoutParams(lp);
		int hp = DeviceManager.dpToPx(getApplicationContext(), 10);

		searchEditText.setHintTextColor(getResources().getColor(R.color.text_normal_gray));
		searchEditText.setHint("搜索消息");
		searchEditText.setBackgroundResource(R.drawable.et_search_input);
		searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		searchEditText.setHintDispearedWhenEntering(true);

		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		searchEditText.setTextColor(getResources().getColor(R.color.text_normal_black));
		searchEditText.setGravity(Gravity.CENTER_VERTICAL);
		searchEditText.setClearDrawable(getResources().getDrawable(R.drawable.delete_icon));
		searchEditText.setTextSize(15);

		Drawable search = getResources().getDrawable(R.drawable.icon_search_bar);
		if (search != null) {
			int drawablePadding = DeviceManager.dpToPx(CFContext.getContext(), 5);
			search.setBounds(0, 0, search.getIntrinsicWidth(), search.getIntrinsicHeight());
			searchEditText.setCompoundDrawablePadding(drawablePadding);
			searchEditText.setCompoundDrawables(search, null, null, null);
		}
		// The edit box replaces the title bar's custom view area instead of living in the activity
		// layout.
		titleView.setBarCustomView(searchEditText);
		searchEditText.setPadding(hp, 0, hp, 0);
		searchEditText.addTextChangedListener(textWatcher);
		searchEditText.setOnEditorActionListener(oneditActionListener);

		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs a fresh search on every edit using the untrimmed text, whereas the IME action
			// trims it first.
			clearResults();
			if (s.length() > 0) {
				setEmptyState(false, "");
				searchMessages(s.toString());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	TextView.OnEditorActionListener oneditActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				UIUtil.hideKeyboard(MsgSearchActivity.this);
				// Results must be cleared first, because searchMessages appends to both
				// collections.
				clearResults();
				String keyword = searchEditText.getText().toString().trim();
				searchMessages(keyword);

				return true;
			}
			return false;
		}
	};

	/**
	 * Messages come from the DAO for the signed-in uin. Any without a session id, of type 1, or in
	 * a missing or hidden conversation are skipped. For example, three hits in session A and one
	 * in B produce two rows: A shows a count summary and B shows B's message snippet.
	 */
	private void searchMessages(String keyword) {
		if (TextUtils.isEmpty(keyword))
			return;
		this.keyword = keyword;
		MessageDao dao = new MessageDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
		List<Message> messages = dao.searchMessages(keyword);
		for (Message msg : messages) {
			if (!isValidMessage(msg))
				continue;

			Conversation ss = ChatManager.getInstance().findConversation(msg.sessionId);
			if (ss == null || !ChatManager.getInstance().isConversationVisible(ss))
				continue;

			// Called for every matching message, so a session with several hits is paged again
			// each time.
			refreshSession(ss.session_id);

			// DAO hits are rechecked case-insensitively; messages with empty content add no row.
			if (!TextUtils.isEmpty(msg.content) && msg.content.toLowerCase().contains(keyword.toLowerCase())) {
				Conversation conversation = new Conversation();
				// The conversation is copied so the search fields never touch the instance
				// ChatManager returned.
				conversation.copyFrom(ss);
				conversation.searchText = extractSnippet(keyword, msg.content);
				conversation.searchSeq = msg.seq;
				conversation.time = msg.time;

				ArrayList<Conversation> sessionList = conversationsBySession.get(msg.sessionId);
				if (sessionList != null) {
					sessionList.add(conversation);
				} else {
					sessionList = new ArrayList<Conversation>();
					sessionList.add(conversation);
					conversationsBySession.put(msg.sessionId, sessionList);
				}
			}
		}

		for (Map.Entry<String, ArrayList<Conversation>> entry : conversationsBySession.entrySet()) {
			List<Conversation> conversationList = entry.getValue();
			Conversation conversation = new Conversation();

			// A list is only created with one element already in it, so it is never empty here.
			// More than one hit shows the hit count in place of a snippet.
			if (conversationList.size() > 1) {
				conversation.copyFrom(conversationList.get(0));
				conversation.searchText = conversationList.size() + "条相关聊天记录";

			} else if (conversationList.size() == 1) {
				conversation.copyFrom(conversationList.get(0));
			}
			resultConversations.add(conversation);
		}

		if (resultConversations.size() == 0) {
			setEmptyState(true, "暂无相关内容");
		} else {
			setEmptyState(false, "");
		}
		resultAdapter.setKeyword(this.keyword);
		resultAdapter.setData(resultConversations);
	}

	/**
	 * Calls loadMoreMessages for 30 messages until it returns 0 or less, or until six calls have
	 * returned messages: the counter passes 5 only on the sixth.
	 */
	private void refreshSession(String sessionId) {
		int goodNum = 5;
		int actNum = 0;
		while (true) {
			int loadNum = ChatManager.getInstance().loadMoreMessages(sessionId, 30);
			if (loadNum <= 0)
				break;
			if (++actNum > goodNum)
				break;
		}
	}

	private boolean isValidMessage(Message msg) {
		return !TextUtils.isEmpty(msg.sessionId) && msg.type != 1;
	}

	/**
	 * The match is case-sensitive, so a hit found only by the case-insensitive check yields -1 and
	 * the full content. If the keyword starts past index 15, text before it is cut. For example,
	 * pos 20 gives substring(13), leaving 7 characters before the keyword.
	 */
	private String extractSnippet(String keyword, String content) {
		final int rightOffset = 8;
		final int moreThanSize = 15;

		int pos = content.indexOf(keyword);
		String s = content;
		if (pos > moreThanSize) {
			s = content.substring(pos - rightOffset + 1);
		}
		return s;
	}

	private void setEmptyState(boolean isEmpty, String tip) {
		if (isEmpty) {
			resultListView.setVisibility(View.INVISIBLE);
			showEmptyHintUnchecked(tip);
			showEmptyView();
		} else {
			resultListView.setVisibility(View.VISIBLE);
			hideEmptyView();
		}

	}

	/**
	 * Clears both result collections and asks the adapter to redraw.
	 */
	private void clearResults() {
		conversationsBySession.clear();
		resultConversations.clear();
		resultAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the per-message copies rather than the summary row. One hit opens the chat at that
	 * message's sequence number; several open the detail list with the session name and keyword.
	 */
	private void openSession(String session_id) {
		ArrayList<Conversation> conversationList = conversationsBySession.get(session_id);
		if (conversationList != null) {
			if (conversationList.size() == 1) {
				ChatActivity.startAtMessage(this, conversationList.get(0), conversationList.get(0).searchSeq);
			} else if (conversationList.size() > 1) {
				MsgSearchDetailActivity.start(this, conversationList, conversationList.get(0).getSessionName(),
						this.keyword);
			}
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position includes header rows, so their count is subtracted before indexing the
			// results.
			int index = position - resultListView.getHeaderViewsCount();

			if (index < 0 || index >= resultConversations.size())
				return;

			openSession(resultConversations.get(index).session_id);
		}
	};
}
