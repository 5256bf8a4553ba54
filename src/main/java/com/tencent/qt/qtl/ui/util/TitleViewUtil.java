/*
 * Sets the text colour of a TitleView's actions. It takes either one of two colour-state
 * resources, chosen by a dark flag, or a ColorStateList from the caller. A null view is ignored.
 */
package com.tencent.qt.qtl.ui.util;

import android.content.res.ColorStateList;

import com.tencent.common.R;
import com.tencent.common.base.title.TitleView;

public class TitleViewUtil {
    public static void setActionColor(TitleView titleView, boolean isDark) {
        if (titleView != null) {
            // isDark true picks title_action_color, and false picks title_action_light_color.
            titleView.setTextColor(titleView.getResources().getColorStateList(isDark ? R.color.title_action_color : R.color.title_action_light_color));
        }
    }

    public static void setActionColors(TitleView titleView, ColorStateList colors) {
        if (titleView != null) {
            titleView.setTextColor(colors);
        }
    }
}
