/*
 * Base screen with a title bar that adds a back button, a loading indicator on the right, a
 * progress dialog and an empty-state overlay. While resumed it marks itself foreground and
 * registers as TipsManager's tip and activity handler, clearing both on pause, so tip clicks and
 * egg selections reach the screen in front. initContentView calls the subclass hooks in a fixed
 * order, and getContentLayoutId together with setContentView places a subclass layout inside the
 * title-bar frame. Egg selections of types 1 and 2 draw a lottery behind the progress dialog and
 * then show a result dialog or a toast.
 */
package com.tencent.qt.sns.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tencent.common.base.title.BaseNavigationBarActivity;
import com.tencent.component.base.Tips.TipViewController;
import com.tencent.component.base.Tips.TipsManager;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.christmas.ActivityTipsViewController;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.grabzone.DialogFactory;

public class TitleBarActivity
  extends BaseNavigationBarActivity
  implements TipViewController.ViewHandler, ActivityTipsViewController.ViewHandler
{
  protected EmptyView emptyView;
  /**
   * True from the end of onResume to the start of onPause; isForeground returns it.
   */
  private boolean resumed;
  private ImageView loadingView;
  private AnimationDrawable loadingDrawable;
  private Animation loadingAnimation;
  /**
   * Shared by the back and cancel buttons; both just finish.
   */
  View.OnClickListener backClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      TitleBarActivity.this.finish();
    }
  };
  
  public boolean isForeground()
  {
    return this.resumed;
  }
  
  public String getPageName()
  {
    return CFMTAHelper.qualifyEventName(getClass().getSimpleName());
  }
  
  public void onPause()
  {
    // The flag is cleared before super.onPause, so isForeground is already false during the rest
    // of the pause.
    this.resumed = false;
    super.onPause();
    TipsManager.getInstance().setTipViewHandler(null);
    TipsManager.getInstance().setActivityViewHandler(null);
  }
  
  public void onStop()
  {
    super.onStop();
  }
  
  public void onResume()
  {
    super.onResume();
    Resources res = getResources();
    Configuration cfg = res.getConfiguration();
    // The resources' configuration is changed in place and reapplied on every resume, which keeps
    // the font scale at 1.0 whatever the system font setting.
    cfg.fontScale = 1.0F;
    res.updateConfiguration(cfg, res.getDisplayMetrics());
    this.resumed = true;
    TipsManager.getInstance().setTipViewHandler(this);
    TipsManager.getInstance().setActivityViewHandler(this);
  }
  
  public void onDestroy()
  {
    // onBeforeFinish runs before super.onDestroy. The dialog is dismissed afterwards, which also
    // covers a lottery callback that returned early.
    onBeforeFinish();
    super.onDestroy();
    dismissProgressDialog();
  }
  
  protected boolean fitsSystemWindows()
  {
    return false;
  }
  
  protected void initContentView()
  {
    // Subclass hooks always run in this order: title, pre-main, layout, listeners, data. Subclasses such
    // as BaseImagePickActivity set up state in initData and rely on it.
    super.initContentView();
    initTitle();
    initPreMain();
    initLayout();
    initListeners();
    initData();
  }
  
  protected void initTitle() {}
  
  protected void initPreMain() {}
  
  protected void initLayout() {}
  
  protected void initListeners() {}
  
  protected void initData() {}
  
  protected int getLayoutResId()
  {
    // A return of 0 means no layout is named here, so getContentLayoutId falls back to
    // getLayoutId.
    return 0;
  }
  
  /**
   * Screens built on this class name their own layout in getLayoutResId or in getLayoutId; it is
   * placed below the title bar. A screen that keeps the base frame layout has no content layout of
   * its own.
   */
  protected int getContentLayoutId()
  {
    int layoutId = getLayoutResId();
    if (layoutId != 0) {
      return layoutId;
    }
    layoutId = getLayoutId();
    // Example: getLayoutResId returns 0 and getLayoutId is not overridden, so it equals
    // super.getLayoutId() and the result is 0, meaning the screen has no layout of its own.
    return layoutId == super.getLayoutId() ? 0 : layoutId;
  }
  
  /**
   * The base activity sets getLayoutId() as the window content. For a screen's own layout the
   * frame with the title bar is set instead, and the layout goes into it as the content.
   */
  public void setContentView(int layoutResID)
  {
    // Example: when getLayoutResId returns a screen layout X, setContentView(X) installs the frame
    // from super.getLayoutId() instead. Any other id, and 0, passes through unchanged.
    super.setContentView(layoutResID != 0 && layoutResID == getContentLayoutId() ? super.getLayoutId() : layoutResID);
  }
  
  protected int getTitleBarBackgroundColor()
  {
    return getResources().getColor(R.color.title_bar_bg_color);
  }
  
  protected void initTitleViewHeight()
  {
    // Every screen gets the back button as its left title button.
    TitleBgUtil.applyDefaultTitleStyle(this.titleView);
    
    setupBackButton();
  }
  
  public void setupBackButton()
  {
    this.titleView.setLeftButton(R.drawable.nav_back_btn_selector, this.backClickListener);
  }
  
  public void setCancelButton()
  {
    addLeftTextButton("取消", this.backClickListener);
  }
  
  private void ensureLoadingView()
  {
    // The view is built once and added to the right of the title; later calls reuse it.
    if (this.loadingView == null)
    {
      this.loadingView = new ImageView(this.activity);
      // A 28dp square, converted to pixels for the device.
      int size = DeviceManager.dpToPx(this.activity, 28.0F);
      this.loadingView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
      this.loadingView.setImageResource(R.drawable.loading_icon_white);
      addCustomViewInRight(this.loadingView);
      Drawable drawable = this.loadingView.getDrawable();
      // An AnimationDrawable animates itself, and any other drawable gets the list_refreshing_ani
      // view animation. With no drawable neither is set, and showLoading just shows the still
      // view.
      if ((drawable != null) && ((drawable instanceof AnimationDrawable)))
      {
        this.loadingDrawable = ((AnimationDrawable)drawable);
      }
      else if (drawable != null)
      {
        this.loadingAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.list_refreshing_ani);
      }
    }
  }
  
  protected void showLoading()
  {
    ensureLoadingView();
    this.loadingView.setVisibility(View.VISIBLE);
    if (this.loadingDrawable != null)
    {
      this.loadingDrawable.start();
    }
    else if (this.loadingAnimation != null)
    {
      this.loadingView.startAnimation(this.loadingAnimation);
    }
  }
  
  /**
   * Does nothing if showLoading never ran. GONE removes the view from the layout.
   */
  protected void hideLoading()
  {
    if (this.loadingView != null)
    {
      if (this.loadingDrawable != null) {
        this.loadingDrawable.stop();
      } else if (this.loadingAnimation != null) {
        this.loadingView.clearAnimation();
      }
      this.loadingView.setVisibility(View.GONE);
    }
  }
  
  private QTProgressDialog progressDialog = null;
  
  protected void showProgressDialog()
  {
    if (this.progressDialog == null) {
      // The dialog is created once with a timeout argument of 20 and kept for reuse; the null
      // check covers a failed creation.
      this.progressDialog = QTProgressDialog.showWithTimeout(this, getString(R.string.loading_from_net), 20.0F);
    }
    if (this.progressDialog != null) {
      this.progressDialog.showWithAnimation();
    }
  }
  
  protected void dismissProgressDialog()
  {
    if (this.progressDialog != null)
    {
      this.progressDialog.dismiss();
      this.progressDialog.cancel();
      // Dropping the reference makes the next showProgressDialog build a fresh dialog.
      this.progressDialog = null;
    }
  }
  
  protected void ensureEmptyView()
  {
    // The overlay is created once per activity; later calls keep the first one.
    if (this.emptyView == null)
    {
      this.emptyView = new EmptyView(this.activity);
      try
      {
        ViewGroup findViewById = (ViewGroup)findViewById(android.R.id.content);
        // Added last with MATCH_PARENT in both directions, so it covers the existing content.
        // If adding fails, emptyView stays non-null but is not attached.
        findViewById.addView(this.emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  protected void showEmptyHint(String hint)
  {
    ensureEmptyView();
    if (this.emptyView != null) {
      this.emptyView.setHint(hint);
    }
  }
  
  /**
   * @deprecated
   */
  @Deprecated
  protected void showEmptyHintUnchecked(String hint)
  {
    ensureEmptyView();
    this.emptyView.setHint(hint);
  }
  
  protected void showEmptyAction(String hint, View.OnClickListener listener)
  {
    ensureEmptyView();
    // ensureEmptyView assigns emptyView before it tries to attach it, so emptyView is non-null
    // here.
    this.emptyView.setActionView(hint, listener);
  }
  
  protected void showEmptyView()
  {
    ensureEmptyView();
    if (this.emptyView != null) {
      this.emptyView.setVisibility(View.VISIBLE);
    }
  }
  
  protected void showEmptyText(String msg)
  {
    ensureEmptyView();
    if (this.emptyView != null) {
      this.emptyView.showHint(msg);
    }
  }
  
  protected void hideEmptyView()
  {
    if (this.emptyView != null) {
      // This never creates the overlay; before any show call it does nothing.
      this.emptyView.hide();
    }
  }
  
  public void onTipDismiss() {}
  
  public void onTipClick(String url)
  {
    WebUtils.openWebPage(this, url, "广播");
  }
  
  public void onEggSelected(int type, long sender)
  {
    // Other types are ignored, and no dialog is shown for them.
    if ((type == 1) || (type == 2))
    {
      showProgressDialog();
      TipsManager.getInstance().drawLottery(type, sender, new TipsManager.ActivityLotteryCallback()
      {
        public void onLotteryResult(boolean succ, int type, String prize, String info)
        {
          // The result can arrive after the screen has started closing. It then returns without
          // touching views, and onDestroy dismisses the dialog.
          if (TitleBarActivity.this.isFinishingOrDestroyed()) {
            return;
          }
          TitleBarActivity.this.dismissProgressDialog();
          // A result dialog needs success plus a non-empty prize and info. A null dialog from the
          // factory shows nothing, and every other case shows the toast.
          if ((succ) && (!TextUtils.isEmpty(prize)) && (!TextUtils.isEmpty(info)))
          {
            CommonDialog dialog = DialogFactory.createActivityResultDialog(TitleBarActivity.this.activity, type, prize, info);
            if (dialog != null) {
              dialog.show();
            }
          }
          else
          {
            UIUtil.showToast(TitleBarActivity.this.activity, "手太慢！彩蛋娃娃已经溜走了！再逛逛吧！", false);
          }
        }
      });
    }
  }
}
