/*
 * Protobuf enum of result codes where 0 is success and 1 to 3 are kinds of failure, the last
 * reporting a duplicated collector gift dispatch. getValue returns the code sent.
 */
package com.tencent.protocol.cfm_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

//返回错误码
public enum ret_code implements ProtoEnum {
	/**
	 * 返回正常
	 */
	RET_OK(0),
	
	/**
	 * 返回出错
	 */
	RET_ERROR(1),
	
	/**
	 * 没有数据
	 */
	RET_NODATA(2),
	
	/**
	 * 收藏家礼物重复派发
	 */
	RET_DISPATCH_COLLECTOR_GIFT_DUP(3);

		
	private ret_code(int value) {
		this.value = value;
	}
	
	private final int value;

	@Override
	public int getValue() {
		return value;
	}
}
