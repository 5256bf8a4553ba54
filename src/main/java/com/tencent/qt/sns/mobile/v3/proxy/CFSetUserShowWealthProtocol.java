/*
 * Saves a user's chosen display items for one area through the CF data proxy, then reads back the
 * uuid and area id that the server echoes. Each map entry becomes one PropsInfo that carries its
 * display position. The image URL for each entry comes from item.getImageUrl(wealthType) unless
 * getExtra_info() supplies a non-empty value, which replaces it. As a BaseProtocol rather than a
 * CacheProtocol, it defines no cache key.
 */
package com.tencent.qt.sns.mobile.v3.proxy;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.SetMyShowWealthReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.SetMyShowWealthRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponItem;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CFSetUserShowWealthProtocol extends BaseProtocol<CFSetUserShowWealthProtocol.Param, CFSetUserShowWealthProtocol.Result> {

	public static class Param {
		public String uuid;
        public int areaId;
		/**
		 * Keys are the display positions sent as each PropsInfo's pos; null values are skipped.
		 */
		public HashMap<Integer, PCWeaponItem> weaponItemsMap;
		/**
		 * Used only to build the default image URL for each item.
		 */
		public int wealthType;

		@Override
		public String toString() {
			return "Param{" +
					"uuid='" + uuid + '\'' +
					", areaId=" + areaId +
					", weaponItemsMap=" + weaponItemsMap +
					", wealthType=" + wealthType +
					'}';
		}
	}

	public static class Result extends ProtocolResult {
		public String uuid;
		public int areaId;

		@Override
		public String toString() {
			return "Result{" +
					"uuid='" + uuid + '\'' +
					", areaId=" + areaId +
					'}';
		}
	}

	@Override
	public int getCommand() {
		return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
	}

	@Override
	public int getSubCommand() {
		return cf_data_proxy_subcmd.SUBCMD_SET_CF_USER_SHOWWEALTH.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		logInfo(String.format("[pack] param = %s", param));
		List<SetMyShowWealthReq.PropsInfo> propsInfoList = new ArrayList<>();
		// HashMap iteration order decides the order of the request list, so the server must rely
		// on each entry's pos rather than on its place in the list.
		for (Integer pos : param.weaponItemsMap.keySet()) {
			PCWeaponItem item = param.weaponItemsMap.get(pos);
			if (item != null) {
				// A non-empty extra_info replaces the computed image URL.
				String url = item.getImageUrl(param.wealthType);
				if(!TextUtils.isEmpty(item.getExtra_info()))
				{
					url = item.getExtra_info();
				}
				// The expire time is sent as a string built from the item's long value.
				propsInfoList.add(new SetMyShowWealthReq.PropsInfo(item.getId(),
						item.getCode(),
						pos,
						url,
						NumberUtils.longToString(item.getExpireTime())));
			}
		}

		// The uuid goes out as UTF-8 bytes, and the result is not cached.
		return new SetMyShowWealthReq.Builder().uuid(ByteStringUtils.encodeUtf8(param.uuid)).area_id(param.areaId)
				.props_infos(propsInfoList).build().toByteArray();
	}

	@Override
	protected Result parseResponse(Param param, Message result) {
		Result entity = new Result();
		try {
			SetMyShowWealthRes rsp = WireHelper.getWire().parseFrom(result.payload, SetMyShowWealthRes.class);
			// A missing reply or missing result code maps to -4 with an early return; a non-zero
			// result also maps to -4 but is logged first.
			if (rsp == null || rsp.result == null) {
				entity.resultCode = -4;
				entity.errorMessage = "服务异常";
				return entity;
			}
			if (rsp.result.intValue() != 0) {
				entity.resultCode = -4;
				entity.errorMessage = "get user show wealth fail";
				TLog.e(getLogTag(), "err:" + rsp.result);
			} else {
				entity.resultCode = rsp.result;
				entity.areaId = NumberUtils.getIntValue(rsp.area_id);
				// Returns an empty string when the echoed uuid is absent, so Result.uuid is not
				// left null on success.
				entity.uuid = ByteStringUtils.utf8OrEmpty(rsp.uuid);
			}
		} catch (Exception e) {
			TLog.printStackTrace(e);
		}
		logInfo(String.format("[unpack] %s(%s). param = %s", entity.resultCode, entity.errorMessage, entity));
		return entity;
	}
}
