/*
 * Shows a VideoInfo record as a list row and opens its video on click. onBindView fills the title,
 * thumbnail, view count, duration and month-day date. It reads fields through ByteStringUtils,
 * NumberUtils and StringUtil helpers and guards the title and url against absence. onClick passes
 * the decoded video id to HeroVideoActivity.
 */
package com.tencent.qt.sns.mobile.v3.item;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.TimeUtil;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.base.protocol.member.herotime.VideoInfo;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyDrawable;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.hero.HeroVideoActivity;

public class HeroSectionItem extends BaseItem {

	public HeroSectionItem(Context context, Bundle args, Object data, ItemMetaData metaData, int viewType, String listType) {
		super(context, args, data, metaData, viewType, listType);
	}
	

	/**
	 * Appends "190" with no separator, so the url passed in must already end where that suffix
	 * belongs; "a/" becomes "a/190".
	 */
	public String getThumbnailUrl(String url) {
		return url + "190";
	}

	@Override
	public void onClick(Context context) {
		VideoInfo videoInfo = (VideoInfo) data;
		// The id is decoded as UTF-8, or left empty when absent, and passed together with a fixed
		// source label.
		HeroVideoActivity.launchFromVideo(context, ByteStringUtils.utf8OrEmpty(videoInfo.vid), "记录");
	}

	@Override
	protected void onBindView(ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
		VideoInfo videoInfo = (VideoInfo) data;
		// custom_title is checked first because its title field is read through it. An absent
		// custom_title gives empty text.
		holder.setText(R.id.tv_title, videoInfo.custom_title != null ? ByteStringUtils.utf8OrEmpty(videoInfo.custom_title.title) : "");
		String url = ByteStringUtils.utf8OrEmpty(videoInfo.url);
		// An empty url clears the image so a reused view does not keep an earlier thumbnail.
		if (!TextUtils.isEmpty(url)) {
			TGPImageLoader.displayImage(getThumbnailUrl(url), (ImageView) holder.findView(R.id.iv_icon), EmptyDrawable.create(this.context));
		} else {
			((ImageView) holder.findView(R.id.iv_icon)).setImageDrawable(null);
		}
		holder.setText(R.id.tv_num, NumberUtils.integerToString(videoInfo.video_views));
		holder.setText(R.id.tv_video_time, StringUtil.nullToEmpty(TimeUtil.formatDuration(NumberUtils.getIntValue(videoInfo.video_time))));
		// game_time is read as a long and shown as month-day. A null result from DateUtil becomes
		// empty text.
		holder.setText(R.id.tv_time, StringUtil.nullToEmpty(DateUtil.format(NumberUtils.getLongValue(videoInfo.game_time), "MM-dd")));
	}

}
