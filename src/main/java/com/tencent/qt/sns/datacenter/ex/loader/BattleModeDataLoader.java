/*
 * Fetches the historical win and loss counts for one uuid and area in a single request and caches
 * them as six BattleModeData entries, one for each mode index from 0 to 5. loadRemote sends the
 * query, and parseResponse maps each pair of win and lose fields of HistoryGameInfo onto one
 * entry, with draws fixed at zero, and replaces the cache. The storage hooks queryRecords,
 * queryBackup and saveRecords return null or do nothing here, and they are protected so a subclass
 * can override them.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.HistoryGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserHistoryGameInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserHistoryGameInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.card.BattleModeData;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class BattleModeDataLoader extends ProxyDataLoader {

	private final String uuid;
	private final int areaId;
	
	@SuppressWarnings("unchecked")
	@Override
	protected List<BattleModeData> transform(Object origin){
		// The list is returned unchanged through passThrough.
		return passThrough((List<BattleModeData>)origin);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onDataReceived(Object listObj) {
		// saveRecords is empty in this class, so received data is not persisted here.
		saveRecords((List<BattleModeData>)listObj);
	}
	
	@Override
	protected List<BattleModeData> loadFromStorage() {
		return queryRecords();
	}
	
	@Override
	protected List<BattleModeData> getEmptyData() {
		// The empty-data case is served by queryBackup, which returns null in this class.
		return queryBackup();
	}
	
	
	public BattleModeDataLoader(Context context, String uuid, int areaId) {
		super();
		this.areaId = areaId;
		this.uuid = uuid;
	}

	@Override
	protected DataLoader.ResultType parseResponse(Message message, int requestType) {
		try {
			// Any other subcmd, a result code other than 0 (a missing result counts as 1), or an
			// exception while parsing ends in LOAD_ERROR.
			if (cf_data_proxy_subcmd.SUBCMD_QUERY_USER_HISTORY_GAMEINFO.getValue() == message.subcmd) {
				QueryUserHistoryGameInfoRes response = QTWire.getWire().parseFrom(message.payload, QueryUserHistoryGameInfoRes.class);
				switch (Wire.get(response.result, 1).intValue()) {
					case 0: {
						
						HistoryGameInfo historyGameInfo = response.history_game_info;
						// A successful result without history info is still treated as an error.
						if (historyGameInfo == null) {
							TLog.e("BattleModeDataLoader", "query result null");
							return DataLoader.ResultType.LOAD_ERROR;
						}
						
						// The list always holds six entries, and their order follows the mode
						// indices 0 to 5.
						List<BattleModeData> list = new ArrayList<BattleModeData>(6);
						{
							// Indices 0 to 5 pair with the t, d, td, h, esp and tmd fields in that
							// order; changing an index or the order changes which counts each mode
							// shows.
							BattleModeData data = new BattleModeData(uuid, areaId, 0);
							data.winCount = historyGameInfo.t_win;
							data.drawCount = 0;
							data.lostCount = historyGameInfo.t_lose;
							list.add(data);
						}
						{
							BattleModeData data = new BattleModeData(uuid, areaId, 1);
							data.winCount = historyGameInfo.d_win;
							data.drawCount = 0;
							data.lostCount = historyGameInfo.d_lose;
							list.add(data);
						}
						{
							BattleModeData data = new BattleModeData(uuid, areaId, 2);
							data.winCount = historyGameInfo.td_win;
							data.drawCount = 0;
							data.lostCount = historyGameInfo.td_lose;
							list.add(data);
						}
						{
							BattleModeData data = new BattleModeData(uuid, areaId, 3);
							data.winCount = historyGameInfo.h_win;
							data.drawCount = 0;
							data.lostCount = historyGameInfo.h_lose;
							list.add(data);
						}
						{
							BattleModeData data = new BattleModeData(uuid, areaId, 4);
							data.winCount = historyGameInfo.esp_win;
							data.drawCount = 0;
							data.lostCount = historyGameInfo.esp_lose;
							list.add(data);
						}
						{
							BattleModeData data = new BattleModeData(uuid, areaId, 5);
							data.winCount = historyGameInfo.tmd_win;
							data.drawCount = 0;
							data.lostCount = historyGameInfo.tmd_lose;
							list.add(data);
						}
						// Each reply replaces the cache whole, since this query has no paging.
						setCachedData(list);
						return DataLoader.ResultType.LOAD_SUCCESS;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DataLoader.ResultType.LOAD_ERROR;
	}
	
	@Override
	protected String getCacheKey() {
		// The key holds the uuid and the area id, so each area of the same uuid has its own key.
		return uuid + "_" + areaId;
	}
	
	/**
	 * Returns null here, which leaves the loader with no stored records unless a subclass
	 * overrides it.
	 */
	protected List<BattleModeData> queryRecords() {
		return null;
	}

	protected List<BattleModeData> queryBackup() {
		return null;
	}

	protected void saveRecords(List<BattleModeData> battleModeDatas) {
	}

	protected List<BattleModeData> passThrough(List<BattleModeData> battleModeDatas) {
		return battleModeDatas;
	}
	

	@Override
	protected void loadRemote() {
		QueryUserHistoryGameInfoReq.Builder builder = new QueryUserHistoryGameInfoReq.Builder();
		// The uuid is sent as UTF-8 bytes rather than as a string field.
		builder.uuid(ByteString.encodeUtf8(uuid));
		builder.area_id(areaId);
		// sendRequest carries no request type, unlike the paged loaders.
		sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_USER_HISTORY_GAMEINFO.getValue(), 
				builder.build().toByteArray());
	}
}
