package com.tencent.common.base.title;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.tencent.common.R;
import com.tencent.common.log.TLog;
import com.tencent.wegame.common.activity.StatusBarHelper;

import java.lang.reflect.Field;

/**
 * 导航条 <br>
 * <p/>
 *
 * @see com.tencent.common.base.title.NavigationBarController
 */
public class TitleView {

    /**
     * Cached status-bar height in pixels, shared by every instance; a value at or below 0.1 is
     * treated as not yet read, so 0 from a failed lookup is retried on the next call.
     */
    private static float statusBarHeight;

    private ViewGroup rootView;

    /**
     * Takes priority over textColor in applyButtonStyle whenever it is non-null.
     */
    private ColorStateList textColorList;
    /**
     * A value of 0 counts as unset, so applyButtonStyle then draws the gradient instead of a solid
     * color.
     */
    protected int textColor;
    protected QTImageButton leftButton;
    protected int barHeight;

    protected  View navigationBar;
    protected  View statusBarView;

    /**
     * Reads the platform's internal status_bar_height dimension id by reflection and resolves it
     * to pixels; any failure, such as a missing class or field, is logged and gives 0.
     */
    private static int readSystemStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            TLog.d("TitleView", ""+e1);
        }
        return statusBarHeight;
    }

    public static float getStatusBarHeight(Context context) {
        // The platform value is tried first; if it is still 0, the app's own status_bar_height
        // dimension is used as a fallback. Whichever Context is passed first fixes the cached
        // value for all later callers.
        if(statusBarHeight <= 0.1f)
            statusBarHeight = readSystemStatusBarHeight(context);
        if(statusBarHeight <= 0.1f)
            statusBarHeight = context.getResources().getDimension(R.dimen.status_bar_height);
        TLog.i("TitleView", "getStatusBarHeight:"+statusBarHeight);
        return statusBarHeight;
    }


    /**
     * @see #getTitleBarHeightWithStatus(Context)
     */
    @Deprecated
    public static int getTitleBarHeight(Context context) {
        // Same result as getTitleBarHeightWithStatus, so it includes the status-bar height when
        // StatusBarHelper supports it.
        return getTitleBarHeightWithStatus(context);
    }

    /**
     * Example: a title_height of 144px plus a status bar of 72px gives 216 when the status bar is
     * supported, and 144 otherwise; a null context gives 0.
     */
    public static int getTitleBarHeightWithStatus(Context context) {
        if (context == null)
            return 0;
        float titleBarHeight = context.getResources().getDimension(R.dimen.title_height);
        if (StatusBarHelper.isSupportStatusBar()) {
            // 在titleHeight的基础上加上statusHeight
            titleBarHeight += getStatusBarHeight(context);
            return Math.round(titleBarHeight);
        } else {
            return Math.round(titleBarHeight);
        }
    }

    /**
     * Title height alone, never including the status bar; a null context gives 0.
     */
    public static int getTitleHeight(Context context) {
        if (context == null)
            return 0;
        float titleBarHeight = context.getResources().getDimension(R.dimen.title_height);
        return Math.round(titleBarHeight);
    }

    /**
     * rootView must already contain the nav_* ids; the view with id nav_left_button must be a
     * QTImageButton, or the cast throws.
     */
    public TitleView(ViewGroup rootView) {
        this.rootView = rootView;
        navigationBar  = findView(R.id.navigation_bar);
        statusBarView = findView(R.id.nav_status_bar);
        leftButton = (QTImageButton) findView(R.id.nav_left_button);
        View statusBar = getStatusBarView();
        if(statusBar != null){
             // Resizes the spacer to the rounded status-bar height; requestLayout is needed
             // because the layout params are changed in place.
             statusBar.getLayoutParams().height = Math.round(getStatusBarHeight(getContext()));
             statusBar.requestLayout();
        }
        // Stores the height including the status bar when it is supported.
        barHeight = TitleView.getTitleBarHeight(rootView.getContext());
    }

    public View getStatusBarView() {
        return statusBarView;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    /** The left part of the bar, holding the left button. */
    public View getLeftLayout() {
        return findView(R.id.nav_left_buttons);
    }

    public View getView(int id) {
        return findView(id);
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public Context getContext() {
        return getRootView().getContext();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Only buttons created afterwards pick up this color; buttons already added keep theirs.
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextColor(ColorStateList color){

        textColorList = color;
    }

    /**
     * Colors the title text, not the bar background; setBarBackgroundColor is the one that colors
     * the bar.
     */
    public void setBarColor(int color) {
        NavigationBarController.setTitleTextColor(rootView, color);
    }

    public void setBarFlag(boolean isBold) {
        NavigationBarController.setTitleBold(rootView, isBold);
    }

    public void setBarColorRes(int res) {
        NavigationBarController.setTitleTextColor(rootView, rootView.getResources().getColor(res));
    }

    public void setBarTitle(CharSequence str) {
        NavigationBarController.setTitleText(rootView, str);
    }

    public void setBarCustomView(View customView) {
        NavigationBarController.setNavContentView(rootView, customView);
    }

    public void showNavigationBar() {
        this.navigationBar.setVisibility(View.VISIBLE);
    }

    public void hideNavigationBar() {
        this.navigationBar.setVisibility(View.GONE);
    }

    /**
     * With animation, the root view stays visible until the move-up animation ends; if the
     * animation fails to load, nothing is hidden at all.
     */
    public void hideContainer(boolean isAnimation) {
        if (isAnimation) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.move_up_top);
            if(anim != null) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {}
                    public void onAnimationEnd(Animation animation) {setVisibility(View.GONE);}
                    public void onAnimationRepeat(Animation animation) {}
                });
                rootView.startAnimation(anim);
            }
        } else
            setVisibility(View.GONE);
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public void showContainer(boolean isAnimation) {
        if (isAnimation) {
            // Made visible before the move-down animation starts so that the movement can be seen.
            setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.move_down);
            rootView.startAnimation(anim);
        }else {
            setVisibility(View.VISIBLE);
        }
    }

    public void setTransparentBar() {
        setBarBackgroundColor(rootView.getResources().getColor(android.R.color.transparent));
    }

    public void setBarBackgroundColor(int color) {
        NavigationBarController.setNavBarBackgroundColor(rootView, color);
    }

    /**
     * Shows the spacer only when StatusBarHelper supports it, whereas hideStatusBar hides it in
     * every case.
     */
    public void showStatusBar() {
        if(StatusBarHelper.isSupportStatusBar())
            this.statusBarView.setVisibility(View.VISIBLE);
    }

    public void hideStatusBar() {
        this.statusBarView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the layout has no nav_left_button; otherwise it makes the button visible
     * in left mode with the given image and listener.
     */
    public void setLeftButton(int resId, View.OnClickListener listener) {
        if(leftButton != null) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setImage(resId);
            leftButton.setMode(QTImageButton.Mode.left);
            leftButton.setOnClickListener(listener);
        }
    }

    public void hideLeftButton() {
        if(leftButton != null) {
            leftButton.setVisibility(View.GONE);
        }
    }

    /**
     * Buttons are appended to the nav_right_buttons container in call order, so the first one
     * added sits leftmost; that view must be a LinearLayout.
     */
    public QTImageButton addTextButton(String text, View.OnClickListener listener) {
        QTImageButton btn = createTextButton(text);
        btn.setOnClickListener(listener);
        ((LinearLayout) findView(R.id.nav_right_buttons)).addView(btn);
        return btn;
    }

    public QTImageButton addPaddedTextButton(String text, View.OnClickListener listener) {
        QTImageButton btn = createPaddedTextButton(text);
        btn.setOnClickListener(listener);
        ((LinearLayout) findView(R.id.nav_right_buttons)).addView(btn);
        return btn;
    }

    public QTImageButton addIconButton(int imageRes, View.OnClickListener listener) {
        QTImageButton btn = createIconButton(imageRes);
        btn.setOnClickListener(listener);
        ((LinearLayout) findView(R.id.nav_right_buttons)).addView(btn);
        return btn;
    }

    public QTImageButton addPaddedIconButton(int imageRes, View.OnClickListener listener) {
        QTImageButton btn = createPaddedIconButton(imageRes);
        btn.setOnClickListener(listener);
        ((LinearLayout) findView(R.id.nav_right_buttons)).addView(btn);
        return btn;
    }

    @NonNull
    public QTImageButton createTextButton(String text) {
        Context context = getContext();
        Resources res = getResources();

        QTImageButton btn = new QTImageButton(context);
        btn.setText(text);
        // Minimum sizes come from dimensions so that short labels still get a full-height touch
        // area.
        btn.setMinimumHeight((int) res.getDimension(R.dimen.navigation_bar_min_height));
        btn.setMinimumWidth((int) res.getDimension(R.dimen.navigation_bar_min_width));
        applyButtonStyle(btn);
        return btn;
    }

    /**
     * Padded variants use uniform padding and set no minimum size, so the button wraps its content
     * plus padding.
     */
    @NonNull
    public QTImageButton createPaddedTextButton(String text) {
        Context context = getContext();
        Resources res = getResources();

        QTImageButton btn = new QTImageButton(context);
        int padding = (int) res.getDimension(R.dimen.navigation_bar_button_padding);
        btn.setPadding(padding, padding, padding, padding);
        btn.setText(text);
        applyButtonStyle(btn);
        return btn;
    }

    @NonNull
    public QTImageButton createIconButton(int imageRes) {
        Context context = getContext();
        Resources res = getResources();

        QTImageButton btn = new QTImageButton(context);
        btn.setImage(imageRes);
        btn.setMode(QTImageButton.Mode.center);
        int padding = (int) res.getDimension(R.dimen.navigation_bar_padding_icon);
        btn.setPadding(padding, padding, padding, padding);
        btn.setMinimumHeight((int) res.getDimension(R.dimen.navigation_bar_min_height));
        // Uses the minimum height for the width as well, which gives a square button at least as
        // tall as the bar minimum.
        btn.setMinimumWidth((int) res.getDimension(R.dimen.navigation_bar_min_height));
        applyButtonStyle(btn);
        return btn;
    }

    @NonNull
    public QTImageButton createPaddedIconButton(int imageRes) {
        Context context = getContext();
        Resources res = getResources();

        QTImageButton btn = new QTImageButton(context);
        btn.setImage(imageRes);
        btn.setMode(QTImageButton.Mode.center);
        int padding = (int) res.getDimension(R.dimen.navigation_bar_button_padding);
        btn.setPadding(padding, padding, padding, padding);
        applyButtonStyle(btn);
        return btn;
    }

    /**
     * Picks a color in order: the color list if set, otherwise a gradient when textColor is 0,
     * otherwise the solid textColor.
     */
    private void applyButtonStyle(QTImageButton btn) {
        if (textColorList != null) {
            btn.setTextColor(textColorList);
        } else {
            if (textColor == 0) {
                float height = btn.textView.getPaint().getTextSize();
                // Vertical gradient spanning one text-size height from the top, clamped beyond it;
                // it is applied as a shader to the button's text paint.
                LinearGradient linearGradient = new LinearGradient(0, 0, 0, height, 0xFFFFD591, 0xFFB9813D, Shader.TileMode.CLAMP);
                btn.textView.getPaint().setShader(linearGradient);
            } else {
                btn.setTextColor(textColor);
            }
        }
    }

    public View addRightView(View v) {
        ((LinearLayout) findView(R.id.nav_right_buttons)).addView(v);
        return v;
    }

    public void addLeftView(View v) {
        ((LinearLayout) findView(R.id.nav_left_buttons)).addView(v);
    }

    public void setBackgroundColor(int color){
        rootView.setBackgroundColor(color);
    }

    /**
     * Any Throwable, such as one from an unknown resource id, is printed and swallowed, so the
     * background stays unchanged.
     */
    public void setBackgroundResource(int color){
        try {
            getRootView().setBackgroundResource(color);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setBackgroundDrawable(Drawable drawable){
        try {
            getRootView().setBackgroundDrawable(drawable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public Drawable getBackground(){
        return getRootView().getBackground();
    }
}
