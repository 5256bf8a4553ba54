/*
 * Checks the row mappings and schema upgrades of three per-user tables against a fresh in-memory
 * SQLite database. Each mapping test creates a table through its TableHelper, inserts the helper's
 * ContentValues for one entity and reads the first row back with fromCursor. The upgrade tests
 * call onUpgradeTable with old and new version numbers and then count or read the rows that are
 * left.
 */
package com.tencent.qt.sns.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.cache.CacheInfo;
import com.tencent.qt.sns.db.chat.Message;
import com.tencent.qt.sns.db.chat.TableHelper;
import com.tencent.qt.sns.db.user.User;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Tables of the per-user database: each entity's row mapping (fields under their column names)
 * and the schema upgrades its table helper runs for older databases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDatabaseTablesTest {

    /**
     * SQLiteDatabase.create(null) opens an in-memory database; each test gets its own, and
     * tearDown closes it.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Reads back the first row, so it is only meaningful on a table that held no rows before the
     * insert.
     */
    private <T> T roundTrip(TableHelper<T> helper, T entity) {
        helper.onCreateTable(db);
        db.insertOrThrow(helper.getTableName(), null, helper.toValues(entity));
        try (Cursor cursor = db.query(helper.getTableName(), null, null, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return helper.fromCursor(cursor);
        }
    }

    @Test
    public void chatMessageRowReadsBackWithItsTimeToTheSecond() throws Exception {
        Message msg = new Message();
        msg.sessionId = "s1";
        msg.senderUuid = "u1";
        msg.type = 2;
        msg.seq = 77;
        // The quotes in the content check that it survives as a bound value.
        msg.content = "hi 'there'";
        msg.areaId = 31;
        msg.areaName = "area";
        msg.status = 1;
        // The parsed time has no milliseconds, so it compares equal only if the stored value keeps
        // whole seconds.
        msg.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2015-06-01 12:34:56");

        Message read = roundTrip(Message.TABLE_HELPER, msg);
        // The id is not set before the insert; a positive value shows that fromCursor reads the
        // row id the insert gave.
        assertTrue(read.id > 0);
        assertEquals("s1", read.sessionId);
        assertEquals("u1", read.senderUuid);
        assertEquals(2, read.type);
        assertEquals(77, read.seq);
        assertEquals("hi 'there'", read.content);
        assertEquals(31, read.areaId);
        assertEquals("area", read.areaName);
        assertEquals(1, read.status);
        assertEquals(msg.time, read.time);
    }

    @Test
    public void userRowKeepsTheFieldsStoredUnderOtherColumnNames() {
        User user = new User();
        // 3_000_000_000 is above the int maximum of 2_147_483_647, so the value survives only if
        // uin is stored and read as a long.
        user.uin = 3_000_000_000L;
        user.uuid = "uuid";
        user.sortLetters = "Z";
        user.pictureUrl = "p";
        user.headUrl = "h";
        user.creattime = 123;
        user.userTips = "tips";
        user.qtName = "qt";
        user.userType = User.USER_TYPE_COMMON;

        User read = roundTrip(User.TABLE_HELPER, user);
        assertEquals(3_000_000_000L, read.uin);
        assertEquals("uuid", read.uuid);
        assertEquals("Z", read.sortLetters);
        assertEquals("p", read.pictureUrl);
        assertEquals("h", read.headUrl);
        assertEquals(123, read.creattime);
        assertEquals("tips", read.userTips);
        assertEquals("qt", read.qtName);
        assertEquals(User.USER_TYPE_COMMON, read.userType);
        // logoPendant and birthday are never set on the entity, yet they read back as -1 and
        // 1985-01-01.
        assertEquals(-1, read.logoPendant);
        assertEquals("1985-01-01", read.birthday);
    }

    @Test
    public void messageTableIsRebuiltOnlyForDatabasesOlderThanVersion65() {
        TableHelper<Message> helper = Message.TABLE_HELPER;
        Message msg = new Message();
        msg.content = "kept";
        helper.onCreateTable(db);
        db.insertOrThrow("Message", null, helper.toValues(msg));

        // An upgrade from version 65 keeps the row, and one from 64 leaves the table empty, so 65
        // is the first version whose table is kept.
        helper.onUpgradeTable(db, 65, 80);
        assertEquals(1, rows("Message"));
        helper.onUpgradeTable(db, 64, 80);
        assertEquals(0, rows("Message"));
    }

    @Test
    public void cacheTableOfAnOldSchemaGainsTheValueColumnAndKeepsItsRows() {
        // The old Cache schema has no value column, so a CacheInfo insert would fail before the
        // upgrade.
        db.execSQL("CREATE TABLE Cache( _id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT,tag TEXT)");
        ContentValues old = new ContentValues();
        old.put("key", "k");
        old.put("tag", "t");
        db.insertOrThrow("Cache", null, old);

        CacheInfo.TABLE_HELPER.onUpgradeTable(db, 71, 80);
        CacheInfo.TABLE_HELPER.onUpgradeTable(db, 72, 80); // already has it: nothing to do
        CacheInfo info = new CacheInfo();
        info.key = "k2";
        info.tag = "t";
        info.value = "v";
        db.insertOrThrow("Cache", null, CacheInfo.TABLE_HELPER.toValues(info));
        // Ordered by _id, the row from before the upgrade comes first and the one inserted after
        // it second.
        try (Cursor cursor = db.query("Cache", null, null, null, null, null, "_id")) {
            assertTrue(cursor.moveToFirst());
            CacheInfo first = CacheInfo.TABLE_HELPER.fromCursor(cursor);
            assertEquals("k", first.key);
            // The row from before the upgrade has no value, so it reads back as null.
            assertEquals(null, first.value);
            assertTrue(cursor.moveToNext());
            assertEquals("v", CacheInfo.TABLE_HELPER.fromCursor(cursor).value);
            assertFalse(cursor.moveToNext());
        }
    }

    private int rows(String table) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
