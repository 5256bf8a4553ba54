/*
 * Collector home screen. openCollectorHome starts it with an ACTION_VIEW intent whose URI is built
 * from string resources. When the content view is set up, the screen reads the selected game
 * profile from AuthorizeSession and wraps it in a UserMobileZoneContext. It then puts a
 * CollectorHomeFragment in the container, and the fragment's arguments carry the profile, the zone
 * context and the series list URL. The title bar has a back button and a button that opens the
 * points rules web page.
 */
package com.tencent.qt.sns.activity.collector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.dslist.BaseItemListFragment;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.item.SeriesItem;
import com.tencent.qt.sns.activity.collector.model.CollectorGetSeriesListProxy;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.AccountRole;

public class CollectorHomeActivity extends TitleBarActivity {

    /**
     * getClass returns the runtime class, so a subclass would log under its own simple name.
     */
    private final String moduleLogTag = String.format("%s|%s", "collector",
            getClass().getSimpleName());

    private AccountRole.GameProfile gameProfile;
    private UserMobileZoneContext zoneContext;

    /**
     * 从系统其他地方打开收藏家首页
     */
    public static void openCollectorHome(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(buildPageUri()));
            // A context that is not an Activity has no task to start in, so FLAG_ACTIVITY_NEW_TASK
            // is added.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures, such as no activity handling the URI, are only printed.
            e.printStackTrace();
        }
    }

    /**
     * 构造收藏家首页的页面地址
     */
    private static String buildPageUri() {
        Uri.Builder uriBuilder = new Uri.Builder();
        // The scheme and authority both come from string resources; the resulting URI has no path
        // or query.
        uriBuilder.scheme(BaseApp.getInstance().getString(R.string.schema_page));
        uriBuilder.authority(BaseApp.getInstance().getString(R.string.collector_home));

        return uriBuilder.build().toString();
    }

    private boolean parseIntent() {
        {
            // The profile comes from the current session, not from the launching intent's extras.
            gameProfile = AuthorizeSession.getInstance().getSelectedGameProfile();
            zoneContext = new UserMobileZoneContext(gameProfile);
            TLog.e(moduleLogTag, "[parseIntent] gameProfile=%s, userMobileZoneContext=%s", gameProfile, zoneContext);
        }

        return true;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setupBackButton();
        setTitle("收藏家");
        addLeftTextButton("点数规则", new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                WebUtils.openWebPageUrl(CollectorHomeActivity.this, "http://qt.qq.com/php_cgi/cfmobile_news/php/varcache_article.php?id=11157");
            }
        });
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        final boolean ok = parseIntent();
        TLog.e(moduleLogTag, String.format("[onCreate] parseIntent=%s", ok));
        if (!ok) {
            finish();
            return;
        }

        // Runs after parseIntent so the fragment arguments built by createHomeFragment see the
        // loaded gameProfile and zoneContext.
        injectViews(getWindow().getDecorView());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    private void injectViews(View rootView) {
        InjectUtil.injectViews(this, rootView);
        showHomeFragment();
    }

    private void showHomeFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // replace removes any fragment already in the container. commitAllowingStateLoss
            // commits even if the activity state has already been saved.
            fragmentTransaction.replace(R.id._fragment_container_, createHomeFragment());
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Fragment createHomeFragment() {
        Bundle bundle = new Bundle();
        CollectorCommon.putGameProfile(bundle, gameProfile);
        CollectorCommon.putZoneContext(bundle, zoneContext);
        // Stores the series list URL under the key that CollectorCommon.getUrl reads.
        CollectorCommon.putUrl(bundle, CollectorCommon.seriesListUrl(zoneContext));

        CollectorHomeFragment fragment = new CollectorHomeFragment();
        // The arguments combine the page layout, an item builder that binds each series row to
        // SeriesItem, the data proxy class and the bundle above.
        fragment.setArguments(BaseItemListFragment.buildArgs(
                R.layout.fragment_collector_home,
                SimpleItemBuilder.createDefault(R.layout.layout_collector_home_series_list_item, SeriesItem.class),
                CollectorGetSeriesListProxy.class, bundle));

        return fragment;
    }
}
