/*
 * Binds one HeroVideo.Item into a cell of a two-column grid, and opens the video or the uploader's
 * page on tap. With useOriginalImage false, the cell shows a thumbnail and a status bar: view
 * count, an optional MM-dd date, the game name and an avatar read from the local DataCenter. With
 * it true, only the original-size image is shown. The setters take effect on the next bindView,
 * and clicks do nothing until setFragment supplies a fragment with an attached activity.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class RecommendVideoItemAdapter extends ListAdapter<RecommendVideoItemAdapter.DataViewHolder, HeroVideo.Item> {
    private boolean hideExtra = false;
    private boolean useOriginalImage = false;
    private boolean showTitle = true;
    private String sourceTag = "";
    private boolean showDate = false;
    private CFFragment fragment;
    // cover height for a two-column grid, 340:220 aspect ratio
    private int itemHeight = (int) ((DeviceManager.getScreenWidth(CFContext.getContext())
            - DeviceManager.dpToPx(CFContext.getContext(), 35.0F)) / 2.0F * 220.0F / 340.0F);
    /**
     * itemHeight is computed once per adapter as (screen width − 35dp) / 2 × 220 / 340. On a
     * 1080px screen at density 3 this is (1080 − 105) / 2 × 220 / 340 ≈ 315px. SectionAdapter adds
     * 69dp to it for each grid row.
     */
    public int getItemHeight() {
        return itemHeight;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setFragment(CFFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The activity is looked up at click time, so a fragment without an activity yields null and
     * the click is ignored.
     */
    public Activity getFragmentActivity() {
        return this.fragment == null ? null : this.fragment.getActivity();
    }

    public void setUseOriginalImage(boolean useOriginalImage) {
        this.useOriginalImage = useOriginalImage;
    }

    public void setSourceTag(String tag) {this.sourceTag = tag;}

    /**
     * The old picture is cleared first, so a recycled cell does not keep the previous user's face
     * while loading. Any exception from the loader is swallowed, which leaves the image cleared.
     */
    private void loadAvatar(DataViewHolder holder, HeroVideo.Item item, User user) {
        try {
            holder.avatar.setImageDrawable(null);
            TGPImageLoader.displayImage(user.getHeadUrl(0), holder.avatar, R.drawable.image_default_icon);
        } catch (Exception e) {
        }
    }

    public void setShowDate(boolean show){this.showDate = show;}

    @Override
    public void bindView(DataViewHolder holder, final HeroVideo.Item item, int position) {
        // A null item leaves the recycled views untouched.
        if (item != null) {
            if (showTitle) {
                holder.title.setText(item.title);
                holder.title.setVisibility(View.VISIBLE);
            }else {
                holder.title.setVisibility(View.GONE);
            }
            // Thumbnail mode loads getUrl(). The other branch loads getOrgUrl() and hides every
            // status view. An empty URL skips loading, so the cover keeps whatever it already
            // shows.
            if (!useOriginalImage) {
                if (!TextUtils.isEmpty(item.getUrl()))
                    ImageLoader.getInstance().displayImage(item.getUrl(), holder.cover);
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.videoViews.setText(Common.formatCount(item.video_views));
                if (showDate)
                    holder.timeDesc.setText(DateUtil.format(item.game_time, "MM-dd"));
                else
                    holder.timeDesc.setVisibility(View.GONE);
                // The avatar comes only from the local cache, and a missing user clears it.
                // RecommendHeroTimeFragment's prefetch and notifyDataSetChanged later rebind the
                // cell once the user is known.
                User user = DataCenter.getInstance().getUser(item.uuid, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                if (user != null) {
                    loadAvatar(holder, item, user);
                } else {
                    holder.avatar.setImageDrawable(null);
                }
                holder.gameName.setText(item.game_name);
                // Listeners are recreated on every bind and capture this item, so a recycled cell
                // opens the right user or video.
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getFragmentActivity() != null) {
                            MtaHelper.traceEvent("火线_查看个人资料");
                            UserHeroVideoActivity.launch(getFragmentActivity(), item.uin);
                        }
                    }
                });
                if (hideExtra) {
                    holder.gameName.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.GONE);
                } else {
                    holder.gameName.setVisibility(View.VISIBLE);
                    holder.avatar.setVisibility(View.VISIBLE);
                }
            } else {
                if (!TextUtils.isEmpty(item.getOrgUrl()))
                    ImageLoader.getInstance().displayImage(item.getOrgUrl(), holder.cover);
                holder.gameName.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.GONE);
                holder.timeDesc.setVisibility(View.GONE);
                holder.statusLayout.setVisibility(View.GONE);
            }
            // The video opens with sourceTag, which SectionAdapter sets from the section's title.
            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getFragmentActivity() != null) {
                        HeroVideoActivity.launchFromVideo(getFragmentActivity(), item.vid, sourceTag);
                    }
                }
            });
            // Cover and container heights are set to itemHeight only when the container's height
            // differs from it, so rebinding a cell that is already sized changes nothing.
            LinearLayout.LayoutParams topContainerParams = (LinearLayout.LayoutParams) holder.topContainer.getLayoutParams();
            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
            if (topContainerParams.height != itemHeight) {
                topContainerParams.height = itemHeight;
                coverParams.height = itemHeight;
            }
        }
    }

    @ContentView(layoutId = R.layout.listitem_hero_video_recommend_item)
    public static class DataViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.top)
        RelativeLayout topContainer;
        @InjectView(viewId = R.id.imageView)
        ImageView cover;

        @InjectView(viewId = R.id.list_textView1)
        TextView videoViews;
        @InjectView(viewId = R.id.imageViewLeft)
        RoundedImageView avatar;

        @InjectView(viewId = R.id.ll_status)
        LinearLayout statusLayout;
        @InjectView(viewId = R.id.tv_game_name)
        TextView gameName;
        @InjectView(viewId = R.id.tv_title)
        private TextView title;
        @InjectView(viewId = R.id.tv_time_desc)
        private TextView timeDesc;
    }
}
