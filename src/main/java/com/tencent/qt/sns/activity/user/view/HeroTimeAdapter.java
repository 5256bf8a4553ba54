package com.tencent.qt.sns.activity.user.view;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.hero.HeroVideoActivity;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qtcf.step.CFContext;

/**
 * Hero time videos of the history page, two to a row. A tapped cover plays the video; with the
 * label shown each cell carries it (for example "记录") in its corner.
 */
public class HeroTimeAdapter extends ListAdapter<HeroTimeAdapter.ViewHolder, HeroVideo.Item> {
    private Fragment fragment;
    private boolean showLabel = false;
    private String label = "";
    /**
     * Cover height: (screen width - 35dp) / 2 * 220 / 340, one of two columns at 340:220.
     */
    private final int itemHeight = (int) ((DeviceManager.getScreenWidth(CFContext.getContext())
            - DeviceManager.dpToPx(CFContext.getContext(), 35.0F)) / 2.0F * 220.0F / 340.0F);

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    /**
     * The cover height a row adds to the row's fixed part.
     */
    public int getExtraHeight() {
        return itemHeight;
    }

    @Override
    public void bindView(ViewHolder holder, final HeroVideo.Item item, int position) {
        if (item == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.getUrl())) {
            ImageLoader.getInstance().displayImage(item.getUrl(), holder.coverImage);
        }
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null && fragment.getActivity() != null) {
                    HeroVideoActivity.launchFromVideo(fragment.getActivity(), item.vid, label);
                }
            }
        });
        holder.viewCount.setText(Integer.toString(item.video_views));
        holder.titleText.setText(item.title);
        holder.labelText.setVisibility(showLabel ? View.VISIBLE : View.GONE);
        holder.labelText.setText(label);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
        if (layoutParams.height != itemHeight) {
            layoutParams.height = itemHeight;
            imageLayoutParams.height = itemHeight;
        }
    }

    @ContentView(layoutId = R.layout.listitem_my_hero_video)
    public static class ViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.imageView)
        ImageView coverImage;
        @InjectView(viewId = R.id.list_textView1)
        TextView viewCount;
        @InjectView(viewId = R.id.tv_time_desc)
        TextView labelText;
        @InjectView(viewId = R.id.tv_title)
        TextView titleText;
        @InjectView(viewId = R.id.layout_item_1)
        RelativeLayout itemLayout;
    }
}
