/*
 * Holds shared image-loader display options that cache in memory but not on disk, built once in
 * the static initializer. It also holds a loading listener that clears a view's background when
 * that view's image finishes loading. The constructor is private, so no instance can be created
 * outside this class.
 */
package com.tencent.qt.sns.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;

public class QTImageCacheManager
{
	private static DisplayImageOptions displayOptions;

	private QTImageCacheManager()
	{
	}

	static
	{
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(false);
		displayOptions = builder.build();
	}

	private ImageLoadingListener loadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String s, View view) {
		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			if (view != null) {
				// Clearing the background keeps it from showing behind the loaded image.
				view.setBackgroundDrawable(null);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	public static interface LazyLoadingDrawable
	{
	}

}
