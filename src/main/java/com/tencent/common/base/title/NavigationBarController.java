/*
 * Static helpers that find navigation bar parts by id under a given root view and change them.
 * Every helper does nothing when its view is missing, so they can be called on roots without a
 * navigation bar. The ids looked up are R.id.nav_title, nav_bar, nav_content_container and
 * nav_left_button.
 */
package com.tencent.common.base.title;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.R;

public class NavigationBarController {

    public static void setTitleTextColor(View root, int color) {
        TextView tvTitle = (TextView) root.findViewById(R.id.nav_title);
        if (tvTitle != null) {
            tvTitle.setTextColor(color);
        }
    }

    public static void setTitleBold(View root, boolean bold) {
        TextView tvTitle = (TextView) root.findViewById(R.id.nav_title);
        if (tvTitle != null) {
            tvTitle.getPaint().setFakeBoldText(bold);
        }
    }

    public static void setTitleText(View root, CharSequence title) {
        TextView tvTitle = (TextView) root.findViewById(R.id.nav_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public static void setNavBarBackgroundColor(View root, int color) {
        View navBar = root.findViewById(R.id.nav_bar);
        if (navBar != null) {
            navBar.setBackgroundColor(color);
        }
    }

    public static void setNavContentView(View root, View contentView) {
        // The container is emptied before adding, so afterwards it holds only the given view; a
        // view with that id that is not a LinearLayout fails the cast.
        LinearLayout navContentContainer = (LinearLayout) root
                .findViewById(R.id.nav_content_container);
        if (navContentContainer != null) {
            navContentContainer.removeAllViews();
            navContentContainer.addView(contentView);
        }
    }

    public static void enableTitleScrollToTop(View contentView) {
        TextView tvTitle = (TextView) contentView.findViewById(R.id.nav_title);
        if (tvTitle == null) {
            return;
        }
        // Only a ListView qualifies; any other view with android.R.id.list leaves the title
        // without a click listener.
        final View listView = contentView.findViewById(android.R.id.list);
        if (listView == null || !(listView instanceof ListView)) {
            return;
        }

        tvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ListView) listView).smoothScrollToPosition(0);
            }
        });
    }

    public static void setLeftButton(View root, int resId,
            View.OnClickListener clickListener) {
        QTImageButton ibLeft = (QTImageButton) root
                .findViewById(R.id.nav_left_button);
        if (ibLeft == null) {
            return;
        }
        // setImage also hides the button's text view, so a button that showed text becomes an icon
        // button here.
        ibLeft.setVisibility(View.VISIBLE);
        ibLeft.setImage(resId);
        ibLeft.setMode(QTImageButton.Mode.left);
        ibLeft.setOnClickListener(clickListener);
    }
}
