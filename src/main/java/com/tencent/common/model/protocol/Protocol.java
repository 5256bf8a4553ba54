package com.tencent.common.model.protocol;

/**
 * 数据传递的模型协议  </br> 请求和响应要打包为一个原子,使用泛型来做标注
 */
public interface Protocol<Req, Rsp> {

	/**
	 * 协议类别 类似模型
	 */
	int getCategory();

	/**
	 * 协议码
	 */
	int getCode();
}
