/*
 * Drives a guide overlay on an activity, made of a full-width popup and a small tips dialog. The
 * popup's root layout punches circular or rectangular holes and has its own button. The dialog
 * shows text and a confirm button near the bottom of the screen. The dialog is built in the
 * constructor, so its setters work straight away. The popup is built lazily by getPopupWindow on
 * the first call that needs it and is reused after that. Every popup-related method calls
 * getPopupWindow first, so holes and listeners can be set before or after showPopup.
 */
package com.tencent.qtcf.grabzone.mission;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.grabzone.DialogFactory;
import com.tencent.qtcf.punch.PunchLayout;
import com.tencent.qtcf.step.CFContext;
import com.tencent.wegame.common.activity.StatusBarHelper;

public class MissionCling {

	private Activity activity;
	/** 弹出框 */
	private PopupWindow popupWindow;

	private CommonDialog dialog;
	/** 挖孔layout */
	private PunchLayout punchLayout;
	/** 打开按钮 */
	private Button button;
	/** 内容提醒的view */
	private TextView contentText;
	private View confirmButton;

	public MissionCling(Activity activity) {
		this.activity = activity;
		// init view
		initDialog();
	}

	/**
	 * 获取浮层
	 *
	 * @return PopupWindow
	 */
	private PopupWindow getPopupWindow() {
		// 初始化popupWindow
		if (popupWindow == null) {
			// The root is cast to PunchLayout below, so the cling_zone root must be a PunchLayout.
			// The params cast also requires button1 to sit directly inside a RelativeLayout.
			View view = LayoutInflater.from(activity).inflate(R.layout.cling_zone, null);
			popupWindow = createPopupWindow(view);
			button = (Button) popupWindow.getContentView().findViewById(R.id.button1);

			// 根据是否支持状态栏设置topmargin，否则会影响到按钮的位置
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
			if (StatusBarHelper.isSupportStatusBar()) {
				params.topMargin = DeviceManager.dpToPx(CFContext.getContext(), 30.0F);
			} else {
				params.topMargin = DeviceManager.dpToPx(CFContext.getContext(), 5.0F);
			}

			// punchLayout and button are assigned only in this branch, which is why showPunch,
			// showPunchRect and setButtonClickListener call getPopupWindow before touching them.
			punchLayout = (PunchLayout) view;
		}
		return popupWindow;
	}

	/**
	 * 获取窗体
	 */
	private void initDialog() {
		// Created once with empty text, which setContent replaces later. The bottom-centre gravity
		// and the offset (0, 150) are defaults that setDialogGravity and setDialogSize can change.
		dialog = DialogFactory.createLittleTipsDialog((Context) activity, (CharSequence) "");
		dialog.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialog.setOffset(0, 150);
		dialog.setCancelable(false);
		// These views are looked up in the dialog, not in the popup, so this button1 is a
		// different view from the popup's button1.
		confirmButton = dialog.findViewById(R.id.button1);
		contentText = (TextView) dialog.findViewById(R.id.content);
	}

	/**
	 * 创建浮层
	 *
	 * @param view
	 * @return PopupWindow
	 */
	private PopupWindow createPopupWindow(View view) {
		PopupWindow window = null;
		View parent = activity.getWindow().findViewById(android.R.id.content);
		// The height is read once, when the popup is first built, so it matches the content view's
		// size at that moment and is not updated later.
		int height = parent.getHeight();
		// The final false makes the window non-focusable. Together with touchable on and outside
		// touches off, touches inside the popup reach the overlay's own views.
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT, height, false);
		window.setTouchable(true);
		window.setOutsideTouchable(false);
		return window;
	}

	/**
	 * 挖空圆
	 *
	 * @param centerX  圆心x
	 * @param centerY  圆心y
	 * @param radius   半径
	 * @param listener 挖空之外触摸事件
	 */
	public void showPunch(int centerX, int centerY, int radius, PunchLayout.OnPunchClickListener listener) {
		// 显示前，先判断一下popupwindow是否为null
		getPopupWindow();
		punchLayout.clear();
		punchLayout.setCirclePunchImage(0);
		punchLayout.addCircle(centerX, centerY, radius, listener);
	}

	/**
	 * 挖空矩形
	 *
	 * @param left     矩形左边的x坐标
	 * @param top      矩形上边的y坐标
	 * @param right    矩形右边的x坐标
	 * @param bottom   矩形下边的y坐标
	 * @param listener 挖空之外触摸事件
	 */
	public void showPunchRect(int left, int top, int right, int bottom, PunchLayout.OnPunchClickListener listener) {
		// 显示前，先判断一下popupwindow是否为null
		getPopupWindow();
		// Unlike showPunch, this does not call setCirclePunchImage before adding the shape.
		punchLayout.clear();
		punchLayout.addRect(left, top, right, bottom, listener);
	}

	/**
	 * 设置按钮事件
	 *
	 * @param listener
	 */
	public void setButtonClickListener(View.OnClickListener listener) {
		getPopupWindow();
		// Because the window is cached and reused, this listener stays in place across later
		// dismissPopup and showPopup calls.
		button.setOnClickListener(listener);
	}


	/**
	 * 设置提示内容的按钮事件
	 *
	 * @param listener
	 */
	public void setConfirmClickListener(View.OnClickListener listener) {
		// Works before any show, since the dialog and confirmButton are created in the
		// constructor.
		confirmButton.setOnClickListener(listener);
	}

	/**
	 * 设置内容
	 *
	 * @param content
	 */
	public void setContent(CharSequence content) {
		contentText.setText(content);
	}

	/**
	 * 设置窗口的位置
	 *
	 * @param gravity
	 */
	public void setDialogGravity(int gravity) {
		dialog.setGravity(gravity);
	}

	/**
	 * 设置窗口的偏移
	 *
	 * @param x
	 * @param y
	 */
	public void setDialogSize(int x, int y) {
		// Passes x and y to setOffset, the same call the constructor makes with (0, 150).
		dialog.setOffset(x, y);
	}

	/**
	 * 打开浮层
	 */
	public void showPopup() {
		getPopupWindow();
		showPopupWindow(popupWindow, activity);
	}


	/**
	 * 关闭浮层
	 */
	public void dismissPopup() {
		// The popup is lazy, so dismissing before the first showPopup does nothing. After dismiss
		// the cached window is kept, and showPopup shows that same window again.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 打开窗体
	 */
	public void showDialog() {
		dialog.show();
	}

	/**
	 * 关闭窗体
	 */
	public void hideDialog() {
		// The dialog object stays in its field, so a later showDialog shows the same instance with
		// its text and listener intact.
		dialog.hide();
	}

	private static void showPopupWindow(PopupWindow window, Activity activity) {
		Rect visibleRect = new Rect();
		View parent = activity.getWindow().findViewById(android.R.id.content);
		parent.getGlobalVisibleRect(visibleRect);
		// Anchors to the content view and uses its visible top as the y offset. For example, a
		// content area starting 75px down puts the popup's top at y=75, so the status bar area
		// stays uncovered.
		window.showAtLocation(parent, Gravity.TOP, 0, visibleRect.top);
	}
}
