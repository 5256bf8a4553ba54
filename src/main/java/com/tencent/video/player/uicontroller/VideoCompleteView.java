/*
 * Builds the overlay shown when playback ends, a FrameLayout with a top-left back icon and a
 * centered row holding a replay icon and the text " 重新播放". The constructor calls initBackButton,
 * which adds the back icon and then calls initReplayButton, so the replay row is drawn above it.
 * Orientation is read once while building, to choose image scales, text size and back-icon
 * visibility, and read again on each back click. Paddings and scales come from Utils.density, so
 * Utils.initDisplayMetrics must have run before construction.
 */
package com.tencent.video.player.uicontroller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.NetWorkHelper;
import com.tencent.video.player.uicontroller.config.UIconfig;

/**
 * 播放结束状态提示界面.
 */

public class VideoCompleteView extends FrameLayout {

    private Context context;
    private LinearLayout replayLayout;
    private UIControllerListener listener;

    public VideoCompleteView(Context context, UIControllerListener listener) {
        super(context);
        this.context =context;
        this.listener = listener;
        initBackButton();
    }
    
    private void initBackButton(){
        ImageView backIcon;

        backIcon = new ImageView(context);
        // 16 density-independent pixels; at density 3 this gives 48px left padding and (int)(48 ×
        // 0.65) = 31px top padding.
        int padding = (int) (16.0f * Utils.density);
        backIcon.setPadding(padding, (int) (padding * 0.65), 0, 0);
        StateListDrawable backIconDrawable = createStateDrawable("ic_back_bg_player.png", "ic_back_bg_player_s.png", Utils.DIRECTORY.COMMON);
        backIcon.setImageDrawable(backIconDrawable);
        LinearLayout.LayoutParams backLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backLayoutParams.gravity = (Gravity.TOP | Gravity.LEFT);
        backIcon.setScaleType(ImageView.ScaleType.CENTER);
        this.addView(backIcon, backLayoutParams);
        // Visibility is fixed at build time from the UIconfig flags. Square screens fall into the
        // landscape branch.
        if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            if (UIconfig.config.showBackInPortrait) {
                backIcon.setVisibility(View.VISIBLE);
            } else {
                backIcon.setVisibility(View.GONE);
            }
        } else {
            if (UIconfig.config.showBackInLandscape) {
                backIcon.setVisibility(View.VISIBLE);
            } else {
                backIcon.setVisibility(View.GONE);
            }
        }
        backIcon.setOnClickListener(backClickListener);
        initReplayButton();
    }
    
    /**
     * Portrait reports BACK_CLICK through onResponseState, while landscape or square calls onBack.
     * Neither does anything without a listener.
     */
    OnClickListener backClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            
            if (Utils.getScreenOrientation(VideoCompleteView.this.context) == Configuration.ORIENTATION_PORTRAIT) {
                if (listener != null) {
                    listener.onResponseState(UIconfig.RESPANSESTATE.BACK_CLICK);
                }
            } else if (listener != null) {
                listener.onBack();
            }
        }
    };
    
    /**
     * Scale is density × 0.4 in portrait and density × 0.45 otherwise; at density 3 that is 1.2 or
     * 1.35. The focused image is loaded twice so the pressed and focused states get separate
     * Drawable instances. A missing asset leaves that state's drawable null.
     */
    public StateListDrawable createStateDrawable(String defaultName, String focusedName, Utils.DIRECTORY dir){
        StateListDrawable basrDrawable = new StateListDrawable();
        float scale;
        if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
            scale = Utils.density * 2.0f / 5.0f;
        else
            scale = Utils.density * 9.0f / 20.0f;
        Drawable normalDrawable = Utils.loadDrawable(defaultName, dir, context, scale);
        Drawable enabledDrawable = Utils.loadDrawable(focusedName, dir, context, scale);
        Drawable pressedDrawable = Utils.loadDrawable(focusedName, dir, context, scale);

        // StateListDrawable picks the first set that matches, so pressed is added first and
        // EMPTY_STATE_SET last as the fallback.
        basrDrawable.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
        basrDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, enabledDrawable);
        basrDrawable.addState(View.ENABLED_STATE_SET, normalDrawable);
        basrDrawable.addState(View.FOCUSED_STATE_SET, enabledDrawable);
        basrDrawable.addState(View.EMPTY_STATE_SET, normalDrawable);

        return basrDrawable;
    }
    
    /**
     * 初始化重播按钮.
     */
    private void initReplayButton() {
        replayLayout = new LinearLayout(context);
        replayLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        ImageView iconReplay = new ImageView(context);
        float scale;
        
        // Icon scale is density × 0.45 in portrait and density / 2 otherwise; at density 2 the
        // latter is 1.0, which loadDrawable leaves unscaled.
        if(Utils.getScreenOrientation(this.context) == Configuration.ORIENTATION_PORTRAIT)
            scale = Utils.density * 9.0f / 20.0f;
        else
            scale = Utils.density / 2.0f;
        
        iconReplay.setImageDrawable(Utils.loadDrawable("icon_replay.png", Utils.DIRECTORY.RECOMMOND, context, scale));
        iconReplay.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayout.LayoutParams replayItemParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        replayItemParam.gravity = Gravity.CENTER;
        replayLayout.addView(iconReplay, replayItemParam);
        
     // 按钮 重新播放
        TextView replayText = new TextView(context);
        replayText.setText(" 重新播放");
        replayText.setTextColor(0xffffffff);
        
        replayText.setGravity(Gravity.CENTER);
        
        if (Utils.getScreenOrientation(this.context) == Configuration.ORIENTATION_PORTRAIT)
            replayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        else
            replayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        
        // View.setAlpha exists only from API 11, so the version check keeps the call off older
        // platforms.
        if (Build.VERSION.SDK_INT >= 14) {
            replayText.setAlpha(1);
        }
        replayText.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams replayTextparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        replayLayout.addView(replayText, replayTextparam);

        // Only the text carries the replay listener; taps on the icon do nothing.
        replayText.setOnClickListener(replayClickListener);

        FrameLayout.LayoutParams replayLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        replayLayoutParam.gravity = Gravity.CENTER;
        addView(replayLayout, replayLayoutParam);
    }
    
    OnClickListener replayClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(null == listener)
                return ;
            // Without a network connection the tap is ignored and gives no feedback.
            if (!NetWorkHelper.isNetworkAvailable(context)) {
                return;
            }
            // Restarts by passing the listener's current position, narrowed to int, with the
            // remaining arguments null.
            listener.onRecommendSelected((int) listener.getCurrentPosition(), null, null, null);
        }
    };

}
