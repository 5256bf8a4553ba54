/*
 * Builds the header shown above a competition topic, chosen from a CompetitionNews: either a match
 * card with a live-play button, or an auto-rotating ad carousel with dot indicators. The
 * constructor and setData both go through setupView, which inflates one of two layouts into this
 * view and hides the view when the data fits neither. In carousel mode, startAutoPlay fills the
 * adapter, builds one dot per ad and schedules autoPlayTask. That task advances the pager every
 * 5000 ms and reposts itself, and page changes update the dots through pageListener. Callers must
 * call stopAutoPlay when the view goes away, because the task otherwise keeps reposting on the
 * handler.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ChildViewPager;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.info.video.MediaPlayerActivity;
import com.tencent.sns.player.PlayerManager;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.Properties;

public class TopicAdView extends RelativeLayout {
    private Context context;
    ChildViewPager viewPager;
    private View headView;

    private LinearLayout indicatorLayout;
    private AdPageAdapter adapter;
    private boolean hasContent;
    private CompetitionNews news;


    public TopicAdView(Context context, CompetitionNews news) {
        super(context);
        this.context = context;
        this.news = news;
        setupView();
    }

    private void setupView() {
        // The mode comes from news.id. An id of 1 with a competition shows the match card, and 0
        // with at least one ad shows the carousel. Null news, an empty ad list or any other id
        // leaves hasContent false and sets the whole view to GONE.
        hasContent = false;
        if (news == null) {
            //nothing to show
        } else if (news.id == 1 && news.competition != null) {
            hasContent = true;
            initLiveView();
        } else if (news.id == 0 && news.ads != null && news.ads.size() > 0) {
            hasContent = true;
            initAdView();
        }
        if (!hasContent) {
            if (headView != null) {
                headView.setVisibility(GONE);
            }
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Clears the views inflated for the previous data before rebuilding, so switching between live
     * and ad modes does not stack two layouts in this view.
     */
    public void setData(CompetitionNews news) {
        this.news = news;
        this.removeAllViews();
        setupView();
    }

    private void startAutoPlay() {
        adapter.setAds(news.ads);
        if (news.ads != null && news.ads.size() > 0) {
            createIndicators(news.ads.size());
        }
        // Removing the pending task first keeps a single repost chain alive, so calling this again
        // after setData does not double the rotation speed.
        handler.removeCallbacks(autoPlayTask);
        handler.postDelayed(autoPlayTask, 5000);
    }

    private void createIndicators(int count) {
        if (indicatorLayout == null) {
            return;
        }
        indicatorLayout.removeAllViews();
        // There is one dot per ad, indexed like the pager pages, so updateIndicator can select a
        // dot by page position.
        indicators = new ImageView[count];
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.ads_circle_normal);
            int padding = DeviceManager.dpToPx(context, 2f);
            imageView.setPadding(padding, 0, padding, 0);
            // With a single ad the dot stays INVISIBLE rather than GONE, so the indicator row
            // keeps its height while showing no dot.
            if (count != 1) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
            if (i == 0) {
                imageView.setImageResource(R.drawable.ads_circle_select);
            } else {
                imageView.setImageResource(R.drawable.ads_circle_normal);
            }
            imageView.bringToFront();
            indicators[i] = imageView;
            indicatorLayout.addView(imageView);
        }
    }

    private void initAdView() {
        // Inflating with this as the root attaches the layout to this view, so the findViewById
        // calls below search the views just inflated.
        headView = inflate(context, R.layout.news_head_layout, this);
        viewPager = (ChildViewPager) findViewById(R.id.vp_image_flip);
        indicatorLayout = (LinearLayout) findViewById(R.id.v_indicator);
        adapter = new AdPageAdapter(context);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageListener);
        // The touched position indexes news.ads directly. The try block absorbs any lookup
        // failure, such as an out-of-range position, so a tap never throws out of the touch
        // handler.
        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(int position) {
                try {
                    onAdClicked(news.ads.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // This runs last, after the adapter and indicator layout exist, because startAutoPlay
        // feeds the adapter and creates the dots in indicatorLayout.
        startAutoPlay();
    }

    private void initLiveView() {
        headView = inflate(context, R.layout.competiton_vs_ad, this);
        RoundedImageView teamAIcon = (RoundedImageView) findViewById(R.id.icon_a);
        RoundedImageView teamBIcon = (RoundedImageView) findViewById(R.id.icon_b);
        // Requires both teamA and teamB to be set on the competition, since their logo and name
        // fields are read here without checks.
        TGPImageLoader.displayImage(news.competition.teamA.logoUrl, teamAIcon, R.drawable.image_default_icon);
        TGPImageLoader.displayImage(news.competition.teamB.logoUrl, teamBIcon, R.drawable.image_default_icon);

        TextView nameA = (TextView) findViewById(R.id.tv_name_a);
        nameA.setText(news.competition.teamA.name);
        TextView nameB = (TextView) findViewById(R.id.tv_name_b);
        nameB.setText(news.competition.teamB.name);
        TextView time = (TextView) findViewById(R.id.tv_date);
        time.setText(news.competition.startTime);
        TextView liveTitle = (TextView) findViewById(R.id.tv_name);
        liveTitle.setText(news.competition.title);
        ((Button) findViewById(R.id.btn_live)).setOnClickListener(liveClickListener);
    }

    /**
     * Sends a view event with the competition's vid and title. The catch covers
     * Properties.setProperty rejecting a null value, which happens when vid or title is null.
     */
    private void reportLiveView(Competition competition) {
        Properties props = new Properties();
        try {
            props.setProperty("vid", competition.liveVid);
            props.setProperty("title", competition.title);
            props.setProperty("from", "从直播框进入");
            MtaHelper.traceEvent("专题_直播观看次数", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the page at ads.adTitle, which parseNews fills from the JSON url key, and then logs
     * the click.
     */
    private void onAdClicked(CompetitionNews.ads ads) {
        WebUtils.openWebPageUrl(context, ads.adTitle);
        reportAdClick(ads);
    }

    private void reportAdClick(CompetitionNews.ads ads) {
        try {
            Properties props = new Properties();
            // The event's title property takes ads.adUrl, which parseNews fills from the JSON
            // title key.
            props.put("title", ads.adUrl);
            MtaHelper.traceEvent("专题_赛事资讯_推广点击次数", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Created in createIndicators, so it stays null until the carousel has ads; while it is null,
     * updateIndicator does nothing.
     */
    private ImageView[] indicators;
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            updateIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private void updateIndicator(int position) {
        if (indicators == null) {
            return;
        }
        // Only the dot at position gets the selected drawable. For example, with 3 ads and
        // position 1, dots 0 and 2 go back to the normal drawable.
        for (int i = 0; i < indicators.length; i++) {
            if (i == position) {
                indicators[i].setImageResource(R.drawable.ads_circle_select);
            } else {
                indicators[i].setImageResource(R.drawable.ads_circle_normal);
            }
        }
    }


    /**
     * Like the other field initializers, this is assigned before the constructor body calls
     * setupView, so startAutoPlay can already post it.
     */
    Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first page after the last one. With 3 pages and current item 2, index
            // becomes 3, which is not below max, so it resets to 0.
            int index = viewPager.getCurrentItem();
            int max = adapter.getCount();
            index++;
            if (index >= max) {
                index = 0;
            }
            viewPager.setCurrentItem(index, true);
            // Reposts itself, so rotation continues until stopAutoPlay or startAutoPlay removes
            // the pending callback.
            handler.postDelayed(autoPlayTask, 5000);
        }
    };

    OnClickListener liveClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing happens without a live vid, so a match card with no stream leaves the button
            // inert.
            if (news == null || news.competition == null || TextUtils.isEmpty(news.competition.liveVid)) {
                return;
            }
            PlayerManager.VideoType type = PlayerManager.VideoType.VIDEO_TYPE_LIVE;
            MediaPlayerActivity.startVideoWithInfo(getContext() , news.competition.liveVid, type, news.competition.title, news.competition.coverUrl, "");
            // Two separate analytics events follow the player launch: the one from reportLiveView,
            // and a player-invocation event. The second event gets a title only when the title is
            // non-empty, since setProperty cannot take null.
            reportLiveView(news.competition);
            Properties props = new Properties();
            props.put("from", "赛事专题");
            props.put("type", "直播");
            if (!TextUtils.isEmpty(news.competition.title)) {
                props.setProperty("title", news.competition.title);
            }
            props.setProperty("vid", news.competition.liveVid);
            MtaHelper.traceEvent("视频模块_调用播放器次数", props);
        }
    };

    /**
     * Its message handling does nothing; the handler only posts and removes autoPlayTask on the
     * thread that created the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    break;
                default:
                    break;
            }
        }
    };

    public void stopAutoPlay() {
        // Passing null removes every pending callback and message, which ends the autoPlayTask
        // chain.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
