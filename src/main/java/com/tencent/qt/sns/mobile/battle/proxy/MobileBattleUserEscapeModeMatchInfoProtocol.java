/*
 * Queries a user's history escape-mode match record from the game proxy server and turns the reply
 * into a Result. buildRequest packs the Param values and the current login session id into a
 * request under the proxy command and the history-escape-mode subcommand. parseResponse decodes
 * the reply bytes and copies out the EscapeModeInfo only when the server result is zero. The class
 * extends BaseProtocol and defines no cache key, so each call builds a fresh request.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.EscapeModeInfo;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserHistoryEscapeModeMatchInfoReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserHistoryEscapeModeMatchInfoRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 用户逃生模式记录
 * 
 */
public class MobileBattleUserEscapeModeMatchInfoProtocol extends
		BaseProtocol<MobileBattleUserEscapeModeMatchInfoProtocol.Param, MobileBattleUserEscapeModeMatchInfoProtocol.Result> {

	@Override
	protected String getLogTag() {
		// The log tag is the base tag prefixed with "battle|", so a base tag "X" becomes
		// "battle|X".
		return String.format("%s|%s", "battle", super.getLogTag());
	}

	@Override
	public int getCommand() {
		return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
	}

	@Override
	public int getSubCommand() {
		return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_HISTORY_ESCAPE_MODE_MATCH_INFO.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		logInfo(String.format("[pack] param = %s", param));

		QueryUserHistoryEscapeModeMatchInfoReq.Builder builder = new QueryUserHistoryEscapeModeMatchInfoReq.Builder();
		builder.area_id(param.areaId);
		builder.game_openid(param.gameOpenid);
		builder.platid(param.platType);
		builder.match_seq(param.matchSeq);
		builder.sub_game_type(param.subGameType);
		builder.client_type(15);
		// uuid does not come from Param: it is read from the shared AuthorizeSession singleton
		// when the request is packed, so the login session must be set up before buildRequest
		// runs.
		builder.uuid(AuthorizeSession.getInstance().getSessionId());
		return builder.build().toByteArray();
	}

	@Override
	protected Result parseResponse(Param pa, Message message) {
		Result result = new Result();

		try {
			// The payload is decoded into the response message type, and the Result is filled from
			// the decoded message.
			QueryUserHistoryEscapeModeMatchInfoRsp rsp = WireHelper.wire().parseFrom(message.payload,
					QueryUserHistoryEscapeModeMatchInfoRsp.class);
			// -4 is a local code used when the reply decodes to no message or carries no result
			// field, and it comes with the fixed service-error text.
			if (rsp == null || rsp.result == null) {
				result.resultCode = -4;
				result.errorMessage = "服务异常";

			} else {
				result.resultCode = rsp.result;

				// Any non-zero server result is passed through as resultCode with a generic
				// failure text, and escapeModeInfo stays null.
				if (0 != rsp.result) {
					result.resultCode = rsp.result;
					result.errorMessage = "拉取数据失败!";
				} else {
					result.escapeModeInfo = rsp.escapemodeinfo;
					logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
				}
			}
		} catch (Exception e) {
			// A decode exception is only logged. The Result is still returned, holding whatever
			// fields were set before the throw.
			TLog.printStackTrace(e);
		}

		return result;
	}

	/**
	 * Request inputs are copied one to one into the request fields. The int fields default to 0
	 * when a caller leaves them unset.
	 */
	public static class Param {
		public String gameOpenid;
		public int areaId;
		public int platType;
		public int matchSeq;
		public int subGameType;

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("Param{");
			sb.append("game_openid='").append(gameOpenid).append('\'');
			sb.append(", area_id=").append(areaId);
			sb.append(", plat_type=").append(platType);
			sb.append(", match_seq=").append(matchSeq);
			sb.append(", sub_game_type=").append(subGameType);
			sb.append('}');
			return sb.toString();
		}
	}

	public static class Result extends ProtocolResult {
		/**
		 * Holds the server's escape-mode record, and is null unless the server result was zero.
		 */
		public EscapeModeInfo escapeModeInfo;

		@Override
		public String toString() {
			return "Result{" +
					"escapeModeInfo=" + escapeModeInfo +
					'}';
		}
	}
}
