/*
 * Hosts an ImageNewsFragment for one image-news channel. launch packs the id, title and type into
 * intent extras, and initPreMain reads them back. initData puts the title in the title bar.
 * initContentView copies the three values into the fragment's arguments and adds the fragment to
 * the ll_content container.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;

public class ImageNewsActivity extends TitleBarActivity {
    private String newsId;
    private String newsTitle;
    private int newsType;

    /**
     * The extra keys written here must match the ones initPreMain reads.
     */
    public static void launch(Context context, String newsId, String newsTitle, int newsType) {
        Intent intent = new Intent(context, ImageNewsActivity.class);
        intent.putExtra("id", newsId);
        intent.putExtra("title", newsTitle);
        intent.putExtra("type", newsType);
        context.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        newsId = getIntent().getStringExtra("id");
        newsTitle = getIntent().getStringExtra("title");
        // A missing type extra falls back to 1, while the fragment's own default for a missing
        // type is 0.
        newsType = getIntent().getIntExtra("type", 1);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle(newsTitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cf_activity;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        Fragment mChannelFragment = new ImageNewsFragment();
        Bundle bundle = new Bundle();
        mChannelFragment.setArguments(bundle);
        // These keys ("id", "type", "title") are the ones the fragment reads from its arguments in
        // setupContent.
        bundle.putString("id", newsId);
        bundle.putInt("type", newsType);
        bundle.putString("title", newsTitle);
        getSupportFragmentManager().beginTransaction().add(R.id.ll_content, mChannelFragment).commit();
    }
}
