/*
 * Holds one process-wide table from class name to ColumnConverter and answers lookups for a
 * field's class. The static block fills it with converters for the primitives and their boxed
 * types, both Date types and String, then adds Parcelable and Serializable as assignable types
 * that match any subclass or implementer instead of an exact name. getConverter tries the exact
 * name first, then scans the assignable types from last registered to first, and stores the
 * outcome under the queried name. getSqlType and hasConverter are built on getConverter, so each
 * of them shares its caching.
 */
package com.tencent.component.db.converter;

import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 字段转换工厂类， 提供表单字段到实际对象字段的转化， 以及相应字段在sqlite 中的类型.
 * <p>
 * 支持默认字段如下:
 * <p>
 * 基础类型，包括 String Int（Integer,int） Byte(char byte) LONG(long) boolean double(Double,double)
 * float(Flaot float) Date(Date ,sql Date)
 * <p>
 * 实现Parcelable 接口类型 实现Serializble 接口类型
 * <p>
 * 如果有对应类型 通过 register 方法注册
 *
 */
public class ColumnConverterFactory
{
    /**
     * 转换器容器.
     */
    private static final HashMap<String, ColumnConverter> converters = new HashMap<String, ColumnConverter>();

    /**
     * Parcerable Serialize对应的类型数组容器.
     */
    private static final ArrayList<Class<?>> assignableTypes = new ArrayList<Class<?>>();

    /**
     * Order matters for the assignable list: Serializable is added after Parcelable, and
     * getConverter scans from the end, so a class implementing both gets the Serializable
     * converter.
     */
    static
    {
        // One converter instance serves both boolean and Boolean, since their names ("boolean" and
        // "java.lang.Boolean") are separate keys.
        BooleanColumnConverter booleanColumnConverter = new BooleanColumnConverter();
        ColumnConverterFactory.register(boolean.class, booleanColumnConverter, false);
        ColumnConverterFactory.register(Boolean.class, booleanColumnConverter, false);

        ByteArrayColumnConverter byteArrayColumnConverter = new ByteArrayColumnConverter();
        ColumnConverterFactory.register(byte[].class, byteArrayColumnConverter, false);

        ByteColumnConverter bte = new ByteColumnConverter();
        ColumnConverterFactory.register(byte.class, bte, false);
        ColumnConverterFactory.register(Byte.class, bte, false);

        CharColumnConverter cst = new CharColumnConverter();
        ColumnConverterFactory.register(char.class, cst, false);
        ColumnConverterFactory.register(Character.class, cst, false);

        ColumnConverterFactory.register(Date.class, new DateColumnConverter(), false);

        DoubleColumnConverter doubleColumnConverter = new DoubleColumnConverter();
        ColumnConverterFactory.register(double.class, doubleColumnConverter, false);
        ColumnConverterFactory.register(Double.class, doubleColumnConverter, false);

        FloatColumnConverter floatColumnConverter = new FloatColumnConverter();
        ColumnConverterFactory.register(float.class, floatColumnConverter, false);
        ColumnConverterFactory.register(Float.class, floatColumnConverter, false);

        IntegerColumnConverter integerColumnConverter = new IntegerColumnConverter();
        ColumnConverterFactory.register(int.class, integerColumnConverter, false);
        ColumnConverterFactory.register(Integer.class, integerColumnConverter, false);

        LongColumnConverter longColumnConverter = new LongColumnConverter();
        ColumnConverterFactory.register(long.class, longColumnConverter, false);
        ColumnConverterFactory.register(Long.class, longColumnConverter, false);

        ShortColumnConverter shortColumnConverter = new ShortColumnConverter();
        ColumnConverterFactory.register(short.class, shortColumnConverter, false);
        ColumnConverterFactory.register(Short.class, shortColumnConverter, false);

        ColumnConverterFactory.register(java.sql.Date.class, new SqlDateColumnConverter(), false);

        ColumnConverterFactory.register(String.class, new StringColumnConverter(), false);

        ColumnConverterFactory.register(Parcelable.class, new ParcelColumnConverter(), true);
        ColumnConverterFactory.register(Serializable.class, new SerializableColumnConverter(), true);
    }

    /**
     * 默认构造函数.
     */
    private ColumnConverterFactory()
    {

    }

    /**
     * 获取转换器.
     *
     * @param clazz 类型
     * @return 转换器
     */
    public static ColumnConverter getConverter(Class clazz)
    {
        // Keys are Class.getName(), so two classes of the same name from different class loaders
        // share one entry.
        String className = clazz.getName();

        ColumnConverter result = null;

        // A miss is resolved once and cached, even when the result is null. A later register for
        // that exact class replaces a cached null.
        if (!converters.containsKey(className))
        {
            // Walks backwards so the most recently registered assignable type wins, and the first
            // match stops the scan.
            for (int i = assignableTypes.size() - 1; i >= 0; --i)
            {
                Class<?> columnType = assignableTypes.get(i);

                if (columnType.isAssignableFrom(clazz))
                {
                    result = converters.get(columnType.getName());
                    break;
                }
            }
            converters.put(className, result);
        } else
        {
            result = converters.get(className);
        }

        return result;
    }

    /**
     * 获取sql 字段类型.
     *
     * @param clazz 类型
     * @return sql 字段类型
     */
    public static String getSqlType(Class clazz)
    {
        ColumnConverter converter = getConverter(clazz);
        // A class with no converter, for example an interface that is neither registered nor a
        // subtype of Parcelable or Serializable, is given TEXT.
        return converter != null ? converter.getSqlType() : "TEXT";
    }

    /**
     * 是否有对应的转换器.
     *
     * @param clazz 类型
     * @return true 有对应的转换器
     */
    public static boolean hasConverter(Class clazz)
    {
        // Like getConverter, this stores the lookup result, including a null for an unmatched
        // class.
        return getConverter(clazz) != null;
    }

    /**
     * 注册转换器.
     *
     * @param clazz 类对象
     * @param converter converter
     * @param isAssignableType 是否是一对多类
     */
    public static void register(Class<?> clazz, ColumnConverter converter, boolean isAssignableType)
    {
        // The first registration wins: a name that already maps to a converter keeps it and the
        // call does nothing, so the assignable list gets no duplicate. A null cached by a failed
        // lookup counts as empty and can be replaced here.
        if (converters.get(clazz.getName()) == null)
        {
            converters.put(clazz.getName(), converter);
            if (isAssignableType)
            {
                // Only assignable types join the scan list; every other type is matched by exact
                // name alone.
                assignableTypes.add(clazz);
            }
        }
    }

}
