package com.tencent.tgp.network;

/***
 * 协议返回值基类
 */
public class ProtocolResult {
	/**
	 * 错误码
	 */
	public int resultCode = -1;
	
	/**
	 * 错误描述
	 */
	public String errorMessage = null;
	
	/**
	 * 成功逻辑
	 */
	public boolean isSuccess = false;
}
