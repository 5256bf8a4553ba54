/*
 * Loads the ladder rank list from a bundled JSON asset and exposes each rank's name, description,
 * type and icon URL. loadRanks reads the asset into one string, parses its RECORDS array and
 * builds a LadderRank per entry through the constructor, which maps the type name to Type. Any
 * failure while reading or parsing is logged and ends loading, and whatever ranks were built up to
 * that point are returned.
 */
package com.tencent.qt.sns.db.card;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.alg.util.IOUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LadderRank
{
    public enum Type {
        CLASS1
    }
    
    private String iconUrlFormat = "http://images.example/Corps_Icon/Corps_Icon_Dan%d.png";
    private int rankId = 0;
    private int iconId = 0;
    private String rankDescription;
    private String rankName;
    private Type rankType;
    
    public static List<LadderRank> loadRanks(Context ctx){
     List<LadderRank> ranks = new ArrayList<LadderRank>();  
     InputStream open =null;
      try {
          open = ctx.getAssets().open(
                  "data/game/cfm_ladder_rank.json",
                  AssetManager.ACCESS_BUFFER);
          
          // Lines are joined without their line breaks, so the text handed to JSONObject is a
          // single line.
          InputStreamReader reader = new InputStreamReader(open, "utf8");
          BufferedReader bufReader = new BufferedReader(reader);
          StringBuffer buffer = new StringBuffer();
          String line = "";
          while ((line = bufReader.readLine()) != null)
              buffer.append(line);
          IOUtils.closeQuietly(reader);
          line = buffer.toString();
        if (!TextUtils.isEmpty(line)) {
            JSONObject o = new JSONObject(line);
            if (o != null) {
              JSONArray array = o.getJSONArray(("RECORDS"));
              if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                  JSONObject item = array.getJSONObject(i);
                  String id = item.getString("id");
                  String rank_name = item.getString("rank_name");
                  String rank_description = item.getString("rank_description");
                  // Every field is read as a string. A missing key throws JSONException, which
                  // ends the whole loop through the catch below.
                  String rank_type = item.getString("rank_type");
                  String icon_id = item.getString("icon_id");
                  ranks.add(new LadderRank(
                          NumberUtils.parseIntSafe(id), 
                          rank_name, 
                          rank_description, 
                          rank_type, 
                          NumberUtils.parseIntSafe(icon_id)));
                }
              }
            }
          }
        
     }catch (Exception e) {
         TLog.d("LadderRank", e.getMessage());
     }finally{
        IOUtils.closeQuietly((Closeable) open); 
     }
    return  ranks;
    }

    /**
     * Only the type name 新锐 is recognised, and it maps to CLASS1. Any other name throws
     * RuntimeException, which inside loadRanks stops loading the remaining records.
     */
    public LadderRank(int rankId, String rankName, String rankDescription, String rankTypeName, int iconId){
        this.rankId = rankId;
        this.rankDescription =rankDescription;
        this.rankName = rankName;
        this.iconId = iconId;
        if ("新锐".equals(rankTypeName)){
            this.rankType = Type.CLASS1;
        }else{
            throw new RuntimeException("unkonw typeName : "+rankTypeName);
        }
    }

    public Type getType(){
        return this.rankType;
    }
    /**
     * Substitutes iconId into the %d of iconUrlFormat, so iconId 3 gives a file name ending in
     * Dan3.png.
     */
    public String getIconUrl(){
        return String.format(iconUrlFormat, this.iconId);
    }
    public String getName(){
        return rankName;
    }
    public String getDescription() {
        return rankDescription;
    }
}
