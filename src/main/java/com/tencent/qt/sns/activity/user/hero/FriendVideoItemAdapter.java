/*
 * Binds one HeroVideo.Item per row: cover image, raw view count, a day label, the game name and
 * the poster's avatar, which DataCenter may deliver later through a callback. The holder keeps the
 * item it shows so a late avatar meant for an earlier binding is dropped. Avatar clicks open the
 * user's video page and cover clicks open the video; both need setContext to have been called, as
 * clicks do nothing while context is null.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;
import com.tencent.wegame.common.utils.TimeUtil;

/**
 * 界面好友火线时刻
 */
public class FriendVideoItemAdapter extends ListAdapter<FriendVideoItemAdapter.DataViewHolder, HeroVideo.Item> {

    private Context context;

    /**
     * Must be set before clicks can start activities; with no context the click handlers return
     * without action.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Wraps the load in a catch, so an exception here only prints a stack trace and the row keeps
     * its current avatar.
     */
    private void loadHeadImage(DataViewHolder holder, HeroVideo.Item item, User user) {
        try {
            TGPImageLoader.displayImage(user.getHeadUrl(0), holder.avatarView, R.drawable.image_default_icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(final DataViewHolder holder, final HeroVideo.Item item, int position) {
        // A null item or holder is logged to both TLog and the platform log and skipped, leaving
        // the row's views as they were.
        if (item == null || holder == null) {
            TLog.warn("FriendVideoItemAdapter", "item   : " + item);
            Log.w("FriendVideoItemAdapter", "item   : " + item);
            return;
        }


        TGPImageLoader.displayImage(item.getUrl(), holder.coverView, R.drawable.image_default_icon);
        // Shows the count as a plain integer, without the formatting FriendHeroVideoAdapter
        // applies.
        holder.viewsText.setText(Integer.toString(item.video_views));
        // Times on the current local day show "今天". Other times show a full date.
        if (TimeUtil.isToday(item.game_time)) {
            holder.timeText.setText("今天");
        } else {
            holder.timeText.setText(DateUtil.format(item.game_time, "yyyy-MM-dd"));
        }

        // Set before requesting the user so the callback's identity check compares against this
        // binding.
        holder.boundItem = item;
        // May return a User at once and may call back later; both routes load the avatar, the
        // callback only while the holder still shows this item.
        User user = DataCenter.getInstance().getUser(item.uuid, new DataCenter.DataListener() {


            @Override
            public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
                if (data instanceof User && holder.boundItem == item) {
                    User user = (User) data;
                    loadHeadImage(holder, item, user);
                }
            }

            @Override
            public void onError(int errorCode) {

            }

        }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);

        if (user != null) {
            loadHeadImage(holder, item, user);
        }

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    // Records the profile-view event before opening the user's page for item.uin.
                    MtaHelper.traceEvent("火线_查看个人资料");
                    UserHeroVideoActivity.launch(context,item.uin);
                }
            }
        });
        holder.gameNameText.setText(item.game_name);

        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    HeroVideoActivity.launchFromVideo(context, item.vid, "好友视频");
                }
            }
        });
    }

    @ContentView(layoutId = R.layout.listitem_hero_video_friend_item)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.imageView)
        RoundedImageView coverView;
        @InjectView(viewId = R.id.list_textView1)
        TextView viewsText;

        @InjectView(viewId = R.id.imageViewLeft)
        RoundedImageView avatarView;

        @InjectView(viewId = R.id.tv_game_name)
        TextView gameNameText;
        @InjectView(viewId = R.id.tv_time_desc)
        private TextView timeText;

        /**
         * The item this holder currently shows; compared by identity in the user callback.
         */
        HeroVideo.Item boundItem;
    }
}
