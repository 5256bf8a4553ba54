/*
 * Hosts a four-tab pager with a title indicator and can open on the mall or mine tab, depending on
 * a "tag" intent extra. Both static start helpers launch the activity and record an analytics
 * entry event with a "from" property. initData sets up the indicator, the adapter and the
 * tab-selection reporting, and depends on initLayout having already injected the annotated views.
 * A left title button opens a rules web page for the current zone.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.ui.indicator.TitleMoveIndicator;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.step.CFContext;

import java.util.Properties;

/**
 * 竞猜大厅
 */

public class GuessActivity extends TitleBarActivity {
    @InjectView(viewId = R.id.viewpager)
    private ViewPager viewPager;

    private GuessPageAdapter pageAdapter;

    @InjectView(viewId = R.id.title_indicator)
    private TitleMoveIndicator titleIndicator;

    /**
     * These indices must match the page order built in GuessPageAdapter.initPages.
     */
    private final int tabCompetitions = 0;
    private final int tabRanking = 1;
    private final int tabMall = 2;
    private final int tabMine = 3;

    /**
     * srouce becomes the "from" property. A null value throws NullPointerException, because
     * Properties rejects null values. No tag is passed, so the first tab opens.
     */
    public static void start(Context context, String srouce) {
        context.startActivity(new Intent(context, GuessActivity.class));
        Properties properties = new Properties();
        properties.setProperty("from", srouce);
        MtaHelper.traceEvent("竞猜大厅入口", properties);
    }

    /**
     * Static and shared across instances; this class only ever resets it to an empty string, in
     * initData.
     */
    public static String currentTag;

    /**
     * A tag of "mall" or "mine" selects that tab; any other value opens the first tab. The
     * recorded source is always a fixed label.
     */
    public static void startWithTag(Context context, String tag) {
        Intent intent = new Intent(context, GuessActivity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
        Properties properties = new Properties();
        properties.setProperty("from", "其他");
        MtaHelper.traceEvent("竞猜大厅入口", properties);
    }

    @Override
    protected void initContentView() {
        super.initContentView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guess_activity;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Fills viewPager and titleIndicator from their InjectView ids. initData dereferences both
        // fields, so the injection must already have run.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected void initData() {
        super.initData();
        currentTag = "";
        int currentItem = 0;
        String tag = getIntent().getStringExtra("tag");
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equals("mall")) {
                currentItem = tabMall;
            } else if (tag.equals("mine")) {
                currentItem = tabMine;
            }
        }
        setTitle("竞猜大厅");
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        titleIndicator.setSelTabTextSize(16);
        titleIndicator.setTabTextSize(16);
        titleIndicator.setTabTextColor(getResources().getColor(R.color.text_normal_gray));
        titleIndicator.setSelTabTextColor(getResources().getColor(R.color.common_orange_color));
        titleIndicator.setFootPadding(DeviceManager.dpToPx(CFContext.getContext(), 8));
        titleIndicator.setFooterTopOffx(DeviceManager.dpToPx(CFContext.getContext(), 8));

        pageAdapter = new GuessPageAdapter(super.getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);

        // The pager must have its adapter before the indicator is attached, so the indicator can
        // read the page titles.
        titleIndicator.setViewPager(viewPager);

        // Each page selection goes to reportTabClick, and that includes a tab chosen by swiping.
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                reportTabClick(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The pager already starts on index 0, so it is only moved for the mall or mine tag.
        if (currentItem != 0) {
            viewPager.setCurrentItem(currentItem);
        }
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        // The current zone number is inserted as the type query parameter of the relative rules
        // path before UrlUtil resolves it.
        addLeftTextButton("规则",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebUtils.openWebPage(GuessActivity.this, UrlUtil.resolveUrl(String.format("/php_cgi/competitions/php/quiz/varcache_rule.php?type=%s", ZoneManager.getInstance().getCurrentZone())), "竞猜大厅规则");
            }
        });
    }

    /**
     * Positions 0, 1 and 2 each get their own event; any other position, including 3, is reported
     * as the "mine" tab.
     */
    private void reportTabClick(int position) {
        if (position == tabCompetitions) {
            MtaHelper.traceEvent("竞猜大厅-赛程点击次数", (Properties) null);
        } else if (position == tabMall) {
            MtaHelper.traceEvent("竞猜大厅-商城点击次数", (Properties) null);
        } else if (position == tabRanking) {
            MtaHelper.traceEvent("竞猜大厅-排行榜点击次数", (Properties) null);
        } else {
            MtaHelper.traceEvent("竞猜大厅-我点击次数", (Properties) null);
        }
    }
}
