/*
 * Rank header with two selectors, weapon category and data dimension, plus a help icon. Tapping a
 * selector highlights it, flips its arrow up, and opens a full-width grid popup below sortView.
 * The grid lists either every gun_type or all but the last gun_data_dimensions value. Picking a
 * cell stores that cell's name and id, updates the label, reports the switch, and passes both
 * current ids to the listener before closing. The popup's dismiss handler clears both highlights
 * and restores the down arrows. A new sort popup is built for every opening, while the help popup
 * is created once and reused.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.protocol.cfm_game_proxy_protos.gun_data_dimensions;
import com.tencent.protocol.cfm_game_proxy_protos.gun_type;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.BattleReportHelper;
import com.tencent.qt.sns.mobile.battle.MobileGunRankTypeInfo;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MobileBattleRankHeaderView extends FrameLayout {
	/**
	 * Labels of the current choices; CategoryAdapter marks a cell selected when its name equals
	 * either one.
	 */
	private String categoryName = "全部枪械";
	private String dimensionName = "击杀数";

	/**
	 * Ids passed to the listener. Both start at 1, and each changes only when its own grid is
	 * used, so onSelected always reports the latest pair.
	 */
	private int categoryId = 1;
	private int dimensionId = 1;

	public interface OnSelectedListener {
		public void onSelected(int categoryId, int dimensionId);
	}

	@InjectView(id = R.id.gun_data_type)
	private View gunDataTypeView;

	@InjectView(id = R.id.tv_gun_type)
	private TextView gunTypeText;

	@InjectView(id = R.id.gun_type)
	private FrameLayout gunTypeView;

	@InjectView(id = R.id.tv_gun_data_type)
	private TextView gunDataTypeText;

	@InjectView(id = R.id.iv_help)
	private View helpView;

	@InjectView(id = R.id.sort_view)
	private View sortView;

	/**
	 * Field initializers run after super(context), so getContext() is already set here. This width
	 * is used both to build the help popup and to compute its offset.
	 */
	private final int popupWidth = DeviceManager.dpToPx(getContext(), 270);

	private OnSelectedListener listener;

	/**
	 * 排序 Popup
	 */
	private PopupWindow sortPopup = null;

	/**
	 * 枪械帮助提示 Popup
	 */
	private PopupWindow helpPopup;

	/**
	 * Used to inflate the sort grid layout.
	 */
	private Context context;

	public MobileBattleRankHeaderView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MobileBattleRankHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		this.listener = listener;
	}

	private void initView() {
		inflate(getContext(), R.layout.mobile_battle_rank_header_view, this);
		setBackgroundColor(getResources().getColor(R.color.white));

		int padding = DeviceManager.dpToPx(getContext(), 13);
		setPadding(padding, padding, padding,DeviceManager.dpToPx(getContext(), 10));

		InjectUtil.inject(this, this);

		gunTypeText.setText(categoryName);
		gunDataTypeText.setText(dimensionName);

		gunTypeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gunTypeView.setSelected(true);
				gunTypeText.setSelected(true);

				Drawable drawable = getResources().getDrawable(R.drawable.orange_arrow_up);
				gunTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

				// Type 0 builds the category grid; any other value builds the dimension grid.
				showSortPopup(0);
			}
		});

		gunDataTypeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gunDataTypeView.setSelected(true);
				gunDataTypeText.setSelected(true);

				showSortPopup(1);

				Drawable drawable = getResources().getDrawable(R.drawable.orange_arrow_up);
				gunDataTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			}
		});

		helpView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelpPopup();
			}
		});
	}

	/**
	 * 显示帮助提示
	 */
	public void showHelpPopup() {
		if (helpPopup == null) {
			helpPopup = createHelpPopup();
		}

		// showAsDropDown lines up the popup's left edge with the icon's left edge, so this
		// negative x shifts it left. With a 270 dp popup over a 24 dp icon, it moves 251 dp, and
		// the popup's right edge ends 5 dp short of the icon's right edge.
		helpPopup.showAsDropDown(helpView, (popupWidth - helpView.getWidth() + DeviceManager.dpToPx(getContext(), 5)) * -1,
				0);

	}

	/**
	 * 创建帮助提示
	 */
	private PopupWindow createHelpPopup() {
		TextView contentView = new TextView(getContext());
		contentView.setTextColor(getResources().getColor(R.color.white));
		contentView.setText("1、招牌枪械：击杀数最多的枪械\n2、超过30天未使用的枪械，使用数据会被清空\n3、仅统计积分赛、竞技模式（人机模式\n除外）的数据");
		contentView.setBackgroundResource(R.drawable.battle_overview_prompt_right_bg);
		contentView.setLineSpacing(DeviceManager.dpToPx(getContext(), 5), 1);
		contentView.setTextSize(12);

		// The fixed width matches the offset math in showHelpPopup; the height wraps the text.
		PopupWindow popupWindow = new PopupWindow(contentView, popupWidth, LayoutParams.WRAP_CONTENT, false);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);

		return popupWindow;
	}

	/**
	 * 隐藏排序提示
	 */
	private void dismissSortPopup() {
		if (sortPopup != null) {
			sortPopup.dismiss();
			// Cleared so that the next opening builds a new popup instead of reusing this one.
			sortPopup = null;
		}
	}

	/**
	 * 显示排序 Popup
	 */
	private void showSortPopup(int type) {
		// Closes any earlier sort popup first, so sortPopup holds at most one.
		dismissSortPopup();

		PopupWindow pw = createSortPopup(type);

		if (pw != null) {
			pw.showAsDropDown(sortView);
		}
	}

	/**
	 * 创建排序Popup
	 */
	private PopupWindow createSortPopup(final int type) {
		View contentView = View.inflate(context, R.layout.popup_gun_rank_sort_grid, null);
		final GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
		final CategoryAdapter adapter = new CategoryAdapter();
		// The same type also decides, in the click handler, which label and id a tap updates.
		if (type == 0) {
			adapter.setData(getCategoryList());
		} else {
			adapter.setData(getDimensionsList());
		}
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (type == 0) {
					categoryName = adapter.getItem(position).name;
					gunTypeText.setText(categoryName);
					categoryId = adapter.getItem(position).value;

					BattleReportHelper.reportWeaponCategorySwitch(categoryName);
				} else {
					dimensionName = adapter.getItem(position).name;
					gunDataTypeText.setText(dimensionName);
					dimensionId = adapter.getItem(position).value;

					BattleReportHelper.reportDataDimensionSwitch(dimensionName);
				}

				// Both ids are sent, including the unchanged one from the other selector.
				listener.onSelected(categoryId, dimensionId);
				// Dismissing fires the dismiss listener below, which resets the selector state.
				dismissSortPopup();
			}
		});

		PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		// Runs however the popup closes, outside touches included, and clears the highlights on
		// both selectors whichever one opened it.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				gunTypeText.setSelected(false);
				gunDataTypeText.setSelected(false);
				gunDataTypeView.setSelected(false);
				gunTypeView.setSelected(false);

				Drawable drawable = getResources().getDrawable(R.drawable.ic_common_arrow_down);
				gunTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				gunDataTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			}
		});

		// Stored so dismissSortPopup can close it later.
		sortPopup = popupWindow;

		return sortPopup;
	}

	@ContentView(layoutId = R.layout.mobile_gun_sort_item)
	public static class CategoryItemViewHolder extends BaseViewHolder {
		@com.tencent.qt.sns.ui.common.util.InjectView(viewId = R.id.tv_name)
		TextView nameText;
	}

	/**
	 * 枪械类型适配器
	 */
	class CategoryAdapter extends ListAdapter<CategoryItemViewHolder, MobileGunRankTypeInfo> {

		@Override
		public void bindView(CategoryItemViewHolder holder, MobileGunRankTypeInfo info, int i) {
			// An item with an empty name leaves the holder's text and selected state as they were.
			if (!TextUtils.isEmpty(info.name)) {
				holder.nameText.setText(info.name);
				if (info.name.equals(categoryName) || info.name.equals(dimensionName)) {
					holder.nameText.setSelected(true);
				} else {
					holder.nameText.setSelected(false);
				}
			}
		}
	}

	/**
	 * 获取枪械分类列表
	 */
	private List<MobileGunRankTypeInfo> getCategoryList() {
		List<MobileGunRankTypeInfo> categoryList = new ArrayList<>();

		// One entry per gun_type constant, in declaration order.
		for (gun_type type : gun_type.values()) {
			categoryList.add(new MobileGunRankTypeInfo(type));
		}

		return categoryList;
	}

	/**
	 * 获取数据分类列表
	 */
	private List<MobileGunRankTypeInfo> getDimensionsList() {
		List<MobileGunRankTypeInfo> categoryList = new ArrayList<>();

		// One entry per gun_data_dimensions constant, in declaration order, before the last one is
		// dropped below.
		for (gun_data_dimensions type : gun_data_dimensions.values()) {
			MobileGunRankTypeInfo info = new MobileGunRankTypeInfo(type);
			categoryList.add(info);
		}

		// leave out the last dimension
		categoryList.remove(categoryList.size()-1);

		return categoryList;
	}
}
