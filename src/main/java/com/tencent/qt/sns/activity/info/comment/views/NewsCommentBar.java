/*
 * Shows a comment strip for one target: the current comment count, and a rotating preview of up to
 * five hot or newest comments. Construction inflates the layout, injects the views and calls
 * initialize, which wires the click listeners and calls refresh. refresh starts three
 * CommentLoader requests, and their answers come back through loaderListener on the main thread.
 * The count answer relabels the count button at once. The hot and newest answers each set a flag,
 * and only when both flags are set does checkUpdateFinished rebuild the list and start the
 * self-reposting CommentSwitchRunnable. The switch runnable, the flags, the comments list and
 * commentIndex are shared state that stopRefresh and refresh stop and restart.
 */
package com.tencent.qt.sns.activity.info.comment.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.comment.CommentLoader;
import com.tencent.qt.sns.activity.info.comment.CommentResponse;
import com.tencent.qt.sns.activity.info.comment.commentInfo.CommentInfo;
import com.tencent.qt.sns.activity.info.comment.commentInfo.CommentPage;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.views.UserIconView;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.wegame.comment.CommentListActivityHelper;
import com.tencent.wegame.comment.input.CommentInputHelper;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsCommentBar extends RelativeLayout {

    @InjectView(R.id.user_head)
    UserIconView userHead;

    @InjectView(R.id.newcommentnum)
    Button newCommentNum;

    @InjectView(R.id.hotcommenttext)
    TextView hotCommentText;

    @InjectView(R.id.rl_content)
    RelativeLayout contentLayout;

    @InjectView(R.id.rl_next_content)
    RelativeLayout nextContentLayout;

    /**
     * Avatar inside the sliding content; showUpdateAnimation fills it for each comment. It is a
     * different view from userHead, which setUserHeadVisible shows or hides.
     */
    @InjectView(R.id.user_head_tv)
    private RoundedImageView userHeadImage;

    @InjectView(R.id.divider)
    private View divider;

    /**
     * Despite its name, this view gets the commenter's nickname in showUpdateAnimation;
     * applyWhiteTheme recolors it.
     */
    @InjectView(R.id.hotcommenttext_tv)
    private TextView hotCommentTitle;
    @InjectView(R.id.writecomment)
    private Button writeComment;

    String lastCommentId = "0";
    String targetId;
    long newsId;
    CommentLoader.CommentTargetType targetType;
    /**
     * The rotation list, rebuilt by collectComments with at most five entries and read by index in
     * CommentSwitchRunnable.
     */
    List<CommentInfo> comments;
    CommentLoader commentLoader;
    Context context;
    /**
     * Bound to the main looper in initialize, so loader answers and the rotation both touch views
     * on the UI thread.
     */
    Handler handler;
    /**
     * Counts comments shown so far and is never reset, so after a rebuild the rotation resumes at
     * commentIndex modulo the new list size.
     */
    int commentIndex;
    String targetName;

    /**
     * Fields are assigned before initialize because initialize builds the CommentLoader from
     * targetId. inflate must come before injectViews so the injected ids exist. loaderListener and
     * refreshRunnable are field initializers, and these have already run when the constructor body
     * starts.
     */
    public NewsCommentBar(Context context, String targetId, long newsId, CommentLoader.CommentTargetType targetType, String targetName)
    {
        super(context);
        this.context = context;
        this.targetId = targetId;
        this.newsId = newsId;
        this.targetType=targetType;
        this.targetName = targetName;
        inflate(context, R.layout.news_comment_bar, this);
        InjectUtil.injectViews(this, this);
        initialize();
    }

    /**
     * The given layout must contain every id the injected fields name, because initialize and the
     * other methods use those views without null checks.
     */
    public NewsCommentBar(Context context, String targetId, long newsId, CommentLoader.CommentTargetType targetType, String targetName, int layoutId)
    {
        super(context);
        this.context = context;
        this.targetId = targetId;
        this.newsId = newsId;
        this.targetType=targetType;
        this.targetName = targetName;
        inflate(context, layoutId, this);
        InjectUtil.injectViews(this, this);
        initialize();
    }

    /**
     * comments and handler are created before refresh because refresh tests both. On this first
     * call the list is empty, so no rotation is posted until both fetches have finished.
     */
    public void initialize() {
        comments = new ArrayList<CommentInfo>();
        handler = new Handler(Looper.getMainLooper());
        commentLoader = new CommentLoader(targetId);
        commentLoader.setListener(loaderListener);

        // Clears the head icon so no stale image shows before a comment's avatar is loaded.
        userHead.getRoundedImageView().setImageDrawable(null);
        writeComment.setOnClickListener(new WriteCommentClickListener(this));
        newCommentNum.setOnClickListener(new CommentNumClickListener(this));

        contentLayout.setOnClickListener(new CommentContentClickListener(this));
        refresh();
    }

    /**
     * Recolors the background, the texts, the icons and the divider for a white theme. No method
     * here turns these colors back.
     */
    public void applyWhiteTheme() {
        findViewById(R.id.infocomment).setBackgroundColor(getResources().getColor(R.color.common_color_17));
        hotCommentTitle.setTextColor(getResources().getColor(R.color.white));
        newCommentNum.setTextColor(getResources().getColor(R.color.white));
        writeComment.setTextColor(getResources().getColor(R.color.white));
        hotCommentText.setTextColor(getResources().getColor(R.color.white));
        newCommentNum.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.hot_comment_white), null, null, null);
        writeComment.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.comment_white), null, null, null);
        divider.setBackgroundColor(getResources().getColor(R.color.common_color_18));
    }

    /**
     * Sends the click event with the news id when there is one; newsId -1 leaves the property out.
     * For example, newsId 42 sends newsId="42".
     */
    final void reportCommentClick()
    {
        java.util.Properties properties = new java.util.Properties();
        if (newsId != -1) {
            properties.put("newsId", Long.toString(newsId));
        }
        com.tencent.common.report.Reporter.reportEvent("查看评论点击次数", properties);
    }

    private final CommentLoader.CommentListener loaderListener = new CommentLoader.CommentListener()
    {
        // The loader answers on its worker thread; the bar's views change on the UI thread.
        @Override
        public void onSuccess(final CommentLoader.CommentTaskType type, String from) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (type == CommentLoader.CommentTaskType.GET_COMMENT_NUM) {
                        // getCommentNum must hold a decimal integer string here, because
                        // Integer.parseInt throws NumberFormatException otherwise.
                        onFetchCommentNum(Integer.parseInt(commentLoader.getCommentNum()));
                    } else if (type == CommentLoader.CommentTaskType.GET_HOT_COMMENT_CONTENT) {
                        onFetchHot(true);
                    } else if (type == CommentLoader.CommentTaskType.GET_COMMENT_CONTENT_TIME_LINE) {
                        onFetchNewest(true, commentLoader.getCommentPage());
                    }
                }
            });
        }

        @Override
        public void onError(final CommentLoader.CommentTaskType type, CommentResponse response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // There is no branch for a failed count request, so the count button keeps its
                    // previous text. A failed hot request still counts as finished, so the bar
                    // does not wait for it forever.
                    if (type == CommentLoader.CommentTaskType.GET_HOT_COMMENT_CONTENT) {
                        onFetchHot(false);
                    } else if (type == CommentLoader.CommentTaskType.GET_COMMENT_CONTENT_TIME_LINE) {
                        onFetchNewest(false, null);
                    }
                }
            });
        }

        // A count of 0 shows the plain label; any other count shows the number with a suffix, so
        // 12 shows as "12条".
        public void onFetchCommentNum(int count) {
            if (count == 0) {
                newCommentNum.setText("评论");
            } else {
                newCommentNum.setText(count + "条");
            }
        }

        // The success value is ignored: only a failed newest request makes showCommentText show
        // the failure text.
        public void onFetchHot(boolean success) {
            hotUpdateFinished=true;
            checkUpdateFinished();
        }

        // The page argument is not used; collectComments reads the newest list back from the
        // loader.
        public void onFetchNewest(boolean success, CommentPage page) {
            newUpdateFinished = true;
            commentFetchFailed = !success;
            checkUpdateFinished();
        }
    };

    /**
     * Cleared before each new round of fetches so that flags left true from the last round cannot
     * finish the new round early.
     */
    private void resetUpdateFlags() {
        hotUpdateFinished = false;
        newUpdateFinished = false;
        commentFetchFailed = false;
    }

    /**
     * If comments are already shown, the rotation restarts with the old list 600 ms later while
     * the new fetches run. The newest comments are fetched again from the start, "0".
     */
    public void refresh() {
        if ((handler != null) && (comments != null) && (comments.size() > 0)) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 600L);
        }

        if (commentLoader != null) {
            resetUpdateFlags();
            commentLoader.fetchCommentNum();
            commentLoader.fetchHotComments(true);
            commentLoader.fetchNewestComments("0", true);
        }
    }

    /**
     * Only nextContentLayout's animation is cleared. The rotation chain stops because it reposts
     * itself only when it runs, and removeCallbacks drops the pending run.
     */
    public void stopRefresh() {
        if (nextContentLayout != null) {
            nextContentLayout.clearAnimation();
        }
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Fills up to five slots, hot comments first and then newest ones. For example, 3 hot and 4
     * newest give the 3 hot plus the first 2 newest, then the list is shuffled. A comment that is
     * in both lists is not removed, so it can appear twice.
     */
    private void collectComments() {
        try {
            comments.clear();
            int size = 0;
            if (commentLoader!=null){
                if (commentLoader.getHotCommentList()!=null){
                    List<CommentInfo> comments1 = new ArrayList<CommentInfo>();
                    if (commentLoader.getHotCommentList() != null) {
                        comments1.addAll(commentLoader.getHotCommentList());
                    }
                    if (comments1 != null) {
                        for (CommentInfo commentInfo : comments1) {
                            if (size >= 5) {
                                break;
                            }
                            comments.add(commentInfo);
                            size++;
                        }
                    }
                }

                if (commentLoader.getCommentPage()!=null){
                    List<CommentInfo> comments2=new ArrayList<CommentInfo>();
                    if ((commentLoader.getCommentPage() != null) && (commentLoader.getCommentPage().commentList != null)) {
                        comments2.addAll(commentLoader.getCommentPage().commentList);
                    }
                    if ((comments2 != null) && (comments2.size() > 0)) {
                        for (CommentInfo commentInfo : comments2) {
                            if (size < 5) {
                                comments.add(commentInfo);
                                size++;
                            } else {
                                break;
                            }
                        }
                    }
                }

                // Shuffling mixes the hot and newest entries, so the rotation does not always
                // start with the hot ones.
                if (comments.size() > 0) {
                    Collections.shuffle(comments);
                }
            }
        } catch (Exception e) {
            // An exception is logged and the list stays as far as it was filled, possibly empty.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the nickname is empty. Otherwise it slides the current content up and out,
     * hiding it when that animation ends, and slides the next content in from the bottom. The
     * comment text is set at the start of the in-animation.
     */
    final void showUpdateAnimation(final CommentInfo commentInfo, String nickName, String icon) {
        if (!TextUtils.isEmpty(nickName)) {
            hotCommentTitle.setText(nickName);
            // The placeholder is set before the asynchronous load so the previous commenter's
            // avatar does not stay visible; with no icon URL the placeholder remains.
            userHeadImage.setImageResource(R.drawable.image_default_icon);

            if(!TextUtils.isEmpty(icon)) {
                ImageLoader.getInstance().displayImage(icon, userHeadImage);
            }
            Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.move_out_2_top);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }
                public void onAnimationRepeat(Animation animation) {
                }
                public void onAnimationEnd(Animation animation) {
                    contentLayout.setVisibility(View.GONE);
                }
            });
            contentLayout.startAnimation(showAnimation);

            Animation hideAnimation=AnimationUtils.loadAnimation(context, R.anim.move_in_from_bottom);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    final String commentContent = commentInfo.content;
                    hotCommentText.setText(commentContent);
                }
                public void onAnimationRepeat(Animation animation) {
                }
                public void onAnimationEnd(Animation animation) {
                }
            });
            nextContentLayout.setVisibility(View.VISIBLE);
            nextContentLayout.startAnimation(hideAnimation);
        }
    }

    /**
     * Set by the hot and newest answers and cleared by resetUpdateFlags. checkUpdateFinished acts
     * only when both finished flags are true.
     */
    boolean hotUpdateFinished;
    boolean newUpdateFinished;
    boolean commentFetchFailed;

    /**
     * Runs after each hot or newest answer. While both flags stay true, any further answer of
     * either kind rebuilds the list and restarts the rotation.
     */
    final void checkUpdateFinished() {
        TLog.log("NewsCommentBar", "updateInfoCommentAnimationStatus mUpdateHotCommentFinish:" + hotUpdateFinished +";  mUpdateNewCommentFinish:" + newUpdateFinished);

        if (hotUpdateFinished && newUpdateFinished) {
            // Each post starts a chain that reposts itself every 5 s. Removing the pending run
            // first keeps exactly one chain alive, and without it the refresh post and this post
            // would both rotate.
            handler.removeCallbacks(refreshRunnable);
            collectComments();
            showCommentText();
            handler.postDelayed(refreshRunnable, 600L);
        }
    }

    /**
     * A field initializer, so it exists before the constructor body calls initialize and refresh.
     */
    Runnable refreshRunnable = new CommentSwitchRunnable(this);

    /**
     * With comments present it only shows the head; the text comes from the first rotation tick
     * 600 ms later. With none, it picks a fallback text: failure first, then a zero count, then
     * any other count.
     */
    private void showCommentText() {
        if ((comments != null) && (comments.size() != 0)) {
            setUserHeadVisible(true);
        } else {
            TLog.log("NewsCommentBar", "ShowHotCommentContentText data null");
            if (commentFetchFailed) {
                hotCommentText.setText("获取评论失败");
            } else {
                // A count of "0" gets the "write the first comment" text. A nonzero count with no
                // collected comments gets the "go and look" text.
                if (commentLoader.getCommentNum().equals("0")) {
                    hotCommentText.setText("写评论,抢沙发");
                } else {
                    hotCommentText.setText("去看看评论吧");
                }
            }
            setUserHeadVisible(false);
        }
    }

    private void setUserHeadVisible(boolean visible)
    {
        if (!visible) {
            userHead.setVisibility(View.GONE);
        }else{
            userHead.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the next collected comment, then comes back after five seconds for the one after it.
     */
    static class CommentSwitchRunnable implements Runnable {
        private final NewsCommentBar bar;

        CommentSwitchRunnable(NewsCommentBar bar) {
            this.bar = bar;
        }

        @Override
        public void run() {
            if (bar.comments == null || bar.comments.isEmpty()) {
                return;
            }
            // The modulo keeps the index in range as it grows; for example, a list of 3 with
            // commentIndex 7 shows entry 1.
            CommentInfo info = bar.comments.get(bar.commentIndex % bar.comments.size());
            bar.commentIndex++;
            // An entry without userInfo is skipped but still uses up its 5 s slot.
            if (info.userInfo != null) {
                bar.showUpdateAnimation(info, info.userInfo.nick, info.userInfo.head);
            }
            bar.handler.postDelayed(this, 5000L);
        }
    }

    /**
     * Opens the comment input for the bar's target.
     */
    static class WriteCommentClickListener implements View.OnClickListener {
        private final NewsCommentBar bar;

        WriteCommentClickListener(NewsCommentBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            // The bar must be built with an Activity context, because this cast throws
            // ClassCastException otherwise.
            CommentInputHelper.startCommentInput((Activity) bar.context, ZoneManager.getCurrentTabId(), bar.targetId, false);
        }
    }

    /**
     * Opens the comment list of the bar's target and counts the click.
     */
    static class CommentNumClickListener implements View.OnClickListener {
        private final NewsCommentBar bar;

        CommentNumClickListener(NewsCommentBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            // The click is reported before the list opens, so the event is sent even if the launch
            // fails.
            bar.reportCommentClick();
            CommentListActivityHelper.launch(bar.context, ZoneManager.getCurrentTabId(), bar.targetId);
        }
    }

    /**
     * A click on the shown comment opens the comment list as well.
     */
    static class CommentContentClickListener implements View.OnClickListener {
        private final NewsCommentBar bar;

        CommentContentClickListener(NewsCommentBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            bar.reportCommentClick();
            CommentListActivityHelper.launch(bar.context, ZoneManager.getCurrentTabId(), bar.targetId);
        }
    }
}
