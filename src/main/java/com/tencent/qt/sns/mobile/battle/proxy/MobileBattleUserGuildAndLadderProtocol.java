/*
 * Fetches a user's guild details and ladder-match details from the game proxy server through the
 * CacheProtocol base, whose getCacheKey hook this class overrides. The key is built from the
 * command, the subcommand and every Param field. buildRequest packs those same fields together
 * with a fixed Android client type. parseResponse decodes the reply into a Result that carries
 * both detail objects only when the server result is zero, and otherwise carries either the server
 * code or a local -4.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.GuildDetailInfo;
import com.tencent.protocol.cfm_game_proxy_protos.LadderMatchDetailInfo;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserGuildAndLadderMatchInfoV2Req;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserGuildAndLadderMatchInfoV2Rsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 用户战队和段位详细
 * 
 */
public class MobileBattleUserGuildAndLadderProtocol extends
		CacheProtocol<MobileBattleUserGuildAndLadderProtocol.Param, MobileBattleUserGuildAndLadderProtocol.Result> {

	@Override
	protected String getLogTag() {
		return String.format("%s|%s", "battle", super.getLogTag());
	}

	/**
	 * The key uses %s for the text fields, so a null uuid or openid is formatted as the text
	 * "null" and does not throw.
	 */
	@Override
	protected String getCacheKey(Param param) {
		// Example: command 0x12, subcommand 0x5, uuid "u1", openid "o1", area 3 and plat 2 give the key
		// "0012_05_u1_o1_3_2". gameOpenid is part of the key, so requests that differ only in
		// openid use separate cached entries.
		return String.format("%04x_%02x_%s_%s_%d_%d", getCommand(), getSubCommand(), param.uuid, param.gameOpenid, param.areaId, param.platType);
	}

	@Override
	public int getCommand() {
		return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
	}

	@Override
	public int getSubCommand() {
		return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_GUILD_AND_LADDER_MATCH_INFO_V2.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		logInfo(String.format("[pack] param = %s", param));

		QueryUserGuildAndLadderMatchInfoV2Req.Builder builder = new QueryUserGuildAndLadderMatchInfoV2Req.Builder();
		builder.uuid(param.uuid);
		builder.area_id(param.areaId);
		builder.game_openid(param.gameOpenid);
		builder.platId(param.platType);
		// client_type is never taken from Param. It is always the AndroidDoubi terminal value, and
		// it is not part of the cache key.
		builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
		return builder.build().toByteArray();
	}

	@Override
	protected Result parseResponse(Param param, Message message) {

		Result result = new Result();
		try {

			QueryUserGuildAndLadderMatchInfoV2Rsp rsp = WireHelper.wire().parseFrom(message.payload,
					QueryUserGuildAndLadderMatchInfoV2Rsp.class);

			// -4 marks a reply that failed to decode into a message or lacks its result field.
			if (rsp == null || rsp.result == null) {
				result.resultCode = -4;
				result.errorMessage = "服务异常";

			} else {

				result.resultCode = rsp.result;

				// On a non-zero result both detail fields stay null, and resultCode keeps the
				// server's value.
				if (0 != rsp.result) {
					result.resultCode = rsp.result;
					result.errorMessage = "拉取用户战队和段位信息!";
				} else {

					// Both detail objects are stored as references to the decoded response's own
					// instances.
					result.guildDetailInfo = rsp.guild_detail_info;
					result.ladderMatchDetailInfo = rsp.ladder_match_detail_info;

					logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
				}
			}
		} catch (Exception e) {
			// A decode exception is only logged, and the Result is returned with whatever fields
			// were set before the throw.
			TLog.printStackTrace(e);
		}

		return result;
	}

	/**
	 * Every field here feeds both the request and the cache key, so changing any one of them
	 * selects a different cached entry.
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

	/**
	 * Filled only by parseResponse. Failure text is written to the inherited errorMessage.
	 */
	public static class Result extends ProtocolResult {

		public String errorMsg;
		public GuildDetailInfo guildDetailInfo;
		public LadderMatchDetailInfo ladderMatchDetailInfo;

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("Result{");
			sb.append("errorMsg='").append(errorMsg).append('\'');
			sb.append(", guildDetailInfo=").append(guildDetailInfo);
			sb.append(", ladderMatchDetailInfo=").append(ladderMatchDetailInfo);
			sb.append('}');
			return sb.toString();
		}
	}
}
