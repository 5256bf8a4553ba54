/*
 * Fetches a user's history match report list from the game proxy server, with caching done by the
 * CacheProtocol base. getCacheKey builds the key from the command, the subcommand and all four
 * Param fields, and buildRequest packs those same fields with a fixed Android client type.
 * parseResponse copies the response's history_rank_list into the Result when the server result is
 * zero. On failure the list stays null, and the Result carries either the server code or a local
 * -4.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryMatchInfoReport;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserHistoryMatchInfoReportReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserHistoryMatchInfoReportRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

/**
 * 用户历史战单数据
 * 
 */
public class MobileBattleUserHistoryMatchInfoReportProtocol
		extends
		CacheProtocol<MobileBattleUserHistoryMatchInfoReportProtocol.Param, MobileBattleUserHistoryMatchInfoReportProtocol.Result> {

	@Override
	protected String getLogTag() {
		return String.format("%s|%s", "battle", super.getLogTag());
	}

	@Override
	protected String getCacheKey(Param param) {
		// The key takes the same shape as the guild-and-ladder key. With equal Param values, only
		// the subcommand part tells the two keys apart.
		return String.format("%04x_%02x_%s_%s_%d_%d", getCommand(), getSubCommand(), param.uuid, param.gameOpenid, param.areaId, param.platType);
	}

	@Override
	public int getCommand() {
		return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
	}

	@Override
	public int getSubCommand() {
		return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_MATCH_INFO_REPORT.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		logInfo(String.format("[pack] param = %s", param));

		QueryUserHistoryMatchInfoReportReq.Builder builder = new QueryUserHistoryMatchInfoReportReq.Builder();
		builder.uuid(param.uuid);
		builder.area_id(param.areaId);
		builder.game_openid(param.gameOpenid);
		builder.platId(param.platType);
		// The client type is a constant, so it is left out of the cache key.
		builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
		return builder.build().toByteArray();
	}

	@Override
	protected Result parseResponse(Param param, Message message) {
		Result result = new Result();

		try {
			QueryUserHistoryMatchInfoReportRsp rsp = WireHelper.wire().parseFrom(message.payload,
					QueryUserHistoryMatchInfoReportRsp.class);
			// -4 marks a reply that failed to decode into a message or carries no result field.
			if (rsp == null || rsp.result == null) {
				result.resultCode = -4;
				result.errorMessage = "服务异常";

			} else {
				result.resultCode = rsp.result;

				// Any non-zero server code is kept as resultCode with a fixed failure text, and
				// historyMatchInfoReportList stays null.
				if (0 != rsp.result) {
					result.resultCode = rsp.result;
					result.errorMessage = "拉取历史战单数据失败!";
				} else {
					// The list stored here is the decoded response's own instance, not a copy.
					result.historyMatchInfoReportList = rsp.history_rank_list;
					logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage,
							result));
				}
			}
		} catch (Exception e) {
			// A decode exception is only logged, and the Result is returned as filled up to the
			// throw.
			TLog.printStackTrace(e);
		}

		return result;
	}

	/**
	 * All four fields go into both the request and the cache key.
	 */
	public static class Param {
		public String uuid;
		public String gameOpenid;
		public int areaId;
		public int platType;

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("Param{");
			sb.append("uuid='").append(uuid).append('\'');
			sb.append(", game_openid='").append(gameOpenid).append('\'');
			sb.append(", area_id=").append(areaId);
			sb.append(", platType=").append(platType);
			sb.append('}');
			return sb.toString();
		}
	}

	public static class Result extends ProtocolResult {

		public String errorMsg;
		/**
		 * Null unless the server result was zero.
		 */
		public List<HistoryMatchInfoReport> historyMatchInfoReportList;

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("Result{");
			sb.append("errorMsg='").append(errorMsg).append('\'');
			sb.append(", historyMatchInfoReportList=").append(historyMatchInfoReportList);
			sb.append('}');
			return sb.toString();
		}
	}
}
