/*
 * Defines two stored records and their table helpers. HeroVideo has one row per user uin and type,
 * with its Item list serialized into a BLOB; Item has one row per video in a separate table.
 * VIDEO_HELPER and ITEM_HELPER give the BaseDao subclasses the table names, the create, drop and
 * upgrade SQL, and the mapping between objects and ContentValues or Cursor rows. Writing a
 * HeroVideo calls serializeItems and reading one calls deserializeItems, so every Item in the list
 * must stay serializable. Item keeps a URL prefix, which its getters turn into full addresses by
 * appending a fixed suffix.
 */
package com.tencent.qt.sns.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;
import com.tencent.qt.sns.ui.common.util.SerializationUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class HeroVideo {
    public static final TableHelper<HeroVideo> VIDEO_HELPER = new HeroVideoHelper();
    public static final TableHelper<Item> ITEM_HELPER = new HeroVideoItemHelper();

    public long userUin;
    public int type;

    public int total;

    /**
     * Not written by HeroVideoHelper, so it is null on objects read back from the table.
     */
    public ArrayList<String> userNames;

    /**
     * Persisted only as the serialized item_list BLOB of the owning row, independent of the
     * HeroVideo_Item table.
     */
    public ArrayList<Item> items;

    /**
     * Implements Serializable because whole lists of items are serialized into HeroVideo's
     * item_list column.
     */
    public static class Item implements Serializable {
        public long uin;
        public int accout_id;
        public int area_id;
        /**
         * Holds the prefix set by setUrlPreffix. The getters below append a suffix to it, and the
         * item table stores this raw prefix.
         */
        private String url;
        public String vid;
        public int game_icon;
        public String game_name;
        public String battle_id;
        public String game_mode;
        public int type = 1;
        public int video_time = 10;
        public long game_time = 11;
        public long share_time = 12;
        public int related_videos = 13;
        public int video_views = 14;
        public int praise_num = 0;
        public ArrayList<Integer> user_list;
        public String uuid;
        public String title;
        public boolean isPrefixForListItem = true;

        /**
         * Appends "190" to the stored prefix, so prefix "p" gives "p190". With no prefix set,
         * string concatenation gives "null190".
         */
        public String getUrl() {
            return url + "190";
        }

        public String getBigUrl() {
            return url + "420";
        }

        public String getOrgUrl() {
            return url;
        }

        public void setUrlPreffix(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            // Lists only uin, game name, mode and the three time fields, separated by commas.
            return String.format("%d,%s,%s,%d,%d,%d", uin, game_name,
                    game_mode, video_time, game_time, share_time);
        }

    }

    /**
     * Any exception from serialization is swallowed and null is returned, in which case the
     * item_list column is stored as NULL.
     */
    public byte[] serializeItems() {
        byte[] buffer = null;
        try {
            buffer = SerializationUtils.serialize(items);
        } catch (Exception e) {
        }
        return buffer;
    }

    /**
     * On failure the exception is swallowed and items keeps its previous value. That value is null
     * on a freshly created HeroVideo, such as the one readVideo builds.
     */
    public void deserializeItems(byte[] buff) {
        try {
            // Unchecked cast: the blob must hold an ArrayList of Item, as written by
            // serializeItems.
            items = (ArrayList<Item>) SerializationUtils.deserialize(buff);
        } catch (Exception e) {
        }
    }

    /**
     * Maps a HeroVideo to the HeroVideo table. Because it implements the raw TableHelper type, the
     * Object overrides cast their argument and delegate to the typed methods.
     */
    public static class HeroVideoHelper implements TableHelper {
        private String tableName = "HeroVideo";

        @Override
        public ContentValues toValues(Object object) {
            return toValues((HeroVideo) object);
        }

        @Override
        public Object fromCursor(Cursor cursor) {
            return readVideo(cursor);
        }

        @Override
        public void onCreateTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS "
                    + tableName
                    + "( _id INTEGER PRIMARY KEY AUTOINCREMENT,user_uin INTEGER, type INTEGER,total INTEGER,item_list  BLOB)";
            db.execSQL(sql);
        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            String sql = "DROP TABLE IF EXISTS " + tableName;
            db.execSQL(sql);
        }

        @Override
        public void onUpgradeTable(SQLiteDatabase db, int oldVersion,
                                   int newVersion) {
            // Every upgrade drops and recreates HeroVideo, so cached video rows are discarded on
            // any version change.
            onDropTable(db);
            onCreateTable(db);
        }

        @Override
        public boolean isGlobalTable() {
            return false;
        }

        @Override
        public String getTableName() {
            return tableName;
        }

        /**
         * userNames is not included, so only uin, type, total and the serialized items survive a
         * store and load.
         */
        public ContentValues toValues(HeroVideo video) {
            ContentValues values = new ContentValues();
            values.put("user_uin", video.userUin);
            values.put("type", video.type);
            values.put("total", video.total);
            values.put("item_list", video.serializeItems());
            return values;
        }

        public HeroVideo readVideo(Cursor cursor) {
            HeroVideo code = new HeroVideo();
            code.userUin = cursor.getLong(cursor.getColumnIndex("user_uin"));
            code.type = cursor.getInt(cursor.getColumnIndex("type"));
            code.total = cursor.getInt(cursor.getColumnIndex("total"));
            code.deserializeItems(cursor.getBlob(cursor
                    .getColumnIndex("item_list")));
            return code;
        }
    }

    /**
     * Maps Item objects to the HeroVideo_Item table, which is separate from the BLOB copies stored
     * inside HeroVideo rows.
     */
    public static class HeroVideoItemHelper implements TableHelper {
        private String tableName = "HeroVideo_Item";

        @Override
        public ContentValues toValues(Object object) {
            return toValues((Item) object);
        }

        @Override
        public Object fromCursor(Cursor cursor) {
            return readItem(cursor);
        }

        @Override
        public void onCreateTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS "
                    + tableName
                    + "( _id INTEGER PRIMARY KEY AUTOINCREMENT,vid TEXT, type INTEGER, uin INTEGER,accout_id INTEGER,area_id INTEGER,game_icon INTEGER,game_name TEXT,battle_id TEXT,game_mode TEXT,video_time INTEGER,game_time INTEGER,share_time INTEGER,related_videos INTEGER,video_views INTEGER,user_list BLOG,uuid TEXT,url TEXT,praise_num INTEGER,item_list  BLOB,title TEXT)";
            db.execSQL(sql);
        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            String sql = "DROP TABLE IF EXISTS " + tableName;
            db.execSQL(sql);
        }

        @Override
        public void onUpgradeTable(SQLiteDatabase db, int oldVersion,
                                   int newVersion) {
            // Only an upgrade from a version below 79 rebuilds this table. Later upgrades keep the
            // existing item rows as they are.
            if (oldVersion < 79) {
                onDropTable(db);
                onCreateTable(db);
            }
        }

        @Override
        public boolean isGlobalTable() {
            return false;
        }

        @Override
        public String getTableName() {
            return tableName;
        }

        /**
         * Stores url as the raw prefix rather than a suffixed address, so the getters return the
         * same result after a reload.
         */
        public ContentValues toValues(Item item) {
            ContentValues values = new ContentValues();
            values.put("type", item.type);
            values.put("vid", item.vid);
            values.put("uin", item.uin);
            values.put("accout_id", item.accout_id);
            values.put("area_id", item.area_id);
            values.put("game_icon", item.game_icon);
            values.put("game_name", item.game_name);
            values.put("battle_id", item.battle_id);
            values.put("game_mode", item.game_mode);
            values.put("url", item.url);
            values.put("video_time", item.video_time);
            values.put("game_time", item.game_time);
            values.put("share_time", item.share_time);
            values.put("related_videos", item.related_videos);
            values.put("video_views", item.video_views);
            values.put("uuid", item.uuid);
            values.put("praise_num", item.praise_num);
            values.put("title", item.title);
            return values;
        }

        /**
         * Reads columns by name and sets url directly, bypassing setUrlPreffix. Fields not read
         * here keep the defaults from Item's declaration, such as isPrefixForListItem = true.
         */
        public Item readItem(Cursor cursor) {
            Item code = new Item();
            code.type = cursor.getInt(cursor.getColumnIndex("type"));
            code.vid = cursor.getString(cursor.getColumnIndex("vid"));
            code.uin = cursor.getLong(cursor.getColumnIndex("uin"));
            code.accout_id = cursor.getInt(cursor.getColumnIndex("accout_id"));
            code.game_icon = cursor.getInt(cursor.getColumnIndex("game_icon"));
            code.area_id = cursor.getInt(cursor.getColumnIndex("area_id"));
            code.game_name = cursor.getString(cursor
                    .getColumnIndex("game_name"));
            code.battle_id = cursor.getString(cursor
                    .getColumnIndex("battle_id"));
            code.game_mode = cursor.getString(cursor
                    .getColumnIndex("game_mode"));
            code.video_time = cursor.getInt(cursor
                    .getColumnIndex("video_time"));
            code.game_time = cursor.getLong(cursor.getColumnIndex("game_time"));
            code.share_time = cursor.getLong(cursor
                    .getColumnIndex("share_time"));
            code.related_videos = cursor.getInt(cursor
                    .getColumnIndex("related_videos"));
            code.video_views = cursor.getInt(cursor
                    .getColumnIndex("video_views"));
            code.praise_num = cursor.getInt(cursor
                    .getColumnIndex("praise_num"));
            code.url = cursor.getString(cursor.getColumnIndex("url"));
            code.title = cursor.getString(cursor.getColumnIndex("title"));
            return code;
        }
    }
}
