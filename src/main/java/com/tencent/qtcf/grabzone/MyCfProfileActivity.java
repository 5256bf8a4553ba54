/*
 * Shows the user's gold count and a one-time chest red point, and opens the footprint screen.
 * initData creates the MyCfInfoProfile. Each onResume then reads and clears a flag in shared
 * preferences for the red point and queries the user info again, so the gold text is refreshed
 * every time the screen returns. The query result arrives in cfInfoCallback, which updates the
 * text only on success. initData must run before onResume, because loadCfInfo uses the profile it
 * creates.
 */
package com.tencent.qtcf.grabzone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.grabzone.zonecontent.MyCfInfoProfile;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoError;

/**
 * Display CF info of a user.
 *
 */
public class MyCfProfileActivity extends TitleBarActivity {

    private TextView goldText;
    private View chestRedPoint;
    private MyCfInfoProfile cfInfoProfile;
    private MyCfInfoProfile.MyCfInfo cfInfo;

    private OnProtoMessagerListener<MyCfInfoProfile.MyCfInfo, Boolean> cfInfoCallback = new OnProtoMessagerListener<MyCfInfoProfile.MyCfInfo, Boolean>() {

        @Override
        public void onResult(Boolean result, MyCfInfoProfile.MyCfInfo info) {
            // On a false status or a null info the previous text is kept, so a failed refresh
            // leaves the last value on screen.
            if (result && info != null) {
                cfInfo = info;
                goldText.setText("金币: " + info.clipNum);
            }
        }

        @Override
        public void onError(ProtoError errorInfo) {
            // Errors are only logged; the gold text is not changed.
            TLog.e("MyCfProfileActivity", "my CF info response error: code=" + errorInfo.name());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mycfprofile;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        goldText = (TextView) findViewById(R.id.textView1);
        chestRedPoint = findViewById(R.id.chest_red_point);

        // Tapping footprints logs an analytics event and then opens MyFootprintActivity.
        findViewById(R.id.my_footprints).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MtaHelper.traceEvent("我的足迹点击");
                startActivity(new Intent(activity, MyFootprintActivity.class));
            }
        });

    }

    @Override
    protected void initData() {
        setTitle("占据点信息");
        initCfInfoProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the red point reflects the flag each time the screen comes
        // back.
        updateChestRedPoint();
        loadCfInfo();
    }

    // Shows the chest red point once for a newly opened chest and clears the flag.
    private void updateChestRedPoint() {
        SharedPreferences sharedPreferences = getSharedPreferences("chest_message", MODE_PRIVATE);
        boolean hasNewOpenedChest = sharedPreferences.getBoolean("has_new_opened_chest", false);
        if (hasNewOpenedChest) {
            // Clearing the flag as soon as it is read means the red point shows on only one resume
            // per newly opened chest.
            sharedPreferences.edit().putBoolean("has_new_opened_chest", false).commit();
        }
        chestRedPoint.setVisibility(hasNewOpenedChest ? View.VISIBLE : View.GONE);
    }

    private void initCfInfoProfile() {
        cfInfoProfile = new MyCfInfoProfile();
    }

    private void loadCfInfo() {
        // Takes the session id from AuthorizeSession, with the same area 0 and game number that
        // GrabzoneStore uses.
        cfInfoProfile.queryUserInfo(AuthorizeSession.getInstance().getSessionId(), 0, 2104833, cfInfoCallback);
    }
}
