/*
 * Shows a dialog where the user picks one game area from a list, and loads that list through
 * GameAreaLoadManager when none was supplied. showWithSelection closes any open dialog, then loads
 * or reuses the list and builds a new dialog with createDialog. The adapter moves the preselected
 * area to the top and highlights the current selection. Row taps update the shared selectedAreaId
 * and the dialog's own choice. When the dialog is dismissed, the chosen area is saved with
 * CFUserUtil under userKey and passed to the listener, together with whether the confirm button
 * closed it.
 */
package com.tencent.qt.sns.activity.user.score;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.datacenter.ex.loader.GameAreaLoadManager;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapterEx;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.grabzone.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 游戏大区选择弹窗
 */
public class CommonGameAreaPopupWindow {
	
	private Activity activity;
	private List<GameAreaEx> areas = null;
	private String userKey = null;
	private OnSelectedListener selectedListener;
	/**
	 * Set by the confirm button just before it dismisses the dialog, then read and cleared by the
	 * dismiss listener, so the listener can tell a confirmed close from any other.
	 */
	private boolean confirmed = false;
	
	/**
	 * Null means no area was given, and createDialog then uses the first area in the list; the
	 * adapter also reads this value while binding rows.
	 */
	private Integer selectedAreaId;
	
	/**
	 * Inflated by createDialog, so a replacement layout must contain the list view, the confirm
	 * button and, when a title is set, the title view.
	 */
	private int popupLayoutId = R.layout.popup_common_game_area_list;
	private int selectedColorRes = R.color.word_gray;
	private int normalColorRes = R.color.word_gray_light;
	private int emptyColorRes = R.color.battle_mode_line_color;
	
	private String title;
	
	public interface OnSelectedListener {
		void onAreaSelected(boolean confirmed, GameAreaEx area);
	}

	public CommonGameAreaPopupWindow(Activity activity) {
		this.activity = activity;
	}

	public CommonGameAreaPopupWindow(Activity activity, String title) {
		this.activity = activity;
		this.title = title;
	}

	/**
	 * A custom layout replaces the default one; the title stays null, so the layout's title view
	 * keeps its own text.
	 */
	public CommonGameAreaPopupWindow(Activity activity, int resId) {
		this.activity = activity;
		this.popupLayoutId = resId;
	}

	/**
	 * userKey is the key that the chosen area is saved under with CFUserUtil.saveSelectedArea when
	 * the dialog closes.
	 */
	public void setAreaList(String userKey, List<GameAreaEx> areas) {
		this.areas = areas;
		this.userKey = userKey;
	}
	
	/**
	 * Passing false keeps the current colors; it does not restore the defaults.
	 */
	public void setDarkTheme(boolean isDark) {
		if (isDark) {
			emptyColorRes = R.color.white;
			normalColorRes = R.color.white;
			selectedColorRes = R.color.white;
		}
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		this.selectedListener = listener;
	}

	public void show(View anchorView) {
		showWithSelection(anchorView, null);
	}

	private QTProgressDialog progressDialog = null;
	private CommonDialog dialog = null;

	/**
	 * A null areaId selects the first area. With no cached list, the dialog appears only after a
	 * successful load; a failure, a null list, a finishing activity or a timeout shows nothing
	 * once the progress dialog goes away.
	 */
	public void showWithSelection(final View anchorView, Integer areaId) {
		selectedAreaId = areaId;
		dismissDialog();

		if (areas == null) {
			final GameAreaLoadManager loadManager = new GameAreaLoadManager(
					AuthorizeSession.getInstance().getSessionId());
			loadManager.loadAreas(new GameAreaLoadManager.LoaderCallback() {
				@Override
				public void onLoading(boolean isLoading) {
					showLoading(isLoading, "加载游戏大区");
				}

				@Override
				public void onResult(boolean succeeded, final List<GameAreaEx> list) {
					if (!succeeded || list == null || activity == null || activity.isFinishing()) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Caches the loaded list so later calls skip the loader.
							areas = list;
							CommonDialog dialog = createDialog(anchorView, areas);
							if (dialog != null) {
								dialog.show();
							}
						}
					});
				}

				@Override
				public void onTimeout() {
				}
			});
		} else {
			CommonDialog dialog = createDialog(anchorView, areas);
			if (dialog != null) {
				dialog.show();
			}
		}
	}

	/**
	 * Keeps one progress dialog for the whole load; the false call dismisses it and clears the
	 * field, so the next load creates a new one.
	 */
	private void showLoading(boolean isLoading, String title) {
		if (isLoading) {
			if (progressDialog == null) {
				progressDialog = QTProgressDialog.showWithTimeout(
						activity, title, 20.0F);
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

	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Returns null only for a null list; otherwise it also stores the dialog in the field so that
	 * dismissDialog and the confirm button can close it.
	 */
	private CommonDialog createDialog(final View anchorView, final List<GameAreaEx> list) {
		if (list == null) {
			return null;
		}
		View rootView = activity.getLayoutInflater().inflate(popupLayoutId, null);
		ListView listView = (ListView) rootView.findViewById(R.id.gamecard_area_listview);
		if (!TextUtils.isEmpty(title)) {
			TextView t = (TextView) rootView.findViewById(R.id.tv_title);
			t.setText(title);
		}
		rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmed = true;
				dismissDialog();
			}
		});

		// Must run before updateItems, so the default first area is the one highlighted and moved
		// to the top.
		if (selectedAreaId == null && list != null && list.size() > 0) {
			selectedAreaId = list.get(0).areaId;
		}
		// A one-element array lets the click and dismiss listeners share and change this dialog's
		// choice; the dismiss listener reads this copy, not the field.
		final Integer[] chosenAreaId = {selectedAreaId};
		final GameAreaAdapter adapter = new GameAreaAdapter();
		adapter.updateItems(list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				GameAreaEx areaEx = adapter.getItem(i);
				selectedAreaId = areaEx.areaId;
				chosenAreaId[0] = areaEx.areaId;
				// Rebinds the rows so the highlight moves to the tapped area.
				adapter.notifyDataSetChanged();
			}
		});

		dialog = new CommonDialog(activity);
		dialog.setContentView(rootView);
		dialog.setDimAmount(0.5f);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Read before clearing, because the flag is shared by every dialog this window
				// creates.
				boolean wasConfirmed = confirmed;
				confirmed = false;
				// The selection is saved even when confirm was not pressed; only the flag passed
				// to the listener differs.
				if (list == null || chosenAreaId[0] == null) {
					return;
				}
				for (GameAreaEx area : list) {
					// chosenAreaId[0] is known to be non-null here, so unboxing cannot throw. Every
					// area with a matching id is saved and reported.
					if (area.areaId ==chosenAreaId[0]) {
						CFUserUtil.saveSelectedArea(userKey, area);
						if (selectedListener != null) {
							selectedListener.onAreaSelected(wasConfirmed, area);
						}
					}
				}
			}
		});
		return dialog;
	}
	
	private class GameAreaAdapter extends ListAdapterEx<PopupViewItemViewHolder, GameAreaEx> {

		/**
		 * Builds a new list and leaves the input unchanged; for example, ids [3,5,7] with
		 * selection 5 become [5,3,7].
		 */
		public void updateItems(List<GameAreaEx> newList) {
			List<GameAreaEx> areaList = new ArrayList<GameAreaEx>();
			for (GameAreaEx area : newList) {
				if (selectedAreaId != null && selectedAreaId == area.areaId) {
					areaList.add(0, area);
				} else {
					areaList.add(area);
				}
			}
			setData(areaList);
		}

		@Override
		public boolean isEnabled(int position) {
			// True for every position below the count, so all rows can be tapped.
			return position < getCount();
		}

		public int getCount() {
			return super.getCount();
		}

		@Override
		public void bindView(PopupViewItemViewHolder holder, View view,
				GameAreaEx item, int position) {
			Context context = holder.titleView.getContext();
			// A null entry shows the notice about areas that cannot be queried, in emptyColorRes,
			// with no check mark.
			if(item == null) {
				holder.titleView.setText("*无法查询长时间没有登录的大区");
				holder.titleView.setTextColor(context.getResources().getColor(emptyColorRes));
				holder.selectedIcon.setVisibility(View.INVISIBLE);
			} else {
				holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
				// Without a selection, -1 is used, so a row is highlighted only if its id is -1.
				long areaId = selectedAreaId != null ? selectedAreaId.intValue() : -1;
				if (areaId == item.areaId) {
					holder.selectedIcon.setVisibility(View.VISIBLE);    // 查看当前游戏大区是否高亮
					holder.titleView.setTextColor(activity.getResources().getColor(selectedColorRes));
				} else {
					holder.titleView.setTextColor(activity.getResources().getColor(normalColorRes));
					holder.selectedIcon.setVisibility(View.INVISIBLE);
				}
				String text = formatAreaName(item);
				holder.titleView.setText(text);
			}
		}
	}

	@ContentView(layoutId = R.layout.popup_game_area_list_item_for_common)
	public static class PopupViewItemViewHolder extends BaseViewHolder {
		@InjectView(viewId = R.id.tv_gamecard_area)
		TextView titleView;

		@InjectView(viewId = R.id.icon_gamearea_selected)
		View selectedIcon;
	}

	/**
	 * A null nickname becomes the placeholder; for example, nickName "Hero" and areaName "Zone1"
	 * give "Hero(Zone1)".
	 */
	public String formatAreaName(GameAreaEx area) {
        String nickName = area.nickName;
        return String.format("%s(%s)", (nickName == null ? "[未命名]" : nickName), area.areaName);
	}
}
