/*
 * Extends NewsFragmentEx with an ad carousel shown as a list header. onTitleSet creates a
 * NewsAdsView and adds it to the list. onAdsLoaded then passes the base-class ads into that view.
 * For the "资讯" title only, it asks NewsLoader for more ads when fewer than five arrived.
 * NewsLoadCallback appends those extra ads to the first batch on the main looper. onDestroy
 * removes the header and releases it.
 */
package com.tencent.qt.sns.activity.info;

import com.tencent.common.downloader.Downloader;
import com.tencent.qt.sns.activity.info.data.NewsAdsInfo;
import com.tencent.qt.sns.activity.info.data.NewsLoader;
import com.tencent.qt.sns.activity.info.views.NewsAdsView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示资讯列表的Fragment
 */
public class NewsAdFragment extends NewsFragmentEx {

	/**
	 * Null before onTitleSet and after onDestroy, so each use of it checks for null first.
	 */
	NewsAdsView adsView;
	private NewsLoader newsLoader;
	/**
	 * The first batch from onAdsLoaded. The callback merges against this field and never writes it
	 * back.
	 */
	private List<NewsAdsInfo> ads;
	private NewsLoadCallback adsLoadCallback;
	/**
	 * The loader and the ads callback exist only for the "资讯" title. onAdsLoaded checks the
	 * same title before touching newsLoader.
	 */
	@Override
	protected void setupContent() {
		super.setupContent();
		if("资讯".equals(this.title)){
			newsLoader = new NewsLoader();
			adsLoadCallback = new NewsLoadCallback();
		}
	}

	@Override
	protected void onAdsLoaded(List<NewsAdsInfo> data) {
		ads = data;
		if (adsView != null) {
			adsView.setAds(data);
		}
		
		if("资讯".equals(this.title) && (data == null || data.size() < 5)){//第一次加载5个求不够就自动拉取一次
			newsLoader.queryAdsList(true,adsLoadCallback);
		}
	}

	/**
	 * Nulling the field after release makes later onAdsLoaded calls and pending callbacks skip the
	 * view.
	 */
	private void removeAdsView() {
		if (adsView != null) {
			listView.removeHeaderView(adsView);
			adsView.release();
			adsView = null;
		}
	}

	@Override
	protected void onTitleSet(String t) {
		super.onTitleSet(t);
		// A new header is created each time a title is set.
		adsView = new NewsAdsView(getActivity(), title);
		listView.addHeaderView(adsView);
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		removeAdsView();
	}

	
	
	public class NewsLoadCallback implements NewsLoader.GetAdsListListener {

		@Override
		public void onAdsLoaded(final Downloader.ResultCode resultCode, final List<NewsAdsInfo> ads) {
			// Only local or successful results update the carousel, and any other result code is
			// ignored.
			if (Downloader.ResultCode.FROM_LOCAL == resultCode || Downloader.ResultCode.SUCCESS == resultCode) {
				postToMainLooper(new Runnable() {
					@Override
					public void run() {
						if(ads != null && ads.size() > 0){
							// The merged list is the first batch followed by the new ads. For
							// example, 3 cached plus 4 loaded gives 7 items handed to the view.
							List<NewsAdsInfo> list = new ArrayList<NewsAdsInfo>();
							if(NewsAdFragment.this.ads != null)
								list.addAll(NewsAdFragment.this.ads);
							list.addAll(ads);
							if (adsView != null) {
								adsView.setAds(list);
							}
						}
					}
				});
			}
		}
	}
}
