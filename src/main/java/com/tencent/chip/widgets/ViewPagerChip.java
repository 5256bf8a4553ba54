/*
 * GroupViewChip that shows its non-indicator children as pages of a ViewPager. The normal add path
 * gives those children no view. Instead, the adapter calls addChild and adds the chip's view when
 * the pager instantiates that page. getCount rebuilds the adapter's page list from getChildren,
 * and instantiateItem and getPageTitle index that list, so they depend on getCount having run
 * first. Removing children notifies the adapter so the pager recounts.
 */
package com.tencent.chip.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.chip.GroupViewChip;
import com.tencent.chip.R;
import com.tencent.chip.ViewChip;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 所有children views均会被添加到{@link android.support.v4.view.PagerAdapter}。所有的Indicator
 * 会被添加到R.id.indicator容器中
 */
public class ViewPagerChip extends GroupViewChip {

    public static class BuildParams extends GroupViewChip.BuildParams {

        private String pagerName;

        public BuildParams() {
        }

        public BuildParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            TypedArray a = context
                    .obtainStyledAttributes(attributeSet, R.styleable.ViewPagerChip);
            // pagerName is null when the attribute is absent, and getPageTitle then returns that
            // null.
            pagerName = a.getString(R.styleable.ViewPagerChip__pager_name);
            a.recycle();
        }
    }

    protected class PagerAdapter extends android.support.v4.view.PagerAdapter {

        /**
         * Page chips as rebuilt by getCount; the positions passed to the other adapter methods
         * index into this list.
         */
        private List<ViewChip> chips = new ArrayList<>();

        @Override
        public int getCount() {
            // Children [Indicator, A, B] leave chips as [A, B], so the count is 2 and position 0
            // is A.
            chips.clear();
            chips.addAll(getChildren());
            // remove pager indicator
            for (Iterator<ViewChip> iterator = chips.iterator(); iterator.hasNext(); ) {
                ViewChip chip = iterator.next();
                if (chip instanceof PagerIndicatorChip) {
                    iterator.remove();
                }
            }
            return chips.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is identified by the chip's view itself, which instantiateItem returns as
            // the key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.i("ViewPagerChip", "instantiateItem " + position);
            ViewChip chip = chips.get(position);
            addChild(chip);
            View view = chip.getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the chip stays a child, so the next getCount counts it
            // again.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each page chip must carry ViewPagerChip.BuildParams, otherwise the cast throws.
            ViewPagerChip.BuildParams buildParams = (ViewPagerChip.BuildParams) chips
                    .get(position).getBuildParams();
            return buildParams.pagerName;
        }
    }

    public ViewPagerChip(Context context) {
        this(context, null);
    }

    public ViewPagerChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (this.getLayoutRes() == 0) {
            setLayoutRes(R.layout.view_pager_chip);
        }
        // Created in the constructor so the adapter exists before onViewCreated hands it to the
        // pager and before removeChild notifies it.
        adapter = createAdapter();
    }

    @NonNull
    protected PagerAdapter createAdapter() {
        return new PagerAdapter();
    }

    private PagerAdapter adapter;
    private ViewPager pager;

    public ViewPager getPager() {
        return pager;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // The layout must contain a ViewPager with id pagers; getPager returns null until this
        // line runs.
        pager = (ViewPager) view.findViewById(R.id.pagers);
        pager.setAdapter(adapter);
    }

    @Override
    public boolean removeChild(ViewChip child) {
        boolean result = super.removeChild(child);
        if (result) {
            // Notifies only on a real removal, so the pager rereads getCount and drops the missing
            // page.
            adapter.notifyDataSetChanged();
        }
        return result;
    }

    @Override
    public void removeAllChildren() {
        super.removeAllChildren();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ViewGroup getChildContainer(ViewChip child) {
        if (child instanceof PagerIndicatorChip) {
            // Looks up the indicator container in this chip's view on every call, so the view must
            // already exist.
            return (ViewGroup) getView().findViewById(R.id.indicator);
        } else {
            return super.getChildContainer(child);
        }
    }

    @Override
    protected void addChildView(ViewGroup container, ViewChip child, View view) {
        // Non-indicator children get no view here; instantiateItem attaches their views to the
        // pager instead.
        if(child instanceof PagerIndicatorChip) {
            super.addChildView(container, child, view);
        }
    }

    @Override
    protected void removeChildView(ViewGroup container, ViewChip child, View view) {
        // Non-indicator views are detached by destroyItem in the adapter, not by the group's
        // remove path.
        if(child instanceof PagerIndicatorChip) {
            super.removeChildView(container, child, view);
        }
    }
}
