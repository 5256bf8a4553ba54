/*
 * Screen for the copies of one warehouse item. start packs the item id, name and count into the
 * intent; initContentView reads them back and hosts a MobileWareHouseFragment built for that item.
 */
package com.tencent.qt.sns.mobile.warehouse;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;

public class MobileWareHouseDetailActivity extends TitleBarActivity {
    private long itemId;
    private String itemName;

    public static void start(Context context, long itemId, int itemNum, String itemName) {
        Intent intent = new Intent(context, MobileWareHouseDetailActivity.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("itemName", itemName);
        intent.putExtra("itemNum", itemNum);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cf_activity;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setupBackButton();
    }

    @Override
    public void initContentView() {
        super.initContentView();

        // A missing extra reads as -1, and any id of 0 or below calls finish.
        itemId = getIntent().getLongExtra("itemId", -1);
        if (itemId <= 0) {
            finish();
        }
        itemName = getIntent().getStringExtra("itemName");
        if (!TextUtils.isEmpty(itemName)) {
            setTitle(itemName);
        }
        int itemNum = getIntent().getIntExtra("itemNum", 0);

        MobileWareHouseFragment fragment = new MobileWareHouseFragment();
        // The long id is narrowed to int for the fragment's arguments.
        fragment.setArguments(MobileWareHouseFragment.createArguments((int) itemId, itemNum));
        getSupportFragmentManager().beginTransaction().add(R.id.ll_content, fragment).commit();
    }
}
