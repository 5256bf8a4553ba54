/*
 * Opens the badge group list screen and hosts the list fragment that shows it. start() fires an
 * ACTION_VIEW intent for a page URI built from a scheme and an authority held in string resources.
 * When the content view is set up, parseIntent creates the user context, then views are injected
 * and a CollectorBadgeGroupListFragment replaces the container. The fragment's arguments carry
 * that context, a list URL, the item layout and class, and the data proxy class. parseIntent must
 * run before createFragment because createFragment reads userContext.
 */
package com.tencent.qt.sns.activity.collector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.dslist.BaseItemListFragment;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.item.GridBadgeItem;
import com.tencent.qt.sns.activity.collector.model.CollectorGetBadgeGroupListProxy;
import com.tencent.qt.sns.base.TitleBarActivity;

/**
 * 我的徽章列表
 *
 */
public class CollectorBadgeGroupListActivity extends TitleBarActivity {
    /**
     * Built from the runtime class, so it reads "collector|CollectorBadgeGroupListActivity" here,
     * and a subclass would log under its own name.
     */
    private final String moduleLogTag = String.format("%s|%s", "collector", this.getClass().getSimpleName());

    /**
     * 通过页面协议的Uri跳转到本页面
     *
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(buildPageUri()));
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context
            // that is not an Activity, such as the application context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures here, such as no activity matching the URI, are printed and swallowed, so
            // the caller gets no signal.
            e.printStackTrace();
        }
    }

    private static String buildPageUri() {
        final Uri.Builder builder = new Uri.Builder();
        return builder
                .scheme(BaseApp.getInstance().getString(R.string.schema_page))
                .authority(BaseApp.getInstance().getString(R.string.collector_badge_group_list))
                .build()
                .toString();
    }

    /**
     * Set in parseIntent and read by createFragment when building the fragment's arguments.
     */
    private UserMobileZoneContext userContext;

    // 解析输入参数
    private boolean parseIntent() {
        boolean result;
        // A default-constructed context; nothing is read from the incoming intent.
        userContext = new UserMobileZoneContext();
        result = true;

        TLog.log(moduleLogTag, "[parseIntent] userMobileZoneContext=%s", userContext);
        return result;
    }


    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setupBackButton();
        setTitle("我的徽章");
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // 完成输入参数的解析
        boolean parseIntentRet = parseIntent();
        TLog.log(moduleLogTag, String.format("[onCreate] parseIntent=%s", parseIntentRet));
        if (!parseIntentRet) {
            finish();
        } else {
            // The decor view is passed so injection can find views anywhere in the window.
            setupView(getWindow().getDecorView());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    private void setupView(View contentView) {
        InjectUtil.inject(this, contentView);
        showFragment();
    }

    private void showFragment() {
        try {
            // Uses replace rather than add, so a repeated call leaves a single fragment in the
            // container.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id._fragment_container_, createFragment());
            // Lets the commit go through even after state has been saved, at the cost that the
            // change may be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Fragment createFragment() {
        Bundle args = new Bundle();
        // The fragment's parseArgs fails unless this zone context is present in its extras.
        CollectorCommon.putZoneContext(args, userContext);
        CollectorCommon.putUrl(args, CollectorCommon.titleListUrl(userContext));
        Fragment fragment = new CollectorBadgeGroupListFragment();
        fragment.setArguments(BaseItemListFragment.buildArgs(
                R.layout.fragment_collector_badge_group_list,
                SimpleItemBuilder.createDefault(
                        R.layout.layout_collector_badge_list_item,
                        GridBadgeItem.class
                ),
                CollectorGetBadgeGroupListProxy.class,
                args
        ));
        return fragment;
    }
}
