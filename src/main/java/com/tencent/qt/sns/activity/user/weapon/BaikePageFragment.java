/*
 * Shows a searchable, pull-to-refresh grid of store items, filtered by coin type and sorted either
 * by tag then name or by power. setData stores the item list and category list, clears the search
 * box and calls refreshList, which runs filterItems (keyword, category, then sort via
 * getComparator) and either hands the result to the adapter or shows the empty layout with a
 * message. Views are injected in onContentViewCreated and wired in setupContent, and
 * showEmptyState only changes visibility once gridView exists. A tap on an item's image goes to
 * the registered listener, or opens the detail screen if none is set. A scroll listener fades the
 * back-to-top arrow in and out based on the first visible row.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.alg.util.HanziToPinyin;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaikePageFragment extends CFFragment {

	public static interface OnWeaponItemSelectListener
	{
		public void onItemSelected(StoreItem item);
	}
	
	/**
	 * Gives some category names a fixed index into weaponTagDrawables; any other category falls
	 * back to its position in categories (see getCategoryBackground). The fixed indexes use only 0
	 * to 6 of the 8 drawables.
	 */
	private static Map<String, Integer> categoryIndexMap = new HashMap<String, Integer>();
	
	static
	{
		categoryIndexMap.put("步枪", 0);
		categoryIndexMap.put("机枪", 3);
		categoryIndexMap.put("狙击枪", 5);
		categoryIndexMap.put("散弹枪", 6);
		categoryIndexMap.put("副武器", 2);
		categoryIndexMap.put("冲锋枪", 4);
		categoryIndexMap.put("近战武器", 1);
	}
	/**
	 * Set only by showLoadFailed and never cleared here, so from then on any empty list shows the
	 * network-failure message.
	 */
	private boolean loadFailed = false;

	/**
	 * Tagged items come first (new before hot, via compareTags). After that, names whose
	 * lowercased first character is an ASCII letter or digit sort before all others and are
	 * compared by raw name; the rest are compared by their pinyin. For example, "AK47" sorts
	 * before a name that starts with a Chinese character.
	 */
	private static class CompareByDefault implements Serializable, Comparator<StoreItem> {

		public int compare(StoreItem o1, StoreItem o2) {
			int r = compareTags(o1.tag, o2.tag);
			if (r != 0)
				return r;

			char v1 = o1.name.toLowerCase().charAt(0);
			char v2 = o2.name.toLowerCase().charAt(0);

			if (isAlphanumeric(v1) && isAlphanumeric(v2)) {
				// 如果都是英数,按英数排
				return o1.name.compareTo(o2.name);
			} else if (isAlphanumeric(v1))
				return -1;
			else if (isAlphanumeric(v2))
				return 1;

			String p1 = HanziToPinyin.toPinyin(o1.name);
			String p2 = HanziToPinyin.toPinyin(o2.name);

			return p1.compareTo(p2);
		}
	}

	/**
	 * Accepts only ASCII a-z and 0-9; callers lowercase first, so uppercase first letters also
	 * count.
	 */
	private static boolean isAlphanumeric(char v) {
		return (v <= 'z' && v >= 'a') || (v <= '9' && v >= '0');
	}

	/**
	 * Items with a non-empty power sort first, by descending numeric power; a power that fails to
	 * parse counts as 0. Ties are broken by putting alphanumeric-start names first, otherwise by
	 * pinyin. Two items with empty power compare equal.
	 */
	private static class CompareByPower implements Serializable, Comparator<StoreItem> {

		public int compare(StoreItem o1, StoreItem o2) {
			if (!StringUtil.isEmpty(o1.power) && !StringUtil.isEmpty(o2.power)) {
				int v1 = 0;
				try {
					v1 = Integer.parseInt(o1.power);
				} catch (Exception e) {
					;
				}
				int v2 = 0;
				try {
					v2 = Integer.parseInt(o2.power);
				} catch (Exception e) {
					;
				}
				// v2 - v1 gives descending order: powers "120" and "95" give 95 - 120 = -25, so
				// the 120 item comes first.
				if (v2 != v1)
					return v2 - v1;

				// 战斗力相同,按名称排序
				String p1 = HanziToPinyin.toPinyin(o1.name);
				String p2 = HanziToPinyin.toPinyin(o2.name);

				char c1 = o1.name.toLowerCase().charAt(0);
				char c2 = o2.name.toLowerCase().charAt(0);
				if (isAlphanumeric(c1) && isAlphanumeric(c2)) {
					// 如果都是英数,按英数排
					return p1.compareTo(p2);
				} else if (!isAlphanumeric(c1) && !isAlphanumeric(c2)) {
					// 如果都是中文,按中文排
					return p1.compareTo(p2);
				} else if (isAlphanumeric(c1))
					return -1;
				else if (isAlphanumeric(c2))
					return 1;
				else
					return p1.compareTo(p2);
			} else if (StringUtil.isEmpty(o1.power) && StringUtil.isEmpty(o2.power))
				return 0;
			else if (!StringUtil.isEmpty(o2.power))
				// 战斗力存在的放前面
				return 1;
			else
				return -1;
		}
	}

	@ContentView(layoutId = R.layout.listitem_weapon_baike)
	public static class DataViewHolder extends BaseViewHolder {
		@InjectView(viewId = R.id.imageView)
		RoundedImageView image;
		@InjectView(viewId = R.id.grid_textView1)
		TextView nameText;
		@InjectView(viewId = R.id.grid_textView2)
		TextView priceText;

		@InjectView(viewId = R.id.item_category)
		TextView categoryText;

		@InjectView(viewId = R.id.icon_tag)
		ImageView tagIcon;
	}

	class WeaponListAdapter extends ListAdapter<BaikePageFragment.DataViewHolder, StoreItem> {
		public void bindView(final BaikePageFragment.DataViewHolder holder, final StoreItem item,
				int position) {

			// Clears the image left over from the cell's previous item before the new image loads.
			holder.image.setImageDrawable(null);

			TGPImageLoader.displayImage(item.getUrl(), holder.image, R.drawable.image_default_icon);

			// The concatenation shows a null name as the text "null" instead of passing null to
			// setText.
			holder.nameText.setText("" + item.name);

			holder.categoryText.setText(item.category);

			int index = getCategoryBackground(item.category);

			holder.categoryText.setBackgroundResource(index);

			// Visibility is reset on every bind so that a reused cell only shows the icon for
			// "new" or "hot" tags.
			holder.tagIcon.setVisibility(View.VISIBLE);
			if ("new".equals(item.tag)) {
				holder.tagIcon.setImageResource(R.drawable.icon_tag_new);
			} else if ("hot".equals(item.tag)) {
				holder.tagIcon.setImageResource(R.drawable.icon_tag_hot);
			} else {
				holder.tagIcon.setVisibility(View.GONE);
			}

			// Only the image is clickable, not the whole cell.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(item);;
				}
			});

			holder.priceText.setText(String.format("货币种类:%s", item.cointype));
		}

		/**
		 * Any exception while building a row yields a blank view. CFContext.getContext() is used when
		 * parent is null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				return super.getView(position, convertView, parent);
			} catch (Exception e) {
			}
			return new View(parent == null ? CFContext.getContext() : parent.getContext());
		}

		/**
		 * Uses the fixed mapping first. Otherwise it uses the value's index in categories, modulo
		 * the 8 drawables; an unknown value or a null category list gets the first drawable.
		 * Example: a category at index 9 gives 9 % 8 = 1, which is weapon_tag_02.
		 */
		private int getCategoryBackground(String value) {
			Integer index = categoryIndexMap.get(value);
			final int[] weaponTagDrawables = BaikePageFragment.weaponTagDrawables;

			if (index != null)
			{
				return weaponTagDrawables[index];
			}
			else
			{
				if (categories == null)
					return weaponTagDrawables[0];
				
				int i = categories.indexOf(value);
				if ( i < 0)
					i = 0;
				
				i = i % weaponTagDrawables.length;
				
				return weaponTagDrawables[i];
			}

		}

	}

	private static final int[] weaponTagDrawables = {
		R.drawable.weapon_tag_01,
		R.drawable.weapon_tag_02,
		R.drawable.weapon_tag_03,
		R.drawable.weapon_tag_04,
		R.drawable.weapon_tag_05,
		R.drawable.weapon_tag_06,
		R.drawable.weapon_tag_07,
		R.drawable.weapon_tag_08,
		};

	/**
	 * Null until setupContent; showEmptyState and the arrow's click handler check for this.
	 */
	public GridView gridView;
	@InjectView(viewId = R.id.empty_layout)
	private ViewGroup emptyLayout;
	@InjectView(viewId = R.id.empty_text)
	private TextView emptyText;
	@InjectView(viewId = R.id.searchEditText)
	private ClearEditText searchEditText;

	@InjectView(viewId = R.id.pull_refresh_scrollview)
	private PullToRefreshGridView pullRefreshGridView;

	@InjectView(viewId = R.id.iv_cursor)
	private ImageView cursorView;

	private OnWeaponItemSelectListener itemSelectListener;
	private WeaponListAdapter adapter = new WeaponListAdapter();
	/**
	 * Null means no data has arrived yet, which is different from an empty list; refreshList
	 * relies on this to choose between hiding the empty view and showing a message.
	 */
	private List<StoreItem> items = null;

	private String searchKeyword = null;

	private List<String> categories = null;
	
	/**
	 * This default value, like an empty string, disables coin-type filtering in matchesCategory.
	 */
	protected String category = "全部货币";
	private boolean sortByPower = false;

	public void setOnItemSelectListener(OnWeaponItemSelectListener listener) {
		this.itemSelectListener = listener;
	}

	public boolean isSortByPower() {
		return this.sortByPower;
	}

	public void setSortByPower(boolean v) {
		this.sortByPower = v;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_weapon_page_baike;
	}

	@Override
	protected void onContentViewCreated(View v) {
		InjectUtil.injectViews(this, v);
	}

	/**
	 * Passed to the pull view only in setupContent, so it must be set before the content is set
	 * up.
	 */
	private PullToRefreshBase.OnRefreshListener2 refreshListener = null;

	private ILoadingLayout loadingLayout = null;
	private Date lastUpdateTime = null;

	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2 listener) {
		this.refreshListener = listener;
	}

	@Override
	protected void setupContent() {
		super.setupContent();

		searchEditText.setHintDispearedWhenEntering(true);

		gridView = pullRefreshGridView.getRefreshableView();
		gridView.setAdapter(adapter);

		// Every edit lowercases the keyword and refreshes the list. beforeTextChanged also logs a
		// tracking event on each edit.
		this.searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				MtaHelper.traceEvent("搜索框点击次数");
			}

			@Override
			public void afterTextChanged(Editable s) {
				MtaHelper.traceEvent("武器搜索");
				// Lowercased to match the lowercased names in filterItems, so search ignores case.
				searchKeyword = s.toString().toLowerCase();
				refreshList();
			}
		});

		this.gridView.setOnScrollListener(scrollListener);

		cursorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (gridView != null) {
					gridView.setSelection(0);
					gridView.smoothScrollToPosition(0);
				}
			}
		});

		pullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout = pullRefreshGridView.getLoadingLayoutProxy(true, false);
		loadingLayout.setRefreshingLabel("加载中...");
		loadingLayout.setPullLabel("向下拉刷新");
		loadingLayout.setReleaseLabel("释放刷新");
		pullRefreshGridView.setOnRefreshListener(refreshListener);

		// Applies a time that was set before loadingLayout existed; setLastUpdateTime keeps the
		// time even when the layout is null.
		setLastUpdateTime(lastUpdateTime);

		refreshList();
	}

	/**
	 * A null time is ignored, and the previous time and label stay in place.
	 */
	public void setLastUpdateTime(Date time) {
		if (time != null) {
			lastUpdateTime = time;
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd  HH:mm");
			String dateString = formatter.format(time);
			if (this.loadingLayout != null)
				this.loadingLayout.setLastUpdatedLabel("上次更新：" + dateString);
		}
	}

	public void finishRefresh() {
		if (pullRefreshGridView != null) {
			pullRefreshGridView.onRefreshComplete();
		}
	}

	/**
	 * A registered listener takes precedence; otherwise the item's detail screen is opened by its
	 * code.
	 */
	protected void onItemClick(StoreItem item) {
		if (itemSelectListener != null)
			itemSelectListener.onItemSelected(item);
		else
			WeaponDetailActivity.startByCode(getActivity(), item.code, true);
	}

	public void setCategory(String category) {
		this.category = category;

		refreshList();
	}

	public void setData(List<StoreItem> items, List<String> categories) {
		this.items = items;
		this.categories = categories;
		// Clearing the box also resets searchKeyword through the text watcher once the watcher is
		// attached.
		if (searchEditText != null)
			searchEditText.setText("");
		refreshList();
	}

	/**
	 * Keeps items whose lowercased name contains the keyword (or all items if there is no keyword)
	 * and whose coin type passes matchesCategory, then sorts the copy. The stored items list is
	 * left unchanged.
	 */
	private List<StoreItem> filterItems() {
		List<StoreItem> dest = null;
		if (this.items == null)
			dest = new ArrayList<StoreItem>();
		else {
			dest = new ArrayList<StoreItem>(this.items.size());
			for (StoreItem item : this.items) {
				if (!(StringUtil.isEmpty(this.searchKeyword) || item.name.toLowerCase().contains(
						this.searchKeyword)))
					continue;

				boolean matches = matchesCategory(item);
				if (matches)
					dest.add(item);
			}

			Collections.sort(dest, getComparator());
		}
		return dest;
	}

	private boolean matchesCategory(StoreItem item) {
		// Uses a substring test on the category string, so a category text that contains an item's
		// coin type matches that item.
		return (StringUtil.isEmpty(this.category) || this.category.equals("全部货币") || this.category
				.contains(item.cointype));
	}

	protected Comparator<StoreItem> getComparator() {
		return isSortByPower() ? new CompareByPower() : new CompareByDefault();
	}

	/**
	 * Two empty tags are equal; otherwise a null tag sorts after any other. Then new comes before
	 * hot, and hot before anything else. Example: "" vs "new" returns 1, so the new item comes
	 * first.
	 */
	private static int compareTags(String t1, String t2) {
		if (StringUtil.isEmpty(t1) && StringUtil.isEmpty(t2))
			return 0;

		if (t1 == null)
			return 1;
		else if (t2 == null)
			return -1;

		if (t1.equals(t2))
			return 0;

		if (t1.equals(StoreItem.TAG_NEW))
			return -1;
		else if (t2.equals(StoreItem.TAG_NEW))
			return 1;

		if (t1.equals(StoreItem.TAG_HOT))
			return -1;
		else if (t2.equals(StoreItem.TAG_HOT))
			return 1;

		return 0;

	}

	/**
	 * With no data or no activity, the empty view is hidden instead of shown, unless loading
	 * failed before any data arrived.
	 */
	private void refreshList() {
		if (this.items == null && loadFailed && getActivity() != null) {
			showEmptyState(true, "您的网络不太给力，换个地方试试吧");
			return;
		}
		if ((this.items == null) || getActivity() == null) {
			showEmptyState(false, "");
			return;
		}
		List<StoreItem> itemList = filterItems();
		// The empty-list message is chosen by priority: load failure first, then no data without a
		// search, then no search matches.
		if (itemList.isEmpty()) {
			if (loadFailed)
				showEmptyState(true, "您的网络不太给力，换个地方试试吧");
			else if (StringUtil.isEmpty(this.searchKeyword))
				showEmptyState(true, "武器资料是空的");
			else
				showEmptyState(true, "暂无相关查询结果，请重新输入查询结果");
		} else {
			showEmptyState(false, null);

			adapter.setData(itemList);
			if (gridView != null)
				{
				}
		}
	}

	/**
	 * Refreshes only while there is no data; once data exists, the flag only affects a later empty
	 * filter result.
	 */
	public void showLoadFailed() {
		this.loadFailed = true;
		if (this.items == null)
			refreshList();
	}

	/**
	 * Does nothing until gridView is assigned in setupContent. The message is set only when
	 * showing.
	 */
	private void showEmptyState(boolean show, String error) {
		if (gridView != null) {
			gridView.setVisibility(show ? View.GONE : View.VISIBLE);
			emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			if (show) {
				emptyText.setText(error);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * With threshold 10 and range 5: first row 12 gives alpha (12-10)/5 = 0.4, and row 15 or later
	 * gives 1. Scrolling back to row 8 gives 1 - 2/5 = 0.6, and row 5 or earlier gives 0. At full
	 * alpha nothing is recomputed until the first row drops below 10. The arrow is visible only
	 * when alpha is above 0.1.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		private float scrollThreshold = 10;// 滚动阀值，显示或隐藏置顶箭头
		private float scrollRange = 5;// 滚动范围，排除抖动时的快闪
		private float scrollAlpha = 0; // 当前置顶箭头透明度

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

			if (cursorView == null) {
				return;
			}

			if (firstVisibleItem >= scrollThreshold) {
				if (scrollAlpha != 1) {
					scrollAlpha = (firstVisibleItem - scrollThreshold) / scrollRange;
					if (scrollAlpha > 1) {
						scrollAlpha = 1;
					}
					AndroidNewApi.setAlphaCompat(cursorView, scrollAlpha);
				}
			} else {
				if (scrollAlpha != 0) { // 当之前是显示时
					scrollAlpha = 1 - (scrollThreshold - firstVisibleItem) / scrollRange;
					if (scrollAlpha < 0) {
						scrollAlpha = 0;
					}
					AndroidNewApi.setAlphaCompat(cursorView, scrollAlpha);
				}
			}

			if (scrollAlpha > 0.1) {// 当滚动无效范围时，改变置顶箭头的状态
				cursorView.setVisibility(View.VISIBLE);
			} else {
				cursorView.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.searchEditText = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
