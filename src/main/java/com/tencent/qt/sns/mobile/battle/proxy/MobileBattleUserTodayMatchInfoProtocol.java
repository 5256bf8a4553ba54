/*
 * Fetches today's match report for a player from the game proxy server, for the player's own
 * record or a friend's. buildRequest sends the caller's uuid, area, openid, platform and
 * selfOrFriend choice with a fixed client terminal type. parseResponse stores the single
 * UserTodayMatchInfoReport only when the server code is 0. A missing response or result code gives
 * -4, and a nonzero code gives a fixed failure message.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserTodayMatchInfoReportReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserTodayMatchInfoReportRsp;
import com.tencent.protocol.cfm_game_proxy_protos.UserTodayMatchInfoReport;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * [游戏Proxy]获取今日战单
 */
public class MobileBattleUserTodayMatchInfoProtocol extends BaseProtocol<MobileBattleUserTodayMatchInfoProtocol.Param, MobileBattleUserTodayMatchInfoProtocol.Result> {
	@Override
	protected String getLogTag() {
		// Yields "battle|" followed by the inherited tag.
		return String.format("%s|%s", "battle", super.getLogTag());
	}

	@Override
	public int getCommand() {
		return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
	}

	@Override
	public int getSubCommand() {
		return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_TODAY_MATCH_INFO_REPORT.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		logInfo(String.format("[pack] param = %s", param));

		//req
		QueryUserTodayMatchInfoReportReq.Builder builder = new QueryUserTodayMatchInfoReportReq.Builder();
		builder.uuid(param.uuid);
		builder.area_id(param.areaId);
		builder.game_openid(param.gameOpenid);
		builder.platId(param.platType);
		// selfOrFriend is sent exactly as given; no range check is done here.
		builder.self_or_friend(param.selfOrFriend);
		// The client type is the fixed enum value, independent of Param.
		builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
		return builder.build().toByteArray();
	}

	@Override
	protected Result parseResponse(Param param, Message msg) {
		final Result result = new Result();
		try {
			//Rsp
			QueryUserTodayMatchInfoReportRsp rsp = WireHelper.wire().parseFrom(msg.payload, QueryUserTodayMatchInfoReportRsp.class);
			if (rsp != null && rsp.result != null) {
				result.resultCode = rsp.result;

				// On a nonzero code the report stays null and only the code and a fixed failure
				// message are set.
				if (rsp.result != 0) {
					result.resultCode = rsp.result;
					result.errorMessage = "拉取今日战单失败!";
				} else {
					// Keeps the response's report object as it is, without copying its fields.
					result.userTodayMatchInfoReport = rsp.user_today_match_info_report;

					logInfo(String.format("[unpack] %s(%s). param = %s",
							result.resultCode, result.errorMessage,result));
				}
			} else {
				result.resultCode = -4;
				result.errorMessage = "服务异常";
			}

		} catch (Exception e) {
			// Logs the exception and still returns the result, so fields set before the failure
			// remain.
			TLog.printStackTrace(e);
		}
		return result;
	}


	/**
	 * Every field goes to the builder as is, including selfOrFriend, so callers must set it for
	 * each query.
	 */
	public static class Param {
		/**
		 * uuid（用户Id）
		 */
		public String uuid;
		/**
		 * 游戏openid
		 */
		public String gameOpenid;
		/**
		 * 大区Id
		 */
		public int areaId;

		/**
		 * 平台类型
		 */
		public int platType;
		/**
		 * 自己或好友
		 */
		public int selfOrFriend;

		@Override
		public String toString() {
			return "Param{" +
					"uuid='" + uuid + '\'' +
					", game_openid='" + gameOpenid + '\'' +
					", area_id=" + areaId +
					", platType=" + platType +
					", self_or_friend=" + selfOrFriend +
					'}';
		}
	}


	public static class Result extends ProtocolResult {
		public String errorMsg;
		/**
		 * 获取今日战单
		 */
		public UserTodayMatchInfoReport userTodayMatchInfoReport;

		@Override
		public String toString() {
			// Prints errorMsg and the report, without the inherited code or message.
			return "Result{" +
					"errorMsg='" + errorMsg + '\'' +
					", userTodayMatchInfoReport=" + userTodayMatchInfoReport +
					'}';
		}
	}

}
