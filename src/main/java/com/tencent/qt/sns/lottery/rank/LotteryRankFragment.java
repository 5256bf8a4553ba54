/*
 * Hosts a two-page rank screen: a ViewPager whose pages are the two child rank fragments, plus two
 * tab buttons whose highlight follows the current page. setupContent builds the page list, binds
 * it to a state pager adapter on the child fragment manager, selects page 0, then wires swipes and
 * tab taps to each other. Swipes and taps both end in updateTabs, through the page-change
 * listener. The same two child instances back the pager and refresh(), so a refresh reloads the
 * fragments the user sees.
 */
package com.tencent.qt.sns.lottery.rank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LotteryRankFragment extends CFFragment {

	@InjectView(viewId = R.id.viewpager)
	private ViewPager viewPager;

	@InjectView(viewId = R.id.btn_rich_tab)
	private View richTabButton;

	@InjectView(viewId = R.id.btn_rp_rank)
	private View rpTabButton;

	@InjectView(viewId = R.id.tag_select_0)
	private View selectTag0;

	@InjectView(viewId = R.id.tag_select_1)
	private View selectTag1;

	@InjectView(viewId = R.id.tag_select_text_1)
	private TextView selectTagText1;

	@InjectView(viewId = R.id.tag_select_text_0)
	private TextView selectTagText0;

	/**
	 * Replaced in setupContent by the list from createFragments; until then it is empty.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Both children are created with this fragment and kept for its whole life, so pager pages and
	 * refresh() always reach these same objects.
	 */
	private RichRankFragment richRankFragment = new RichRankFragment();
	private RPRankFragment rpRankFragment = new RPRankFragment();
	private Date date = null;
	
	
	/**
	 * Reloads the rank lists of both child fragments. It leaves the pager and the selected tab as
	 * they are.
	 */
	public void refresh() {
		richRankFragment.refresh();
		rpRankFragment.refresh();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_lottery_rank;
	}

	@Override
	protected void onContentViewCreated(View contentView) {
		InjectUtil.injectViews(this, contentView);
	}

	@Override
	protected void setupContent() {
		super.setupContent();

		// Pages must be bound before setCurrentItem, and updateTabs(0) is called directly because
		// selecting the initial page does not go through the listener registered below.
		fragments = createFragments();
		FragmentManager fm = super.getChildFragmentManager();
		MyFragmentAdapter adapter = new MyFragmentAdapter(fm, fragments);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		updateTabs(0);

		// Fires for swipes and for setCurrentItem calls from the tab buttons, so tab highlighting
		// is updated in this one place.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabs(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		richTabButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the tab of the page already shown does nothing, so no extra page change
				// or tracking event is produced.
				if (viewPager.getCurrentItem() == 0)
					return;
				viewPager.setCurrentItem(0);
			}

		});
		rpTabButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (viewPager.getCurrentItem() == 1)
					return;
				viewPager.setCurrentItem(1);
			}

		});

		initData();
		
	}

	/**
	 * Serves the prebuilt fragments by index instead of creating new ones; getItem and getCount
	 * read the list given to the two-argument constructor.
	 */
	public static class MyFragmentAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragments;

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.fragments = list;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * List order fixes pager positions: index 0 is the rich rank page, index 1 the RP rank page,
	 * matching the tab buttons and updateTabs cases.
	 */
	protected List<Fragment> createFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(richRankFragment);
		fragments.add(rpRankFragment);

		return fragments;
	}

	/**
	 * Resets both tabs to the normal drawable and gray text, then highlights only the selected one
	 * and records a tracking event for it; an index other than 0 or 1 leaves both tabs
	 * unhighlighted. Opening the screen records the page-0 event through the call in setupContent.
	 */
	private void updateTabs(int position) {
		selectTag0.setBackgroundResource(R.drawable.icon_lottery_tab);
		selectTag1.setBackgroundResource(R.drawable.icon_lottery_tab);
		int selectColor = CFContext.getContext().getResources().getColor(R.color.lottery_text_orange);
		int normalColor = CFContext.getContext().getResources().getColor(R.color.lottery_text_gray);
		selectTagText0.setTextColor(normalColor);
		selectTagText1.setTextColor(normalColor);
		switch (position) {
		case 0: {
			MtaHelper.traceEvent("财富榜点击量");
			selectTag0.setBackgroundResource(R.drawable.icon_lottery_tab_selected);
			selectTagText0.setTextColor(selectColor);
		}
			break;
		case 1: {
			selectTag1.setBackgroundResource(R.drawable.icon_lottery_tab_selected);
			selectTagText1.setTextColor(selectColor);
			MtaHelper.traceEvent("人品榜点击量");
		}
			break;
		}
	}

	private void initData() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
