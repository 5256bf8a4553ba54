/*
 * Fetches the VIP status and VIP details of one uuid and caches them as a CFVipUser. Both stored
 * bytes (parseData) and network payloads (parseResponse) are decoded by parseUser. toBytes returns
 * the given bytes without encoding the user, and the Context constructor ignores its context.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserVipReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserVipRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoaderEx;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.qt.sns.profile.QTWire;

public class CFVipUserLoader extends ProxyDataLoaderEx {

	private final String uuid;
	
	@Override
	protected Object parseData(byte[] bytes) {
		return parseUser(bytes);
	}
	
	@Override
	protected byte[] toBytes(Object data, byte[] bytes) {
		// encodeUser returns the incoming bytes unchanged, so the CFVipUser itself is not
		// serialized.
		return encodeUser((CFVipUser)data, bytes);
	}
	
	public CFVipUserLoader(Context context, String uuid) {
		super();
		this.uuid = uuid;
	}

	public CFVipUserLoader(String uuid) {
		super();
		this.uuid = uuid;
	}

	protected byte[] encodeUser(CFVipUser cfVipUser, byte[] bytes) {
		return bytes;
	}

	protected CFVipUser parseUser(byte[] bytes) {
		try {
			QueryCFUserVipRes response = QTWire.getWire().parseFrom(bytes, QueryCFUserVipRes.class);
			// A missing result counts as 1, so only an explicit 0 builds a user; any other code or
			// a parse exception gives null.
			switch (Wire.get(response.result, 1).intValue()) {
				case 0: {
					
					CFVipUser user = new CFVipUser();
					// Only the exact string "yes" marks a VIP; null or any other value leaves
					// isVip false and the remaining fields at their defaults.
					user.isVip = "yes".equals(response.isvip);
					if (user.isVip) {
						user.days = response.days;
						// The expire string is parsed with the "yyyy-MM-dd" pattern through
						// DateUtil.
						user.expireDate = DateUtil.parse(response.expire, "yyyy-MM-dd");
						user.grow = response.grow;
						user.lastLevelPoint = response.lastlevelpoint;
						user.level = response.level;
						user.nextLevelPoint = response.nextlevelpoint;
						user.point = response.point;
						user.pointRank = response.pointrank;
					}
					return user;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected String getStorageKey() {
		// One key per uuid, so every loader for the same uuid shares stored data.
		return "CFVipUserLoader_" + uuid;
	}
	
	@Override
	protected DataLoader.ResultType parseResponse(Message message, int requestType) {
		try {
			if (cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_VIP.getValue() == message.subcmd) {
				CFVipUser user = parseUser(message.payload);
				// A null user leaves the cache unchanged, yet a matching subcmd still reports
				// LOAD_SUCCESS.
				if (user != null) setCachedData(user);
				return DataLoader.ResultType.LOAD_SUCCESS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DataLoader.ResultType.LOAD_ERROR;
	}

	@Override
	protected void loadRemote() {
		QueryCFUserVipReq.Builder builder = new QueryCFUserVipReq.Builder();
		// Only the uuid is sent; this query takes no area.
		builder.uuid(uuid);
		sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_VIP.getValue(), 
				builder.build().toByteArray());
	}
}
