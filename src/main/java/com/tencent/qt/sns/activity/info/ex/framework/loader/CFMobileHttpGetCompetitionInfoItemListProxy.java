/*
 * Mobile competition-news parsing on top of CFHttpGetInfoItemListProxy. It reads news, next_page
 * and last_timestamp as the parent does, then uses the top-level action to choose between the ads
 * slide list (0) and a live Competition (1). serverInfo is created for every action value and gets
 * the title after that branch. parseCompetition also reads the live entry type and the chat room
 * id.
 */
package com.tencent.qt.sns.activity.info.ex.framework.loader;

import android.text.TextUtils;

import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.activity.info.competitions.topic.Competition;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 赛事资讯的Proxy, 相对于CFHttpGetInfoItemListProxy 多解析了一个json的字段：serverInfo
 */
public class CFMobileHttpGetCompetitionInfoItemListProxy<T extends GetInfoItemListProxy.Param>
		extends CFHttpGetInfoItemListProxy<T> {

	@Override
	protected void parseRawJson(T inParam, String inRawJson,
			InfoItemBuilder inInfoItemBuilder) {
		try {
			JSONObject raw = new JSONObject(inRawJson);
			Map<String, Object> data = JsonHelper.toMap(raw);
			{
				List<Map<String, Object>> dataItems = JsonUtil.getMapList(data,
						getNewsKey(), null);
				inParam.itemList = parseItems(getNewsKey(), inInfoItemBuilder,
						dataItems, new ArrayList<BaseInfoItem>());
			}
			{
				inParam.hasMore = JsonUtil.getBoolean(data, getNextPageKey(),
						false);
			}
			{
				int timestamp = JsonUtil.getInteger(data,
						getLastTimestampKey(), -1);
				if (timestamp == -1) {
					// Without last_timestamp the cursor advances by one; otherwise the server
					// timestamp is used.
					inParam.nextCursor = inParam.cursor + 1;
				} else {
					inParam.nextCursor = timestamp;
				}
			}
			{
				// getInt and getString throw if the key is absent, which skips serverInfo and
				// result entirely.
				int action = raw.getInt("action");

				String title = raw.getString("title");

				// A fresh map replaces any earlier serverInfo even when action is neither 0 nor 1.
				inParam.serverInfo = new HashMap<String, Object>();

				if (action == 0) {
					// ads
					List<Map<String, Object>> dataAds = JsonUtil.getMapList(
							data, getAdsKey(), null);
					inParam.slideList = parseItems(getAdsKey(),
							inInfoItemBuilder, dataAds,
							new ArrayList<BaseInfoItem>());
				} else if (action == 1) {

					// getJSONObject throws when "live" is missing, leaving serverInfo empty,
					// without a title, and result unset.
					Competition competition = parseCompetition(raw
							.getJSONObject("live"));
					
					inParam.serverInfo.put("live", competition);
					
				}

				inParam.serverInfo.put("title", title);
			}
			inParam.result = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a Competition even for null json. A missing date, title, vid, team_a or team_b key
	 * stops the filling there, and later fields keep their defaults.
	 */
	public Competition parseCompetition(JSONObject json) {
		Competition competition = new Competition();
		if (json != null) {
			try {
				competition.startTime = json.getString("date");
				competition.title = json.getString("title");
				competition.liveVid = json.getString("vid");
				// The entry type stays ENTRY_TYPE_SEASON unless live_type is present and non-null;
				// a room id is read only for ENTRY_TYPE_CHAT_ROOM.
				competition.entryType = Competition.ENTRY_TYPE_SEASON;
				if (!json.isNull("live_type")) {
					competition.entryType = NumberUtils.parseIntSafe(json.getString("live_type"));
					if (competition.entryType == Competition.ENTRY_TYPE_CHAT_ROOM) {
						if (!json.isNull("chatroom"))
							competition.roomId = json.getString("chatroom");
					}
				}

				Competition.Team teamA = new Competition.Team();
				String team_a = json.getString("team_a");
				if (!TextUtils.isEmpty(team_a)) {
					JSONObject team = new JSONObject(team_a);
					teamA.name = team.getString("name");
					teamA.logoUrl = team.getString("image_url");
					competition.teamA = teamA;
				}

				Competition.Team teamB = new Competition.Team();
				String team_b = json.getString("team_b");
				if (!TextUtils.isEmpty(team_b)) {
					JSONObject team = new JSONObject(team_b);
					teamB.name = team.getString("name");
					teamB.logoUrl = team.getString("image_url");
					competition.teamB = teamB;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return competition;
	}

}
