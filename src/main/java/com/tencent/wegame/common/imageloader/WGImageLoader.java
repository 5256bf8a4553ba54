/*
 * Wraps Glide so callers can fetch a Bitmap through a callback, or show an image in an ImageView,
 * with one static call. Every displayImage overload ends in the six-argument version. The shorter
 * ones fill in defaults: the ImageView's own context when none is given, no error image,
 * center-crop scaling and no listener. That final method builds one cross-fading request, reports
 * the outcome to the optional listener and picks the scale transform before loading into the view.
 */
package com.tencent.wegame.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.common.log.TLog;

/**
 * 封装GLIDE，使用更简单
 */
public class WGImageLoader {

  /**
   * 图片缩放方式
   */
  public enum ScaleType {
    /**
     * CenterInside
     */
    SCALE_TYPE_CENTER_INSIDE,
    /**
     * CenterCrop
     */
    SCALE_TYPE_CENTER_CROP,
    /**
     * FitCenter
     */
    SCALE_TYPE_FIT_CENTER
  }

  /**
   * Callback for loadImage; on failure errorCode is -1 and errorMessage carries the requested url.
   */
  public interface LoadImageListener {
    void onLoadSucceeded(String url, Bitmap bitmap);

    void onLoadFailed(int errorCode, String errorMessage);
  }

  /**
   * Same contract as LoadImageListener, but success delivers the Drawable that displayImage puts
   * into the view.
   */
  public interface DisplayImageListener {
    void onLoadSucceeded(String url, Drawable drawable);

    void onLoadFailed(int errorCode, String errorMessage);
  }

  /**
   * 从url获取bitmap
   */
  public static void loadImage(Context context, final String url, final LoadImageListener loadImageListener) {
    // A missing context, url or listener makes the call a silent no-op, so the listener is never
    // called in that case.
    if (context == null || TextUtils.isEmpty(url) || loadImageListener == null) {
      return;
    }
    // Glide.with binds the request to the lifecycle of the given context.
    Glide.with(context)
        .asBitmap()
        .load(url)
        .into(new SimpleTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            loadImageListener.onLoadSucceeded(url, bitmap);
          }

          @Override
          public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // Failure is reported with code -1 and the url in place of a message; errorDrawable is
            // not passed on.
            loadImageListener.onLoadFailed(-1, url);
          }
        });
  }

  /**
   * A null context here means the ImageView's own context is used further down.
   */
  public static void displayImage(String url, ImageView iv) {
    displayImage((Context) null, url, iv);
  }

  public static void displayImage(String url, ImageView iv, DisplayImageListener displayImageListener) {
    displayImage((Context) null, url, iv, 0, displayImageListener);
  }

  public static void displayImage(Context context, String url, ImageView iv) {
    displayImage(context, url, iv, 0);
  }

  public static void displayImage(Context context, String url, ImageView iv, int errorImgResId) {
    displayImage(context, url, iv, errorImgResId, null);
  }

  public static void displayImage(String url, ImageView iv, int errorImgResId) {
    displayImage((Context) null, url, iv, errorImgResId, null);
  }

  /**
   * Resolves the error resource id to a Drawable and delegates with center-crop scaling.
   */
  public static void displayImage(Context context, String url, ImageView iv, int errorImgResId,
                                  DisplayImageListener displayImageListener) {
    if (iv == null) {
      return;
    }

    Context context2Use;
    // The view's context is the fallback, so callers may always pass null.
    if (context == null) {
      context2Use = iv.getContext();
    } else {
      context2Use = context;
    }

    Drawable errorDrawable = null;
    // The shorter overloads pass 0, which skips the lookup, as does any value below 0.
    if (errorImgResId > 0) {
      errorDrawable = context2Use.getResources().getDrawable(errorImgResId);
    }

    displayImage(context2Use, url, iv, errorDrawable, ScaleType.SCALE_TYPE_CENTER_CROP, displayImageListener);
  }

  public static void displayImage(Context context, String url, ImageView iv, Drawable errorDrawable,
                                  ScaleType imageScaleType, final DisplayImageListener displayImageListener) {
    if (iv == null) {
      return;
    }

    Context context2Use;
    if (context == null) {
      context2Use = iv.getContext();
    } else {
      context2Use = context;
    }

    // Any exception while building or starting the request is logged rather than thrown to the
    // caller.
    try {
      GlideRequest<Drawable> request = GlideApp.with(context2Use)
          .load(url)
          .transition(DrawableTransitionOptions.withCrossFade())
          .error(errorDrawable)
          .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
              if (displayImageListener != null) {
                displayImageListener.onLoadFailed(-1, url);
              }
              // Returning false lets Glide still put the error drawable into the view after the
              // listener has run.
              return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
              if (displayImageListener != null) {
                displayImageListener.onLoadSucceeded(url, resource);
              }
              // Returning false lets Glide set the drawable and run the cross-fade as usual.
              return false;
            }
          });

      // A null imageScaleType falls through to fitCenter, the same as SCALE_TYPE_FIT_CENTER.
      if (imageScaleType == ScaleType.SCALE_TYPE_CENTER_INSIDE) {
        request.centerInside().into(iv);
      } else if (imageScaleType == ScaleType.SCALE_TYPE_CENTER_CROP) {
        request.centerCrop().into(iv);
      } else {
        request.fitCenter().into(iv);
      }
    } catch (Exception e) {
      TLog.printStackTrace(e);
    }
  }
}
