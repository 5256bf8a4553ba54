/*
 * Fetches a user's display items for one area from the CF data proxy and caches the reply under
 * the uuid and area. The items in the reply are turned into PCWeaponItems keyed by their position,
 * which is the same map shape that CFSetUserShowWealthProtocol sends. Failures set resultCode to
 * -4 and leave the map empty.
 */
package com.tencent.qt.sns.mobile.v3.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMyShowWealthReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMyShowWealthRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponItem;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.HashMap;

public class CFUserShowWealthProtocol extends CacheProtocol<CFUserShowWealthProtocol.Param, CFUserShowWealthProtocol.Result> {

	public static class Param {
		public String uuid;
		public int areaId;

		@Override
		public String toString() {
			return "Param{" +
					"uuid='" + uuid + '\'' +
					", areaId=" + areaId +
					'}';
		}
	}

	public static class Result extends ProtocolResult {
		/**
		 * Starts empty, so error replies and replies with no items both yield an empty map rather
		 * than null.
		 */
		public HashMap<Integer, PCWeaponItem> propsInfoMap = new HashMap<Integer, PCWeaponItem>();

		@Override
		public String toString() {
			return "Result{" +
					"propsInfoMap=" + propsInfoMap +
					'}';
		}
	}

	@Override
	protected String getCacheKey(Param param) {
		// Example: the key joins the hex command and subcommand with the uuid and area, so each
		// user and area pair has one cache entry.
		return String.format("%04x_%02x_%s_%s", getCommand(), getSubCommand(), param.uuid, param.areaId);
	}

	@Override
	public int getCommand() {
		return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
	}

	@Override
	public int getSubCommand() {
		return cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_SHOWWEALTH.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		logInfo(String.format("[pack] param = %s", param));
		return new QueryMyShowWealthReq.Builder().uuid(ByteStringUtils.encodeUtf8(param.uuid)).area_id(param.areaId).build().toByteArray();
	}

	@Override
	protected Result parseResponse(Param param, Message result) {
		Result entity = new Result();
		try {
			QueryMyShowWealthRes rsp = WireHelper.getWire().parseFrom(result.payload, QueryMyShowWealthRes.class);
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
				// Null entries are skipped; if two entries share a pos, the later one replaces the
				// earlier in the map.
				if (!CollectionUtils.isEmpty(rsp.props_infos)) {
					for (QueryMyShowWealthRes.PropsInfo propsInfo : rsp.props_infos) {
						if (propsInfo != null) {
							PCWeaponItem item = new PCWeaponItem(propsInfo);
							entity.propsInfoMap.put(NumberUtils.getIntValue(propsInfo.pos), item);
						}
					}
				}
			}
		} catch (Exception e) {
			// When an exception occurs, it is logged and the items added so far stay in the map.
			TLog.printStackTrace(e);
		}
		logInfo(String.format("[unpack] %s(%s). param = %s", entity.resultCode, entity.errorMessage, entity));
		return entity;
	}
}
