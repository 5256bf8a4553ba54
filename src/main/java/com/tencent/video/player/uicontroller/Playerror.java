/*
 * Builds the error overlay: a back button, plus a centred column holding a message with the error
 * and sub-error codes and an orange retry link. The message is chosen once at construction from
 * the network state and errorCode. Retry asks the listener to restart through onRecommendSelected
 * when the network is up. Back reports BACK_CLICK in portrait. In landscape it calls onBack, then
 * reapplies the portrait back-button flag.
 */
package com.tencent.video.player.uicontroller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.NetWorkHelper;
import com.tencent.video.player.uicontroller.Utils.DIRECTORY;
import com.tencent.video.player.uicontroller.config.UIconfig;

/**
 * 播放错误页面
 */
public class Playerror extends FrameLayout {

    // 重试按钮
    View.OnClickListener retryClickListener = new View.OnClickListener() {

        // Does nothing without a network. Otherwise it passes the listener's current position,
        // cast to int, as the first argument of onRecommendSelected.
        @Override
        public void onClick(View view) {
            if (listener != null) {
                if (NetWorkHelper.isNetworkAvailable(context)) {
                    listener.onRecommendSelected((int) listener.getCurrentPosition(), null,
                            null, null);
                }

            }
        }
    };
    // 返回按钮
    ImageView backImage = null;

    private int errorCode;
    private int errorSubCode;
    private Context context;
    private UIControllerListener listener;

    /**
     * initViews calls getVideoInfo on the listener without a null check, so the listener and its
     * video info must be non-null when this runs.
     */
    public Playerror(Context context, int errorCode, int errorSubCode,
            int errorExtra, String errorMessage, Object errorData, UIControllerListener listener) {
        super(context);
        this.errorCode = errorCode;
        this.errorSubCode = errorSubCode;
        this.context = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        LinearLayout errorLayout = new LinearLayout(context);
        errorLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParam.gravity = Gravity.CENTER;
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        TextView errorText = new TextView(context);
        errorText.setTextColor(Color.WHITE);

        // 返回按钮
        backImage = new ImageView(context);
        // Same sizing as the open view: 16 dp left padding and 65% of it on top. Density 2 gives
        // 32 px and 20 px.
        int backPadding = (int) (16 * Utils.density);
        backImage.setPadding(backPadding, (int) (backPadding * 0.65), 0, 0);
        backImage.setImageDrawable(createStateDrawable("ic_back_bg_player.png",
                "ic_back_bg_player_s.png", DIRECTORY.COMMON));
        LinearLayout.LayoutParams backImageParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backImageParam.gravity = Gravity.TOP | Gravity.LEFT;
        backImage.setScaleType(ScaleType.CENTER);
        this.addView(backImage, backImageParam);
        // Follows the same rule as OpenPlayerView: one UIconfig flag per orientation, read only at
        // construction.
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

        String mes = "";
        // The checks run in order. A lost network takes precedence unless the play index is 4.
        // Then code 101 and code 102 each get their own text, and any other code gets the same
        // text as 101. For example, with the network up and errorCode 102, the second message is
        // shown.
        if (listener.getVideoInfo().getPlayIndex() != 4
                && !NetWorkHelper.isNetworkAvailable(context)) {
            mes = "你的网络已经断开，请检查网络设置";
        } else if (errorCode == 101) {
            mes = "视频加载失败,请稍后重试";
        } else if (errorCode == 102) {
            mes = "节目暂时不提供播放";

        } else {
            mes = "视频加载失败,请稍后重试";
        }

        // The codes are appended in brackets: code 101 with sub-code 3 ends the text with (101,3).
        errorText.setText(mes + "(" + this.errorCode + "," + this.errorSubCode + ")");
        errorLayout.addView(errorText, textParam);

        TextView retryText = new TextView(context);
        retryText.setTextColor(Color.rgb(255, 112, 0));
        retryText.setText("点击重试");

        // Portrait uses 13 dip for both lines. Landscape uses 14 for the message and 15 for the
        // retry link.
        if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            retryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        } else {
            errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            retryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }

        retryText.setOnClickListener(retryClickListener);
        textParam.topMargin = (int) (5 * Utils.density);
        errorLayout.addView(retryText, textParam);

        LinearLayout.LayoutParams errorLayoutParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        errorLayoutParam.gravity = Gravity.CENTER;
        errorLayout.setVisibility(View.VISIBLE);
        this.addView(errorLayout, errorLayoutParam);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                if (listener != null) {
                    listener.onResponseState(UIconfig.RESPANSESTATE.BACK_CLICK);
                }
            } else {
                // After onBack in landscape, the button's visibility is taken from
                // showBackInPortrait rather than from the current orientation.
                if (listener != null) {
                    listener.onBack();
                    if (UIconfig.config.showBackInPortrait) {
                        backImage.setVisibility(View.VISIBLE);
                    } else {
                        backImage.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Same selector as OpenPlayerView.createStateDrawable: pressed or focused states show the
     * selected image and other states the normal one. It is scaled by density × 2/5 in portrait or
     * × 9/20 in landscape. The order of the addState calls sets priority, because the first
     * matching entry wins.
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
