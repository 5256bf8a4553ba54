/*
 * Binds one comment or reply record (rawData) into a list row for the quick-page adapter. convert
 * reads shared settings from the adapter's extra map: the comment model, a scroll-to highlight
 * request and a map of expanded comment ids. It then fills author info, message text, praise count
 * and, on full top-level lists, a summary of replies. Tapping the content either opens the comment
 * list page (for a PartOfPageCommentModel) or a context menu whose entries depend on whether the
 * viewer is a super user, the author or the parent comment's owner. Menu choices call the
 * CommentManager taken from extra or the comment model, and clickable text spans route to
 * profiles, the child comment page or the same menu.
 */
package com.tencent.wegame.comment.view;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.wegame.comment.CommentListActivityHelper;
import com.tencent.wegame.comment.CommentType;
import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.dataprovide.CommentDataInterface;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.manage.Callback;
import com.tencent.wegame.comment.manage.CommentManager;
import com.tencent.wegame.comment.model.BaseCommentModel;
import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.model.CommentModel;
import com.tencent.wegame.comment.model.PartOfPageCommentModel;
import com.tencent.wegame.comment.model.ReplyCommentEntity;
import com.tencent.wegame.comment.model.ReplyShowInfo;
import com.tencent.wegame.comment.model.UserInfo;
import com.tencent.wegame.comment.utils.CommentViewUtil;
import com.tencent.wegame.common.clickablespan.TouchClickableMovementMethod;
import com.tencent.wegame.common.clickablespan.TouchClickableSpan;
import com.tencent.wegame.common.imageloader.WGImageLoader;
import com.tencent.wegame.common.thread.MainLooper;
import com.tencent.wegame.common.ui.CommentTextLayout;
import com.tencent.wegame.common.utils.CollapsibleTextViewHelper;
import com.tencent.wegame.common.utils.DeviceUtils;
import com.tencent.wegame.common.utils.TimeUtil;
import com.tencent.wegame.quickpage.adapter.QuickPageViewHolder;
import com.tencent.wegame.quickpage.adapter.model.BaseItemViewEntity;
import com.tencent.wegame.quickpage.adapter.model.BaseitemViewTypeName;

import java.util.HashMap;

/**
 * 通用的单个评论的UI输出类
 */
@BaseitemViewTypeName(typeName = "", paramValue = "", dataClass = CommentEntity.class)
public class CommentItemViewStyle extends BaseItemViewEntity<CommentEntity, CommentItemViewStyle.BaseViewHolder> implements View.OnClickListener {

    /**
     * Log tag used by every TLog call in this class.
     */
    static final String TAG = "CommentItemViewStyle";
    /**
     * Key under which the map of expanded comment ids is kept in extra, so rows that share one
     * extra map remember expansion across rebinds.
     */
    private final String hasExtraShowCommentIdKey = "hasExtraShowCommentIdKey";
    //评论管理类
    private CommentManager manager;
    //业务评论类型
    private CommentModel commentModel;

    /**
     * Inflates the row without attaching it to the parent, then hands itemType and spanCount
     * positionally to the BaseViewHolder constructor, which looks up every child view once.
     */
    @Override
    public QuickPageViewHolder createItemViewHolder(Context context, ViewGroup parentView, int xmlLayoutId, int itemType, int spanCount) {
        return new BaseViewHolder(LayoutInflater.from(context).inflate(xmlLayoutId, parentView, false), itemType, spanCount);
    }

    /**
     * Layout that must contain the ids BaseViewHolder.initViews looks up, such as comment_content,
     * img, name, praise_count and resp_comment_text_layout.
     */
    public static int getLayoutResId() {
        return R.layout.main_comment_list_item;
    }

    /**
     * Registered on contentLayout by convert. In part-of-page mode a tap opens the comment list
     * for this record's appId and topicId; in every other mode it opens the context menu instead.
     */
    @Override
    public void onClick(View v) {
        if (commentModel != null && commentModel instanceof PartOfPageCommentModel) {
            if (rawData != null) {
                CommentListActivityHelper.launch(context, rawData.appId, rawData.topicId);
            }
        } else {
            openMenuDialog();
        }
    }

    /**
     * 打开对话菜单
     */
    protected void openMenuDialog() {
        // Nothing to act on without a bound record, so no menu is shown.
        if (rawData == null) {
            return;
        }

        // The manager is re-read from extra each time the menu opens. If extra has no
        // CommentManager, the previous value is kept, and when that is null the manager-based
        // actions (ten likes, silence, delete) do nothing.
        if(extra != null) {
            Object obj = extra.get("commentManager");
            if(obj instanceof CommentManager) {
                manager = (CommentManager)obj;
            }
        }

        // Super-user status comes from the manager, so without a manager the viewer is treated as
        // a normal user.
        boolean isSuperUser = false;
        if (manager != null && manager.isSuperUser()) {
            isSuperUser = true;
        }
        // Decides which super-user menu variant is shown and whether choice 1 silences or
        // un-silences the author.
        boolean isSilentAuthor = (manager != null && manager
                .isSilentAuthor(rawData.authorUuid));

        // Compares the logged-in user id with the record's author; TextUtils.equals also returns
        // true when both are null.
        boolean isSelf = TextUtils.equals(ProtoManager.getInstance().getCommentDataInterface().getUserId(), rawData.authorUuid);
        // Three menu families: super user on someone else's comment, super user on their own
        // comment, and everyone else.
        if (isSuperUser) {
            if (!isSelf) {
                // The string array's entry order must match the switch below: 0 add ten likes, 1
                // toggle silence, 2 delete, 3 reply, 4 copy, 5 report.
                int menuId = isSilentAuthor ? R.array.comment_item_super_user_menu2
                        : R.array.comment_item_super_user_menu;
                // Final copy so the anonymous listener sees the silence state as it was when the
                // menu opened.
                final boolean isSilent = isSilentAuthor;
                ProtoManager.getInstance().getCommentDataInterface()
                        .showMultiChoiceMenu(
                                context,
                                context.getResources().getStringArray(
                                        menuId),
                                rawData, new CommentDataInterface.CommentDialogOnClickListener() {
                                    @Override
                                    public void onClick(int position, String item) {
                                        TLog.log(TAG, "Dialog item=" + item);
                                        // When no comment model has been bound yet, every choice
                                        // is ignored, including those that only need the manager.
                                        if (commentModel != null) {
                                            switch (position) {
                                                case 0:
                                                    addTenLike();
                                                    break;
                                                case 1:
                                                    if (isSilent) {
                                                        cancelSilent();
                                                    } else {
                                                        setSilent();
                                                    }
                                                    break;
                                                case 2:
                                                    delete();
                                                    break;
                                                case 3:
                                                    commentModel.replyComment(context, rawData);
                                                    break;
                                                case 4:
                                                    BaseCommentModel.copyComment(
                                                            context, rawData);
                                                    break;
                                                case 5:
                                                    commentModel.reportComment(context, rawData);
                                                    break;
                                            }
                                        }
                                    }
                                });
            } else {
                // Super user on their own comment: 0 add ten likes, 1 delete through the manager,
                // 2 reply, 3 copy; there is no silence or report entry.
                int menuId = R.array.comment_item_super_user_and_author_menu;
                ProtoManager.getInstance().getCommentDataInterface()
                        .showMultiChoiceMenu(
                                context,
                                context.getResources().getStringArray(
                                        menuId),
                                rawData, new CommentDataInterface.CommentDialogOnClickListener() {
                                    @Override
                                    public void onClick(int position, String item) {
                                        TLog.log(TAG, "Dialog item=" + item);
                                        if (commentModel != null) {
                                            switch (position) {
                                                case 0:
                                                    addTenLike();
                                                    break;
                                                case 1:
                                                    delete();
                                                    break;
                                                case 2:
                                                    commentModel.replyComment(context, rawData);
                                                    break;
                                                case 3:
                                                    BaseCommentModel.copyComment(
                                                            context, rawData);
                                                    break;
                                            }
                                        }
                                    }
                                });
            }
        } else {
            // Non-super users get the self menu for their own comments, otherwise the normal menu.
            int menuId = R.array.comment_item_normal_menu;
            if (isSelf) {
                menuId = R.array.comment_item_self_menu;
            }

            // On a reply whose parent comment belongs to the viewer, a viewer who is not the
            // reply's author gets the main-owner menu.
            if (rawData instanceof ReplyCommentEntity) {
                ReplyCommentEntity c = (ReplyCommentEntity) rawData;
                CommentEntity cm = c.getParentComment();

                if (cm != null && TextUtils.equals(ProtoManager.getInstance().getCommentDataInterface().getUserId(), cm.authorUuid) && !isSelf) {
                    menuId = R.array.comment_item_main_owner_menu;
                }
            }

            ProtoManager.getInstance().getCommentDataInterface()
                    .showMultiChoiceMenu(
                            context,
                            context.getResources().getStringArray(
                                    menuId),
                            rawData, new CommentDataInterface.CommentDialogOnClickListener() {
                                @Override
                                public void onClick(int position, String item) {
                                    TLog.log(TAG, "Dialog item=" + item);
                                    if (commentModel != null) {
                                        // Positions shared by the normal, self and owner menus: 0
                                        // reply, 1 copy, 2 delete for one's own comment or report
                                        // otherwise. Position 3 deletes through the model and can
                                        // only be chosen when the shown array has at least four
                                        // entries.
                                        switch (position) {
                                            case 0:
                                                commentModel.replyComment(context, rawData);
                                                break;
                                            case 1:
                                                BaseCommentModel.copyComment(
                                                        context, rawData);
                                                break;
                                            case 2:
                                                if (isSelf) {
                                                    commentModel.deleteComment(context, rawData);
                                                } else {
                                                    commentModel.reportComment(context, rawData);
                                                }
                                                break;
                                            case 3:
                                                commentModel.deleteComment(context, rawData);
                                                break;
                                        }
                                    }
                                }
                            });
        }
    }

    /**
     * Only acts when a manager is set. On success it shows a tip, adds 10 to the local
     * paraisedCount so the record reflects the boost, and asks the model to reload. On error it
     * only shows a failure tip.
     */
    private void addTenLike() {
        if (manager != null) {
            // appId is sent as a string, and the boolean tells the manager whether the target is a
            // reply or a top-level comment; the same argument pattern is used by setSilent,
            // cancelSilent and delete.
            manager.addTenLike(String.valueOf(rawData.appId), rawData.topicId,
                    rawData.commentId, rawData instanceof ReplyCommentEntity,
                    new Callback() {
                        @Override
                        public void onSuccess(String result) {
                            ProtoManager
                                    .getInstance()
                                    .getCommentDataInterface()
                                    .showTip(
                                            context.getResources().getString(
                                                    R.string.comment_add_like_success));
                            rawData.paraisedCount += 10;
                            commentModel.reload();
                        }

                        @Override
                        public void onError(int errCode, String reason) {
                            ProtoManager
                                    .getInstance()
                                    .getCommentDataInterface()
                                    .showTip(
                                            context.getResources().getString(
                                                    R.string.comment_add_like_failed));
                        }
                    });
        }
    }

    /**
     * Silences the record's author through the manager; only success or failure tips are shown,
     * and the record itself is not changed.
     */
    private void setSilent() {
        if (manager != null) {
            manager.setSilent(String.valueOf(rawData.appId), rawData.topicId,
                    rawData.commentId, rawData instanceof ReplyCommentEntity,
                    rawData.authorUuid, new Callback() {

                        @Override
                        public void onSuccess(String result) {
                            ProtoManager
                                    .getInstance()
                                    .getCommentDataInterface()
                                    .showTip(
                                            context.getResources().getString(
                                                    R.string.comment_set_silent_success));
                        }

                        @Override
                        public void onError(int errCode, String reason) {
                            // Error code 1 gets its own tip for an author who is already silenced;
                            // every other code shows the generic failure tip.
                            if (errCode == 1) {
                                ProtoManager
                                        .getInstance()
                                        .getCommentDataInterface()
                                        .showTip(
                                                context.getResources().getString(
                                                        R.string.comment_already_set_silent));
                            } else {
                                ProtoManager
                                        .getInstance()
                                        .getCommentDataInterface()
                                        .showTip(
                                                context.getResources().getString(
                                                        R.string.comment_set_silent_failed));
                            }

                        }
                    });
        }
    }

    /**
     * Reverses setSilent for the record's author; reached from menu choice 1 when the manager
     * reported the author as already silenced.
     */
    private void cancelSilent() {
        if (manager != null) {
            manager.cancelSilent(String.valueOf(rawData.appId),
                    rawData.topicId, rawData.commentId,
                    rawData instanceof ReplyCommentEntity, rawData.authorUuid,
                    new Callback() {

                        @Override
                        public void onSuccess(String result) {
                            ProtoManager
                                    .getInstance()
                                    .getCommentDataInterface()
                                    .showTip(
                                            context.getResources().getString(
                                                    R.string.comment_cancel_silent_success));
                        }

                        @Override
                        public void onError(int errCode, String reason) {
                            ProtoManager
                                    .getInstance()
                                    .getCommentDataInterface()
                                    .showTip(
                                            context.getResources().getString(
                                                    R.string.comment_cancel_silent_failed));
                        }
                    });
        }
    }

    /**
     * Deletes through the manager. On success the model posts a move-out event for rawData; on
     * error only a tip is shown and the record stays.
     */
    private void delete() {
        if (manager != null) {
            manager.deleteComment(String.valueOf(rawData.appId),
                    rawData.topicId, rawData.commentId,
                    rawData instanceof ReplyCommentEntity, new Callback() {
                        @Override
                        public void onSuccess(String result) {
                            ProtoManager
                                    .getInstance()
                                    .getCommentDataInterface()
                                    .showTip(
                                            context.getResources().getString(
                                                    R.string.comment_delete_success));
                            commentModel.postMoveOutEvent(rawData);
                        }

                        @Override
                        public void onError(int errCode, String reason) {
                            ProtoManager
                                    .getInstance()
                                    .getCommentDataInterface()
                                    .showTip(
                                            context.getResources().getString(
                                                    R.string.comment_delete_failed));
                        }
                    });
        }
    }

    /**
     * Opens the full comment page of type CHILD_COMMENT_HOT for this record. actionId is empty for
     * reply-count taps and carries a reply's commentId for taps on reply preview text.
     */
    protected void openChildCommentPage(String actionId) {
        CommentListActivityHelper.launchFull(context, rawData.appId, rawData.topicId, CommentType.CHILD_COMMENT_HOT, rawData, null, actionId);
    }

    /**
     * Replaces any listener left on a recycled view, so each bind points the view at the current
     * user.
     */
    protected void setUserInfoClickListener(View targetView, UserInfo info) {
        targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUserInfo(info);
            }
        });
    }

    /**
     * Overridable hook; the default opens the profile through the comment data interface.
     */
    protected void onClickUserInfo(UserInfo info) {
        ProtoManager.getInstance().getCommentDataInterface().openUserProfile(context, info);
    }

    /**
     * Called on every (re)bind of a recycled row. It clears a still-running animation first, so a
     * removal animation from the row's previous record does not carry over.
     */
    @Override
    public void convert(BaseViewHolder holder, int position, int gridCount, boolean disableAnim) {
        holder.rootView.clearAnimation();
        // needSetPosition is read as a Boolean; a missing key casts to null and is reset to false
        // so the later unboxing cannot fail.
        Boolean needSetPosition = false;
        if (extra != null) {
            Object obj = extra.get("model");
            if (obj instanceof CommentModel) {
                commentModel = (CommentModel) obj;
            }
            // A value stored under this key that is not a Boolean would throw ClassCastException
            // here.
            needSetPosition = (Boolean) extra.get("needSetPosition");
            if (needSetPosition == null) {
                needSetPosition = false;
            }
        }

        // The expanded-ids map is created on first bind and stored in extra, so later binds share
        // it. When extra is null, a fresh map is made on each bind and expansion is forgotten.
        final HashMap<String, String> finalMap;
        if (extra != null && extra.containsKey(hasExtraShowCommentIdKey)) {
            finalMap = (HashMap<String, String>) extra.get(hasExtraShowCommentIdKey);
        } else {
            finalMap = new HashMap<>();
            if (extra != null) {
                extra.put(hasExtraShowCommentIdKey, finalMap);
            }
        }

        // A recycled row keeps whatever visibility it last had, so it is forced visible on every
        // bind.
        holder.rootView.setVisibility(View.VISIBLE);

        // The listener reads the rawData field when it fires, recording the currently bound
        // comment as expanded; both key and value are the commentId.
        holder.commentTextLayout.setExpandListener(new CollapsibleTextViewHelper.ExpandListener() {
            @Override
            public void onExpand(boolean collapse) {
                finalMap.put(rawData.commentId, rawData.commentId);
            }
        });
        // Restores the expansion state: rows recorded as expanded show every line, and the others
        // are capped at 5 lines.
        if (finalMap.containsKey(rawData.commentId)) {
            holder.commentTextLayout.setMaxLine(Integer.MAX_VALUE);
        } else {
            holder.commentTextLayout.setMaxLine(5);
        }

        // The reply preview uses the key commentId + "_rsp", so both text blocks of one row are
        // tracked separately; comment "abc" uses the keys "abc" and "abc_rsp".
        holder.respCommentTextLayout.setExpandListener(new CollapsibleTextViewHelper.ExpandListener() {
            @Override
            public void onExpand(boolean collapse) {
                finalMap.put(rawData.commentId + "_rsp", rawData.commentId);
            }
        });
        if (finalMap.containsKey(rawData.commentId + "_rsp")) {
            holder.respCommentTextLayout.setMaxLine(Integer.MAX_VALUE);
        } else {
            holder.respCommentTextLayout.setMaxLine(5);
        }
        // The tag holds the bound commentId, so the delayed highlight below can check that the row
        // still shows the same comment.
        holder.contentLayout.setTag(rawData.commentId);
        holder.contentLayout.setOnClickListener(this);
        fillUserInfo(holder);
        fillMsg(holder);
        fillPraise(holder);

        // External hook that receives the record and root view after the built-in filling.
        ProtoManager.getInstance().getCommentDataInterface().bindCommentView(rawData, holder.rootView);

        // The reply summary is filled only on full top-level lists. Part-of-page and child comment
        // pages skip fillRespInfo, so this bind leaves respLayout untouched.
        if (commentModel != null && !(commentModel instanceof PartOfPageCommentModel) &&
                commentModel.getCommentType() != CommentType.CHILD_COMMENT_HOT &&
                commentModel.getCommentType() != CommentType.CHILD_COMMENT_TIME) {
            fillRespInfo(holder);
        }

        // One-shot flag: it is cleared before playing, so a later rebind of the same record does
        // not replay the removal.
        if (rawData.removeAnimation) {
            rawData.removeAnimation = false;
            CommentViewUtil.playRemoveAnimation(holder.rootView);
        }

        // Resets both backgrounds and cancels any highlight animator left on contentLayout by an
        // earlier bind.
        setItemBgColor(holder.rootView, holder.contentLayout, position);

        // Scroll-to highlight runs only for the position stored under "modelPostion". After 1000
        // ms it checks that the row still shows "modelPostionCommentId" and starts the 2000 ms
        // fade. At 2600 ms it resets the background, which also cancels that animator.
        if (extra != null && needSetPosition) {
            Integer tempScroll2Position = (Integer) extra.get("modelPostion");
            if (tempScroll2Position != null && tempScroll2Position == position) {
                TLog.log(TAG, "setPositionCommentColorAnim tempScroll2Position=" + tempScroll2Position);
                MainLooper.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Compares against the tag rather than position, because the holder may
                        // have been rebound to another comment during the delay.
                        if (TextUtils.equals((String) extra.get("modelPostionCommentId"), (String) holder.contentLayout.getTag())) {
                            setPositionCommentColorAnim(holder.contentLayout, context);
                        }
                    }
                }, 1000);
                MainLooper.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from the delayed reset is logged instead of being thrown
                        // on the main looper.
                        try {
                            setItemBgColor(holder.rootView, holder.contentLayout, position);
                        } catch (Exception e) {
                            TLog.printStackTrace(e);
                        }
                    }
                }, 2600);
                // Clears the request so later binds of that position do not schedule the highlight
                // again.
                extra.put("needSetPosition", false);
            }
        }
    }

    /**
     * Replies and top-level comments use different root colors and content drawables. Any
     * ValueAnimator stored under tag_amin is cancelled and the tag cleared, so a recycled row
     * stops the highlight meant for another comment.
     */
    private void setItemBgColor(View rootView, View contentLayout, int position) {
        if (rawData instanceof ReplyCommentEntity) {
            rootView.setBackgroundColor(context.getResources().getColor(R.color.comment_child_content_layout_bg_color));
            contentLayout.setBackgroundResource(R.drawable.comment_child_content_bg_drawable);
        } else {
            rootView.setBackgroundColor(context.getResources().getColor(R.color.comment_content_layout_bg_color));
            contentLayout.setBackgroundResource(R.drawable.comment_content_bg_drawable);
        }

        Object obj = contentLayout.getTag(R.id.tag_amin);
        if (obj != null && obj instanceof ValueAnimator) {
            ValueAnimator valueAnimator = (ValueAnimator) obj;
            valueAnimator.cancel();
            contentLayout.setTag(R.id.tag_amin, null);
        }
    }

    /**
     * Animates the view's backgroundColor property from the select color to the matching row
     * background; the end color follows the same reply/top-level split as setItemBgColor. The
     * animator is stored under tag_amin so setItemBgColor can cancel it.
     */
    private void setPositionCommentColorAnim(View v, Context context) {
        ValueAnimator valueAnimator;
        int startColor = context.getResources().getColor(R.color.comment_select_color);
        int endColor = context.getResources().getColor(R.color.comment_content_layout_bg_color);
        if (rawData instanceof ReplyCommentEntity) {
            endColor = context.getResources().getColor(R.color.comment_child_content_layout_bg_color);
        }
        valueAnimator = ObjectAnimator.ofInt(v, "backgroundColor", startColor, endColor);
        valueAnimator.setDuration(2000);
        // 设置取值估值器 估算色值之间的渐变
        valueAnimator.setEvaluator(new ArgbEvaluator());
        // The final repeat count set below is 0, so the fade plays once for 2000 ms and the
        // reverse mode has no effect.
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // 不重复，只播放一次
        valueAnimator.setRepeatCount(0);
        valueAnimator.start();
        v.setTag(R.id.tag_amin, valueAnimator);
    }

    /**
     * The shown count is raised to 1 when the viewer has praised but the count is below 1; for
     * example count 0 with isPraised true displays 1. The tap listener on temp_line_bottom asks
     * the model to toggle praise, passing the opposite of isSelfParaised.
     */
    private void fillPraise(final BaseViewHolder holder) {
        int count = rawData.getPraiseCount();
        boolean isPraised = rawData.isSelfPraised();

        if (count < 1 && isPraised) {
            count = 1;
        }
        setPraiseCount(holder.praiseCountText, isPraised, count);
        holder.praiseIcon.setSelected(isPraised);

        holder.rootView.findViewById(R.id.temp_line_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentModel != null) {
                    commentModel.praiseComment(context, rawData.topicId,
                            rawData.commentId,
                            rawData.authorUuid,
                            !rawData.isSelfParaised);
                }
            }
        });
    }

    /**
     * Negative counts are clamped to 0 before formatting, so -3 is shown as the formatted 0. The
     * selected state drives the text's pressed/praised look.
     */
    private void setPraiseCount(TextView praiseCountText, boolean praised, int count) {
        praiseCountText.setText(CommentViewUtil.formatCount(count < 0 ? 0 : count));
        praiseCountText.setSelected(praised);
    }

    /**
     * Relies on uuid2UserInfo being non-null. Avatar, name, tier and sex are filled only when the
     * author's info is in that map.
     */
    private void fillUserInfo(BaseViewHolder holder) {
        String uuid = rawData.getAuthorUuid();
        // User details are filled only when the author id is non-empty and present in
        // uuid2UserInfo. Otherwise avatar, name and profile clicks are reset, and tier and sex are hidden.
        if (!(TextUtils.isEmpty(uuid) || !rawData.uuid2UserInfo.containsKey(uuid))) {
            UserInfo info = rawData.uuid2UserInfo.get(uuid);
            String icon = info.getUserHeaderIcon();
            // An empty icon URL shows the placeholder directly; otherwise the loader displays the
            // URL with the same placeholder resource.
            if (TextUtils.isEmpty(icon)) {
                holder.avatar.setImageResource(CommentViewUtil.sourceType);
            } else {
                WGImageLoader.displayImage(icon, holder.avatar, CommentViewUtil.sourceType);
            }
            holder.nameText.setText(info.getUserName());
            fillUserSex(holder.sexIcon, info);
            // The tier view is hidden for an empty tier but still gets the text, so it holds the
            // right value when shown again.
            holder.tierText.setVisibility(TextUtils.isEmpty(info.getTier()) ? View.GONE : View.VISIBLE);
            holder.tierText.setText(info.getTier());
            setUserInfoClickListener(holder.avatar, info);
            setUserInfoClickListener(holder.rootView.findViewById(R.id.name_line), info);
        } else {
            // Resets every field the other branch sets, so a recycled row cannot keep the previous
            // author's avatar, name or click target.
            holder.avatar.setImageResource(CommentViewUtil.sourceType);
            holder.nameText.setText("");
            holder.avatar.setOnClickListener(null);
            holder.rootView.findViewById(R.id.name_line).setOnClickListener(null);
            holder.tierText.setVisibility(View.GONE);
            holder.sexIcon.setVisibility(View.GONE);
        }
    }

    /**
     * info must be non-null. The icon is shown only for man or woman; a null sex or any other
     * value hides it, and a null sexIcon is ignored.
     */
    public void fillUserSex(ImageView sexIcon, UserInfo info) {
        if (sexIcon != null) {
            if (info.getSex() == null) {
                sexIcon.setVisibility(View.GONE);
            } else {
                sexIcon.setVisibility(View.VISIBLE);
                if (info.getSex() == UserInfo.Sex.man) {
                    sexIcon.setImageResource(R.drawable.comment_man_drawable);
                } else if (info.getSex() == UserInfo.Sex.woman) {
                    sexIcon.setImageResource(R.drawable.comment_woman_drawable);
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The content first passes through CollapsibleTextViewHelper.replaceMultiEnterChar. The
     * movement method is reset to null, so a recycled row showing plain text does not keep the
     * clickable-span handling set by an earlier bind.
     */
    private void fillMsg(BaseViewHolder holder) {
        String content = CollapsibleTextViewHelper.replaceMultiEnterChar(rawData.getContent());
        holder.commentTextLayout.setMovementMethod(null);
        if (rawData instanceof ReplyCommentEntity) {
            ReplyCommentEntity replyCommentEntity = ((ReplyCommentEntity) rawData);
            // The "reply to" prefix is added only for replies that have a parent and a non-empty
            // replyToUuid. It is skipped when the reply targets the parent's author and its
            // toCommentId is the parent's own commentId, that is, a direct reply to the top-level
            // comment.
            if (replyCommentEntity.getParentComment() != null && !TextUtils.isEmpty(replyCommentEntity.getReplyToUuid()) && !(TextUtils.equals(replyCommentEntity.getReplyToUuid(), replyCommentEntity.getParentComment().getAuthorUuid())
                    && TextUtils.equals(replyCommentEntity.toCommentId,
                    replyCommentEntity.getParentComment().commentId))) {
                UserInfo info = replyCommentEntity.uuid2UserInfo.get(replyCommentEntity.getReplyToUuid());
                String prefix = context.getResources().getString(R.string.comment_reply_text) + " ";
                String userName = "";
                if (info != null) {
                    userName = info.getUserName();
                }
                // The text is prefix + userName + content. With a 2-character prefix and the name
                // "Ann", the reply color covers 0..2, the name span 2..5 and the content span from
                // 5 to the end. Unknown info gives an empty name and a zero-length name span.
                SpannableStringBuilder builder = new SpannableStringBuilder(prefix + userName + content);
                int prefixLen = prefix.length();
                setReplyTextStyle(builder, 0, prefixLen);
                int userNameLen = prefixLen + userName.length();
                setUserNameTextStyle(builder, prefixLen, userNameLen, info);
                // An empty actionId makes taps on the content open the context menu rather than
                // the child page.
                setCommentTextStyle(builder, userNameLen, builder.length(), "");
                holder.commentTextLayout.setText(builder);
                // Needed so the clickable name and content spans receive touches in this styled
                // text.
                holder.commentTextLayout.setMovementMethod(TouchClickableMovementMethod.getInstance());
            } else {
                holder.commentTextLayout.setText(content);
            }
        } else {
            holder.commentTextLayout.setText(content);
        }

        holder.timeText.setText(TimeUtil.simpleTime(rawData.getPostTime()));
    }

    /**
     * The summary is hidden when there is no reply info or allReplyCount is below 1. Otherwise the
     * count text is built from moreTextFormat, and the last replier's name is shown in front only
     * when there is no preview content.
     */
    private void fillRespInfo(BaseViewHolder holder) {
        if (rawData.getReplyShowInfo() == null || rawData.getReplyShowInfo().allReplyCount < 1) {
            holder.respLayout.setVisibility(View.GONE);
        } else {
            final ReplyShowInfo replyInfo = rawData.getReplyShowInfo();
            holder.respLayout.setVisibility(View.VISIBLE);
            holder.respLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChildCommentPage("");
                }
            });
            String countFormat = String.format(CommentViewUtil.moreTextFormat, replyInfo.allReplyCount);
            UserInfo repInfo = null;
            if (replyInfo.lastReplyUuid != null && rawData.uuid2UserInfo.containsKey(replyInfo.lastReplyUuid)) {
                repInfo = rawData.uuid2UserInfo.get(replyInfo.lastReplyUuid);
            }
            SpannableStringBuilder builder;
            if (TextUtils.isEmpty(replyInfo.content) && repInfo != null) {
                builder = new SpannableStringBuilder(repInfo.getUserName() + " " + countFormat);
                // The +1 makes the name span also cover the space between the name and the count
                // text.
                int nameLen = repInfo.getUserName().length() + 1;
                setUserNameTextStyle(builder, 0, nameLen, repInfo);
                // setRspCountTextStyle reserves the last four characters of its range for the
                // more-flag icon, so the count text must be at least four characters long.
                setRspCountTextStyle(builder, nameLen, builder.length());
            } else {
                builder = new SpannableStringBuilder(countFormat);
                setRspCountTextStyle(builder, 0, builder.length());
            }
            holder.respCountText.setText(builder);
            holder.respCountText.setMovementMethod(TouchClickableMovementMethod.getInstance());
            // The preview line is shown only when the latest reply has content;
            // fillRespCommentInfo then builds its text.
            if (TextUtils.isEmpty(replyInfo.content)) {
                holder.respCommentTextLayout.setVisibility(View.GONE);
            } else {
                holder.respCommentTextLayout.setVisibility(View.VISIBLE);
                fillRespCommentInfo(holder, replyInfo);
            }
        }
    }

    /**
     * Looks up both ends of the previewed reply in uuid2UserInfo. It uses "from 回复 to: content"
     * only when both users are known, the sender is this comment's author and the target is not;
     * every other case shows "from: content".
     */
    private void fillRespCommentInfo(BaseViewHolder holder, ReplyShowInfo replyInfo) {
        UserInfo from = null;
        if (replyInfo.fromUuid != null && rawData.uuid2UserInfo.containsKey(replyInfo.fromUuid)) {
            from = rawData.uuid2UserInfo.get(replyInfo.fromUuid);
        }
        UserInfo to = null;
        if (replyInfo.toUuid != null && rawData.uuid2UserInfo.containsKey(replyInfo.toUuid)) {
            to = rawData.uuid2UserInfo.get(replyInfo.toUuid);
        }
        SpannableStringBuilder builder = null;
        if (to == null || from == null || !TextUtils.equals(replyInfo.fromUuid,
                rawData.authorUuid) || TextUtils
                .equals(replyInfo.toUuid,
                        rawData.authorUuid)) {
            // An unknown sender falls back to CommentViewUtil.topicId as the shown name.
            String repTxt = from != null ? from.getUserName()
                    : CommentViewUtil.topicId;
            repTxt += ": ";
            builder = new SpannableStringBuilder(
                    repTxt + replyInfo.content);
            int repLen = repTxt.length();
            // The clickable name span also covers the ": " separator; a null user makes taps on it
            // do nothing.
            setUserNameTextStyle(builder, 0, repLen, from);
            // Passing the reply's commentId makes taps on the preview text open the child page
            // with that id.
            setCommentTextStyle(builder, repLen, builder.length(), replyInfo.commentId);
        } else {
            builder = createFromToReplyContent(from, to, replyInfo);
        }
        // Both branches assign a builder, so this check only guards the final setText.
        if (builder != null) {
            holder.respCommentTextLayout
                    .setMovementMethod(TouchClickableMovementMethod
                            .getInstance());
            holder.respCommentTextLayout.setText(builder);
        }
    }

    /**
     * Color-only span, not clickable; used for the reply prefix and the " 回复 " separator.
     */
    protected void setReplyTextStyle(SpannableStringBuilder builder, int start, int end) {
        int color = context.getResources().getColor(R.color.comment_reply_flag_text_color);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Clickable name span: TouchClickableSpan's isTouching field switches the background between
     * the press color and transparent, and underlining is turned off. Taps open the profile only
     * for a non-null user.
     */
    protected void setUserNameTextStyle(SpannableStringBuilder builder, int start, int end, final UserInfo user) {
        final int pressColor = context.getResources().getColor(R.color.comment_username_press_color);
        final int pressBgColor = context.getResources().getColor(R.color.comment_username_press_bg_color);
        final int transparent = context.getResources().getColor(R.color.comment_transparent);
        builder.setSpan(new TouchClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(pressColor);
                textPaint.setUnderlineText(false);
                textPaint.bgColor = isTouching ? pressBgColor : transparent;
            }

            @Override
            public void onClick(View widget) {
                if (user != null) {
                    onClickUserInfo(user);
                }
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Clickable content span with its own press colors. A non-empty actionId opens the child
     * comment page for that id, and an empty one opens the context menu.
     */
    protected void setCommentTextStyle(SpannableStringBuilder builder, int start, int end, final String actionId) {
        final int pressColor = context.getResources().getColor(R.color.comment_content_press_color);
        final int pressBgColor = context.getResources().getColor(R.color.comment_content_press_bg_color);
        final int transparent = context.getResources().getColor(R.color.comment_transparent);
        builder.setSpan(new TouchClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(pressColor);
                textPaint.setUnderlineText(false);
                textPaint.bgColor = isTouching ? pressBgColor : transparent;
            }

            @Override
            public void onClick(View widget) {
                if (!TextUtils.isEmpty(actionId)) {
                    openChildCommentPage(actionId);
                } else {
                    openMenuDialog();
                }
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Splits the range in two: a clickable span over start..end-4 that opens the child page, and
     * an image span over the last four characters up to builder.length(). In a 12-character
     * builder the click covers 0..8 and the icon covers 8..12. Callers pass end equal to
     * builder.length().
     */
    private void setRspCountTextStyle(SpannableStringBuilder builder, int start, int end) {
        int pressColor = context.getResources().getColor(R.color.comment_count_press_color);
        int pressBgColor = context.getResources().getColor(R.color.comment_count_press_bg_color);
        int transparent = context.getResources().getColor(R.color.comment_transparent);
        builder.setSpan(new TouchClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(pressColor);
                textPaint.setUnderlineText(false);
                textPaint.bgColor = isTouching ? pressBgColor : transparent;
            }

            @Override
            public void onClick(View widget) {
                openChildCommentPage("");
            }
        }, start, end - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Drawable drawable = context.getResources().getDrawable(R.drawable.comment_count_more_flag_drawable);
        if (drawable != null) {
            // An ImageSpan needs bounds set on its drawable; the intrinsic size is used.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable) {
                @Override
                public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                    Drawable d = getDrawable();
                    Rect rect = d.getBounds();
                    if (fm != null) {
                        Paint.FontMetricsInt paintfm = paint.getFontMetricsInt();
                        int fontHeight = paintfm.bottom - paintfm.top;
                        int drHeight = rect.bottom - rect.top;

                        int top = drHeight / 2 - fontHeight / 4;
                        int bottom = drHeight / 2 + fontHeight / 4;

                        fm.ascent = -bottom;
                        fm.top = -bottom;
                        fm.bottom = top;
                        fm.descent = top;
                    }
                    // 右侧多留白一点
                    int along = DeviceUtils.dp2px(context, 4);
                    return rect.right + along;
                }

                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                    Drawable d = getDrawable();
                    // Centers the icon on the text: the midpoint of ascent and descent around
                    // baseline y, minus half the drawable height. With y 100, ascent -30 and
                    // descent 10 the midpoint is 90, so a 20 px drawable is drawn from 80.
                    int transY = ((y + fm.descent + y + fm.ascent) / 2) - d.getBounds().bottom / 2;
                    canvas.save();
                    // Shifts the icon 4 dp right of the span start; save and restore keep the
                    // translation from affecting later drawing.
                    canvas.translate(DeviceUtils.dp2px(context, 4) + x, transY);
                    d.draw(canvas);
                    canvas.restore();
                }
            };
            builder.setSpan(imageSpan, end - 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Builds "from 回复 to: content" with four spans. For from "A" and to "B": the from span covers
     * 0..1, the reply color 1..5 (" 回复 " is 4 characters), the to span 5..8 including ": ", and
     * the content span runs from 8 to the end and opens the child page with the reply's commentId.
     */
    private SpannableStringBuilder createFromToReplyContent(UserInfo from, UserInfo to, ReplyShowInfo replyInfo) {
        String fromTxt = from != null ? from.getUserName() : CommentViewUtil.topicId;
        String toTxt = to != null ? to.getUserName() : CommentViewUtil.topicId;
        toTxt += ": ";
        SpannableStringBuilder builder = new SpannableStringBuilder(fromTxt + " 回复 " + toTxt + replyInfo.content);
        int fromLen = fromTxt.length();
        setUserNameTextStyle(builder, 0, fromLen, from);
        String repStr = " 回复 ";
        int repLen = fromLen + repStr.length();
        setReplyTextStyle(builder, fromLen, repLen);
        int toLen = repLen + toTxt.length();
        setUserNameTextStyle(builder, repLen, toLen, to);
        setCommentTextStyle(builder, toLen, builder.length(), replyInfo.commentId);
        return builder;
    }

    /**
     * Caches the row's child views once per inflated layout; its package-private fields are read
     * directly by the outer class during convert.
     */
    public static class BaseViewHolder extends QuickPageViewHolder {

        View rootView;
        View contentLayout;
        ImageView avatar;
        TextView nameText;
        ImageView sexIcon;
        TextView tierText;
        TextView praiseCountText;
        ImageView praiseIcon;
        TextView timeText;
        CommentTextLayout commentTextLayout;
        LinearLayout respLayout;
        TextView respCountText;
        CommentTextLayout respCommentTextLayout;

        /**
         * Looks up the views only after super has stored the item view, since initViews reads it
         * through getItemView.
         */
        protected BaseViewHolder(View itemView, int spanSize, int layoutId) {
            super(itemView, spanSize, layoutId);
            initViews();
        }

        /**
         * Each id must exist in the inflated layout with the cast type. A missing id leaves the
         * field null, and convert would then fail on it.
         */
        private void initViews() {
            rootView = getItemView();
            contentLayout = rootView.findViewById(R.id.comment_content);
            avatar = (ImageView) rootView.findViewById(R.id.img);
            nameText = (TextView) rootView.findViewById(R.id.name);
            sexIcon = (ImageView) rootView.findViewById(R.id.sex);
            tierText = (TextView) rootView.findViewById(R.id.tier);
            praiseCountText = (TextView) rootView.findViewById(R.id.praise_count);
            praiseIcon = (ImageView) rootView.findViewById(R.id.zan_icon);
            respLayout = (LinearLayout) rootView.findViewById(R.id.content_rsp);
            timeText = (TextView) rootView.findViewById(R.id.time);
            respCountText = (TextView) rootView.findViewById(R.id.content_rsp_count_value);
            commentTextLayout = (CommentTextLayout) rootView.findViewById(R.id.comment_text_layout);
            respCommentTextLayout = (CommentTextLayout) rootView.findViewById(R.id.resp_comment_text_layout);
        }
    }
}
