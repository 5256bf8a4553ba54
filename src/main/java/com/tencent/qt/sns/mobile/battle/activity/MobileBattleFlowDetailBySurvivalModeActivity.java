/*
 * Shows the detail of one survival-mode match: start packs the match fields and zone context into
 * a deep-link URI, parseIntent reads them back, and initContentView builds the view and a
 * MobileBattleFlowDetailBySurvialFragment whose arguments carry the same values. The fragment
 * calls back into this activity. Scroll callbacks fade the title bar and move or stretch the role
 * background, and onMemberInfo picks the rank artwork. The share button renders the background,
 * the fragment's content and a stamp into one bitmap and hands it to ShareBaseTool. The parsed
 * fields are the state shared by URI building, fragment arguments and image selection.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.common.base.BaseApp;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.dsutils.misc.MiscUtils;
import com.tencent.protocol.cfm_game_proxy_protos.GroupInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.v3.BaseCardListFragment;
import com.tencent.qt.sns.mobile.v3.MobileBattleFlowDetailBySurvialFragment;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qt.sns.zone.TitleBgUtil;

public class MobileBattleFlowDetailBySurvivalModeActivity extends TitleBarActivity implements BaseCardListFragment.OnScrollListener, MobileBattleFlowDetailBySurvialFragment.ResultListener {
    /**
     * Log tag of the form "collector|<simple class name>", used by every TLog call here.
     */
    private final String moduleLogTag = String.format("%s|%s", "collector", getClass().getSimpleName());

    private int gameStartTime;
    private long roomId;
    private long roomCreateTime;
    private String gameTypeName;
    private String gameModeName;
    private String mmapName;
    private UserMobileZoneContextEx userZoneContext;
    private MobileBattleFlowDetailBySurvialFragment detailFragment;
    private String teamId;
    private String mapId;
    private int originalMapId;
    private int escapeSubMode;

    private ShareBaseTool shareTool;

    @InjectView(R.id.root_view)
    private View rootView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_battle_flow_detail_by_survival;
    }

    public static void start(Context context, long roomId, int gameStartTime, long roomCreateTime, String gameTypeName, String gameModeName, String mmapName,
                             UserMobileZoneContextEx userMobileZoneContextEx, String teamId, int originalMapid, String mapid, int escapeSubMode) {

        try {
            // Uses an implicit ACTION_VIEW intent with the built URI rather than naming this
            // class, so the activity is reached through whatever handles that scheme and host.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String uri = buildDetailUri(roomId, gameStartTime, roomCreateTime, gameTypeName, gameModeName, mmapName, userMobileZoneContextEx, teamId, originalMapid, mapid, escapeSubMode);
            intent.setData(Uri.parse(uri));

            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context such as an application or service context.
            if(!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            // Failures such as no activity matching the URI are caught here, so start does nothing
            // visible in that case.
            e.printStackTrace();
        }
    }


    /**
     * The query keys here must match the ones read in parseIntent exactly, including "mapid",
     * "originalMapid" and "escape_sub_mode". The scheme and authority come from string
     * resources.
     */
    private static String buildDetailUri(long roomId, int gameStartTime, long roomCreateTime, String gameTypeName, String gameModeName, String mmapName,
                                         UserMobileZoneContextEx userMobileZoneContextEx, String teamId, int originalmapid, String mapid, int escapeSubMode) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(BaseApp.getInstance().getString(R.string.schema_page))
                .authority(BaseApp.getInstance().getString(R.string.host_cfm_battle_flow_detail_surviva))
                .appendQueryParameter("roomId", NumberUtils.longToString(roomId))
                .appendQueryParameter("gameStartTime", NumberUtils.integerToString(gameStartTime))
                .appendQueryParameter("roomCreateTime", NumberUtils.longToString(roomCreateTime))
                .appendQueryParameter("gameTypeName", gameTypeName)
                .appendQueryParameter("gameModeName", gameModeName)
                .appendQueryParameter("mmapName", mmapName)
                .appendQueryParameter("teamId", teamId)
                .appendQueryParameter("mapid", mapid)
                .appendQueryParameter("originalMapid", NumberUtils.integerToString(originalmapid))
                .appendQueryParameter("escape_sub_mode",NumberUtils.integerToString(escapeSubMode));
        // The zone context goes in as extra query parameters, which
        // BattleCommon.parseUserMobileZoneContextEx reads back in parseIntent.
        BattleCommon.appendZoneContextParams(builder, userMobileZoneContextEx);
        return builder.build().toString();
    }

    /**
     * Numeric fields use the parseXxxSafe helpers on values that may be missing. The method
     * returns true only when a zone context was parsed from the URI, and initContentView finishes
     * the activity on false.
     */
    private boolean parseIntent() {
        boolean hasErr = false;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    this.roomId = NumberUtils.parseLongSafe(uri.getQueryParameter("roomId"));
                    this.gameStartTime = NumberUtils.parseIntSafe(uri.getQueryParameter("gameStartTime"));
                    this.roomCreateTime = NumberUtils.parseLongSafe(uri.getQueryParameter("roomCreateTime"));
                    this.gameTypeName = uri.getQueryParameter("gameTypeName");
                    this.gameModeName = uri.getQueryParameter("gameModeName");
                    this.mmapName = uri.getQueryParameter("mmapName");
                    this.teamId = uri.getQueryParameter("teamId");
                    this.originalMapId = NumberUtils.parseIntSafe(uri.getQueryParameter("originalMapid"));
                    this.mapId = uri.getQueryParameter("mapid");
                    this.escapeSubMode = NumberUtils.parseIntSafe(uri.getQueryParameter("escape_sub_mode"));

                    this.userZoneContext = BattleCommon.parseUserMobileZoneContextEx(uri);
                    if (this.userZoneContext != null) {
                        TLog.info(moduleLogTag, "[parseIntent] userMobileZoneContextEx=%s", this.userZoneContext);
                        hasErr = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during parsing leaves the return value false, so the activity closes.
            e.printStackTrace();
        }
        return hasErr;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setupBackButton();
        setTitle("单局战绩详情");
        addRightImageButton(R.drawable.share_icon_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScreenshot();
            }
        });

    }


    /**
     * The bitmap is the root view's width by the title bar height plus the fragment container's
     * measured height, so it covers the container's full measured content and not just the visible
     * part.
     */
    public void shareScreenshot() {
        titleView.setVisibility(View.INVISIBLE);
        int listContentHeight = detailFragment.getContentContainer().getMeasuredHeight();
        int titleHeight = TitleView.getTitleBarHeightWithStatus(this);

        int w = rootView.getWidth();
        int h = listContentHeight + titleHeight;

        int height = h + 0 + 0;
        // RGB_565 has no alpha channel, so the white rectangle drawn next fills in every pixel the
        // other layers leave uncovered.
        Bitmap screenShot = Bitmap.createBitmap(w, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(screenShot);

        //画背景
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        RectF rectF = new RectF(0, 0, w, h + 0 + 0);
        canvas.drawRect(rectF, paint);

        //画无相关玩家背景头像图
        canvas.save();
        canvas.translate(0, 0);

        // The role background is drawn at the top left and keeps whatever translation or height
        // the scroll callbacks last set.
        roleBkgView.draw(canvas);

        canvas.restore();


        canvas.save();
        int top = titleHeight;
        // The content is shifted down by the title height, matching the top margin initView gives
        // the content container on screen.
        canvas.translate(0, top);
        detailFragment.getContentContainer().draw(canvas);
        canvas.restore();


        //画印戳
        Bitmap stamp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_stamp);
        // Places the stamp flush with the bottom-right corner of the image.
        canvas.drawBitmap(stamp, w - stamp.getWidth(), h - stamp.getHeight(), null);

        // The title is made visible again only after all drawing is done.
        titleView.setVisibility(View.VISIBLE);


        // The share tool is created on first share and reused afterwards.
        if (shareTool == null) {
            shareTool = new ShareBaseTool(this);
        }
        shareTool.share(19, screenShot, null, "分享到", "", "", "来自掌上穿越火线的分享");
        CFMTAHelper.reportEvent("mobile_battle_survival_flow_detail_share");
    }


    // 布局
    @InjectView(R.id.content_container)
    private View contentContainer3;

    /**
     * Drawn first in shareScreenshot as the image background.
     */
    @InjectView(R.id.role_bkg_view)
    private View roleBkgView;

    /**
     * Bound to the same id as roleBkgView, so translating or zooming this field moves the view
     * that shareScreenshot draws.
     */
    @InjectView(R.id.role_bkg_view)
    private View roleBkgZoomView;

    /**
     * Gets the rank artwork chosen in onMemberInfo.
     */
    @InjectView(R.id.iv_role)
    private ImageView roleImageView;

    /**
     * Gets the map background chosen by sub mode in initView.
     */
    @InjectView(R.id.iv_bg)
    private ImageView bgImageView;

    /**
     * Title bar height including the status bar. onScrollY uses it as the scroll distance over
     * which the title fades in.
     */
    private int titleHeight;

    @Override
    protected void initContentView() {
        super.initContentView();
        // Must run before the views and the fragment are set up, because the fragment arguments
        // and the background image come from the parsed fields.
        boolean success = parseIntent();
        TLog.info(moduleLogTag, String.format("[onCreate] parseIntent=%s", success));
        if (!success) {
            finish();
            return;
        }
        TitleBgUtil.applyDarkTitleStyle(titleView);
        initView(getWindow().getDecorView());
    }

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    /**
     * The views are injected from the decor view, so this must run after the layout is set.
     */
    private void initView(View rootView) {
        InjectUtil.inject(this, rootView);

        int mapResId = getMapBackground(escapeSubMode);
        bgImageView.setImageResource(mapResId);

        ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) contentContainer3.getLayoutParams();
        int titleHeight = TitleView.getTitleBarHeightWithStatus(this);

        // Pushes the content below the title bar and status bar, which overlay the top of the
        // screen.
        mParams.topMargin = titleHeight;
        contentContainer3.requestLayout();

        addDetailFragment();

        this.titleHeight = TitleView.getTitleBarHeightWithStatus(this);
    }

    // sub mode: 1 single, 2 double, 4 four-player squad
    private int getMapBackground(int escapeSubMode) {
        int mapResId = R.drawable.survival_single_map_bg;
        if(escapeSubMode == 1) {
            mapResId = R.drawable.survival_single_map_bg;
        }else if(escapeSubMode == 2) {
            mapResId = R.drawable.survival_double_map_bg;
        }else if(escapeSubMode == 4) {
            mapResId = R.drawable.survival_four_map_bg;
        }
        return mapResId;
    }


    /**
     * detailFragment is assigned before the commit, and later code such as shareScreenshot reads it.
     * commitAllowingStateLoss avoids an exception if state was already saved.
     */
    private void addDetailFragment() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            detailFragment = createDetailFragment();
            // Replaces whatever fragment is already in the container, so a second call leaves one
            // fragment and not two.
            transaction.replace(R.id._fragment_container_, detailFragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bundle carries the zone context and every parsed field. Note that buildArgs takes mapId
     * before originalMapId, the reverse of the order used by start.
     */
    private MobileBattleFlowDetailBySurvialFragment createDetailFragment() {
        Bundle bundle = new Bundle();

        MobileBattleFlowDetailBySurvialFragment f = new MobileBattleFlowDetailBySurvialFragment();
        BattleCommon.putUserMobileZoneContextEx(bundle, userZoneContext);
        MobileBattleFlowDetailBySurvialFragment.buildArgs(bundle, roomId, gameStartTime, roomCreateTime, gameTypeName, gameModeName, mmapName, teamId, mapId, originalMapId,escapeSubMode);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onScrollY(int scrollY) {
        // The scroll offset is clamped to 0..titleHeight and scaled to 0..255. For example, with
        // titleHeight 100 and scrollY 50, alpha is 50 * 255 / 100 = 127, and any scroll of 100 or
        // more gives a fully opaque title.
        int alpha = MiscUtils.clamp(scrollY, 0, titleHeight);
        int toAlpha = alpha * 255 / titleHeight;
        setTitleAlpha(toAlpha);

        // Moves the background up by the scroll amount so it scrolls with the content.
        translateRoleBkg(0 - scrollY);
    }

    @Override
    public void onPullScroll(int perYDiff, int top) {
        // While pulling, the title stays fully transparent and the background grows to top +
        // perYDiff pixels tall.
        setTitleAlpha(0);
        zoomRoleBkgView(perYDiff, top);
    }

    private void translateRoleBkg(int y) {
        roleBkgZoomView.setTranslationY(y);
    }

    private void zoomRoleBkgView(int perYDiff, int top) {
        roleBkgZoomView.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams lParams = roleBkgZoomView.getLayoutParams();
        lParams.height = top + perYDiff;
        TLog.debug(moduleLogTag, "zoomRoleBkgView height:" + lParams.height);

        roleBkgZoomView.requestLayout();
    }

    private void setTitleAlpha(int alpha) {
        if (titleView.getBackground() != null) {
            // mutate gives this view its own drawable state, so the alpha change does not reach
            // other views sharing the same background drawable.
            titleView.getBackground().mutate().setAlpha(alpha);
        } else {
            // With no background drawable there is nothing to fade, so the bar is just made
            // transparent.
            titleView.setTransparentBar();
        }

    }

    @Override
    public void onMemberInfo(GroupInfo.MemberInfo info) {
        if(info != null) {
            int rank_in_ds = NumberUtils.getIntValue(info.rank_in_ds);
            int  resId = getRankIconRes(rank_in_ds);

            // For a sub mode other than 1, 2 or 4, getRankIconRes returns -1 and the current role
            // image is kept.
            if(resId != -1) {
                roleImageView.setImageResource(resId);
            }
        }
    }

    /**
     * A rank_in_ds of 1 selects the top1 art for the current sub mode, and any other rank selects
     * the not_top1 art.
     */
    private int getRankIconRes(int rank_in_ds) {
        int resId = -1;
        if(escapeSubMode == 1) {
            if(rank_in_ds == 1) {
                resId = R.drawable.single_top1;
            }else {
                resId = R.drawable.single_not_top1;
            }
        }else if(escapeSubMode == 2) {
            if(rank_in_ds == 1) {
                resId = R.drawable.double_top1;
            }else {
                resId = R.drawable.double_not_top1;
            }
        }else if(escapeSubMode == 4) {
            if(rank_in_ds == 1) {
                resId = R.drawable.four_top1;
            }else {
                resId = R.drawable.four_not_top1;
            }
        }
        return resId;
    }
}
