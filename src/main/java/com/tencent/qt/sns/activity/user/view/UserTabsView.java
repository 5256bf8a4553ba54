/*
 * A three-tab header bar. Each constructor inflates the tab layout into this view and injects its
 * children, so the fields are set once construction ends. setViewPager gives each tab button a
 * click listener holding this view and the pager. setSelectIndex marks one tab by showing its
 * indicator and selecting its text.
 */
package com.tencent.qt.sns.activity.user.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;

public class UserTabsView extends LinearLayout {

    @InjectView(R.id.tag_select_0)
    private View tag0;
    @InjectView(R.id.tag_select_text_0)
    private TextView tab0Text;
    @InjectView(R.id.tag_select_1)
    private View tag1;

    @InjectView(R.id.tab_button_0)
    private View tab0Button;

    @InjectView(R.id.tag_select_text_1)
    private TextView tab1Text;
    @InjectView(R.id.tag_select_2)
    private View tag2;
    @InjectView(R.id.tag_select_text_2)
    private TextView tab2Text;
    @InjectView(R.id.tab_button_1)
    private View tab1Button;

    @InjectView(R.id.tab_button_2)
    private View tab2Button;

    public UserTabsView(Context context) {
        super(context);
        initView(context);
    }

    public UserTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserTabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_user_tabs, this);
        InjectUtil.injectViews(this, this);
    }

    /**
     * Call after construction with a pager; each of the three listeners receives this view and the
     * same pager.
     */
    public void setViewPager(ViewPager pager) {
        this.tab0Button.setOnClickListener(new TabOneClickListener(this, pager));
        this.tab1Button.setOnClickListener(new TabTwoClickListener(this, pager));
        this.tab2Button.setOnClickListener(new TabThreeClickListener(this, pager));
    }

    /**
     * Every call clears all tabs first, so an index outside 0 to 2 leaves nothing selected. Cases
     * 0 and 1 return early, while case 2 leaves the switch and falls through to the two lines
     * after it.
     */
    public void setSelectIndex(int index) {
        clearSelection();

        switch (index) {
            default:
                return;
            case 0:
                this.tag0.setVisibility(View.VISIBLE);
                this.tab0Text.setSelected(true);
                return;
            case 1:
                this.tag1.setVisibility(View.VISIBLE);
                this.tab1Text.setSelected(true);
                return;
            case 2:
        }
        this.tag2.setVisibility(View.VISIBLE);
        this.tab2Text.setSelected(true);
    }

    /**
     * INVISIBLE keeps each indicator's space, so the bar's layout does not shift when the
     * selection changes.
     */
    public void clearSelection() {
        this.tag0.setVisibility(View.INVISIBLE);
        this.tag1.setVisibility(View.INVISIBLE);
        this.tag2.setVisibility(View.INVISIBLE);

        this.tab0Text.setSelected(false);
        this.tab1Text.setSelected(false);
        this.tab2Text.setSelected(false);
    }
}
