/*
 * Shows a swipeable four-page welcome guide and leaves it from the last page's start button.
 * initData finds the pager and indicator, and initOthers attaches a GuidePageAdapter to them, so
 * it needs initData to have run first; setupContent reads the need_finish extra. Pages come from
 * the static guidePages table, and the adapter gives the shared buttonClickListener only to pages
 * flagged showStartButton. A click either just finishes, when the screen was opened with
 * need_finish true, or opens LaunchActivity, forwarding any data URI, and then finishes.
 */
package com.tencent.qt.sns.activity.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFActivity;
import com.tencent.component.base.ui.indicator.CirclePageIndicator;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.login.LaunchActivity;

import java.util.Properties;

public class CWelcomeActivity
  extends CFActivity
{
  /**
   * Pages appear in array order. Only the fourth entry sets showStartButton, so the start button
   * is on the last page alone, and the array length is the page count.
   */
  private static final PageItem[] guidePages = { new PageItem(R.drawable.welcome_page_1, false), new PageItem(R.drawable.welcome_page_2, false), new PageItem(R.drawable.welcome_page_3, false), new PageItem(R.drawable.welcome_page_4, true) };
  /**
   * One listener is shared by every page that shows the button. It reads needFinish at click time,
   * after setupContent has set it.
   */
  private View.OnClickListener buttonClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      if (CWelcomeActivity.this.needFinish) {
        CWelcomeActivity.this.finish();
      } else {
        CWelcomeActivity.this.startLaunchActivity();
      }
    }
  };
  private ViewPager viewPager;
  private PagerAdapter pagerAdapter;
  private CirclePageIndicator pageIndicator;
  private boolean needFinish;
  
  protected int getLayoutResId()
  {
    return R.layout.activity_welcome;
  }
  
  protected void initData()
  {
    super.initData();
    this.viewPager = ((ViewPager)findViewById(R.id.vp_welcome));
    this.pageIndicator = ((CirclePageIndicator)findViewById(R.id.v_indicator));
    this.pageIndicator.setDistanceN(2);
  }
  
  public void onResume()
  {
    super.onResume();
    // The timed event starts here and ends in onPause under the same name, so the two strings must
    // stay equal.
    MtaHelper.traceEventStart("欢迎页浏览时间", null);
    MtaHelper.traceEvent("欢迎页", (Properties) null);
  }
  
  public void onPause()
  {
    super.onPause();
    MtaHelper.traceEventEnd("欢迎页浏览时间", null);
  }
  
  protected void initOthers()
  {
    super.initOthers();
    
    this.pagerAdapter = new GuidePageAdapter(this);
    this.viewPager.setAdapter(this.pagerAdapter);
    this.pageIndicator.setViewPager(this.viewPager);
  }
  
  protected void setupContent()
  {
    super.setupContent();
    // When the extra is absent this gives false, so a plain launch goes on to LaunchActivity.
    this.needFinish = getIntent().getBooleanExtra("need_finish", false);
  }
  
  public static void start(Context context, boolean needFinish)
  {
    Intent intent = new Intent(context, CWelcomeActivity.class);
    intent.putExtra("need_finish", needFinish);
    context.startActivity(intent);
  }
  
  private void startLaunchActivity()
  {
    Intent intent = new Intent();
    intent.setClass(this, LaunchActivity.class);
    // A data URI is forwarded as cf_web_url only when this launch carried one; otherwise
    // LaunchActivity gets no such extra.
    if ((getIntent() != null) && (getIntent().getData() != null)) {
      intent.putExtra("cf_web_url", getIntent().getDataString());
    }
    startActivity(intent);
    // Finishing takes the guide off the back stack, so Back from LaunchActivity does not return to
    // it.
    finish();
  }
  
  public class GuidePageAdapter
    extends PagerAdapter
  {
    private Context context;
    
    public GuidePageAdapter(Context context)
    {
      this.context = context;
    }
    
    public int getCount()
    {
      return CWelcomeActivity.guidePages.length;
    }
    
    public boolean isViewFromObject(View view, Object object)
    {
      // instantiateItem returns the page view itself as the key object, so an identity check is
      // the match.
      return view == object;
    }
    
    public void destroyItem(View container, int position, Object object)
    {
      if ((container instanceof ViewPager)) {
        ((ViewPager)container).removeView((View)object);
      }
    }
    
    public void finishUpdate(View container) {}
    
    public void restoreState(Parcelable state, ClassLoader loader) {}
    
    public Parcelable saveState()
    {
      return null;
    }
    
    public void startUpdate(View container) {}
    
    public Object instantiateItem(View container, int position)
    {
      ViewPagerItemView itemView = new ViewPagerItemView(this.context);
      // position indexes guidePages directly. getCount keeps it in the range 0 to
      // guidePages.length - 1.
      CWelcomeActivity.PageItem pageItem = CWelcomeActivity.guidePages[position];
      itemView.setData(pageItem.imageResId);
      if (pageItem.showStartButton) {
        itemView.setButtonOnClickedListener(CWelcomeActivity.this.buttonClickListener);
      } else {
        // A null listener makes ViewPagerItemView hide the button on every other page.
        itemView.setButtonOnClickedListener(null);
      }
      if ((container instanceof ViewPager)) {
        ((ViewPager)container).addView(itemView);
      }
      return itemView;
    }
  }
  
  private static class PageItem
  {
    public int imageResId;
    public boolean showStartButton;
    
    public PageItem(int imageResId, boolean showStartButton)
    {
      this.imageResId = imageResId;
      this.showStartButton = showStartButton;
    }
  }
}
