/*
 * Loads the battle history list for one uuid and area from the game upload service, page by page,
 * and keeps it both in the loader cache and in a local database table. loadRemote resets the
 * paging offset and asks for the first 20 entries, while onLoadMore asks for the next 20 from
 * wherever the offset stands. parseResponse turns each returned game flow into a BattleFlow,
 * advances the offset, and either replaces the cached list or appends to it, depending on the
 * request type. Stored rows are read back through the DAO in loadFromStorage and replaced as a
 * whole in onDataReceived.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos.Achievement;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos.QueryBattleFlowReq;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos.QueryBattlelowRsp;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos._cmd_type;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos._subcmd_type;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.user.BattleFlow;
import com.tencent.qt.sns.db.user.BattleFlowDAO;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;

public class BattleFlowDataLoader extends ProxyDataLoader {

	private final String uuid;
	private final int areaId;
	private BattleFlowDAO dao;
	/**
	 * Counts every game flow received since the last loadRemote, including flows later dropped for
	 * an empty game mode, so the next page starts after all of them; after a first reply of 20
	 * flows it is 20, and onLoadMore then asks from offset 20.
	 */
	private int offset = 0;
	/**
	 * Set true each time a request is sent and false when a successful reply carries a null or
	 * empty flow list.
	 */
	private boolean hasMore = false;
	
	@SuppressWarnings("unchecked")
	@Override
	protected List<BattleFlow> transform(Object origin){
		// The list is handed back unchanged through passThrough.
		return passThrough((List<BattleFlow>)origin);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onDataReceived(Object listObj) {
		// Received lists go to saveFlows, which replaces every stored row for this uuid and area.
		saveFlows((List<BattleFlow>)listObj);
	}
	
	@Override
	protected List<BattleFlow> loadFromStorage() {
		return queryFlows();
	}
	
	
	
	public BattleFlowDataLoader(Context context, String uuid, int areaId) {
		super();
		this.areaId = areaId;
		this.uuid = uuid;
		dao = new BattleFlowDAO();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected DataLoader.ResultType parseResponse(Message message, int requestType) {
		try {
			// Only battle flow replies are parsed; any other subcmd, a result code other than 0 (a
			// missing result counts as 1), or an exception while parsing ends in LOAD_ERROR.
			if (_subcmd_type.SUBCMD_QUERY_BATTLE_FLOW.getValue() == message.subcmd) {
				QueryBattlelowRsp response = QTWire.getWire().parseFrom(message.payload, QueryBattlelowRsp.class);
				switch (Wire.get(response.result, 1).intValue()) {
					case 0: {
						
						List<QueryBattlelowRsp.GameFlow> gameFlows = response.game_flows;
						if (gameFlows == null) {
							hasMore = false;
							TLog.e("BattleModeDataLoader", "query result null");
							return DataLoader.ResultType.LOAD_ERROR;
						}else if(gameFlows.isEmpty()) {
							hasMore = false;
						}
						
						List<BattleFlow> list = new ArrayList<BattleFlow>(6);
						for (QueryBattlelowRsp.GameFlow gameFlow : gameFlows) {
							// The offset moves before the game mode check, so skipped flows still
							// count toward the next page's position.
							++offset;
							BattleFlow flow = new BattleFlow();
							flow.uuid = uuid;
							flow.areaId = areaId;
							// Multiplying by 1000L makes the product a long, so a battle_time of
							// 1500 becomes 1500000 without int overflow.
							flow.battleTime = Wire.get(gameFlow.battle_time, 0).intValue()*1000L;
							flow.gameMode = Wire.get(gameFlow.game_mode, "");
							// A flow with no game mode is dropped from the list and gets no
							// further fields.
							if (!TextUtils.isEmpty(flow.gameMode)) {
								flow.map = Wire.get(gameFlow.map, "");
								flow.kill = Wire.get(gameFlow.kill, 0).intValue();
								flow.death = Wire.get(gameFlow.death, 0).intValue();
								flow.kd = Wire.get(gameFlow.KD, 0).intValue();
								flow.headKill = Wire.get(gameFlow.head_kill, 0).intValue();
								flow.headKillRate = Wire.get(gameFlow.head_kill_rate, 0).intValue();
								flow.knifeKill = Wire.get(gameFlow.knife_kill, 0).intValue();
								flow.throwKill = Wire.get(gameFlow.throw_kill, 0).intValue();
								flow.isWin = Wire.get(gameFlow.is_win, 0).intValue();
								if (gameFlow.achievements != null) {
									for (Integer achieve : gameFlow.achievements) {
										// Any number of achievements may be listed; only ACE and
										// Mvp set flags, and a repeated one just sets the same
										// flag again.
										if (Achievement.ACE.getValue() == achieve.intValue()) {
											flow.isAce = true;
										}else if (Achievement.Mvp.getValue() == achieve.intValue()) {
											flow.isMvp = true;
										}
									}
								}
								list.add(flow);
							}
						}
						
						// request type 1 appends the next page to the cached list
						if (requestType == 1) {
							// The cache may be empty before the first page, so a null old list
							// starts a fresh one; otherwise the old list is copied rather than
							// added to in place.
							List<BattleFlow> old = (List<BattleFlow>) getCachedData();
							List<BattleFlow> flows = null;
							if (old == null) {
								flows = new ArrayList<BattleFlow>(6);
							}else {
								flows = new ArrayList<BattleFlow>(old);
							}
							flows.addAll(list);
							setCachedData(flows);
						}else {
							setCachedData(list);
						}
						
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
		// For example, uuid "abc" and area 3 give the key "abc-3".
		return uuid + "-" + areaId;
	}
	
    protected List<BattleFlow> queryFlows() {
		List<BattleFlow> ex = dao.queryByUuidArea(uuid, areaId);
		// An empty result is turned into null, so callers see no stored data rather than an empty
		// list.
		return ex == null || ex.size() < 1 ? null : ex;
    }
    
    protected void saveFlows(List<BattleFlow> battleFlows) {
    	// Deleting first makes the insert a full replacement, so rows from an earlier, longer list
    	// do not linger.
    	dao.deleteByUuidArea(uuid, areaId);
    	dao.insertAll(battleFlows);
    }
    
    protected List<BattleFlow> passThrough(List<BattleFlow> battleFlows) {
    	return battleFlows;
    }

	@Override
	protected void loadRemote() {
		// Resets offset so requestBattleFlows sends request type 0 and the reply replaces the cache.
		offset = 0;
		requestBattleFlows(offset, 20);
	}

	
	@Override
	protected void onLoadMore() {
		// Continues from the current offset, so it relies on a prior loadRemote or earlier pages
		// having set it.
		requestBattleFlows(offset, 20);
	}
	
	private void requestBattleFlows(int offset, int limit) {
		hasMore = true;
		QueryBattleFlowReq.Builder builder = new QueryBattleFlowReq.Builder();
		builder.uuid(uuid);
		builder.area_id(areaId);
		builder.offset(offset);
		builder.limit(limit);
		// Offset 0 selects request type 0, which replaces the cache; any other offset selects type
		// 1, which appends.
		sendRequestWithType(offset == 0 ? 0 : 1, _cmd_type.CMD_CF_GAME_UPLOAD.getValue(), _subcmd_type.SUBCMD_QUERY_BATTLE_FLOW.getValue(),
				builder.build().toByteArray());
    }
}
