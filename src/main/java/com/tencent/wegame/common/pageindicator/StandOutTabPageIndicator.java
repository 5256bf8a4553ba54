/*
 * Extends TabPageIndicator with three additions driven by layout attributes: an optional bottom
 * divider line, tab spacing that is either spread automatically or fixed, and tabs inflated from a
 * custom layout. initAttributeSet reads those attributes into fields, and createTabLayout picks
 * the tab container from them. When a tab_layout is set, notifyDataSetChanged rebuilds the tabs
 * from the ViewPager's adapter; otherwise it defers to the base class. Each custom tab is widened
 * to fit its selected text size, so selecting a tab does not change its width.
 */
package com.tencent.wegame.common.pageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.wegame.common.indicator.R;
import com.viewpagerindicator.AutoSeparateLinearLayout;
import com.viewpagerindicator.IcsLinearLayout;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 重写TabPageIndicator，
 * 1：支持tab页宽度均分
 * 2：tab页间隔默认autoSeparate，可设定tab_separator_width固定间隔
 * 3：增加了底部线条
 */
public class StandOutTabPageIndicator extends TabPageIndicator {

  /**
   * When true, tabs go into an AutoSeparateLinearLayout; read from auto_separate, default true.
   */
  private boolean isAutoSeparate = true;

  /**
   * Layout resource for each tab; 0 means the base class builds the tabs.
   */
  private int tabLayout;
  private float dividerHeight;
  private int dividerColor;
  /**
   * Smallest gap between tabs in pixels, from tab_separator_width or the default dimension.
   */
  private int minTabSeparatorWidth;

  public StandOutTabPageIndicator(Context context) {
    this(context, null);
  }

  public StandOutTabPageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The divider is added once, only when bottom_divider_height is above 0, and uses the
    // dividerColor read from the attributes.
    if (this.dividerHeight > 0) {
      addDivider(context);
    }
  }

  @Override
  protected void initAttributeSet(Context context, AttributeSet attrs) {
    super.initAttributeSet(context, attrs);
    // The default is read before attrs, so it holds when attrs is null or lacks
    // tab_separator_width.
    minTabSeparatorWidth = (int) context.getResources().getDimension(R.dimen.tabseparator_default_width);
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StandOutTabPageIndicator, 0, 0);
      tabLayout = a.getResourceId(R.styleable.StandOutTabPageIndicator_tab_layout, 0);
      minTabSeparatorWidth = (int) a.getDimension(R.styleable.StandOutTabPageIndicator_tab_separator_width, minTabSeparatorWidth * 1.0f);
      isAutoSeparate = a.getBoolean(R.styleable.StandOutTabPageIndicator_auto_separate, true);
      dividerHeight = a.getDimension(R.styleable.StandOutTabPageIndicator_bottom_divider_height, 0);
      dividerColor = a.getColor(R.styleable.StandOutTabPageIndicator_bottom_divider, 0);
      // 从Res中获取Color
      if (dividerColor == 0) {
        // Runs only when getColor gave 0; a nonzero resource id is then resolved through the
        // context's resources.
        int dividerColorRes = a.getResourceId(R.styleable.StandOutTabPageIndicator_bottom_divider, 0);
        if (dividerColorRes != 0) {
          dividerColor = context.getResources().getColor(dividerColorRes);
        }
      }
      // The TypedArray is recycled only after the last attribute read.
      a.recycle();
    }
  }

  private void addDivider(Context context) {
    View divider = new View(context);
    divider.setBackgroundColor(dividerColor);
    // The height is truncated to whole pixels, so 1.5 becomes 1.
    FrameLayout.LayoutParams dividerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) dividerHeight);
    // Pins the line to the bottom edge, under the tabs.
    dividerLayoutParams.gravity = Gravity.BOTTOM;
    this.mTabPageContainer.addView(divider, dividerLayoutParams);
  }

  @Override
  protected IcsLinearLayout createTabLayout(Context context, int att) {
    IcsLinearLayout icsLinearLayout = null;
    if (!isAutoSeparate) {
      icsLinearLayout = super.createTabLayout(context, att);
    } else {
      AutoSeparateLinearLayout tabsContainer = new AutoSeparateLinearLayout(context, att);
      // The container keeps at least this gap between tabs.
      tabsContainer.setMinTabSeparatorWidth(minTabSeparatorWidth);
      icsLinearLayout = tabsContainer;
    }
    return icsLinearLayout;
  }

  @Override
  public void notifyDataSetChanged() {
    // Without a tab_layout, the base class builds its own tabs unchanged.
    if (tabLayout == 0) {
      super.notifyDataSetChanged();
    } else {
      this.mTabLayout.removeAllViews();

      // Needs a ViewPager with an adapter already set; viewInterface stays null unless the adapter
      // implements TabViewGroupInfoInterface.
      PagerAdapter adapter = mViewPager.getAdapter();
      TabViewGroupInfoInterface viewInterface = adapter instanceof TabViewGroupInfoInterface ? (TabViewGroupInfoInterface) adapter : null;
      List<View> tabs = new ArrayList<>();
      View tabView = null;
      final int count = adapter.getCount();
      for (int i = 0; i < count; i++) {
        CharSequence title = adapter.getPageTitle(i);
        if (title == null) {
          title = EMPTY_TITLE;
        }
        tabView = createTab(i, title, 0, viewInterface);
        tabs.add(tabView);
      }
      // All tabs are created first, then added in page order.
      addTabToParent(tabs);
      // Keeps the selected index if it still exists, else selects 0: with 3 pages an old index of
      // 3 gives 3 + 1 > 3, so tab 0 is selected.
      setCurrentItem(mSelectedTabIndex + 1 > count ? 0 : mSelectedTabIndex);
      requestLayout();
    }
  }

  private View createTab(int index, CharSequence tabTxt, int iconId, TabViewGroupInfoInterface viewInterface) {
    // Inflating against a throwaway LinearLayout with attachToRoot false gives the root
    // LinearLayout.LayoutParams from its layout attributes, which add2TabLayout casts and reuses.
    View tabView = LayoutInflater.from(getContext()).inflate(tabLayout, new LinearLayout(getContext()), false);
    // A root that is neither TabView nor TabViewGroup is returned as inflated, with no index, text
    // or click listener.
    if (tabView instanceof TabView) {
      TabView realTabView = (TabView) tabView;
      initTabView(realTabView, index, tabTxt, iconId);
      setTabWidthBySelectedTextSize(realTabView);
    } else if (tabView instanceof TabViewGroup) {
      TabViewGroup tabViewGroup = (TabViewGroup) tabView;
      TabView realTabView = tabViewGroup.getTabView();
      initTabView(realTabView, index, tabTxt, iconId);
      View rootView = tabViewGroup.getRootView();
      // The group root gets the same index tag and click listener, so a tap anywhere on it acts as
      // a tap on the tab.
      rootView.setTag(realTabView.getTag());
      rootView.setOnClickListener(mTabClickListener);

      tabViewGroup.refreshView(index, viewInterface);
      setTabWidthBySelectedTextSize(realTabView);
    }
    return tabView;
  }

  private void setTabWidthBySelectedTextSize(TabView realTabView) {
    float textSize = realTabView.getTextSize();
    float selectedTextSize = realTabView.getSelectedTextSize();
    // Only when the normal text is smaller: with 14px normal and 18px selected, the tab is
    // measured at 18px, that width is fixed, and then 14px is restored.
    if (!(textSize >= selectedTextSize)) {
      realTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
      // UNSPECIFIED specs let the text take its natural width.
      realTabView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      realTabView.getLayoutParams().width = realTabView.getMeasuredWidth();
      realTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
  }

  private void addTabToParent(List<View> tabs) {
    // A null or empty list adds nothing.
    if (tabs == null || tabs.size() == 0) {
      return;
    }
    for (View tab : tabs) {
      add2TabLayout(tab);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // With a wrap_content indicator, the auto-separating container is told to use the minimum gap;
    // this is set before the base measure and never cleared here.
    if (getLayoutParams().width == LayoutParams.WRAP_CONTENT && mTabLayout instanceof AutoSeparateLinearLayout) {
      AutoSeparateLinearLayout tabsLayout = (AutoSeparateLinearLayout) mTabLayout;
      tabsLayout.setForceUseMinTabSeparatorWidth(true);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private void initTabView(TabView tabView, int index, CharSequence tabTxt, int iconId) {
    tabView.setIndex(index);
    tabView.setFocusable(true);
    tabView.setOnClickListener(mTabClickListener);
    tabView.setText(tabTxt);
    // The index is also kept as the tag, which createTab copies onto a group's root view.
    tabView.setTag(index);

    // iconId 0 means no icon, and createTab always passes 0.
    if (iconId != 0) {
      tabView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
    }
  }

  private void add2TabLayout(View view) {
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
    if (lp == null) {
      // Without inflated params, each tab gets width 0 and weight 1, so the tabs share the row
      // width equally.
      lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    }
    mTabLayout.addView(view, lp);
  }

  @Override
  protected void setTabViewMaxWidth(View view, int maxTabWidth) {
    // Only TabViewGroup tabs get a max width, set on their inner TabView; other views are left as
    // they are, and the base method is not called.
    if (view instanceof TabViewGroup) {
      TabViewGroup tabViewGroup = (TabViewGroup) view;
      TabView tabView = tabViewGroup.getTabView();
      tabView.setMaxTabWidth(maxTabWidth);
    }
  }
}
