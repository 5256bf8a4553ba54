/*
 * Immutable record of an item's layout resource id, item class and slide layout resource id, which
 * InfoItemBuilder uses to create items. It is Parcelable: the two ints and the class, written as a
 * Serializable, go out and come back in the same order. toString shows each id in hex with its
 * resource name, looked up through the application's resources.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.common.base.BaseApp;

public class InfoItemMetaData implements Parcelable {

    private final int layoutResId;
    private final Class<? extends BaseInfoItem> itemClass;
    private final int slideLayoutResId;

    public InfoItemMetaData(int layoutResId, Class<? extends BaseInfoItem> itemClazz, int slideLayoutResId) {
        this.layoutResId = layoutResId;
        this.itemClass = itemClazz;
        this.slideLayoutResId = slideLayoutResId;
    }

    public int getLayoutResId() {
        return this.layoutResId;
    }

    public Class<? extends BaseInfoItem> getItemClass() {
        return itemClass;
    }

    public int getSlideLayoutResId() {
        return this.slideLayoutResId;
    }

    @Override
    public String toString() {
        // For example id 255 prints as 0xff followed by its resource name in parentheses, or null
        // if the lookup failed.
        return String.format("%s{layoutResId=0x%s(%s), itemClazz=%s, slideLayoutResId=0x%s(%s)}",
                getClass().getSimpleName(),
                Integer.toHexString(this.layoutResId), getResourceName(this.layoutResId),
                this.itemClass,
                Integer.toHexString(this.slideLayoutResId), getResourceName(this.slideLayoutResId)
        );
    }

    /**
     * Returns null when the lookup throws, e.g. for an id the resources do not contain; the trace
     * is printed.
     */
    private static String getResourceName(int id) {
        String name = null;
        try {
            name = BaseApp.getInstance().getResources().getResourceName(id);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // Field order here must match readFromParcel: int, class, int.
            dest.writeInt(this.layoutResId);
            dest.writeSerializable(itemClass);
            dest.writeInt(this.slideLayoutResId);

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<InfoItemMetaData> CREATOR = new Parcelable.Creator<InfoItemMetaData>() {

        public InfoItemMetaData createFromParcel(Parcel source) {
            return InfoItemMetaData.readFromParcel(source);
        }

        public InfoItemMetaData[] newArray(int size) {
            return new InfoItemMetaData[size];
        }
    };

    private static InfoItemMetaData readFromParcel(Parcel in) {
        InfoItemMetaData ret = null;
        try {
            int layoutResId = in.readInt();
            // Unchecked cast; a failure anywhere in reading prints the trace and returns null
            // instead of throwing.
            Class<? extends BaseInfoItem> itemClazz = (Class<? extends BaseInfoItem>) in.readSerializable();
            int slideLayoutResId = in.readInt();
            ret = new InfoItemMetaData(layoutResId, itemClazz, slideLayoutResId);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
