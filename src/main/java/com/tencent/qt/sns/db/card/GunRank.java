/*
 * Models a player's ranked-match record for one uuid and area as a list of per-mode GunRankItem
 * entries, kept in a single SQLite row. create turns protocol RankInfoSubItem messages into items
 * and uses Wire defaults for absent fields. The total getters sum one field over the list, and
 * getBestItem picks the strongest valid item, which getLevelName then formats. The helper keeps
 * uuid, areaId and type as columns and writes the whole item list as one Java-serialized blob, so
 * the shape of the GunRankItem class decides whether stored blobs can still be read.
 */
package com.tencent.qt.sns.db.card;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.squareup.wire.Wire;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.protocol.cf.cfdataproxy.RankInfoSubItem;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.db.chat.TableHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GunRank {
    public static final TableHelper<GunRank> TABLE_HELPER = new GunRankRecordHelper();
    /**
     * These display tables are indexed by medal minus one and by rank_name minus one, and
     * getLevelName checks the bounds before indexing them.
     */
    private static String[] MEDAL_LEVELS = {"1", "2", "3", "4", "5", "6", "7"};
    private static String[] RANK_NAMES = {"新锐", "精英", "专家", "大师", "枪王"};
    private static int[] RANK_COLORS = {Color.parseColor("#ff9801"), Color.parseColor("#3b84b0"), Color.parseColor("#ea643a"), Color.parseColor("#45aae3"), Color.parseColor("#84b526")};
    public ArrayList<GunRankItem> items;
    public int areaId;
    public String uuid;
    public int type = 0;// 0 = current record, 1 = history record
    /**
     * isHistory is neither written by toValues nor read by fromCursor, so a record loaded from the
     * table always has true here.
     */
    public boolean isHistory = true;
    public GunRank(){

    }

    // Builds a current-season record from the protocol items
    public static GunRank create(String uuid, int areaId, List<RankInfoSubItem> infoList) {
        // A null uuid passes through StringUtil.nullToEmpty before it is stored. A null infoList
        // gives an empty item list instead of failing in the loop.
        String normalizedUuid = StringUtil.nullToEmpty(uuid);
        List<RankInfoSubItem> infos = infoList == null ? new ArrayList<RankInfoSubItem>() : infoList;
        ArrayList<GunRankItem> itemList = new ArrayList<>();
        for(RankInfoSubItem info : infos){
            GunRankItem item = new GunRankItem();
            // Wire.get returns the default when a protocol field is absent. medal defaults to 1
            // and every other number defaults to 0, so each field of an item built here is
            // overwritten and the class's own initial values never survive.
            item.ranktype = Wire.get(info.ranktype, 0).intValue();
            item.usn = Wire.get(info.usn, 0L).longValue();
            // The season name arrives as a ByteString, is decoded as UTF-8, and becomes an empty
            // string when absent.
            item.match_season_name = info.match_season_name != null ? info.match_season_name.utf8() : "";
            item.all_match_count = Wire.get(info.all_match_count, 0).intValue();
            item.medal = Wire.get(info.medal, 1).intValue();
            item.rank_name = Wire.get(info.rank_name, 0).intValue();
            item.rank_score_begin = Wire.get(info.rank_score_begin, 0).intValue();
            item.rank_score_end = Wire.get(info.rank_score_end, 0).intValue();
            item.rank_score = Wire.get(info.rank_score, 0).intValue();
            item.rankvalue = Wire.get(info.rankvalue, 0).intValue();
            item.rank_over_percent = Wire.get(info.rank_over_percent, 0.0).doubleValue();
            item.kill_count = Wire.get(info.kill_count, 0).intValue();
            item.death_count = Wire.get(info.death_count, 0).intValue();
            item.win_count = Wire.get(info.win_count, 0).intValue();
            item.lose_count = Wire.get(info.lose_count, 0).intValue();
            item.win_percent = Wire.get(info.win_percent, 0.0).doubleValue();
            item.kd_value = Wire.get(info.kd_value, 0.0).doubleValue();
            item.headshot_percent = Wire.get(info.headshot_percent, 0.0).doubleValue();
            item.str_rank_name = ByteStringUtils.toUtf8(info.str_rank_name);
            itemList.add(item);
        }
        GunRank rank = new GunRank();
        rank.uuid = normalizedUuid;
        rank.areaId = areaId;
        rank.type = 0;
        rank.items = itemList;
        return rank;
    }

    /**
     * The loop returns on its first pass, so only the first item's season name is used. A null or
     * empty list gives an empty string.
     */
    public String getSeasonName() {
        if(items != null){
            for(GunRankItem item : items){
                return item.match_season_name;
            }
        }
        return "";
    }
    /**
     * Sums death_count across all modes, and a null or empty list gives 0. The kill, win and match
     * totals below use the same loop.
     */
    public int getTotalDeathCount() {
        int count = 0;
        if(items != null){
            for(GunRankItem item : items){
                count += item.death_count;
            }
        }
        return count;
    }
    public int getTotalKillCount() {
        int count = 0;
        if(items != null){
            for(GunRankItem item : items){
                count += item.kill_count;
            }
        }
        return count;
    }
    
    public int getTotalWinCount() {
        int count = 0;
        if(items != null){
            for(GunRankItem item : items){
                count += item.win_count;
            }
        }
        return count;
    }
    
    public int getTotalMatchCount() {
        int count = 0;
        if(items != null){
            for(GunRankItem item : items){
                count += item.all_match_count;
            }
        }
        return count;
    }
    
    /**
     * Goes through getBestItem, so when no item passes isValid the fixed fallback label is
     * returned instead of a level name.
     */
    public String getLevelName(){
        GunRankItem item = getBestItem();
        return item == null ? "未定级" : item.getLevelName();
    }
    
    /**
     * Returns the first item whose ranktype equals type. It returns null when nothing matches or
     * when the list is null or empty.
     */
    public GunRankItem findItemByType(int type){
        if(items != null && items.size() >0 ){
            for(GunRankItem item : items){
                if(item.ranktype == type){
                    return item;
                }
            }
        }
        return null;
    }
    /**
     * Skips items that fail isValid and compares the rest by rank_name, then medal, then
     * all_match_count; on a full tie the earlier item is kept. For example, items (rank 2, medal
     * 3, 40 matches) and (rank 2, medal 5, 12 matches) give the second, because the ranks tie and
     * its medal is higher. Returns null when no item is valid.
     */
    public GunRankItem getBestItem() {
        GunRankItem best = null;
        if(items != null){
            for(GunRankItem item : items){
                 if(!item.isValid()){
                     continue;
                 }
                 if(best == null){
                     best = item;
                     continue;
                 }
                 if(best.rank_name < item.rank_name){
                     best = item;
                     continue;
                 } else if(best.rank_name == item.rank_name){
                     if(best.medal < item.medal){
                         best = item;
                         continue;
                     } else if(best.medal == item.medal){
                         if(best.all_match_count < item.all_match_count){
                             best = item;
                             continue;
                         }
                     }
                 }
            }
        }
        return best;
    }
    
    
    @Override
    public String toString() {
        return "GunRank{" +
                "mItemList=" + items +
                ", areaId=" + areaId +
                ", uuid='" + uuid + '\'' +
                ", type=" + type +
                ", isHistory=" + isHistory +
                '}';
    }

    public static class GunRankRecordHelper implements TableHelper<GunRank> {
        private String tableName = "GunRank";

        /**
         * The item list is written into one byte array through ObjectOutputStream. The stream is
         * flushed before toByteArray so that buffered bytes are included. If serialization throws,
         * the exception is only printed and listData is left out of the values.
         */
        @Override
        public ContentValues toValues(GunRank item) {
            ContentValues values = new ContentValues();
            values.put("areaId", item.areaId);
            values.put("uuid", item.uuid);
            values.put("type", item.type);
            byte[] listData = null;
            try {
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                ObjectOutputStream os = new ObjectOutputStream(bs);
                os.writeObject(item.items);
                os.flush();
                bs.flush();
                listData = bs.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listData != null) {
                values.put("listData", listData);
            }
            return values;
        }

        /**
         * The blob is read back through ObjectInputStream. A missing blob, a blob written by a
         * GunRankItem class of a different shape, or any other failure is caught and leaves items
         * null, and the getters treat a null list as empty.
         */
        @Override
        public GunRank fromCursor(Cursor c) {
            GunRank find = new GunRank();
            find.areaId = c.getInt(c.getColumnIndex("areaId"));
            find.uuid = c.getString(c.getColumnIndex("uuid"));
            find.type = c.getInt(c.getColumnIndex("type"));
            try {
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(c.getColumnIndex("listData"))));
                // The cast is unchecked; it matches because toValues serializes the items field,
                // which is declared as ArrayList<GunRankItem>.
                find.items = (ArrayList<GunRankItem>) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return find;
        }

        @Override
        public void onCreateTable(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("( ");
            builder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            builder.append("uuid Text,");
            builder.append("areaId Integer,");
            builder.append("type Integer,");
            // listData holds the whole serialized item list; the per-mode entries are never stored
            // as separate rows.
            builder.append("listData Blob)");
            db.execSQL(builder.toString());
        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }

        /**
         * Any version change drops and recreates the table, so all stored current and history
         * records are discarded.
         */
        @Override
        public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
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
    }

    /**
     * This class is Serializable because GunRank stores its item list with Java serialization.
     * There is no declared serialVersionUID, so changing these fields changes the computed class
     * version, and older blobs then fail to load in fromCursor.
     */
    public static class GunRankItem implements Serializable{
        public int    ranktype = 1;
        public long    usn = 2;
        public String match_season_name;
        public int     all_match_count = 4;
        public int    medal = 5;
        public int    rank_name = 6;
        public int    rank_score_begin = 7;
        public int    rank_score_end = 8;
        public int    rank_score = 9;
        public int    rankvalue = 10;
        public double    rank_over_percent = 11;
        public int    win_count = 12;
        public int    lose_count = 13;
        public double    win_percent = 14;
        public double    kd_value = 15;
        public double    headshot_percent = 16;
        public int death_count = 0;
        public int kill_count = 0;
        public String str_rank_name;
        /**
         * getBestItem and getLevelName skip items with fewer than 10 matches.
         */
        public boolean isValid(){
            return all_match_count >= 10;
        }
        
        /**
         * Maps ranktype values 1 to 4 to a mode label. Any other value, including 0 from an absent
         * protocol field, gets the fixed unknown label.
         */
        public String getModeName(){
            String name;
            switch (ranktype) {
            case 1:
                name= "团队竞技";
                break;
            case 2:
                name="爆破模式";
                break;
            case 3:
                name="战场模式";
                break;
            case 4:
                name="个人竞技";
                break;
            default:
                name="未知";
                break;
            }
            return name;
        }

        /**
         * With no deaths, kd_value is bypassed and the kill count is returned, so 7 kills and 0
         * deaths give 7.0. Otherwise kd_value is returned as received, without being recomputed.
         */
        public double getKDValue() {
            return death_count == 0 ? kill_count : kd_value;
        }
        public double getHeadShotRate() {
            return headshot_percent;
        }
        
        /**
         * Gives the percent of the way from rank_score_begin to rank_score_end: begin 100, end 200
         * and score 150 give (50 * 100.0 / 100) = 50. An empty or reversed range, or a score at or
         * below begin, gives 0. A score past end is not capped, so a score of 250 gives 150.
         */
        public int getScoreProgress(){
            return rank_score_begin < rank_score_end && rank_score > rank_score_begin ?  (int)((rank_score - rank_score_begin) * 100.0 / (rank_score_end - rank_score_begin)) : 0;
        }
        
        /**
         * A non-empty str_rank_name is used as the grade name; otherwise rank_name 1 to 5 picks an
         * entry from RANK_NAMES. medal 1 to 6 picks an entry from MEDAL_LEVELS. Any other value
         * falls back to the first entry of its table, so medal 3 with rank_name 0 and no
         * str_rank_name uses the first grade name with level 3.
         */
        public String getLevelName() {
            String levelName = MEDAL_LEVELS[0];
            String gradeName = RANK_NAMES[0];
            if(medal > 0  && medal < 7){
                levelName = MEDAL_LEVELS[medal - 1];
            }
            if(!StringUtil.isEmpty(str_rank_name)){
                gradeName = str_rank_name;
            }else if(rank_name > 0 && rank_name < 6){
                gradeName = RANK_NAMES[rank_name - 1];
            }
            return gradeName + levelName + "等级";
        }
        
        /**
         * The whole text is first coloured grey, and then the match count and the percentage are
         * recoloured. Each offset is taken right after its append, so the coloured spans cover
         * only the numbers. win_percent is read as a fraction, so 0.5 prints as 50.00%.
         */
        public Spannable getDescription() {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("场次");
            int andLength = ssb.length();
            ssb.append(all_match_count + "");
            int runLength = ssb.length();
            ssb.append(" 胜率");
            int winLength = ssb.length();
            ssb.append(String.format("%.2f%%", win_percent * 100));
            int enLength = ssb.length();
            
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#8D8D8D")), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#F26D42")), andLength, runLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#F26D42")), winLength, enLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ssb;
        }

        public int getLevelColor() {
            return Color.parseColor("#7db431");
        }
        
        /**
         * rank_name is shifted up by one in the icon name, so rank_name 0 maps to icon 1. Both
         * icon getters return the same address.
         */
        public String getBigRankIconResouces() {
            return "http://img.example/images/cfapp/Corps_Icon_cf/Corps_Icon_Dan" + (rank_name + 1) + ".png";
        }

        public String getNormalRankIconResouces() {
            return "http://img.example/images/cfapp/Corps_Icon_cf/Corps_Icon_Dan" + (rank_name + 1) + ".png";
        }

        @Override
        public String toString() {
            return "GunRankItem{" +
                    "ranktype=" + ranktype +
                    ", usn=" + usn +
                    ", match_season_name='" + match_season_name + '\'' +
                    ", all_match_count=" + all_match_count +
                    ", medal=" + medal +
                    ", rank_name=" + rank_name +
                    ", rank_score_begin=" + rank_score_begin +
                    ", rank_score_end=" + rank_score_end +
                    ", rank_score=" + rank_score +
                    ", rankvalue=" + rankvalue +
                    ", rank_over_percent=" + rank_over_percent +
                    ", win_count=" + win_count +
                    ", lose_count=" + lose_count +
                    ", win_percent=" + win_percent +
                    ", kd_value=" + kd_value +
                    ", headshot_percent=" + headshot_percent +
                    ", death_count=" + death_count +
                    ", kill_count=" + kill_count +
                    ", str_rank_name='" + str_rank_name + '\'' +
                    '}';
        }
    }
}
