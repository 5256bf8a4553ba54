/*
 * Maps classes to InputConverter instances, keyed by the class name. The static block registers
 * the primitive types, their wrappers, String and Class, all with assignable false. getConverter
 * first tries an exact name match. If that fails, it scans the classes registered as assignable,
 * newest first, and caches any hit under the queried name. register ignores a name that is already
 * present, so the first registration for a class wins.
 */
package com.tencent.chip.converter;

import com.tencent.chip.builder.InputConverter;

import java.util.ArrayList;
import java.util.HashMap;

public class InputConverterFactory {

    /**
     * Keyed by Class.getName(), so int and Integer get separate entries ("int" and
     * "java.lang.Integer"). The map also holds the results that getConverter caches.
     */
    private static final HashMap<String, InputConverter> converters = new HashMap<>();

    /**
     * Holds only the classes registered with assignable true. Lookup scans this list from the end,
     * so the order of registration decides which supertype matches first.
     */
    private static final ArrayList<Class<?>> assignableClasses = new ArrayList<>();

    static {
        BooleanInputConverter booleanInputConverter = new BooleanInputConverter();
        register(Boolean.TYPE,booleanInputConverter,false);
        register(Boolean.class,booleanInputConverter,false);
        FloatInputConverter floatInputConverter = new FloatInputConverter();
        register(Float.TYPE,floatInputConverter,false);
        register(Float.class,floatInputConverter,false);
        IntegerInputConverter integerInputConverter = new IntegerInputConverter();
        register(Integer.TYPE,integerInputConverter,false);
        register(Integer.class,integerInputConverter,false);
        register(String.class,new StringInputConverter(),false);
        ByteInputConverter byteInputConverter = new ByteInputConverter();
        register(Byte.TYPE,byteInputConverter,false);
        register(Byte.class,byteInputConverter,false);
        LongInputConverter longInputConverter = new LongInputConverter();
        register(Long.TYPE,longInputConverter,false);
        register(Long.class,longInputConverter,false);
        DoubleInputConverter doubleInputConverter = new DoubleInputConverter();
        register(Double.TYPE,doubleInputConverter,false);
        register(Double.class,doubleInputConverter,false);
        register(Class.class,new ClassInputConverter(),false);
    }

    private InputConverterFactory() { }

    /**
     * Suppose A was registered as assignable and then its subclass B. A query for a subclass C of
     * B checks B first and returns B's converter, which is then cached under C's name. A miss
     * returns null and is not cached, so each later miss rescans the list. A null clazz throws
     * NullPointerException at getName.
     */
    public static InputConverter getConverter(Class clazz) {
        String key = clazz.getName();
        InputConverter converter ;
        if (!converters.containsKey(key)) {
            converter = null;
            for (int i = assignableClasses.size()-1;i >= 0; i--) {
                Class targetClass = assignableClasses.get(i);
                if (targetClass.isAssignableFrom(clazz)) {
                    converter = converters.get(targetClass.getName());
                    break;
                }
            }
            if (converter != null) {
                converters.put(key,converter);
            }
        } else {
            converter = converters.get(key);
        }
        return converter;
    }

    public static boolean hasConverter(Class clazz) {
        return getConverter(clazz) != null;
    }

    /**
     * A second call for the same class leaves both the converter and the assignable list
     * unchanged. Because getConverter caches its matches, a class that was already looked up
     * through a supertype also keeps that cached converter.
     */
    public static void register(Class<?> clazz, InputConverter converter,
            boolean assignable) {
        if (!converters.containsKey(clazz.getName())) {
            converters.put(clazz.getName(),converter);
            if (assignable) {
                assignableClasses.add(clazz);
            }
        }
    }
}
