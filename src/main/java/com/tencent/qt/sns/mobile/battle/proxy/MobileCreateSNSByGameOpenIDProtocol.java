/*
 * Asks the SNS server to create a community link for a game account, given by openid, area and
 * platform. The request uses the cfm game type, the FromCFMSns add type and a fixed client
 * terminal type. It also carries the caller's verify flag and, when present, a verify message. A
 * nonzero code reports the server's own wording as the error message. A zero code copies the
 * wording, sns type, sns uuid, verify flag and verify uuid into the Result.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.AddSNSType;
import com.tencent.qt.base.protocol.member.CreateSNSByGameOpenIDReq;
import com.tencent.qt.base.protocol.member.CreateSNSByGameOpenIDRsp;
import com.tencent.qt.base.protocol.member.SNSSvrCmd;
import com.tencent.qt.base.protocol.member.SNSSvrSubCmd;
import com.tencent.qt.base.protocol.member.enum_game_type;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

public class MobileCreateSNSByGameOpenIDProtocol extends BaseProtocol<MobileCreateSNSByGameOpenIDProtocol.Param, MobileCreateSNSByGameOpenIDProtocol.Result> {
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
		return SNSSvrSubCmd.SubCmdCreateSNS_By_GameOpenID.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		logInfo(String.format("[pack] param = %s", param));

		//req
		CreateSNSByGameOpenIDReq.Builder builder = new CreateSNSByGameOpenIDReq.Builder();
		builder.uuid(param.uuid);
		builder.area_id(param.areaId);
		builder.game_openid(param.gameOpenid);
		builder.game_type(enum_game_type.enum_game_type_cfm.getValue());
		builder.platid(param.platType);
		// The add type is the fixed FromCFMSns value, not chosen by the caller.
		builder.add_type(AddSNSType.FromCFMSns.getValue());
		builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
		// verifyFlag is always sent, so it is 0 when the caller never set it.
		builder.verify_flag(param.verifyFlag);
		// TextUtils.isEmpty is true for null and for "", so either leaves verify_msg unset; any
		// other text is sent UTF-8 encoded.
		if (!TextUtils.isEmpty(param.verifyMsg)){
			builder.verify_msg(ByteStringUtils.encodeUtf8(param.verifyMsg));
		}

		return builder.build().toByteArray();
	}

	@Override
	protected Result parseResponse(Param param, Message msg) {
		final Result result = new Result();
		try {
			//Rsp
			CreateSNSByGameOpenIDRsp rsp = WireHelper.wire().parseFrom(msg.payload, CreateSNSByGameOpenIDRsp.class);
			if (rsp != null && rsp.result != null) {
				result.resultCode = rsp.result;

				if (rsp.result != 0) {
					result.resultCode = rsp.result;
					// On a nonzero code the message shown comes from the server's rsp_wording, not
					// from a fixed string.
					result.errorMessage = ByteStringUtils.utf8OrEmpty(rsp.rsp_wording);
				} else {
					result.errorMsg = ByteStringUtils.utf8OrEmpty(rsp.rsp_wording);
					result.snsType = NumberUtils.getIntValue(rsp.sns_type);
					result.snsUuid = rsp.sns_uuid;
					// The boxed verify flag is read through NumberUtils.getIntValue, and
					// verifyUuid is stored as the response holds it.
					result.verifyFlag = NumberUtils.getIntValue(rsp.verify_flag);
					result.verifyUuid = rsp.verify_uuid;
					logInfo(String.format("[unpack] %s(%s). param = %s",
							result.resultCode, result.errorMessage,result));
				}
			} else {
				result.resultCode = -4;
				result.errorMessage = "服务异常";
			}

		} catch (Exception e) {
			// Logs the exception and still returns the result, with any fields set before the
			// failure.
			TLog.printStackTrace(e);
		}
		return result;
	}


	/**
	 * All fields go into the request; only verifyMsg is optional, and it is skipped when it is
	 * empty.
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

		/**
		 * 验证标志
		 */
		public int verifyFlag;

		/**
		 * 验证字符串
		 */
		public String verifyMsg;

		@Override
		public String toString() {
			// Prints only uuid, openid, area and platform, so the pack log does not show
			// verifyFlag or verifyMsg.
			return "Param{" +
					"uuid='" + uuid + '\'' +
					", game_openid='" + gameOpenid + '\'' +
					", area_id=" + areaId +
					", platType=" + platType +
					'}';
		}
	}


	/**
	 * The fields below errorMsg are filled only when the server code is 0 and otherwise stay 0 or
	 * null.
	 */
	public static class Result extends ProtocolResult {
		/**
		 * 服务器返回的提示语
		 */
		public String errorMsg;
		public int snsType;
		public String snsUuid;
		public String verifyUuid;
		public int verifyFlag;

		@Override
		public String toString() {
			return "Result{" +
					"errorMsg='" + errorMsg + '\'' +
					", snsType=" + snsType +
					", snsUuid='" + snsUuid + '\'' +
					", verify_uuid='" + verifyUuid + '\'' +
					", verify_flag=" + verifyFlag +
					'}';
		}
	}

}
