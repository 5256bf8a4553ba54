package com.tencent.qt.sns.activity.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The pictures a gallery screen pages through: the urls, their captions and picture ids, and
 * the one to show first. The gallery screens read the position as index, selectedIndex or
 * currentIndex and the urls as imageUrls, images or urls; each group holds the same value.
 */
public class ImgGalleryData implements Parcelable {

    public int index;
    public int selectedIndex;
    public int currentIndex;
    public String[] imageUrls;
    public String[] images;
    public String[] urls;
    public String[] imageDescs;
    public int[] imageIds;

    public ImgGalleryData(int index, String[] imageUrls, String[] descriptions, int[] picIds) {
        this.index = index;
        this.selectedIndex = index;
        this.currentIndex = index;
        this.imageUrls = imageUrls;
        this.images = imageUrls;
        this.urls = imageUrls;
        this.imageDescs = descriptions;
        this.imageIds = picIds;
    }

    protected ImgGalleryData(Parcel in) {
        this(in.readInt(), in.createStringArray(), in.createStringArray(), in.createIntArray());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeStringArray(imageUrls);
        dest.writeStringArray(imageDescs);
        dest.writeIntArray(imageIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImgGalleryData> CREATOR = new Creator<ImgGalleryData>() {
        @Override
        public ImgGalleryData createFromParcel(Parcel in) {
            return new ImgGalleryData(in);
        }

        @Override
        public ImgGalleryData[] newArray(int size) {
            return new ImgGalleryData[size];
        }
    };
}
