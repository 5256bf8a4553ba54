/*
 * Maps integer values of Wire protobuf enums back to their constants or names. It scans the enum's
 * constants in declaration order, and the first constant whose getValue() matches wins.
 */
package com.tencent.common;

import com.squareup.wire.ProtoEnum;

/**
 * 枚举翻译类（int->name; int->enum）
 *
 */
public class EnumTranslation{

    public static <T extends Enum<T> & ProtoEnum> String nameOf(Class<T> clazz, Integer value) {
        if (null != value) {
            T[] currencyTypes =  clazz.getEnumConstants();
            for (T temp : currencyTypes) {
                if (temp.getValue() == value.intValue()) {
                    return temp.name();
                }
            }
            // A null value yields null, but a value with no matching constant yields an empty
            // string, for example 99 on an enum that has no 99.
            return ("");
        }
        return null;
    }

    public static <T extends Enum<T> & ProtoEnum> T fromValue(Class<T> clazz, Integer value) {
        return fromValueOrDefault(clazz, value, null);
    }

    public static <T extends Enum<T> & ProtoEnum> T fromValueOrDefault(Class<T> clazz, Integer value, T defaultT) {
        if (null != value) {

            T[] currencyTypes = clazz.getEnumConstants();
            for (T temp : currencyTypes) {
                if (temp.getValue() == value.intValue()) {
                    return temp;
                }
            }
        }
        // Reached both for a null value and for an unmatched one; fromValue passes null as the
        // default here.
        return defaultT;
    }


}
