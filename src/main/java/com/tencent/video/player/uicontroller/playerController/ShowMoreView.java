/*
 * Builds a floating panel with a volume slider and a brightness slider, each flanked by down/up
 * icons, inside a fixed-size box centered in this LinearLayout. Both sliders use a 0–1000 scale.
 * The volume slider writes the music stream volume through AudioManager on release. The brightness
 * slider previews window brightness while dragged and hands a 0–255 value to ScreenBrightnessUtil
 * on release. Each interaction removes and re-posts message 8 on the supplied Handler with a 5000
 * ms delay. The constructor reads the volume before building the layout, and the sliders are
 * resynced from the system whenever the view becomes visible; the brightness helpers cast context
 * to Activity.
 */
package com.tencent.video.player.uicontroller.playerController;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.video.player.uicontroller.UIControllerListener;
import com.tencent.video.player.uicontroller.Utils;
import com.tencent.video.player.uicontroller.config.UIconfig;

public class ShowMoreView extends LinearLayout
{
  private static String tag = "ShowMoreView";
  private UIconfig.CONFIG config;
  private AudioManager audioManager;
  private SeekBar volumeSeekBar, brightnessSeekBar;
  private ImageView volumeUpIcon, volumeDownIcon;
  private ImageView brightnessUpIcon, brightnessDownIcon;
  private int maxVolume, currentVolume;
  private Context context;
  private LinearLayout rootLayout;
  private TextView favoriteView;
  private UIControllerListener controllerListener;
  private Handler messageHandler; //用于定时隐藏

  /**
   * Attached to rootLayout, so a tap on empty panel space restarts the 5-second countdown instead
   * of letting it run out.
   */
  View.OnClickListener hideClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      scheduleHide(8, 5000);
    }
  };

  /**
   * Volume is applied only when the drag ends; progress changes during the drag do nothing, so the
   * stream volume does not change step by step.
   */
  SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener()
  {

    @Override
    public void onProgressChanged(SeekBar seekBar1, int progress, boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar1)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar1)
    {
      // Maps 0–1000 back to stream steps with integer division, e.g. maxVolume 15 and progress 500
      // give 7500/1000 = 7; only progress 1000 reaches 15. The down icon's background is then set
      // again to the same drawable loaded in buildLayout.
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (seekBar1.getProgress() * maxVolume) / 1000, 0);
      AndroidNewApi.setBackgroundCompat(volumeDownIcon,
              Utils.loadDrawable("control_icon_voice_down.png", Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density / 2));
      scheduleHide(8, 5000);
    }

  };

  SeekBar.OnSeekBarChangeListener brightnessChangeListener = new SeekBar.OnSeekBarChangeListener()
  {
    @Override
    public void onProgressChanged(SeekBar seekBar1, int progress, boolean fromUser)
    {
      // Logs every change, including those caused by setProgress in refreshVolume or
      // onVisibilityChanged. The fromUser check below keeps those programmatic updates from
      // touching the window brightness.
      TLog.log(tag, "onProgressChanged");
      if (!fromUser)
      {
        return;
      }
      try
      {
        // While dragging, only the window brightness is changed, as a live preview. The value is
        // handed to ScreenBrightnessUtil only on release. A value below 1 is held at 1 (1/255) so
        // the window never goes fully dark.
        setScreenBrightness(Math.max(1, seekBar1.getProgress() * 255 / 1000));
      }
      catch (Throwable e)
      {
        TLog.logException(e);
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar1)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar1)
    {
      TLog.log(tag, "onStopTrackingTouch ");
      try
      {
        // The bar's 1000 steps map onto 0–255, e.g. 500 → 127, and a value below 1 is raised to 1
        // so the stored brightness never reaches 0.
        int value = Math.max(1, seekBar1.getProgress() * 255 / 1000);
        // Stores the final value through ScreenBrightnessUtil, then restarts the countdown. Any
        // exception is only logged, so a failure here leaves the bar where the user dropped it.
        setScreenBrightnessValue(value);
        scheduleHide(8, 5000);
      }
      catch (Throwable e)
      {
        TLog.logException(e);
      }
    }

  };

  /**
   * 设置亮度模式
   */
  private void initBrightnessMode()
  {
    // Called from the constructor after the layout exists. It passes the host Activity to
    // ScreenBrightnessUtil, so context must be an Activity or the cast throws.
    ScreenBrightnessUtil.refreshBrightness((Activity) context);
  }

  /**
   * Takes the 0–255 value computed in onStopTrackingTouch, which is never below 1.
   */
  private void setScreenBrightnessValue(int brightness)
  {
    ScreenBrightnessUtil.setBrightness((Activity) context, brightness);
  }

  private void buildLayout()
  {
    rootLayout = new LinearLayout(context);
    rootLayout.setGravity(Gravity.RIGHT);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    rootLayout.setOnClickListener(hideClickListener);
    //----------volume layout
    LinearLayout volumeLayout = new LinearLayout(context);
    volumeLayout.setGravity(Gravity.CENTER);
    volumeLayout.setOrientation(LinearLayout.HORIZONTAL);
    {
      volumeDownIcon = new ImageView(context);
      AndroidNewApi.setBackgroundCompat(volumeDownIcon,
              Utils.loadDrawable("control_icon_voice_down.png", Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density / 2));
      volumeUpIcon = new ImageView(context);
      AndroidNewApi.setBackgroundCompat(volumeUpIcon,
              Utils.loadDrawable("control_icon_voice_up.png", Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density / 2));
      // Guards the divisions by maxVolume in the seek bar's starting progress, in refreshVolume
      // and in onVisibilityChanged. With the fallback of 255, a real volume of 7 would show as
      // 7*1000/255 = 27.
      if (maxVolume == 0)
      {
        /**
         * 获取maxVolume为0时的容错处理
         */
        maxVolume = 255;
      }
      try
      {
        // Scales the current volume onto 0–1000, e.g. 7 of 15 gives 7000/15 = 466. If allocating
        // the bar runs out of memory, buildLayout returns here, and nothing is added to this view.
        volumeSeekBar = createSeekBar(volumeChangeListener, currentVolume * 1000 / maxVolume);
      }
      catch (OutOfMemoryError error)
      {
        return;
      }

      {
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and turned into pixels with Utils.density. For example, 5 dp at
        // density 2 is 10 px.
        linearParams.leftMargin = (int) (5f * Utils.density);
        linearParams.rightMargin = (int) (5f * Utils.density);
        volumeLayout.addView(volumeDownIcon, linearParams);
      }

      {
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        // A weight of 0.5 with wrap_content lets the bar take the row's spare width between the
        // two fixed-size icons.
        volumeLayout.addView(volumeSeekBar, linearParams);
      }

      {
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = (int) (5f * Utils.density);
        linearParams.rightMargin = (int) (5f * Utils.density);
        volumeLayout.addView(volumeUpIcon, linearParams);
      }

      {
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (54 * Utils.density));
        lp.leftMargin = (int) (5f * Utils.density);
        lp.rightMargin = (int) (5f * Utils.density);
        rootLayout.addView(volumeLayout, lp);
      }
    }

    //----------- 分割线（未添加到布局）
    {
      TextView hengSepLine = new TextView(context);
      LinearLayout.LayoutParams lp =
              new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (Utils.density * 2));
      AndroidNewApi.setBackgroundCompat(hengSepLine, Utils.loadDrawable("control_line_heng.png", Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density));
      lp.leftMargin = (int) (15f * Utils.density);
      lp.rightMargin = (int) (15f * Utils.density);
    }

    //----------Brightness layout
    LinearLayout brightnessLayout = new LinearLayout(context);
    brightnessLayout.setGravity(Gravity.CENTER);
    brightnessLayout.setOrientation(LinearLayout.HORIZONTAL);
    {

      brightnessDownIcon = new ImageView(context);
      AndroidNewApi.setBackgroundCompat(brightnessDownIcon,
              Utils.loadDrawable("control_icon_light_down.png", Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density / 2));

      brightnessUpIcon = new ImageView(context);
      AndroidNewApi.setBackgroundCompat(brightnessUpIcon,
              Utils.loadDrawable("control_icon_light_up.png", Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density / 2));

      try
      {
        // getScreenBrightness is treated as 0–255 here, e.g. 128 gives 128000/255 = 501.
        brightnessSeekBar = createSeekBar(brightnessChangeListener, getScreenBrightness() * 1000 / 255);
      }
      catch (OutOfMemoryError error)
      {
      }

      {
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = (int) (5f * Utils.density);
        linearParams.rightMargin = (int) (5f * Utils.density);
        brightnessLayout.addView(brightnessDownIcon, linearParams);
      }
      {
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        brightnessLayout.addView(brightnessSeekBar, linearParams);
      }

      {
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = (int) (5f * Utils.density);
        linearParams.rightMargin = (int) (5f * Utils.density);
        brightnessLayout.addView(brightnessUpIcon, linearParams);
      }

      {
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (54 * Utils.density));
        lp.leftMargin = (int) (5f * Utils.density);
        lp.rightMargin = (int) (5f * Utils.density);
        rootLayout.addView(brightnessLayout, lp);
      }

    }

    {
      TextView hengSepLine = new TextView(context);
      LinearLayout.LayoutParams lp =
              new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (Utils.density * 2));
      AndroidNewApi.setBackgroundCompat(hengSepLine, Utils.loadDrawable("control_line_heng.png", Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density));
      lp.leftMargin = (int) (15f * Utils.density);
      lp.rightMargin = (int) (15f * Utils.density);
    }

    //----------收藏
    LinearLayout buttonLayout = new LinearLayout(context);
    // The row is INVISIBLE rather than GONE, so its children and their listeners are still set up
    // below.
    buttonLayout.setVisibility(View.INVISIBLE);
    buttonLayout.setGravity(Gravity.CENTER);
    buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

    {
      LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.4f);
      linearParams.gravity = Gravity.CENTER;
      favoriteView = new TextView(context);
      favoriteView.setCompoundDrawablesWithIntrinsicBounds(null, Utils.loadDrawable("control_icon_faverate.png", Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density / 2),
              null, null);
      favoriteView.setText("关注");
      favoriteView.setTextColor(Color.WHITE);
      favoriteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
      favoriteView.setGravity(Gravity.CENTER);
      favoriteView.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // The click is reported, and the countdown restarted, only when a listener was supplied.
          if (controllerListener != null)
          {
            controllerListener.onResponseState(UIconfig.RESPANSESTATE.ATTATION_CLICK);
            scheduleHide(8, 5000);
          }
        }
      });
      buttonLayout.addView(favoriteView, linearParams);
      // With a config whose showSpeed is false, the favorite item is removed from layout and loses
      // its click handler. With a null config it stays visible and clickable.
      if (config != null && !config.showSpeed)
      {
        favoriteView.setVisibility(GONE);
        favoriteView.setOnClickListener(null);
      }
    }

    {
      //分割线
      TextView shuSepLine = new TextView(context);
      LinearLayout.LayoutParams lp =
              new LinearLayout.LayoutParams((int) (Utils.density * 2), LayoutParams.FILL_PARENT);
      AndroidNewApi.setBackgroundCompat(shuSepLine, Utils.loadDrawable("control_line_shu.png", Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density));
      lp.topMargin = (int) (5f * Utils.density);
      lp.bottomMargin = (int) (5f * Utils.density);
      buttonLayout.addView(shuSepLine, lp);
      if (config != null)
      {
        // The vertical divider stays only when both showDefinition and showSpeed are true. Either
        // one false hides it.
        if (!config.showDefinition || !config.showSpeed)
        {
          shuSepLine.setVisibility(GONE);
        }
      }

    }
    //----------收藏

    {
      TextView shuSepLine = new TextView(context);
      LinearLayout.LayoutParams lp =
              new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (Utils.density * 2));
      AndroidNewApi.setBackgroundCompat(shuSepLine, Utils.loadDrawable("control_line_heng.png", Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density));
      lp.leftMargin = (int) (15f * Utils.density);
      lp.rightMargin = (int) (15f * Utils.density);
      rootLayout.addView(shuSepLine, lp);

      if (config != null)
      {
        // This horizontal line is added to the panel. It is made INVISIBLE only when both flags
        // are false, so it keeps its 2 dp of space.
        if (!config.showDefinition && !config.showSpeed)
        {
          shuSepLine.setVisibility(INVISIBLE);
        }
      }
    }

    {
      // The panel is a fixed 300 × 200 dp box, centered both inside this view and within its own
      // children.
      LinearLayout.LayoutParams lp =
              new LinearLayout.LayoutParams((int) (300 * Utils.density),
                      (int) (200 * Utils.density));
      setGravity(Gravity.CENTER);
      rootLayout.setGravity(Gravity.CENTER);
      addView(rootLayout, lp);
    }
  }

  /**
   * Order matters: maxVolume and currentVolume must be read before buildLayout, which divides by
   * maxVolume. initBrightnessMode runs last, after both bars exist. The handler may be null, and
   * then scheduleHide does nothing.
   */
  public ShowMoreView(Context context, UIControllerListener controllerListener, Handler handler, UIconfig.CONFIG config)
  {
    super(context);
    this.controllerListener = controllerListener;
    this.messageHandler = handler;
    this.context = context;
    this.config = config;
    audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    buildLayout();
    initBrightnessMode();
  }

  /**
   * Callers scale the result with *1000/255, so it is expected in the 0–255 range used by
   * setScreenBrightnessValue.
   */
  private int getScreenBrightness()
  {
    return ScreenBrightnessUtil.getBrightness((Activity) context);
  }

  /**
   * Takes a float, so value/255 is a float division giving the window's 0–1 fraction, e.g. 1 →
   * about 0.0039 and 255 → 1.0. Only the current window changes here, not the stored setting.
   */
  private void setScreenBrightness(float value)
  {
    WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
    lp.screenBrightness = value / 255;
    ((Activity) context).getWindow().setAttributes(lp);
  }

  private SeekBar createSeekBar(SeekBar.OnSeekBarChangeListener changeListener, int progress)
  {
    SeekBar seekBar = new SeekBar(context);
    seekBar.setPadding((int) (Utils.density * 10), 0, (int) (Utils.density * 10), 0);
    seekBar.setMinimumHeight((int) (Utils.density * 3));
    seekBar.setIndeterminate(false);
    // Rebuilds the default progress drawable layer by layer. The progress layer is replaced by a
    // custom image, and the background and secondary-progress layers by a background image.
    LayerDrawable lDraw = (LayerDrawable) seekBar.getProgressDrawable();
    Drawable mProgressDrawable = null;
    Drawable background = null;
    Drawable[] drawArray = new Drawable[lDraw.getNumberOfLayers()];
    for (int i = 0; i < lDraw.getNumberOfLayers(); i++)
    {
      switch (lDraw.getId(i))
      {
        case android.R.id.progress:
          mProgressDrawable = lDraw.getDrawable(i);
          Drawable d = mProgressDrawable;
          mProgressDrawable = Utils.loadDrawable("setting_bright_seekbar_progress.9.png", Utils.DIRECTORY.COMMON, context, Utils.density * 3 / 2);
          // The image is wrapped in a left-anchored horizontal ClipDrawable so the seek bar's
          // level clips it to the filled width. The old layer's level is copied so the initial
          // fill matches.
          ClipDrawable c = new ClipDrawable(mProgressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
          c.setLevel(d.getLevel());
          drawArray[i] = c;
          break;
        case android.R.id.secondaryProgress:
          background = Utils.loadDrawable("setting_bright_seekbar_background_1.9.png", Utils.DIRECTORY.COMMON, context, Utils.density * 3 / 2);
          drawArray[i] = background;
          break;
        case android.R.id.background:
          background = Utils.loadDrawable("setting_bright_seekbar_background_1.9.png", Utils.DIRECTORY.COMMON, context, Utils.density * 3 / 2);
          drawArray[i] = background;
          break;
      }
    }
    LayerDrawable layer = new LayerDrawable(drawArray);
    seekBar.setProgressDrawable(layer);
    seekBar.setFocusable(true);

    Drawable thumb = Utils.loadDrawable("control_seekbar_btn.png", Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density / 2);
    seekBar.setThumb(thumb);
    // The maximum is set before the progress, so a starting value such as 466 is not clamped
    // against the default maximum.
    seekBar.setMax(1000);
    seekBar.setProgress(progress);
    // Half the thumb's width is used as the offset so the thumb's center sits on the track's ends.
    // If the drawable failed to load, the default offset is kept.
    if (thumb != null)
      seekBar.setThumbOffset(thumb.getIntrinsicWidth() / 2);
    Utils.setFieldValue(seekBar, "mOnlyIndeterminate", new Boolean(false));
    // The listener is attached last, so the setProgress above does not reach it.
    seekBar.setOnSeekBarChangeListener(changeListener);
    return seekBar;
  }

  /**
   * Removing pending messages before posting keeps at most one message with this what in the
   * queue, so each call restarts the delay rather than adding another timer.
   */
  private void scheduleHide(int what, long ms)
  {
    if (messageHandler != null)
    {
      messageHandler.removeMessages(what);
      messageHandler.sendEmptyMessageDelayed(what, ms);
    }
  }

  /**
   * Only runs while this view itself is VISIBLE. It rereads the stream volume each time, since it
   * can be changed outside this panel, and maps it onto 0–1000 with the guarded maxVolume.
   */
  public void refreshVolume()
  {
    if (getVisibility() == View.VISIBLE)
    {
      int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      volumeSeekBar.setProgress((currentVolume * 1000 / maxVolume));
    }
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility)
  {
    // The view can be hidden while volume or brightness is changed elsewhere, so both bars are
    // reread each time it becomes visible. These setProgress calls reach the listeners with
    // fromUser false, so the window brightness is not rewritten.
    if (visibility == View.VISIBLE)
    {
      int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      volumeSeekBar.setProgress((currentVolume * 1000 / maxVolume));
      brightnessSeekBar.setProgress(getScreenBrightness() * 1000 / 255);
    }
    super.onVisibilityChanged(changedView, visibility);
  }
}
