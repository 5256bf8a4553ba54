/*
 * Shows a player's full battle record list in a single-fragment screen. The role arrives either as
 * a serialized GameRole extra set by start or, if that is absent, is built from the launch URI's
 * query parameters. parseIntent must succeed before the title and fragment are set up; otherwise
 * the activity finishes at once. createListFragment packs the role into an event-bus bundle and
 * gives the list fragment the row layout, item class, proxy class and adapter class, which handle
 * loading and row grouping.
 */
package com.tencent.qt.sns.mobile.v3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.dslist.BaseItemListFragment;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFItemListFragment;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.v3.item.PCShaHaiBattleFlowItem;
import com.tencent.qt.sns.mobile.v3.proxy.PCShahaiBattleFlowProxy;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.GameRole;

public class PCShahaiBattleFlowActivity extends TitleBarActivity {
    /**
     * Set only by parseIntent and read by createListFragment, so it has to be parsed before the
     * fragment is created.
     */
    private GameRole gameRole;
    /**
     * True when the current session id equals the role's uuid; parseIntent computes it and writes
     * it to the log.
     */
    private boolean isSelfMode;

    public static void start(Context context, GameRole gameRole) {
        // Any exception from building or starting the intent is printed and swallowed, so the
        // caller gets no error back.
        try {
            Intent vIntent = new Intent(context, PCShahaiBattleFlowActivity.class);
            vIntent.putExtra("game_role", gameRole);
            context.startActivity(vIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setupBackButton();
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // Parsing runs before the title and fragment, so a launch without a usable role closes the
        // screen instead of showing an empty list.
        boolean result = parseIntent();
        TLog.i("PCBattleFlowActivity", String.format("[onCreate] parseIntent=%s", result));
        if (!result) {
            finish();
            return;
        }
        setTitle("全部战绩");
        initFragment(getWindow().getDecorView());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    private void initFragment(View rootView) {
        InjectUtil.inject(this, rootView);
        showFragment();
    }

    private void showFragment() {
        try {
            FragmentManager vFragmentManager = getSupportFragmentManager();
            FragmentTransaction vFragmentTransaction = vFragmentManager.beginTransaction();
            vFragmentTransaction.replace(R.id._fragment_container_, createListFragment());
            // commitAllowingStateLoss lets the replace go through even after the activity state
            // has been saved, at the cost of possibly losing this transaction on restore.
            vFragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private Fragment createListFragment() {
        Bundle vEventBusBundle = new Bundle();
        // The role reaches the list only through this event-bus bundle, which fillArgs stores
        // along with the layouts, item builder, proxy class and adapter class.
        BattleCommon.putGameRole(vEventBusBundle, gameRole);
        Bundle vArgs = new Bundle();
        BaseItemListFragment.fillArgs(vArgs,
                R.layout.fragment_ds_pull_to_refresh_list,
                SimpleItemBuilder.createDefault(R.layout.layout_mobile_battle_flow_item_v2, PCShaHaiBattleFlowItem.class),
                PCShahaiBattleFlowProxy.class,
                vEventBusBundle, PCShahaiBattleFlowAdapter.class);
        Fragment fragment = new CFItemListFragment();
        fragment.setArguments(vArgs);
        return fragment;
    }

    private boolean parseIntent() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return false;
            } else {
                // A serialized role extra takes priority; the launch URI is read only when this
                // extra is missing.
                gameRole = (GameRole) intent.getSerializableExtra("game_role");
                String uuid;
                if (gameRole == null) {
                    // No role passed directly: build one from the launch URI's query parameters
                    Uri uri = intent.getData();
                    if (uri != null) {
                        uuid = uri.getQueryParameter("uuid");
                        String areaId = uri.getQueryParameter("area_id");
                        String uid = uri.getQueryParameter("account");
                        String iconUrl = uri.getQueryParameter("user_icon");
                        String nickname = uri.getQueryParameter("user_name");
                        String level = uri.getQueryParameter("user_level");
                        // Level and area id go through the safe integer parser, and nickname and
                        // icon URL are encoded as UTF-8 byte strings; every other profile field
                        // gets a fixed value.
                        UserGameProfile profile = new UserGameProfile(ByteStringUtils.encodeUtf8(nickname), NumberUtils.parseIntSafe(level), null, -1, -1, null, -1, NumberUtils.parseIntSafe(areaId), null, ByteStringUtils.encodeUtf8(iconUrl), -1, 0, 0, 0, null, 0, 0);
                        // The account parameter becomes the platform profile's numeric id via the
                        // safe long parser, while uuid, nickname and icon URL are kept as strings.
                        gameRole = new GameRole(new AccountRole.PlatProfile(-1, uuid, nickname, iconUrl, "", "", NumberUtils.parseLongSafe(uid)), new AccountRole.GameProfile(profile, 1, "", ""));
                    } else {
                        return false;
                    }
                } else {
                    uuid = gameRole.getUuid();
                }

                // A missing uuid parameter leaves uuid null, so the comparison gives false; a null
                // session id throws, and the catch below returns false, which closes the activity.
                isSelfMode = AuthorizeSession.getInstance().getSessionId().equals(uuid);
                TLog.i("PCBattleFlowActivity", String.format("[parseIntent] gameRole=%s, isSelfMode=%s", gameRole, isSelfMode));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
