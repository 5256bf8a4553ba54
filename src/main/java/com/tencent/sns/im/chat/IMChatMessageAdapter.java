/*
 * Adapts a list of LMMessage records into chat rows of four kinds: centred tip notices, incoming
 * bubbles, outgoing bubbles and news cards. getView asks getItemViewType which kind a position
 * needs, then hands off to a builder that inflates the row once, stores a holder in the view tag
 * for reuse, and rebinds it on every call. The message list, the sender-name cache, selfId,
 * chatType and the two listeners are shared state read while binding. setSelfId must run before
 * rows are drawn, since the incoming/outgoing split compares each sender against it. Menu choices
 * such as resend and delete go to OnChatActionListener; this adapter does not act on them itself.
 */
package com.tencent.sns.im.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.contact.LMContact;
import com.tencent.latte.im.message.LMMessage;
import com.tencent.qt.alg.util.Clipboard_Ex;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatNews;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.activity.info.ImgGalleryData;
import com.tencent.qt.sns.activity.info.NewsImgGalleryActivity;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.friendsrecommend.RequestAddFriendAction;
import com.tencent.qt.sns.views.ChatImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class IMChatMessageAdapter<T extends LMContact> extends BaseAdapter
{
  /**
   * Labels for the menu opened from the failed-send button in bindStatus: index 0 is resend, index
   * 1 is delete, matching the which values handled there.
   */
  public static final String[] MENU_ITEMS = { "重发消息", "删除消息" };

  private Context context;
  private List<LMMessage> messages = new ArrayList(); 
  /**
   * Compared in getLeftView, where only types 1 and 14 may show the sender name above incoming
   * bubbles.
   */
  private int chatType;
  /**
   * Captured from the parent of the first getView call, so it stays null until at least one row
   * has been requested.
   */
  private AbsListView listView;
  /**
   * Cache of sender id to display name; bindMessageContent fills it from userProfileListener the
   * first time an id has no entry.
   */
  private Map<String, String> senderNames = new HashMap();

  /**
   * Prefix added to image message content that is not already an http, https or file URI.
   */
  private String imageBaseUrl;
  private LayoutInflater inflater;
  /**
   * Sender id that marks a message as outgoing; compared with equals, so a null value makes every
   * text and image message render as incoming.
   */
  private String selfId;
  private boolean showSenderName;
  private IMChatView.OnChatActionListener chatActionListener;
  private IMChatView.OnUserProfileListener userProfileListener;
  private Map<String, T> contactMap = new HashMap();

  /**
   * Shared by every news item whose news type is 0; the item's tag carries its ChatNews, and the
   * summary field serves as the page URL and the traced property.
   */
  View.OnClickListener newsClickListener = new View.OnClickListener()
  {
    public void onClick(View view) {
      if ((view.getTag() != null) && ((view.getTag() instanceof ChatNews))) {
        ChatNews chatNews = (ChatNews)view.getTag();
        if (!TextUtils.isEmpty(chatNews.getSummary())) {
          Properties pro = new Properties();
          pro.put("url", chatNews.getSummary());
          MtaHelper.traceEvent("图文详情点击", pro);
          WebUtils.openWebPage(IMChatMessageAdapter.this.context, chatNews.getSummary(), chatNews.getTitle());
        }
      }
    }
  };

  /**
   * Installed on the list the first time getView runs; it opens the same copy/delete menu as a
   * long press on an image.
   */
  AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
  {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // Adapter positions do not count header views, so the header count is subtracted; a header
      // row gives a negative index, getMessage returns null and showMessageMenu then does nothing.
      LMMessage message = IMChatMessageAdapter.this.getMessage(position - ((ListView)IMChatMessageAdapter.this.listView).getHeaderViewsCount());
      IMChatMessageAdapter.this.showMessageMenu(message);
      return true;
    }
  };

  /**
   * The chat image base URL is read once here, so later changes to it in ChatUtil are not seen by
   * this adapter.
   */
  public IMChatMessageAdapter(Context context) {
    this.context = context;
    this.imageBaseUrl = ChatUtil.getChatImageBaseUrl();
    this.inflater = LayoutInflater.from(context);
  }

  /**
   * Redraws at once because getLeftView reads this flag on every bind.
   */
  public void setShowSenderName(boolean show) {
    this.showSenderName = show;
    notifyDataSetChanged();
  }

  public void setChatActionListener(IMChatView.OnChatActionListener l) {
    this.chatActionListener = l;
  }

  public void setUserProfileListener(IMChatView.OnUserProfileListener l) {
    this.userProfileListener = l;
  }

  // View types: 0 tip, 1 incoming, 2 outgoing, 3 news
  public int getItemViewType(int position)
  {
    // Raw types 0 and 1 become 2 (outgoing) when the sender equals selfId and 1 otherwise, type 2
    // becomes the news row 3, and 10001/10002 become tip row 0. For example, a type 1 message from
    // selfId maps to 2 and is drawn by getRightView.
    LMMessage message = this.messages.get(position);
    int viewType = message.type;
    switch (viewType)
    {
    case 0:
    case 1:
      viewType = message.senderId.equals(this.selfId) ? 2 : 1;
      break;
    case 2:
      viewType = 3;
      break;
	case 10001:viewType=0;break;
	case 10002:viewType=0;break;
    // Any other raw type is returned unchanged, and getView draws an empty placeholder for it.
    default:
      break;
    }
    return viewType;
  }

  /**
   * Row recycling pools are keyed by the values getItemViewType returns.
   */
  public int getViewTypeCount()
  {
    return 5;
  }

  /**
   * Copies the entries into the adapter's own list, so later changes to the caller's list are not
   * shown until this is called again.
   */
  public void setMessages(List<LMMessage> list) {
    this.messages.clear();
    this.messages.addAll(list);
    notifyDataSetChanged();
  }

  /**
   * Returns the adapter's own list rather than a copy.
   */
  public List<LMMessage> getMessages() {
    return this.messages;
  }

  /**
   * Overwrites any cached name for the same id; bindMessageContent prefers this cache over
   * userProfileListener.
   */
  public void putSenderName(String uuid, String name) {
    this.senderNames.put(uuid, name);
  }

  public void setChatType(int chatType) {
    this.chatType = chatType;
  }

  /**
   * Package-private; see the selfId field for why it must be set before rows bind.
   */
  void setSelfId(String selfId) {
    this.selfId = selfId;
  }

  public int getCount()
  {
    return this.messages != null ? this.messages.size() : 0;
  }

  public Object getItem(int position)
  {
    return getMessage(position);
  }

  /**
   * Out-of-range positions return null instead of throwing; updateTimeView relies on this when it
   * asks for position - 1 on the first row.
   */
  public LMMessage getMessage(int position) {
    if ((this.messages != null) && (position >= 0) && (position < this.messages.size())) {
      return this.messages.get(position);
    }
    return null;
  }

  /**
   * The id is simply the position, so it changes whenever messages are inserted ahead of a row.
   */
  public long getItemId(int position)
  {
    return position;
  }

  /**
   * viewType stays -1 when the position is out of range or reading the message fails, and the
   * switch then falls to the empty placeholder view.
   */
  public View getView(int position, View convertView, ViewGroup parent)
  {
    int viewType = -1;
    int type = -1;
    LMMessage message = null;
    if ((this.messages != null) && (position >= 0) && (position < this.messages.size()))
      try {
        message = this.messages.get(position);
        type = message.type;
        viewType = getItemViewType(position);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    // The long-click listener is attached lazily because the adapter has no list reference until
    // the first row is requested; the parent is cast to AbsListView and later to ListView.
    if (this.listView == null) {
      this.listView = ((AbsListView)parent);
      this.listView.setOnItemLongClickListener(this.itemLongClickListener);
    }
	View rtn=null;

    switch (viewType)
    {
    case 0:
      rtn = getTipView(convertView, type, message.content, message.receiverName);
      break;
    case 1:
      rtn = getLeftView(convertView, position, type);
      break;
    case 2:
      rtn = getRightView(convertView, position, type);
      break;
    case 3:
      rtn = getNewsView(convertView, message);
      break;
    default:
      rtn = new View(this.context);
    }

    if (rtn != null) {
      // Only the last row gets 13dp of bottom padding, so the newest message is not flush with the
      // list edge; every other row resets it to 0 because recycled views may carry it.
      if (position == getCount() - 1)
        rtn.setPadding(0, 0, 0, DeviceManager.dpToPx(this.context, 13.0F));
      else {
        rtn.setPadding(0, 0, 0, 0);
      }
    }

    return rtn;
  }

  /**
   * The news row keeps a single container that is emptied and refilled on every bind, because the
   * number of news items per message varies.
   */
  @SuppressLint({ "InflateParams" })
  private View getNewsView(View convertView, LMMessage message)
  {
    NewsViewHolder newsViewHolder;
    if (convertView != null) {
      newsViewHolder = (NewsViewHolder)convertView.getTag();
    } else {
      newsViewHolder = new NewsViewHolder();
      convertView = this.inflater.inflate(R.layout.listitem_chat_news, null);
      newsViewHolder.timeView = ((TextView)convertView.findViewById(R.id.tv_time));
      newsViewHolder.newsContainer = ((LinearLayout)convertView.findViewById(R.id.ll_chat_news_content));
      convertView.setTag(newsViewHolder);
    }
    // creatTime is taken as epoch milliseconds, and the time is always shown on news rows, unlike
    // the throttled stamps in updateTimeView.
    newsViewHolder.timeView.setText(ChatUtil.formatChatTimeDetailed(new Date(message.creatTime)));
    List chatNewsList = ChatUtil.parseChatNews(message.content);
    // Cleared first so a recycled row does not keep items from the message it last showed.
    newsViewHolder.newsContainer.removeAllViews();
    if ((chatNewsList != null) && (chatNewsList.size() > 0)) {
      addNewsItems(newsViewHolder.newsContainer, chatNewsList);
    }
    return convertView;
  }

  /**
   * One item gets a full-width card; two or more get stacked rows styled by each item's unread
   * count, with 2px dividers between them.
   */
  @SuppressLint({ "InflateParams" })
  private void addNewsItems(LinearLayout layout, List<ChatNews> chatNewsList)
  {
    if (chatNewsList.size() == 1) {
      ChatNews chatNews = chatNewsList.get(0);
      View itemView = this.inflater.inflate(R.layout.chat_news_single, null);
      TextView titleView = (TextView)itemView.findViewById(com.tencent.mvc.R.id.tv_title);
      ImageView newsImage = (ImageView)itemView.findViewById(R.id.iv_image);
      LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams)newsImage.getLayoutParams();
      int leftRight = DeviceManager.dpToPx(this.context, 20.0F);
      int meLeftMargin = DeviceManager.dpToPx(this.context, 10.0F);
      // Width is the screen width less twice (20dp + 10dp), less 2px. On a 1080px screen at
      // density 3 that is 1080 - 180 - 2 = 898px.
      imageViewParams.width = ((int)DeviceManager.getScreenWidth(this.context) - (leftRight + meLeftMargin) * 2 - 2);
      // The image keeps a 410:232 shape: 898 * 232 / 410 = 508px tall for the 898px example.
      imageViewParams.height = (imageViewParams.width * 232 / 410);
      newsImage.setImageResource(R.drawable.image_default_icon);
      if (!TextUtils.isEmpty(chatNews.getImageUrl())) {
        ImageLoader.getInstance().displayImage(chatNews.getImageUrl(), newsImage);
      }
      titleView.setText(chatNews.getTitle());
      itemView.setTag(chatNews);
      // Only news type 0 is clickable; other types show but do nothing on tap.
      if (chatNews.getNewsType() == 0) {
        itemView.setOnClickListener(this.newsClickListener);
      }
      layout.addView(itemView);
    } else {
      for (int i = 0; i < chatNewsList.size(); i++) {
        ChatNews chatNews = chatNewsList.get(i);
        View itemView = this.inflater.inflate(R.layout.chat_news_item, null);
        TextView titleView = (TextView)itemView.findViewById(R.id.tv_msg);
        ImageView newsImage = (ImageView)itemView.findViewById(R.id.iv_image);
        RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams)newsImage.getLayoutParams();
        RelativeLayout.LayoutParams titleViewParams = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
        int padding;
        // Unread count 1 selects the large style, where the title sits over the bottom of a
        // full-width image on a dark strip.
        if (chatNews.getUnreadCount() == 1) {
          int leftRight = DeviceManager.dpToPx(this.context, 20.0F);
          int meLeftMargin = DeviceManager.dpToPx(this.context, 10.0F);
          imageViewParams.width = ((int)DeviceManager.getScreenWidth(this.context) - (leftRight + meLeftMargin) * 2 - 2);
          // This style uses a 402:225 shape, so the 898px example gives 898 * 225 / 402 = 502px.
          imageViewParams.height = (imageViewParams.width * 225 / 402);

          titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          titleViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
          newsImage.setBackgroundResource(R.drawable.image_default_icon);
          titleView.setBackgroundColor(this.context.getResources().getColor(R.color.black80));
          titleView.setTextColor(this.context.getResources().getColor(com.tencent.chip.R.color.white));
          padding = DeviceManager.dpToPx(this.context, 10.0F);
          titleView.setPadding(padding, padding, padding, padding);
          titleView.setTextSize(18.0F);
        } else if (chatNews.getUnreadCount() == 0) {
          imageViewParams.width = DeviceManager.dpToPx(this.context, 50.0F);
          imageViewParams.height = DeviceManager.dpToPx(this.context, 50.0F);
          imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

          titleViewParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_image);
          titleViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
          titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
          titleView.setTextColor(this.context.getResources().getColor(com.tencent.chip.R.color.black));
          titleViewParams.rightMargin = DeviceManager.dpToPx(this.context, 10.0F);
          newsImage.setBackgroundResource(R.drawable.image_default_icon);
          titleView.setTextSize(16.0F);
          int padding1 = DeviceManager.dpToPx(this.context, 8.0F);
          int padding2 = DeviceManager.dpToPx(this.context, 10.0F);
          itemView.setPadding(padding2, padding1, padding2, padding1);
        }

        if (!TextUtils.isEmpty(chatNews.getImageUrl())) {
          ImageLoader.getInstance().displayImage(chatNews.getImageUrl(), newsImage);
        }
        titleView.setText(chatNews.getTitle());
        itemView.setTag(chatNews);
        if (chatNews.getNewsType() == 0) {
          itemView.setOnClickListener(this.newsClickListener);
        }
        layout.addView(itemView);
        // A divider follows every item except the last, so n items get n - 1 dividers.
        if (i != chatNewsList.size() - 1) {
          ImageView imageView = new ImageView(this.context);
          imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
          imageView.setBackgroundResource(R.drawable.list_item_broad_divider);
          layout.addView(imageView);
        }
      }
    }
  }

  /**
   * Shows a time stamp only on messages whose status is 2, and only when the row is the first or
   * more than 180000 ms (three minutes) after the previous message.
   */
  private void updateTimeView(int position, TextView timeView) {
    LMMessage message = getMessage(position);
    boolean needDisplay = false;

    LMMessage pMessage = getMessage(position - 1);
    // For example, a previous message at 1,000,000 ms and this one at 1,200,000 ms differ by
    // 200,000 ms, so the stamp is shown; at 1,150,000 ms it would be hidden.
    if ((pMessage == null) || (message.creatTime - pMessage.creatTime > 180000L)) {
      needDisplay = true;
    }
    if (message != null) {
      // Messages with any other status never show a stamp, even after a long gap.
      if ((message.status == 2) && needDisplay) {
        timeView.setText(ChatUtil.formatChatTimeDetailed(new Date(message.creatTime)));
        timeView.setVisibility(View.VISIBLE);
      } else {
        timeView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Reads only the local cache; the lookup through userProfileListener happens in
   * bindMessageContent.
   */
  private String getSenderName(LMMessage message) {
    if ((this.senderNames != null) && (this.senderNames.containsKey(message.senderId))) {
      return this.senderNames.get(message.senderId);
    }
    return null;
  }

  /**
   * The default icon is set first so a recycled avatar never shows the previous row's picture
   * while a new one loads.
   */
  private void bindAvatar(String senderName, LMMessage message, ImageView avatarView) {
    if (avatarView != null) {
      avatarView.setImageResource(R.drawable.image_default_icon);
      if (!TextUtils.isEmpty(senderName)) {
        ImageLoader.getInstance().displayImage(senderName, avatarView);
      }
      // No click handler is set when no action listener exists, but a handler set on an earlier
      // bind is not removed.
      if (this.chatActionListener != null) {
        avatarView.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            if (IMChatMessageAdapter.this.chatActionListener != null)
              IMChatMessageAdapter.this.chatActionListener.onUserClick(message.senderId);
          }
        });
      }
    }
  }

  /**
   * msgType is the raw message type: 1 draws an image, 0 draws text with face icons.
   */
  private void bindMessageContent(int position, BaseViewHolder2 holder, int msgType) {
    LMMessage message = getMessage(position);
    if (message != null) {
      String content = message.content;

      updateTimeView(position, holder.timeView);

      // A name resolved through userProfileListener is cached, so each sender id is looked up at
      // most once unless the lookup returns null.
      String senderName = getSenderName(message);
      if ((senderName == null) && (this.userProfileListener != null)) {
        senderName = this.userProfileListener.getDisplayName(message.senderId);
        if (senderName != null) {
          this.senderNames.put(message.senderId, senderName);
        }
      }
      bindAvatar(senderName, message, holder.avatarView);

      if (msgType == 1) {
        holder.contentView.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.VISIBLE);
        // Remote URLs get the suffix "960" appended, local file URIs are used as they are, and any
        // other value is treated as a path under imageBaseUrl and also gets the suffix.
        if (content.startsWith("http://") || content.startsWith("https://")) {
          TGPImageLoader.displayImage(content + "960",
            holder.imageView);
        } else if (content.startsWith("file://")) {
          TGPImageLoader.displayImage(
            content, 
            holder.imageView);
        } else {
          TGPImageLoader.displayImage(
            this.imageBaseUrl + content + "960", 
            holder.imageView);
        }

        // The gallery receives the full URL built the same way but without the "960" suffix, as a
        // one-element array starting at index 0.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            String url = content;
            if ((!url.startsWith("http://")) && (!url.startsWith("https://")) && (!url.startsWith("file://"))) {
              url = IMChatMessageAdapter.this.imageBaseUrl + url;
            }
            String[] arr = { url };
            ImgGalleryData data = new ImgGalleryData(0, arr, null, null);
            NewsImgGalleryActivity.start(IMChatMessageAdapter.this.context, data, "图片预览", "");
          }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() { @Override
          public boolean onLongClick(View v) {
            IMChatMessageAdapter.this.showMessageMenu(message);
            return true;
          }
        });
        // Passes the upload percentage to the ChatImageView on every bind, so a recycled row shows
        // the progress of its current message.
        holder.imageView.setProgress(message.imgUploadingPercent);
      }
      else if (msgType == 0) {
        // Cleared before setting so a recycled row never flashes its previous text if content is
        // null.
        holder.contentView.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.GONE);
        holder.contentView.setText("");
        if (content != null)
          ChatUtil.setTextWithFaces(this.context, holder.contentView, content);
      }
    }
  }

  /**
   * Text messages (type 0) get copy and delete items; other types get delete only. Delete goes to
   * onMessageClick on the action listener.
   */
  private void showMessageMenu(final LMMessage message)
  {
    if (message != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      String[] myItems = { this.context.getString(R.string.delete_msg) };
      // The two arrays decide the which indexes: for text, 0 is copy and 1 is delete; otherwise 0
      // is delete.
      if (message.type == 0) {
        myItems = new String[] { this.context.getString(R.string.copy), this.context.getString(R.string.delete_msg) };
      }
      builder.setItems(myItems, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // The type is checked again when an item is picked so that which is read against the
          // array that was actually shown.
          if (message.type == 0) {
            if (which == 1) {
              if (IMChatMessageAdapter.this.chatActionListener != null)
                IMChatMessageAdapter.this.chatActionListener.onMessageClick(message);
            } else if (which == 0)
              Clipboard_Ex.setClipboardText(IMChatMessageAdapter.this.context, message.content);
          }
          else if (IMChatMessageAdapter.this.chatActionListener != null) {
            IMChatMessageAdapter.this.chatActionListener.onMessageClick(message);
          }

          dialog.dismiss();
        }
      });
      AlertDialog dialog = builder.create();
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
    }
  }

  /**
   * Status 2 hides both the spinner and the failure button, and status 3 shows the failure button.
   * Every other status counts as sending and starts the spinner.
   */
  private void bindStatus(RightViewHolder holder, LMMessage message) {
    if (message.status == 2) {
      if (holder.loadingView != null) {
        holder.loadingView.clearAnimation();
        holder.loadingView.setVisibility(View.GONE);
      }
      if (holder.failButton != null)
        holder.failButton.setVisibility(View.GONE);
    }
    else if (message.status == 3) {
      // clearAnimation stops a spin started while the recycled row showed a message that was still
      // sending.
      if (holder.loadingView != null) {
        holder.loadingView.clearAnimation();
        holder.loadingView.setVisibility(View.GONE);
      }
      if (holder.failButton != null) {
        holder.failButton.setVisibility(View.VISIBLE);
        // The failure button opens MENU_ITEMS. Resend goes to onMessageLongClick and delete to
        // onMessageClick, and nothing happens without an action listener.
        holder.failButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(IMChatMessageAdapter.this.context);
            builder.setItems(IMChatMessageAdapter.MENU_ITEMS, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                if (IMChatMessageAdapter.this.chatActionListener != null) {
                  if (which == 0)
                    IMChatMessageAdapter.this.chatActionListener.onMessageLongClick(message);
                  else if (which == 1) {
                    IMChatMessageAdapter.this.chatActionListener.onMessageClick(message);
                  }
                }
                dialog.dismiss();
              }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
          }
        });
      }
    } else {
      if (holder.loadingView != null) {
        holder.loadingView.setVisibility(View.VISIBLE);
        // One full turn around the view's centre every 1000 ms, repeated without end until a later
        // bind clears it.
        RotateAnimation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);

        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);

        animation.setDuration(1000L);
        holder.loadingView.startAnimation(animation);
      }
      if (holder.failButton != null)
        holder.failButton.setVisibility(View.GONE);
    }
  }

  /**
   * Fills the shared holder fields and then the extra fields of the left or right subtype; the
   * time view starts hidden until updateTimeView decides.
   */
  private void bindHolderViews(View convertView, BaseViewHolder2 baseViewHolder)
  {
    baseViewHolder.avatarView = ((ImageView)convertView.findViewById(R.id.iv_head));
    baseViewHolder.contentView = ((TextView)convertView.findViewById(R.id.tv_content));
    baseViewHolder.imageView = ((ChatImageView)convertView.findViewById(R.id.iv_image));
    baseViewHolder.timeView = ((TextView)convertView.findViewById(R.id.tv_time));
    baseViewHolder.timeView.setVisibility(View.GONE);
    if ((baseViewHolder instanceof LeftViewHolder)) {
      ((LeftViewHolder)baseViewHolder).nameView = ((TextView)convertView.findViewById(R.id.tv_name));
    } else if ((baseViewHolder instanceof RightViewHolder)) {
      ((RightViewHolder)baseViewHolder).loadingView = ((ImageView)convertView.findViewById(R.id.iv_msg_loading));
      ((RightViewHolder)baseViewHolder).failButton = ((Button)convertView.findViewById(R.id.btn_msg_fail));

      ((RightViewHolder)baseViewHolder).nameView = ((TextView)convertView.findViewById(R.id.tv_name));
    }
  }

  /**
   * Incoming rows bind content and avatar through bindMessageContent, then set the sender name
   * line.
   */
  @SuppressLint({ "InflateParams" })
  private View getLeftView(View convertView, int position, int msgType)
  {
    LeftViewHolder holder;
    if (convertView != null) {
      holder = (LeftViewHolder)convertView.getTag();
    } else {
      holder = new LeftViewHolder();
      convertView = this.inflater.inflate(R.layout.listitem_chat_left, null);
      bindHolderViews(convertView, holder);
      convertView.setTag(holder);
    }
    LMMessage message = this.messages.get(position);
    bindMessageContent(position, holder, msgType);
    // In chat types 1 and 14 the name shows only when showSenderName is on. The text comes from
    // the message's own senderName, not the senderNames cache.
    if ((this.chatType == 1) || (this.chatType == 14)) {
      if (this.showSenderName)
        holder.nameView.setVisibility(View.VISIBLE);
      else {
        holder.nameView.setVisibility(View.GONE);
      }
      holder.nameView.setText(message.senderName);
    } else {
      holder.nameView.setVisibility(View.GONE);
    }
    return convertView;
  }

  /**
   * Outgoing rows never show a name, and they also bind the send status through bindStatus.
   */
  @SuppressLint({ "InflateParams" })
  private View getRightView(View convertView, int position, int msgType) {
    RightViewHolder holder;
    if (convertView != null) {
      holder = (RightViewHolder)convertView.getTag();
    } else {
      holder = new RightViewHolder();
      convertView = this.inflater.inflate(R.layout.listitem_chat_right, null);
      bindHolderViews(convertView, holder);
      convertView.setTag(holder);
    }
    LMMessage message = this.messages.get(position);

    // Hidden on every bind because the right holder has a name view that is never used.
    holder.nameView.setVisibility(View.GONE);
    bindMessageContent(position, holder, msgType);
    bindStatus(holder, message);
    return convertView;
  }

  /**
   * Builds the tip row in code rather than from a layout: a RelativeLayout holding one centred
   * TextView with 10dp margins, 8dp padding and white text on the time-stamp background.
   */
  private View getTipView(View convertView, int type, String content, String name)
  {
    TipViewHolder holder;
    if (convertView != null) {
      holder = (TipViewHolder)convertView.getTag();
    } else {
      holder = new TipViewHolder();
      RelativeLayout layout = new RelativeLayout(this.context);
      holder.tipView = new TextView(this.context);
      RelativeLayout.LayoutParams tipViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      tipViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      convertView = layout;

      int meLeftMargin = DeviceManager.dpToPx(this.context, 10.0F);
      int padding = DeviceManager.dpToPx(this.context, 8.0F);
      tipViewLayoutParams.setMargins(meLeftMargin, meLeftMargin, meLeftMargin, meLeftMargin);
      holder.tipView.setLayoutParams(tipViewLayoutParams);
      holder.tipView.setBackgroundResource(R.drawable.shape_chat_time_bg);
      holder.tipView.setTextColor(this.context.getResources().getColor(com.tencent.chip.R.color.white));
      holder.tipView.setPadding(padding, padding, padding, padding);
      layout.addView(holder.tipView);

      layout.setTag(holder);
    }
    // Text and movement method are reset so a recycled row that held a link does not keep handling
    // taps for this tip.
    holder.tipView.setText("");
    holder.tipView.setMovementMethod(null);

    // The row's previous add-friend span is released on every tip bind. Each 10002 tip with content
    // gets its own action, built from that tip's content.
    if (holder.addFriendAction != null) {
      holder.addFriendAction.release();
      holder.addFriendAction = null;
    }
    // Type 10001 shows the content as centred plain text. Type 10002 builds the
    // friend-verification notice from name, and any other type leaves the tip empty.
    switch (type) {
    case 10001:
      holder.tipView.setGravity(Gravity.CENTER);
      holder.tipView.setText(content);
      break;
    case 10002:
      holder.tipView.setGravity(Gravity.CENTER_VERTICAL);
      SpannableStringBuilder ssbBuilder = new SpannableStringBuilder();
      // The notice is prefixed with the receiver name; a null name is printed as the text "null"
      // by string concatenation.
      String msg = name + "开启了好友验证，通过验证后才能聊天哦！";
      ssbBuilder.append(msg);

      if (!TextUtils.isEmpty(content)) {
        // The span covers only the appended action text, from the end of the notice to the new end
        // of the builder.
        int start = ssbBuilder.length();
        ssbBuilder.append("发送好友验证");
        holder.addFriendAction = new RequestAddFriendAction(this.context, content, null, null);
        // LinkMovementMethod is required for the span to
        // receive taps.
        ssbBuilder.setSpan(holder.addFriendAction, start, ssbBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tipView.setMovementMethod(LinkMovementMethod.getInstance());
      }
      holder.tipView.setLinkTextColor(this.context.getResources().getColor(R.color.common_orange_color));
      holder.tipView.setText(ssbBuilder);
    }

    return convertView;
  }

  /**
   * Holder for news rows; the container's children are rebuilt on every bind.
   */
  static class NewsViewHolder
  {
    TextView timeView;
    LinearLayout newsContainer;
  }

  /**
   * Holder for outgoing rows, adding the sending spinner and the failure button that bindStatus
   * toggles.
   */
  static class RightViewHolder extends IMChatMessageAdapter.BaseViewHolder2
  {
    ImageView loadingView;
    Button failButton;
    TextView nameView;
  }

  static class LeftViewHolder extends IMChatMessageAdapter.BaseViewHolder2
  {
    TextView nameView;
  }

  /**
   * Fields shared by incoming and outgoing rows and filled by bindHolderViews; the image view is a
   * ChatImageView so upload progress can be set on it.
   */
  static class BaseViewHolder2
  {
    TextView timeView;
    TextView contentView;
    ImageView avatarView;
    ChatImageView imageView;
  }

  /**
   * Keeps the current add-friend span so the next bind of this row can release it before replacing
   * it.
   */
  static class TipViewHolder
  {
    TextView tipView;
    RequestAddFriendAction addFriendAction;
  }

  public static abstract interface MsgType
  {
  }
}
