/*
 * Reads an image file's dimensions without decoding its pixels, then decodes it with a sample size
 * chosen so it roughly fits a given device size. Callers pass the Size from getImageSize into
 * compressImage.
 */
package com.tencent.qt.alg.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.common.log.TLog;

/**
 *图片压缩
 */
public class ImageCompressUtil {
	
	public static Size getImageSize(String path)
	{
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight; if the file
		// cannot be decoded, both are reported as -1.
		BitmapFactory.decodeFile(path,option);
		return new Size(option.outWidth,option.outHeight);
	}
	/**
	 * 图片压缩
	 * @param deviceWidth 设备的宽
	 * @param deviceHeight 设备的高
	 * @return 压缩后的图片
	 */
	public static Bitmap compressImage(String path,Size imageSize,float deviceWidth,float deviceHeight)
	{
		BitmapFactory.Options option = new BitmapFactory.Options();
		int widthRatio = (int) Math.ceil(imageSize.width/deviceWidth);
		int heightRatio = (int) Math.ceil(imageSize.height/deviceHeight);
		// The larger ratio becomes the sample size. For example, a 3000x2000 image on a 1080x1920
		// device gives ratios 3 and 2, so 3 is used, which the decoder rounds down to a power of
		// two. If neither ratio exceeds 1, the image is decoded at full size.
		if (widthRatio > 1 || heightRatio > 1) {
	             if (widthRatio > heightRatio) {
	             	option.inSampleSize = widthRatio;    
	             } else {
	             	option.inSampleSize = heightRatio;    
	             }
	     }    
		TLog.i("ImageCompressUtil", "pathName:" + path);
		Bitmap bitmap =  BitmapFactory.decodeFile(path,option);
		return bitmap;
	}
	
	public static class Size
	{
		public int width;
		public int height;
		public Size(int width,int height)
		{
			this.width = width;
			this.height = height;
		}
		
	}
}
