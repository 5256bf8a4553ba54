/*
 * Lists every stored message in one conversation that matches a keyword, reached from
 * IMMsgSearchActivity when a conversation has several matches. The conversation id, title and
 * keyword arrive as intent extras. The conversation and its matching messages are then loaded on
 * TaskConsumer's thread and handed to the adapter on the main thread, with a loading view shown
 * meanwhile. Each row shows the conversation title and head with the message text highlighted, and
 * tapping a row opens the chat at that message.
 */
package com.tencent.sns.im.chat;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.message.LMMessage;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.sns.im.IMUtils;
import com.tencent.sns.im.conversation.IMConversationViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IMMsgSearchDetailActivity extends TitleBarActivity
{

  @InjectView(viewId=R.id.lv_content)
  private ListView resultList;
  private String conversationId;
  private String conversationTitle;
  private String keyword;
  /**
   * Filled once by the background load; both row binding and click handling index into this list.
   */
  private ArrayList<LMMessage> messages = new ArrayList();

  private MsgResultAdapter adapter;
  /**
   * Assigned on the background thread. Rows exist only when it was found, since messages are
   * filled only in that case, so bindView can read its headUrl.
   */
  private LMConversation conversation;

  /**
   * The three extra keys must match those read in parseIntent.
   */
  public static void start(Context context, String conversationId, String conversationTitle, String keyWord)
  {
    Intent intent = new Intent(context, IMMsgSearchDetailActivity.class);
    intent.putExtra("conversationId", conversationId);
    intent.putExtra("ConversationTitle", conversationTitle);
    intent.putExtra("KeyWord", keyWord);
    context.startActivity(intent);
  }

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
  protected void initContentView()
  {
    super.initContentView();
    // The intent is parsed first because the title and the adapter keyword come from it.
    parseIntent(getIntent());
    setTitle(this.conversationTitle);
    this.adapter = new MsgResultAdapter(this);
    this.adapter.setKeyword(this.keyword);

    this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - IMMsgSearchDetailActivity.this.resultList.getHeaderViewsCount();
        if ((index >= 0) && (index < IMMsgSearchDetailActivity.this.messages.size())) {
          // The conversation is looked up again by id on each tap rather than taken from the
          // loaded field.
          LMConversation con = LatteChatManager.getInstance().getConversation(IMMsgSearchDetailActivity.this.conversationId);
          if (con != null)
            IMUtils.openChatActivity(con, IMMsgSearchDetailActivity.this, IMMsgSearchDetailActivity.this.messages.get(index).id);
        }
      }
    });
    this.resultList.setAdapter(this.adapter);

    PageHelper.showLoading(getContentView());
    // load the matching messages off the main thread, then show them there
    TaskConsumer.getInstance().execute(new Runnable() {
      public void run() {
        IMMsgSearchDetailActivity.this.conversation = LatteChatManager.getInstance().getConversation(IMMsgSearchDetailActivity.this.conversationId);
        if (IMMsgSearchDetailActivity.this.conversation != null) {
          // Matches come from the database using the keyword and 0. A null result just leaves the
          // list empty, and the adapter still receives it, so the loading view goes away.
          List list = IMMsgSearchDetailActivity.this.conversation.searchMessageListFromDB(IMMsgSearchDetailActivity.this.keyword, 0);
          if (list != null) IMMsgSearchDetailActivity.this.messages.addAll(list);
        }
        MainLooper.getInstance().runOnUiThread(new Runnable() {
          public void run() {
            PageHelper.hideLoading(IMMsgSearchDetailActivity.this.getContentView());
            IMMsgSearchDetailActivity.this.adapter.setData(IMMsgSearchDetailActivity.this.messages);
          }
        });
      }
    });
  }

  /**
   * On any exception the title and keyword fall back to a generic title and an empty keyword,
   * while conversationId keeps whatever was read, possibly null.
   */
  private void parseIntent(Intent intent)
  {
    try
    {
      this.conversationId = intent.getStringExtra("conversationId");
      this.conversationTitle = intent.getStringExtra("ConversationTitle");
      this.keyword = intent.getStringExtra("KeyWord");
    }
    catch (Exception e)
    {
      this.messages = new ArrayList();
      this.conversationTitle = "聊天记录";
      this.keyword = "";
    }
  }

  /**
   * An inner, non-static class, because rows read the activity's title and loaded conversation.
   */
  public class MsgResultAdapter extends ListAdapter<IMConversationViewHolder, LMMessage>
  {
    private Context context;
    private String keyword;

    public MsgResultAdapter(Context context)
    {
      this.context = context;
    }

    public void setKeyword(String keyword) {
      this.keyword = keyword;
    }

    @Override
    public void bindView(IMConversationViewHolder holder, LMMessage items, int position) {
      // Content is hidden first and shown only for messages that have text, so recycled rows never
      // keep stale content.
      holder.content.setVisibility(View.GONE);

      if (!TextUtils.isEmpty(IMMsgSearchDetailActivity.this.conversationTitle)) {
        holder.nickname.setText(IMMsgSearchDetailActivity.this.conversationTitle);
      }
      if (!TextUtils.isEmpty(items.content)) {
        holder.content.setVisibility(View.VISIBLE);
        SpannableStringBuilder builder = ChatUtil.highlightKeyword(this.context, this.keyword, items.content);
        ChatUtil.setTextWithFaces(this.context, holder.content, builder);
      }
      // A creatTime of 0 or less clears the time field.
      if (items.creatTime > 0L) {
        holder.datetime.setText(ChatUtil.formatChatTime(new Date(items.creatTime)));
      } else {
        holder.datetime.setText("");
      }
      holder.avatar.setVisibility(View.VISIBLE);
      holder.avatar.setImageResource(R.drawable.image_default_icon);
      if (!TextUtils.isEmpty(IMMsgSearchDetailActivity.this.conversation.headUrl))
      {
        ImageLoader.getInstance().displayImage(IMMsgSearchDetailActivity.this.conversation.headUrl, holder.avatar);
      }
    }
  }
}
