/*
 * Requests one user's history match totals from the game proxy server. buildRequest packs Param
 * into a QueryUserHistoryTotalMatchInfoReq, sent under the proxy command and sub-command returned
 * below, and parseResponse turns the reply into a Result carrying the totals, the rates and the
 * per game type list. Both are overrides of BaseProtocol, and failures reach the caller as
 * Result's code and message rather than as exceptions.
 */
package com.tencent.qt.sns.mobile.battle.protocol;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryTotalMatchByTypeInfo;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserHistoryTotalMatchInfoReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserHistoryTotalMatchInfoRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

/**
 * 用户历史对战总汇，含每个游戏分类的场次和占比
 */
public class HistoryMatchProtocol extends BaseProtocol<HistoryMatchProtocol.Param, HistoryMatchProtocol.Result> {

	@Override
	protected String getLogTag() {
		// Prefixes the base tag with "battle|", so this protocol's log lines can be found
		// together.
		return String.format("%s|%s", "battle", super.getLogTag());
	}

	@Override
	public int getCommand() {
		// The command and sub-command together pick the server handler for this request.
		return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
	}

	@Override
	public int getSubCommand() {
		return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_TOTAL_MATCH_INFO.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		// Param.toString prints all four fields under their protocol names.
		logInfo(String.format("[pack] param = %s", param));

		QueryUserHistoryTotalMatchInfoReq.Builder builder = new QueryUserHistoryTotalMatchInfoReq.Builder();
		builder.uuid(param.uuid);
		builder.area_id(param.areaId);
		builder.game_openid(param.openId);
		builder.platId(param.platId);
		// The client type is fixed here and is not taken from Param.
		builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
		return builder.build().toByteArray();
	}

	/**
	 * Totals are filled only when the code is 0. A missing response or result field becomes -4.
	 */
	@Override
	protected Result parseResponse(Param param, Message message) {
		Result result = new Result();
		try {
			QueryUserHistoryTotalMatchInfoRsp rsp = WireHelper.wire().parseFrom(message.payload,
					QueryUserHistoryTotalMatchInfoRsp.class);
			// A reply that parses to nothing, or has no result field, becomes code -4 with a
			// generic service error text.
			if (rsp == null || rsp.result == null) {
				result.resultCode = -4;
				result.errorMessage = "服务异常";
			} else {
				result.resultCode = rsp.result;
				// On a non-zero code the server's message is used, or a fixed text when that
				// message is empty; the totals stay unset.
				if (0 != rsp.result) {
					String err = ByteStringUtils.utf8OrEmpty(rsp.error_msg);
					result.errorMessage = !TextUtils.isEmpty(err) ? err : "拉取数据失败!";
				} else {
					result.totalMatchNum = NumberUtils.getIntValue(rsp.total_match_num);
					result.winRate = NumberUtils.getFloatValue(rsp.win_rate);
					result.kd = NumberUtils.getFloatValue(rsp.k_d);
					result.headShootRate = NumberUtils.getFloatValue(rsp.head_shoot_rate);
					result.grenadeKillRate = NumberUtils.getFloatValue(rsp.grenade_kill_rate);
					result.knifeKillRate = NumberUtils.getFloatValue(rsp.knife_kill_rate);
					// Kept as the reply gives it, so it may be null when the reply has no such
					// list.
					result.historyTotalMatchByTypeInfoList = rsp.history_total_match_by_type_info;

					// Logged only on success.
					logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
				}
			}
		} catch (Exception e) {
			// A parse exception is only logged; the Result comes back with none of its fields set
			// by this method.
			TLog.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Packed field by field into the request by buildRequest.
	 */
	public static class Param {
		public String uuid;
		public String openId;
		public int areaId;
		public int platId;

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("Param{");
			sb.append("uuid='").append(uuid).append('\'');
			sb.append(", game_openid='").append(openId).append('\'');
			sb.append(", area_id=").append(areaId);
			sb.append(", platId=").append(platId);
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * The totals and the list are filled only when resultCode is 0.
	 */
	public static class Result extends ProtocolResult {
		public int totalMatchNum;
		public float winRate;
		public float kd;
		public float headShootRate;
		public float grenadeKillRate;
		public float knifeKillRate;
		public List<HistoryTotalMatchByTypeInfo> historyTotalMatchByTypeInfoList;

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("Result{");
			sb.append("total_match_num=").append(totalMatchNum);
			sb.append(", win_rate=").append(winRate);
			sb.append(", k_d=").append(kd);
			sb.append(", head_shoot=").append(headShootRate);
			sb.append(", grenade_kill=").append(grenadeKillRate);
			sb.append(", knife_kill=").append(knifeKillRate);
			sb.append(", historyTotalMatchByTypeInfoList=").append(historyTotalMatchByTypeInfoList);
			sb.append('}');
			return sb.toString();
		}
	}
}
