/*
 * Uploads the device's push token to the server together with the logged-in account. If the token
 * is already available, it is uploaded at once. Otherwise a background thread polls for it and
 * posts the upload back to the handler of the thread that called onAccountLogin. The account and
 * uuid fields hold the latest login and are read when the posted upload runs.
 */
package com.tencent.qtcf.xgpush;

import android.os.Handler;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.step.CFContext;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.tgp.network.ProtocolResult;

public class CFXgPushTokenHelper {
    private static final ALog.ALogger logger = new ALog.ALogger("CFXgPush", "CFXgPushTokenHelper");

    private String account;
    private String uuid;

    public void onAccountLogin(String account, String uuid) {
        this.account = account;
        this.uuid = uuid;
        String token = XGPushConfig.getToken(CFContext.getContext());
        if (!TextUtils.isEmpty(token)) {
            uploadToken(token, this.account, this.uuid);
        } else {
            fetchTokenAsync();
        }
    }

    private void fetchTokenAsync() {
        // Bound to the calling thread's Looper, so onAccountLogin must run on a thread that has
        // one; the upload later runs on that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String token = waitForToken();
                if (!TextUtils.isEmpty(token)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the fields when it runs, so a login that happens while polling
                            // sends the newer account and uuid.
                            uploadToken(token, account, uuid);
                        }
                    });
                }
            }
        }).start();
    }

    private String waitForToken() {
        String token = XGPushConfig.getToken(CFContext.getContext());
        // Up to 25 retries of 200 ms each, about five seconds after the first check. If the token
        // is still empty, it is returned empty and nothing is uploaded.
        for (int i = 0; i < 25 && TextUtils.isEmpty(token); ++i) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            token = XGPushConfig.getToken(CFContext.getContext());
        }
        return token;
    }

    private void uploadToken(String token, String account, String uuid) {
            logger.info("start upload token to QTX, token=" + token + ", account=" + account
                    + ", uuid=" + uuid);
            UpdateXGTokenProtocol.Param param = new UpdateXGTokenProtocol.Param();
            param.account = account;
            param.uuid = uuid;
            param.token = token;
            param.clientType = 15;

            // The outcome is only logged; a failed upload is not retried.
            new UpdateXGTokenProtocol().request(param, new ProtocolCallback<ProtocolResult>() {
                @Override
                public void onSuccess(ProtocolResult result) {
                    logger.info("update token response: success");
                }

                @Override
                public void onFailure(int i, String s) {
                    logger.info("update token error: code=" + i);
                }
            });
    }
}
