/*
 * Parses competition-news responses. On top of the inherited news list, paging and cursor
 * handling, it reads a top-level action. Action 0 parses the ads array into slideList, while
 * action 1 builds serverInfo holding the title and a Competition parsed from the "live" object.
 */
package com.tencent.qt.sns.activity.info.ex.framework.loader;

import android.text.TextUtils;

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
public class CFCompetitionNewsHttpGetInfoItemListProxy<T extends GetInfoItemListProxy.Param> extends CFHttpGetInfoItemListProxy<T> {
	
	@Override
	protected void parseRawJson(T inParam, String inRawJson, InfoItemBuilder inInfoItemBuilder) {
		try {
			JSONObject raw = new JSONObject(inRawJson);
			Map<String, Object> data = JsonHelper.toMap(raw);
			{
				List<Map<String, Object>> dataItems = JsonUtil.getMapList(data, getNewsKey(), null);
				inParam.itemList = parseItems(getNewsKey(), inInfoItemBuilder, dataItems, new ArrayList<BaseInfoItem>());
			}
			{
				inParam.hasMore = JsonUtil.getBoolean(data, getNextPageKey(), false);
			}
			{
				// Without last_timestamp the cursor advances by one, e.g. cursor 2 gives
				// nextCursor 3; otherwise the server timestamp is used.
				int timestamp = JsonUtil.getInteger(data, getLastTimestampKey(), -1);
				if(timestamp == -1) {
					inParam.nextCursor = inParam.cursor + 1;
				} else {
					inParam.nextCursor = timestamp;
				}
			}
			{
				// getInt and getString throw when action or title is absent. That jumps to the
				// catch before result is set, while the items, hasMore and nextCursor already
				// assigned stay on inParam.
				int action = raw.getInt("action");
				String title = raw.getString("title");
				// For an action other than 0 or 1 this call assigns neither slideList nor
				// serverInfo.
				if (action == 0) {
					// ads
					List<Map<String, Object>> dataAds = JsonUtil.getMapList(data, getAdsKey(), null);
					inParam.slideList = parseItems(getAdsKey(), inInfoItemBuilder, dataAds, new ArrayList<BaseInfoItem>());
				} else if(action == 1) {
					HashMap<String, Object> serverInfo = new HashMap<String, Object>();
					// The map is attached before parseCompetition runs, so it stays on inParam,
					// possibly empty, if getJSONObject("live") throws.
					inParam.serverInfo = serverInfo;
					Competition competition = parseCompetition(raw.getJSONObject("live"));
					serverInfo.put("live", competition);
					serverInfo.put("title", title);
				}
			}
			inParam.result = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a Competition for every input, including an empty one for null json. Fields are
	 * filled in order, so a missing key stops the filling there: a missing "vid" leaves liveVid,
	 * teamA and teamB unset.
	 */
	public Competition parseCompetition(JSONObject json){
		Competition competition = new Competition();
		if (json != null) {
			try {
				competition.startTime = json.getString("date");
				competition.title = json.getString("title");
				competition.liveVid = json.getString("vid");

				Competition.Team teamA = new Competition.Team();
				String team_a = json.getString("team_a");
				// team_a holds a nested JSON string; an empty string leaves teamA unset.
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
