/*
 * Hosts a single fragment whose class arrives as the FRAGMENT_CLASS intent extra, optionally
 * titled from the TITLE extra. All intent extras are forwarded to the fragment as its arguments.
 */
package com.tencent.qt.qtl.mvp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tencent.gpcd.framework.lol.R;
import com.tencent.qt.qtl.activity.LolActivity;

public class SimplePageableActivity extends LolActivity {
    protected static String activityTag = "SimplePageableActivity";
    protected static String fragmentClassExtra = "FRAGMENT_CLASS";
    protected static String titleExtra = "TITLE";

    protected Class getFragmentClass() {
        // The extra must be a Class; a missing extra yields null, which createFragment cannot
        // instantiate.
        return (Class) getIntent().getSerializableExtra(fragmentClassExtra);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        if(getIntent().getSerializableExtra(titleExtra) != null){
            setTitle((String)getIntent().getSerializableExtra(titleExtra));
        }
        showBackButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_pageable_activity;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so adding
        // another would duplicate it.
        if (fragmentManager.findFragmentById(R.id.result_container) != null) {
            return;
        }

        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        Fragment fragment = SimplePageableFragment.createFragment(this, getFragmentClass(), getIntent().getExtras());
        fragTransaction.add(R.id.result_container, fragment);
        fragTransaction.commit();
    }
}
