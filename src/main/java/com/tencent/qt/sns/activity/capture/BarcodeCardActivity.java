/*
 * Shows a user's QR code card: the launching intent must carry non-empty uuid and uin extras or
 * the screen closes at once. The title depends on whether uuid equals the current session id, and
 * the card page address is built from both values and resolved through AppConfig.
 */
package com.tencent.qt.sns.activity.capture;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.config.AppConfig;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

public class BarcodeCardActivity extends TitleBarActivity {

    private static final String[] menuItems = new String[]{"分享二维码", "换个二维码样式", "保存到手机"};

    private String uuid;
    private String uin;
    private String barcodeUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.barcode_card;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // Runs first because updateTitle and loadBarcodeUrl both read the uuid and uin it stores.
        if (!parseIntent()) {
            finish();
            return;
        }
        updateTitle();
        loadBarcodeUrl();
    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        uuid = intent.getStringExtra("uuid");
        uin = intent.getStringExtra("uin");
        return !TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(uin);
    }

    private void updateTitle() {
        boolean isMe = AuthorizeSession.getInstance().getSessionId().equals(uuid);
        setTitle(isMe ? "我的掌盟二维码" : "二维码");
    }

    private void loadBarcodeUrl() {
        // Both values are inserted as given, with no URL encoding; for uuid u1 and uin 42 the
        // query becomes uuid=u1&uin=42.
        barcodeUrl = String.format("http://card.example/act/a20150805person/index.html?uuid=%s&uin=%s", uuid, uin);
        barcodeUrl = AppConfig.resolveUrl(barcodeUrl);
        TLog.log(logTag, "barcode :" + barcodeUrl);
    }
}
