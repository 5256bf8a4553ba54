/*
 * Wraps ContentResolver calls so each DAO works with entities through a TableHelper instead of raw
 * ContentValues and Cursors. Every operation targets a URI built from the app's database
 * authority, a table name and the userId given at construction, so one instance always addresses
 * the same user's data. Entities go out through toValues and come back through fromCursor. The
 * query helpers close their cursors themselves and return plain lists or objects.
 */
package com.tencent.qt.sns.db.chat;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao
{
    /**
     * Last path segment of every URI this instance builds; 0 when the constructor without a user
     * is used.
     */
    private long userId = 0L;
    private ContentResolver resolver;
    private String authorityUri;

    public BaseDao(Context context, long userId)
    {
        this.resolver = context.getContentResolver();
        // Ends in a slash so buildUri can append the table name directly.
        this.authorityUri = ("content://" + context.getString(R.string.db_authority) + "/");
        this.userId = userId;
    }

    public BaseDao(Context context)
    {
        this.resolver = context.getContentResolver();
        this.authorityUri = ("content://" + context.getString(R.string.db_authority) + "/");
        this.userId = 0L;
    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted SQL literal.
     */
    protected static String escapeSql(String value)
    {
        // String.valueOf turns null into the text "null" rather than throwing; O'Neil becomes
        // O''Neil, which stays one literal inside '...'.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns the new row's id parsed from the URI the resolver returns, narrowed to int, or 0
     * when the resolver returns null; MessageDao stores this value as the message id.
     */
    protected <T> int insert(TableHelper<T> tableHelper, T entity)
    {
        int insertCount = 0;

        Uri uri = this.resolver.insert(buildUri(tableHelper.getTableName()), tableHelper.toValues(entity));
        if (uri != null) {
            long id = ContentUris.parseId(uri);
            TLog.info("BaseDao", "tableName = " + tableHelper.getTableName() + "id = " + id);
            insertCount = (int) id;
        }
        return insertCount;
    }

    protected int deleteByTable(String tableName, String where, String[] args)
    {
        return this.resolver.delete(buildUri(tableName), where, args);
    }

    protected <T> int delete(TableHelper<T> tableHelper, String where, String[] args)
    {
        return this.resolver.delete(buildUri(tableHelper.getTableName()), where, args);
    }

    protected <T> int update(TableHelper<T> tableHelper, T entity, String where, String[] args)
    {
        return this.resolver.update(buildUri(tableHelper.getTableName()), tableHelper.toValues(entity), where, args);
    }

    protected int updateByTable(String tableName, ContentValues contentValues, String where, String[] args)
    {
        return this.resolver.update(buildUri(tableName), contentValues, where, args);
    }

    protected Cursor queryCursor(String tableName, String[] columnName, String where, String[] args, String sortOrder)
    {
        return this.resolver.query(buildUri(tableName), columnName, where, args, sortOrder);
    }

    protected <T> List<T> queryList(TableHelper<T> tableHelper, String[] columnName, String where, String[] args, String sortOrder)
    {
        Cursor cursor = null;
        List<T> ts = new ArrayList();
        try {
            cursor = this.resolver.query(buildUri(tableHelper.getTableName()), columnName, where, args, sortOrder);
            // The null check covers a resolver that returns no cursor; the list is then empty.
            while ((cursor != null) && (cursor.moveToNext()))
                ts.add(tableHelper.fromCursor(cursor));
        } catch (Exception e) {
            // a failed query yields the entries read so far
        }
        finally {
            if (cursor != null)
                cursor.close(); 
        }
        return ts;
    }

    /**
     * Returns the first row in sortOrder, or null when there is no row, no cursor or the query
     * throws; the cursor is closed in every case.
     */
    protected <T> T queryOne(TableHelper<T> tableHelper, String[] columnName, String where, String[] args, String sortOrder)
    {
        Cursor cursor = null;
        T t = null;
        try {
            cursor = this.resolver.query(buildUri(tableHelper.getTableName()), columnName, where, args, sortOrder);
            if ((cursor != null) && (cursor.moveToNext()))
                t = tableHelper.fromCursor(cursor);
        }
        catch (Exception e) {
            t = null;
        }
        finally {
            if (cursor != null)
                cursor.close(); 
        }
        return t;
    }

    protected <T> int bulkInsert(TableHelper<T> tableHelper, List<T> list)
    {
        // One ContentValues per entity in list order; an empty list sends an empty array.
        int size = list.size();
        ContentValues[] values_list = new ContentValues[size];
        for (int i = 0; i < size; ++i) {
            values_list[i] = tableHelper.toValues(list.get(i));
        }
        return this.resolver.bulkInsert(buildUri(tableHelper.getTableName()), values_list);
    }

    private Uri buildUri(String tableName)
    {
        return Uri.parse(this.authorityUri + tableName + "/" + this.userId);
    }

    public static abstract interface ContentValueResetListener
    {
    }
}
