/*
 * Draws a contacts group header that inflates its layout into itself and holds a title, an expand
 * arrow and an area label. setExpanded switches the arrow between the up and down drawables, and
 * the area label stays hidden until setAreaInfoVisible(true). The area label is public, so the
 * adapter can attach a click listener to it directly.
 */
package com.tencent.qt.sns.activity.main;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;

public class ContactsHeaderLayout extends RelativeLayout {

    private TextView titleView;
    private ImageView arrowView;
    public TextView areaInfoView;

    private boolean expanded;

    public ContactsHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * This constructor applies the given expanded flag after init has set the collapsed arrow.
     */
    public ContactsHeaderLayout(Activity activity, boolean isExpanded) {
        super(activity);
        init(activity);
        setExpanded(isExpanded);
    }

    public ContactsHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (this.expanded) {
            this.arrowView.setBackgroundResource(R.drawable.double_arrow_up_grey);
        } else {
            this.arrowView.setBackgroundResource(R.drawable.double_arrow_down_grey);
        }
    }

    /**
     * The area label starts hidden. The arrow is set from expanded, which is still false here, so
     * init shows the down arrow unless the constructor is given an expanded flag.
     */
    private void init(Context context) {
        inflate(context, R.layout.layout_contacts_header, this);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.arrowView = (ImageView) findViewById(R.id.iv_arrow);
        this.areaInfoView = (TextView) findViewById(R.id.tv_area_info);
        this.areaInfoView.setVisibility(View.INVISIBLE);
        setExpanded(this.expanded);
    }

    /**
     * A null value is ignored, so the previous text stays.
     */
    public void setAreaInfo(String info) {
        if (info != null)
            this.areaInfoView.setText(info);
    }

    public void setAreaInfoVisible(boolean visible) {
        // INVISIBLE keeps the label's space in the layout, so the title does not move when the
        // label is hidden.
        if (visible)
            this.areaInfoView.setVisibility(View.VISIBLE);
        else
            this.areaInfoView.setVisibility(View.INVISIBLE);
    }
}
