/*
 * Opens a paged list of one user's battle records. startBattleFlow packs a uuid, an area id and an
 * openid into the query of a URI whose scheme and authority come from app string resources, then
 * sends it as an ACTION_VIEW intent. parseIntent reads the same three parameters back from the
 * intent's data while initContentView runs. The resulting zone context sets the title, which
 * differs when the uuid matches the login session, and is handed to a CFItemListFragment together
 * with the proxy, item and adapter classes the list uses. If parsing fails, the activity finishes
 * before any fragment is added.
 */
package com.tencent.qt.sns.cfweb.myinfo.battle;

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
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.dslist.BaseItemListFragment;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFItemListFragment;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.cfweb.myinfo.adapter.CFWBattleFlowAdapter;
import com.tencent.qt.sns.cfweb.myinfo.adapter.CFWBattleFlowItem;
import com.tencent.qt.sns.cfweb.protocol.CFWBattleFlowProxy;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleCommon;

public class CFWBattleFlowActivity extends TitleBarActivity {
    /**
     * Built only by parseIntent, with the plat id fixed at -1, and later copied into the
     * fragment's proxy arguments.
     */
    private UserMobileZoneContext zoneContext;
    /**
     * True when the session id equals the uuid from the URI; it picks which of the two titles is
     * shown.
     */
    private boolean isSelfMode;

    /**
     * Any exception, such as no activity matching the URI, is caught and printed, so the caller
     * gets no error back.
     */
    public static void startBattleFlow(Context context, String uuid, int areaId, String openId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(buildUri(uuid, areaId, openId)));
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, such as an application or service context.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null uuid or openid becomes an empty string, so all three parameters are always present.
     * For example, uuid "u1", area 3 and a null openid give the query "uuid=u1&area_id=3&OpenId=".
     */
    private static String buildUri(String uuid, int areaId, String openId) {
        return new Uri.Builder().scheme(BaseApp.getInstance().getString(R.string.schema_page))
                .authority(BaseApp.getInstance().getString(R.string.cfw_battle_flow))
                .appendQueryParameter("uuid", StringUtil.nullToEmpty(uuid))
                .appendQueryParameter("area_id", String.valueOf(areaId))
                .appendQueryParameter("OpenId", StringUtil.nullToEmpty(openId))
                .build().toString();
    }

    /**
     * Returns true only when both the intent and its data URI are present. A missing query
     * parameter comes back as null, and any exception thrown while building the context or
     * comparing the session id makes the method return false.
     */
    private boolean parseIntent() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String uuid = uri.getQueryParameter("uuid");
                    String strAreaId = uri.getQueryParameter("area_id");
                    String gameOpenId = uri.getQueryParameter("OpenId");

                    // The area id goes through parseIntOr with 0 as the fallback. The last
                    // argument becomes the context's plat id, which the proxy sends as plat type.
                    zoneContext = new UserMobileZoneContext(uuid, gameOpenId, NumberUtils.parseIntOr(strAreaId, 0), -1);
                    // equals is called on the session id, so a null uuid in the URI simply gives
                    // false.
                    isSelfMode = AuthorizeSession.getInstance().getSessionId().equals(zoneContext.uuid);
                    TLog.i("CFWBattleFlowActivity", String.format("[parseIntent] userMobileZoneContext=%s, isSelfMode=%s", zoneContext, isSelfMode));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setupBackButton();
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        boolean parseIntent = parseIntent();

        TLog.i("CFWBattleFlowActivity", String.format("[onCreate] parseIntent=%s", parseIntent));
        if (!parseIntent) {
            finish();
            return;
        } else {
            setTitle(isSelfMode ? "我的战绩" : "TA的战绩");
        }

        // The decor view serves as the root for view injection, so the injection searches the
        // whole window.
        View contentView = getWindow().getDecorView();

        initViews(contentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    private void initViews(View root) {
        // Injection runs before the fragment transaction.
        InjectUtil.inject(this, root);
        showFragment();
    }

    /**
     * commitAllowingStateLoss lets the commit go through even after the activity's state has been
     * saved. If the transaction throws, the exception is printed and the container stays empty.
     */
    private void showFragment() {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id._fragment_container_, createFragment());
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two bundles are built. proxyArgs carries only the zone context, which CFWBattleFlowProxy
     * reads back with BattleCommon.getUserMobileZoneContext. listArgs tells the list fragment
     * which layouts, item builder, proxy class and adapter class to use.
     */
    private Fragment createFragment() {
        Bundle proxyArgs = new Bundle();
        BattleCommon.putUserMobileZoneContext(proxyArgs, zoneContext);

        Bundle listArgs = new Bundle();
        BaseItemListFragment.fillArgs(
                listArgs,
                R.layout.fragment_ds_pull_to_refresh_list,
                SimpleItemBuilder.createDefault(R.layout.layout_cfw_battle_flow_item, CFWBattleFlowItem.class),
                CFWBattleFlowProxy.class, proxyArgs,
                CFWBattleFlowAdapter.class);

        Fragment fragment = new CFItemListFragment();
        fragment.setArguments(listArgs);
        return fragment;
    }
}
