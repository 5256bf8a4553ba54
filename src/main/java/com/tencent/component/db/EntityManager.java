/*
 * Each manager maps one entity class to one table through a TableEntity, which supplies the table
 * name, the key field under ID_COLUMN, the other columns and their converters. Every operation
 * gets the database through db(), which first has the factory ensure the table exists. Writes then
 * store rows built by toValues, and reads map rows back through query and fromCursor. Writes that
 * create a row hand the new row id to writeBackId, so an auto-increment key lands in the object.
 * All public operations except isClosed synchronize on the manager, so calls on one manager run
 * one at a time.
 */
package com.tencent.component.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.component.db.converter.ColumnConverter;
import com.tencent.component.db.entity.TableEntity;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.component.db.sqlite.WhereBuilder;
import com.tencent.component.utils.log.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores objects of one entity class in one table (see {@link TableEntity}) and reads them back.
 */
public class EntityManager<T> {

    private static final String TAG = "EntityManager";

    /** Hears version changes of the database and of its tables, before they are used. */
    public interface UpdateListener {
        void onDatabaseUpgrade(ISQLiteDatabase database, int oldVersion, int newVersion);

        void onDatabaseDowngrade(ISQLiteDatabase database, int oldVersion, int newVersion);

        void onTableUpgrade(ISQLiteDatabase database, String tableName, int oldVersion, int newVersion);

        void onTableDowngrade(ISQLiteDatabase database, String tableName, int oldVersion, int newVersion);
    }

    private final EntityManagerFactory factory;
    private final TableEntity entity;
    private boolean closed;

    EntityManager(EntityManagerFactory factory, TableEntity entity) {
        this.factory = factory;
        this.entity = entity;
    }

    /**
     * Ensuring the table on each call lets a table be created again after dropTable, and lets the
     * first use of a new entity create its table.
     */
    private SQLiteDatabase db() {
        factory.ensureTable(entity);
        return factory.database();
    }

    // ------------------------------------------------------------ writing

    /** Inserts the object as a new row. */
    public synchronized void save(T object) {
        if (object == null) {
            return;
        }
        // insertOrThrow throws SQLException on a constraint failure, such as an existing key,
        // instead of returning -1.
        long rowId = db().insertOrThrow(entity.getTableName(), null, toValues(object, null, true));
        writeBackId(object, rowId);
    }

    /** Inserts the object, or replaces the row that has its key. */
    public synchronized void saveOrUpdate(T object) {
        if (object == null) {
            return;
        }
        // CONFLICT_REPLACE deletes any row that clashes on the key or a unique column and inserts
        // this one, so the result is a fresh row, not a merge.
        long rowId = db().insertWithOnConflict(entity.getTableName(), null, toValues(object, null, true),
                SQLiteDatabase.CONFLICT_REPLACE);
        writeBackId(object, rowId);
    }

    public synchronized void saveOrUpdateAll(List<T> objects) {
        if (objects == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Rows go in through the database at hand: asking the factory again inside the
            // transaction would wait on a thread that holds the factory and waits for this connection.
            for (T object : objects) {
                if (object != null) {
                    writeBackId(object, db.insertWithOnConflict(entity.getTableName(), null, toValues(object, null, true),
                            SQLiteDatabase.CONFLICT_REPLACE));
                }
            }
            // insertWithOnConflict returns -1 for a failed row rather than throwing, so that row
            // is only logged by writeBackId and the rest still commit. An exception from toValues
            // leaves the transaction unmarked, and endTransaction rolls every row back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Updates the row with the object's key: only the named columns, or all when none are named. */
    public synchronized void update(T object, String... columns) {
        if (object == null) {
            return;
        }
        // Names are matched against the TableEntity column keys; a name not among them is ignored.
        Set<String> only = columns == null || columns.length == 0 ? null : new HashSet<>(Arrays.asList(columns));
        // withId is false, so the key column itself is never rewritten; the row is picked by the
        // key as converted through idArg.
        db().update(entity.getTableName(), toValues(object, only, false), TableEntity.ID_COLUMN + "=?",
                new String[]{idArg(idValue(object))});
    }

    public synchronized void delete(T object) {
        if (object != null) {
            deleteById(idValue(object));
        }
    }

    public synchronized void delete(WhereBuilder where) {
        if (where == null || where.isEmpty()) {
            // A null or empty condition removes every row, not none.
            deleteAll();
        } else {
            db().delete(entity.getTableName(), where.getClause(), where.getArgs());
        }
    }

    public synchronized void deleteById(Object id) {
        if (id == null) {
            return;
        }
        db().delete(entity.getTableName(), TableEntity.ID_COLUMN + "=?", new String[]{idArg(id)});
    }

    public synchronized void deleteAll() {
        db().delete(entity.getTableName(), null, null);
    }

    /** Drops the table; it is created again when the manager is next used. */
    public synchronized void dropTable() {
        // Goes to the factory's database directly, skipping db(), so dropping does not first
        // create the table.
        factory.database().execSQL("DROP TABLE IF EXISTS " + entity.getTableName());
        TableEntity.remove(entity.getTableName());
    }

    // ------------------------------------------------------------ reading

    public synchronized T findById(Object id) {
        if (id == null) {
            return null;
        }
        // Limit "1" stops the query after one row.
        List<T> found = query(TableEntity.ID_COLUMN + "=?", new String[]{idArg(id)}, null, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first object the selector finds (any object for a null selector), or null. */
    public synchronized T findFirst(Selector selector) {
        // With no selector, the row returned is whichever one SQLite reads first, since no order
        // is given.
        List<T> found = selector == null ? query(null, null, null, "1")
                : query(whereOf(selector), argsOf(selector), selector.getOrderBy(), "1");
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized List<T> findAll(Selector selector) {
        if (selector == null) {
            return query(null, null, null, null);
        }
        return query(whereOf(selector), argsOf(selector), selector.getOrderBy(), selector.getLimit());
    }

    public synchronized List<T> findAll() {
        return findAll(null);
    }

    public synchronized Cursor rawQuery(String sql) {
        // The caller owns the returned cursor and must close it.
        return db().rawQuery(sql, null);
    }

    public synchronized Cursor rawQuery(String sql, String[] args) {
        return db().rawQuery(sql, args);
    }

    /** Stops using the manager; its database stays open for the factory's other managers. */
    public synchronized void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    // ------------------------------------------------------------ mapping

    private static String whereOf(Selector selector) {
        // An empty where clause becomes null, which the query treats as no condition.
        return selector.getWhere().isEmpty() ? null : selector.getWhere().getClause();
    }

    private static String[] argsOf(Selector selector) {
        return selector.getWhere().isEmpty() ? null : selector.getWhere().getArgs();
    }

    @SuppressWarnings("unchecked")
    private List<T> query(String where, String[] args, String orderBy, String limit) {
        List<T> result = new ArrayList<>();
        // Null columns select every column, so fromCursor can look each one up by name.
        Cursor cursor = db().query(entity.getTableName(), null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add((T) fromCursor(cursor));
            }
        } finally {
            // The cursor is closed even when a row fails to map.
            cursor.close();
        }
        return result;
    }

    private Object fromCursor(Cursor cursor) {
        try {
            // The entity class needs a no-argument constructor, which may be private. Without one,
            // the read fails with IllegalStateException.
            java.lang.reflect.Constructor<?> constructor = entity.getEntityClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            ClassLoader loader = entity.getEntityClass().getClassLoader();
            Field idField = entity.getIdField();
            if (idField != null) {
                // The key is read from ID_COLUMN apart from the other columns, mirroring how
                // toValues writes it.
                readField(cursor, TableEntity.ID_COLUMN, idField, object, loader);
            }
            for (Map.Entry<String, Field> column : entity.getColumns().entrySet()) {
                readField(cursor, column.getKey(), column.getValue(), object, loader);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't make " + entity.getEntityClass().getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void readField(Cursor cursor, String column, Field field, Object object, ClassLoader loader)
            throws IllegalAccessException {
        int index = cursor.getColumnIndex(column);
        // A missing column or SQL NULL leaves the field at whatever the constructor set.
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        ColumnConverter converter = TableEntity.converterOf(field);
        if (converter == null) {
            return;
        }
        Object value = converter.toFieldValue(converter.readValue(cursor, index), loader);
        // A null can't be stored in a primitive field, so such a field keeps its default.
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        field.set(object, value);
    }

    @SuppressWarnings("unchecked")
    private ContentValues toValues(Object object, Set<String> only, boolean withId) {
        ContentValues values = new ContentValues();
        try {
            Field idField = entity.getIdField();
            if (withId && idField != null) {
                Object id = idField.get(object);
                // An auto-increment key that is null or not above 0 counts as unsaved and is left
                // out, so SQLite assigns one. Id 0 is omitted, while id 7 is written, so
                // saveOrUpdate replaces row 7.
                boolean unsaved = entity.isAutoIncrement() && (id == null
                        || (id instanceof Number && ((Number) id).longValue() <= 0));
                if (!unsaved) {
                    put(values, TableEntity.ID_COLUMN, idField, id);
                }
            }
            for (Map.Entry<String, Field> column : entity.getColumns().entrySet()) {
                // With a column set given, only those columns are written, and the rest keep their
                // stored values.
                if (only != null && !only.contains(column.getKey())) {
                    continue;
                }
                put(values, column.getKey(), column.getValue(), column.getValue().get(object));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static void put(ContentValues values, String column, Field field, Object fieldValue) {
        ColumnConverter converter = TableEntity.converterOf(field);
        // A null field, or one with no converter, is stored as SQL NULL.
        Object value = fieldValue == null || converter == null ? null : converter.toColumnValue(fieldValue);
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Short) {
            values.put(column, (Short) value);
        } else if (value instanceof Byte) {
            values.put(column, (Byte) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            // Any other converted type is stored as its String.valueOf text.
            values.put(column, String.valueOf(value));
        }
    }

    private Object idValue(Object object) {
        Field idField = entity.getIdField();
        if (idField == null) {
            return null;
        }
        try {
            return idField.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private String idArg(Object id) {
        Field idField = entity.getIdField();
        ColumnConverter converter = idField == null ? null : TableEntity.converterOf(idField);
        // The converter runs only when the id is an instance of the field's type. For a primitive
        // key field, isInstance is false for any id, so deleteById(5L) uses "5" directly.
        Object value = converter == null || !idField.getType().isInstance(id) ? id : converter.toColumnValue(id);
        return String.valueOf(value);
    }

    private void writeBackId(Object object, long rowId) {
        Field idField = entity.getIdField();
        // A row id of -1 is the insert failure value and is only logged. A key that isn't
        // auto-increment is left as the object already holds it.
        if (rowId < 0 || idField == null || !entity.isAutoIncrement()) {
            if (rowId < 0) {
                LogUtil.e(TAG, "write to " + entity.getTableName() + " failed");
            }
            return;
        }
        try {
            Class<?> type = idField.getType();
            if (type == int.class || type == Integer.class) {
                // The row id is narrowed to fit an int key. Key types other than int and long are
                // left unchanged.
                idField.set(object, (int) rowId);
            } else if (type == long.class || type == Long.class) {
                idField.set(object, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
