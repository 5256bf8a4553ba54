/*
 * List screen for news short videos. It is launched with an intent carrying the videos, the
 * autoplay flag, the video type and the list config. It adjusts the comment count of a row when a
 * comment is posted or removed.
 */
package com.tencent.qt.sns.shortvideo;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.better.runtime.annotation.TestIntent;
import com.tencent.common.base.title.NavigationBarController;
import com.tencent.qt.qtl.activity.shortvideo.list.ShortVideoListActivity;
import com.tencent.qt.qtl.activity.shortvideo.list.ShortVideoListConfig;
import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.wegame.comment.input.PostCommentSuccEvent;
import com.tencent.wegame.comment.model.MoveOutCommentSuccEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@TestIntent
public class NewsVideoListActivity extends ShortVideoListActivity {
    /**
     * @param videoType 视频类型
     */
    public static void start(Context context, ShortVideoListConfig config, String videoType, List<ShortVideo> shortVideos, boolean isAutoPlay){
        // The videos are copied into an ArrayList so the list can go through putExtra as a
        // Serializable.
        ArrayList<ShortVideo> videos = new ArrayList<>();
         videos.addAll(shortVideos);
        Intent intent = new Intent(context, NewsVideoListActivity.class);
        // These four extra keys are the launch contract for this screen.
        intent.putExtra("newsVideos", videos);
        intent.putExtra("isAutoPlay", isAutoPlay);
        intent.putExtra("videoType", videoType);
        intent.putExtra("config", config);
        context.startActivity(intent);
    }

    /**
     * Marked for the EventBus, so it only fires while the activity is registered with a bus.
     */
    @Subscribe
    public void onNewCommentPublishedEvent(PostCommentSuccEvent event) {
        // Adds one to the comment count of the item whose comment topic it is.
        updateCommentCount(event.topicId, 1);
    }

    @Subscribe
    public void onCommentRemoveEvent(MoveOutCommentSuccEvent event) {
        // Removing a comment lowers that topic's count by one.
        updateCommentCount(event.comment.topicId, -1);
    }

    @Override
    public String getPageName(){
        // The page name is the class's simple name passed through CFMTAHelper.qualifyEventName.
        return CFMTAHelper.qualifyEventName(this.getClass().getSimpleName());
    }

    @Override
    protected void initContentView() {
        // The base setup runs first so listView exists before its background is changed.
        super.initContentView();
        listView.getListView().setBackgroundColor(getResources().getColor(R.color.light_black));
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        // The back button is set after the base title setup, and tapping it acts like the system
        // back key.
        NavigationBarController.setLeftButton(titleView.getRootView(), R.drawable.nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
