/*
 * A static growth-rules screen that sets its layout and title and records one analytics event each
 * time its content is set up. CFNotVipActivity and CFVipActivity both open it from their title bar
 * buttons.
 */
package com.tencent.qt.sns.activity.user.vip;

import android.content.Context;
import android.content.Intent;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;

public class CFVipRuleActivity extends TitleBarActivity {
    public static void start(Context context){
        context.startActivity(new Intent(context, CFVipRuleActivity.class));
    }

    @Override
    public void initContentView() {
        super.initContentView();
        // Counts a view of the rules page.
        MtaHelper.traceEvent("VIP成长规则查看次数");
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
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cf_vip_rule;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("CFVIP成长规则");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
