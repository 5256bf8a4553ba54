/*
 * An image view for animated GIFs that adds a setter taking raw GIF bytes. The bytes are decoded
 * into a GifDrawable and set as the view's drawable. The constructors pass straight through to
 * GifImageView.
 */
package com.tencent.qt.qtl.ui.gif;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.common.log.TLog;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifImageViewExt extends GifImageView{

	public GifImageViewExt(Context context) {
		super(context);
	}

	public GifImageViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifImageViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGifImageResource(byte[] fileData) {
		// If the bytes cannot be decoded, the IOException is logged and the view keeps its earlier
		// drawable.
		try {
			GifDrawable gifDrawable = new GifDrawable(fileData);
			setImageDrawable(gifDrawable);
		} catch (IOException e) {
			TLog.printStackTrace(e);
		}
	}

}
