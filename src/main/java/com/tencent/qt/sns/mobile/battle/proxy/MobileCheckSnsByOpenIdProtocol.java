/*
 * Asks the SNS server whether the game account given by openid, area and platform is linked to a
 * community account. The request always uses the cfm game type, the ContactQTSns check type and a
 * fixed client terminal type. On a zero server code parseResponse copies the server wording, sns
 * type, sns uuid and area id. It clears isSurportSns when the sns type is 2. A missing response or
 * result code gives -4, and a nonzero code gives a fixed failure message.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.CheckSNSByGameOpenIDReq;
import com.tencent.qt.base.protocol.member.CheckSNSByGameOpenIDRsp;
import com.tencent.qt.base.protocol.member.ContactType;
import com.tencent.qt.base.protocol.member.SNSSvrCmd;
import com.tencent.qt.base.protocol.member.SNSSvrSubCmd;
import com.tencent.qt.base.protocol.member.enum_game_type;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

public class MobileCheckSnsByOpenIdProtocol extends BaseProtocol<MobileCheckSnsByOpenIdProtocol.Param, MobileCheckSnsByOpenIdProtocol.Result> {
	@Override
	protected String getLogTag() {
		// Yields "battle|" followed by the inherited tag.
		return String.format("%s|%s", "battle", super.getLogTag());
	}

	@Override
	public int getCommand() {
		return SNSSvrCmd.CMD_SNSSvr.getValue();
	}

	@Override
	public int getSubCommand() {
		return SNSSvrSubCmd.SubCmdCheckSNS_By_GameOpenID.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		logInfo(String.format("[pack] param = %s", param));

		//req
		CheckSNSByGameOpenIDReq.Builder builder = new CheckSNSByGameOpenIDReq.Builder();
		builder.uuid(param.uuid);
		builder.area_id(param.areaId);
		builder.game_openid(param.gameOpenid);
		// The game type and check type are fixed enum values, not taken from Param.
		builder.game_type(enum_game_type.enum_game_type_cfm.getValue());
		builder.chk_type(ContactType.ContactQTSns.getValue());
		builder.platid(param.platType);
		builder.client_type(ClientTerminalType.AndroidDoubi.getValue());

		return builder.build().toByteArray();
	}

	@Override
	protected Result parseResponse(Param param, Message msg) {
		final Result result = new Result();
		try {
			//Rsp
			CheckSNSByGameOpenIDRsp rsp = WireHelper.wire().parseFrom(msg.payload, CheckSNSByGameOpenIDRsp.class);
			if (rsp != null && rsp.result != null) {
				result.resultCode = rsp.result;

				// A nonzero code leaves snsType, snsUuid and areaId at their defaults and
				// isSurportSns at true.
				if (rsp.result != 0) {
					result.resultCode = rsp.result;
					result.errorMessage = "拉取社区信息失败!";
				} else {
					// On success the server's wording is decoded as UTF-8 text into errorMsg,
					// separate from the inherited errorMessage.
					result.errorMsg = ByteStringUtils.utf8OrEmpty(rsp.rsp_wording);
					result.snsType = NumberUtils.getIntValue(rsp.sns_type);
					result.snsUuid = rsp.sns_uuid;
					// areaId is the value the server returns, which may differ from the requested
					// one.
					result.areaId = NumberUtils.getIntValue(rsp.area_id);
					// Only snsType 2 clears the flag: a reply with sns_type 2 yields false, while
					// 1 or any other value leaves it true.
					if(result.snsType == 2 ){//2 不支持
						result.isSurportSns = false;
					}
					logInfo(String.format("[unpack] %s(%s). param = %s",
							result.resultCode, result.errorMessage,result));
				}
			} else {
				result.resultCode = -4;
				result.errorMessage = "服务异常";
			}

		} catch (Exception e) {
			// Logs the exception and returns the result, keeping any fields set before the
			// failure.
			TLog.printStackTrace(e);
		}
		return result;
	}


	/**
	 * The four fields are passed to the builder unchecked.
	 */
	public static class Param {
		/**
		 * uuid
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


	/**
	 * isSurportSns starts as true, so it reads true on every path except a successful reply with
	 * snsType 2.
	 */
	public static class Result extends ProtocolResult {
		/**
		 * 服务器返回的提示语
		 */
		public String errorMsg;
		/**
		 * 社区类型
		 */
		public int snsType;
		/**
		 * 社区UUID
		 */
		public String snsUuid;
		/**
		 * 游戏大区ID
		 */
		public int areaId;

		/**
		 * 是否支持社区
		 */
		public boolean isSurportSns = true;

		@Override
		public String toString() {
			return "Result{" +
					"errorMsg='" + errorMsg + '\'' +
					", snsType=" + snsType +
					", snsUuid='" + snsUuid + '\'' +
					", areaId=" + areaId +
					", isSurportSns=" + isSurportSns +
					'}';
		}
	}

}
