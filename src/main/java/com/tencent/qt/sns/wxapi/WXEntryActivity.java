/*
 * Receives callbacks from the WeChat SDK. onCreate hands the launching intent to an IWXAPI, which
 * calls back onReq for requests sent from WeChat or onResp for results of earlier calls such as
 * login or share. A request of type 4 opens LaunchActivity with the message's extInfo as its data
 * URI. A login response is posted on NotificationCenter under "wx_login_event". Both callbacks end
 * by finishing this activity with no transition, so it never stays on screen.
 */
package com.tencent.qt.sns.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.ui.common.util.UIUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("掌上穿越火线");
        // Zero animations here and before each finish keep this pass-through screen from flashing.
        overridePendingTransition(0, 0);

        // An exception from creating the API or reading the intent is only printed; the activity
        // then stays open, since finish runs only from the two callbacks.
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        TLog.info("WXEntryActivity", "onReq");
        switch (req.getType()) {
            // The code treats type 4 as a ShowMessageFromWX request whose media object is a
            // WXAppExtendObject; the casts throw if the request is of any other kind.
            case 4:
                // message from WeChat carrying the app's extInfo
                launchWithExtInfo(((WXAppExtendObject) ((ShowMessageFromWX.Req) req).message.mediaObject).extInfo);
                break;
            default:
                break;
        }

        overridePendingTransition(0, 0);
        finish();
    }

    private void launchWithExtInfo(String extInfo) {
        TLog.info("WXEntryActivity", String.format("extInfo=%s", extInfo));
        // Null or empty extInfo opens nothing; onReq still finishes the activity afterwards.
        if (TextUtils.isEmpty(extInfo)) {
            return;
        }
        Uri data = Uri.parse(extInfo);
        Intent intent = new Intent(this, LaunchActivity.class);
        if (data != null) {
            intent.setData(data);
        }
        startActivity(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        String result = null;
        // Only a SendAuth response counts as a login. It is posted before the error switch, so
        // login listeners see every outcome, including failures.
        boolean isLoginReq = resp instanceof SendAuth.Resp;
        if (isLoginReq) {
            SendAuth.Resp rsp = (SendAuth.Resp) resp;
            TLog.info("WXEntryActivity", "rsp:" + rsp);
            postLoginEvent(rsp);
        }

        TLog.info("WXEntryActivity", "onResp:" + resp.errCode + ", isLoginReq:" + isLoginReq);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                break;
            // On user cancel a fresh SendAuth.Resp carrying only the cancel code is posted,
            // whatever kind of response was cancelled; a cancelled login therefore reaches
            // listeners twice, once with the full response and once with this one.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = null;
                SendAuth.Resp cancelResp = new SendAuth.Resp();
                cancelResp.errCode = resp.errCode;
                postLoginEvent(cancelResp);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "分享失败";
                break;
            default:
                result = "分享失败";
                break;
        }

        // The share result is toasted only for non-login responses; a cancel leaves result null,
        // so nothing is shown.
        if (!TextUtils.isEmpty(result) && !isLoginReq) {
            UIUtil.showToast(this, result, true);
        }

        overridePendingTransition(0, 0);
        finish();
    }

    protected void postLoginEvent(SendAuth.Resp resp) {
        NotificationCenter.getInstance().postEvent("wx_login_event", resp);
    }
}
