/*
 * Builds the overlay shown when playback ends: a top-left back button and, unless recommended
 * videos are shown, a black, clickable backdrop with a centred replay icon and label. The back
 * button's visibility comes from the display orientation and two CONFIG flags, at construction and
 * again on every size change. Clicks go to the UIControllerListener: back in portrait sends
 * BACK_CLICK, back in other orientations asks to leave full screen, and the replay label asks to
 * reopen at the current position. Images come from Utils.DRAWABLEFROMASSETS with scales taken from
 * Utils.sDensity.
 */
package com.tencent.sns.player.uicontroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.chip.R;
import com.tencent.common.util.NetWorkHelper;
import com.tencent.sns.player.uicontroller.Utils.DIRECTORY;
import com.tencent.sns.player.uicontroller.config.UIconfig;
import com.tencent.sns.player.uicontroller.config.UIconfig.CONFIG;

public class VideoCompleteView extends FrameLayout {

    private Context mContext;
    /**
     * May be null; every use checks it first.
     */
    private UIControllerListener mPlayerLis;
    private LinearLayout mRePlayLayout;
    ImageView mBack;
    /**
     * When true, no replay controls or black backdrop are created, and the back button is hidden
     * outside portrait.
     */
    private boolean mHasRecommandVideo;
    private UIconfig.CONFIG mConfig;

    OnClickListener mBackListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Orientation is read at click time, so the same button acts differently after
            // rotation.
            if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
                if (mPlayerLis != null) {
                    mPlayerLis.UIClickResponse(UIconfig.RESPANSESTATE.BACK_CLICK);
                }
            } else {
                if (mPlayerLis != null) {
                    mPlayerLis.exitFullScreen();
                }
            }
        }
    };

    OnClickListener mReOpneListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Does nothing when no network is available; the playback position is truncated to int
            // before reopening.
            if(mPlayerLis != null && NetWorkHelper.isNetworkAvailable(mContext))
            {
                mPlayerLis.reOpen((int) mPlayerLis.getPlayPostion(), null, null, null);
            }
        }
    };

    public VideoCompleteView(Context context,UIControllerListener listener, CONFIG config, boolean hasRecommandVideo) {
        super(context);
        mContext = context;
        mPlayerLis = listener;
        mHasRecommandVideo = hasRecommandVideo;
        // A null config is replaced by a default CONFIG so mConfig is never null for the
        // visibility checks.
        if (config == null)
            mConfig = new CONFIG();
        else
            mConfig = config;

        initView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        LinearLayout.LayoutParams params = null;

        mBack = new ImageView(mContext);
        // Padding is 16 dp on the left and 0.65 of that on top, truncated: at density 3, 48 px and
        // 31 px.
        int bU = (int) (Utils.sDensity * 16);
        mBack.setPadding(bU, (int)(bU * 0.65), 0, 0);
        mBack.setImageDrawable(setbg("ic_back_bg_player.png", "ic_back_bg_player_s.png", DIRECTORY.COMMON));
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        mBack.setScaleType(ScaleType.CENTER);
        addView(mBack, params);
        // Portrait shows the back button only with mHaveBackLiteBtn; square and landscape need
        // mHaveBackBtn and no recommended videos. onSizeChanged repeats this rule.
        if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
            if (mConfig.mHaveBackLiteBtn) {
                mBack.setVisibility(View.VISIBLE);
            } else {
                mBack.setVisibility(View.GONE);
            }
        } else {
            if (mConfig.mHaveBackBtn && !mHasRecommandVideo) {
                mBack.setVisibility(View.VISIBLE);
            } else {
                mBack.setVisibility(View.GONE);
            }
        }

        mBack.setOnClickListener(mBackListener);
        if (!mHasRecommandVideo) {
            CreateRePlayUI();
            setBackgroundColor(getResources().getColor(R.color.black));
            // Being clickable, the overlay consumes touches instead of letting them reach views
            // beneath it.
            this.setClickable(true);
        }
    }

    @SuppressLint("NewApi")
    private void CreateRePlayUI() {
        mRePlayLayout = new LinearLayout(mContext);
        mRePlayLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = null;
        ImageView replay = new ImageView(mContext);
        float scale;
        // Icon scale is 0.45 of density in portrait and 0.5 otherwise, e.g. 1.35 and 1.5 at
        // density 3.
        if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
            scale = Utils.sDensity * 9 / 20;
        } else {
            scale = Utils.sDensity / 2;
        }
        replay.setImageDrawable(Utils.DRAWABLEFROMASSETS("icon_replay.png", DIRECTORY.RECOMMOND, mContext, scale));
        replay.setScaleType(ScaleType.CENTER);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER;
        mRePlayLayout.addView(replay, params);

        TextView rePlayTxt = new TextView(mContext);
        rePlayTxt.setText(" 重新播放");
        rePlayTxt.setTextColor(Color.WHITE);
        rePlayTxt.setGravity(Gravity.CENTER);

        if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
            rePlayTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        } else {
            rePlayTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            rePlayTxt.setAlpha(1.0f);
        }
        rePlayTxt.setBackgroundColor(0);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRePlayLayout.addView(rePlayTxt, params);

        // Only the label is wired to reopen; the icon has no listener.
        rePlayTxt.setOnClickListener(mReOpneListener);

        LayoutParams vlp = null;
        vlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        vlp.gravity = Gravity.CENTER;
        addView(mRePlayLayout, vlp);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-applies the back button rule from initView, since a size change may follow a
        // rotation.
        if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
            if (mConfig.mHaveBackLiteBtn) {
                mBack.setVisibility(View.VISIBLE);
            } else {
                mBack.setVisibility(View.GONE);
            }
        } else {
            if (mConfig.mHaveBackBtn && !mHasRecommandVideo) {
                mBack.setVisibility(View.VISIBLE);
            } else {
                mBack.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds a selector for the back icon: the second image for pressed or focused states and the
     * first otherwise, scaled by 0.4 of density in portrait and 0.45 otherwise. The second image
     * is loaded twice, so the pressed and focused states hold separate drawable instances.
     */
    public StateListDrawable setbg(String aBmpName, String bBmpName, DIRECTORY dictionary) {
        StateListDrawable stateDrawable = new StateListDrawable();

        float scale;
        if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
            scale = Utils.sDensity * 2 / 5;
        } else {
            scale = Utils.sDensity * 9 / 20;
        }
        Drawable aDraw = Utils.DRAWABLEFROMASSETS(aBmpName, dictionary, mContext, scale);
        Drawable bDraw = Utils.DRAWABLEFROMASSETS(bBmpName, dictionary, mContext, scale);
        Drawable cDraw = Utils.DRAWABLEFROMASSETS(bBmpName, dictionary, mContext, scale);
        // input states to StateListDrawable
        stateDrawable.addState(PRESSED_ENABLED_STATE_SET,
                cDraw);
        // Entries are matched in order and the first match wins, so the pressed entry must stay
        // ahead of the plain enabled one, and EMPTY_STATE_SET last catches every remaining state.
        stateDrawable.addState(ENABLED_FOCUSED_STATE_SET, bDraw);
        stateDrawable.addState(ENABLED_STATE_SET,
                aDraw);
        stateDrawable.addState(FOCUSED_STATE_SET, bDraw);
        stateDrawable.addState(EMPTY_STATE_SET, aDraw);
        return stateDrawable;
    }
}
