/*
 * Parses Wire protobuf messages, then replaces each null public field with the value of the
 * class's matching static DEFAULT_ constant. If parsing or default filling throws, parseMessage
 * prints the stack trace and returns null.
 */
package com.tencent.qt.sns.utils;

import com.squareup.wire.Message;
import com.tencent.common.pb.wire.WireHelper;

import java.lang.reflect.Field;
import java.util.Locale;

public class PBDataUtils {

    public static <M extends Message> M parseMessage(byte[] data, Class<M> clz) {
        M message = null;
        try {
            message = WireHelper.getWire().parseFrom(data, clz);
            message = fillDefaults(message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return message;
    }

    
    public static <T extends Message> T fillDefaults(T message) throws IllegalAccessException, NoSuchFieldException {
        // null public fields get the value of the matching DEFAULT_ constant
        Class clz = message.getClass();

        System.out.println("genericSupperClass" + message.getClass().getGenericSuperclass());
        // getFields lists every public field, inherited ones included. A null field with no
        // DEFAULT_ counterpart throws NoSuchFieldException, which stops the fill.
        Field[] fields = clz.getFields();

        for (Field f : fields) {
            if (f.get(message) == null) {
                f.setAccessible(true);
                f.set(message, getDefaultValue(clz, f.getName()));
            }
        }

        return message;
    }

    private static <T> Object getDefaultValue(Class<T> clz, String name) throws IllegalAccessException, NoSuchFieldException {
        // The name is upper-cased in the root locale, so field user_id is looked up as
        // DEFAULT_USER_ID. The static field is read with a null receiver.
        Field fDefault = clz.getField("DEFAULT_" + name.toUpperCase(Locale.ROOT));
        return fDefault.get(null);
    }

}
