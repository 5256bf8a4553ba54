/*
 * Builds the "About" screen. initData shows the app version and hides the welcome-page entry. It
 * also pulls tv_name upward with a density-scaled negative top margin. While the screen is
 * resumed, an UpdateManager handler is registered that keeps the new-version marker in step with
 * hasUpdate(). Tapping the version row asks UpdateDelegate to check for an update. The activity's
 * own onClick opens the user-agreement web page.
 */
package com.tencent.qt.sns.activity.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.main.UpdateDelegate;
import com.tencent.qt.sns.activity.welcome.CWelcomeActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.update.UpdateManager;

/**
 * 关于
 */
public class AboutUsActivity extends TitleBarActivity implements View.OnClickListener {
    private static final String TAG = null;
    /**
     * Created in initData and used only by startUpdate when the version row is tapped.
     */
    private UpdateDelegate updateDelegate;
    private UpdateManager updateManager ;

    /**
     * Shown only while UpdateManager reports an available update.
     */
    private View newSymbolView;// 新版本标志

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initData() {
        updateManager = CFContext.getUpdateManager();
        updateDelegate = new UpdateDelegate(this);

        RelativeLayout welcomeLayout = (RelativeLayout) findViewById(R.id.welcome);
        welcomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 启动欢迎页面
                CWelcomeActivity.start(AboutUsActivity.this, true);
            }
        });
        // The listener above is attached, but the row is hidden, so users cannot reach it.
        welcomeLayout.setVisibility(View.GONE);
        newSymbolView = findViewById(R.id.new_symbol);

        // 设置版本号
        TextView versionName = (TextView)findViewById(R.id.version_name);
        showVersion(versionName);
        TextView tv_name = (TextView)findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_name.getLayoutParams();
        // 420 × density / 3 equals 140 × density, which is −140dp in pixels. At density 3.0 that
        // is −420px, and at 2.0 it is −280px.
        params.topMargin = -1*(int)(420.0F*DeviceManager.getDensity(this)/3.0F);
        tv_name.setLayoutParams(params);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("关于");
    }

    private void showVersion(TextView textView) {
        try {
            PackageInfo pinfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            int versionCode = pinfo.versionCode;
            // %04d pads the code to at least four digits. For example, versionName "1.2.3" with
            // code 57 shows as "V1.2.3(0057)". Longer codes print in full.
            textView.setText("V"+versionName+"("+String.format("%04d", versionCode)+")");
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the text view keeps its layout text.
            Log.e(TAG, "System occurs error: " + e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The marker is refreshed before registering, because update events that fired while the
        // screen was paused were not received.
        updateNewVersionMarker();
        // Registration in onResume is paired with unregistration in onPause, so the handler only
        // touches views while the screen is in the foreground.
        updateManager.register(updateHandler);
    }

    private void updateNewVersionMarker() {
        if(updateManager.hasUpdate()){
            newSymbolView.setVisibility(View.VISIBLE);
        }else {
            newSymbolView.setVisibility(View.INVISIBLE);
        }

        // The listener is reattached on every refresh. Each call replaces the previous one, so one
        // tap still triggers a single check.
        findViewById(R.id.version_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate();
            }
        });

    }

    @Override
    public void onPause() {
        updateManager.unregister(updateHandler);
        super.onPause();
    }

    /**
     * Only UPDATE_INFO events refresh the marker. Every other event type is ignored.
     */
    private UpdateManager.UpdateEventHandler updateHandler = new UpdateManager.UpdateEventHandler() {
        @Override
        protected void onUpdateEvent(UpdateManager.UpdateEvent event) {
            if (event == UpdateManager.UpdateEvent.UPDATE_INFO) {
                updateNewVersionMarker();
            }
        }
    };

    private void startUpdate() {
        updateDelegate.checkUpdate();
    }

    @Override
    public void onClick(View v) {
        // Opens the user-agreement page in the app's web view, titled "用户协议".
        WebUtils.openWebPage(this,"http://app.example/mobile/gamecircle_license.html", "用户协议");
    }
}
