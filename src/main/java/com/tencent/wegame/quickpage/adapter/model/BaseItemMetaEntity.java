/*
 * Describes one registered row kind: the view-entity class, its layout resource and a label. The
 * layout comes from an explicit id, else from the class's ContentView annotation, else lazily from
 * a static getLayoutResId method on the class. It is written to a Parcel and rebuilt from one by
 * class name, so a subclass with a no-argument constructor survives the round trip.
 */
package com.tencent.wegame.quickpage.adapter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.wegame.common.utils.inject.ContentView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseItemMetaEntity implements Parcelable {
    protected Class<? extends BaseItemViewEntity> viewClass;
    protected int layoutResId;
    protected String label;

    public BaseItemMetaEntity configure(Class<? extends BaseItemViewEntity> tClass, String label) {
        return configureWithLayout(tClass, 0, label);
    }

    public BaseItemMetaEntity configureWithLayout(Class<? extends BaseItemViewEntity> tClass, int layoutResId, String label) {
        this.viewClass = tClass;
        // Zero means no explicit layout was given, so the ContentView annotation value is used, or
        // 0 if the class has no such annotation.
        if (layoutResId == 0) {
            ContentView contentView = viewClass.getAnnotation(ContentView.class);
            this.layoutResId =  contentView != null ? contentView.value() : 0;
        } else {
            this.layoutResId = layoutResId;
        }
        this.label = label;
        return this;
    }

    public int getLayoutResId() {
        if (this.layoutResId==0) {
            try {
                // Still zero, so call the public static getLayoutResId reachable on the view class
                // (BaseItemViewEntity's returns 0) and cache the result. Reflection errors are
                // printed and 0 is returned.
                Method method = viewClass.getMethod("getLayoutResId");
                layoutResId = (Integer) method.invoke(viewClass);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return layoutResId;
    }

    public Class<? extends BaseItemViewEntity> getViewClass() {
        return viewClass;
    }

    public static final Creator<BaseItemMetaEntity> CREATOR = new Creator<BaseItemMetaEntity>() {
        @Override
        public BaseItemMetaEntity createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public BaseItemMetaEntity[] newArray(int size) {
            return new BaseItemMetaEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // The runtime class name goes first so readFromParcel can instantiate the same
            // subclass. The order is class, view class, layout, label.
            dest.writeString(getClass().getName());
            dest.writeString(viewClass.getName());
            dest.writeInt(layoutResId);
            dest.writeString(label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static BaseItemMetaEntity readFromParcel(Parcel source) {
        BaseItemMetaEntity result = null;
        try {
            Class<?> rClass = Class.forName(source.readString());
            Class vClass = Class.forName(source.readString());
            // Requires a public no-argument constructor. Any failure yields null instead of an
            // exception.
            result = (BaseItemMetaEntity) rClass.newInstance();
            result.configureWithLayout(vClass, source.readInt(), source.readString());
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
