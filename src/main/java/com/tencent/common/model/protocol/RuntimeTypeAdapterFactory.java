/*
 * Gson factory for polymorphic values. Subtypes are registered against string labels, and the
 * adapter it builds writes the label into a named field, then reads that label back to pick the
 * subtype's own adapter. Register subtypes before Gson requests the adapter, because create copies
 * the registrations that exist at that moment into its delegate maps. Only the exact base type is
 * handled; subtypes declared directly and all other types fall through to the next factory.
 */
package com.tencent.common.model.protocol;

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
 * Adapts values whose runtime type may differ from their declaration type.
 * The subtype label is written to and read from the type field of the serialized JSON.
 */
public final class RuntimeTypeAdapterFactory<T>
		implements TypeAdapterFactory {

	/**
	 * Filled together by registerSubtype with its reverse map; the linked maps keep registration
	 * order.
	 */
	private Map<String, Class<?>> labelToSubtype;
	private Map<Class<?>, String> subtypeToLabel;
	private Class<?> baseType;
	private String typeFieldName;

	private RuntimeTypeAdapterFactory(Class<?> baseType, String typeFieldName) {
		this.baseType = baseType;
		this.typeFieldName = typeFieldName;
		this.labelToSubtype = new LinkedHashMap<String, Class<?>>();
		this.subtypeToLabel = new LinkedHashMap<Class<?>, String>();
	}

	public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
		return new RuntimeTypeAdapterFactory<T>(baseType, typeFieldName);
	}

	/**
	 * A duplicate overwrites each map on its own side: registering A as "x" and then B as "x"
	 * makes "x" read as B, while A still writes "x".
	 */
	public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
		labelToSubtype.put(label, type);
		subtypeToLabel.put(type, label);
		return this;
	}

	@Override
	public <R> TypeAdapter<R> create(
			final Gson gson, TypeToken<R> type) {
		// Returns null unless the raw type is baseType itself, which lets Gson try other factories.
		if (type.getRawType() != baseType) {
			return null;
		}

		final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<String, TypeAdapter<?>>();
		final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<Class<?>, TypeAdapter<?>>();
		for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
			// Asking for the delegate after this factory gives each subtype the adapter Gson would
			// use without this factory, so creating it does not loop back here.
			TypeAdapter<?> delegate = gson.getDelegateAdapter(this,
					TypeToken.get((Class) entry.getValue()));
			labelToDelegate.put(entry.getKey(), delegate);
			subtypeToDelegate.put(entry.getValue(), delegate);
		}

		// This adapter is wrapped in nullSafe below, so write and read never receive a null value
		// or a JSON null.
		TypeAdapter<R> annotatedDelegate = new TypeAdapter<R>() {

			@Override
			public void write(JsonWriter out, R value) throws IOException {
				// The lookup uses the exact runtime class, so an unregistered subclass of a
				// registered type fails here.
				Class<?> srcType = value.getClass();
				String label = subtypeToLabel.get(srcType);
				TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
				if (delegate == null) {
					throw new JsonParseException("cannot serialize " + srcType.getName()
							+ "; did you forget to register a subtype?");
				}
				// getAsJsonObject throws when the subtype serializes to something other than a
				// JSON object, such as a primitive.
				JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();

				if (jsonObject.has(typeFieldName)) {
					throw new JsonParseException("cannot serialize " + srcType.getName()
							+ " because it already defines a field named " + typeFieldName);
				}
				// A fresh object puts the label first and then copies the subtype's fields in
				// order; with field name type, label circle and {"r":1} are written as
				// {"type":"circle","r":1}.
				JsonObject clone = new JsonObject();
				clone.add(typeFieldName, new JsonPrimitive(label));
				for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
					clone.add(e.getKey(), e.getValue());
				}
				Streams.write(clone, out);
			}

			@Override
			public R read(JsonReader reader) {
				JsonElement jsonElement = Streams.parse(reader);
				// A missing or non-primitive label is looked up as the empty string, which finds a
				// delegate only if that label was registered.
				JsonElement labelJsonElement = jsonElement.getAsJsonObject().get(typeFieldName);
				String label = labelJsonElement != null && labelJsonElement.isJsonPrimitive() ? labelJsonElement.getAsString() : "";
				@SuppressWarnings("unchecked")
						TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
				// An unknown label returns null instead of throwing, so the caller receives a null
				// value.
				return delegate == null ? null : delegate.fromJsonTree(jsonElement);
			}
		}.nullSafe();
		return annotatedDelegate;
	}
}
