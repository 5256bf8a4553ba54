/*
 * Registration fills two maps kept as inverses of each other. When Gson asks for the base type,
 * create turns them into label-keyed and class-keyed maps of subtype adapters and wraps them in
 * one adapter that picks a subtype by label. Subtypes therefore need to be registered before Gson
 * first asks for the base type.
 */
package com.tencent.common.httpprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a base type whose JSON names its subtype in one field: {@link #of} names the
 * base type and the field, {@link #registerSubtype} each subtype and its label. The field stays
 * in the object, so a subtype may have it as a member too. An unknown label reads as null.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    private final Class<?> baseType;
    private final String typeFieldName;
    /**
     * LinkedHashMap keeps registration order, so the delegates in create are built in that order.
     */
    private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    private RuntimeTypeAdapterFactory(Class<?> baseType, String typeFieldName) {
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName);
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        // Both directions are checked, so each label names exactly one class and each class has
        // one label. A duplicate throws and leaves both maps unchanged.
        if (labelToSubtype.containsKey(label) || subtypeToLabel.containsKey(type)) {
            throw new IllegalArgumentException("types and labels must be unique");
        }
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // Only an exact match is handled; a request for a subtype itself is left to other
        // factories, since returning null lets Gson go on to the next one.
        if (type.getRawType() != baseType) {
            return null;
        }
        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
            // getDelegateAdapter skips this factory, so each subtype gets the adapter Gson would
            // otherwise use for it.
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get((Class) entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }
        // nullSafe writes a null value as JSON null and reads JSON null as null, so read and write
        // below never see null.
        return new TypeAdapter<R>() {
            @Override
            public void write(JsonWriter out, R value) throws IOException {
                // The lookup is by exact runtime class, so a subclass of a registered subtype has
                // no delegate and throws.
                Class<?> srcType = value.getClass();
                String label = subtypeToLabel.get(srcType);
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + srcType.getName()
                            + "; did you forget to register a subtype?");
                }
                JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
                // A fresh object gets the label first, then the other fields, dropping any field
                // of that name from the subtype, so the written label always comes from the
                // registry. E.g. with field "type" and a subtype registered as "circle", the
                // output is {"type":"circle","radius":2}.
                JsonObject clone = new JsonObject();
                clone.add(typeFieldName, new JsonPrimitive(label));
                for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
                    if (!e.getKey().equals(typeFieldName)) {
                        clone.add(e.getKey(), e.getValue());
                    }
                }
                Streams.write(clone, out);
            }

            @Override
            public R read(JsonReader reader) throws IOException {
                JsonElement jsonElement = Streams.parse(reader);
                // getAsJsonObject throws IllegalStateException when the element is an array or a
                // primitive.
                JsonElement labelElement = jsonElement.getAsJsonObject().get(typeFieldName);
                // A missing or non-primitive type field becomes "", which finds a delegate only if
                // "" was registered as a label.
                String label = labelElement != null && labelElement.isJsonPrimitive() ? labelElement.getAsString() : "";
                TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
                // The whole tree, type field included, goes to the delegate, so a subtype with a
                // member of that name gets it filled.
                return delegate == null ? null : delegate.fromJsonTree(jsonElement);
            }
        }.nullSafe();
    }
}
