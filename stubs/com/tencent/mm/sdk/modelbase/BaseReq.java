// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), which cannot be had: a
// request between the app and WeChat, told apart by its type.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
