/*
 * Hosts MissionFragment in a plain fragment container under the title 我的荣誉.
 */
package com.tencent.qt.sns.activity.user.misson;

import android.support.v4.app.FragmentTransaction;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;

/**
 * 我的荣誉（任务）页面：承载 MissionFragment。
 */
public class MissionActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        setTitle("我的荣誉");
        // A fragment already in the container, as after the activity is recreated, is kept so a
        // second MissionFragment is not placed over it.
        if (getSupportFragmentManager().findFragmentById(R.id._fragment_container_) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id._fragment_container_, new MissionFragment());
            ft.commitAllowingStateLoss();
        }
    }
}
