/*
 * Loads the army ranks for the current game zone from bundled asset files and maps each rank's
 * type label to one of five classes. Zone 1 reads a tab-separated text file with one rank per line
 * (name, description, type) and numbers ranks from 1 in line order. Zone 2 reads a JSON file whose
 * RECORDS array carries explicit ids. Zones 0 and 3 return an empty list, and so does any other
 * zone, because its file is opened but never parsed. Each rank builds its image URL from a fixed
 * prefix and its id.
 */
package com.tencent.qt.sns.db.card;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.alg.util.IOUtils;
import com.tencent.qt.sns.zone.ZoneManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArmyRank {
	public enum Type {
		CLASS1,CLASS2,CLASS3,CLASS4,CLASS5
	};
	/**
	 * The image URL is this prefix, the rank id and ".png", so rank 7 ends in BigClass_7.png.
	 */
	private String imageUrlPrefix = "http://img.example/images/rank/BigClass_";
	private int rankId = 0;
	private String description,name;
	private Type type;

	
	/**
	 * Never returns null: any failure, including a malformed line or an unknown type label, is
	 * logged and the ranks parsed before it are returned.
	 */
	public static List<ArmyRank> loadRanks(Context context) {
		List<ArmyRank> ranks = new ArrayList<ArmyRank>();
		
		InputStream is = null;
		try {
			String path;
			// zone types 0 and 3 have no rank data
			if (ZoneManager.getInstance().getCurrentZone() == 0) {
				return ranks;
			} else if (ZoneManager.getInstance().getCurrentZone() == 3) {
				return ranks;
			} else if (ZoneManager.getInstance().getCurrentZone() == 2) {
				path = "data/game/cfm_army_rank.json";
			} else {
				// Zones other than 0, 2 and 3 open this file, but only zone 1 parses it below, so
				// any other zone returns an empty list.
				path = "data/game/army_rank.data";
			}
			is = context.getAssets().open(path, AssetManager.ACCESS_BUFFER);
			InputStreamReader inputReader = new InputStreamReader(is, "utf8"); 
			BufferedReader bufReader = new BufferedReader(inputReader);
			// In zone 1 the rank id comes from the line's position, with the first line being rank
			// 1.
			int index = 1;
			if (ZoneManager.getInstance().getCurrentZone() == 1) {
				String line = null;
				while((line = bufReader.readLine()) != null){
					// Splits on runs of tabs; a line with fewer than three fields throws and stops
					// loading at that point.
					String[] items = line.split("\\t+");
					ranks.add(new ArmyRank(index, items[0],items[1],items[2]));
					index += 1;
				}
			} else if (ZoneManager.getInstance().getCurrentZone() == 2) {
				String str;
				StringBuffer sBuffer = new StringBuffer();
				while((str = bufReader.readLine()) != null) {
					sBuffer.append(str);
				}
				String resultStr = sBuffer.toString();
				if (!TextUtils.isEmpty(resultStr)) {
					JSONObject resultJson = new JSONObject(resultStr);
					if (resultJson != null) {
						// getJSONArray throws when RECORDS is missing, which ends loading with an
						// empty list.
						JSONArray jsArray = resultJson.getJSONArray("RECORDS"); 
				        if (jsArray != null) { 
				            for (int i = 0; i < jsArray.length(); i++) { 
				                JSONObject jsonObject = jsArray.getJSONObject(i); 
				                String id = jsonObject.getString("id"); 
				                String rankName = jsonObject.getString("rank_name");
				                String description = jsonObject.getString("rank_description");
				                String type = jsonObject.getString("rank_type");
				                ranks.add(new ArmyRank(NumberUtils.parseIntSafe(id), rankName, description, type));
				            } 
				        } 
					    
					}
				}

			}
			// The finally block closes the stream again for paths that throw before reaching this
			// line.
			IOUtils.closeQuietly(inputReader);
			
		} catch (Throwable e) {
			TLog.d("ArmyRank", e.getMessage());
		} finally {
			IOUtils.closeQuietly(is);
		}
		
		return ranks;
		
	}
	
	/**
	 * Leaves type null and rankId 0.
	 */
	public ArmyRank() {
		 
	}
	
	/**
	 * The type label must be one of the five literals checked below, which map to CLASS1 through
	 * CLASS5 in order; any other label throws a RuntimeException, which loadRanks catches.
	 */
	public ArmyRank(int rankId, String name, String description, String type) {
		this.rankId = rankId;
		this.description = description;
		this.name = name;
		if ("士兵".equals(type)) {
			this.type = Type.CLASS1;
		} else if ("士官".equals(type)) {
			this.type = Type.CLASS2;
		} else if ("尉官".equals(type)) {
			this.type = Type.CLASS3;
		} else if ("校官".equals(type)) {
			this.type = Type.CLASS4;
		} else if ("将帅".equals(type)) {
			this.type = Type.CLASS5;
		} else {
			throw new RuntimeException("unkonw typeName : " + type);
		}
	}
	
	public Type getType() {
		return type;
	}
	
	public String getImageUrl() {
		return imageUrlPrefix + rankId + ".png";
	}
	
	public String getName(){
		return name;
	}
	public String getDescription(){
		return description;
	}
}
