/*
 * Hosts the four lottery tabs in a ViewPager fed by LotteryAdapter, with a TitleMoveIndicator for
 * the tab titles and a title-bar button that opens the rules web page. Selecting a tab refreshes
 * that tab's live fragment, which the adapter finds by tag, and records an analytics event. The
 * casts in the page listener depend on the adapter's fixed page order. The activity also
 * implements the exchange and records page callbacks, and both send the pager back to the first
 * tab.
 */
package com.tencent.qt.sns.lottery;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.ui.indicator.TitleMoveIndicator;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.lottery.rank.LotteryRankFragment;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.qtcf.step.CFContext;

/**
 * Must remain the host of LotteryExchangeFragment, which casts its context to ExchangePageCallback
 * when it attaches.
 */
public class LotteryActivity extends TitleBarActivity implements LotteryExchangeFragment.ExchangePageCallback, MyRecordsFragment.RecordsPageCallback {

    @InjectView(viewId = R.id.viewpager)
    private ViewPager viewPager;
    @InjectView(viewId = R.id.title_indicator)
    private TitleMoveIndicator titleIndicator;
    /**
     * Built in initData; the page listener also uses it to reach fragments that already exist.
     */
    private LotteryAdapter adapter;

    /**
     * Launches the activity without extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LotteryActivity.class));
    }

    @Override
    protected void initContentView() {
        super.initContentView();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Fills the @InjectView fields viewPager and titleIndicator from this activity's views;
        // initData dereferences both, so injection has to happen before it runs.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_lottery;
    }

    @Override
    protected void initData() {
        super.initData();
        TitleBgUtil.applyDarkTitleStyle(titleView);
        // The left button opens the rules page; UrlUtil resolves the relative PHP path into a full
        // URL.
        addLeftTextButton("规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebUtils.openWebPage(LotteryActivity.this, UrlUtil.resolveUrl("/php_cgi/cf_news/php/varcache_lottery_rule.php"), "王者宝藏规则");
            }
        });
        setTitle("王者宝藏");
        titleIndicator.setSelTabTextSize(18.0F);
        titleIndicator.setTabTextSize(18);
        titleIndicator.setTabTextColor(getResources().getColor(R.color.text_normal_gray));
        titleIndicator.setSelTabTextColor(getResources().getColor(R.color.common_orange_color));
        titleIndicator.setFootPadding(DeviceManager.dpToPx(CFContext.getContext(), 10.0F));
        titleIndicator.setFooterTopOffx(DeviceManager.dpToPx(CFContext.getContext(), 5.0F));
        // The adapter keeps this same FragmentManager, so getFragmentAt finds pages by tag in the
        // manager that created them.
        adapter = new LotteryAdapter(super.getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        titleIndicator.setViewPager(viewPager);
        // Keeps up to two pages on each side of the current one alive, so from the first tab the
        // rank and exchange pages stay ready.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 2 is the exchange tab in LotteryAdapter's order. getFragmentAt returns
                // null until the pager has instantiated that page, so the refresh is skipped in
                // that case.
                if (position == 2) {
                    LotteryExchangeFragment fragment = (LotteryExchangeFragment) adapter.getFragmentAt(2);
                    if (fragment != null) {
                        fragment.refresh();
                    }
                    MtaHelper.traceEvent("兑换页面点击量");
                } else if (position == 3) {
                    TLog.i("UserRecordsFragment", "onPageSelected 3");
                    // Position 3 is the records tab, which LotteryAdapter builds as
                    // RecordsEntryFragment.
                    RecordsEntryFragment fragment = (RecordsEntryFragment) adapter.getFragmentAt(3);
                    if (fragment != null) {
                        fragment.refresh();
                    }
                    MtaHelper.traceEvent("记录页面点击量");

                } else if (position == 1) {
                    // Position 1 is the rank tab. As with the other tabs, it is refreshed only if
                    // the page already exists.
                    LotteryRankFragment fragment = (LotteryRankFragment) adapter.getFragmentAt(1);
                    if (fragment != null){
                        fragment.refresh();
                    }
                    MtaHelper.traceEvent("排行榜页面点击量");
                } else if (position ==0){
                    MtaHelper.traceEvent("抽奖页面点击量");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onExchangeConfirmed() {
        // Called when the exchange page's ticket dialog is confirmed; it jumps back to the draw
        // tab at position 0.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onDrawLotteryClick() {
        // The records page callback also returns to the draw tab.
        viewPager.setCurrentItem(0);
    }

}
