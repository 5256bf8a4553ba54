/*
 * Holds one mobile warehouse item with its owner, type and display fields, and an expiry kept as
 * epoch milliseconds, -1 for permanent or 0 for unknown. setExpireTimeFormPB fills that expiry
 * from a timestamp string, and getExpireTime and isExpire read it against the clock. equals and
 * hashCode compare only expiry, type, name and code, and fisterData uses them to drop duplicates.
 * StoreItemHelper maps every field to one SQLite row and back, keeping column names in step across
 * create, write and read.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.log.TLog;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.db.chat.TableHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 手游仓库中的数据类
 *
 */
public class StoreItem implements Serializable {

    /**
     * Millisecond units for the remaining-time arithmetic in getExpireTime.
     */
    private static final long ONE_HOUR = 1000 * 60 * 60;
    private static final long ONE_DAY = ONE_HOUR * 24;

    public enum Type {EQUIPMENT, ROLE, GOODS}

    public String uuid; //用户标识
    public int areaId = -1; //用户大区Id
    /**
     * Epoch milliseconds; -1 means permanent and 0 means unknown or unparsable, as set by
     * setExpireTimeFormPB.
     */
    public long expire_time = 0;
    public int mCount = 1;
    public Type mType;
    public String category;
    public String name;
    public String code;
    public String id;
    public String tag;

    public String cointype; //代币类型
    public String price;//价格
    public String expire; //有效期
    public String power; //属性


    /**
     * Copies every field except uuid and areaId, so the target keeps its own owner and zone.
     */
    public void copyDataForm(StoreItem other) {
        this.expire_time = other.expire_time;
        this.mCount = other.mCount;
        this.mType = other.mType;
        this.category = other.category;
        this.name = other.name;
        this.code = other.code;
        this.id = other.id;
        this.tag = other.tag;

        this.cointype = other.cointype;
        this.price = other.price;
        this.expire = other.expire;
        this.power = other.power;
    }

    /**
     * Returns the placeholder when coin type or price is empty; otherwise joins three parts with
     * dashes, e.g. coin type G, price 100 and expire 7 give G-100-7.
     */
    public String getPriceDescription() {
        if (StringUtil.isEmpty(cointype) || StringUtil.isEmpty(price)) {
            return "暂无";
        }
        return cointype + "-" + price + "-" + expire;
    }

    /**
     * Joins id, expiry and the enum name, e.g. id 42, expiry 0 and EQUIPMENT give 42-0-EQUIPMENT;
     * items differing only in expiry get different ids.
     */
    public String getUniqueId() {
        return id + "-" + Long.toString(expire_time) + "-" + mType;
    }


    public String getUrl() {
        return getUrl(mType, code);
    }


    /**
     * Null when code or type is null; equipment and roles map to .png files and goods to .jpg
     * files, each in its own folder.
     */
    public static String getUrl(Type type, String code) {
        String url = null;
        if (code != null) {
            if (Type.EQUIPMENT == type) {
                url = "http://img.example/images/qtalk/cf_weapon/" + code + ".png";
            } else if (Type.GOODS == type) {
                url = "http://img.example/images/qtalk/cf_prop/" + code + ".jpg";
            } else if (Type.ROLE == type) {
                url = "http://img.example/images/qtalk/cf_role/" + code + ".png";
            }
        }
        return url;
    }

    /**
     * Case-sensitive substring match on the tag.
     */
    public boolean isHeroWeapon() {
        if (StringUtil.isEmpty(tag)) {
            return false;
        }
        return tag.contains("hero");
    }

    /**
     * 解析 yyyyMMddHHmmss 格式的时间字符串。
     * 以 30 开头的字符串表示永久，为 null 或无法解析时时间为 0
     */
    public void setExpireTimeFormPB(String string) {
        // The 30-prefix check runs before parsing; the formatter uses Locale.ROOT and the default
        // time zone.
        if (string == null) {
            expire_time = 0;
        } else if (string.startsWith("30")) {
            expire_time = -1;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
            try {
                Date date = dateFormat.parse(string);
                expire_time = date.getTime();
            } catch (ParseException e) {
                TLog.e("Storehouse", "invaild data format: name=" + name + "expireString=" + string + ", exception" + e);
                expire_time = 0;
            }
        }
    }

    /**
     * @return 天和小时的有效时间差
     */
    public String getExpireTime(long now) {
        // Example: 29.5 hours left is 106,200,000 ms. That is 29 whole hours, and 29 % 24 leaves
        // 5, while 106,200,000 / 86,400,000 is 1 day, giving 1天5时. Minutes are dropped, and an
        // unknown or already past expiry gives 未知.
        if (expire_time == -1L) {
            return "永久";
        }
        if (expire_time > 0) {
            long lastTime = expire_time - now;
            if (lastTime > 0) {
                long hours = (lastTime / ONE_HOUR) % 24;
                long days = (lastTime / ONE_DAY);
                return "" + days + "天" + hours + "时";
            }
        }
        return "未知";
    }

    /**
     * Only a positive expiry already in the past counts, so permanent and unknown items are never
     * expired. It reads the current clock, unlike getExpireTime, which takes now.
     */
    public boolean isExpire() {
        if (expire_time == -1) {//永久
            return false;
        }
        if (expire_time > 0) {
            long lastTime = expire_time - System.currentTimeMillis();
            if (lastTime < 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StoreItem storeItem = (StoreItem) o;

        // Id, count, tag and price fields take no part, so items with different ids can be equal.
        if (expire_time != storeItem.expire_time) return false;
        if (mType != storeItem.mType) return false;
        if (name != null ? !name.equals(storeItem.name) : storeItem.name != null) return false;
        return !(code != null ? !code.equals(storeItem.code) : storeItem.code != null);

    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, keeping the pair consistent for the HashSet
        // in fisterData.
        int result = (int) (expire_time ^ (expire_time >>> 32));
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        return result;
    }

    /**
     * Keeps input order and only items of the given type. Duplicates by equals are dropped only
     * for goods or items with a positive expiry; permanent or unknown-expiry equipment and roles
     * stay even when equal. Example: two equal goods give one entry, and two equal permanent
     * weapons give two. Null input gives an empty list.
     */
    public static List<StoreItem> fisterData(Type type, List<StoreItem> input) {
        ArrayList<StoreItem> output = null;
        if (input == null) {
            output = new ArrayList<StoreItem>();
        } else {
            output = new ArrayList<StoreItem>(input.size());
        }
        Set<StoreItem> filter = new HashSet<StoreItem>();
        if (input != null) {
            for (StoreItem k : input) {
                if (type.equals(k.mType)) {
                    boolean needFilter = type == Type.GOODS || k.expire_time > 0;
                    if (needFilter) { // 去除重复项
                        if (filter.contains(k)) {
                            continue;
                        }
                        filter.add(k);
                    }
                    output.add(k);
                }
            }
        }
        // Capacity was sized to the whole input; trimming releases the slots left by filtered-out
        // items.
        output.trimToSize();
        return output;
    }

    public static String TAG_NEW = "new";
    public static String TAG_HOT = "hot";


    /**
     * Shared helper instance used for this table.
     */
    public static final TableHelper<StoreItem> TABLE_HELPER = new StoreItemHelper();

    public static class StoreItemHelper implements TableHelper<StoreItem> {

        @Override
        public ContentValues toValues(StoreItem obj) {
            return toContentValues(obj);
        }

        @Override
        public boolean isGlobalTable() {
            return false;
        }

        @Override
        public void onCreateTable(SQLiteDatabase db) {
            // Column names must match the keys in toContentValues and fromCursor.
            String sql = "CREATE TABLE IF NOT EXISTS StoreItem(_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid text,areaId INTEGER,expire_time INTEGER,mCount INTEGER,mType INTEGER,category TEXT,name TEXT,code TEXT,id TEXT,tag TEXT,cointype TEXT,price TEXT,expire TEXT,power TEXT)";
            db.execSQL(sql);
        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            String sql = "DROP TABLE IF EXISTS StoreItem";
            db.execSQL(sql);
        }

        /**
         * Any version change drops the table and recreates it, discarding the stored rows.
         */
        @Override
        public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            onDropTable(db);
            onCreateTable(db);
        }

        @Override
        public String getTableName() {
            return "StoreItem";
        }

        /**
         * mType is stored as its ordinal, so reordering the enum constants would remap existing
         * rows.
         */
        public ContentValues toContentValues(StoreItem obj) {
            ContentValues values = new ContentValues();
            values.put("uuid", obj.uuid);
            values.put("areaId", obj.areaId);
            values.put("expire_time", obj.expire_time);
            values.put("mCount", obj.mCount);
            values.put("mType", obj.mType.ordinal());
            values.put("category", obj.category);
            values.put("name", obj.name);
            values.put("code", obj.code);
            values.put("id", obj.id);
            values.put("tag", obj.tag);
            values.put("cointype", obj.cointype);
            values.put("price", obj.price);
            values.put("expire", obj.expire);
            values.put("power", obj.power);
            return values;
        }

        /**
         * Columns are looked up by name, so their order does not matter; the stored mType ordinal
         * indexes Type.values().
         */
        public StoreItem fromCursor(Cursor cursor) {
            StoreItem item = new StoreItem();
            item.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            item.areaId = cursor.getInt(cursor.getColumnIndex("areaId"));
            item.expire_time = cursor.getLong(cursor.getColumnIndex("expire_time"));
            item.mCount = cursor.getInt(cursor.getColumnIndex("mCount"));
            item.mType = Type.values()[cursor.getInt(cursor.getColumnIndex("mType"))];
            item.category = cursor.getString(cursor.getColumnIndex("category"));
            item.name = cursor.getString(cursor.getColumnIndex("name"));
            item.code = cursor.getString(cursor.getColumnIndex("code"));
            item.id = cursor.getString(cursor.getColumnIndex("id"));
            item.tag = cursor.getString(cursor.getColumnIndex("tag"));
            item.cointype = cursor.getString(cursor.getColumnIndex("cointype"));
            item.price = cursor.getString(cursor.getColumnIndex("price"));
            item.expire = cursor.getString(cursor.getColumnIndex("expire"));
            item.power = cursor.getString(cursor.getColumnIndex("power"));
            return item;
        }
    }

}
