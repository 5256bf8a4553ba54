/*
 * Converts values to bytes and back in three pairs, and each read method must get bytes made by
 * its own write method. The Parcel forms borrow a pooled Parcel for one call and need a class
 * loader that can find the stored classes. Null input gives null output in every method.
 */
package com.tencent.component.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns values into bytes and back, for storing them in a database column: Parcelables and
 * lists through a Parcel, Serializables through Java serialization. Null stays null.
 */
public class ParcelUtil {

    public static byte[] marshall(Parcelable value) {
        if (value == null) {
            return null;
        }
        // The Parcel comes from a pool and is given back in finally, even when writing throws.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(value, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static Parcelable unmarshall(byte[] data, ClassLoader classLoader) {
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data, so reading must start again
            // from 0.
            parcel.setDataPosition(0);
            return parcel.readParcelable(classLoader);
        } finally {
            parcel.recycle();
        }
    }

    public static byte[] marshallList(List value) {
        if (value == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeList(value);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static List unmarshallList(byte[] data, ClassLoader classLoader) {
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            // readList appends into the list it is given, so a fresh list holds exactly the stored
            // items.
            List list = new ArrayList();
            parcel.readList(list, classLoader);
            return list;
        } finally {
            parcel.recycle();
        }
    }

    public static byte[] serialize(Serializable value) {
        if (value == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream's buffer into the byte stream before the bytes are
            // copied out.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // An IOException here, such as a field that cannot be serialized, becomes an unchecked
            // error that names the class.
            throw new IllegalArgumentException("not serializable: " + value.getClass().getName(), e);
        }
    }

    public static Serializable deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Unreadable bytes and classes that can no longer be found give null, the same as null
            // input, so callers cannot tell the cases apart.
            return null;
        }
    }
}
