/*
 * Binds one news row from a NewsEntry, reusing a recycled view when its tag holds a
 * NewsItemViewHolder, or else inflating list_news_item_video_ex and caching its child views in a
 * new holder stored as the view's tag. Each bind then sets every piece of row state: the title,
 * the relative date, the tag icon, the video mask, the title color by read state, a placeholder
 * image followed by an async image load, and the selection checkbox. Every visibility is set on
 * every call, so a recycled row never keeps the previous entry's look. The object holds no state
 * between calls.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.utils.TimeUtils;

public class MsgNewsItem {
	/**
	 * Holds the child views that are found once at inflate time, so rebinding a recycled row needs
	 * no findViewById calls.
	 */
	static class NewsItemViewHolder {
		ImageView icon;
		TextView title;
		TextView pubDate;
		ImageView videoMask;
		ImageView tagIcon;
		ImageView selectIcon;
		TextView playCount;
	}

	/**
	 * NewsAdapter is in the same package and creates a fresh instance for each row it binds.
	 */
	protected MsgNewsItem() {
	}
	
	/**
	 * The tag is hidden first so that a recycled row never keeps the previous entry's icon. A
	 * isTop of "1" wins over the category, but only when the category is non-empty. Unknown
	 * categories leave the tag hidden.
	 */
	private void updateTagIcon(NewsItemViewHolder holder,
			NewsEntry entry) {
		// 显示tag
		int iconRes = -1;
		holder.tagIcon.setVisibility(View.GONE);
		if (entry != null && !TextUtils.isEmpty(entry.category)) {
			if (!TextUtils.isEmpty(entry.isTop) && entry.isTop.equals("1")) {
				iconRes = R.drawable.set_top;
			} else if (entry.category.equals("活动")) {
				iconRes = R.drawable.icon_activity;
			} else if (entry.category.equals("公告")) {
				iconRes = R.drawable.icon_notice;
			} else if (entry.category.equals("topic")) {
				iconRes = R.drawable.icon_topic;
			}
		}
		if (iconRes != -1) {
			holder.tagIcon.setVisibility(View.VISIBLE);
			holder.tagIcon.setImageResource(iconRes);
		}
	}
	

	public View bindView(Context context, View convertView, NewsEntry entry,
			boolean selectMode, int viewMode) {

		NewsItemViewHolder holder = null;
		// A convertView whose tag is missing or is another holder type is not reused, and a new
		// row is inflated in its place.
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof NewsItemViewHolder) {
			holder = (NewsItemViewHolder) convertView.getTag();
		} else {
			holder = new NewsItemViewHolder();
			convertView = View.inflate(context,
					R.layout.list_news_item_video_ex, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.news_icon_iv);
			holder.title = (TextView) convertView.findViewById(R.id.news_title_tv);
			holder.pubDate = (TextView) convertView
					.findViewById(R.id.news_pub_date_tv);
			holder.videoMask = (ImageView) convertView
					.findViewById(R.id.iv_video_mask);
			holder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.playCount = (TextView) convertView.findViewById(R.id.news_play_cnt_tv);
			convertView.setTag(holder);
		}

		// The entry is dereferenced directly from here on, so callers must pass a non-null entry.
		holder.title.setText(entry.title);
		holder.pubDate.setText(TimeUtils.formatRelativeDate(entry.publicationDate));
		
		updateTagIcon(holder, entry);
		
		// The mask is shown only for the category "video", and the play count is hidden in both
		// branches.
		holder.videoMask.setVisibility(View.GONE);
		if ("video".equals(entry.category)) {
			holder.playCount.setVisibility(View.GONE);
			holder.videoMask.setVisibility(View.VISIBLE);
		} else {
			holder.playCount.setVisibility(View.GONE);
			holder.videoMask.setVisibility(View.GONE);
		}
		
		// Read entries get the dimmed title color only outside select mode. In select mode every
		// title uses the normal color.
		if (entry.isRead && !selectMode) {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.news_list_item_title_readed));
		} else {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.news_list_item_title));
		}

		// The placeholder is set before any load so a recycled row does not show the previous
		// image while loading. It also remains when imageUrl is empty.
		holder.icon.setImageResource(R.drawable.image_default_icon);

		if (!TextUtils.isEmpty(entry.imageUrl)) {
			ImageLoader.getInstance().displayImage(entry.imageUrl, holder.icon);
		}
		
		// The checkbox mirrors entry.isSelected, which NewsAdapter.onItemClick toggles before
		// calling notifyDataSetChanged.
		if (selectMode) {
			holder.selectIcon.setVisibility(View.VISIBLE);
			if (!entry.isSelected) {
				holder.selectIcon
						.setBackgroundResource(R.drawable.chat_checkbox_unchecked);
			} else {
				holder.selectIcon
						.setBackgroundResource(R.drawable.select_icon_red);
			}
		} else {
			holder.selectIcon.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	
	

}
