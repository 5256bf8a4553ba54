/*
 * Turns data objects into BaseItem instances using a keyed table of ItemMetaData, which gives a
 * view type and an item class for each key. A subclass picks the key for each data object in
 * keyOf. createItem then looks up that key's metadata and index and reflectively calls the item's
 * six-argument constructor. Insertion order of the table gives each key a fixed index starting at
 * 0. Parcelling writes the builder class, the key list and the map. Reading rebuilds the map in
 * the original key order and calls the subclass's Map constructor, so every subclass needs one;
 * Factory builds builders through that same constructor.
 */
package com.tencent.dslist;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ItemBuilder implements Parcelable {

    /**
     * A LinkedHashMap keeps insertion order, which the constructor turns into indices.
     */
    protected final Map<String, ItemMetaData> metaDataMap = new LinkedHashMap<>();
    /**
     * Key to position in metaDataMap; for example, keys "a" then "b" give 0 and 1.
     */
    protected final Map<String, Integer> indexMap = new HashMap<>();

    public ItemBuilder(final Map<String, ItemMetaData> metaDataMap) {
        // A null or empty map leaves both maps empty, so size() is 0 and createItem always returns
        // null.
        if (metaDataMap != null && !metaDataMap.isEmpty()) {
            this.metaDataMap.putAll(metaDataMap);
            int index = 0;
            for (final Map.Entry<String, ItemMetaData> entry : this.metaDataMap.entrySet()) {
                indexMap.put(entry.getKey(), index++);
            }
        }
    }

    public int size() {
        return indexMap.size();
    }

    /**
     * Returns null when the key is null or empty, unknown, mapped to null metadata, or when
     * construction throws; all exceptions are printed and swallowed.
     */
    public BaseItem createItem(final Context context, final Bundle extra, final Object data) {
        BaseItem item = null;
        try {
            final String key = keyOf(data);
            if (!TextUtils.isEmpty(key)) {
                // The do-while(false) lets each failed check break straight to the null return.
                do {
                    if (!metaDataMap.containsKey(key)) {
                        break;
                    }
                    final ItemMetaData metaData = metaDataMap.get(key);
                    if (metaData == null) {
                        break;
                    }
                    final Integer index = indexMap.get(key);
                    if (index == null) {
                        break;
                    }
                    // The item class must declare a constructor taking (Context, Bundle, Object,
                    // ItemMetaData, int, String); setAccessible allows a non-public one.
                    final Constructor<? extends BaseItem> constructor = metaData.getItemClass().getDeclaredConstructor(Context.class, Bundle.class, Object.class, ItemMetaData.class, Integer.TYPE, String.class);
                    constructor.setAccessible(true);
                    item = constructor.newInstance(context, extra, data, metaData, index, key);
                } while (false);

            }
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Returning null or an empty string makes createItem produce no item for that data.
     */
    protected abstract String keyOf(Object data);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        try {
            parcel.writeSerializable(getClass());
            // Keys are written as a separate list because readMap fills a HashMap, which does not
            // keep their order.
            parcel.writeStringList(new ArrayList<String>(metaDataMap.keySet()));
            parcel.writeMap(metaDataMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ItemBuilder readFromParcel(final Parcel parcel) {
        ItemBuilder builder = null;
        try {
            final Class<? extends ItemBuilder> builderClass = (Class<? extends ItemBuilder>) parcel.readSerializable();
            final List<String> keyList = new ArrayList<>();
            parcel.readStringList(keyList);
            final Map<String, ItemMetaData> metaDataMap = new HashMap<>();
            // Map values are unparcelled with the class loader that loaded ItemBuilder.
            parcel.readMap(metaDataMap, ItemBuilder.class.getClassLoader());
            final Map<String, ItemMetaData> sortedMetaDataMap = new LinkedHashMap<>();
            // Rebuilds insertion order from the saved list; keys saved as ["b","a"] give "b" index
            // 0 again in the new builder.
            for (final String key : keyList) {
                sortedMetaDataMap.put(key, metaDataMap.get(key));
            }
            // The concrete builder class must declare a constructor taking a single Map.
            final Constructor<? extends ItemBuilder> constructor = builderClass.getDeclaredConstructor(Map.class);
            constructor.setAccessible(true);
            builder = constructor.newInstance(sortedMetaDataMap);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing constructor, makes createFromParcel return null.
            builder = null;
        }
        return builder;
    }

    public static final Creator<ItemBuilder> CREATOR = new Creator<ItemBuilder>() {
        @Override
        public ItemBuilder createFromParcel(final Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public ItemBuilder[] newArray(final int size) {
            return new ItemBuilder[size];
        }
    };

    /**
     * Collects key-to-metadata entries in order and then constructs a builder of the given class
     * from them.
     */
    public static class Factory {

        protected final Map<String, ItemMetaData> metaDataMap = new LinkedHashMap<>();
        protected final Class<? extends ItemBuilder> builderClass;

        /**
         * Starts from an existing builder's class and entries, so new keys are appended after its
         * current ones.
         */
        public Factory(final ItemBuilder builder) {
            builderClass = builder.getClass();
            metaDataMap.putAll(builder.metaDataMap);
        }

        public Factory(final Class<? extends ItemBuilder> clazz) {
            this.builderClass = clazz;
        }

        public Factory putMetaData(final String key, final ItemMetaData metaData) {
            // Putting an existing key replaces its metadata but keeps its original position, and
            // so its index.
            metaDataMap.put(key, metaData);
            return this;
        }

        public Factory putItem(final String key, final int viewType, final Class<? extends BaseItem> itemClass) {
            return putMetaData(key, new ItemMetaData(viewType, itemClass));
        }

        /**
         * Returns null when the Map constructor is missing, inaccessible, abstract or throws;
         * exceptions thrown by the constructor arrive wrapped in InvocationTargetException.
         */
        public ItemBuilder build() {
            try {
                final Constructor<? extends ItemBuilder> constructor = builderClass.getDeclaredConstructor(Map.class);
                constructor.setAccessible(true);
                return constructor.newInstance(metaDataMap);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
