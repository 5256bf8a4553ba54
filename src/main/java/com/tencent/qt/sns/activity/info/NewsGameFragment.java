/*
 * News list fragment that adds a game ad view as list header when a title is set and refreshes it
 * with each news refresh.
 */
package com.tencent.qt.sns.activity.info;

public class NewsGameFragment extends NewsFragmentEx {
	GameAdView adView;
	
	@Override
	protected void setupContent() {
		super.setupContent();
	}
	
	@Override
	protected void refreshNews(boolean useCache) {
		super.refreshNews(useCache);

		if (adView != null) {
			adView.refresh();
		}
	}
	
	@Override
	protected void onTitleSet(String title) {
		super.onTitleSet(title);

        adView = new GameAdView(getActivity(), 1);
		listView.addHeaderView(adView);
	}

}
