/*
 * Binds one list row per HeroVideo: a user header fetched through DataCenter, the total count, the
 * date of the first shown video and a grid of at most two videos. Each row's grid gets its own
 * VideoItemListAdapter kept on the holder, which binds every HeroVideo.Item with a cover sized
 * from the screen width, a view-count label built by appendVideoIcon, a date and a title. Clicks
 * on the header open the user's video page and clicks on a grid cell open that video. User data
 * can arrive after binding, so each holder records the item it shows and late callbacks for
 * another item are ignored.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 界面好友火线时刻
 */
public class FriendHeroVideoAdapter extends ListAdapter<FriendHeroVideoAdapter.DataViewHolder, HeroVideo> {
    /**
     * Used to start activities and to load the icon drawable in appendVideoIcon.
     */
    private Context context;

    public FriendHeroVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reused across bindView calls: it is cleared and refilled with the first one or two items
     * each time and handed to the row's grid adapter.
     */
    private List<HeroVideo.Item> displayItems = new ArrayList<>();

    @Override
    public void bindView(final DataViewHolder holder, final HeroVideo data, int position) {
        // Cleared first so a user callback still pending from an earlier binding of this holder
        // fails the identity check below; rows with no items return here with no further binding.
        holder.boundItem = null;
        if (data == null || data.items == null || data.items.size() == 0) return;
        final HeroVideo.Item item = data.items.get(0);
        holder.boundItem = item;
        // getUser may return a User at once and may also report one later through the listener;
        // both paths bind the header, the callback only while boundItem is still this item.
        User user = DataCenter.getInstance().getUser(item.uuid, new DataCenter.DataListener() {


            @Override
            public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
                if (data instanceof User && holder.boundItem == item) {
                    User user = (User) data;
                    bindUserHeader(holder, item, user);
                }
            }

            @Override
            public void onError(int errorCode) {

            }

        }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);

        if (user != null) {
            bindUserHeader(holder, item, user);
        }

        // Only the number sits inside the font tag, so with a total of 12 just the 12 is drawn in
        // #ea5d31.
        holder.totalView.setText(Html.fromHtml("共计<font color=\"#ea5d31\">" + data.total + "</font>部"));

        // The grid adapter is made once per holder and reused whenever the holder is rebound.
        if (holder.videoAdapter == null) {
            holder.videoAdapter = new VideoItemListAdapter();
        }
        holder.gridView.setAdapter(holder.videoAdapter);

        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (context != null) {
                    // Grid positions 0 and 1 map to the same indices in data.items, since the grid
                    // shows exactly those first items.
                    HeroVideoActivity.launchFromVideo(context, data.items.get(position).vid, "好友视频");
                }
            }
        });

        // Show at most the first two videos
        if (data.items.size() <= 2) {
            displayItems.clear();
            displayItems.addAll(data.items);
            holder.videoAdapter.setData(displayItems);
        } else {
            displayItems.clear();
            displayItems.add(0, data.items.get(0));
            displayItems.add(1, data.items.get(1));
            holder.videoAdapter.setData(displayItems);
        }

        // The update date comes from the first displayed item's game_time, formatted as
        // yyyy-MM-dd.
        if (displayItems.size() > 0) {
            Date date = new Date(displayItems.get(0).game_time);
            holder.timeView.setText("最近更新：" + DateUtil.format(date.getTime(), "yyyy-MM-dd"));
        }
    }

    /**
     * Sets the avatar, a header click that opens the user's video page for item.uin, and the game
     * name; bindView calls it both directly and from the DataCenter callback.
     */
    void bindUserHeader(DataViewHolder holder, final HeroVideo.Item item, User user) {
        ImageLoader.getInstance().displayImage(user.getHeadUrl(0), holder.headView);

        holder.topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHeroVideoActivity.launch(context, item.uin);
            }
        });
        holder.gameNameView.setText(item.game_name);
    }


    @ContentView(layoutId = R.layout.listitem_friend_video)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.rl_top)
        private RelativeLayout topBar;
        @InjectView(viewId = R.id.iv_head)
        private ImageView headView;
        @InjectView(viewId = R.id.tv_game_name)
        private TextView gameNameView;
        @InjectView(viewId = R.id.tv_time_desc)
        private TextView timeView;
        @InjectView(viewId = R.id.tv_total)
        private TextView totalView;

        @InjectView(viewId = R.id.horizontal_list)
        private GridView gridView;


        /**
         * One adapter per holder, created lazily in bindView.
         */
        VideoItemListAdapter videoAdapter = null;

        /**
         * The item whose user header this holder expects; compared by identity in the DataCenter
         * callback.
         */
        HeroVideo.Item boundItem = null;
    }

    class VideoItemListAdapter extends ListAdapter<FriendHeroVideoAdapter.VideoViewHolder, HeroVideo.Item> {
        /**
         * Cover height in pixels, computed once per adapter instance.
         */
        private int itemHeight;

        {
            // Half of the screen width minus 35dp, scaled by 220/340; on a 1080px screen where
            // 35dp is 105px this gives (1080 - 105) / 2 * 220 / 340 ≈ 315.4, truncated to 315.
            itemHeight = (int) ((DeviceManager.getScreenWidth(CFContext.getContext()) - DeviceManager.dpToPx(CFContext.getContext(), 35)) / 2.0f * 220.0f / 340);
        }

        @Override
        public void bindView(FriendHeroVideoAdapter.VideoViewHolder holder, HeroVideo.Item item, int position) {
            if (item != null) {
                holder.root.setPadding(0, 0, 0, 0);
                holder.bar.setVisibility(View.GONE);
                holder.mask.setImageResource(R.drawable.video_play_big);
                ((RelativeLayout.LayoutParams) holder.icon.getLayoutParams()).height = DeviceManager.dpToPx(context, 95);
                holder.icon.setImageResource(R.drawable.image_default_icon);
                // The default icon stays when the item has no URL.
                if (!TextUtils.isEmpty(item.getUrl())) {
                    ImageLoader.getInstance().displayImage(item.getUrl(), holder.icon);
                }
                appendVideoIcon(holder.views, Common.formatCount(item.video_views), R.drawable.info_read_num_icon);

                holder.state.setText(DateUtil.format(item.game_time, "MM-dd"));
                holder.title.setText(TextUtils.isEmpty(item.title) ? "未命名视频" : item.title);

                // The 95dp height set above is replaced here whenever it differs, so the cover
                // always ends at itemHeight.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
                if (params.height != itemHeight)
                    params.height = itemHeight;
            }
        }
    }

    /**
     * Placeholder text that the ImageSpan in appendVideoIcon draws over, so it never shows as
     * characters.
     */
    static final String TAG = "<video>";

    /**
     * Clears the view, then appends a 13 by 11 dp icon span, a space and the number, e.g. the icon
     * followed by the value from Common.formatCount. Any exception is printed and swallowed, which
     * can leave the view empty or half filled.
     */
    void appendVideoIcon(TextView view, String number, int resId) {
        try {
            view.setText(null);
            SpannableString spannableString = new SpannableString(TAG);
            Drawable icon2 = context.getResources().getDrawable(resId);
            icon2.setBounds(0, 0, DeviceManager.dpToPx(context, 13),
                    DeviceManager.dpToPx(context, 11));
            ImageSpan span2 = new ImageSpan(icon2, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(span2, 0, TAG.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            view.append(spannableString);
            view.append(" ");
            view.append(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ContentView(layoutId = R.layout.video_news_item)
    public static class VideoViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.tv_title)
        TextView title;
        @InjectView(viewId = R.id.tv_news_views)
        TextView views;
        @InjectView(viewId = R.id.tv_video_state)
        TextView state;

        @InjectView(viewId = R.id.news_icon_iv)
        ImageView icon;

        @InjectView(viewId = R.id.iv_video_mask)
        ImageView mask;

        @InjectView(viewId = R.id.rl_bar)
        RelativeLayout bar;

        @InjectView(viewId = R.id.root)
        RelativeLayout root;
    }
}
