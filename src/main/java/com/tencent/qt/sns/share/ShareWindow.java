/*
 * Bottom-anchored, full-width dialog that shows share targets in a 4-column grid with a cancel
 * button. The constructor inflates the layout, builds the four default targets (types 1 to 4),
 * gives a copy to the adapter and wires in the caller's item-click handler. The add*Item methods
 * then append types 5, 6 and 7 to both the list and the adapter. The caller looks up getShareItems
 * by the tapped position to learn the type.
 */
package com.tencent.qt.sns.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.tencent.qt.sns.R;

import java.util.ArrayList;
import java.util.List;

public class ShareWindow extends Dialog {

	private GridView gridView;

	private List<ShareInfo> shareItems;

	private ShareItemGridAdapter adapter;


	public ShareWindow(Activity activity, AdapterView.OnItemClickListener clickHandler) {
		super(activity, R.style.CfNoBorderDialogTheme);
		
		// This must come before the findViewById calls, which look up views in this content.
		setContentView(R.layout.view_share_list_black);
		gridView = (GridView) findViewById(R.id.share_item_grid);

		Button cancel = (Button) findViewById(R.id.share_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissWindow();
			}
		});

		// This must run before adapter.setItems, which ignores a null list.
		createDefaultItems();

		adapter = new ShareItemGridAdapter(activity, 4);
		gridView.setAdapter(adapter);
		gridView.setNumColumns(4);
		// The adapter keeps its own copy, so later additions must go to both lists to keep
		// positions matching.
		adapter.setItems(shareItems);
		adapter.onGridAttached(gridView);
		gridView.setOnItemClickListener(clickHandler);

		applyWindowLayout();
	}

	public void setDialogTitle(String string) {
		
	}

	public List<ShareInfo> getShareItems() {
		return shareItems;
	}

	private void applyWindowLayout() {

		Window window = getWindow();
		View dectView = window.getDecorView();
		dectView.setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		params.dimAmount = 0.8f;

		window.setAttributes(params);
	}

	/**
	 * 关闭分享窗口
	 */
	public void dismissWindow() {
		
		dismiss();
	}

	/**
	 * 打开分享窗口
	 */
	public void showWindow() {
		show();
	}

	public void addSaveItem(String name, int iconRes) {
		if (adapter != null){
			try {
				ShareInfo info = new ShareInfo();
				info.setTitle(name);
				info.setIconRes(iconRes);
				info.setType(5);
				// Adding to both the list and the adapter keeps this cell's grid position equal to
				// its index in getShareItems. Extra items appear in the order the add methods are
				// called.
				shareItems.add(info);

				adapter.addItem(info);
				adapter.onGridAttached(gridView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void addCollectItem(String name, int iconRes) {
		if (adapter != null){
			try {
				ShareInfo info = new ShareInfo();
				info.setTitle(name);
				info.setIconRes(iconRes);
				info.setType(6);
				shareItems.add(info);

				adapter.addItem(info);
				adapter.onGridAttached(gridView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void addCopyLinkItem(String name, int iconRes) {
		if (adapter != null){
			try {
				ShareInfo info = new ShareInfo();
				info.setTitle(name);
				info.setIconRes(iconRes);
				info.setType(7);
				shareItems.add(info);

				adapter.addItem(info);
				adapter.onGridAttached(gridView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The order here sets the grid order: QQ, QQ空间, 朋友圈 and 微信好友 at positions 0 to 3, with types
	 * 1, 2, 3 and 4.
	 */
	private void createDefaultItems() {
		shareItems = new ArrayList<ShareInfo>();

		ShareInfo qzone = new ShareInfo();
		qzone.setTitle("QQ");
		qzone.setIconRes(R.drawable.share_qq_icon_selector);
		qzone.setType(1);
		shareItems.add(qzone);

		qzone = new ShareInfo();
		qzone.setTitle("QQ空间");
		qzone.setIconRes(R.drawable.share_qq_zone_icon_selector);
		qzone.setType(2);
		shareItems.add(qzone);

		ShareInfo momentsFriends = new ShareInfo();
		momentsFriends.setTitle("朋友圈");
		momentsFriends.setIconRes(R.drawable.share_friends_icon_selector);
		momentsFriends.setType(3);
		shareItems.add(momentsFriends);

		ShareInfo weixin = new ShareInfo();
		weixin.setTitle("微信好友");
		weixin.setIconRes(R.drawable.share_weixin_icon_selector);
		weixin.setType(4);
		shareItems.add(weixin);
	}
}
