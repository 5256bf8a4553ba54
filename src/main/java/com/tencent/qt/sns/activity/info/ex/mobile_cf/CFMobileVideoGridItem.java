/*
 * Binds one video entry from the item's params JSON into a grid cell, and on click opens the video
 * detail screen by vid. Each getter reads one JSON key and defaults to null, except sCreated,
 * which defaults to an empty string. bindView fills the title, cover image, relative creation
 * time, author and play count, and hides the bar view. onClick plays and reports only when a vid
 * is present.
 */
package com.tencent.qt.sns.activity.info.ex.mobile_cf;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.framework.ViewHolder;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFBaseInfoItem;
import com.tencent.qt.sns.activity.info.video.VideoDetailPlayByVidActivity;
import com.tencent.qt.sns.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CFMobileVideoGridItem
        extends CFBaseInfoItem
{
	/**
	 * Parses sCreated in year-month-day hour:minute:second form; each item has its own formatter.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	protected String getVideoTitle() {
		return JsonUtil.optString(params, "sTitle", (String) null);
	}

	@Override
	protected String getVid() {
		return JsonUtil.optString(params, "iVid", (String) null);
	}

	protected String getAuthor() {
		return JsonUtil.optString(params, "sAuthor", (String) null);
	}
	
    protected String getCreatedTime() {
        // Unlike the other getters, this one falls back to an empty string.
        return JsonUtil.optString(params, "sCreated", "");
    }
	
	protected String getVideoTotalPlay() {
		return JsonUtil.optString(params, "iTotalPlay", (String) null);
	}
	
	protected String getVideoImageUrl() {
		return JsonUtil.optString(params, "sIMG", (String) null);
	}
	
	@Override
	public String getLabel() {
		return JsonUtil.getString(params, "comment");
	}

    @Override
    public String getTitle() {
        return getVideoTitle();
    }

    @Override
	public void bindView( ViewHolder vh, int position, int screenWidth, boolean catchViewSize) {
		ImageView picImageView = (ImageView) vh.findView(R.id.news_icon_iv);
		TextView titleTV = (TextView) vh.findView(R.id.tv_title);
		TextView tvStatus = (TextView) vh.findView(R.id.tv_video_state);
		TextView tvAuthor = (TextView) vh.findView(R.id.tv_name);
		TextView tvViews = (TextView) vh.findView(R.id.tv_news_views);
        RelativeLayout rlBar = (RelativeLayout)vh.findView(R.id.rl_bar);
		titleTV.setText(getVideoTitle());
		Common.displayImageWithPlaceholder(getVideoImageUrl(), picImageView, R.drawable.image_default_icon);
		
		try {
			// An empty sCreated makes parse throw. The catch logs it and hides tvStatus.
			Date date = dateFormat.parse(getCreatedTime());
			// A successful parse shows a relative time from TimeUtils.formatRelativeDate.
			if (date != null) {
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText(TimeUtils.formatRelativeDate(date));
			}else{
				tvStatus.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			TLog.e("CFMobileVideoGridItem",e.getMessage());
			tvStatus.setVisibility(View.GONE);
		}
		
		// The author view is optional in the layout and is filled only when present.
		if (tvAuthor != null) {
			tvAuthor.setText(getAuthor());
		}
        // A missing or empty play count shows 0; any other value goes through
        // NumberUtils.parseIntSafe and then Common.formatCount.
        if (!TextUtils.isEmpty(getVideoTotalPlay())) {
            tvViews.setText(Common.formatCount(NumberUtils.parseIntSafe(getVideoTotalPlay())));
        } else {
            tvViews.setText("0");
        }

        // 移动cf的视频item不需要下面的那个黑条
        if (rlBar != null) {
            // INVISIBLE rather than GONE, so the bar still takes its space in the layout.
            rlBar.setVisibility(View.INVISIBLE);
        }

	}

    @Override
    public void bindSecondaryView(ViewHolder vh, int position, int screenWidth, boolean catchViewSize) {

    }

    @Override
    public String getDescription() {
        // A null or empty description from the base item falls back to the label 视频.
        if (TextUtils.isEmpty(super.getDescription())) {
            return "视频";
        } else {
            return super.getDescription();
        }
    }

    @Override
    public void onClick(Context context) {
        // Without a vid, nothing happens: no playback and no report.
        if (!TextUtils.isEmpty(getVid())) {
            playVideo();
            reportSubId();
        }
    }

    /**
     * Passes the vid, title, cover URL, raw creation-time string and play count; context comes
     * from the base item.
     */
    private void playVideo() {
        // 跳转到播放界面
        VideoDetailPlayByVidActivity.launch(context, getVid(), getVideoTitle(), getVideoImageUrl(), getCreatedTime(), getVideoTotalPlay());
    }

}
