/*
 * Opens the full battle history of one player as a page reached through a URI, then shows it as a
 * pull-to-refresh item list. launch encodes the zone context and escape mode into a view URI. On
 * creation parseIntent reads them back, and createListFragment hands them in a Bundle to
 * MobileBattleFlowProxy. A failed parse finishes the activity before any view is built. Escape
 * mode 1 selects the survival row class; any other value keeps the standard one.
 */
package com.tencent.qt.sns.mobile.battle;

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
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.dslist.BaseItemListFragment;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFItemListFragment;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.adapter.MobileBattleFlowAdapterEx;
import com.tencent.qt.sns.mobile.battle.item.MobileBattleFlowItem;
import com.tencent.qt.sns.mobile.battle.item.MobileSurvivalBattleFlowItem;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleFlowProxy;
import com.tencent.qt.sns.zone.AccountRole;

public class MobileBattleFlowActivity extends TitleBarActivity{
    private static final String moduleLogTag = String.format( "%s|MobileBattleFlowActivity", "battle");

    private UserMobileZoneContextEx zoneContext;

    private boolean isSelfMode;
    private int escapeMode = 0;

    /**
     * Any failure, such as no activity matching the URI, is caught and printed, so the caller gets
     * no signal that nothing opened.
     */
    public static void launch(Context context, UserMobileZoneContextEx zoneContextEx, int escapeMode) {
        try {
            // A null zone context is replaced by one built from no game profile, so the URI can
            // still be built.
            if (zoneContextEx == null){
                zoneContextEx = UserMobileZoneContextEx.newBuilder(new UserMobileZoneContext((AccountRole.GameProfile) null)).build();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(buildUri(zoneContextEx, escapeMode)));
            // On Android, starting an activity from a context that is not an Activity, such as the
            // application, needs FLAG_ACTIVITY_NEW_TASK.
            if(!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The scheme and authority come from string resources. The "escape_mode_flag" key must match the one
     * read in parseIntent.
     */
    private static String buildUri(UserMobileZoneContextEx zoneContextEx, int escapeMode) {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(BaseApp.getInstance().getString(R.string.schema_page))
                .authority(BaseApp.getInstance().getString(R.string.mobile_battle_flow))
                .appendQueryParameter("escape_mode_flag", String.valueOf(escapeMode));
        BattleCommon.appendZoneContextParams(uriBuilder, zoneContextEx);
        return uriBuilder.build().toString();
    }

    /**
     * Restores escapeMode and zoneContext from the launch URI. Returns false if there is no
     * intent, no data, or any step throws, for instance when the parsed zone context is null and
     * its uuid is read.
     */
    private boolean parseIntent() {
        try {
            Intent intent = getIntent();
            if (intent == null) return false;
            Uri uri = intent.getData();
            if (uri == null) return false;

            // 0 is the fallback handed to parseIntOr, so the standard mode is used when the flag
            // cannot be read.
            escapeMode = NumberUtils.parseIntOr(uri.getQueryParameter("escape_mode_flag"), 0);
            zoneContext = BattleCommon.parseUserMobileZoneContextEx(uri);

            // Self mode means the viewed player's uuid equals the logged-in session id.
            this.isSelfMode = AuthorizeSession.getInstance().getSessionId().equals(zoneContext.uuid);
            TLog.e(moduleLogTag, String.format("[parseIntent] userMobileZoneContextEx=%s, isSelfMode=%s",
                    zoneContext, isSelfMode));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setupBackButton();
    }

    /**
     * Parsing runs here, after the base class sets up the content, so the activity can finish
     * before initView touches the layout.
     */
    @Override
    protected void initContentView() {
        super.initContentView();
        boolean parseIntent = parseIntent();
        TLog.e(moduleLogTag, String.format("[onCreate] parseIntent=%s", parseIntent));
        if (!parseIntent) {
            finish();
        } else {
            setTitle("全部战绩");
            View root = getWindow().getDecorView();
            initView(root);
        }
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    private void initView(View root) {
        InjectUtil.injectViews(this, root);
        showFragment();
    }

    private void showFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // replace removes any fragment already in the container before adding the new list.
            transaction.replace(R.id._fragment_container_, createListFragment());
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws once
            // the activity state has been saved.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list fragment builds its data source, row class and adapter from these arguments.
     * proxyParams carries the same zone context and escape flag that the URI delivered.
     */
    private Fragment createListFragment() {
        Bundle proxyParams = new Bundle();
        BattleCommon.putUserMobileZoneContextEx(proxyParams, zoneContext);
        proxyParams.putInt("escape_mode_flag", escapeMode);

        Bundle args = new Bundle();
        ItemBuilder builder = SimpleItemBuilder.createDefault(R.layout.layout_mobile_battle_flow_item_v2, MobileBattleFlowItem.class);
        // Only escape mode 1 switches to the survival row; both row classes share the same layout.
        if(escapeMode == 1){
            builder = SimpleItemBuilder.createDefault(R.layout.layout_mobile_battle_flow_item_v2, MobileSurvivalBattleFlowItem.class);
        }
        BaseItemListFragment.fillArgs(args,
                R.layout.fragment_ds_pull_to_refresh_list,
                builder,
                MobileBattleFlowProxy.class, proxyParams,
                MobileBattleFlowAdapterEx.class);

        Fragment fragment = new CFItemListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
