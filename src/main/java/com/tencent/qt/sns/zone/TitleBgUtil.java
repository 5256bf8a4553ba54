/*
 * Applies shared looks to a TitleView: a light style with a divider, a light style without one,
 * and a dark style with a white back button, plus helpers for a left navigation button and for the
 * divider line. Each style sets the background, the bar colour and the divider found by id in the
 * title's root view, then shows a coloured status bar when StatusBarHelper reports support. The
 * style methods ignore a null title and catch any exception and log its message, so steps done
 * before a failure stay applied.
 */
package com.tencent.qt.sns.zone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.NavigationLeftButtonView;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.wegame.common.activity.StatusBarHelper;

public class TitleBgUtil {
    /**
     * Resolved once, when the class loads, from the application instance, which must already
     * exist; it is the status bar colour of both light styles.
     */
    public static final int titleBgColor = CFApplication.getInstance().getResources().getColor(R.color.common_color_1);


    public static void applyDefaultTitleStyle(TitleView title) {
        if(title!=null) {
            try {
                title.setBackgroundResource(R.color.white);
                title.setBarColorRes(R.color.common_color_1);
                title.setTextColor(title.getResources().getColor(R.color.common_color_1));
                // The divider is looked up in the title's root view, so it may sit outside the
                // TitleView; if it is absent, the call fails into the catch below.
                title.getRootView().findViewById(R.id.header_divider_line).setBackgroundColor(title.getResources().getColor(R.color.common_color_6));
                title.getRootView().findViewById(R.id.header_divider_line).setVisibility(View.VISIBLE);
                if (StatusBarHelper.isSupportStatusBar()) {
                    title.showStatusBar();
                    title.getStatusBarView().setBackgroundColor(titleBgColor);
                }
            }catch (Exception e){
                TLog.e("TitleBgUtil", e.getMessage());
            }
        }
    }

    public static void applyNoDividerTitleStyle(TitleView title) {
        if(title!=null) {
            try {
                title.setBackgroundResource(R.color.white);
                title.setBarColorRes(R.color.common_color_1);
                title.setBarFlag(true);
                title.getRootView().findViewById(R.id.header_divider_line).setVisibility(View.GONE);
                if (StatusBarHelper.isSupportStatusBar()) {
                    title.showStatusBar();
                    title.getStatusBarView().setBackgroundColor(titleBgColor);
                }
            }catch (Exception e){
                TLog.e("TitleBgUtil", e.getMessage());
            }
        }
    }

    public static void applyDarkTitleStyle(TitleView title) {
        if(title!=null) {
            try {
                title.setBackgroundResource(R.color.common_color_26);
                title.setBarColorRes(R.color.white);
                title.setTextColor(title.getResources().getColor(R.color.white));
                // The back button closes the screen only when the view's context is an Activity;
                // otherwise a tap does nothing.
                title.setLeftButton(R.drawable.nav_back_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = view.getContext();
                        if (context instanceof Activity) {
                            Activity act = (Activity)context;
                            act.finish();
                        }
                    }
                });
                title.getRootView().findViewById(R.id.header_divider_line).setVisibility(View.GONE);
                if (StatusBarHelper.isSupportStatusBar()) {
                    title.showStatusBar();
                    // A transparent status bar lets the dark title background show behind it.
                    title.getStatusBarView().setBackgroundColor(Color.TRANSPARENT);
                }
            }catch (Exception e){
                TLog.e("TitleBgUtil", e.getMessage());
            }
        }
    }


    /**
     * Expects a non-null title. The 5 dp left margin goes on the layout params of the container
     * that addLeftView put the button in; a failed cast or missing parent is caught and printed,
     * and the button is returned either way.
     */
    public static NavigationLeftButtonView addLeftNavButton(TitleView title,Context context) {
        NavigationLeftButtonView button = new NavigationLeftButtonView(context);
        title.addLeftView(button);
        try {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ((ViewGroup) button.getParent()).getLayoutParams();
            param.leftMargin = DeviceManager.dpToPx(context, 5.0F);
        }catch (Exception e){
            e.printStackTrace();
        }
        return button;
    }

    /**
     * A false value uses GONE so the divider frees its space; a null title is ignored.
     */
    public static void setDividerVisible(TitleView title, boolean vis) {
        if(title!=null) {
            title.getRootView().findViewById(R.id.header_divider_line).setVisibility(vis ? View.VISIBLE: View.GONE);
        }
    }
}
