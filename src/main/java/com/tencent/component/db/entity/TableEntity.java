/*
 * Builds the mapping of an entity class by reflection, walking it and its superclasses, and caches
 * it in a static map keyed by class and table name, so repeated lookups return the same instance.
 * The static set of created table names is shared by every instance and every factory in the
 * process; EntityManagerFactory checks it, together with the table's real presence, before
 * creating a table and recording its version. createTableSql turns the mapping into the statement
 * the factory runs.
 */
package com.tencent.component.db.entity;

import android.text.TextUtils;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;
import com.tencent.component.db.converter.ColumnConverter;
import com.tencent.component.db.converter.ColumnConverterFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * How an entity class maps to its table: the table name and version, the key field (column
 * "_id") and the {@link Column} fields, each with its {@link ColumnConverter}. Also keeps the
 * names of the tables known to exist, so each is created once.
 */
public class TableEntity {

    public static final String ID_COLUMN = "_id";

    /**
     * Keyed by class name, "#" and the given table name, e.g. "com.x.Msg#" for a null or empty
     * name, so one class stored under two table names gets two entries; access goes through the
     * synchronized get.
     */
    private static final Map<String, TableEntity> entities = new LinkedHashMap<>();
    /**
     * Holds table names only, so two classes mapped to the same table name share one flag.
     */
    private static final Set<String> createdTables = Collections.synchronizedSet(new HashSet<String>());

    private final Class<?> entityClass;
    private final String tableName;
    private final int version;
    private final Field idField;
    private final int idStrategy;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    private TableEntity(Class<?> entityClass, String tableName) {
        this.entityClass = entityClass;
        Table table = entityClass.getAnnotation(Table.class);
        if (!TextUtils.isEmpty(tableName)) {
            this.tableName = tableName;
        } else if (table != null && !TextUtils.isEmpty(table.name())) {
            this.tableName = table.name();
        } else {
            this.tableName = entityClass.getSimpleName();
        }
        this.version = table != null ? table.version() : 1;
        Field id = null;
        int strategy = Id.STRATEGY_ASSIGNED;
        // Subclass fields are seen before superclass fields, so the subclass's first @Id wins and
        // a subclass column shadows a superclass column of the same name; static fields are never
        // mapped.
        for (Class<?> clazz = entityClass; clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Id idAnnotation = field.getAnnotation(Id.class);
                // A further @Id field is not a key; it is mapped only if it also carries @Column.
                if (idAnnotation != null && id == null) {
                    field.setAccessible(true);
                    id = field;
                    strategy = idAnnotation.strategy();
                    continue;
                }
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    // An empty column name falls back to the field name.
                    String name = TextUtils.isEmpty(column.name()) ? field.getName() : column.name();
                    if (!columns.containsKey(name)) {
                        columns.put(name, field);
                    }
                }
            }
        }
        this.idField = id;
        this.idStrategy = strategy;
    }

    public static synchronized TableEntity get(Class<?> entityClass, String tableName) {
        String key = entityClass.getName() + "#" + (tableName == null ? "" : tableName);
        TableEntity entity = entities.get(key);
        if (entity == null) {
            entity = new TableEntity(entityClass, tableName);
            entities.put(key, entity);
        }
        return entity;
    }

    /** Forgets that the table exists, so it is created again when next used. */
    public static void remove(String tableName) {
        // The table stays in the database; the factory then checks the stored version again, and
        // the listener hears of any change before the next use.
        createdTables.remove(tableName);
    }

    public static boolean isCreated(String tableName) {
        return createdTables.contains(tableName);
    }

    public static void setCreated(String tableName) {
        createdTables.add(tableName);
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public String getTableName() {
        return tableName;
    }

    public int getVersion() {
        return version;
    }

    public Field getIdField() {
        return idField;
    }

    public boolean isAutoIncrement() {
        return idStrategy == Id.STRATEGY_AUTO_INCREMENT;
    }

    public Map<String, Field> getColumns() {
        return columns;
    }

    public static ColumnConverter converterOf(Field field) {
        return ColumnConverterFactory.getConverter(field.getType());
    }

    /** CREATE TABLE IF NOT EXISTS statement of the table. */
    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        if (idField != null) {
            // The declared SQL type is used only for an assigned key; an auto-increment key always
            // becomes INTEGER.
            String idType = ColumnConverterFactory.getSqlType(idField.getType());
            if (isAutoIncrement()) {
                sql.append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(ID_COLUMN).append(' ').append(idType).append(" PRIMARY KEY");
            }
        } else {
            // With no @Id field the table still gets an auto-increment "_id" column, which no
            // field reads or writes.
            sql.append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        }
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            Field field = column.getValue();
            sql.append(", ").append(column.getKey()).append(' ')
                    .append(ColumnConverterFactory.getSqlType(field.getType()));
            Column annotation = field.getAnnotation(Column.class);
            if (annotation != null) {
                // nullable and unique add column constraints, which SQLite enforces on insert and
                // update.
                if (!annotation.nullable()) {
                    sql.append(" NOT NULL");
                }
                if (annotation.unique()) {
                    sql.append(" UNIQUE");
                }
            }
        }
        // E.g. table "msg" with an auto-increment key and a non-nullable column "text" yields
        // "CREATE TABLE IF NOT EXISTS msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, text T NOT
        // NULL)", where T is the type getSqlType gives the field; IF NOT EXISTS means an existing
        // table keeps its old columns.
        return sql.append(')').toString();
    }
}
