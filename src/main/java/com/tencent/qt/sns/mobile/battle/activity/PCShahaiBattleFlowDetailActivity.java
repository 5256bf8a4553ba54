/*
 * Shows one match's detail screen for a game role: a scenery background, a role picture chosen by
 * play mode, and a detail fragment placed below the title bar. A caller packs the role and the
 * encoded match record into an Intent through start. initContentView decodes them, finishes the
 * activity if either is missing, then injects views and attaches the fragment. The fragment's
 * scroll callbacks fade the title bar and move or stretch the role background. The share button
 * draws the background, the fragment content and a stamp into one bitmap and hands it to the share
 * tool.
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
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.dsutils.misc.MiscUtils;
import com.tencent.protocol.cf_data_proxy_extra_protos.BattleFlushInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.mobile.battle.PCShahaiBattleFlowDetailFragment;
import com.tencent.qt.sns.mobile.v3.BaseCardListFragment;
import com.tencent.qt.sns.mobile.v3.PCGameMode;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.qt.sns.zone.TitleBgUtil;

public class PCShahaiBattleFlowDetailActivity extends TitleBarActivity implements BaseCardListFragment.OnScrollListener {
    /**
     * Log tag joining "collector" and the runtime simple class name, e.g.
     * "collector|PCShahaiBattleFlowDetailActivity".
     */
    private final String moduleLogTag = String.format("%s|%s", "collector", getClass().getSimpleName());

    @InjectView(value = R.id.root_view)
    private View rootView;

    @InjectView(value = R.id.role_bkg_view)
    private View roleBkgView;

    @InjectView(value = R.id.content_container)
    private View contentContainer4;

    /**
     * Bound to the same layout id as roleBkgView; the scroll handlers translate and resize the
     * view held in this field.
     */
    @InjectView(value = R.id.role_bkg_view)
    private View zoomRoleBkgView;

    @InjectView(value = R.id.iv_role)
    private ImageView roleImageView;

    @InjectView(value = R.id.iv_bg)
    private ImageView bgImageView;

    /**
     * Title bar plus status bar height, set at the end of initViews; onScrollY uses it as the
     * scroll distance over which the title goes from transparent to opaque.
     */
    private int titleHeight;

    QTImageButton shareButton;

    private GameRole gameRole;
    private BattleFlushInfo battleFlushInfo;

    private ShareBaseTool shareTool;

    private PCShahaiBattleFlowDetailFragment detailFragment;

    /**
     * The match record travels as its encoded bytes and parseIntent decodes it back, while the
     * role goes as a Serializable extra. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to
     * start an activity. Any exception, such as one from a null battleFlushInfo, is printed and no
     * screen is opened.
     */
    public static void start(Context context, GameRole gameRole, BattleFlushInfo battleFlushInfo) {
        try {
            Intent intent = new Intent(context, PCShahaiBattleFlowDetailActivity.class);
            intent.putExtra("gameRole", gameRole);
            intent.putExtra("battleFlowDetail", battleFlushInfo.toByteArray());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when both extras decode to non-null values; a null intent, a decode
     * exception or a missing extra gives false, and initContentView then finishes the activity.
     */
    private boolean parseIntent() {
        try {
            Intent intent = getIntent();
            if (intent == null) return false;
            this.gameRole = (GameRole) intent.getSerializableExtra("gameRole");
            this.battleFlushInfo = WireHelper.wire().parseFrom(intent.getByteArrayExtra("battleFlowDetail"), BattleFlushInfo.class);
            if (this.gameRole == null || this.battleFlushInfo == null) return false;
            TLog.info(moduleLogTag, "[parseIntent] gameRole=%s", this.gameRole);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setupBackButton();
        setTitle("单局战绩详情");
        // The share button's click builds and shares the screenshot on each press.
        shareButton = addRightImageButton(R.drawable.share_icon_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScreenshot();
            }
        });
    }

    /**
     * Bitmap height is the fragment content's measured height plus the title bar height, and width
     * is the root view's width. E.g. content 1800px, title bar 200px and root width 1080 give a
     * 1080x2000 bitmap. Layers go white fill, role background at the top, content shifted down by
     * the title height, then a stamp.
     */
    public void shareScreenshot() {
        // Hide the title bar while drawing the share snapshot
        titleView.setVisibility(View.INVISIBLE);
        int height = detailFragment.getContentContainer().getMeasuredHeight() + TitleView.getTitleBarHeightWithStatus(this);
        int width = rootView.getWidth();
        // RGB_565 has no alpha channel, so the white rectangle drawn next supplies the background
        // behind anything the views leave undrawn.
        Bitmap bitmap = Bitmap.createBitmap(width, 0 + height + 0, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        canvas.drawRect(new RectF(0, 0, width, 0 + height + 0), paint);

        // Each translate is wrapped in save/restore so the next layer starts again from the bitmap
        // origin.
        canvas.save();
        canvas.translate(0, 0);
        roleBkgView.draw(canvas);
        canvas.restore();

        canvas.save();
        // The content is offset by the same title-bar height that initViews uses as its top
        // margin, so it lands where it appears on screen.
        canvas.translate(0, TitleView.getTitleBarHeightWithStatus(this));
        detailFragment.getContentContainer().draw(canvas);
        canvas.restore();

        Bitmap stampBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_stamp);
        // Places the stamp so its bottom-right corner meets the bitmap's bottom-right corner.
        canvas.drawBitmap(stampBitmap, width - stampBitmap.getWidth(), height - stampBitmap.getHeight(), null);
        titleView.setVisibility(View.VISIBLE);

        // The share tool is created on first share and reused on later ones.
        if (shareTool == null) {
            shareTool = new ShareBaseTool(this);
        }
        shareTool.share(14, bitmap, null, "分享到", "", "", "来自掌上穿越火线的分享");
        CFMTAHelper.reportEvent("pc_battle_shahai_flow_detail_share");
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        boolean state = parseIntent();
        TLog.info(moduleLogTag, String.format("[onCreate] parseIntent=%s", state));
        if (!state) {
            finish();
            return;
        }
        TitleBgUtil.applyDarkTitleStyle(titleView);
        initViews(getWindow().getDecorView());
    }

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_battle_flow_detail_by_survival;
    }

    private void initViews(View view) {
        InjectUtil.inject(this, view);
        bgImageView.setImageResource(R.drawable.shahai_map_bg);
        int resRole = getRoleImageResId();
        if (resRole != -1) {
            roleImageView.setImageResource(resRole);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentContainer4.getLayoutParams();
        // The content container sits below the overlaid title bar by giving it a top margin equal
        // to the title bar plus status bar height.
        layoutParams.topMargin = TitleView.getTitleBarHeightWithStatus(this);
        contentContainer4.requestLayout();

        showDetailFragment();
        titleHeight = TitleView.getTitleBarHeightWithStatus(this);
    }

    /**
     * detailFragment is assigned before the commit so shareScreenshot can reach its content
     * container. commitAllowingStateLoss avoids the exception a normal commit throws after the
     * activity state is saved; other exceptions are printed and no fragment is shown.
     */
    private void showDetailFragment() {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            detailFragment = createDetailFragment();
            ft.replace(R.id._fragment_container_, detailFragment);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PCShahaiBattleFlowDetailFragment createDetailFragment() {
        Bundle bundle = new Bundle();
        PCShahaiBattleFlowDetailFragment fragment = new PCShahaiBattleFlowDetailFragment();
        // The role and match record go to the fragment through its arguments bundle.
        PCShahaiBattleFlowDetailFragment.putArgs(bundle, this.gameRole, this.battleFlushInfo);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onPullScroll(int dScrollY, int height) {
        setTitleAlpha(0);
        zoomRoleBkg(dScrollY, height);
    }

    @Override
    public void onScrollY(int dScrollY) {
        int alpha = MiscUtils.clamp(dScrollY, 0, titleHeight);
        setTitleAlpha(alpha * 255 / titleHeight);
        translateRoleBkg(-dScrollY);
    }

    private void translateRoleBkg(int dScrollY) {
        zoomRoleBkgView.setTranslationY(dScrollY);
    }

    /**
     * New height is the given height plus dScrollY, e.g. 600 + 120 = 720; the view is also made
     * visible on each call.
     */
    private void zoomRoleBkg(int dScrollY, int height) {
        zoomRoleBkgView.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = zoomRoleBkgView.getLayoutParams();
        params.height = height + dScrollY;
        TLog.debug(moduleLogTag, "zoomRoleBkgView height:" + params.height);
        zoomRoleBkgView.requestLayout();
    }

    /**
     * mutate() gives this background its own drawable state, so the alpha change does not reach
     * other views sharing the same drawable; with no background the title bar is switched to its
     * transparent style instead.
     */
    private void setTitleAlpha(int alpha) {
        if (titleView.getBackground() != null) {
            titleView.getBackground().mutate().setAlpha(alpha);
        } else {
            titleView.setTransparentBar();
        }
    }

    /**
     * Maps play_mode to a role picture for the single, double and team Shahai modes; any other
     * value returns -1, which initViews takes as "leave the image unchanged".
     */
    private int getRoleImageResId() {
        int playModeValue = NumberUtils.getIntValue(battleFlushInfo.play_mode);
        if (playModeValue == PCGameMode.PCGM_SHAHAI_SINGLE.getValue()) {
            return R.drawable.shahai_single_role;
        }
        if (playModeValue == PCGameMode.PCGM_SHAHAI_DOUBLE.getValue()) {
            return R.drawable.shahai_double_role;
        }
        if (playModeValue == PCGameMode.PCGM_SHAHAI_TEAM.getValue()) {
            return R.drawable.shahai_multi_role;
        }

        return -1;
    }
}
