/*
 * Displays a scan result carried in the launching intent's data URI: the info query parameter is
 * shown in the result text view, and the screen closes when the URI is absent or info is empty.
 */
package com.tencent.qt.sns.activity.capture;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;

public class BarcodeResultActivity extends TitleBarActivity {

    private String resultInfo;

    @Override
    protected void initContentView() {
        super.initContentView();
        if (!parseIntent()) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.result)).setText(resultInfo);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("扫描结果");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.barcode_result;
    }

    private boolean parseIntent() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return false;
        }
        // getQueryParameter decodes the value, so an encoded info such as a%20b is shown as a b.
        resultInfo = uri.getQueryParameter("info");

        return !TextUtils.isEmpty(resultInfo);

    }
}
