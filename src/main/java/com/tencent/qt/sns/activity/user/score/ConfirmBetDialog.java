/*
 * Shows a dialog where the user confirms a bet on a goods item, displaying the goods name and the
 * game area the bet goes to. Each time it is shown it loads the areas or reuses the cached list,
 * and setAreas picks a default: the area id saved by CFUserUtil, or else the first area. The area
 * button opens CommonGameAreaPopupWindow with the current selection, and a confirmed pick there
 * replaces that selection. Confirm reports true with the selected area and leaves the dialog open;
 * cancel and close report false with null and then dismiss.
 */
package com.tencent.qt.sns.activity.user.score;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.datacenter.ex.loader.GameAreaLoadManager;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;

import java.util.List;

public class ConfirmBetDialog extends Dialog {
	private Activity activity;
	private TextView titleView;
	private TextView goodsNameView;
	private TextView roleNameView;

	private ConfirmBetDialog.OnClickListener clickListener;

	public interface OnClickListener {
		/**
		 * @param dialog 当前对话框
		 * @param isConfirmed 用户是否点击了确认按钮
		 * @param selectedArea 选择的游戏大区
		 */
		void onClick(Dialog dialog, boolean isConfirmed, GameAreaEx selectedArea);
	}
	
	private List<GameAreaEx> areas = null;
	private GameAreaEx selectedArea;
	/**
	 * Read only when the area button is pressed, so it can be changed after construction.
	 */
	private boolean darkTheme = false;

	public ConfirmBetDialog(Activity context, int layoutResId) {
		this(context, R.style.CfNoBorderDialogTheme, layoutResId);
	}

	public ConfirmBetDialog(Activity context) {
		this(context, R.style.CfNoBorderDialogTheme, R.layout.dialog_confirm_bet);
	}

	public ConfirmBetDialog(Activity context, int theme, int layoutResId) {
		super(context, theme);
		init(context, layoutResId);
	}

	public void setClickListener(ConfirmBetDialog.OnClickListener l) {
		clickListener = l;
	}

	public void setDarkTheme(boolean dark) {
		this.darkTheme = dark;
	}

	public void setGoodsName(String goodsName) {
		goodsNameView.setText(goodsName);
	}

	/**
	 * The layout must contain every button id used here, because listeners are set on them without
	 * null checks.
	 */
	private void init(Activity activity, int layoutResId) {
		this.activity = activity;
		setContentView(layoutResId);
		titleView = (TextView) findViewById(R.id.title);
		Button okButton = (Button) this.findViewById(R.id.btn_confirm);
		Button cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		goodsNameView = (TextView) findViewById(R.id.tv_goods_name);
		roleNameView = (TextView) findViewById(R.id.tv_role_name);
		TextView areaButton = (TextView) findViewById(R.id.btn_choose_area);

		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCancelClicked();
			}
		});
		areaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonGameAreaPopupWindow popupWindow = null;
				if (darkTheme) {
					// The dark variant uses its own layout, and setDarkTheme(true) turns all item
					// text white.
					popupWindow = new CommonGameAreaPopupWindow(ConfirmBetDialog.this.activity, R.layout.popup_dark_game_area_list);
					popupWindow.setDarkTheme(true);
				} else {
					popupWindow = new CommonGameAreaPopupWindow(ConfirmBetDialog.this.activity);
				}
				// Passing the session id as the key means the popup saves the area under the same
				// key that setAreas later reads with getSavedAreaId.
				popupWindow.setAreaList(AuthorizeSession.getInstance().getSessionId(), areas);
				popupWindow.setOnSelectedListener(new CommonGameAreaPopupWindow.OnSelectedListener() {
					@Override
					public void onAreaSelected(boolean confirmed, GameAreaEx area) {
						if (confirmed) {
							setSelectedArea(area);
						}
						// Runs after every popup dismissal, confirmed or not, to bring this dialog
						// back up.
						show();
					}
				});
				// A null id lets the popup default to its first area.
				Integer areaId = selectedArea != null ? Integer.valueOf(selectedArea.areaId) : null;
				popupWindow.showWithSelection(roleNameView, areaId);
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does not dismiss; the listener decides whether the dialog closes.
				if (null != clickListener) {
					clickListener.onClick(ConfirmBetDialog.this, true, selectedArea);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancelClicked();
			}
		});

		// The show listener loads areas on every show.
		super.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				loadAreas();
			}
		});
	}

	private void onCancelClicked() {
		if (null != clickListener) {
			clickListener.onClick(ConfirmBetDialog.this, false, null);
		}
		dismiss();
	}
	
	protected void loadAreas() {
		// areas stays null until a load succeeds, so a failed load is retried on the next show.
		if (areas == null) {
			final GameAreaLoadManager loadManager = new GameAreaLoadManager(AuthorizeSession.getInstance().getSessionId());
			loadManager.loadAreas(new GameAreaLoadManager.LoaderCallback() {
				@Override
				public void onLoading(boolean isLoading) {
					showLoading(isLoading, "加载游戏大区");
				}
				@Override
				public void onResult(boolean succeeded, List<GameAreaEx> list) {
					// A failed load keeps the previous selection and shows no error here.
					if (succeeded && list != null) {
						setAreas(list);
					}
				}
				@Override
				public void onTimeout() {
				}
			});
		} else {
			setAreas(areas);
		}
	}
	
	private QTProgressDialog progressDialog = null;
	
	private void showLoading(boolean isLoading, String title) {
		if (isLoading) {
			if (progressDialog == null) {
				progressDialog = QTProgressDialog.showWithTimeout(activity, title, 20.0F);
			}
			if (progressDialog != null) {
				progressDialog.showWithAnimation();
			}
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	public void setAreas(List<GameAreaEx> areas) {
		// A null list keeps the previous areas and only shows an error dialog while this dialog is
		// visible.
		if (areas == null) {
			if (isShowing()) {
				UIUtil.showConfirmDialog(this.activity, "错误", "无游戏大区数据!", "关闭");
			}
			return;
		}
		this.areas = areas;
		// An existing selection is kept, which is why showing again after a popup pick does not
		// reset it.
		GameAreaEx area = (selectedArea != null) ? selectedArea : null;

		if (selectedArea == null && areas != null && areas.size() > 0) {
			String userId = AuthorizeSession.getInstance().getSessionId();
			// If no area is saved, -1 is the fallback; for example, saved id 5 with ids [3,5]
			// picks 5, and nothing saved picks 3.
			int areaId = CFUserUtil.getSavedAreaId(userId, -1);
			for (GameAreaEx e : areas) {
				if (e.areaId == areaId) {
					area = e; 
					break;
				}
			}
			if(area == null) {
				area = areas.get(0);
			}
		}
		// Reached only when the list is empty and nothing was selected.
		if (area == null) {
			if (isShowing()) {
				UIUtil.showConfirmDialog(this.activity, "错误", "无游戏大区数据!", "关闭");
			}
		} else {
			setSelectedArea(area);
		}
	}
	
	private void setSelectedArea(GameAreaEx area) {
		this.selectedArea = area;
		// The area name comes from CFUserUtil.getAreaName, not from area.areaName; a null nickname
		// yields text like "(name)".
		String nickName = area.nickName != null ? area.nickName : "";
		String name = CFUserUtil.getAreaName(area.areaId);
		String text = String.format("%s(%s)", nickName, name);
		roleNameView.setText(text);
	}
}
