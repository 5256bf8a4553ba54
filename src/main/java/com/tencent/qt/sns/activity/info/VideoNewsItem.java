/*
 * Builds one video card: it inflates the card layout, sizes the thumbnail so that two cards and
 * their gaps fill the screen width, and caches the child views in a holder. setView fills the card
 * from a NewsVideo, with styling chosen by list type, while setHeroVideoView fills it from a
 * HeroVideo item. Both use setImageText to place a count after a small inline icon. The
 * constructor's order matters: context must be stored before measureSize, and measureSize must run
 * before initViews reads the computed size.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.data.NewsUtils;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.db.user.HeroVideo;

public class VideoNewsItem extends RelativeLayout{
    /**
     * Filled once by initViews; every setter reaches the child views through it.
     */
    private ViewHolder2 holder;
    /**
     * Thumbnail width in pixels from measureSize, kept fractional until it is cast where applied.
     */
    private float itemWidth;
    /**
     * Thumbnail height, already truncated to a whole pixel count.
     */
    private float itemHeight;
    private Context context;
    public VideoNewsItem(Context context) {
        super(context);
        this.context = context;
        // Inflates into this layout, so the findViewById calls in initViews search the card's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.video_news_item, this);
        measureSize();
        initViews();
    }

    private void initViews() {
        holder = new ViewHolder2();
        holder.iconView = (ImageView) findViewById(R.id.news_icon_iv);
        holder.durationView = (TextView) findViewById(R.id.tv_duration);
        holder.titleView = (TextView) findViewById(R.id.tv_title);
        holder.nameView = (TextView) findViewById(R.id.tv_name);
        holder.viewsView = (TextView) findViewById(R.id.tv_news_views);
        holder.stateView = (TextView) findViewById(R.id.tv_video_state);
        holder.maskView = (ImageView) findViewById(R.id.iv_video_mask);
        holder.barView = (RelativeLayout) findViewById(R.id.rl_bar);
        holder.modeView = (TextView) findViewById(R.id.tv_game_mode);

        // Sizing the thumbnail before layout fixes the card size whatever image is loaded later.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) holder.iconView.getLayoutParams();
        relativeParams.height = (int)itemHeight;
        relativeParams.width = (int)itemWidth;

        final int marginWidth = DeviceManager.dpToPx(context, 9);
        setGravity(Gravity.CENTER);
        {// measure根视图的width
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The card is as wide as the thumbnail plus one 9 dp gap; a 487.5 px thumbnail and a
            // 27 px gap give 487 + 27 = 514 px.
            layoutParams.width = (int) itemWidth + marginWidth;
            setLayoutParams(layoutParams);
        }

    }

    /**
     * Splits the screen width, minus two 13 dp side paddings and one 9 dp gap, into two columns
     * and keeps a 340:220 aspect ratio. Example: on a 1080 px screen where 13 dp is 39 px and 9 dp
     * is 27 px, the width is (1080 - 78 - 27) / 2 = 487.5 px and the height is (int)(487.5 * 220 /
     * 340) = 315 px.
     */
    private void measureSize() {
        final int paddingLeft = DeviceManager.dpToPx(context, 13);
        final int marginWidth = DeviceManager.dpToPx(context, 9);
        final int width = (int) DeviceManager.getScreenWidth(context);
        itemWidth = (width - 2 * paddingLeft - marginWidth) / 2.0f;
        itemHeight = (int)(itemWidth * 220 / 340);
    }


    /**
     * Puts getCover(), getAuthor() and getSummary() into the title, duration and name views. A
     * null video leaves everything except the play mask as it was.
     */
    public void setView(NewsVideo newsVideo,int listType) {
        holder.maskView.setImageResource(R.drawable.video_play_big);
        if (newsVideo != null) {
            holder.titleView.setText(newsVideo.getCover());
            holder.durationView.setText(newsVideo.getAuthor());
            holder.nameView.setText(newsVideo.getSummary());

            // The default image goes in first so an item without an image URL does not keep the
            // picture a reused card showed before; getTag() supplies the image URL.
            holder.iconView.setImageResource(R.drawable.image_default_icon);

            if (!TextUtils.isEmpty(newsVideo.getTag())) {
                ImageLoader.getInstance().displayImage(newsVideo.getTag(), holder.iconView);
            }

            // Reset to transparent on each call because only the 9999999 branch sets a dark bar.
            holder.barView.setBackgroundResource(R.color.transparent);
            // List type 9999999 shows a count from getDuration() and an orange live label on the
            // dark bar. Type 9999 hides the count and the state text and allows a two-line title
            // with a 5 dp top margin. Other types show getCategory() after the icon and
            // getShareUrl() as the state text.
            if (listType ==9999999) {
                setImageText(holder.viewsView, NewsUtils.formatCount(newsVideo.getDuration()), R.drawable.info_read_num_icon);

                holder.stateView.setText("正在直播");
                holder.stateView.setTextColor(0xffe96639);
                holder.barView.setBackgroundResource(R.color.black70);
            } else if (listType ==9999) {
                holder.viewsView.setVisibility(View.GONE);
                holder.titleView.setSingleLine(false);
                holder.titleView.setMaxLines(2);
                ((RelativeLayout.LayoutParams)holder.titleView.getLayoutParams()).topMargin =DeviceManager.dpToPx(context, 5);
                holder.stateView.setText(newsVideo.getShareUrl());
                holder.stateView.setVisibility(View.GONE);
            } else {
                setImageText(holder.viewsView, newsVideo.getCategory(), R.drawable.info_read_num_icon);
                holder.stateView.setText(newsVideo.getShareUrl());
            }
        }
    }

    /**
     * Hides the bar and shows the default image until the URL image loads. It then shows the view
     * count, the game time as month-day, and the title, or a fallback text when the title is
     * empty. A null item leaves only the bar, mask and default image set.
     */
    public void setHeroVideoView(HeroVideo.Item item) {
        holder.barView.setVisibility(View.GONE);
        holder.maskView.setImageResource(R.drawable.video_play_big);
        holder.iconView.setImageResource(R.drawable.image_default_icon);
        if (item != null) {
            if (!TextUtils.isEmpty(item.getUrl())) {
                ImageLoader.getInstance().displayImage(item.getUrl(), holder.iconView);
            }
            setImageText(holder.viewsView, Common.formatCount(item.video_views), R.drawable.info_read_num_icon);

            holder.stateView.setText(DateUtil.format(item.game_time, "MM-dd"));
            holder.titleView.setText(TextUtils.isEmpty(item.title) ? "未命名视频" : item.title);
        }
    }

    /**
     * Clears the view, then appends a placeholder whose whole length is covered by an ImageSpan of
     * the icon at 13 by 11 dp, then a space and the text, so the icon is drawn in place of the
     * placeholder characters. Any exception is printed and leaves whatever had been appended so
     * far.
     */
    public void setImageText(TextView view, String text, int resId) {
        String str = "<video>";
        try {
            view.setText(null);
            SpannableString spannableString = new SpannableString(str);
            Drawable imageIcon = context.getResources().getDrawable(resId);
            imageIcon.setBounds(0, 0, DeviceManager.dpToPx(context, 13), DeviceManager.dpToPx(context, 11));
            ImageSpan imageSpan = new ImageSpan(imageIcon, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            view.append(spannableString);
            view.append(" ");
            view.append(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the child views found once in initViews, so the setters do not search the layout
     * again.
     */
    private static class ViewHolder2 {

        ImageView iconView;
        ImageView maskView;
        TextView durationView;
        TextView titleView;
        TextView nameView;
        TextView viewsView;
        TextView stateView;
        TextView modeView;
        RelativeLayout barView;

    }
}
