/*
 * Hosts a single CompetitionsFragment under a fixed title and passes the "id" intent extra on as
 * the fragment's "id" argument. initContentView uses the topicId that initPreMain reads, so
 * initPreMain has to run first.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;

public class CompetitionsActivity extends TitleBarActivity {

    private String topicId;

    @Override
    protected int getLayoutResId() {
        return R.layout.cf_activity;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        topicId = getIntent().getStringExtra("id");
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("赛事安排");
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        Fragment fragment = new CompetitionsFragment();
        Bundle args = new Bundle();
        // The bundle is attached before the id is put in. This still works because the fragment
        // keeps this same Bundle object.
        fragment.setArguments(args);
        args.putString("id", topicId);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.ll_content, fragment).commit();
    }
}
