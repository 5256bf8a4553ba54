/*
 * Wraps a pull-to-refresh chat list with an input container and a closable tips bar, and keeps the
 * list scrolled sensibly each time the whole message list is replaced. Callers push complete lists
 * through setMessages, which hands them to IMChatMessageAdapter and then chooses a scroll
 * position. For a jump to one message to take effect, setSelectMsgId must be called before
 * setMessages. Requests for more messages go out through OnNeedMoreDataListener from three paths:
 * a top pull, a bottom pull and a list resize. Display settings and listeners are forwarded to the
 * adapter, and touch-downs on the list are reported to the keyboard listener.
 */
package com.tencent.sns.im.chat;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.ListViewHepler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.component.views.widget.AutoRefreshListView;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.message.LMMessage;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMChatView extends FrameLayout implements AutoRefreshListView.OnResizeListener, AutoRefreshListView.OnTopRefreshListener {

  @InjectView(viewId = R.id.lv_chat)
  private AutoRefreshListView listView;

  @InjectView(viewId = R.id.ll_input_container)
  private LinearLayout inputContainer;

  @InjectView(viewId = R.id.tipsLayout)
  private FrameLayout tipsLayout;

  @InjectView(viewId = R.id.btn_close)
  private ImageView closeButton;

  private Context context;

  private IMChatMessageAdapter adapter;

  private OnUserProfileListener userProfileListener;

  private OnChatActionListener chatActionListener;

  private OnNeedMoreDataListener needMoreDataListener;

  private Map<String, String> extras = new HashMap();

  /**
   * Id of the newest message known to exist; 0 means unknown, and in that case onResize does not
   * ask for a gap fill.
   */
  private long lastMsgId = 0L;

  /**
   * One-shot target for the next setMessages call; 0 or below means none, and setMessages resets
   * it to -1 after using it.
   */
  private int selectMsgId = -1;

  public IMChatView(Context context)
  {
    super(context);
    this.context = context;
    inflate(context, R.layout.activity_im_chat, this);
    InjectUtil.injectViews(this, this);

    this.adapter = new IMChatMessageAdapter(this.context);

    this.listView.setOnTouchListener(new OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        // The keyboard listener hears every touch start.
        // Returning false leaves scrolling and clicks to the list.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (IMChatView.this.keyBoardListener != null))
        {
          IMChatView.this.keyBoardListener.onKeyboardShown();
        }
        return false;
      }
    });
    this.closeButton.setOnClickListener(new OnClickListener()
    {
      public void onClick(View v)
      {
        IMChatView.this.setNeedTips(false);
      }
    });
    // Auto refresh starts off at both ends; callers turn one end on later through setListViewMode.
    setListViewMode(PullToRefreshBase.Mode.DISABLED);
    this.listView.setOnTopRefreshListener(this);
    this.listView.setOnResizeListener(this);
    this.listView.setAdapter(this.adapter);
  }

  public void setLastMsgId(long lastMsgId) {
      this.lastMsgId = lastMsgId;
  }
  

  /**
   * Pulling at the top asks for 15 older messages; nothing happens until setOnNeedMoreListener has
   * supplied a listener.
   */
  @Override
  public void onTopRefresh()
  {
    if (this.needMoreDataListener != null)
      this.needMoreDataListener.onNeedMoreData(LMConversation.SearchDirection.UP, 15L);
  }

  /**
   * The bottom counterpart asks for 15 newer messages under the same listener rule.
   */
  @Override
  public void onBottomRefresh()
  {
    if (this.needMoreDataListener != null)
      this.needMoreDataListener.onNeedMoreData(LMConversation.SearchDirection.DOWN, 15L);
  }

  public void setSelfUserId(String userId)
  {
    if (this.adapter != null) {
      this.adapter.setSelfId(userId);
    }
  }

  public void setSessionType(int type) {
    if (this.adapter != null)
      this.adapter.setChatType(type);
  }

  public void setShowNickName(boolean flag)
  {
    if (this.adapter != null)
      this.adapter.setShowSenderName(flag);
  }

  public void scrollToBottom()
  {
    // On an empty list this position is -1.
    int last = this.listView.getCount() - 1;

    this.listView.setSelection(last);
  }

  public void putExtra(String key, String value) {
    this.extras.put(key, value);
    if (this.adapter != null)
      this.adapter.putSenderName(key, value);
  }

  public LinearLayout getChatInputContainer()
  {
    return this.inputContainer;
  }

  /**
   * Rows show the sender's head from the same per-sender cache that getDisplayName fills.
   */
  public void updateUserHead(String userId, String headUrl) {
    this.adapter.putSenderName(userId, headUrl);
  }

  /**
   * Rebinds visible rows, for example after putExtra or updateUserHead has handed the adapter new
   * per-sender values.
   */
  public void refreshAdapter() {
    this.adapter.notifyDataSetChanged();
  }

  public void setOnChatActionListener(IMChatView.OnChatActionListener listener) {
    this.chatActionListener = listener;
    if (this.adapter != null)
      this.adapter.setChatActionListener(this.chatActionListener);
  }

  public void setOnUserProfileListener(IMChatView.OnUserProfileListener listener) {
    this.userProfileListener = listener;
    if (this.adapter != null)
      this.adapter.setUserProfileListener(this.userProfileListener);
  }

  public void setOnNeedMoreListener(IMChatView.OnNeedMoreDataListener listener) {
    this.needMoreDataListener = listener;
  }

  public void setNeedTips(boolean isNeed) {
    if (this.tipsLayout != null)
      if (isNeed)
        this.tipsLayout.setVisibility(View.VISIBLE);
      else
        this.tipsLayout.setVisibility(View.GONE);
  }

  public void setSelectMsgId(int msgId)
  {
    this.selectMsgId = msgId;
  }

  /**
   * Replaces the whole list, so items must not be null. Before the swap it works out where the old
   * rows will land. With 10 old and 25 new items whose first id is smaller than the old first id,
   * older messages were prepended and selection is 25 - 10 - 1 = 14. If instead the new last id is
   * larger than the old last id, newer ones were appended and selection is 10 + 1 = 11.
   */
  public void setMessages(List<LMMessage> items) {
    TLog.info("IMChatView", "setMessages");
    int selection = -1;
    int oldCount = this.adapter.getCount();
    // when older or newer messages are merged in, remember where the previously shown ones end up
    if ((oldCount > 0) && (items.size() > 0) && (items.size() > oldCount)) {
      if (this.adapter.getMessage(0).id > items.get(0).id)
        selection = items.size() - oldCount - 1;
      else if (this.adapter.getMessage(oldCount - 1).id < items.get(items.size() - 1).id) {
        selection = oldCount + 1;
      }
    }
    // Read before the adapter changes, because afterwards the old last row may no longer be the
    // last one.
    boolean isBottom = ListViewHepler.isLastItemVisible(this.listView);
    this.adapter.setMessages(items);
    // A pending target from setSelectMsgId wins. The merge position is used when it is positive;
    // otherwise the list jumps to that message. Either way the target is cleared, so later updates
    // do not jump again.
    if (this.selectMsgId > 0) {
      if (selection > 0)
        this.listView.setSelection(selection);
      else
        scrollToMsg(this.selectMsgId);

      this.selectMsgId = -1;
    } else if (this.adapter.getCount() > 0) {
      LMMessage message = items.get(this.adapter.getCount() - 1);
      if ((oldCount == 0) || (isBottom) || ((message.senderId != null) && (message.isSendBySelf)))
        scrollToBottom();
    }
  }

  /**
   * Returns the adapter's first row, which is the oldest one when messages are kept in the
   * ascending id order that setMessages compares against.
   */
  public LMMessage getFirstMsg()
  {
    if (this.adapter != null)
      return this.adapter.getMessage(0);
    return null;
  }

  /**
   * Posts to the main looper, so it may be called from any thread and takes effect after the
   * current message. PULL_FROM_START enables only the header, PULL_FROM_END only the footer, and
   * any other mode turns both off. onRefreshComplete then ends whatever refresh indicator is
   * showing.
   */
  public void setListViewMode(final PullToRefreshBase.Mode mode) {
    TLog.info("IMChatView", "setListViewMode:" + mode);
    MainLooper.getInstance().post(new Runnable() {
      public void run() {
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
          IMChatView.this.listView.setAutoHeaderRefreshEnable(true);
          IMChatView.this.listView.setAutoFooterRefreshEnable(false);
        } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
          IMChatView.this.listView.setAutoHeaderRefreshEnable(false);
          IMChatView.this.listView.setAutoFooterRefreshEnable(true);
        } else {
          IMChatView.this.listView.setAutoHeaderRefreshEnable(false);
          IMChatView.this.listView.setAutoFooterRefreshEnable(false);
        }
        IMChatView.this.listView.onRefreshComplete();
      }
    });
  }

  /**
   * Finds the message by a linear search over the adapter's list; when no id matches, the loop
   * ends at the list size. Header views are added because list positions count them. The selection
   * is posted so it runs after the layout queued by the adapter change. Ids of 0 or below are
   * ignored.
   */
  public void scrollToMsg(int selectMsgId) {
    TLog.info("IMChatView", "scrollToMsg");
    if (selectMsgId > 0) {
      List list = this.adapter.getMessages();
      int selection = 0;
      for (selection = 0; selection < list.size(); ++selection) {
        if (((LMMessage)list.get(selection)).id == selectMsgId) {
          break;
        }
      }
      final int position = selection + this.listView.getHeaderViewsCount();

      this.listView.requestFocusFromTouch();
      this.listView.setSelected(true);
      this.listView.post(new Runnable() {
        public void run() {
          IMChatView.this.listView.setSelection(position);
        }
      });
    }
  }
  /**
   * Set by setOnKeyBoardListener; while it is null, touch-downs are not reported.
   */
  ChatView.OnKeyBoardListener keyBoardListener;

  public void setOnKeyBoardListener(ChatView.OnKeyBoardListener keyBoardListener)
  {
    this.keyBoardListener = keyBoardListener;
  }

  /**
   * When the list changes size and the last row is off screen, it jumps to the end; this needs
   * more than one row. If lastMsgId is known, it also asks for the gap below the newest loaded
   * row. For example, with lastMsgId 120 and a last loaded id of 100 it requests 20 messages DOWN;
   * a gap of 0 or less requests nothing.
   */
  @Override
  public void onResize(int oldw, int oldh, int w, int h) {
    TLog.debug("IMChatView", "onResize");
    if ((this.adapter != null) && (this.adapter.getCount() > 1) && (!(ListViewHepler.isLastItemVisible(this.listView)))) {
      LMMessage msg = this.adapter.getMessage(this.adapter.getCount() - 1);
      long limit = this.lastMsgId - msg.id;
      this.listView.setSelection(this.adapter.getCount());
      if (this.lastMsgId > 0L) {
        if ((limit > 0L) && 
          (this.needMoreDataListener != null))
          this.needMoreDataListener.onNeedMoreData(LMConversation.SearchDirection.DOWN, limit);
      }
    }
  }

  /**
   * Passed to the adapter by setOnUserProfileListener; this class never calls it itself.
   */
  public static abstract interface OnUserProfileListener
  {
    public abstract String getDisplayName(String senderId);
  }

  /**
   * count is 15 for edge pulls, or the id gap for fills triggered by a resize.
   */
  public static abstract interface OnNeedMoreDataListener
  {
    public abstract void onNeedMoreData(LMConversation.SearchDirection direction, long count);
  }

  /**
   * Only forwarded to the adapter, which decides when these callbacks fire.
   */
  public static abstract interface OnChatActionListener
  {
    public abstract void onMessageClick(LMMessage message);

    public abstract void onMessageLongClick(LMMessage message);

    public abstract void onUserClick(String senderId);
  }
}
