/*
 * Supplies the rows of a chat list: getItemViewType sorts each Message into one of five row kinds
 * (tip, received, sent, news, nearby user), and getView sends each kind to its own builder, which
 * reuses convertView through a holder stored as the view's tag. Sender head URLs and User records
 * come from two caches keyed by sender uuid; on a miss they are fetched through
 * OnUserProfileListener and stored. Taps, long presses and menu choices are passed on through
 * OnChatActionListener. The first getView call also registers this adapter's long-click handler on
 * the parent list.
 */
package com.tencent.qt.sns.activity.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.Clipboard_Ex;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ImgGalleryData;
import com.tencent.qt.sns.activity.info.NewsImgGalleryActivity;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.chat.Message;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.friendsrecommend.RequestAddFriendAction;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.AccountProfile;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.views.ChatImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<Message> messages;
    /**
     * Sender uuid to head URL; filled by cacheHeadUrl and by bindMessageBody whenever the profile
     * listener returns a non-null URL.
     */
    private Map<String, String> headUrlCache = new HashMap<String, String>();
    /**
     * Sender uuid to User; filled by cacheUser and by getSenderUser after a listener lookup.
     */
    private Map<String, User> userCache = new HashMap<String, User>();
    /**
     * Session types 2 and 5 make received rows show the sender nick, subject to showName; any
     * other value shows the game role line instead.
     */
    private int sessionType;
    private boolean showName; //是否显示聊天的名字

    /**
     * Menu for a failed sent message: index 0 (resend) goes to onMessageLongClick and index 1
     * (delete) goes to onMessageClick.
     */
    public static final String[] msgMenuItems = {"重发消息", "删除消息"};
    /**
     * Prefix for image contents that are neither http(s) nor file URLs.
     */
    private String imageBasePath;
    /**
     * Read once in the constructor; a message whose senderUuid equals it is drawn as a sent row.
     */
    private String selfUuid;

    /**
     * Calls notifyDataSetChanged so rows already on screen redraw with the new name visibility.
     */
    public void setShowName(boolean showName)
    {
        this.showName = showName;
        this.notifyDataSetChanged();
    }

    public static interface MsgType
    {
    }

    /**
     * While this is null, head taps are not wired and menu choices other than copy do nothing.
     */
    private ChatView.OnChatActionListener chatActionListener;
    private ChatView.OnUserProfileListener userProfileListener;

    public void setChatActionListener(ChatView.OnChatActionListener chatActionListener)
    {
        this.chatActionListener = chatActionListener;
    }

    public void setUserProfileListener(ChatView.OnUserProfileListener userProfileListener)
    {
        this.userProfileListener = userProfileListener;
    }

    @Override
    public Object getItem(int position)
    {
        return getMessage(position);
    }

    public ChatAdapter(Context context)
    {
        super();
        this.context = context;
        imageBasePath = ChatUtil.getChatImageBaseUrl();
        selfUuid = AuthorizeSession.getInstance().getSessionId();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every result must stay in 0..4 because getViewTypeCount returns 5. Types 10001 and 10002
        // map to tip rows, 2 to news rows and 10003 to nearby-user rows. Types 0 and 1 map to sent
        // or received rows depending on the sender. Any other type maps to a tip row.
        Message message = this.messages.get(position);

        switch (message.type)
        {
        case 10002: // 提醒消息
        case 10001: // 提醒消息
            return 0;
        case 2: // 图文消息
            return 3;
        case 10003:
            return 4;
        case 0:
        case 1:
            return (message.senderUuid.equals(selfUuid)) ? 2 : 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 5;
    }

    /**
     * Holds the caller's list by reference, so later changes to that list appear at the next
     * redraw.
     */
    public void setMessages(List<Message> messages)
    {
        this.messages = messages;
        this.notifyDataSetChanged();
    }

    /**
     * A second call for the same uuid replaces the earlier URL.
     */
    public void cacheHeadUrl(String uuid, String url)
    {
        headUrlCache.put(uuid, url);
    }

    public void cacheUser(String uuid, User user)
    {
        userCache.put(uuid, user);
    }

    public void setSessionType(int sessionType)
    {
        this.sessionType = sessionType;
    }

    @Override
    public int getCount()
    {
        return this.messages == null ? 0 : this.messages.size();
    }

    /**
     * Returns null for any index outside the list, including -1; updateTimeLabel and the
     * long-click handler rely on this.
     */
    public Message getMessage(int position)
    {
        return this.messages == null || position < 0 || position >= this.messages.size() ? null : this.messages
                .get(position);
    }


    /**
     * The id is just the position, so it changes when messages are inserted above a row.
     */
    public long getItemId(int position)
    {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Both stay -1 when the list is missing or the lookup throws, so no switch case matches
        // and convertView is returned as it came in.
        int messageType = -1;
        int type = -1;
        Message msg = null;
        if (this.messages != null && position >= 0 && position < this.messages.size())
        {
            try
            {
                msg = this.messages.get(position);
                messageType = msg.type;
                type = getItemViewType(position);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        // Only done on the first call; parent is assumed to be a QTListView, whose header count
        // the long-click handler needs.
        if (listView == null)
        {
            listView = (QTListView) parent;
            listView.setOnItemLongClickListener(itemLongClickListener);
        }
        switch (type)
        {
        case 0:
            // Tip rows show content directly for type 10001; for 10002 the content is read as a
            // user uuid.
            convertView = getTipView(convertView, messageType, msg.content);
            break;
        case 1:
            convertView = getLeftView(convertView, position, messageType);
            break;
        case 2:
            convertView = getRightView(convertView, position, messageType);
            break;
        case 3:
            convertView = getNewsView(convertView, msg);
            break;
        case 4:
            convertView = getLbsView(convertView, position, messageType);
            break;
        }

        return convertView;
    }

    private QTListView listView;

    @SuppressLint("InflateParams")
    private View getNewsView(View convertView, Message msg)
    {
        // A recycled view here is always a news row, because getItemViewType gives news rows their
        // own view type.
        NewsHolder holder;
        if (convertView != null)
        {
            holder = (NewsHolder) convertView.getTag();
        } else
        {
            holder = new NewsHolder();
            convertView = inflater.inflate(R.layout.listitem_chat_news, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_chat_news_content);
            convertView.setTag(holder);
        }
        holder.timeView.setText(ChatUtil.formatChatTime(msg.time));
        List<ChatNews> news = ChatUtil.parseChatNews(msg.content);

        // The recycled row still holds the previous message's news items, so they are cleared
        // before new ones are added.
        holder.contentLayout.removeAllViews();
        if (news != null && news.size() > 0)
        {
            addNewsItems(holder.contentLayout, news);
        }
        return convertView;
    }

    /**
     * One item is drawn as a large card; two or more are drawn as a list of items separated by 2
     * px dividers.
     */
    @SuppressLint("InflateParams")
    private void addNewsItems(LinearLayout layout, List<ChatNews> news)
    {
        if (news.size() == 1)
        {
            ChatNews single = news.get(0);
            View v = inflater.inflate(R.layout.chat_news_single, null);
            TextView msg = (TextView) v.findViewById(R.id.tv_title);
            ImageView img = (ImageView) v.findViewById(R.id.iv_image);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
            int margin = DeviceManager.dpToPx(context, 20);
            int width = DeviceManager.dpToPx(context, 10);
            // Width is the screen width minus two sides of (20dp + 10dp) and 2 px more; for
            // example, if those come to 60 px and 30 px on a 1080 px screen, the width is 1080 -
            // 180 - 2 = 898.
            params.width = (int) DeviceManager.getScreenWidth(context) - (margin + width) * 2 - 2;
            // Keeps a 410:232 aspect ratio; a width of 898 gives a height of 898 * 232 / 410 =
            // 508.
            params.height = params.width * 232 / 410;

            img.setImageResource(R.drawable.image_default_icon);
            if (!TextUtils.isEmpty(single.getImageUrl()))
            {
                ImageLoader.getInstance().displayImage(single.getImageUrl(), img);
            }
            msg.setText(single.getTitle());

            v.setTag(single);
            // Only news type 0 can be tapped; other items are shown but do nothing when pressed.
            if (single.getNewsType() == 0)
            {
                v.setOnClickListener(newsClickListener);
            }
            layout.addView(v);
        } else
        {
            for (int i = 0; i < news.size(); i++)
            {
                ChatNews item = news.get(i);
                View v = inflater.inflate(R.layout.chat_news_item, null);
                TextView msg = (TextView) v.findViewById(R.id.tv_msg);
                ImageView img = (ImageView) v.findViewById(R.id.iv_image);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                RelativeLayout.LayoutParams paramsMsg = (RelativeLayout.LayoutParams) msg.getLayoutParams();
                // An unread count of 1 makes a full-width banner with the title overlaid at its
                // bottom on a dark backing; a count of 0 makes a 50dp thumbnail on the right with
                // the title to its left. Other counts keep the layout from the XML.
                if (item.getUnreadCount() == 1)
                {
                    int margin = DeviceManager.dpToPx(context, 20);
                    int width = DeviceManager.dpToPx(context, 10);
                    params.width = (int) DeviceManager.getScreenWidth(context) - (margin + width) * 2 - 2;
                    // Same width rule as the single card, with a 402:225 ratio instead.
                    params.height = params.width * 225 / 402;
                    paramsMsg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    paramsMsg.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    img.setBackgroundResource(R.drawable.image_default_icon);
                    msg.setBackgroundColor(context.getResources().getColor(R.color.black80));
                    msg.setTextColor(context.getResources().getColor(R.color.white));
                    int pad = DeviceManager.dpToPx(context, 10);
                    msg.setPadding(pad, pad, pad, pad);
                    msg.setTextSize(18);
                } else if (item.getUnreadCount() == 0)
                {
                    params.width = params.height = DeviceManager.dpToPx(context, 50);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    paramsMsg.addRule(RelativeLayout.LEFT_OF, R.id.iv_image);
                    paramsMsg.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    paramsMsg.addRule(RelativeLayout.CENTER_VERTICAL);
                    msg.setTextColor(context.getResources().getColor(R.color.black));
                    paramsMsg.rightMargin = DeviceManager.dpToPx(context, 10);
                    img.setBackgroundResource(R.drawable.image_default_icon);
                    msg.setTextSize(16);
                    int paddingV = DeviceManager.dpToPx(context, 8);
                    int paddingH = DeviceManager.dpToPx(context, 10);
                    v.setPadding(paddingH, paddingV, paddingH, paddingV);
                }
                // The default icon stays as the background, so an item with no image URL still
                // shows a placeholder.
                if (!TextUtils.isEmpty(item.getImageUrl()))
                {
                    ImageLoader.getInstance().displayImage(item.getImageUrl(), img);
                }
                msg.setText(item.getTitle());

                v.setTag(item);

                if (item.getNewsType() == 0)
                {
                    v.setOnClickListener(newsClickListener);
                }
                layout.addView(v);
                // A divider goes only between items, never after the last one.
                if (i != news.size() - 1)
                {
                    ImageView splitView = new ImageView(context);
                    ViewGroup.LayoutParams paramsSplit = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 2);
                    splitView.setLayoutParams(paramsSplit);
                    splitView
                            .setBackgroundResource(R.drawable.list_item_broad_divider);
                    layout.addView(splitView);
                }
            }
        }
    }

    /**
     * Treats the item's summary as the page URL, records a tracking event with it, and opens it in
     * the in-app web page.
     */
    View.OnClickListener newsClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (v.getTag() != null && (v.getTag() instanceof ChatNews))
            {
                ChatNews news = (ChatNews) v.getTag();
                // Items with no summary have nowhere to go, so the tap is ignored.
                if (TextUtils.isEmpty(news.getSummary())) return;
                Properties properties = new Properties();
                properties.put("url", news.getSummary());
                MtaHelper.traceEvent("图文详情点击", properties);
                WebUtils.openWebPage(context, news.getSummary(), news.getTitle());
            }
        }
    };

    static class NewsHolder
    {
        TextView timeView;
        LinearLayout contentLayout;
    }

    /**
     * Views of a nearby-user row, filled by getLbsView and bindLbsInfo.
     */
    static class LbsInfoHolder
    {
        TextView timeView;
        TextView contentView;
        TextView nameView;
        ImageView headView;
    }

    /**
     * Shows the time only when the message has status 0 and is more than one minute after the
     * message above it. For example, 12:00:00 followed by 12:00:45 gives a gap of 45000 ms, so the
     * label is hidden. The first row has no message above it and so always shows its time.
     */
    private void updateTimeLabel(int position, TextView timeView)
    {
        boolean showTime = true;
        Message msg = this.getMessage(position);
        Message beforeMsg = this.getMessage(position - 1);
        if (beforeMsg != null)
        {
            long time = msg.time.getTime() - beforeMsg.time.getTime();
            if (time <= 60 * 1000)
            {
                showTime = false;
            }
        }
        if (msg != null)
        {
            if (msg.status == 0 && showTime)
            {
                timeView.setText(ChatUtil.formatChatTime(msg.time));
                timeView.setVisibility(View.VISIBLE);
            } else
            {
                timeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For sessions whose id contains "&", a built-in default head chosen from the sender uuid is
     * used and the cache is ignored. Otherwise the cached URL or null is returned, and null lets
     * bindMessageBody ask the listener.
     */
    private String getSenderHeadUrl(Message message)
    {
        String headUrl = null;
        if (message.sessionId != null && message.sessionId.contains("&"))
        {
            headUrl = AccountProfile.defaultHeadAssetUrl(AccountProfile.headIndexForUuid(message.senderUuid));
        } else
        {
            if (headUrlCache != null && headUrlCache.containsKey(message.senderUuid))
            {
                headUrl = headUrlCache.get(message.senderUuid);
            }
        }
        return headUrl;
    }


    private void loadHeadImage(String headUrl, final Message message, ImageView head)
    {
        if (head != null)
        {
            // The default icon is set first so a recycled view does not show the previous sender's
            // head while loading or when there is no URL.
            head.setImageResource(R.drawable.image_default_icon);

            if (!TextUtils.isEmpty(headUrl))
            {
                ImageLoader.getInstance().displayImage(headUrl, head);
            }
            if (chatActionListener != null)
            {
                head.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Checked again at tap time because the listener can be replaced after the
                        // row was bound.
                        if (chatActionListener != null)
                        {
                            chatActionListener.onUserClick(message.senderUuid);
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks in userCache, then asks the profile listener on a miss and caches what it returns. For
     * sessions whose id contains "&" the cache is not read, so the listener is asked on every
     * bind.
     */
    private User getSenderUser(Message msg)
    {
        User user = null;
        if (msg.sessionId != null && msg.sessionId.contains("&"))
        {
        }
        else
        {
            if (userCache != null && userCache.containsKey(msg.senderUuid))
            {
                user = userCache.get(msg.senderUuid);
            }
        }

        if (user == null && userProfileListener != null)
        {
            user = userProfileListener.getUser(msg.senderUuid, msg.senderType);
            if (user != null && userCache != null)
            {
                userCache.put(msg.senderUuid, user);
            }
        }
        return user;
    }

    /**
     * Reads the JSON content for uuid and distance, and builds a gender/age/distance line and a
     * welcome name from the sender's User record. The head is the user's first head URL, or the
     * normal sender head when that is empty.
     */
    private void bindLbsInfo(int position, LbsInfoHolder holder)
    {
        Message msg = this.getMessage(position);
        // Stays "0" if the JSON cannot be parsed or lacks a distance.
        String distance = "0";
        holder.contentView.setVisibility(View.VISIBLE);
        // Cleared first so a recycled row does not keep the previous user's details when no User
        // is found.
        holder.contentView.setText("");
        if (msg != null)
        {
            String lbsJson = msg.content;
            if (lbsJson != null)
            {
                try
                {
                    JSONObject json = new JSONObject(lbsJson);
                    if (json != null)
                    {
                        String uuid = json.getString("uuid");
                        // Rewrites the message's sender to the uuid in the JSON, so the user
                        // lookup, the head and the head tap all refer to that user.
                        msg.senderUuid = uuid;
                        distance = json.getString("distance");
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                updateTimeLabel(position, holder.timeView);
                User user = getSenderUser(msg);
                String url = "";
                if (user != null)
                {
                    // 好友资料，拼装性别 年龄 距离
                    String userInfo = (user.isGirl() ? "女" : "男") + "/" + user.getAge() + "岁" + "/距离" + distance
                            + "公里";
                    holder.contentView.setText(userInfo);
                    holder.nameView.setText("欢迎小伙伴：" + user.name);
                    url = user.getHeadUrl(0);
                }
                // An empty user head URL falls back to the "&" default or the cached head.
                String headUrl = TextUtils.isEmpty(url) ? getSenderHeadUrl(msg) : url;
                loadHeadImage(headUrl, msg, holder.headView);
            }
        }
    }

    /**
     * Here type is the message type: 1 draws an image bubble and 0 draws a text bubble with faces.
     * The head is looked up from the cache and then from the listener, with any non-null listener
     * result cached.
     */
    private void bindMessageBody(int position, MessageHolder holder, int type)
    {
        Message msg = this.getMessage(position);
        if (msg != null)
        {
            final String content = msg.content;
            updateTimeLabel(position, holder.timeView);
            String headUrl = getSenderHeadUrl(msg);
            if (headUrl == null && userProfileListener != null)
            {
                headUrl = userProfileListener.getHeadUrl(msg.senderUuid, msg.senderType);
                if (headUrl != null)
                {
                    headUrlCache.put(msg.senderUuid, headUrl);
                }
            }
            loadHeadImage(headUrl, msg, holder.headView);
            if (type == 1)
            {
                holder.contentView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                // Remote URLs and bare names get "960" appended for the bubble image, while file
                // URLs are shown as they are. For example, content "abc" shows imageBasePath +
                // "abc960".
                if (content.startsWith("http://") || content.startsWith("https://"))
                {
                    TGPImageLoader.displayImage(content + "960", holder.imageView);
                } else if (content.startsWith("file://"))
                {
                    TGPImageLoader.displayImage(content, holder.imageView);
                } else
                {
                    TGPImageLoader.displayImage(imageBasePath + content + "960", holder.imageView);
                }

                holder.imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The preview opens the image without the "960" suffix, so content "abc"
                        // opens imageBasePath + "abc".
                        String[] imageUrls = new String[1];
                        if (content.startsWith("http://") || content.startsWith("https://") || content.startsWith("file://"))
                        {
                            imageUrls[0] = content;
                        } else
                        {
                            imageUrls[0] = imageBasePath + content;
                        }
                        ImgGalleryData data = new ImgGalleryData(0, imageUrls, null, null);
                        NewsImgGalleryActivity.start(context, data, "图片预览", "");
                    }
                });
                holder.imageView.setOnLongClickListener(new View.OnLongClickListener()
                {

                    @Override
                    public boolean onLongClick(View v)
                    {
                        // Returns true to consume the long press and opens the same message menu
                        // as a long press on the row.
                        showMessageMenu(msg);
                        return true;
                    }
                });
                // Passes the message's progress value to the image bubble.
                holder.imageView.setProgress(msg.progress);
            } else if (type == 0)
            {
                holder.contentView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                // Cleared before the new text is set so a recycled row never shows the old text
                // when content is null.
                holder.contentView.setText("");
                if (content != null)
                {
                    ChatUtil.setTextWithFaces(context, holder.contentView, content);
                }
            }
        }
    }

    /**
     * Subtracts the list's header count to turn a list position into a message index; a header
     * position gives null, and then no menu appears.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
    {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id)
        {
            Message msg = ChatAdapter.this.getMessage(pos - listView.getHeaderViewsCount());
            showMessageMenu(msg);
            return true;
        }
    };

    /**
     * Text messages (type 0) get copy at index 0 and delete at index 1; other messages get only
     * delete at index 0. Delete is passed on as onMessageClick.
     */
    private void showMessageMenu(Message message)
    {
        if (message != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String[] menuItems = null;
            if (message.type == 0)
            {
                menuItems = new String[]{
                        context.getString(R.string.copy),
                        context.getString(R.string.delete_msg)};
            } else
            {
                menuItems = new String[]{context.getString(R.string.delete_msg)};
            }
            builder.setItems(menuItems, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (message.type == 0)
                    {
                        if (which == 1)
                        {
                            if (chatActionListener != null)
                            {
                                chatActionListener.onMessageClick(message);
                            }
                        } else if (which == 0)
                        {
                            // Copies the raw message content, not the face-rendered text shown in
                            // the bubble.
                            Clipboard_Ex.setClipboardText(context, message.content);
                        }
                    } else
                    {
                        if (chatActionListener != null)
                        {
                            chatActionListener.onMessageClick(message);
                        }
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
     * Status 0 (sent) hides the spinner and the retry button. Status 2 (failed) shows a retry
     * button that opens the resend/delete menu. Any other status shows the spinner.
     */
    private void updateSendStatus(SendingHolder holder, Message message)
    {
        if (message.status == 0)
        {
            if (holder.loadingView != null)
            {
                // clearAnimation is needed because a recycled row may still carry a running
                // rotation from a message that was sending.
                holder.loadingView.clearAnimation();
                holder.loadingView.setVisibility(View.GONE);
            }
            if (holder.failButton != null)
            {
                holder.failButton.setVisibility(View.GONE);
            }
        } else if (message.status == 2)
        {
            if (holder.loadingView != null)
            {
                holder.loadingView.clearAnimation();
                holder.loadingView.setVisibility(View.GONE);
            }
            if (holder.failButton != null)
            {
                holder.failButton.setVisibility(View.VISIBLE);
                holder.failButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setItems(msgMenuItems, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (chatActionListener != null)
                                {
                                    if (which == 0)
                                    {
                                        chatActionListener.onMessageLongClick(message);
                                    } else if (which == 1)
                                    {
                                        chatActionListener.onMessageClick(message);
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
        } else
        {
            if (holder.loadingView != null)
            {
                holder.loadingView.setVisibility(View.VISIBLE);
                // One full turn around the view's center every 1000 ms, repeated with no end, at
                // constant speed.
                RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                ra.setInterpolator(new LinearInterpolator());
                ra.setRepeatCount(Animation.INFINITE);
                ra.setDuration(1000);
                holder.loadingView.startAnimation(ra);
            }
            if (holder.failButton != null)
            {
                holder.failButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Views shared by sent and received message rows, set by bindViews.
     */
    static class MessageHolder
    {
        TextView timeView;
        ImageView headView;
        TextView contentView;
        ChatImageView imageView;
    }

    /**
     * Holder for received rows, adding the sender name line.
     */
    static class OtherMessageHolder extends MessageHolder
    {
        TextView nameView;
    }

    /**
     * Holder for sent rows, adding the send spinner, the retry button and the role line.
     */
    static class SendingHolder extends MessageHolder
    {
        ImageView loadingView;
        Button failButton;
        TextView nameView;
    }

    static class TipHolder
    {
        TextView tipView;
    }

    /**
     * Looks up the shared views, then the ones for the holder's subclass. Neither subclass extends
     * the other, so the order of the instanceof checks does not matter.
     */
    private void bindViews(View convertView, MessageHolder holder)
    {
        //根据ID绑定View
        holder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
        holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
        holder.imageView = (ChatImageView) convertView.findViewById(R.id.iv_image);
        holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
        // Starts hidden; updateTimeLabel decides whether it shows.
        holder.timeView.setVisibility(View.GONE);
        if (holder instanceof OtherMessageHolder)
        {
            ((OtherMessageHolder) holder).nameView = (TextView) convertView.findViewById(R.id.tv_name);

        } else if (holder instanceof SendingHolder)
        {
            ((SendingHolder) holder).loadingView = (ImageView) convertView.findViewById(R.id.iv_msg_loading);
            ((SendingHolder) holder).failButton = (Button) convertView.findViewById(R.id.btn_msg_fail);
            ((SendingHolder) holder).nameView = (TextView) convertView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Builds a received-message row; the tag cast holds because getItemViewType gives these rows
     * their own view type.
     */
    @SuppressLint("InflateParams")
    private View getLeftView(View convertView, int position, int type)
    {
        OtherMessageHolder holder;
        if (convertView != null)
        {
            holder = (OtherMessageHolder) convertView.getTag();
        } else
        {
            holder = new OtherMessageHolder();
            convertView = inflater.inflate(R.layout.listitem_chat_left, null);
            bindViews(convertView, holder);
            convertView.setTag(holder);
        }
        Message msg = this.messages.get(position);
        bindMessageBody(position, holder, type);

        // Session types 2 and 5 show the nick, hidden unless showName is set; other sessions show
        // the game role line only when gameInfoFlag is non-zero.
        if (sessionType == 2 || sessionType == 5)
        {
            if (showName)
            {
                holder.nameView.setVisibility(View.VISIBLE);
            } else
            {
                holder.nameView.setVisibility(View.GONE);
            }
            holder.nameView.setText(msg.nick);
        } else
        {
            if (msg.gameInfoFlag != 0)
            {
                holder.nameView.setVisibility(View.VISIBLE);

                String level = msg.level == null ? "" : msg.level;
                String seniority = msg.title == null ? "" : msg.title;

                String gameName = msg.roleName == null ? "" : msg.roleName;
                // Null fields become empty, so role "A", level "5" and title "B" render as "A" in
                // light grey followed by "[5:B] " in darker grey.
                String formatName = "<font color=\"#bababa\">" + gameName + "</font>" + "<font color=\"#757474\">[" + level + ":" + seniority + "] " + "</font>";
                holder.nameView.setText(Html.fromHtml(formatName));
            } else
            {
                holder.nameView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Builds a sent-message row, with the role line in reverse order to received rows: the
     * bracketed level and title first, then the role name.
     */
    @SuppressLint("InflateParams")
    private View getRightView(View convertView, int position, int type)
    {
        SendingHolder holder;
        if (convertView != null)
        {
            holder = (SendingHolder) convertView.getTag();
        } else
        {
            holder = new SendingHolder();
            convertView = inflater.inflate(R.layout.listitem_chat_right, null);
            bindViews(convertView, holder);
            convertView.setTag(holder);
        }
        Message msg = this.messages.get(position);
        // Hidden first so a recycled row does not keep the previous message's role line.
        holder.nameView.setVisibility(View.GONE);
        if (msg.gameInfoFlag != 0)
        {
            String level = msg.level == null ? "" : msg.level;
            String seniority = msg.title == null ? "" : msg.title;
            String gameName = msg.roleName == null ? "" : msg.roleName;

            holder.nameView.setVisibility(View.VISIBLE);
            String formatName = "<font color=\"#757474\">" + "[" + level + ":" + seniority + "] " + "</font>" + "<font color=\"#bababa\">" + gameName + "</font>";
            holder.nameView.setText(Html.fromHtml(formatName));
        }
        bindMessageBody(position, holder, type);
        // Runs after bindMessageBody so the spinner and the retry button match this message's
        // status.
        updateSendStatus(holder, msg);
        return convertView;
    }

    /**
     * Builds the tip row in code: a centered white TextView on a rounded background with 10dp
     * margins and 8dp padding.
     */
    private View getTipView(View convertView, int type, String content)
    {
        TipHolder holder = null;
        if (convertView != null)
        {
            holder = (TipHolder) convertView.getTag();
        } else
        {
            holder = new TipHolder();
            RelativeLayout layout = new RelativeLayout(context);
            convertView = layout;
            holder.tipView = new TextView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            int padV = DeviceManager.dpToPx(context, 10);
            int padH = DeviceManager.dpToPx(context, 8);
            params.setMargins(padV, padV, padV, padV);
            holder.tipView.setLayoutParams(params);
            holder.tipView.setBackgroundResource(R.drawable.shape_chat_time_bg);
            holder.tipView.setTextColor(context.getResources().getColor(R.color.white));
            holder.tipView.setPadding(padH, padH, padH, padH);

            layout.addView(holder.tipView);
            convertView.setTag(holder);
        }
        switch (type)
        {
        case 10001:
            holder.tipView.setGravity(Gravity.CENTER);
            holder.tipView.setText(content);
            break;
        case 10002:
            holder.tipView.setGravity(Gravity.CENTER_VERTICAL);
            // The content is the uuid of the other user, whose name opens the notice.
            final User personUser = DataCenter.getInstance().getUser(content, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
            SpannableStringBuilder spanableStr = new SpannableStringBuilder();
            spanableStr.append(personUser.name + "开启了好友验证，通过验证后才能聊天哦！");
            int start = spanableStr.length();
            spanableStr.append("发送好友验证");
            int end = spanableStr.length();
            // Only the appended "send friend verification" text is clickable; tapping it runs
            // RequestAddFriendAction for that uuid.
            spanableStr.setSpan(new RequestAddFriendAction(context, content, null, null), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the clickable span would not react to taps.
            holder.tipView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tipView.setLinkTextColor(context.getResources().getColor(R.color.common_orange_color));
            holder.tipView.setText(spanableStr);
            break;
        }
        return convertView;
    }

    /**
     * Builds a nearby-user row, first showing the role name and then letting bindLbsInfo replace
     * it with a welcome line when a User is found.
     */
    @SuppressLint("InflateParams")
    private View getLbsView(View convertView, int position, int type)
    {
        LbsInfoHolder holder;
        if (convertView != null)
        {
            holder = (LbsInfoHolder) convertView.getTag();
        } else
        {
            holder = new LbsInfoHolder();
            convertView = inflater.inflate(R.layout.listitem_chat_lbs_info, null);
            holder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            holder.timeView.setVisibility(View.GONE);
            convertView.setTag(holder);
        }
        Message msg = this.messages.get(position);
        String gameName = msg.roleName == null ? "" : msg.roleName;
        holder.nameView.setText(Html.fromHtml(gameName));
        bindLbsInfo(position, holder);
        return convertView;
    }

}
