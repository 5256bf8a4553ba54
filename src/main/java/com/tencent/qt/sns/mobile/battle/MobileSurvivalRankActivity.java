/*
 * Shows a single friend ranking list for survival mode, fixed to the season-score ordering, for
 * the currently selected game profile. start() opens the page through an implicit view intent
 * built from string resources. The base class's content setup then reads the profile, wraps it in
 * a zone context and places a pull-to-refresh list fragment in the container. The list rows and
 * data loading are delegated to MobileSurvivalRankItem and MobileSurvivalRankProxy, which receive
 * the zone context and mode through a nested argument bundle.
 */
package com.tencent.qt.sns.mobile.battle;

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
import com.tencent.qt.sns.activity.base.CFItemListFragment;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.item.MobileSurvivalRankItem;
import com.tencent.qt.sns.mobile.battle.proxy.MobileSurvivalRankProxy;
import com.tencent.qt.sns.zone.AccountRole;

public class MobileSurvivalRankActivity extends TitleBarActivity {

    /**
     * The log tag combines the "battle" prefix with the runtime class name, so a subclass logs
     * under its own name.
     */
    private final String tag = String.format("%s|%s", "battle", getClass().getSimpleName());
    private AccountRole.GameProfile gameProfile;
    private UserMobileZoneContext zoneContext;

    /**
     * The page is reached by a scheme/authority URI rather than by class name, so it only opens if
     * some activity handles that URI.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(buildPageUri()));
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context such as the application or a service.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String buildPageUri() {
        return new Uri.Builder()
                .scheme(BaseApp.getInstance().getString(R.string.schema_page))
                .authority(BaseApp.getInstance().getString(R.string.mobile_survival_rank))
                .build()
                .toString();
    }

    /**
     * Reads the profile from the authorization session rather than from the launching intent, so
     * the page always reflects the currently selected profile. The method returns true in every
     * case.
     */
    private boolean parseIntent() {
        gameProfile = AuthorizeSession.getInstance().getSelectedGameProfile();
        zoneContext = new UserMobileZoneContext(gameProfile);

        TLog.i(tag, "[parseIntent] gameProfile=%s, userMobileZoneContext=%s", gameProfile, zoneContext);
        return true;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setupBackButton();
        setTitle("求生好友排行榜");
    }

    /**
     * Profile parsing happens here, after the base class has set up the content view, so the decor
     * view is ready when initViews injects views from it.
     */
    @Override
    protected void initContentView() {
        super.initContentView();

        boolean ret = parseIntent();
        TLog.i(tag, String.format("[onCreate] parseIntent=%s", ret));
        if (!ret) {
            finish();
        } else {
            initViews(getWindow().getDecorView());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_survival_rank;
    }

    private void initViews(View rootView) {
        InjectUtil.inject(this, rootView);
        showFragment();
    }

    private void showFragment() {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id._fragment_container_, createListFragment());
            // commitAllowingStateLoss avoids an exception if the activity state has already been
            // saved. The fragment may then be missing after a restore.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds two bundles. The inner one holds the zone context and rank mode for the data proxy.
     * The outer one holds the list layout, row builder, proxy class and that inner bundle, in the
     * form fillArgs expects.
     */
    private Fragment createListFragment() {
        Bundle fragmentBundle = new Bundle();
        BattleCommon.putUserMobileZoneContext(fragmentBundle, zoneContext);
        // This page always ranks by season score; the tabbed variant offers every mode.
        BattleCommon.putSurvivalRankMode(fragmentBundle, MobileSurvivalRankMode.MSRM_SEASON);

        BaseItemListFragment listFragment = new BaseItemListFragment();
        Bundle args = new Bundle();
        CFItemListFragment.fillArgs(
                args,
                R.layout.fragment_ds_pull_to_refresh_list,
                SimpleItemBuilder.createDefault(R.layout.layout_mobile_survival_rank_item, MobileSurvivalRankItem.class),
                MobileSurvivalRankProxy.class,
                fragmentBundle);
        listFragment.setArguments(args);
        return listFragment;
    }
}
