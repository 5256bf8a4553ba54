/*
 * Searches the signed-in user's conversations for a keyword and lists each matching conversation,
 * showing either the single matching message or a count of matches. The query runs again on every
 * edit of the search box in the title bar and on the keyboard's search action. Each run first
 * clears the list, then merges two result sets from LatteChatManager: one for the account and one
 * for the selected game role, if there is one. Tapping a result opens the chat at the match when
 * there is exactly one, or opens IMMsgSearchDetailActivity with the conversation id, name and
 * keyword when there are several.
 */
package com.tencent.sns.im.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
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
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qtcf.step.CFContext;
import com.tencent.sns.im.IMUtils;
import com.tencent.sns.im.conversation.IMConversationViewHolder;
import com.tencent.sns.im.model.proxyimpl.CFMContact;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IMMsgSearchActivity extends TitleBarActivity
{
  /**
   * No extras are passed; everything the screen needs comes from the current session.
   */
  public static void start(Context context)
  {
    Intent intent = new Intent(context, IMMsgSearchActivity.class);
    context.startActivity(intent);
  }

  /**
   * Built in code by initSearchEdit and placed in the title bar, rather than injected from the
   * layout.
   */
  ClearEditText searchEdit;
  @InjectView(viewId=R.id.lv_content)
  private ListView resultList;
  private IMMsgSearchAdapter adapter;
  /**
   * Game-role id of the selected profile; it stays null when there is no profile, and then the
   * role search is skipped.
   */
  private String selfTransId;
  /**
   * Last keyword actually searched; it is handed to the detail screen so that screen can highlight
   * the same text.
   */
  private String keyword;

  @Override
  protected int getLayoutId()
  {
    return R.layout.activity_search_bar;
  }

  @Override
  protected void initLayout()
  {
    super.initLayout();
    InjectUtil.injectViews(this, this);
  }

  @Override
  protected void initPreMain()
  {
    super.initPreMain();
  }

  @Override
  protected void initData()
  {
    super.initData();

    AccountRole.GameProfile account = AuthorizeSession.getInstance().getSelectedGameProfile();
    if (account != null) {
      this.selfTransId = CFMContact.transID(account);
    }
    this.adapter = new IMMsgSearchAdapter(this);
    this.resultList.setAdapter(this.adapter);
    this.resultList.setOnItemClickListener(this.itemClickListener);
  }

  @Override
  protected void initTitleViewHeight()
  {
    super.initTitleViewHeight();

    hideTitleBarDivider();
    // The left title button closes the screen.
    addLeftTextButton("取消", new View.OnClickListener()
    {
      public void onClick(View view)
      {
        IMMsgSearchActivity.this.finish();
      }
    });
    initSearchEdit();
  }

  private void initSearchEdit()
  {
    this.searchEdit = new ClearEditText(this);

    // The height is then fixed at 35dp.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // All sizes go through dpToPx, so the box keeps the same physical size at every screen
    // density.
    params.leftMargin = DeviceManager.dpToPx(getApplicationContext(), 30.0F);
    params.rightMargin = DeviceManager.dpToPx(getApplicationContext(), 50.0F);
    params.height = DeviceManager.dpToPx(getApplicationContext(), 35.0F);
    this.searchEdit.setLayoutParams(params);
    int padding = DeviceManager.dpToPx(getApplicationContext(), 10.0F);

    this.searchEdit.setHintTextColor(getResources().getColor(R.color.text_normal_gray));
    this.searchEdit.setHint("搜索消息");
    this.searchEdit.setBackgroundResource(R.drawable.et_search_input);
    // The IME search action set below is the one onEditorAction matches.
    this.searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    this.searchEdit.setHintDispearedWhenEntering(true);
    this.searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    this.searchEdit.setTextColor(getResources().getColor(R.color.text_normal_black));
    this.searchEdit.setGravity(Gravity.CENTER_VERTICAL);
    this.searchEdit.setClearDrawable(getResources().getDrawable(R.drawable.delete_icon));
    this.searchEdit.setTextSize(15.0F);
    Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_search_bar);
    if (leftDrawable != null) {
      int dp5 = DeviceManager.dpToPx(CFContext.getContext(), 5.0F);
      // setCompoundDrawables draws nothing without bounds, so the bounds are set to the icon's
      // intrinsic size first.
      leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
      this.searchEdit.setCompoundDrawablePadding(dp5);
      this.searchEdit.setCompoundDrawables(leftDrawable, null, null, null);
    }

    setTitleContent(this.searchEdit);
    // Leaves 10dp between each side border and the icon or text.
    this.searchEdit.setPadding(padding, 0, padding, 0);
    this.searchEdit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Every keystroke clears the list and, for non-empty text, searches again with the raw
      // untrimmed text. Deleting all the text leaves the list cleared and the empty hint as it
      // was.
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        IMMsgSearchActivity.this.clearResults();
        if (s.length() > 0) {
          IMMsgSearchActivity.this.showEmptyHint(false, "");
          IMMsgSearchActivity.this.search(s.toString());
        }
      }

      public void afterTextChanged(Editable s)
      {
      }
    });
    this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      // The search key hides the keyboard and searches the trimmed text; whitespace-only input
      // clears the list, and search then returns at once. Returning true stops the editor's
      // default action.
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          UIUtil.hideKeyboard(IMMsgSearchActivity.this);
          IMMsgSearchActivity.this.clearResults();
          String keyword = IMMsgSearchActivity.this.searchEdit.getText().toString().trim();
          IMMsgSearchActivity.this.search(keyword);
          handled = true;
        }
        return handled;
      }
    });
    this.searchEdit.setFocusable(true);
    this.searchEdit.setFocusableInTouchMode(true);
    // Focus goes to the box at once, so the user can type without tapping.
    this.searchEdit.requestFocus();
  }

  /**
   * Empty keywords are ignored. Both queries pass fixed conversation type lists and 0 as the last
   * argument. Null or empty results are skipped, so list holds account conversations followed by
   * role conversations.
   */
  private void search(String keyword) {
    if (!TextUtils.isEmpty(keyword)) {
      this.keyword = keyword;

      // conversation types 0 and 1 belong to the SNS account, 13 and 14 to the game role
      List list = new ArrayList();
      List accountConversations = LatteChatManager.getInstance().searchConversation(SNSContact.transID(AuthorizeSession.getInstance().getSessionKey()), keyword, new int[] { 0, 1 }, 0);

      if ((accountConversations != null) && (accountConversations.size() > 0)) {
        list.addAll(accountConversations);
      }

      List roleConversations = new ArrayList();
      if (!TextUtils.isEmpty(this.selfTransId)) {
        roleConversations = LatteChatManager.getInstance()
          .searchConversation(this.selfTransId, 
          keyword, 
          new int[] { 13, 14 }, 0);
      }
      if ((roleConversations != null) && (roleConversations.size() > 0)) {
        list.addAll(roleConversations);
      }
      // The keyword is set before the data, so rows bound by setData already highlight the new
      // text.
      this.adapter.setKeyword(this.keyword);
      this.adapter.setData(list);

      if (list.size() == 0)
        showEmptyHint(true, "暂无相关内容");
      else
        showEmptyHint(false, "");
    }
  }

  /**
   * Showing the hint hides the list with INVISIBLE rather than GONE; hiding the hint shows the
   * list again. text is used only when the hint is shown.
   */
  private void showEmptyHint(boolean bVisible, String text) {
    if (bVisible) {
      this.resultList.setVisibility(View.INVISIBLE);
      showEmptyHintUnchecked(text);
      showEmptyView();
    } else {
      this.resultList.setVisibility(View.VISIBLE);
      hideEmptyView();
    }
  }

  /**
   * Empties the list returned by getData and redraws, so old rows never stay visible while a new
   * search runs.
   */
  private void clearResults() {
    if (this.adapter.getData() != null) {
      this.adapter.getData().clear();
    }
    this.adapter.notifyDataSetChanged();
  }

  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
  {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // Positions include header views, so those are subtracted before indexing the adapter data;
      // taps outside the data range are ignored.
      int index = position - IMMsgSearchActivity.this.resultList.getHeaderViewsCount();
      if ((index >= 0) && (index < IMMsgSearchActivity.this.adapter.getData().size())) {
        IMMsgSearchActivity.this.openConversation(IMMsgSearchActivity.this.adapter.getItem(index));
      }
    }
  };

  /**
   * searchMsgCount decides the target. A count of 1 opens the chat at searchMsgId, more than 1
   * opens the detail list, and 0 or a null conversation does nothing.
   */
  private void openConversation(LMConversation con) {
    if (con != null)
      if (con.searchMsgCount == 1) {
        IMUtils.openChatActivity(con, this, con.searchMsgId);
      } else if (con.searchMsgCount > 1)
        IMMsgSearchDetailActivity.start(this, con.id, con.name, this.keyword);
  }

  /**
   * Binds one search-result conversation per row into the shared conversation row layout, using
   * the keyword from setKeyword to highlight a single match.
   */
  public static class IMMsgSearchAdapter extends ListAdapter<IMConversationViewHolder, LMConversation>
  {
    private Context context;
    private String keyword;

    public IMMsgSearchAdapter(Context context)
    {
      this.context = context;
    }

    public void setKeyword(String keyword) {
      this.keyword = keyword;
    }

    @Override
    public void bindView(IMConversationViewHolder holder, LMConversation items, int position)
    {
      // Content starts hidden so a recycled row never keeps another item's text; only a match
      // count of 1 or more shows it again.
      holder.content.setVisibility(View.GONE);
      String str = items.name;
      if (!TextUtils.isEmpty(str)) {
        holder.nickname.setText(str);
      } else {
        holder.nickname.setText("");
      }
      // One match shows the message itself, with the keyword highlighted and faces rendered;
      // several matches show only a count label built from searchMsgCount.
      if (items.searchMsgCount == 1) {
        holder.content.setVisibility(View.VISIBLE);
        SpannableStringBuilder builder = ChatUtil.highlightKeyword(this.context, this.keyword, items.searchMsgContent);
        ChatUtil.setTextWithFaces(this.context, holder.content, builder);
      }
      else if (items.searchMsgCount > 1) {
        holder.content.setVisibility(View.VISIBLE);
        holder.content.setText(String.format("%d条相关聊天记录", items.searchMsgCount));
      }
      // A time of 0 or less is treated as unknown and clears the field, which also resets recycled
      // rows.
      if (items.time > 0L) {
        holder.datetime.setText(ChatUtil.formatChatTime(new Date(items.time)));
      } else {
        holder.datetime.setText("");
      }
      holder.avatar.setVisibility(View.VISIBLE);
      // The default icon is set first so a recycled row does not show another conversation's head
      // while ImageLoader fetches; with no headUrl, the default icon stays.
      holder.avatar.setImageResource(R.drawable.image_default_icon);
      if (!TextUtils.isEmpty(items.headUrl))
      {
        ImageLoader.getInstance().displayImage(items.headUrl, holder.avatar);
      }
    }
  }
}
