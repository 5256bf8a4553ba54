/*
 * Shows a user's goods exchange history under the title "兑换记录" by hosting a
 * GuessUserExchangeListFragment. start puts the uuid into the intent. initPreMain copies it into
 * userUuid, and initContentView puts it into the fragment's argument bundle under "uuid" before
 * adding the fragment to ll_content.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;

/**
 * 一次竞猜：用户商品兑换历史
 */
public class GuessUserExchangeListActivity extends TitleBarActivity {

    /**
     * Set in initPreMain from the intent extra; initContentView reads it.
     */
    private String userUuid;

    public static void start(Context context, String uuid) {

        Intent intent = new Intent(context, GuessUserExchangeListActivity.class);
        intent.putExtra("uuid", uuid);

        context.startActivity(intent);
    }

	@Override
	protected void initLayout() {
		super.initLayout ();
	}

	@Override
	protected void initPreMain() {
		super.initPreMain ();

        userUuid = getIntent().getStringExtra("uuid");
	}

	@Override
	protected void initData() {
		super.initData ();
        setTitle("兑换记录");
	}

    @Override
    protected int getLayoutResId() {
        return R.layout.cf_activity;
    }

    @Override
    protected void initContentView() {
        super.initContentView ();

        Fragment page = new GuessUserExchangeListFragment();
        Bundle bundle = new Bundle();
        page.setArguments(bundle);

        // This writes into the same Bundle instance that setArguments was just given.
        bundle.putString("uuid", userUuid);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.ll_content, page)
                .commit();
    }
}
