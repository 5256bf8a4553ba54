/*
 * Serializable photo album: its bucket name, image count and the ImageItem list it holds.
 */
package com.tencent.qt.sns.activity.photopicker;

import java.io.Serializable;
import java.util.List;

/**
 * @类名称：AlbumItem
 * @类描述：相册
 */
public class AlbumItem implements Serializable  {
	
	private static final long serialVersionUID = 2523630833595865086L;

	//相簿中图片数目
	public int count = 0;
	//相册下名字
	  public String bucketName;
	//相簿中的图片
	public List<ImageItem> imageList;
}
