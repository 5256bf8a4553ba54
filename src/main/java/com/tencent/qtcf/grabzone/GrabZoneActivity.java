/*
 * Hosts the grab-zone screen inside a title-bar activity. One placeholder container first holds a
 * LoadingFragment and is then replaced by a single, lazily created GrabZoneFragment.
 * currentFragment records which one belongs in the container, so onResume can commit it again when
 * it is not visible.
 */
package com.tencent.qtcf.grabzone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.GrabZoneFragment;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qtcf.grabzone.crazyzone.LoadingFragment;

public class GrabZoneActivity
		extends TitleBarActivity {

	private Fragment currentFragment;

	private FragmentManager fragmentManager;

	private GrabZoneFragment grabZoneFragment;


	@Override
	protected int getLayoutId() {
		return R.layout.place_holder_layout;
	}

	@Override
	protected void initData() {
		super.initData();
		setTitle("占据点");
		fragmentManager = this.getSupportFragmentManager();
		// The loading fragment goes in first. showGrabZoneFragment then swaps in the GrabZoneFragment.
		currentFragment = new LoadingFragment();
		fragmentManager.beginTransaction().replace(R.id.place_holder_view, currentFragment).commit();
		showGrabZoneFragment();
	}

	private void showGrabZoneFragment() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// currentFragment is set before the lifecycle check, so even when the commit is
				// skipped, onResume still knows which fragment to attach.
				currentFragment = getOrCreateGrabZoneFragment();
				// Committing a transaction on an activity that is finishing or destroyed can fail,
				// so the replace is skipped in that case.
				if (isFinishingOrDestroyed())return;
				fragmentManager.beginTransaction().replace(R.id.place_holder_view, currentFragment).commit();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any fragment that is not currently visible, such as one whose commit was skipped above,
		// is placed into the container again.
		if (currentFragment != null && !currentFragment.isVisible()){
			fragmentManager.beginTransaction().replace(R.id.place_holder_view, currentFragment).commit();
		}
	}


	private GrabZoneFragment getOrCreateGrabZoneFragment(){
		// Only one GrabZoneFragment exists per activity, so later calls reuse the same instance.
		if (grabZoneFragment == null){
			grabZoneFragment = new GrabZoneFragment();
		}
		return grabZoneFragment;
	}
}
