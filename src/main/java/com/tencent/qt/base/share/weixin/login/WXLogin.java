/*
 * Keeps a single WXLogin and one shared WeChat IWXAPI, and starts WeChat authorization through
 * that API. getInstance stores the Context of its first caller, and getApi uses that context to
 * create and register the API on first use.
 */
package com.tencent.qt.base.share.weixin.login;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXLogin implements Login {

    private static WXLogin instance;
    Context context;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private static IWXAPI api;

    /**
     * Synchronized and rechecks null, so two threads racing on the first call still create and
     * register only one API.
     */
    private static synchronized void initApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
            // 将应用的ID注册到微信
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    public IWXAPI getApi() {
        if (api == null) {
            initApi(context);
        }
        return api;
    }

    protected WXLogin(Context context) {
        this.context = context;
    }

    private synchronized static void createInstance(Context context) {
        if (instance == null) {
            instance = new WXLogin(context);
        }
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static WXLogin getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }

        return instance;
    }

    // 通过这个登录鉴权获取 token
    public boolean login(ShareLoginListener loginListener) {
        // Asks for the snsapi_userinfo scope; the returned boolean only tells whether sendReq
        // handed the request to WeChat, and the authorization result does not come back through
        // this method.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        return getApi().sendReq(req);
    }
}
