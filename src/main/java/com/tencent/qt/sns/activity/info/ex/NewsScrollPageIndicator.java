/*
 * Tab strip indicator that acts as its own host for CustomScrollPageIndicator. Tab count and
 * current position come from a TabViewPager, and each tab's layout and content come from a
 * TabViewBuilder. Callers set the pager first, then the builder. setTabViewBuilder registers the
 * indicator as host, after which createTab builds one NewsTabView per index. Selecting a tab moves
 * both the indicator and the pager, and a selected tab's filter_name text is drawn fake-bold.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.CustomScrollPageIndicator;

public class NewsScrollPageIndicator extends CustomScrollPageIndicator implements CustomScrollPageIndicator.IndicatorHostInterface {

    /**
     * Source of count and current item; while it is null the indicator reports 0 for both.
     */
    TabViewPager tabViewPager;
    TabViewBuilder tabViewBuilder;
    /**
     * Kept so createTab can construct tab views with the constructor's context.
     */
    Context context;

    public NewsScrollPageIndicator(Context context) {
        super(context);
        this.context = context;
    }

    public NewsScrollPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Implemented by the pager side: the indicator reads the count and position and forwards
     * selection to it.
     */
    public interface TabViewPager {
        int getCount();

        void setCurrentItem(int index, boolean smoothScroll);

        int getCurrentItem();
    }

    /**
     * The layout from getLayoutId is inflated into every NewsTabView, and then bindTab fills it
     * for its index.
     */
    public interface TabViewBuilder {

        void bindTab(View v, int index);

        @LayoutRes
        int getLayoutId();
    }

    @Override
    protected TabView createTab(final int index) {
        // No builder means no tab view. NewsTabView's inflation also reads the builder, so it must
        // be set before any tab is created.
        if (tabViewBuilder == null)
            return null;
        NewsTabView tabView = new NewsTabView(this.context);
        tabView.setIndex(index);
        tabViewBuilder.bindTab(tabView, index);
        return tabView;
    }

    @Override
    public void setCurrentItem(final int index, final boolean smoothScroll) {
        // Updates the indicator first, then forwards to the pager if one is set.
        super.setCurrentItem(index, smoothScroll);
        if (this.tabViewPager != null)
            this.tabViewPager.setCurrentItem(index, smoothScroll);
    }

    public void setTabViewPager(TabViewPager tabViewPager) {
        this.tabViewPager = tabViewPager;
    }

    public void setTabViewBuilder(TabViewBuilder tabViewBuilder) {
        // A missing pager is only logged: the builder is still stored and the host registered, and
        // the count reads 0 until a pager is set.
        if (this.tabViewPager == null)
            TLog.e("NewsScrollPageIndicator","must set pager before set builder");
        this.tabViewBuilder = tabViewBuilder;
        setHost(this);
    }


    public int getCurrentItem() {
        return tabViewPager != null ? tabViewPager.getCurrentItem() : 0;
    }

    @Override
    public int getTotalCount() {
        return tabViewPager != null ? tabViewPager.getCount() : 0;
    }

    /**
     * Inner class, so initView can use the outer indicator's builder.
     */
    public class NewsTabView extends TabView {

        public NewsTabView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        public NewsTabView(Context context) {
            super(context);
            initView();
        }

        private void initView() {
            // Inflates the builder's layout into this view; the builder must be non-null here.
            inflate(getContext(), tabViewBuilder.getLayoutId(), this);
            InjectUtil.inject(this, this);
            setupExtras();
        }

        private void setupExtras() {
        }

        @Override
        protected void setTabSelected(boolean selected) {
            View filterNameView = findViewById(R.id.filter_name);
            // Views without a TextView with id filter_name keep their style.
            if (filterNameView == null || !(filterNameView instanceof TextView)) return;
            ((TextView) filterNameView).getPaint().setFakeBoldText(selected);
        }
    }
}
