/*
 * Lets a calling fragment pick a single store item. start passes the list through the static
 * pendingItems and clears selectedItem before launching for a result. loadStoreItems uses
 * pendingItems once instead of the base loading, then clears it. Choosing an item stores it in the
 * static selectedItem, sets RESULT_OK and finishes; the result intent carries no data, so the
 * caller reads selectedItem.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qt.sns.ui.common.util.CommonCallback;

import java.util.ArrayList;
import java.util.List;

public class BaikeSelectActivity extends BaikeActivity {

	public static StoreItem selectedItem = null;
	public static List<StoreItem> pendingItems = null;
	
	public static void start(Fragment fragment, List<StoreItem> items, String category, int request) {
		
		// Cleared so that a cancelled pick does not leave a selection from an earlier launch.
		selectedItem = null;
		
		pendingItems = items;
		
		Intent it = new Intent(fragment.getActivity(), BaikeSelectActivity.class);
		if (category != null)
			it.putExtra("DEFAULT_CATEGORY", category);
		
		fragment.startActivityForResult(it, request);
	}

	@Override
	public void initContentView() {
		super.initContentView();
	}
	
	@Override
	protected void onPrepare(Bundle bundle) {
		super.onPrepare(bundle);
		
    	this.getWindow().setSoftInputMode(
                  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	
    	// Stays null when start passed no category.
    	this.categoryFilter = this.getIntent().getStringExtra("DEFAULT_CATEGORY");
	}
	
	@Override
	protected List<Fragment> createFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();

		baikeFragment = new BaikeFragment();

		fragments.add(baikeFragment);
		
		// Selecting an item ends the activity at once with RESULT_OK.
		baikeFragment.setOnWeaponItemSelectListener(new BaikePageFragment.OnWeaponItemSelectListener() {
			
			@Override
			public void onItemSelected(StoreItem item) {

				selectedItem = item;
				
				BaikeSelectActivity.this.setResult(Activity.RESULT_OK);
				BaikeSelectActivity.this.finish();
				
			}
		});
		
		return fragments;
	}
	
    @Override
    protected void initData() {
    	super.initData();
    	
    	this.setTitle("选择武器");
    	
    	this.compareLayout.setVisibility(View.GONE);

    }
    
    @Override
    protected void loadStoreItems(CommonCallback<Boolean> callback) {
    	
    	// pendingItems is used only once: it is nulled after use, so any later call loads through
    	// the base class.
    	if (pendingItems != null)
    	{
    		this.storeItems = pendingItems;
    		
            this.refreshList();
            
            pendingItems = null;
            
            if (callback != null)
            	callback.onResult(true, true);
    	}
    	else
    	{
    		super.loadStoreItems(callback);
    	}

    }

}
