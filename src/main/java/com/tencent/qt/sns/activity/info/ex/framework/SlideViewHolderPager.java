/*
 * Shows up to five items in an auto-scrolling banner pager with a page indicator and opens the
 * item the user taps. createView inflates the layout, and initViews sizes the pager from screen
 * width and builds the adapter, AutoScrollPager and tap handler; before that, adapter is null and
 * bindItems does nothing. bindItems feeds items, auto-scrolls only for two or more, hides the
 * container when empty and installs a listener that reports the click before performing it.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.util.AutoScrollPager;
import com.tencent.qt.sns.activity.info.ex.framework.util.BaseViewpager;
import com.tencent.qt.sns.activity.info.ex.framework.util.InfoReportHelper;
import com.tencent.qt.sns.activity.info.ex.framework.util.PageControlView;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.util.List;

public class SlideViewHolderPager extends SlideViewHolder
{
	/**
	 * Held by reference: setTitles edits the caller's list in place, e.g. ["News"] becomes
	 * ["News/推广"], and the click report reads this field at tap time.
	 */
	protected List<String> titles;
	
	private Context context;
	
	private View container;
	private BaseViewpager viewPager;
	private PageControlView pageIndicator;
	private AutoScrollPager autoScrollPager;
	private BaseSlideAdapter adapter;
	private Listener listener;
	
	protected int getLayoutResId()
	{
		return R.layout.layout_info_ads_slide;
	}
	
	protected float getAspectRatio()
	{
		// Pager height is screen width times this, rounded: 1080 px wide gives 428.625, so 429 px.
		return 0.396875f;
	}
	
	@Override
	public View createView(Context context, ViewGroup container)
	{
		this.context = context;
		View rootView = LayoutInflater.from(context).inflate(getLayoutResId(), container, false);
		initViews(rootView);
		return rootView;
	}
	
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}
	
	private void notifyListener(BaseInfoItem item)
	{
		if (this.listener != null)
			this.listener.onItemClick(item);
	}
	
	protected void initViews(View rootView)
	{
		this.container = rootView.findViewById(R.id.container_view);
		this.viewPager = (BaseViewpager) this.container.findViewById(R.id.viewpager);
		ViewGroup.LayoutParams layoutParams = this.viewPager.getLayoutParams();
		layoutParams.height = Math.round(DeviceUtils.getScreenWidth(context) * getAspectRatio());
		this.viewPager.setOnSingleTouchListener(new BaseViewpager.OnSingleTouchListener()
		{
			@Override
			public void onSingleTouch()
			{
				// Maps the pager position onto a real item index, e.g. position 7 with 3 real
				// items gives index 1.
				int index = viewPager.getCurrentItem() % adapter.getRealCount();
				BaseInfoItem item = adapter.getItemAt(index);
				if (null != item)
					notifyListener(item);
			}
		});
		
		this.adapter = new BaseSlideAdapter(context);
		this.pageIndicator = (PageControlView) this.container.findViewById(R.id.pager_indicator);
		this.autoScrollPager = new AutoScrollPager(viewPager, pageIndicator);
		this.autoScrollPager.setAdapter(adapter);
		updateContainerVisibility();
	}
	
	protected void updateContainerVisibility()
	{
		if (this.container != null && this.adapter != null)
		{
			this.container.setVisibility(adapter.hasNoItems() ? View.GONE : View.VISIBLE);
		}
	}
	
	@Override
	public void setTitles(List<String> titles)
	{
		this.titles = titles;
		if (this.titles != null && this.titles.size() > 0)
		{
			String value = String.format("%s/%s", this.titles.get(0), "推广");
			this.titles.set(0, value);
		}
	}
	
	@Override
	public void bindItems(List<BaseInfoItem> items)
	{
		if (this.adapter != null)
		{
			if (items != null)
				this.adapter.setItems(items.subList(0, Math.min(items.size(), 5)));
			else
				this.adapter.setItems(null);
			// Runs after setItems so hasMultiplePages sees the new count; the container is then
			// shown or hidden for it.
			updateAutoScroll();
			updateContainerVisibility();
			// Replaced on every bind; the tap is reported with zone, titles and item fields before
			// the item handles the click itself.
			setListener(new Listener()
			{
				
				@Override
				public void onItemClick(BaseInfoItem item)
				{
					InfoReportHelper.reportInfoClick(ZoneManager.getInstance().getCurrentZone(), titles, item.getTitle(), item.getType(), item.getReportUrl(), item.getDescription());
					item.performClick(context);
				}
			});
		}
	}
	
	protected void startAutoScroll()
	{
		if (this.autoScrollPager != null && hasMultiplePages())
			this.autoScrollPager.start();
	}
	
	protected void stopAutoScroll()
	{
		if (this.autoScrollPager != null)
			this.autoScrollPager.stop();
	}
	
	protected boolean hasMultiplePages()
	{
		// One item or none is a single page, so auto-scroll is stopped rather than started.
		return this.adapter != null && this.adapter.getRealCount() >= 2;
	}
	
	protected void updateAutoScroll()
	{
		if (this.hasMultiplePages())
		{
			startAutoScroll();
		}
		else
		{
			stopAutoScroll();
		}
	}
	
	public interface Listener
	{
		/**
		 * item 点击事件
		 */
		public void onItemClick(BaseInfoItem item);
	}
	
}
