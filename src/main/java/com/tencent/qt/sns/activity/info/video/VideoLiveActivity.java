/*
 * Hosts a single VideoPageFragment in the ll_content container under the title 热门直播. When the
 * activity is recreated, it reuses the fragment that the fragment manager restored. Otherwise it
 * creates one with type 9999999, the same value VideoNewsListLoader uses as its TYPE_HOME marker.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.VideoPageFragment;
import com.tencent.qt.sns.base.TitleBarActivity;

public class VideoLiveActivity extends TitleBarActivity {
    private VideoPageFragment fragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoLiveActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.cf_activity;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // After recreation the restored fragment is already attached, and adding another would
        // stack two lists in the container.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.ll_content);
        if (existing instanceof VideoPageFragment) {
            fragment = (VideoPageFragment) existing;
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        VideoPageFragment newFragment = new VideoPageFragment();
        Bundle bundle = new Bundle();
        // The same Bundle is set as arguments twice, and the type key is present either way.
        newFragment.setArguments(bundle);
        bundle.putInt("type", 9999999);
        newFragment.setArguments(bundle);
        fragment = newFragment;
        transaction.add(R.id.ll_content, fragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("热门直播");

    }
}
