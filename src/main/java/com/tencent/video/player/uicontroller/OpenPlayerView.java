/*
 * Builds the overlay shown before playback: an optional full-size cover image, a back button and a
 * centred play button, added in that order to a FrameLayout. The back button's visibility is
 * chosen once at construction from the orientation and UIconfig flags. Clicks go to the
 * UIControllerListener passed in. Back reports BACK_CLICK in portrait and calls onBack otherwise.
 * Play asks the listener to start through onRecommendSelected when the network is up.
 */
package com.tencent.video.player.uicontroller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.tencent.common.util.NetWorkHelper;
import com.tencent.video.player.R;
import com.tencent.video.player.uicontroller.Utils.DIRECTORY;
import com.tencent.video.player.uicontroller.config.UIconfig;

/**
 * 播放器打开时的视图控件
 */
public class OpenPlayerView extends FrameLayout {

    private String coverUrl;
    private Context context;
    private UIControllerListener listener;

    /**
     * The fields are assigned before initViews because building the views reads context, listener
     * and coverUrl.
     */
    public OpenPlayerView(Context context, UIControllerListener listener,
            String coverUrl) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.coverUrl = coverUrl;
        initViews();
    }

    private void initViews() {
        this.setBackgroundColor(Color.TRANSPARENT);
        // 封面

        if (!TextUtils.isEmpty(coverUrl)) {
            // 缩略图
            ImageView cover = null;
            // The cover is added only for a non-empty URL. It is added first, so the FrameLayout
            // draws the later children above it.
            cover = new ImageView(context);
            cover.setScaleType(ScaleType.CENTER_CROP);
            this.addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // 返回按钮
        ImageView backImage = new ImageView(context);
        // Padding of 16 dp converted with Utils.density, with the top padding at 65% of it.
        // Density 2 gives 32 px on the left and (int) 20.8 = 20 px on top.
        int backPadding = (int) (16 * Utils.density);
        backImage.setPadding(backPadding, (int) (backPadding * 0.65), 0, 0);
        backImage.setImageDrawable(createStateDrawable("ic_back_bg_player.png",
                "ic_back_bg_player_s.png", DIRECTORY.COMMON));
        LinearLayout.LayoutParams backImageParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backImageParam.gravity = Gravity.TOP | Gravity.LEFT;
        backImage.setScaleType(ScaleType.CENTER);
        this.addView(backImage, backImageParam);
        // Visibility is decided only here, so a later rotation does not re-run this check.
        if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            if (UIconfig.config.showBackInPortrait) {
                backImage.setVisibility(View.VISIBLE);
            } else {
                backImage.setVisibility(View.GONE);
            }
        } else {
            if (UIconfig.config.showBackInLandscape) {
                backImage.setVisibility(View.VISIBLE);
            } else {
                backImage.setVisibility(View.GONE);
            }
        }
        backImage.setOnClickListener(backClickListener);

        initPlayButton();
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Orientation is read at click time, so it can differ from the orientation used when
            // visibility was set.
            if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {

                if (listener != null) {
                    listener.onResponseState(UIconfig.RESPANSESTATE.BACK_CLICK);
                }
            } else {
                if (listener != null) {
                    listener.onBack();
                }
            }
        }
    };

    View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Without a network the click does nothing. Otherwise the listener's current
                // position is cast from long to int and passed as the first argument.
                if (NetWorkHelper.isNetworkAvailable(context)) {
                    listener.onRecommendSelected((int) listener.getCurrentPosition(), null,
                            null, null);
                }
            }
        }
    };

    private void initPlayButton() {
        // 播放按钮
        ImageView playImage = null;
        playImage = new ImageView(context);
        playImage.setImageDrawable(getResources().getDrawable(R.drawable.play_icon_big));
        playImage.setScaleType(ScaleType.CENTER);
        LinearLayout.LayoutParams playImageParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playImageParam.gravity = Gravity.CENTER;
        playImage.setOnClickListener(playClickListener);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        this.addView(playImage, lp);
    }

    /**
     * Builds a selector from two images: the selected image for pressed or focused states, the
     * normal image otherwise. StateListDrawable uses the first entry that matches, so the pressed
     * entry must come before the plain enabled one, which would match every enabled state. The
     * scale is density × 2/5 in portrait and density × 9/20 in landscape, so density 3 gives 1.2
     * or 1.35.
     */
    public StateListDrawable createStateDrawable(String normaBackgroundName,
            String selectedBackgroundName, DIRECTORY directory) {
        StateListDrawable drawable = new StateListDrawable();

        float density = 0;
        if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            density = Utils.density * 2 / 5;
        } else {
            density = Utils.density * 9 / 20;
        }

        Drawable defaultDrawable = Utils.loadDrawable(normaBackgroundName, directory,
                context, density);
        Drawable selectedDrawable = Utils.loadDrawable(selectedBackgroundName,
                directory, context, density);
        Drawable pressedDrawable = Utils.loadDrawable(selectedBackgroundName,
                directory, context, density);
        drawable.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
        drawable.addState(View.ENABLED_FOCUSED_STATE_SET, selectedDrawable);
        drawable.addState(View.ENABLED_STATE_SET, defaultDrawable);
        drawable.addState(View.FOCUSED_STATE_SET, selectedDrawable);
        drawable.addState(View.EMPTY_STATE_SET, defaultDrawable);
        return drawable;
    }
}
