/*
 * Shows a video's title, relative time, play number and praise count, and lets the user toggle
 * praise. setNewsVedio stores the video and, when its getPlayCount() value differs from the
 * previous video's, asks VideoProfile for the praise state. Tapping the praise icon's parent flips
 * the local state and count at once, plays an animation, tells the host activity and sends the
 * change to VideoProfile. The click handler, the async callback and updateViews share the praised
 * flag and newsVideo.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsVideoInfoView extends LinearLayout {

    @InjectView(viewId = R.id.video_info_title)
    private TextView titleView;

    @InjectView(viewId = R.id.video_info_time)
    private TextView timeView;

    @InjectView(viewId = R.id.video_info_play_number)
    private TextView playNumberView;

    @InjectView(viewId = R.id.tv_praise)
    private TextView praiseNumberView;

    @InjectView(viewId = R.id.img_praise)
    private ImageView praiseIcon;

    @InjectView(viewId = R.id.tv_parise_info)
    private TextView praiseInfoView;

    private NewsVideo newsVideo;

    /**
     * Local praise state: flipped at once on a tap and overwritten by the reply in
     * loadPraiseState.
     */
    private boolean praised = false;

    /**
     * Non-null while the praise animation plays; taps are ignored until onAnimationEnd clears it.
     */
    private Animation praiseAnimation;

    public NewsVideoInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public NewsVideoInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NewsVideoInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Optional; when set, it receives each praise toggle through setLiked.
     */
    private VideoAlbumDetailActivity hostActivity;

    public void setActivity(VideoAlbumDetailActivity activity) {
        this.hostActivity = activity;
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_vedio_info, this);
        // Views are injected right after inflation because setupPraiseClick reads praiseIcon's
        // parent next.
        InjectUtil.injectViews(this, this);
        setupPraiseClick();
    }

    private void setupPraiseClick() {
        View praiseContainer = (View) praiseIcon.getParent();
        praiseContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps while the animation runs or before a video is set.
                if (praiseAnimation != null || newsVideo == null) {
                    return;
                }

                // The type sent is 1 when adding praise and 2 when removing it; loadPraiseState
                // uses 0 for a query.
                int dauType = praised ? 2 : 1;
                if (!praised) {
                    // Count and icon change before the request, and the request's result is
                    // ignored, so the view keeps the change whatever the reply.
                    updatePraiseCount(1);

                    praiseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.press_praise_animation);
                    praiseAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            praiseInfoView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            praiseInfoView.setVisibility(View.GONE);
                            praiseAnimation = null;
                        }
                    });

                    praiseInfoView.startAnimation(praiseAnimation);

                } else {
                    updatePraiseCount(-1);
                }

                praised = !praised;
                if (hostActivity != null) {
                    hostActivity.setLiked(praised);
                }
                updateViews();

                // The video's getPlayCount() value, as a string, is the key sent to VideoProfile.
                new VideoProfile().updateDigg("" + newsVideo.getPlayCount(), dauType, new CommonCallback<Boolean>() {

                    @Override
                    public void onResult(boolean success, Boolean result) {
                    }
                });
            }
        });
    }

    /**
     * Treated as the same video when one was already set and either the new one is null or both
     * getPlayCount() values match. Only a different video triggers a new praise query. Example:
     * going from no video to one loads the state, while setting a video with the same key keeps
     * the local flag.
     */
    public void setNewsVedio(NewsVideo video) {
        boolean sameVideo = (newsVideo != null && (video == null || newsVideo.getPlayCount() == video.getPlayCount()));
        newsVideo = video;
        if (!sameVideo) {
            loadPraiseState();
        }
        updateViews();
    }

    /**
     * Resets praised to false, then sends a type-0 query and sets praised only when the call
     * succeeds and returns true.
     */
    private void loadPraiseState() {
        if (newsVideo != null) {
            praised = false;
            final NewsVideo requested = newsVideo;
            new VideoProfile().updateDigg("" + newsVideo.getPlayCount(), 0, new CommonCallback<Boolean>() {

                @Override
                public void onResult(boolean success, Boolean result) {
                    // A late reply for an earlier video is dropped once the current key no longer
                    // matches the one requested.
                    if (newsVideo != null && newsVideo.getPlayCount() != requested.getPlayCount()) {
                        return;
                    }
                    praised = success && result;
                    updateViews();
                }
            });
        }
    }

    private void updateViews() {
        if (praiseIcon != null) {
            // The icon updates even without a video; the text fields change only when a video is
            // set, so they keep their old values after a null video.
            praiseIcon.setBackgroundResource(praised ? R.drawable.icon_praised : R.drawable.icon_not_praised);
            if (newsVideo != null) {
                titleView.setText(newsVideo.getCover());

                // The getShareUrl() text is parsed with this pattern and shown relative to now;
                // text that does not parse is shown unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d = sdf.parse(newsVideo.getShareUrl());
                    String s = TimeUtils.formatRelativeDate(d);
                    timeView.setText(s);
                } catch (ParseException e) {
                    timeView.setText(newsVideo.getShareUrl());
                }

                playNumberView.setText(newsVideo.getCategory());
                praiseNumberView.setText(newsVideo.getRemark());
            }
        }
    }

    /**
     * Parses the getRemark() text as a long, adds delta and writes it back, so "41" with +1
     * becomes "42"; non-numeric text throws NumberFormatException.
     */
    private void updatePraiseCount(int delta) {
        long pn = Long.parseLong(newsVideo.getRemark()) + delta;
        newsVideo.setRemark("" + pn);
    }
}
