/*
 * Fetches a user's history totals for one game type from the game proxy server and flattens them
 * into primitive fields of a Result. buildRequest packs the Param values with a fixed Android
 * client type. On a zero result, parseResponse converts each numeric response field through
 * NumberUtils and each text field through ByteStringUtils, while keeping the per-mode list as
 * delivered. On a non-zero result it prefers the server's own error_msg over the fixed failure
 * text. The class extends BaseProtocol and defines no cache key.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryTotalMatchInfoByModeInfo;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserHistoryTotalMatchInfoByTypeReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserHistoryTotalMatchInfoByTypeRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

/**
 * 用户历史模式对战总汇
 * 
 */
public class MobileBattleUserHistoryTotalMatchInfoByTypeProtocol
		extends
		BaseProtocol<MobileBattleUserHistoryTotalMatchInfoByTypeProtocol.Param, MobileBattleUserHistoryTotalMatchInfoByTypeProtocol.Result> {

	@Override
	protected String getLogTag() {
		return String.format("%s|%s", "battle", super.getLogTag());
	}

	@Override
	public int getCommand() {
		return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
	}

	@Override
	public int getSubCommand() {
		return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_TOTAL_MATCH_INFO_BY_TYPE.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		logInfo(String.format("[pack] param = %s", param));

		QueryUserHistoryTotalMatchInfoByTypeReq.Builder builder = new QueryUserHistoryTotalMatchInfoByTypeReq.Builder();
		builder.uuid(param.uuid);
		builder.area_id(param.areaId);
		builder.game_openid(param.gameOpenid);
		// gameType picks the game type whose totals the server returns.
		builder.game_type(param.gameType);
		builder.platId(param.platType);
		builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
		return builder.build().toByteArray();
	}

	@Override
	protected Result parseResponse(Param param, Message message) {
		Result result = new Result();

		try {
			QueryUserHistoryTotalMatchInfoByTypeRsp rsp = WireHelper.wire().parseFrom(message.payload,
					QueryUserHistoryTotalMatchInfoByTypeRsp.class);
			// -4 is the local code for a reply that decodes to no message or lacks its result
			// field.
			if (rsp == null || rsp.result == null) {
				result.resultCode = -4;
				result.errorMessage = "服务异常";

			} else {
				result.resultCode = rsp.result;

				if (0 != rsp.result) {
					result.resultCode = rsp.result;

					// error_msg is decoded as UTF-8 text. TextUtils.isEmpty treats both null and
					// "" as empty, so only non-empty server text replaces the fallback. For
					// example, an error_msg of "busy" gives an errorMessage of "busy", while an
					// empty one gives the fixed text.
					String err = ByteStringUtils.utf8OrEmpty(rsp.error_msg);
					if (!TextUtils.isEmpty(err))
						result.errorMessage = err;
					else
						result.errorMessage = "拉取数据失败!";
				} else {

					// Each scalar is converted independently from its own response field, so the
					// order of these assignments has no effect on the result.
					result.grenadeKillRate = NumberUtils.getFloatValue(rsp.grenade_kill_rate);
					result.totalMatchNum = NumberUtils.getIntValue(rsp.total_match_num);
					result.headShootRate = NumberUtils.getFloatValue(rsp.head_shoot_rate);
					result.knifeKillRate = NumberUtils.getFloatValue(rsp.knife_kill_rate);
					result.kd = NumberUtils.getFloatValue(rsp.k_d);
					result.winRate = NumberUtils.getFloatValue(rsp.win_rate);
					result.passThroughStars = NumberUtils.getIntValue(rsp.pass_through_stars);
					// Text fields go through the same utf8OrEmpty helper that the error path uses.
					result.currentPassThrough = ByteStringUtils.utf8OrEmpty(rsp.current_pass_through);

					// Only the per-mode list is kept as the response's own object. Every other
					// field is converted into a primitive or a String.
					result.historyTotalMatchByModeInfoList = rsp.history_total_match_info_by_mode_info;

					result.totalKillNum = NumberUtils.getIntValue(rsp.total_kill_num);
					result.totalWinNum = NumberUtils.getIntValue(rsp.total_win_num);
					result.killedNum = NumberUtils.getIntValue(rsp.killed_num);
					result.topScore = NumberUtils.getIntValue(rsp.top_score);
					result.avgScore = NumberUtils.getIntValue(rsp.avg_score);
					result.gameTypeTitle = ByteStringUtils.utf8OrEmpty(rsp.game_type_title);

					logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage,
							result));
				}
			}
		} catch (Exception e) {
			// resultCode is already set to zero before the conversions run. If one conversion
			// throws partway, the earlier fields stay filled, the later ones keep their defaults,
			// and the exception is only logged.
			TLog.printStackTrace(e);
		}

		return result;
	}

	/**
	 * Request inputs are copied one to one into the request fields, and each int defaults to 0
	 * when left unset.
	 */
	public static class Param {
		public String uuid;
		public String gameOpenid;
		public int areaId;
		public int gameType;
		public int platType;

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("Param{");
			sb.append("uuid='").append(uuid).append('\'');
			sb.append(", game_openid='").append(gameOpenid).append('\'');
			sb.append(", area_id=").append(areaId);
			sb.append(", game_type=").append(gameType);
			sb.append(", platType=").append(platType);
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * When the result is non-zero or -4, the numbers keep their Java defaults (0 or 0.0) and the
	 * strings and the list stay null.
	 */
	public static class Result extends ProtocolResult {

		public String errorMsg;
		public int totalMatchNum;
		public float winRate;
		public float kd;
		public float headShootRate;
		public float grenadeKillRate;
		public float knifeKillRate;
		public int passThroughStars;
		public String currentPassThrough;
		public int totalKillNum;
		public int totalWinNum;
		public int killedNum;
		public String gameTypeTitle;
		public int topScore;
		public int avgScore;

		public List<HistoryTotalMatchInfoByModeInfo> historyTotalMatchByModeInfoList;

		@Override
		public String toString() {
			// The log text leaves out the kill, win, killed, top-score and average-score totals
			// and gameTypeTitle.
			final StringBuilder sb = new StringBuilder("Result{");
			sb.append("errorMsg='").append(errorMsg).append('\'');
			sb.append(", total_match_num=").append(totalMatchNum);
			sb.append(", win_rate=").append(winRate);
			sb.append(", k_d=").append(kd);
			sb.append(", head_shoot=").append(headShootRate);
			sb.append(", grenade_kill=").append(grenadeKillRate);
			sb.append(", knife_kill=").append(knifeKillRate);
			sb.append(", pass_through_stars=").append(passThroughStars);
			sb.append(", current_pass_through='").append(currentPassThrough).append('\'');

			sb.append(", historyTotalMatchByTypeInfoList=").append(historyTotalMatchByModeInfoList);
			sb.append('}');
			return sb.toString();
		}
	}
}
