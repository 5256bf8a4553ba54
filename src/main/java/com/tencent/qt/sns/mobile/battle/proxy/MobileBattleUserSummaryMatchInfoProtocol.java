/*
 * Queries one player's classified summary match record from the game proxy server, for one game
 * area, platform and main game type. getCommand and getSubCommand give the server route,
 * buildRequest turns a Param into serialized request bytes, and parseResponse decodes the reply
 * Message into a Result. A nonzero server code only sets an error code and message. A zero code
 * copies the game types, the history summary and the season match list into the Result.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.EscapeModeSeasonMatchInfo;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryClassifySummaryInfo;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserClassifySummaryMatchInfoV2Req;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserClassifySummaryMatchInfoV2Rsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

/**
 * 综合战绩
 */
public class MobileBattleUserSummaryMatchInfoProtocol extends BaseProtocol<MobileBattleUserSummaryMatchInfoProtocol.Param, MobileBattleUserSummaryMatchInfoProtocol.Result> {
	@Override
	protected String getLogTag() {
		// Prefixes the inherited tag with "battle", so a base tag T becomes "battle|T".
		return String.format("%s|%s", "battle", super.getLogTag());
	}

	@Override
	public int getCommand() {
		return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
	}

	@Override
	public int getSubCommand() {
		return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_CLASSIFY_SUMMARY_MATCH_INFO_V2.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		logInfo(String.format("[pack] param = %s", param));

		//Req
		QueryUserClassifySummaryMatchInfoV2Req.Builder builder = new QueryUserClassifySummaryMatchInfoV2Req.Builder();
		builder.area_id(param.areaId);
		builder.game_openid(param.gameOpenid);
		builder.platid(param.platType);
		builder.main_game_type(param.gameType);
		// The client type does not come from Param; every request sends the fixed value 15.
		builder.client_type(15);
		// The uuid is the session id of the current AuthorizeSession at the time the request is
		// built, not a caller-supplied value.
		builder.uuid(AuthorizeSession.getInstance().getSessionId());
		return builder.build().toByteArray();
	}

	@Override
	protected Result parseResponse(Param param, Message msg) {
		final Result result = new Result();
		try {
			//Rsp
			QueryUserClassifySummaryMatchInfoV2Rsp rsp = WireHelper.wire().parseFrom(msg.payload, QueryUserClassifySummaryMatchInfoV2Rsp.class);
			// A null response or a missing result code is reported as -4 with a service error
			// message.
			if (rsp != null && rsp.result != null) {
				result.resultCode = rsp.result;

				// A nonzero code keeps that code and a fixed failure message, and leaves the data
				// fields at their defaults (0 and null).
				if (rsp.result != 0) {
					result.resultCode = rsp.result;
					result.errorMessage = "拉取数据失败!";
				} else {
					// The boxed game types are read through NumberUtils.getIntValue, and the
					// summary and list references are stored exactly as the response holds them.
					result.gameType = NumberUtils.getIntValue(rsp.main_game_type);
					result.subGameType = NumberUtils.getIntValue(rsp.sub_game_type);
					result.historyClassifySummaryInfo = rsp.summaryinfo;
					result.seasonMatchList = rsp.seasonmatch_list;

					logInfo(String.format("[unpack] %s(%s). param = %s",
							result.resultCode, result.errorMessage, result));
				}
			} else {
				result.resultCode = -4;
				result.errorMessage = "服务异常";
			}

		} catch (Exception e) {
			// Any exception is logged here, so none escapes parseResponse, and the result is still
			// returned with whatever fields were set before the failure.
			TLog.printStackTrace(e);
		}
		return result;
	}


	/**
	 * Every field is copied straight into the request builder, so callers must fill them before
	 * the request is built.
	 */
	public static class Param {
		/**
		 * 游戏OpenId
		 */
		public String gameOpenid;

		/**
		 * 游戏大区Id
		 */
		public int areaId;

		/**
		 * 平台类型
		 */
		public int platType;

		/**
		 * 游戏区分
		 */
		public int gameType;

		@Override
		public String toString() {
			return "Param{" +
					"game_openid='" + gameOpenid + '\'' +
					", area_id=" + areaId +
					", plat_type=" + platType +
					", game_type=" + gameType +
					'}';
		}
	}


	public static class Result extends ProtocolResult {
		/**
		 * These fields are filled only when the server code is 0; on every other path they stay 0
		 * or null.
		 */
		public int gameType;
		public int subGameType;
		public HistoryClassifySummaryInfo historyClassifySummaryInfo;//历史信息
		public List<EscapeModeSeasonMatchInfo> seasonMatchList;

		@Override
		public String toString() {
			return "Result{" +
					"game_type=" + gameType +
					", sub_game_type=" + subGameType +
					", historyClassifySummaryInfo=" + historyClassifySummaryInfo +
					", seasonmatch_list=" + seasonMatchList +
					'}';
		}
	}
}
