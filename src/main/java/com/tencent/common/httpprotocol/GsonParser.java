/*
 * Wraps Gson to read and write JSON with forgiving conversions. createBuilder registers adapters
 * that turn JSON null into an empty string, zero, false or an empty list instead of Java null,
 * turn booleans into numbers or text, and read numbers from their text through StringParseUtils.
 * parse reads leniently and catches every exception, returning null, so callers need only check
 * for null. Each parse or toJson call builds a new Gson from the stored builder with
 * serializeNulls switched on. The list adapter factory matches only parameterized List types and
 * drops null elements after reading.
 */
package com.tencent.common.httpprotocol;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.tencent.common.log.TLog;
import com.tencent.dsutils.misc.StringParseUtils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GsonParser<R>{

    @NonNull
    private final Type type;
    /**
     * Never null, because the constructor falls back to createBuilder. A builder passed in is
     * shared, so the serializeNulls call in buildGson also changes the caller's builder.
     */
    @NonNull
    private final GsonBuilder gsonBuilder;

    public GsonParser(@NonNull Type type) {
        this(type, null);
    }

    public GsonParser(@NonNull Type type, @Nullable GsonBuilder gsonBuilder) {
        this.type = type;
        this.gsonBuilder = gsonBuilder == null ? createBuilder() : gsonBuilder;
    }

    /**
     * Any exception is logged and gives a null result, including Gson syntax errors, type
     * mismatches and the NullPointerException that StringReader throws for a null json. The reader
     * is closed in finally whether or not parsing succeeded.
     */
    public R parse(String json){
        R result = null;
        Gson gson;
        JsonReader reader = null;
        try {
            gson = buildGson();
            reader = new JsonReader(new StringReader(json));
            // 允许解析格式不严格的 json
            reader.setLenient(true);
            result = gson.fromJson(reader, type);
        } catch (Exception e) {
            TLog.logException(e);
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    TLog.logException(e);
                }
            }
        }
        return result;
    }

    /**
     * Returns null when Gson throws; the stack trace is printed rather than logged through TLog.
     */
    public String toJson(R responseBeanResult) {
        try {
            Gson gson = buildGson();
            return gson.toJson(responseBeanResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected Gson buildGson() {
        // serializeNulls makes toJson write null fields as JSON null instead of leaving them out.
        return gsonBuilder.serializeNulls().create();
    }

    /**
     * Same as createBuilder; each call returns a new, separate builder.
     */
    public static GsonBuilder newGsonBuilder() {
        return createBuilder();
    }

    public static GsonBuilder createBuilder() {
        // The exclusion strategies are split by direction: UserExclusionStrategy(true) applies
        // when writing and UserExclusionStrategy(false) when reading. Primitive and boxed forms
        // are both registered, so int and Integer fields read the same way, and so do the other
        // four number and boolean pairs.
        return new GsonBuilder()
                .addSerializationExclusionStrategy(new UserExclusionStrategy(true))
                .addDeserializationExclusionStrategy(new UserExclusionStrategy(false))
                .registerTypeAdapterFactory(ListTypeAdapter.factory)
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
    }

    /**
     * null 解析为空字符串，布尔值解析为 "true" / "false"
     */
    public static final class StringTypeAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            writeString(writer, value);
        }

        @Override
        public String read(JsonReader reader) throws IOException {
            return readString(reader);
        }

        public void writeString(JsonWriter writer, String value) throws IOException {
            // JsonWriter writes a null String as JSON null, so toJson keeps nulls even though
            // reading turns them into "".
            writer.value(value);
        }

        /**
         * JSON numbers also go through nextString, so 12 reads as "12". An object or array token
         * makes nextString throw, and parse then returns null for the whole document.
         */
        public String readString(JsonReader reader) throws IOException {
            String result;
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.nextNull();
                result = "";
            } else if (token == JsonToken.BOOLEAN) {
                result = Boolean.toString(reader.nextBoolean());
            } else {
                result = reader.nextString();
            }
            return result;
        }
    }

    /**
     * null 解析为 0，true / false 解析为 1 / 0，其余按字符串解析
     */
    public static final class IntegerTypeAdapter extends TypeAdapter<Integer> {
        @Override
        public void write(JsonWriter writer, Integer value) throws IOException {
            writeInteger(writer, value);
        }

        @Override
        public Integer read(JsonReader reader) throws IOException {
            return readInteger(reader);
        }

        public void writeInteger(JsonWriter writer, Integer value) throws IOException {
            writer.value(value);
        }

        /**
         * NUMBER and STRING tokens both reach StringParseUtils.parseInt as text, so 7 and "7" are
         * handled alike, with 0 passed as the fallback. An object or array token makes nextString
         * throw.
         */
        public Integer readInteger(JsonReader reader) throws IOException {
            Integer result;
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.nextNull();
                result = 0;
            } else if (token == JsonToken.BOOLEAN) {
                result = reader.nextBoolean() ? 1 : 0;
            } else {
                result = StringParseUtils.parseInt(reader.nextString(), 0);
            }
            return result;
        }
    }

    /**
     * null 解析为 0，true / false 解析为 1 / 0，其余按字符串解析
     */
    public static final class LongTypeAdapter extends TypeAdapter<Long> {
        @Override
        public void write(JsonWriter writer, Long value) throws IOException {
            writeLong(writer, value);
        }

        @Override
        public Long read(JsonReader reader) throws IOException {
            return readLong(reader);
        }

        public void writeLong(JsonWriter writer, Long value) throws IOException {
            writer.value(value);
        }

        /**
         * Follows the same path as readInteger, with 0L as the fallback passed to parseLong.
         */
        public Long readLong(JsonReader reader) throws IOException {
            Long result;
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.nextNull();
                result = 0L;
            } else if (token == JsonToken.BOOLEAN) {
                result = reader.nextBoolean() ? 1L : 0L;
            } else {
                result = StringParseUtils.parseLong(reader.nextString(), 0L);
            }
            return result;
        }
    }

    /**
     * null 解析为 0，true / false 解析为 1 / 0，其余按字符串解析
     */
    public static final class FloatTypeAdapter extends TypeAdapter<Float> {
        @Override
        public void write(JsonWriter writer, Float value) throws IOException {
            writeFloat(writer, value);
        }

        @Override
        public Float read(JsonReader reader) throws IOException {
            return readFloat(reader);
        }

        public void writeFloat(JsonWriter writer, Float value) throws IOException {
            writer.value(value);
        }

        /**
         * Follows the same path as readInteger, with 0f as the fallback passed to parseFloat.
         */
        public Float readFloat(JsonReader reader) throws IOException {
            Float result;
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.nextNull();
                result = 0f;
            } else if (token == JsonToken.BOOLEAN) {
                result = reader.nextBoolean() ? 1f : 0f;
            } else {
                result = StringParseUtils.parseFloat(reader.nextString(), 0f);
            }
            return result;
        }
    }


    /**
     * null 解析为 0，true / false 解析为 1 / 0，其余按字符串解析
     */
    public static final class DoubleTypeAdapter extends TypeAdapter<Double> {
        @Override
        public void write(JsonWriter writer, Double value) throws IOException {
            writeDouble(writer, value);
        }

        @Override
        public Double read(JsonReader reader) throws IOException {
            return readDouble(reader);
        }

        public void writeDouble(JsonWriter writer, Double value) throws IOException {
            writer.value(value);
        }

        /**
         * Follows the same path as readInteger, with 0d as the fallback passed to parseDouble.
         */
        public Double readDouble(JsonReader reader) throws IOException {
            Double result;
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.nextNull();
                result = 0d;
            } else if (token == JsonToken.BOOLEAN) {
                result = reader.nextBoolean() ? 1d : 0d;
            } else {
                result = StringParseUtils.parseDouble(reader.nextString(), 0d);
            }
            return result;
        }
    }


    /**
     * null 解析为 false，其余按字符串解析
     */
    public static final class BooleanTypeAdapter extends TypeAdapter<Boolean> {
        @Override
        public void write(JsonWriter writer, Boolean value) throws IOException {
            writeBoolean(writer, value);
        }

        @Override
        public Boolean read(JsonReader reader) throws IOException {
            return readBoolean(reader);
        }

        public void writeBoolean(JsonWriter writer, Boolean value) throws IOException {
            // A null value is written as JSON null.
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value.booleanValue());
        }

        /**
         * A JSON number also goes through nextString, so 1 and "1" both reach
         * StringParseUtils.parseBoolean as text, with false passed as the fallback.
         */
        public Boolean readBoolean(JsonReader reader) throws IOException {
            Boolean result;
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.nextNull();
                result = false;
            } else if (token == JsonToken.BOOLEAN) {
                result = reader.nextBoolean();
            } else {
                String s = reader.nextString();
                boolean defaultValue = false;
                result = StringParseUtils.parseBoolean(s, defaultValue);
            }
            return result;
        }
    }



    /**
     * List 类型适配：null 解析为空列表，并去掉列表中的 null 元素
     */
    public static final class ListTypeAdapter<E> extends TypeAdapter<List<E>> {
        /**
         * Returns null for anything that is not a parameterized List, which tells Gson to try its
         * other adapters, so raw List, ArrayList and other collections keep Gson's default
         * handling. The element adapter comes from the same Gson, so the registered scalar
         * adapters also apply inside lists.
         */
        public static final TypeAdapterFactory factory = new TypeAdapterFactory() {
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                TypeAdapter<?> result = null;
                Type rawType = type.getType();
                if (type.getRawType() == List.class && rawType instanceof ParameterizedType) {
                    ParameterizedType pType = (ParameterizedType) rawType;
                    Type elementType = pType.getActualTypeArguments()[0];
                    TypeAdapter elementAdapter = gson.getAdapter(TypeToken.get(elementType));
                    result = new ListTypeAdapter<Object>(gson, elementAdapter);
                }
                return (TypeAdapter<T>) result;
            }
        };

        private final Gson gson;
        private final TypeAdapter<E> elementAdapter;

        public ListTypeAdapter(Gson gson, TypeAdapter<E> elementAdapter) {
            this.gson = gson;
            this.elementAdapter = elementAdapter;
        }

        @Override
        public void write(JsonWriter writer, List<E> list) throws IOException {
            writeList(writer, list);
        }

        @Override
        public List<E> read(JsonReader jsonReader) throws IOException {
            return readList(jsonReader);
        }

        /**
         * Only elements that the element adapter returns as null are dropped. For List<Integer>,
         * [1,null,2] reads as [1,0,2], because the integer adapter maps null to 0; for a
         * reflectively read bean type, [{...},null] reads as a one-element list.
         */
        public List<E> readList(JsonReader reader) throws IOException {
            List<E> collection;
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                collection = new ArrayList<>();
            } else {
                collection = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    E instance = elementAdapter.read(reader);
                    collection.add(instance);
                }
                reader.endArray();
                // removeAll with a singleton null removes every null, not just the first one.
                collection.removeAll(Collections.singleton(null));
            }
            return collection;
        }

        /**
         * A null list is written as JSON null, while reading JSON null gives an empty list, so a
         * null field does not come back as null.
         */
        public void writeList(JsonWriter writer, List<E> value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.beginArray();
            for (E element : value) {
                elementAdapter.write(writer, element);
            }
            writer.endArray();
        }
    }


}
