/*
 * Places watermark logos over a video container and fades them in. setLogos creates one ImageView
 * per logo and starts a download task for it, and the views are paired with logos by list index.
 * layoutLogos scales each logo's video-space size and offset to the view, allowing for the bars
 * left when the video's aspect differs from the view's, and then adds the views on the main thread
 * after 10 ms. A timer per placed view drives LogoFadeTask, which raises the image alpha in steps.
 * clearLogos removes the views and clears the placed flag so the next layout redoes placement.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.utils.LogoDownloadTask;
import com.tencent.qqlive.mediaplayer.utils.Logger2;
import com.tencent.qqlive.mediaplayer.utils.MainThreadPoster;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LogoMgr
{
  private static String fileName="LogoMgr.java";
  private static String logTag="Mediaplayermgr";
  private Context context;
  private ViewGroup container;
  private int layoutMode;
  private ArrayList<TVK_NetVideoInfo.Logo> logos;
  private ArrayList<ImageView> logoViews;
  private boolean logosPlaced;
  private int videoWidth;
  private int videoHeight;
  private int viewWidth;
  private int viewHeight;
  
  /**
   * Scratch geometry and alpha, overwritten per logo inside the layout loop; a logo that skips the
   * size calculation reuses the previous logo's values.
   */
  float logoX;
  float logoY;
  float logoWidth;
  float logoHeight;
  int logoAlpha;

  /**
   * Listener handed to each download task; both callbacks do nothing here.
   */
  private LogoListener listener = new LogoMgr.LogoListener()
  {
    @Override
    public void onBitmapLoaded(Bitmap bitmap)
    {
    }

    @Override
    public void onAlphaChanged(int alpha)
    {
    }
  };

  public LogoMgr(Context mContext)
  {
    this.logosPlaced = false;
    this.logoX = 0.0F;this.logoY = 0.0F;this.logoWidth = 0.0F;this.logoHeight = 0.0F;
    this.logoAlpha = 0;
    this.logos = null;

    this.context = mContext;
  }

  /**
   * Replaces the logo list and clears the placed flag. logoViews is appended to rather than
   * cleared, so views from an earlier call stay ahead in the list until clearLogos runs.
   */
  public void setLogos(ArrayList<TVK_NetVideoInfo.Logo> logos)
  {
    this.logosPlaced = false;
    this.logos = null;
    if ((logos != null) && (logos.size() > 0))
    {
      this.logos = logos;
      if (this.logoViews == null)
    	  this.logoViews = new ArrayList();

      for (int nIdx=0;nIdx<logos.size();nIdx++)
      {
        ImageView mImageView = new ImageView(this.context);
        LogoDownloadTask mLogoDownloadTask = new LogoDownloadTask(this.context, this.listener, mImageView);
        this.logoViews.add(mImageView);
        // The task receives, in order, the plain URL, the HTTPS URL, the MD5 and the id as a
        // string.
        mLogoDownloadTask.execute(new String[] { ((TVK_NetVideoInfo.Logo)logos.get(nIdx)).getLogoUrl(),((TVK_NetVideoInfo.Logo) logos
                  .get(nIdx)).getLogoHttpsUrl(), ((TVK_NetVideoInfo.Logo)logos.get(nIdx)).getMd5(),String.valueOf(((TVK_NetVideoInfo.Logo)logos.get(nIdx)).getId()) });
      }
    }
  }

  /**
   * Skips work unless all sizes are positive, a container and logos exist, and either nothing is
   * placed yet or a size or the container changed since the last placement.
   */
  synchronized public void layoutLogos(final int videoWidth, final int videoHeight, final int viewWidth, final int viewHeight, ViewGroup viewgroup)
  {
    if ((videoWidth > 0) && (videoHeight > 0) && (viewWidth > 0) && (viewHeight > 0) && (viewgroup != null) &&
      ((!this.logosPlaced) || (viewWidth != this.viewWidth) || (viewHeight != this.viewHeight) || (videoWidth != this.videoWidth)||(videoHeight != this.videoHeight)||(this.container != viewgroup)) &&
      (this.logos != null) && (this.logos.size() != 0))
    {
      this.videoWidth = videoWidth;
      this.videoHeight = videoHeight;
      this.viewWidth = viewWidth;
      this.viewHeight = viewHeight;
      this.container = viewgroup;

      // The runnable reads the fields when it runs, 10 ms later on the main thread, so a newer
      // call in between wins.
      MainThreadPoster.postDelayed(new Runnable() {
        @Override
        public void run() {

          if ((LogoMgr.this.logos != null) && (LogoMgr.this.logos.size() > 0)) {
            for (int i = 0; i < LogoMgr.this.logos.size(); ++i)
            {
              TVK_NetVideoInfo.Logo mLogo = (TVK_NetVideoInfo.Logo) LogoMgr.this.logos.get(i);

              int mVideoWidth = LogoMgr.this.videoWidth;
              int mVideoHeight = LogoMgr.this.videoHeight;
              int mViewWidth = LogoMgr.this.viewWidth;
              int mViewHeight = LogoMgr.this.viewHeight;

              if ((mVideoHeight > 0) && (mVideoWidth > 0) && (mLogo != null))
              {
                Logger2.log(LogoMgr.fileName, 0, 40, 
                  LogoMgr.logTag, "original :: logoW=" + mLogo.getWidth() + "::logoH" + mLogo.getHeigth() + "::alpha=" + mLogo.getAlpha() + "::rightx=" + mLogo.getX() + "::righty=" + mLogo.getY());

                // A positive difference means the view is relatively wider than the video, so
                // height fits and bars sit left and right. Video 1280x720 in a 1920x800 view gives
                // 1.5 against 1.111, so a 100-wide logo becomes 111 and the left bar is (1920 -
                // 1422) / 2 = 249.
                float widthScale = (float) mViewWidth / mVideoWidth;
                float heightScale = (float) mViewHeight / mVideoHeight;
                float diff = widthScale - heightScale;
                if (diff > 0.001D)
                {
                	LogoMgr.this.logoAlpha = mLogo.getAlpha();
                  if (LogoMgr.this.layoutMode == 6)
                  {
                    // This reduces to videoHeight / videoWidth, so 1280x720 gives 0.5625,
                    // shrinking the logo and its offsets by that factor in this layout mode.
                    float fix = mViewHeight / ((float) mVideoWidth / mVideoHeight * mViewHeight);

                    LogoMgr.this.logoWidth = (mLogo.getWidth() * heightScale * fix);
                    LogoMgr.this.logoHeight = (mLogo.getHeigth() * heightScale * fix);

                    LogoMgr.this.logoX = (mViewWidth - mVideoWidth * heightScale * fix) / 2.0F + mLogo.getX() * heightScale * fix;
                    LogoMgr.this.logoY = fix * (heightScale * mLogo.getY());
                  }
                  else
                  {
                    LogoMgr.this.logoWidth = (mLogo.getWidth() * heightScale);
                    LogoMgr.this.logoHeight = (mLogo.getHeigth() * heightScale);

                    LogoMgr.this.logoX = ((mViewWidth - mVideoWidth * heightScale) / 2.0F + mLogo.getX() * heightScale);
                    LogoMgr.this.logoY = (mLogo.getY() * heightScale);
                  }
                }
                else
                {
                  // Width fits here and bars sit top and bottom: 1280x720 in a 1280x1000 view
                  // gives scale 1, so the offset down is y + (1000 - 720) / 2 = y + 140.
                  LogoMgr.this.logoWidth = (mLogo.getWidth() * widthScale);
                  LogoMgr.this.logoHeight = (mLogo.getHeigth() * widthScale);
                  LogoMgr.this.logoAlpha = mLogo.getAlpha();

                  LogoMgr.this.logoX = (mLogo.getX() * widthScale);
                  LogoMgr.this.logoY = (widthScale * mLogo.getY() + (mViewHeight - mVideoHeight * widthScale) / 2.0F);
                }
              }

              // Logos beyond the number of created views are skipped, and a missing view is
              // replaced by a fresh, unfilled ImageView.
              if ((LogoMgr.this.logoViews != null) && (LogoMgr.this.logoViews.size() >= i + 1))
              {
                ImageView mImageView = (ImageView)LogoMgr.this.logoViews.get(i);
                if (mImageView == null) {
                  mImageView = new ImageView(LogoMgr.this.context);
                }

                FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams((int)LogoMgr.this.logoWidth, (int)LogoMgr.this.logoHeight);
                mParams.setMargins(0, (int)LogoMgr.this.logoY, (int)LogoMgr.this.logoX, 0);
                mParams.gravity = 53;

                // A new timer per logo per layout, running the fade every 50 ms starting at once;
                // the task cancels it when done.
                Timer myTimer = new Timer();

                myTimer.scheduleAtFixedRate(new LogoMgr.LogoFadeTask(mImageView, LogoMgr.this.logoAlpha, myTimer), 0L, 50L);

                Logger2.log(LogoMgr.fileName, 0, 40, LogoMgr.logTag, 
                  "logoW=::logoH" + mParams.height);

                // A view already attached elsewhere is detached first, since adding a child that
                // still has a parent makes addView throw.
                if (mImageView.getParent() instanceof ViewGroup) {
                  ((ViewGroup) mImageView.getParent()).removeView(mImageView);
                }
                LogoMgr.this.container.addView(mImageView, mParams);
              }
            }

            LogoMgr.this.logosPlaced = true;
          }
        }
      }
      , 10L);
    }
  }

  /**
   * Removes every created view from the given group and empties the list; errors are only logged,
   * and the placed flag is cleared even then.
   */
  public void clearLogos(ViewGroup viewGroup)
  {
    this.logosPlaced = false;
    try {
      if (this.logoViews != null)
      {
        for (int i = 0; i < this.logoViews.size(); ++i) {
          if (viewGroup != null) {
            viewGroup.removeView(this.logoViews.get(i));
          }
        }

        this.logoViews.clear();
      }
    } catch (Exception e) {
      Logger2.log(fileName, 0, 40, logTag, "resetLogo " + e.toString()); } 
  }

  public void setLayoutMode(int layoutMode) {
    this.layoutMode = layoutMode;
  }

  public static abstract interface LogoListener
  {
    public abstract void onBitmapLoaded(Bitmap bitmap);
    public abstract void onAlphaChanged(int alpha);
  }
  
  private class LogoFadeTask extends TimerTask {
		private ImageView likeView;
		private int n;
		private int plug;
		private Timer timer;
		/**
		 * Turns the logo's percent alpha into 0 to 255: 60 becomes 60 * 255 / 100 = 153.
		 */
		public LogoFadeTask(ImageView view, int plug, Timer timer) {
			this.timer = null;
			this.n = 0;
			this.likeView = view;
			this.plug = ((int) (plug * 255 / 100));
			this.timer = timer;
		}

		@Override
		public void run() {
			MainThreadPoster.post(new Runnable() {
				@Override
				public void run() {
					// Runs steps n = 0 to 6, setting alpha to plug * n / 6; with plug 153 that is
					// 0, 25, 51, 76, 102, 127, 153 about 50 ms apart, and the eighth run cancels
					// the timer. The counter is touched only on the main thread because every step
					// is posted there.
					if ((LogoMgr.LogoFadeTask.this.n <= 6)
							|| (LogoMgr.LogoFadeTask.this.timer == null)) {
						// Before API 16 the int setAlpha method is used; later versions use
						// setImageAlpha. A zero alpha leaves the view untouched.
						if (Build.VERSION.SDK_INT < 16) {
							if (LogoMgr.LogoFadeTask.this.plug > 0) {
								LogoMgr.LogoFadeTask.this.likeView
										.setAlpha(LogoMgr.LogoFadeTask.this.plug
												* LogoMgr.LogoFadeTask.this.n
												/ 6);
							}
						} else {
							if (LogoMgr.LogoFadeTask.this.plug > 0) {
								LogoMgr.LogoFadeTask.this.likeView
										.setImageAlpha(LogoMgr.LogoFadeTask.this.plug
												* LogoMgr.LogoFadeTask.this.n
												/ 6);
							}
						}

						LogoMgr.LogoFadeTask task = LogoMgr.LogoFadeTask.this;
						task.n += 1;
					} else {
						LogoMgr.LogoFadeTask.this.timer.cancel();
						Logger2.log(LogoMgr.fileName, 0,
								40, LogoMgr.logTag, "logo timer canceld");
					}
				}
			});
		};
	}
}
