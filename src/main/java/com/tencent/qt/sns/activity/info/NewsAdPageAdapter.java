/*
 * Pager adapter for the ad carousel, backed by its own list of NewsAdsInfo items, which are also
 * NewsEntry instances. setAds replaces the contents and keeps at most five items. Each page
 * inflates list_news_ad and shows the tag text only when both tagType and tagText are set. It then
 * loads the image. The page view itself is the key object, tagged with its position.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.data.NewsAdsInfo;

import java.util.ArrayList;
import java.util.List;

public class NewsAdPageAdapter extends PagerAdapter {
	List<NewsAdsInfo> ads;
	Context context;
	public NewsAdPageAdapter(Context context) {
		this.context = context;
		ads = new ArrayList<NewsAdsInfo>();
	}
	
	@Override
	public int getCount() {
		return ads.size();
	}
	
	public List<NewsAdsInfo> getAds() {
		return ads;
	}
	
	public void setAds(List<NewsAdsInfo> datas) {
		// The old contents are dropped even when datas is null or empty, leaving zero pages.
		ads.clear();
		
		if (datas != null && datas.size() != 0) {
			if(datas.size() > 5){//限制资讯的轮播条数只能有5条
				// This trims the passed list itself. A caller's list of 8 is left with 5 items,
				// and those same 5 are copied here.
				datas.subList(5, datas.size()).clear();
			}
			ads.addAll(datas);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated view, so identity is enough to match a page to its
		// key.
		return view == object;
	}
	
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = View.inflate(context, R.layout.list_news_ad, null);
		container.addView(convertView, 0);
		
		NewsEntry entry = null;
		
		// A position past the list leaves entry null, and the page then shows with the tag hidden
		// and no image loaded.
		if(position < ads.size())
			entry = ads.get(position);
		
		ImageView news_icon_iv = (ImageView) convertView
				.findViewById(R.id.news_icon_iv);
		
		TextView tag = (TextView)convertView.findViewById(R.id.tv_tag);
		
		if(entry == null || TextUtils.isEmpty(entry.tagType) || TextUtils.isEmpty(entry.tagText)){
			tag.setVisibility(View.GONE);
		}else{
			tag.setText(entry.tagText);
			tag.setVisibility(View.VISIBLE);
		}
		
		if(entry != null && !TextUtils.isEmpty(entry.imageUrl)){
			ImageLoader.getInstance().displayImage(entry.imageUrl, news_icon_iv);
		}
		
	    convertView.setTag(position);
		return convertView;
	}
}
