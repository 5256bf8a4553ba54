/*
 * Shows a PK between two players, either replaying a stored result or running a new PK.
 * startDetail parses a visitor's stored PK info and opens the screen with that detail.
 * startPkAction opens it with doPkAction set, so the animation fragment runs a live PK first.
 * initContentView reads the uuids and area from the intent and picks a fragment, then loadPkData
 * fetches both players' game cards, users and battle records. Every fetched piece and every
 * fragment switch goes through refreshFragments, which pushes the current data into whichever
 * fragment is showing.
 */
package com.tencent.qt.sns.activity.user.pk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.visitors.VisitorInfo;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.HistoryBattleRecordLoader;
import com.tencent.qt.sns.db.card.GameCardInfo;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;
import com.tencent.qt.sns.db.user.PKDetail;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.UIUtil;

public class PkDetailActivity extends TitleBarActivity {

    private PkAnimationFragment animationFragment;
    private PkDetailFragment detailFragment;
    private GameCardInfo myCard;
    private GameCardInfo opponentCard;
    private User myUser;
    private User opponentUser;
    private HistoryBattleRecord myRecord;
    private HistoryBattleRecord opponentRecord;
    private String targetUuid = null;
    private String srcUuid = null;
    private int areaId = -1;
    private boolean doPkAction = false;
    private PKDetail pkDetail = null;

    /**
     * Does nothing when the stored PK info cannot be parsed or has no target result. Both uuids
     * come from the parsed detail, not from the signed-in user.
     */
    public static void startDetail(Context context, int areaId, VisitorInfo info) {
        PKDetail detail = PkProfile.parsePKDetail(info.pkInfo.toByteArray(), areaId);
        if (detail == null || detail.dstUserResult==null ) return;
        MtaHelper.traceEvent("PK详解点击");

        Intent intent = new Intent(context, PkDetailActivity.class);

        intent.putExtra("uuid-src", detail.opUserResult.uuid);
        intent.putExtra("uuid-target", detail.dstUserResult.uuid);
        intent.putExtra("areaId", areaId);
        // The detail travels as a Serializable extra and is read back in initContentView.
        intent.putExtra("detail", detail);

        context.startActivity(intent);
    }

    /**
     * Returns without opening anything when nobody is signed in. No detail is passed, so the
     * screen has to run the PK to get one.
     */
    public static void startPkAction(Context context, String targetUuid,int areaId) {
        String srcUuid = AuthorizeSession.getInstance().getUuid();
        if (srcUuid == null) return;

        Intent intent = new Intent(context, PkDetailActivity.class);

        intent.putExtra("uuid-src", srcUuid);
        intent.putExtra("uuid-target", targetUuid);
        intent.putExtra("areaId", areaId);
        intent.putExtra("doPkAction", true);

        context.startActivity(intent);
    }

    /**
     * Each DataCenter getter returns what it holds now, possibly null, and its listener replaces
     * the field on later updates. Errors are ignored, which leaves the field as it was. The record
     * loaders overwrite only with non-null data. Every update calls refreshFragments, so the
     * fragments fill in as pieces arrive, in any order.
     */
    private void loadPkData() {
        myCard = DataCenter.getInstance().getGameCardInfo(srcUuid, areaId, new DataCenter.DataListener() {

            @Override
            public void onError(int reason) {
            }

            @Override
            public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState dataState) {
                myCard = (GameCardInfo) data;
                refreshFragments();
            }
        }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);

        opponentCard = DataCenter.getInstance().getGameCardInfo(targetUuid, areaId, new DataCenter.DataListener() {

            @Override
            public void onError(int reason) {
            }

            @Override
            public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState dataState) {
                opponentCard = (GameCardInfo) data;
                refreshFragments();
            }
        }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);

        myUser = DataCenter.getInstance().getUser(srcUuid, new DataCenter.DataListener() {
            @Override
            public void onError(int reason) {
            }

            @Override
            public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState dataState) {
                myUser = (User) data;
                refreshFragments();
            }
        }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);

        opponentUser = DataCenter.getInstance().getUser(targetUuid, new DataCenter.DataListener() {
            @Override
            public void onError(int reason) {
            }

            @Override
            public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState dataState) {
                opponentUser = (User) data;
                refreshFragments();
            }
        }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);

        HistoryBattleRecordLoader myRecordLoader = new HistoryBattleRecordLoader(this, srcUuid, areaId);
        HistoryBattleRecordLoader opponentRecordLoader = new HistoryBattleRecordLoader(this, targetUuid, areaId);
        myRecordLoader.load(DataLoader.LoadType.HYBRID, new DataLoader.DataListner<HistoryBattleRecord>() {

            @Override
            public void onResult(DataLoader.ResultType type, HistoryBattleRecord data) {
                if(data != null){
                    myRecord = data;
                    refreshFragments();
                }
            }
        });

        opponentRecordLoader.load(DataLoader.LoadType.HYBRID, new DataLoader.DataListner<HistoryBattleRecord>() {

            @Override
            public void onResult(DataLoader.ResultType type, HistoryBattleRecord data) {
                if(data != null){
                    opponentRecord = data;
                    refreshFragments();
                }
            }
        });

        // Pushes whatever the getters returned immediately, without waiting for any callback.
        refreshFragments();
    }

    /**
     * Finishes the activity if either uuid is missing or the area is -1. The live path then shows
     * the animation fragment, which starts the PK. The replay path needs a detail and shows the
     * detail fragment directly. loadPkData runs on both paths, after the fragment has been chosen.
     */
    @Override
    protected void initContentView() {
        super.initContentView();
        Intent intent = getIntent();
        targetUuid = intent.getStringExtra("uuid-target");
        srcUuid = intent.getStringExtra("uuid-src");
        if (targetUuid == null || srcUuid == null) {
            finish();
            return;
        }
        areaId = intent.getIntExtra("areaId",-1);

        if(areaId == -1) {
            finish();
            return;
        }

        // Only startDetail puts a detail in the intent. On the PK path the fragment's result sets it later.
        pkDetail = (PKDetail) intent.getSerializableExtra("detail");
        doPkAction = intent.getBooleanExtra("doPkAction", false);

        if (doPkAction) {
            showAnimationFragment();
        } else {
            if (pkDetail == null) {
                finish();
                return;
            }
            // The replay path already has its result, so the progress dialog is closed at once.
            dismissProgressDialog();
            showDetailFragment();
        }
        loadPkData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cf_activity;
    }

    /**
     * Does nothing if a detail fragment already exists or no detail is known yet. It replaces the
     * animation fragment if one was shown and otherwise adds itself; if the commit throws, the
     * activity finishes. Clearing animationFragment afterwards stops refreshFragments from feeding
     * the removed fragment.
     */
    private void showDetailFragment() {
        if (detailFragment != null || pkDetail == null)
            return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        detailFragment = new PkDetailFragment();
        if (animationFragment != null ) {
            ft.replace(R.id.ll_content, detailFragment);
        } else {
            ft.add(R.id.ll_content, detailFragment);
        }
        try {
            ft.commit();
        }catch(Exception e) {
            finish();
            return;
        }

        animationFragment = null;
        refreshFragments();
    }

    /**
     * The listener is set and the PK started before the fragment is committed, so the request is
     * already running when the fragment's view is created. A result swaps in the detail fragment;
     * a failure shows a dialog whose button closes the screen.
     */
    private void showAnimationFragment() {
        if (animationFragment != null)
            return;
        animationFragment = new PkAnimationFragment();
        animationFragment.setResultListener(new PkAnimationFragment.OnPkReusltListener() {
            @Override
            public void onPkResult(PKDetail detail) {
                pkDetail = detail;
                showDetailFragment();
            }

            @Override
            public void onPkFailed(int errorCode) {
                showPkFailedDialog(errorCode);
            }
        });
        animationFragment.startPk(targetUuid,areaId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (detailFragment != null) {
            ft.replace(R.id.ll_content, animationFragment);
        } else {
            ft.add(R.id.ll_content, animationFragment);
        }
        ft.commit();
        detailFragment = null;
        refreshFragments();
    }

    /**
     * resultRejected gets the once-a-day message. Any other code, including 0 from the fragment's
     * 20-second timeout, gets the retry message. Both buttons finish the activity.
     */
    private void showPkFailedDialog(int errorCode) {
        if(errorCode == PkProfile.resultRejected){
            UIUtil.showNoticeDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null, "PK失败，同一个人每天只能PK一次！", null, "关闭");
        }else {
            UIUtil.showNoticeDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null, "PK失败，请重新再试！", null, "关闭");
        }
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("战绩PK");
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.injectViews(this, this);
    }
    
    /**
     * Checks the same seven fields as the fragment's isDataReady; refreshFragments dismisses the
     * progress dialog only once this is true.
     */
    private boolean isDataComplete() {
        return myUser != null && myCard != null && myRecord != null && opponentUser != null && opponentCard != null && opponentRecord != null && pkDetail != null;
    }

    /**
     * Accepts any mix of null fields. The animation fragment receives only the player data, while
     * the detail fragment also receives areaId and pkDetail.
     */
    private void refreshFragments() {
        if (animationFragment != null) {
            animationFragment.setData(myUser, myCard, myRecord, opponentUser, opponentCard, opponentRecord);
        }
        if(isDataComplete()) dismissProgressDialog();
        if (detailFragment != null) {
            detailFragment.setData(areaId,myUser, myCard, myRecord, opponentUser, opponentCard, opponentRecord, pkDetail);
        }
    }
}
