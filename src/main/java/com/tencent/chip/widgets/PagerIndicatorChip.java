/*
 * ViewChip whose view, once created, is bound as a PageIndicator to the ViewPager of its parent
 * ViewPagerChip; under any other parent it binds nothing.
 */
package com.tencent.chip.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.chip.R;
import com.tencent.chip.ViewChip;
import com.viewpagerindicator.PageIndicator;

/**
 * 这个类只用在{@link ViewPagerChip}中，并且只能放在HeaderArea中
 */
public class PagerIndicatorChip extends ViewChip {

    public PagerIndicatorChip(Context context) {
        this(context, null);
    }

    public PagerIndicatorChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Falls back to indicator_chip only when no layout resource was set during the superclass
        // constructor.
        if (this.getLayoutRes() == 0) {
            setLayoutRes(R.layout.indicator_chip);
        }
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        ViewChip parent = getParent();
        if (parent instanceof ViewPagerChip) {
            // Uses the pager_indicator child if the layout has one, and the root view otherwise;
            // whichever view is chosen must implement PageIndicator or the cast throws.
            View indicator = view.findViewById(R.id.pager_indicator);
            ((PageIndicator) (indicator != null ? indicator : view))
                    .setViewPager(((ViewPagerChip) parent).getPager());
        }
    }
}
