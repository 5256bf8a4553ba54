/*
 * Shows one user's betting record under the title "TA的下注记录" by hosting a GuessUserFragment. start
 * puts the uuid into the intent; initContentView reads it, builds the fragment arguments through
 * GuessUserFragment.newArguments, and adds the fragment to ll_content. The remaining overrides
 * only call super.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.content.Intent;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;

/**
 * 用户竞猜活动界面。
 */
public class GuessUserBetsActivity extends TitleBarActivity {

    public static void start(Context context, String uuid) {

        Intent intent = new Intent(context, GuessUserBetsActivity.class);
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
	}

	@Override
	protected void initData() {
		super.initData ();

		setTitle ("TA的下注记录");
	}

    @Override
    protected int getLayoutResId() {
        return R.layout.cf_activity;
    }

    @Override
    protected void initContentView() {
        super.initContentView ();

        findViewById(R.id.ll_content).setBackgroundColor(getResources().getColor(R.color.normal_bg_color));

        // Null when the activity was started without the "uuid" extra; the value is passed on as
        // it is.
        String uuid = getIntent().getStringExtra("uuid");

        GuessUserFragment page = new GuessUserFragment();
        page.setArguments(GuessUserFragment.newArguments(uuid));

        getSupportFragmentManager().beginTransaction().add(R.id.ll_content, page).commit();
    }

	@Override
	protected void initTitleViewHeight() {
		super.initTitleViewHeight ();
	}

}
