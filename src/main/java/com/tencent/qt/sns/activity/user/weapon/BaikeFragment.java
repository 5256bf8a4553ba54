/*
 * Shows a two-page weapon list in a ViewPager, with both pages fed the same store items; the
 * second page is switched to power ordering in setStoreData. Two sort buttons switch pages, and
 * page changes restyle the tab indicators. A pull-down on either page asks the hosting
 * BaikeActivity to reload, then stops both spinners and stores the refresh time in KeyValue. A
 * grid popup lists the distinct coin types found in the current store items, and a pick there
 * filters both pages through setCategory.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.db.user.KeyValue;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaikeFragment extends CFFragment {

	@InjectView(viewId = R.id.viewpager)
	private ViewPager viewPager;
	@InjectView(viewId = R.id.btn_default_sort)
	private View defaultSortButton;
	@InjectView(viewId = R.id.btn_power_sort)
	private View powerSortButton;
	@InjectView(viewId = R.id.tag_select_0)
	private View tagSelect0;
	@InjectView(viewId = R.id.tag_select_1)
	private View tagSelect1;
	@InjectView(viewId = R.id.tag_group)
	private ViewGroup tagGroup;
	@InjectView(viewId = R.id.btn_choose)
	private Button chooseButton;
	@InjectView(viewId = R.id.tag_select_text_1)
	private TextView tagSelectText1;
	@InjectView(viewId = R.id.tag_select_text_0)
	private TextView tagSelectText0;

	protected String coinType = "全部货币";
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<StoreItem> storeItems = null;

	/**
	 * Both pages are created with the fragment rather than in setupContent, so listeners and data
	 * can be handed to them before the pager is built.
	 */
	private BaikePageFragment firstPage = new BaikePageFragment();
	private BaikePageFragment secondPage = new BaikePageFragment();
	private Date refreshTime = null;

	public void setOnWeaponItemSelectListener(BaikePageFragment.OnWeaponItemSelectListener listener) {
		firstPage.setOnItemSelectListener(listener);
		secondPage.setOnItemSelectListener(listener);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_weapon_baike;
	}

	@Override
	protected void onContentViewCreated(View mainview) {
		InjectUtil.injectViews(this, mainview);
	}

	/**
	 * Runs after onContentViewCreated has injected the views; every injected field is used here
	 * and would be null otherwise.
	 */
	@Override
	protected void setupContent() {
		super.setupContent();
		fragments = createFragments();
		FragmentManager fm = super.getChildFragmentManager();
		BaikePagerAdapter pagerAdapter = new BaikePagerAdapter(fm,	fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// The page-change listener is attached only below, so the starting tab styling is applied
		// here directly.
		updateTabSelection(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabSelection(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		defaultSortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MtaHelper.traceEvent("默认排序点击次数");
				if(viewPager.getCurrentItem() != 0) {
					viewPager.setCurrentItem(0);}
			}
		});
		powerSortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MtaHelper.traceEvent("威力排序点击次数");
				if(viewPager.getCurrentItem() != 1) {
					viewPager.setCurrentItem(1);	
				}	
			}
		});
		chooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MtaHelper.traceEvent("货币筛选点击次数");
				showCoinTypePopup();
			}
		});

		PullToRefreshBase.OnRefreshListener2<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				FragmentActivity act = getActivity();
				if(act instanceof BaikeActivity) {
					BaikeActivity activity = (BaikeActivity)act;
					activity.loadStoreItems(new CommonCallback<Boolean>() {
						@Override
						public void onResult(boolean succ, Boolean obj) {
							firstPage.finishRefresh();
							secondPage.finishRefresh();
							Date date = saveRefreshTime();
							firstPage.setLastUpdateTime(date);
							secondPage.setLastUpdateTime(date);
						}
					});
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		};
		firstPage.setOnRefreshListener(refreshListener);
		secondPage.setOnRefreshListener(refreshListener);
		// Both pages start with the last stored refresh time, or null if none could be read.
		Date date = loadRefreshTime();
		firstPage.setLastUpdateTime(date);
		secondPage.setLastUpdateTime(date);

		onPopupDismissed();
	}

	/**
	 * The time is kept in refreshTime even when saving to KeyValue throws, so the pages still show
	 * it for this session.
	 */
	private Date saveRefreshTime() {
		Date date = new Date();
		try {
			KeyValue keyValue = new KeyValue("Baikefragment");
			keyValue.setDateValue(date);
			KeyValue.save(keyValue);
		} catch (Exception ex) {
		}
		refreshTime = date;
		return date;
	}
	/**
	 * Storage is read only while nothing is cached. Any exception during the lookup is swallowed
	 * and null is returned, so a later call tries the read again.
	 */
	private Date loadRefreshTime() {
		if(refreshTime == null) {
			try {
				KeyValue keyValue = KeyValue.getByKey("Baikefragment");
				refreshTime = keyValue.getDateValue();
				return refreshTime;
			} catch (Exception ex) {
			}
		}
		return refreshTime;
	}

	/**
	 * List order sets the page index: firstPage is 0 and secondPage is 1. The sort buttons and
	 * updateTabSelection rely on these indexes.
	 */
	protected List<Fragment> createFragments() {
		List<Fragment> items = new ArrayList<Fragment>();
		items.add(firstPage);
		items.add(secondPage);
		return items;
	}

	/**
	 * Both tabs are reset first and then one is highlighted, so any index other than 0 or 1 leaves
	 * both tabs cleared. Index 0 also logs an event, including the initial call from setupContent.
	 */
	private void updateTabSelection(int item) {
		if (item == 0) {
			MtaHelper.traceEvent("武器对比点击");
		}
		tagSelect0.setVisibility(View.GONE);
		tagSelect1.setVisibility(View.GONE);
		tagSelectText0.setTextColor(Color.parseColor("#838382"));
		tagSelectText1.setTextColor(Color.parseColor("#838382"));

		switch (item) {
		case 0:
			tagSelect0.setVisibility(View.VISIBLE);
			tagSelectText0.setTextColor(Color.parseColor("#EA5D32"));
			break;
		case 1:
			tagSelect1.setVisibility(View.VISIBLE);
			tagSelectText1.setTextColor(Color.parseColor("#EA5D32"));
			break;
		}
	}

	/**
	 * The sort flag is set before setData so that the second page can sort the data it receives.
	 * storeItems is kept so the coin popup can list its types.
	 */
	public void setStoreData(List<StoreItem> storeItems, List<String> wepList) {
		this.storeItems = storeItems;
		secondPage.setSortByPower(true);
		firstPage.setData(storeItems, wepList);
		secondPage.setData(storeItems, wepList);
	}
	/**
	 * Puts both pages into their load-failed state.
	 */
	public void refreshPages() {
		firstPage.showLoadFailed();
		secondPage.showLoadFailed();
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

	/**
	 * Any earlier popup is dismissed first, so popupWindow only ever refers to the one that is
	 * showing.
	 */
	private void showCoinTypePopup() {
		dismissPopup();
		PopupWindow popup = createCoinTypePopup();
		if (popup != null) {
			popup.showAsDropDown(tagGroup);
		}
	}

	/**
	 * Example: items with cointype A, B, A give ["全部货币", A, B]. The order of A and B follows the
	 * HashSet and is not fixed. With no store data the list is empty and has no all-currency entry
	 * either.
	 */
	private List<String> buildCoinTypeList() {
		List<String> types = null;
		if (storeItems == null) {
			types = new ArrayList<String>();
		} else {
			Set<String> set = new HashSet<String>();
			// The capacity of size + 1 is an upper bound, covering every item having a distinct
			// type plus the leading entry.
			types = new ArrayList<String>(storeItems.size() + 1);
			types.add("全部货币");
			for (StoreItem item : storeItems) {
				set.add(item.cointype);
			}
			types.addAll(set);
		}
		return types;
	}

	private PopupWindow popupWindow = null;

	private void dismissPopup() {
		if(popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	private PopupWindow createCoinTypePopup() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.popup_weapon_cointype_grid, null);
		GridView gridView = (GridView) view.findViewById(R.id.gridView);

		// A new adapter is filled on each open, so the list reflects whatever storeItems holds at
		// that moment.
		final CoinTypeAdapter adapter = new CoinTypeAdapter();
		adapter.addData(buildCoinTypeList());
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A null item falls back to the all-currency value for filtering. The button text
				// is taken before that fallback, however.
				coinType = adapter.getItem(position);
				String text = BaikeFragment.this.coinType;
				if (null == coinType) {
					coinType = "全部货币";
				}
				// Choosing the all-currency entry shows the generic filter label on the button
				// instead of the entry's own text.
				if ("全部货币".equals(coinType))
					text = "货币筛选";
				chooseButton.setText(text);
				firstPage.setCategory(coinType);
				secondPage.setCategory(coinType);
				// This also fires the dismiss listener and clears popupWindow.
				dismissPopup();
			}
		});

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with focusable and outside-touchable so that a tap
		// outside the popup or the back key closes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				onPopupDismissed();
			}
		});
		return popupWindow;
	}

	private void onPopupDismissed() {

	}

	/**
	 * The row layout comes from the ContentView annotation, and the label field is injected into
	 * that row.
	 */
	@ContentView(layoutId = R.layout.store_house_cointype_grid_item)
	public static class CategoryItemViewHolder extends
			BaseViewHolder {
		@InjectView(viewId = R.id.textView1)
		TextView label;
	}

	/**
	 * This is an inner class so it can read the fragment's current coinType. The row that equals
	 * the current coinType is highlighted, which is the all-currency row until something else is
	 * chosen.
	 */
	class CoinTypeAdapter extends ListAdapter<CategoryItemViewHolder, String> {
		@Override
		public void bindView(CategoryItemViewHolder holder, String data,
				int position) {
			holder.label.setText(data);
			if (data.equals(coinType)) {
				holder.label.setSelected(true);
				holder.label.setTextColor(Color.parseColor("#ED7853"));
			} else {
				holder.label.setSelected(false);
				holder.label.setTextColor(Color.parseColor("#555150"));
			}
		}
	}

	/**
	 * The pager keeps the given list as is and reports its size as the page count, so both pages
	 * stay as the very instances that BaikeFragment configures.
	 */
	private static class BaikePagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public BaikePagerAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		public BaikePagerAdapter(FragmentManager fm) {
			super(fm);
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
}
