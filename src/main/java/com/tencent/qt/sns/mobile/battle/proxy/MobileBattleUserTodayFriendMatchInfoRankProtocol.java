/*
 * Fetches today's friend match ranking for one player from the game proxy server. buildRequest
 * packs the caller's uuid, area, openid and platform together with a fixed client terminal type.
 * parseResponse decodes the reply into a Result whose friendRankInfoList is set only when the
 * server code is 0. A missing response or result code maps to -4, and a nonzero code maps to a
 * fixed ranking failure message.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.FriendRankInfo;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserTodayFriendMatchInfoReportRankReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserTodayFriendMatchInfoReportRankRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

public class MobileBattleUserTodayFriendMatchInfoRankProtocol extends BaseProtocol<MobileBattleUserTodayFriendMatchInfoRankProtocol.Param, MobileBattleUserTodayFriendMatchInfoRankProtocol.Result> {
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
		return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_TODAY_FRIEND_MATCH_INFO_REPORT_RANK.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		logInfo(String.format("[pack] param = %s", param));

		//Req
		QueryUserTodayFriendMatchInfoReportRankReq.Builder builder = new QueryUserTodayFriendMatchInfoReportRankReq.Builder();
		// The uuid comes from Param here, so the caller chooses which user the ranking is for.
		builder.uuid(param.uuid);
		builder.area_id(param.areaId);
		builder.game_openid(param.gameOpenid);
		builder.platId(param.platType);
		// The client type is taken from the ClientTerminalType enum, never from Param.
		builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
		return builder.build().toByteArray();
	}

	@Override
	protected Result parseResponse(Param param, Message msg) {
		final Result result = new Result();
		try {
			//Rsp
			QueryUserTodayFriendMatchInfoReportRankRsp rsp = WireHelper.wire().parseFrom(msg.payload, QueryUserTodayFriendMatchInfoReportRankRsp.class);
			if (rsp != null && rsp.result != null) {
				result.resultCode = rsp.result;

				// A nonzero code keeps that code and sets a fixed failure message, and the ranking
				// list stays null.
				if (rsp.result != 0) {
					result.resultCode = rsp.result;
					result.errorMessage = "拉取好友排行失败!";
				} else {
					// Stores the response's list reference as it is; on every non-zero path it
					// remains null.
					result.friendRankInfoList = rsp.friend_rank_list;
					logInfo(String.format("[unpack] %s(%s). param = %s",
							result.resultCode, result.errorMessage, result));
				}
			} else {
				result.resultCode = -4;
				result.errorMessage = "服务异常";
			}

		} catch (Exception e) {
			// Logs the exception and falls through, so the caller still receives a Result rather
			// than an exception.
			TLog.printStackTrace(e);
		}
		return result;
	}


	/**
	 * All four fields are passed to the builder unchecked.
	 */
	public static class Param {
		/**
		 * 用户Id
		 */
		public String uuid;
		/**
		 * 游戏openId
		 */
		public String gameOpenid;
		/**
		 * 游戏大区
		 */
		public int areaId;
		/**
		 * 平台类型
		 */
		public int platType;

		@Override
		public String toString() {
			return "Param{" +
					"uuid='" + uuid + '\'' +
					", game_openid='" + gameOpenid + '\'' +
					", area_id=" + areaId +
					", platType=" + platType +
					'}';
		}
	}
    

	public static class Result extends ProtocolResult {
		public String errorMsg;
		/**
		 * 好友排行信息
		 * @see com.tencent.protocol.cfm_game_proxy_protos.FriendRankInfo
		 */
        public List<FriendRankInfo> friendRankInfoList;

		/**
		 * Prints only errorMsg and the ranking list, not the inherited result code or message.
		 */
		@Override
		public String toString() {
			return "Result{" +
					"errorMsg='" + errorMsg + '\'' +
					", friendRankInfoList=" + friendRankInfoList +
					'}';
		}
	}
}
