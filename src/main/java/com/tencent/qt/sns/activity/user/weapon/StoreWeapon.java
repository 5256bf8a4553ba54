/*
 * Holds one weapon record and maps it to the StoreWeapon SQLite table through StoreWeaponHelper.
 * uuid and areaId tie rows to a user and an area. expireTime is kept as text and compared with the
 * current time in milliseconds by isExpired. The helper renames three fields for storage: position
 * becomes mPosition, expireTime becomes expire and extraInfo becomes extra_info. Upgrading the
 * table drops and recreates it, which discards stored rows.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

public class StoreWeapon {
    /**
     * One shared helper instance; StoreItemDao passes it to BaseDao for every StoreWeapon
     * operation.
     */
    public static final TableHelper<StoreWeapon> HELPER = new StoreWeaponHelper();

    /**
     * Stays -1 until a caller assigns an area.
     */
    public int areaId = -1;
    public String uuid = null;
    public int position;

    public String name; 		// 武器名称
    public String code;
    public String id; 		// 武器ID
    public String expireTime; 	// 到期时间
    public String extraInfo;

    public StoreWeapon() {

    }

    /**
     * Converts expire_time to its decimal string so that isExpired can parse it back; uuid,
     * areaId, position and extraInfo keep their defaults.
     */
    public StoreWeapon(StoreItem item) {
        this.id = item.id;
        this.expireTime = Long.toString(item.expire_time);
        this.code = item.code;
        this.name = item.name;
    }
    public boolean isExpired() {
        long expire = -1;
        try {
            expire = Long.parseLong(expireTime);
        } catch (Exception e) {
        }
        // Only positive times already passed count as expired. A null or unparsable value stays -1
        // and "0" is not positive, so both give false; "1000" is long past and gives true.
        return expire != -1 && expire > 0 && (expire - System.currentTimeMillis()) < 0;
    }

    public static class StoreWeaponHelper implements TableHelper<StoreWeapon> {

        @Override
        public String getTableName() {
            return "StoreWeapon";
        }

        @Override
        public StoreWeapon fromCursor(Cursor cursor) {
            StoreWeapon weapon = new StoreWeapon();
            weapon.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            weapon.areaId = cursor.getInt(cursor.getColumnIndex("areaId"));
            weapon.position = cursor.getInt(cursor.getColumnIndex("mPosition"));
            weapon.name = cursor.getString(cursor.getColumnIndex("name"));
            weapon.code = cursor.getString(cursor.getColumnIndex("code"));
            weapon.id = cursor.getString(cursor.getColumnIndex("id"));
            weapon.expireTime = cursor.getString(cursor.getColumnIndex("expire"));
            weapon.extraInfo = cursor.getString(cursor.getColumnIndex("extra_info"));
            return weapon;
        }

        @Override
        public ContentValues toValues(StoreWeapon weapon) {
            ContentValues values = new ContentValues();
            values.put("uuid", weapon.uuid);
            values.put("areaId", weapon.areaId);
            values.put("mPosition", weapon.position);
            values.put("extra_info", weapon.extraInfo);
            values.put("name", weapon.name);
            values.put("code", weapon.code);
            values.put("id", weapon.id);
            values.put("expire", weapon.expireTime);
            return values;
        }

        @Override
        public void onCreateTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS StoreWeapon("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "uuid text,"
                    + "areaId INTEGER,"
                    + "mPosition INTEGER,"
                    + "extra_info TEXT,"
                    + "expire TEXT,"
                    + "name TEXT,"
                    + "code TEXT,"
                    + "id TEXT"
                    + ")");
        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS StoreWeapon");
        }


        @Override
        public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every upgrade, whatever the versions, drops the table and all its rows before
            // recreating it.
            onDropTable(db);
            onCreateTable(db);
        }

        @Override
        public boolean isGlobalTable() {
            return false;
        }

    }
}
