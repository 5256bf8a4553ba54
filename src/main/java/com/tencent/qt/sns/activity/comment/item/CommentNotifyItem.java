/*
 * One row of the comment notification list, built from a MsgBoxContent whose msg_content bytes are
 * decoded into a NotifyInfo. Binding fills the sender's profile, a relative time, colored message
 * text, the linked topic and a reply button; profiles come from UserInfoManager's cache, so a row
 * shows placeholder data until the adapter redraws after loading. Tapping the text opens a
 * CommentActionView menu for copy, reply or report, and the selected flag highlights the text
 * while that menu is open. Reply and report hand their work to the CommentDataInterface obtained
 * from ProtoManager.
 */
package com.tencent.qt.sns.activity.comment.item;

import java.io.IOException;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.common.EnumTranslation;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.component.views.ExpandableTextView;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.protocol.msgnotifysvr_pubg_protos.MsgBoxContent;
import com.tencent.protocol.msgnotifysvr_pubg_protos.msg_notify_svr_msg_types;
import com.tencent.qt.alg.util.Clipboard_Ex;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.comment.TopicDataHelper;
import com.tencent.qt.sns.activity.comment.UserInfoManager;
import com.tencent.qt.sns.activity.info.comment.CommentGuestJumperHelp;
import com.tencent.qt.sns.activity.info.comment.views.CommentActionView;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.wegame.comment.dataprovide.CommentDataInterface;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.input.CommentInputHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.CommentItem;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.NotifyInfo;

public class CommentNotifyItem extends BaseItem {

    /**
     * Picks between the praise and reply layouts in the binders; any other type gets neither the
     * praise icon nor a text prefix.
     */
    private final msg_notify_svr_msg_types msgType;
    private final NotifyInfo notifyInfo;
    private final long timestampMillis;
    /**
     * True only while the action menu is showing; read on every bind so a rebind keeps the
     * highlight.
     */
    private boolean selected = false;
    /**
     * Supplied by the adapter's prepareItem and null until then.
     */
    private SparseBooleanArray selectedStates;
    /**
     * The menu from the latest tap, kept so its own button handler can dismiss it.
     */
    private CommentActionView actionView;

    /**
     * If msg_content cannot be parsed as a NotifyInfo, the IOException escapes the constructor and
     * no item is created.
     */
    public CommentNotifyItem(Context context, Bundle arguments, Object data, ItemMetaData meta, int integer, String key) throws IOException {
        super(context, arguments, data, meta, integer, key);

        MsgBoxContent msgBoxContent = (MsgBoxContent)data;
        msgType = EnumTranslation.fromValue(msg_notify_svr_msg_types.class, msgBoxContent.msg_type);
        notifyInfo = WireHelper.getWire().parseFrom(msgBoxContent.msg_content.toByteArray(), NotifyInfo.class);
        // Converts seconds plus microseconds to milliseconds, e.g. msg_sec 1000 and msg_usec
        // 250000 give 1,000,000 + 250 = 1,000,250 ms; integer division drops fractions of a
        // millisecond and a missing timestamp gives 0.
        timestampMillis = msgBoxContent.msg_timestamp != null ?
                NumberUtils.getLongValue(msgBoxContent.msg_timestamp.msg_sec) * 1000L + NumberUtils.getIntValue(msgBoxContent.msg_timestamp.msg_usec) / 1000 : 0L;
    }

    public NotifyInfo getNotifyInfo() {
        return notifyInfo;
    }

    public void setSelectedStates(SparseBooleanArray stats) {
        this.selectedStates = stats;
    }

    @Override
    public void onClick(Context context) {

    }

    @Override
    protected void onBindView(ViewHolder holder, int groupPos, int childPos, boolean isLastChild) {
        // Each binder reads state afresh from notifyInfo and the contact cache, so the redraw
        // after profiles load updates the whole row.
        bindUserInfo(holder, groupPos, childPos, isLastChild);
        bindTime(holder, groupPos, childPos, isLastChild);
        bindContent(holder, groupPos, childPos, isLastChild);
        bindTopic(holder, groupPos, childPos, isLastChild);
        bindReply(holder, groupPos, childPos, isLastChild);
    }

    private void bindUserInfo(ViewHolder holder, int groupPos, int childPos, boolean isLastChild) {
        // Before profiles load this is a placeholder carrying only the sender id; the click
        // handler needs only that id.
        final SNSContact contact = UserInfoManager.getInstance().getContact(notifyInfo.from_user_id);

        holder.findView(R.id.view_head).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                CommentGuestJumperHelp.jumpToGuestProfile(context, contact.userId, "评论通知");
            }
        });

        ImageView headView = (ImageView)holder.findView(R.id.head_view);
        ImageView pendantView = (ImageView)holder.findView(R.id.pendant_view);
        TextView nickNameView = (TextView)holder.findView(R.id.user_nickname);
        ImageView sexView = (ImageView)holder.findView(R.id.user_sex);
        ImageView levelView = (ImageView)holder.findView(R.id.user_level);

        // Praise notifications show a fixed praise icon instead of the sender's avatar and hide
        // the pendant frame.
        if(msg_notify_svr_msg_types.MSG_TYPE_MCF_COMMENT_PRAISE.equals(msgType)) {
            headView.setImageResource(R.drawable.icon_praise);
            pendantView.setVisibility(View.GONE);
        }else {
            TGPImageLoader.displayImage(contact.getHeadUrl(0), headView,
                    R.drawable.collector_head_icon_default);
            pendantView.setVisibility(View.VISIBLE);
            TGPImageLoader.displayImage(User.getPendantIconUrl(contact.logoPendant), pendantView);
        }
        nickNameView.setText(contact.getShowName());

        // Gender 1 and 2 select the boy and girl drawables; any other value hides the icon.
        if (contact.gender == 1) {
            sexView.setVisibility(View.VISIBLE);
            sexView.setImageResource(R.drawable.friend_sex_boy);
        } else if (contact.gender == 2) {
            sexView.setVisibility(View.VISIBLE);
            sexView.setImageResource(R.drawable.friend_sex_girl);
        } else {
            sexView.setVisibility(View.GONE);
        }

        TGPImageLoader.displayImage(contact.getGradeIconUrl(), levelView);
    }

    private void bindTime(ViewHolder holder, int groupPos, int childPos, boolean isLastChild) {
        holder.setText(R.id.comment_time, TimeUtils.formatRelative(timestampMillis, false));
    }

    private void bindContent(ViewHolder holder, int groupPos, int childPos, boolean isLastChild) {
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        // Praise gets a fixed sentence and a reply gets a fixed prefix followed by self_content;
        // any other type starts directly with the quoted part.
        if(msg_notify_svr_msg_types.MSG_TYPE_MCF_COMMENT_PRAISE.equals(msgType)) {
            contentBuilder.append("1人点赞了你的评论");
        }else if(msg_notify_svr_msg_types.MSG_TYPE_MCF_COMMENT_AND_REPLY.equals(msgType)){
            contentBuilder.append("回复你：");
            contentBuilder.append(ByteStringUtils.utf8OrDefault(notifyInfo.self_content, ""));
        }

        // Offsets for the spans: replyNick is where the "||nick:" part starts, replyContent where
        // the quoted text starts; e.g. the 4-character reply prefix plus self_content "ok" gives
        // 6, and nick "Bob" adds "||Bob:" so the quoted text starts at 12.
        int replyNick = contentBuilder.length();
        // The nickname is the receiver's, that is the author of the quoted comment; an empty show
        // name is replaced by a fixed default.
        SNSContact contact = UserInfoManager.getInstance().getContact(notifyInfo.to_user_id);
        String nick = contact.getShowName();
        contentBuilder.append(String.format("||%s:", TextUtils.isEmpty(nick) ? "掌火用户" : nick));
        int replyContent = contentBuilder.length();
        contentBuilder.append(ByteStringUtils.utf8OrDefault(notifyInfo.target_content, ""));
        int replyContentEnd = contentBuilder.length();
        // The first color covers only the "||nick:" part and the second only the quoted text,
        // leaving the prefix in the view's default color.
        ForegroundColorSpan span1 = new ForegroundColorSpan(0xffc2792b);
        contentBuilder.setSpan(span1, replyNick, replyContent, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(0xff8b8b8b);
        contentBuilder.setSpan(span2, replyContent, replyContentEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        final ExpandableTextView expandableTextView = (ExpandableTextView)holder.findView(R.id.expand_container);
        expandableTextView.setText(contentBuilder, selectedStates, groupPos);

        final TextView textView = (TextView)holder.findView(R.id.expandable_text);
        // The background is reapplied from selected on every bind, because a recycled view may
        // still carry another row's highlight.
        textView.setBackgroundColor(context.getResources().getColor(selected ? R.color.comment_sel_bg_color : R.color.transparent));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new menu is built on every tap and replaces actionView; the last argument is
                // true when the signed-in session id equals the sender id.
                actionView = new CommentActionView(textView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first fires the dismiss listener, which clears the highlight
                        // before the chosen action runs.
                        actionView.dismissMenu();
                        switch (v.getId()) {
                            case R.id.tv_copy:
                                // Copies the whole displayed text as a plain string and shows a
                                // tip; nothing happens when the text is empty.
                                if(textView.getText().length() > 0) {
                                    String content = textView.getText().toString();
                                    Clipboard_Ex.setClipboardText(context, content);
                                    ProtoManager.getInstance().getCommentDataInterface().showTip("已成功复制到粘贴板");
                                }
                                break;
                            case R.id.tv_reply:
                                reply();
                                break;
                            case R.id.tv_report:
                                report();
                                break;
                        }
                    }
                }, AuthorizeSession.getInstance().getSessionId().equals(notifyInfo.from_user_id));
                actionView.showMenu();

                // The listener is attached after showMenu; closing the menu by any means resets
                // selected and the background.
                actionView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        selected = false;
                        textView.setBackgroundColor(context.getResources().
                                getColor(selected ? R.color.comment_sel_bg_color : R.color.transparent));
                    }
                });

                // The highlight is turned on only after the menu is shown and its dismiss listener
                // is in place.
                selected = true;
                textView.setBackgroundColor(context.getResources().
                        getColor(selected ? R.color.comment_sel_bg_color : R.color.transparent));
            }
        });
    }

    private void bindTopic(ViewHolder holder, int groupPos, int childPos, boolean isLastChild) {
        TextView originTextView = (TextView)holder.findView(R.id.tv_origin);

        // Both helpers return empty strings for a null topic_data, so a row without a topic hides
        // the origin line and the icon.
        String topicTitle = TopicDataHelper.getTitle(notifyInfo.topic_data);
        String topicPicUrl = TopicDataHelper.getPicUrl(notifyInfo.topic_data);
        originTextView.setVisibility(TextUtils.isEmpty(topicTitle) ? View.GONE : View.VISIBLE);

        ImageView topicIconView = (ImageView)holder.findView(R.id.iv_topic_icon);
        holder.setVisibility(R.id.rl_icon, !TextUtils.isEmpty(topicPicUrl) ? View.VISIBLE : View.GONE);
        // With a picture the title appears bare beside the icon; without one it gets a fixed
        // prefix.
        if(!TextUtils.isEmpty(topicPicUrl)) {
            TGPImageLoader.displayImage(topicPicUrl, topicIconView);
            originTextView.setText(topicTitle);
        }else{
            originTextView.setText(String.format("原文：%s", topicTitle));
        }

        holder.findView(R.id.topic_content).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                // The jump target is decoded from topic_data's JSON on each click; a missing or
                // unreadable jump_info yields COMMENT_UNKNOWN, whose jump behavior belongs to
                // CommentTargetType.
                TopicDataHelper.getJumpInfo(notifyInfo.topic_data).getTargetType().jump(context, notifyInfo.topic_id, notifyInfo.topic_data);
            }
        });
    }

    private void bindReply(ViewHolder holder, int groupPos, int childPos, boolean isLastChild) {
        TextView replyTextView = (TextView) holder.findView(R.id.tv_reply);
        // The button is shown only for reply notifications, though its click handler is attached
        // in every case.
        replyTextView.setVisibility(msg_notify_svr_msg_types.MSG_TYPE_MCF_COMMENT_AND_REPLY.equals(msgType) ? View.VISIBLE : View.GONE);
        replyTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                reply();
            }
        });
    }

    private void reply() {
        // The topic is sent through the data interface before the input opens; the cast below
        // requires the item's context to be an Activity.
        ProtoManager.getInstance().getCommentDataInterface().sendTopic(context, NumberUtils.getIntValue(notifyInfo.app_id),
                notifyInfo.topic_id, notifyInfo.topic_data);

        SNSContact contact = UserInfoManager.getInstance().getContact(notifyInfo.from_user_id);
        // main_comment is the root of the thread; when it is absent, empty strings are passed for
        // the root id and uuid.
        CommentItem rootComment = notifyInfo.main_comment;
        CommentInputHelper.startCommentInput((Activity) context, NumberUtils.getIntValue(notifyInfo.app_id), notifyInfo.topic_id,
                notifyInfo.comment_id, contact.getShowName(), notifyInfo.from_user_id, ByteStringUtils.utf8OrDefault(notifyInfo.self_content, ""),
                rootComment != null ? rootComment.comment_id : "", rootComment != null ? rootComment.comment_uuid : "", false);
    }

    private void report(){
         // The chosen option's commentId goes to operateComment together with this notification's
         // ids; a tip appears only on success, and failures stay silent.
         ProtoManager.getInstance().getCommentDataInterface().showCommentMenu(
                 context,
                 null,
                 new CommentDataInterface.CommentDialogOnClickListener() {
                     @Override
                     public void onClick(int index, String commentId) {
                         CommentDataInterface.CommentOperatorCallback callback =
                                 new CommentDataInterface.CommentOperatorCallback(){
                                     @Override
                                     public void onResult(boolean success, String tip) {
                                         if (success) {
                                             ProtoManager.getInstance().getCommentDataInterface().showTip("举报已提交，感谢您的支持");
                                         }
                                     }
                                 };
                         ProtoManager.getInstance().getCommentDataInterface().operateComment(context,
                                 NumberUtils.getIntValue(notifyInfo.app_id), notifyInfo.topic_id,
                                 notifyInfo.comment_id, commentId, callback);
                     }
                 });

    }
}
