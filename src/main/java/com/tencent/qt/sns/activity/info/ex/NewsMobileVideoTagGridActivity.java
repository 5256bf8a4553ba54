/*
 * Shows a single-tab grid of mobile-game videos for one category, opened through launch with a
 * title and a category id. initContentView injects the pager, sets the title with a fixed
 * fallback, stores the category id and then calls setupTabs. setupTabs attaches CFTabHelper to the
 * pager and hands it the list from buildTabs. buildTabs creates that list once, pointing the grid
 * fragment at the category's video list URL.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.ToTopGameBaseInfoGridFragment;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.mobile_cf.CFMobileVideoGridItem;
import com.tencent.qt.sns.activity.info.ex.pc_cf.ServerTimeUtil;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsMobileVideoTagGridActivity extends TitleBarActivity {
    @InjectView(viewId = R.id.news_pager)
    protected ViewPager newsPager;
    String title;
    String categoryId = null;
    protected CFTabHelper tabHelper = new CFTabHelper();
    ArrayList<Tab> tabs = null;

    /**
     * Stores title and categoryId under the keys "title" and "id", which initContentView reads
     * back.
     */
    public static void launch(Context context, String title, String categoryId) {
        Intent intent = new Intent(context, NewsMobileVideoTagGridActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", categoryId);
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
        String titleStr = getIntent().getStringExtra("title");
        // The fixed label is used when no title extra is present. The title also forms the tab's
        // label string in buildTabs.
        setTitle("视频列表");
        title = "视频列表";
        if (titleStr != null) {
            setTitle(titleStr);
            title = titleStr;
        }
        // Must be set before setupTabs, because buildTabs builds the list URL from categoryId. A
        // missing extra becomes the text "null" in the query.
        categoryId=getIntent().getStringExtra("id");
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
        // Built once per activity instance, and later calls return the same list, so categoryId
        // and title must be set before the first call.
        if (tabs == null) {
            ServerTimeUtil.getServerTime();
            // Anonymous ArrayList subclass whose initializer adds the single tab.
            tabs = new ArrayList<Tab>() {
                {
                    Class cls = ToTopGameBaseInfoGridFragment.class;
                    // The grid fragment loads this category's video list. Items of type
                    // cf_news_m_video use the grid video layout and CFMobileVideoGridItem. The
                    // last argument joins a fixed prefix with the title, so title X gives 手游视频/X.
                    add(new InfoTab("视频", cls, null,
                            UrlUtil.resolveUrl("/php_cgi/cfmobile_news/php/varcache_vod_list.php?id=" + categoryId),
                            null, new InfoItemBuilder.Factory()
                            .addItem("cf_news_m_video", R.layout.list_news_item_grid_video_ex, CFMobileVideoGridItem.class, R.layout.pageitem_nba2k_auto_play_slide)
                            .build(), null, "手游视频/" + title));
                }
            };
        }
        return tabs;
    }
}
