/*
 * Parcelable recipe for a support fragment. It keeps a class name and an argument bundle, writes
 * both to a parcel in that order and reads them back in the same order. createFragment
 * instantiates the fragment from them when asked. fromBundle pulls an array of seeds from the
 * "FragmentSeed" key of a bundle; MVPFragment does this with its arguments before handing the
 * seeds to a FragmentSoil browser.
 */
package com.tencent.common.mvp;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public class FragmentSeed implements Parcelable {

    private String className;
    private Bundle arguments;

    public FragmentSeed(@NonNull Class cls, Bundle args) {
        this.className = cls.getName();
        this.arguments = args;
    }

    /**
     * The read order must match writeToParcel, name first and bundle second; the bundle is
     * unmarshalled with this class's class loader.
     */
    protected FragmentSeed(Parcel in) {
        className = in.readString();
        arguments = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeBundle(arguments);
    }

    public Fragment createFragment(Context context) {
        return Fragment.instantiate(context, className, arguments);
    }

    public static final Creator<FragmentSeed> CREATOR = new Creator<FragmentSeed>() {
        @Override
        public FragmentSeed createFromParcel(Parcel in) {
            return new FragmentSeed(in);
        }

        @Override
        public FragmentSeed[] newArray(int size) {
            return new FragmentSeed[size];
        }
    };

    /**
     * Returns null only for a null bundle. A missing key, or an array holding any non-null element
     * that is not a FragmentSeed, gives an empty array, while null elements are kept. Example:
     * [seedA, null] yields a two-element array, but [seedA, someIntent] yields length zero.
     */
    public static FragmentSeed[] fromBundle(Bundle bundle) {
        if (bundle == null) return null;

        Object seeds = bundle.getParcelableArray("FragmentSeed");
        if (seeds instanceof FragmentSeed[]) {
            return (FragmentSeed[]) seeds;
        }
        // After unparcelling, the stored array can have the runtime type Parcelable[] rather than
        // FragmentSeed[], so each element is checked and copied one by one.
        if (seeds instanceof Parcelable[]) {
            Parcelable[] array = (Parcelable[]) seeds;
            FragmentSeed[] result = new FragmentSeed[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null && !(array[i] instanceof FragmentSeed)) {
                    return new FragmentSeed[0];
                }
                result[i] = (FragmentSeed) array[i];
            }
            return result;
        }
        return new FragmentSeed[0];
    }
}
