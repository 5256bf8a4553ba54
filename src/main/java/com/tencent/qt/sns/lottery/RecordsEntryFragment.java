/*
 * Hosts two record pages in a ViewPager: page 0 is a UserRecordsFragment and page 1 a
 * MyRecordsFragment, reached by swiping or by tapping two tab labels. onContentViewCreated injects
 * the views, and setupContent then builds the adapter on the child fragment manager, links page
 * changes to updateTabs and wires the tab clicks. The adapter creates each page lazily.
 * getFragmentAt looks pages up in the fragment manager by the pager's tag scheme, so refresh
 * reaches whatever instances the manager currently holds.
 */
package com.tencent.qt.sns.lottery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.HashMap;
import java.util.Map;

public class RecordsEntryFragment extends CFFragment{
	/**
	 * Assigned in setupContent and null before it, so refresh cannot run earlier.
	 */
	RecordsPagerAdapter pagerAdapter;

	@InjectView(viewId = R.id.viewpager)
	ViewPager viewPager;

	@InjectView(viewId = R.id.tab_mine)
	TextView mineTab;
	
	@InjectView(viewId = R.id.tab_others)
	TextView othersTab;
	
	@InjectView(viewId = R.id.tab_select_0)
	ImageView indicatorFirst;
	
	@InjectView(viewId = R.id.tab_select_1)
	ImageView indicatorSecond;

	/**
	 * Only valid once setupContent has set pagerAdapter. The casts require page 0 to stay
	 * UserRecordsFragment and page 1 to stay MyRecordsFragment. A page not yet added is null and
	 * skipped.
	 */
	public void refresh(){
		UserRecordsFragment userRecordsFragment = (UserRecordsFragment) pagerAdapter.getFragmentAt(0);
		if(userRecordsFragment != null)
			userRecordsFragment.refresh();
		
		MyRecordsFragment myRecordsFragment = (MyRecordsFragment) pagerAdapter.getFragmentAt(1);
		if(myRecordsFragment != null)
			myRecordsFragment.refresh();
	}
	
	static class RecordsPagerAdapter extends FragmentPagerAdapter{
		/**
		 * Lazily filled cache indexed by page position; its length of two is also the page count
		 * reported by getCount.
		 */
		private Fragment[] fragments;
		private FragmentManager fragmentManager;
		private Map<Integer, String> fragmentTags = new HashMap<Integer, String>();

		public RecordsPagerAdapter(FragmentManager fm) {
			super(fm);
			// Kept so getFragmentAt queries the same manager that the superclass adds pages to.
			this.fragmentManager = fm;
			fragments = new Fragment[2];
		}

		@Override
		public Fragment getItem(int pos) {
			// The array means a second request for the same position returns the existing instance
			// instead of building a new one; a position outside 0..1 throws
			// ArrayIndexOutOfBoundsException.
			Fragment fragment = fragments[pos];
			if(fragment == null){
				fragment = createFragment(pos);
				fragments[pos] = fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if(item instanceof Fragment){
				String tag = ((Fragment)item).getTag();
				fragmentTags.put(position, tag);
			}
			return item;
		}
		
		
		/**
		 * Position 0 gives a UserRecordsFragment and 1 a MyRecordsFragment, each with an empty
		 * arguments Bundle; any other position, or an exception during construction, returns null.
		 */
		private Fragment createFragment(int pos) {
			try {
				CFFragment fragment = null;
				if(pos == 0){
					fragment = new UserRecordsFragment();
					fragment.setArguments(new Bundle());
					return fragment;
				}else if(pos == 1){
					fragment = new MyRecordsFragment();
					fragment.setArguments(new Bundle());
					return fragment;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Resolves the page through the fragment manager, not the array, so a page the manager
		 * restored on its own is still found; if no fragment carries that tag the result is null.
		 */
		public Fragment getFragmentAt(int pos) {
			String tag = tagForPosition(pos);
			return tag == null ? null : fragmentManager.findFragmentByTag(tag);
		}
		
		// tag under which FragmentPagerAdapter registers its fragments
		private String tagForPosition(int pos) {
			return "android:switcher:" + R.id.viewpager + ":" + pos;
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_records_entry;
	}

	@Override
	protected void onContentViewCreated(View contentView) {
		InjectUtil.injectViews(this, contentView);
	}

	@Override
	protected void setupContent() {
		super.setupContent();
		// The child manager ties the pages to this fragment's lifecycle rather than the
		// activity's.
		pagerAdapter = new RecordsPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				updateTabs(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int pos) {
				
			}
		});
		viewPager.setCurrentItem(0);
		
		// mineTab selects page 1 and othersTab page 0, which matches updateTabs highlighting
		// mineTab for page 1.
		mineTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchTab(1);
			}
		});
		
		othersTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchTab(0);
			}
		});
	}

	/**
	 * Tab styling is applied here directly as well as from onPageSelected, so when the page
	 * actually changes, updateTabs runs twice and its tracking event is logged twice.
	 */
	private void switchTab(int pos) {
		viewPager.setCurrentItem(pos);
		updateTabs(pos);
	}

	/**
	 * Page 0 colours othersTab orange and marks the first indicator; page 1 colours mineTab orange
	 * and marks the second. Each of these traces one tracking event, and other positions change
	 * nothing.
	 */
	private void updateTabs(int pos) {
		if(pos == 0){
			mineTab.setTextColor(getResources().getColor(R.color.lottery_text_gray));
			othersTab.setTextColor(getResources().getColor(R.color.lottery_text_dark_orange));
			indicatorFirst.setBackgroundResource(R.drawable.icon_lottery_tab_sel_gray);
			indicatorSecond.setBackgroundResource(R.drawable.icon_lottery_tab);
			MtaHelper.traceEvent("玩家记录点击量");
		}else if(pos == 1){
			mineTab.setTextColor(getResources().getColor(R.color.lottery_text_dark_orange));
			othersTab.setTextColor(getResources().getColor(R.color.lottery_text_gray));
			indicatorSecond.setBackgroundResource(R.drawable.icon_lottery_tab_sel_gray);
			indicatorFirst.setBackgroundResource(R.drawable.icon_lottery_tab);
			MtaHelper.traceEvent("我的记录点击量");
		}
	}
}
