/*
 * Parcelable description of a list header: a tag, the FragmentHeader class and an args bundle.
 * createHeader instantiates that class reflectively and returns null if this fails. The parcel
 * holds the tag, then the class as a Serializable, then the bundle, and readFromParcel reads them
 * back in that order. A read failure is logged and produces a null config instead of an exception.
 */
package com.tencent.dslist;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class FragmentHeaderCfg implements Parcelable {

    @NonNull
    public final String tag;
    @NonNull
    public final Class<? extends FragmentHeader> fragmentClass;
    @NonNull
    public final Bundle args;

    public FragmentHeaderCfg(@NonNull final String tag, @NonNull final Class<? extends FragmentHeader> fragmentClass, @NonNull final Bundle args) {
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }

    public FragmentHeaderCfg(@NonNull final String tag, @NonNull final Class<? extends FragmentHeader> fragmentClass) {
        // Supplies an empty Bundle so args is never null for configs built this way.
        this(tag, fragmentClass, new Bundle());
    }

    protected FragmentHeader createHeader() {
        FragmentHeader header = null;
        try {
            // Needs an accessible no-argument constructor; instantiation and access failures are
            // printed and leave header null.
            header = fragmentClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return header;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        try {
            // The order written here must match the read order in readFromParcel.
            parcel.writeString(tag);
            parcel.writeSerializable(fragmentClass);
            parcel.writeBundle(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static FragmentHeaderCfg readFromParcel(final Parcel parcel) {
        FragmentHeaderCfg cfg = null;
        try {
            final String tag = parcel.readString();
            @SuppressWarnings("unchecked")
            final Class<? extends FragmentHeader> fragmentClass = (Class<? extends FragmentHeader>) parcel.readSerializable();
            final Bundle args = parcel.readBundle();
            cfg = new FragmentHeaderCfg(tag, fragmentClass, args);
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure yields null, so createFromParcel may return null.
            cfg = null;
        }
        return cfg;
    }

    public static final Creator<FragmentHeaderCfg> CREATOR = new Creator<FragmentHeaderCfg>() {
        @Override
        public FragmentHeaderCfg createFromParcel(final Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public FragmentHeaderCfg[] newArray(final int size) {
            return new FragmentHeaderCfg[size];
        }
    };
}
