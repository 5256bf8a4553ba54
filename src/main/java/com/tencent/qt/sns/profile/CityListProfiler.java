/*
 * Fetches the city leaderboard from the data proxy and hands it to a listener.
 * queryCityLeaderBoard sends the request with this object as its handler, and the network engine
 * then calls onMessage. onMessage passes the leaderboard command and subcommand to
 * handleLeaderBoardMessage, which decodes the reply. That method turns each usable entry into a
 * CityRangeData and reports the result code and the list through the single listener set by
 * setProfileListener.
 */
package com.tencent.qt.sns.profile;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMapCityLeaderBoardReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMapCityLeaderBoardRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.protocol.member.Uuid2QtAccountRsp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CityListProfiler implements MessageHandler {
	/**
	 * One leaderboard row as handed to the listener; filled only from reply entries that carry a
	 * city name and a rank other than -1, with userCount set to 0 when the entry omits it.
	 */
	public static class CityRangeData {
		public int rank;
		public String cityName;
		public int userCount;
	}
	
	public interface OnCityListProfileListener {
		void onCityListLoaded(int result, List<CityRangeData> cities);
	}
	
	OnCityListProfileListener profileListener;
	
	public void setProfileListener(OnCityListProfileListener profileListener) {
		this.profileListener = profileListener;
	}
	
	//查询城市排行榜
	public int queryCityLeaderBoard() {
		QueryMapCityLeaderBoardReq.Builder builder = new QueryMapCityLeaderBoardReq.Builder();
		// Asks for rows starting at offset 0, at most 50 of them.
		builder.start(0);
		builder.req_num(50);

		byte[] body = builder.build().toByteArray();

		return NetworkEngine.shareEngine().sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_MAP_CITY_LEADERBOARD.getValue(), body, this);
	}

	private void handleLeaderBoardMessage(Message msg) {
		try {
			QueryMapCityLeaderBoardRes res = QTWire.getWire().parseFrom(msg.payload, QueryMapCityLeaderBoardRes.class);
			int result = Wire.get(res.result, Uuid2QtAccountRsp.DEFAULT_RESULT);
			// A nonzero result is passed to the listener with an empty list.
			if (result != 0) {
				if (profileListener != null) {
					profileListener.onCityListLoaded(result, new ArrayList<CityRangeData>());
				}
				return;
			}
			List<QueryMapCityLeaderBoardRes.CityUserRankInfo> cities = Wire.get(res.city_info_list, QueryMapCityLeaderBoardRes.DEFAULT_CITY_INFO_LIST);
			
			
			List<CityRangeData> cityList = new ArrayList<CityRangeData>();
			for (QueryMapCityLeaderBoardRes.CityUserRankInfo cityInfo : cities) {
				// Entries with no name, or with no rank (Wire.get then yields -1) or a rank of -1,
				// are skipped rather than shown with placeholder values.
				if(cityInfo.city_name == null || Wire.get(cityInfo.rank, -1) == -1) {
					continue;
				}
				CityRangeData data = new CityRangeData();
				data.cityName = Wire.get(cityInfo.city_name, "");
				data.rank = Wire.get(cityInfo.rank, 0);
				data.userCount = Wire.get(cityInfo.user_count, 0);
				
				cityList.add(data);
			}
			
			if (profileListener != null) {
				profileListener.onCityListLoaded(result, cityList);
			}
		}
		catch (IOException e) {
			TLog.printStackTrace(e);
		}
	}
	@Override
	public boolean match(int cmd, int subCmd, int context) {
		return true;
	}

	@Override
	public void onMessage(Request request, Message response) {
		if (cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() == response.command && cf_data_proxy_subcmd.SUBCMD_QUERY_MAP_CITY_LEADERBOARD.getValue() == response.subcmd) {
			handleLeaderBoardMessage(response);
		} 
	}

	/**
	 * Timeouts are ignored, so the listener gets no callback when no reply arrives.
	 */
	@Override
	public void onTimeout(Request request) {
		
	}
}
