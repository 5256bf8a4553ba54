/*
 * Base fragment that inflates an optional layout, which may be themed. It adds a single shared
 * progress dialog and a lazily created empty-state view laid over the fragment's root. The dialog
 * lives in one field: it is created on the first show and cleared on dismiss. ensureEmptyView
 * builds the empty view and adds it to the root ViewGroup the first time it is needed.
 * onDestroyView removes it again so a recreated root gets a fresh one.
 */
package com.tencent.component.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.base.FragmentEx;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.views.QTProgressDialog;

public class CFFragment extends FragmentEx {

	/**
	 * True once emptyView is a child of the current root. It is reset in onDestroyView, so the
	 * next root gets the view added again.
	 */
	private boolean emptyViewAdded;
	private QTProgressDialog progressDialog = null;
	protected EmptyView emptyView;

	/**
	 * A positive getThemeResId() inflates the layout with that theme. A layout id of 0 or -1 from
	 * getLayoutId() gives no view, and then neither onContentViewCreated nor
	 * setupContent runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (getThemeResId() > 0) {
			inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), getThemeResId()));
		}

		int contentRes = getLayoutId();
		if (contentRes != 0 && contentRes != -1) {
			View v = inflater.inflate(contentRes, container, false);
			onContentViewCreated(v);
			setupContent();
			return v;
		} else {
			return null;
		}
	}

	/**
	 * A positive style resource themes the inflated layout; 0 or below keeps the inflater's own
	 * theme.
	 */
	protected int getThemeResId(){
		return 0;
	}

	/**
	 * Layout inflated by onCreateView; both 0 and -1 mean the fragment has no view.
	 */
	protected int getLayoutId() {
		return 0;
	}

	/**
	 * Called right after inflation and before setupContent, with the root not yet attached to the
	 * container.
	 */
	protected void onContentViewCreated(View contentView){

	}

	protected void setupContent(){

	}
	

	/**
	 * An existing dialog is reused, so loadingText only applies when a new one is built. Empty or
	 * null text falls back to a built-in default. The 20 is handed to showWithTimeout as its
	 * timeout.
	 */
	public void showProgressDialog(String loadingText) {
		if (progressDialog == null) {
			if(TextUtils.isEmpty(loadingText)){
				loadingText = "拼命的加载中";
			}
			progressDialog = QTProgressDialog.showWithTimeout(getActivity(), loadingText, 20);
		}

		if (progressDialog != null) {
			progressDialog.showWithAnimation();
		}
	}

	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = QTProgressDialog.showWithTimeout(getActivity(), getString(R.string.loading_from_net), 20);
		}else{
			progressDialog.dismiss();
		}
		if (progressDialog != null) {
			progressDialog.showWithAnimation();
		}
	}

	/**
	 * Dropping the reference makes the next show call build a new dialog.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Adds the empty view over the whole root at most once. A root that is
	 * not a ViewGroup throws, which is caught and printed.
	 */
	protected void ensureEmptyView(){
		try {
			// The instance is kept across calls; only being added to the root is guarded by
			// emptyViewAdded.
			if(emptyView == null)
			{
				emptyView = new EmptyView(getActivity());				
			}
			
			if(!emptyViewAdded && getView() != null){
				((ViewGroup)getView()).addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				emptyViewAdded = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	protected void setEmptyHint(String hint){
		ensureEmptyView();
		if (emptyView != null) {
			emptyView.setHint(hint);
		}
	}
	
	/**
	 * Creates and attaches the empty view if needed before setting the action text and listener.
	 */
	protected void setEmptyAction(String actionText, View.OnClickListener actionClickListener){
		ensureEmptyView();
		if (emptyView != null) {
			emptyView.setActionView(actionText, actionClickListener);
		}
	}

	/**
	 * Unlike the setters, this does not create the empty view, so it does nothing before one
	 * exists.
	 */
	protected void showEmptyLoading(){
		if (emptyView != null) {
			emptyView.showActionView();
		}
	}

	protected void resetEmptyView(){
		if (emptyView != null) {
			emptyView.hideActionView();
		}
	}
	
	protected void showEmptyView() {
		ensureEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	protected void showEmptyText(String hintText) {
		ensureEmptyView();
		if (emptyView != null) {
			emptyView.showHint(hintText);
		}
	}

	/**
	 * Never creates the view, so hiding before any show is a no-op.
	 */
	protected void hideEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		try {
			// Reset happens only when both the empty view and the root still exist. If getView()
			// is already null, the flag and field keep their values.
			if (emptyView != null && getView() != null) {
				((ViewGroup)getView()).removeView(emptyView);
				emptyView = null;
				emptyViewAdded = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
}
