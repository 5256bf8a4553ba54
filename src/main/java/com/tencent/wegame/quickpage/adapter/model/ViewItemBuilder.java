/*
 * Maps data items to view entities. Factory collects registrations keyed either by a discriminator
 * value or by a data class name. The built instance numbers the keys in registration order as view
 * types and records, for each key, the field name from the annotation, which is empty for
 * class-matched keys. getViewItemEntity finds a key for an object by reading that field or by
 * walking the class hierarchy, and caches the winning field or class for each data class. It then
 * checks the data type, creates the entity and initialises it.
 */
package com.tencent.wegame.quickpage.adapter.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.common.log.TLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ViewItemBuilder implements Parcelable {
    /**
     * Insertion order matters: the constructor assigns view types 0, 1, 2 in this order, and the
     * Parcel form keeps it through a separate key list.
     */
    protected final Map<String, BaseItemMetaEntity> metaEntities = new LinkedHashMap<String, BaseItemMetaEntity>();
    protected final Map<String, Integer> viewTypes = new HashMap<String, Integer>();
    /**
     * Maps each key to the annotation's typeName: a field name to read from the data object, or
     * empty when the key is itself a data class name.
     */
    protected final Map<String, String> typeNames = new HashMap<String, String>();

    /**
     * Holds, for each data class, either the Field whose value gave a match or the matched class.
     * A null value marks an exact class-name key.
     */
    private Map<Class<?>, Object> fieldCache = new HashMap<>();

    protected ViewItemBuilder(Map<String, BaseItemMetaEntity> metaEntities) {
        if (metaEntities == null || metaEntities.isEmpty()) {
            return;
        }

        this.metaEntities.putAll(metaEntities);
        int i = 0;
        for (Map.Entry<String, BaseItemMetaEntity> entry : this.metaEntities.entrySet()) {
            // Example: registering keys "a" and then "b" yields view types 0 and 1, and
            // getViewTypeCount returns 2.
            viewTypes.put(entry.getKey(), i++);
            BaseitemViewTypeName result = entry.getValue().getViewClass().getAnnotation(BaseitemViewTypeName.class);

            if (result == null) {
                // A key whose class lacks the annotation gets no typeNames entry, so it is never
                // selected, yet it still takes a view type.
                TLog.e("ViewItemBuilder", "registerBaseSubType error reason:BaseItemViewEntity(" + entry.getValue().getClass() + ") has not set @BaseitemViewTypeName explain");
            } else {
                typeNames.put(entry.getKey(), result.typeName());
            }
        }
    }

    /**
     * 根据data来构造BaseItemViewEntity
     */
    @SuppressWarnings("rawtypes")
    public BaseItemViewEntity getViewItemEntity(Object data) {
        try {
            // Maps are matched by looking up values instead of by reflection.
            if (data instanceof Map) {
                return getViewItemEntityFromMap((Map<String, Object>) data);
            }

            Field field;
            BaseItemViewEntity entity;
            Class clazz = data.getClass();
            // Fast path: a cached field or class decides the key directly, and its result is
            // returned even if null. Only an empty value falls through to the search below.
            if (fieldCache.containsKey(clazz)) {
                String currentValue = "";
                if (fieldCache.get(clazz) instanceof Field) {
                    field = (Field) fieldCache.get(clazz);
                    Object value = field.get(data);
                    currentValue = String.valueOf(value);
                } else if (fieldCache.get(clazz) instanceof Class) {
                    currentValue = ((Class) fieldCache.get(clazz)).getName();
                }
                if (!TextUtils.isEmpty(currentValue)) {
                    return createItemEntity(currentValue, data);
                }
            }
            // An exact class-name key with an empty field name matches without walking the
            // hierarchy.
            if (typeNames.containsKey(clazz.getName()) && TextUtils.isEmpty(typeNames.get(clazz.getName()))) {
                String className = clazz.getName();
                fieldCache.put(clazz, null);
                return createItemEntity(className, data);
            }
            // Entries are tried in HashMap order, so when several keys could match, the winner
            // does not follow registration order.
            for (Map.Entry<String, String> entry : typeNames.entrySet()) {
                field = null;
                String currentValue = "";
                Class tClass = null;
                try {
                    // Class-matched key: walk up from the data class, so an item whose class
                    // extends a registered data class matches that class's key.
                    if (TextUtils.isEmpty(entry.getValue())) {
                        String className = entry.getKey();
                        tClass = clazz;
                        while (tClass != null) {
                            if (tClass.getName().equals(className)) {
                                break;
                            }
                            tClass = tClass.getSuperclass();
                        }
                        currentValue = tClass != null ? className : "";
                    } else {
                        // getDeclaredField sees only fields declared on the data class itself, not
                        // inherited ones, and throws NoSuchFieldException when the field is
                        // absent, which skips this entry. A null field value becomes the string
                        // "null", which is not empty and is looked up as a key.
                        field = clazz.getDeclaredField(entry.getValue());
                        if (field != null) {
                            field.setAccessible(true);
                            Object value = field.get(data);
                            currentValue = String.valueOf(value);
                        } else {
                            currentValue = "";
                        }
                    }
                    if (TextUtils.isEmpty(currentValue)) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(currentValue)) {
                        // The lookup is cached before the entity is built, so a later call reuses
                        // it even if this call fails the data-class check.
                        if (TextUtils.isEmpty(entry.getValue())) {
                            fieldCache.put(clazz, tClass);
                        } else {
                            fieldCache.put(clazz, field);
                        }
                    }
                    entity = createItemEntity(currentValue, data);
                    if (entity != null) {
                        return entity;
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据Map构造BaseItemViewEntity
     */
    @SuppressWarnings("rawtypes")
    public BaseItemViewEntity getViewItemEntityFromMap(Map<String, Object> data) {
        try {
            for (Map.Entry<String, String> entry : typeNames.entrySet()) {
                // Only entries whose field name is present in the map with a String value are
                // considered. The entity is created when that value equals the key.
                if (!data.containsKey(entry.getValue()) || !(data.get(entry.getValue()) instanceof String)) {
                    continue;
                }
                if (TextUtils.equals(entry.getKey(), (String) data.get(entry.getValue()))) {
                    BaseItemViewEntity entity = createItemEntity(entry.getKey(), data);
                    if (entity != null) {
                        return entity;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private BaseItemViewEntity createItemEntity(String currentValue, Object data) {
        // The key must be registered. The view class's annotated dataClass must then be the data's
        // class or one of its superclasses, with interfaces not checked; otherwise null is
        // returned.
        BaseItemMetaEntity itemMeta = metaEntities.get(currentValue);
        if (itemMeta == null) {
            return null;
        }
        Class<? extends BaseItemViewEntity> viewClazz = itemMeta.getViewClass();
        BaseitemViewTypeName result = viewClazz.getAnnotation(BaseitemViewTypeName.class);
        if (result != null) {
            Class<?> itemDataClass = result.dataClass();

            boolean classError = true;
            Class<?> subclass = data.getClass();
            while (subclass != null) {
                if (subclass.equals(itemDataClass)) {
                    classError = false;
                    break;
                }
                subclass = subclass.getSuperclass();
            }
            if (classError) {
                TLog.e("ViewItemBuilder", "getBaseItemViewEntityByItemType error reason: itemData class is error");
                return null;
            }

            BaseItemViewEntity entity = null;
            try {
                entity = viewClazz.newInstance();
                // The view type is the key's registration index. If instantiation fails, the error
                // is printed and null is returned.
                entity.init(data, itemMeta, viewTypes.get(currentValue));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        } else {
            TLog.e("ViewItemBuilder", "getBaseItemViewEntityByItemType error reason:ItemViewEntity(" + viewClazz + ") has not set @BaseitemViewTypeName explain");
        }
        return null;
    }

    public int getViewTypeCount() {
        return viewTypes.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ViewItemBuilder> CREATOR = new Creator<ViewItemBuilder>() {
        @Override
        public ViewItemBuilder createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ViewItemBuilder[] newArray(int size) {
            return new ViewItemBuilder[size];
        }
    };

    private static ViewItemBuilder readFromParcel(Parcel source) {
        // Rebuilds through the constructor so view types and field names are recomputed. The key
        // list restores the registration order that reading into a HashMap loses.
        ViewItemBuilder result = null;
        try {
            List<String> typeNames = new ArrayList<String>();
            source.readStringList(typeNames);

            Map<String, BaseItemMetaEntity> metaEntityMap = new HashMap<String, BaseItemMetaEntity>();
            source.readMap(metaEntityMap, BaseItemMetaEntity.class.getClassLoader());

            Map<String, BaseItemMetaEntity> metaEntityLinkedMap = new LinkedHashMap<String, BaseItemMetaEntity>();
            for (String type : typeNames) {
                metaEntityLinkedMap.put(type, metaEntityMap.get(type));
            }

            result = new ViewItemBuilder(metaEntityLinkedMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // Keys are written as a list before the map so readFromParcel can restore their order.
            dest.writeStringList(new ArrayList<String>(metaEntities.keySet()));
            dest.writeMap(metaEntities);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Factory {
        protected final Map<String, BaseItemMetaEntity> metaEntities = new LinkedHashMap<String, BaseItemMetaEntity>();

        public Factory() {

        }

        public Factory(ViewItemBuilder builder) {
            // Copies an existing builder's registrations so more can be added before building a
            // new one.
            if (builder != null && builder.metaEntities != null) {
                this.metaEntities.putAll(builder.metaEntities);
            }
        }

        public Factory register(String type, BaseItemMetaEntity itemMeta) {
            // Registering an existing key replaces its metadata but keeps its original position.
            metaEntities.put(type, itemMeta);
            return this;
        }

        public Factory registerClass(Class<? extends BaseItemViewEntity> tClazz) {
            BaseitemViewTypeName result = tClazz.getAnnotation(BaseitemViewTypeName.class);
            if (result == null) {
                TLog.e("ViewItemBuilder", "registerBaseSubType error reason:itemClazz has not set @BaseitemViewTypeName explain");
            } else {
                // With an empty typeName the key is the data class name, for class-based matching.
                // Otherwise the key is paramValue, and registration is skipped with a log entry if
                // paramValue is empty.
                if (TextUtils.isEmpty(result.typeName())) {
                    return register(result.dataClass().getName(), new BaseItemMetaEntity().configure(tClazz, result.dataClass().getName()));
                } else if (TextUtils.isEmpty(result.paramValue())) {
                    TLog.e("ViewItemBuilder", "registerBaseSubType error reason:itemClazz has not set @BaseitemViewTypeName viewDataEntityParamValue");
                } else {
                    return register(result.paramValue(), new BaseItemMetaEntity().configure(tClazz, result.paramValue()));
                }
            }
            return this;
        }

        public ViewItemBuilder build() {
            return new ViewItemBuilder(this.metaEntities);
        }
    }

}
