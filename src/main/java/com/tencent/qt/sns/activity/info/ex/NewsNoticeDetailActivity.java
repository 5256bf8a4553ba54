/*
 * Shows the official notice list in a single tab. launch starts the activity with no extras.
 * initContentView injects the pager, sets a fixed title and calls setupTabs, which attaches
 * CFTabHelper to the pager and supplies the list from buildTabs. buildTabs creates that list once,
 * binding a list fragment to the notice feed URL and to an item factory that maps each news item
 * type to its layout and item class.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.GameBaseInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItem;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemActivity;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemBig;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemOld;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemThree;
import com.tencent.qt.sns.activity.info.ex.pc_cf.ServerTimeUtil;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsNoticeDetailActivity extends TitleBarActivity {
    @InjectView(viewId = R.id.news_pager)
    protected ViewPager newsPager;
    protected CFTabHelper tabHelper = new CFTabHelper();
    ArrayList<Tab> tabs = null;

    public static void launch(Context context) {
        Intent intent = new Intent(context, NewsNoticeDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_news_normal_list;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        InjectUtil.injectViews(this, this);
        // The title is fixed, and nothing is read from the intent.
        setTitle("官方公告");
        setupTabs();
    }

    protected void setupTabs() {
        tabHelper.attachTo(null, newsPager, getSupportFragmentManager());
        tabHelper.setTabs(buildTabs(), null);
        // The listener does nothing, since there is only one tab.
        tabHelper.setListener(new CFTabHelper.Listener() {
            @Override
            public void onTabSelected(int index, Tab tab) {
            }
        });
    }

    protected List<Tab> buildTabs() {
        // Built once per instance, and later calls return the cached list.
        if (tabs == null) {
            ServerTimeUtil.getServerTime();
            tabs = new ArrayList<Tab>() {
                {
                    // A list fragment with CFSlideViewHolder, loading the notice feed with the
                    // query fixed in the URL. The factory maps five item type keys, from cf_news
                    // to cf_news_activity, each to its own row layout and item class, and all of
                    // them share the same slide page layout. The final argument is a fixed label
                    // string.
                    add(new InfoTab("公告列表", GameBaseInfoListFragment.class, CFSlideViewHolder.class,
                            UrlUtil.resolveUrl("/php_cgi/cfmobile_news/php/varcache_notice.php?type=2&last_timestamp=0"), null,
                            new InfoItemBuilder.Factory()
                                    .addItem("cf_news", R.layout.listitem_cf_info_news_type_v2, CFNewsInfoItem.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .addItem("cf_news_old", R.layout.list_news_item_video_ex, CFNewsInfoItemOld.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .addItem("cf_news_big", R.layout.news_item_big_image_ex, CFNewsInfoItemBig.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .addItem("cf_news_three", R.layout.news_item_images_ex, CFNewsInfoItemThree.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .addItem("cf_news_activity", R.layout.list_news_item_activity_nomargin, CFNewsInfoItemActivity.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .build(), null, "手游推荐/公告列表"));
                }
            };
        }
        return tabs;
    }
}
