// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), which cannot be had: the app's
// handle on WeChat. a() tells whether WeChat can be used.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Whether WeChat is there to take requests. */
	boolean a();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
