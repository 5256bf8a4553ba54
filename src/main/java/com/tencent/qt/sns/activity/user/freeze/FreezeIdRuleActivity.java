/*
 * Shows a titled screen with a block of rule text supplied by the caller. launch packs the title
 * and text into the starting intent as extras. initData reads them back, sets the screen title and
 * fills the rule text view.
 */
package com.tencent.qt.sns.activity.user.freeze;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;

/**
 * Description: 封号规则
 */
public class FreezeIdRuleActivity extends TitleBarActivity {

    /**
     * Both extras are optional; an empty title is replaced by the default rule title in initData.
     */
    public static void launch(Context context, String title, String str) {
        Intent intent = new Intent(context, FreezeIdRuleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", str);
        context.startActivity(intent);
    }

    @Override
    public void initContentView() {
        super.initContentView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_freeze_id_rule;
    }

    @Override
    protected void initData() {
        super.initData();

        final String title = getIntent().getStringExtra("title");
        final String content = getIntent().getStringExtra("content");

        // A missing or empty title gets the fixed default, while the content is shown exactly as
        // passed.
        if(TextUtils.isEmpty(title)){
            setTitle("封号规则");
        }else{
            setTitle(title);
        }

        ((TextView)findViewById(R.id.tv_rule)).setText(content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
