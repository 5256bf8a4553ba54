/*
 * Inflates a comment input bar with a tap-to-comment text, a comment count area and a favour
 * toggle. Every constructor inflates the layout and registers the view with WGEventBus;
 * unregisterEventBus is the matching call. setTopicId supplies the topic used by all three taps.
 * It hides the whole view for an empty id; otherwise it can load the count through a
 * CountCommentModel whose callbacks post updates to the main thread. A favour tap only posts a
 * news_favor_switch request; the icon changes through setFavorStatus or a matching
 * news_favor_change event.
 */
package com.tencent.wegame.comment.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.wegame.comment.CommentListActivityHelper;
import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.input.CommentInputHelper;
import com.tencent.wegame.comment.model.CommentModel;
import com.tencent.wegame.comment.model.CountCommentModel;
import com.tencent.wegame.comment.model.MainCommentModel;
import com.tencent.wegame.comment.utils.CommentViewUtil;
import com.tencent.wegame.common.eventbus.TopicSubscribe;
import com.tencent.wegame.common.eventbus.WGEventBus;

import java.util.HashMap;
import java.util.Map;

public class CommentInputBannerView extends LinearLayout {

    /**
     * When mainCommentId is non-empty, the input tap passes all four values to
     * CommentInputHelper.startCommentInput; otherwise only the topic is passed.
     */
    String mainCommentId;
    String mainCommentAuthorId;
    String mainCommentContent;
    String mainCommentExtra;
    /**
     * Only the two-argument constructor sets this. Zero or below selects comment_input_banner. A
     * custom layout must contain every id looked up in initViews, because listeners are attached
     * without null checks.
     */
    private int layoutResId;

    public CommentInputBannerView(Context context) {
        super(context);
        initViews();
    }

    public CommentInputBannerView(Context context, int layoutResId) {
        super(context);
        this.layoutResId = layoutResId;
        initViews();
    }

    public CommentInputBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommentInputBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Field initializers run before the constructor bodies, so this handler exists by the time
     * initViews runs.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView inputText;
    private View countGroup;
    private TextView countText;
    private ViewGroup contentLayout;
    /**
     * Created by setTopicId when the id is non-empty and hasCountGroup is true; set to null for an
     * empty id.
     */
    private MainCommentModel countModel;
    private CommentModel.DataChangeNotify dataChangeNotify;
    private String topicId;
    private int topicType;
    private boolean hasCountGroup;
    private View separatorLine;
    private ImageView favorImage;
    /**
     * Last known favour state; the favour tap requests its opposite.
     */
    private boolean isFavor;
    private boolean needToAllCommentPage;

    private void initViews() {
        WGEventBus.getDefault().register(this);
        // Passing this as the root attaches the inflated views as children of this LinearLayout.
        View root = LayoutInflater.from(getContext()).inflate(layoutResId > 0 ? layoutResId : R.layout.comment_input_banner, this);
        inputText = (TextView)root.findViewById(R.id.Infocomment_input_content);
        countGroup = root.findViewById(R.id.comment_num_region);
        countText = (TextView)root.findViewById(R.id.comment_num);
        favorImage = (ImageView) root.findViewById(R.id.favor_image);
        contentLayout = (ViewGroup) root.findViewById(R.id.inner_input_layout);
        separatorLine = root.findViewById(R.id.line_flag);
        inputText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input can only start from an Activity context; with any other context the tap
                // does nothing.
                if (getContext() instanceof Activity){
                    if(!TextUtils.isEmpty(mainCommentId)){
                        CommentInputHelper.startCommentInput((Activity)getContext(),topicType,topicId,
                                mainCommentId,mainCommentAuthorId,mainCommentContent,mainCommentExtra, needToAllCommentPage);
                    }else{
                        CommentInputHelper.startCommentInput((Activity)getContext(),topicType,topicId, needToAllCommentPage);
                    }
                }
            }
        });

        countGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment list for the topicType and topicId last given to setTopicId.
                CommentListActivityHelper.launch(getContext(), topicType, topicId);
            }
        });

        favorImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does not change isFavor or the icon. It posts the requested state and
                // relies on news_favor_change or setFavorStatus to update the view.
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("topic_id", topicId);
                eventData.put("is_favor", !isFavor);
                WGEventBus.getDefault().post("news_favor_switch", eventData);
            }
        });
    }

    public void setNeedToAllCommentPage(boolean need){
        this.needToAllCommentPage = need;
    }

    public void unregisterEventBus() {
        WGEventBus.getDefault().unregister(this);
    }

    public void setMainCommentInfo(String mainCommentId,String mainCommentAuthorId,String mainCommentContent,String mainCommentExtra){
        this.mainCommentId = mainCommentId;
        this.mainCommentAuthorId = mainCommentAuthorId;
        this.mainCommentContent = mainCommentContent;
        this.mainCommentExtra = mainCommentExtra;
    }

    /**
     * Sets the icon and isFavor, which the next tap inverts. Later changes arrive through onFavorChange.
     */
    public void setFavorStatus(boolean isFavor) {
        this.isFavor = isFavor;
        favorImage.setVisibility(VISIBLE);
        favorImage.setSelected(isFavor);
    }

    /**
     * 初始化view的TopicId
     * @param topicType
     * @param topicId
     * @param hasCountGroup 是否需要显示评论统计
     */
    public void setTopicId(int topicType, String topicId, boolean hasCountGroup){
        this.topicType = topicType;
        this.topicId = topicId;
        this.hasCountGroup = hasCountGroup;
        if (TextUtils.isEmpty(topicId)) {//话题id为空，隐藏
            TLog.d("CommentInputBannerView","topic id is null:"+topicId);
            setVisibility(GONE);
            countModel = null;
        } else {//加载评论统计个数
            // Neither branch makes the banner or count area visible again, so a view hidden by an
            // earlier call stays hidden. Without a count group, no model is created or loaded, and
            // any countModel from an earlier call is left as it was.
            if (!hasCountGroup){
                countGroup.setVisibility(GONE);
            }else {
                // The notify callback is attached before reload so that the first result reaches
                // it.
                countModel = new CountCommentModel(topicType,topicId);

                //设置回调和加载数据
                dataChangeNotify = new CommentModel.DataChangeNotify() {
                    @Override
                    public void onModelLoaded(final CommentModel model) {
                        // Posting to mainHandler makes the view updates run on the main thread,
                        // whichever thread delivers the callback.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A total below 1 blanks the text and hides it while keeping its
                                // space (INVISIBLE). Otherwise formatCount shortens the total, so
                                // 25000 shows as 2.5万.
                                if (model.getTotalCount()<1) {
                                    countText.setVisibility(INVISIBLE);
                                    countText.setText("");
                                } else {
                                    countText.setText(CommentViewUtil.formatCount(model.getTotalCount()));
                                    countText.setVisibility(VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onModelUpdated(CommentModel model) {
                        // Updates are drawn exactly like the first load.
                        onModelLoaded(model);
                    }

                    // Errors are ignored, and the count text keeps its last state.
                    @Override
                    public void onError(String msg) {
                    }
                };
                countModel.setDataChangeNotify(dataChangeNotify);
                countModel.reload();
            }
        }
    }

    /**
     * Handles news_favor_change posts. A match shows the icon even if setFavorStatus was never
     * called, and stores the state so the next tap requests its opposite.
     */
    @TopicSubscribe(topic = "news_favor_change")
    public void onFavorChange(Map<String, Object> eventData) {
        // Only events for this banner's topic apply, so events before setTopicId are ignored.
        // is_favor must be a Boolean.
        if (eventData != null && eventData.containsKey("topic_id") && topicId != null && topicId.equals(eventData.get("topic_id")) && eventData.containsKey("is_favor")) {
            // refresh favor status
            favorImage.setVisibility(VISIBLE);
            isFavor = (boolean) eventData.get("is_favor");
            favorImage.setSelected(isFavor);
        }
    }

    /**
     * These getters expose the inner views so callers can restyle or hide parts of the banner.
     */
    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    public TextView getInputText() {
        return inputText;
    }

    public View getCountGroup() {
        return countGroup;
    }

    public TextView getCountText() {
        return countText;
    }

    public ImageView getFavorImage() {
        return favorImage;
    }

    public View getSeparatorLine() {
        return separatorLine;
    }
}
