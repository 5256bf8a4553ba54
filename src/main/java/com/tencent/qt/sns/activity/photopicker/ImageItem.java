package com.tencent.qt.sns.activity.photopicker;

import java.io.Serializable;

/**
 * One picture of the media store, with its thumbnail if the store has one, as listed in an album;
 * passed between screens in a list extra.
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imageId;
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected;
}
