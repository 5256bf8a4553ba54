/*
 * Feeds a ListView with the players of one battle, split into group title rows and player rows.
 * Each item with a non-null groupKey becomes a title row, built from a layout plus column header
 * labels chosen by tabType and jumpModeType. Every other item is drawn by
 * MobileBattleFlowMemberItemView. The constructor fixes showIcon and titleWidth once from the
 * mode: title rows use titleWidth and player rows get showIcon. Callers fill the list through
 * setItems or addItems, both of which refresh the view.
 */
package com.tencent.qt.sns.mobile.battle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.protocol.cfm_game_proxy_protos.group_name_id;
import com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleFlowMemberItemView;
import com.tencent.qtcf.system.CFApplication;

import java.util.ArrayList;
import java.util.List;

public class MobileBattleDetailMemberAdapter extends BaseAdapter{
	
	private Context context;
	private List<MobileFlowDetailMemberItem> items;
	private int jumpModeType;
	private int tabType = 0;
	private boolean showIcon;// 标题前是否显示图标
	
	/**
	 * These pixel sizes are computed once, when the class loads, from the application context
	 * rather than from the context passed to the constructor.
	 */
	private static int iconGap = DeviceManager.dpToPx(CFApplication.getInstance().getApplicationContext(), 8);
	private static int titlePadding = DeviceManager.dpToPx(CFApplication.getInstance().getApplicationContext(), 13);
	/**
	 * Pixel width given to the rank_view of every title row; fixed in the constructor.
	 */
	private int titleWidth;
	private static int rankWidth = DeviceManager.dpToPx(CFApplication.getInstance().getApplicationContext(), 135);
	private String userId;
	
	public MobileBattleDetailMemberAdapter(Context context, int jumpModeType, int tabType, String userId) {
		this.context = context;
		this.jumpModeType = jumpModeType;
		this.tabType = tabType;
		this.userId = userId;
		// Only team PVP and team PVP without guns hide the icon; every other mode, person PVP
		// included, shows it.
		if (jumpModeType == jmp_mode_type.JMP_MODE_TEAM_PVP.getValue()
				|| jumpModeType == jmp_mode_type.JMP_MODE_TEAM_PVP_NOGUN.getValue()){
			showIcon = false;
		} else {
			showIcon = true;
		}
		
		// The first rank drawable is used only to measure the icon width. With a 40 px drawable on
		// a 2.0 density screen, titleWidth is 40 + 16 + 270 + 26 = 352 px; without the icon it is
		// 270 + 26 = 296 px.
		Drawable drawable = DeviceManager.getDrawableById(context, R.drawable.mobile_rank_1);
		if (showIcon){
			titleWidth = drawable.getIntrinsicWidth() + iconGap + rankWidth + titlePadding;
		} else {
			titleWidth = rankWidth + titlePadding;
		}
	}
	
	/**
	 * Replaces the contents: the old list is emptied before the new items are copied in, so
	 * passing the adapter's own list object would leave it empty.
	 */
	public void setItems(List<MobileFlowDetailMemberItem> list) {
		if (items != null) {
			items.clear();
		}
		addItems(list);
	}
	
	/**
	 * Appends the given elements to an internal list, creating it on first use, then notifies the
	 * view. The argument must not be null, since ArrayList.addAll throws NullPointerException on
	 * null.
	 */
	public void addItems(List<MobileFlowDetailMemberItem> list) {
		if (items == null) {
			items = new ArrayList<MobileFlowDetailMemberItem>();
		}
		if (items != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	/**
	 * Returns null before any items are set; once a list exists, a position outside it throws
	 * IndexOutOfBoundsException.
	 */
	public MobileFlowDetailMemberItem getItemAt(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	/**
	 * A non-null groupKey, even an empty one, marks a title row (1) and other items are player
	 * rows (2); -1 comes back only while no list exists.
	 */
	@Override
	public int getItemViewType(int position) {
		MobileFlowDetailMemberItem item = getItemAt(position);
		if (item != null) {
			if (item.groupKey != null) {
				return 1;
			} else {
				return 2;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view;

		MobileFlowDetailMemberItem item = getItemAt(position);
		switch (type) {
		case 1: {
			// Title rows are inflated anew on every call and convertView is ignored, so the header
			// labels added below never pile up on a reused view.
			view = View.inflate(context, R.layout.mobile_battle_flow_detail_title_view, null);
			View rankView = view.findViewById(R.id.rank_view);
			TextView textView = (TextView)view.findViewById(R.id.tv_title);
			
			// Forces the leading rank_view to titleWidth, which holds the rank width, padding and,
			// when showIcon is set, the icon and its gap.
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)rankView.getLayoutParams();
			if (p.width != titleWidth) {
				p.width = titleWidth;
			}
			
			// The background is cleared first so a title row with an empty groupKey shows none.
			AndroidNewApi.setBackgroundCompat(textView, null);
			if (!TextUtils.isEmpty(item.groupKey)) {
				textView.setTextColor(context.getResources().getColor(R.color.white));
				
				// Defender and human groups get the first title background; every other group
				// index gets the second.
				if (item.groupIndex == group_name_id.group_name_defender.getValue()
						|| item.groupIndex == group_name_id.group_name_human.getValue()){
					textView.setBackgroundResource(R.drawable.mobile_battle_detail_title_bg_1);
				} else {
					textView.setBackgroundResource(R.drawable.mobile_battle_detail_title_bg_2);
				}
				textView.setText(item.groupKey);
			} else {
				textView.setTextColor(context.getResources().getColor(R.color.common_color_2));
				textView.setText("");
			}
			textView.setPadding(DeviceManager.dpToPx(context, 13), 0, DeviceManager.dpToPx(context, 15), 0);
			
			// Appends the header label views after the inflated children; for tab and mode pairs
			// not handled there, nothing is added.
			addColumnViews((ViewGroup)view);
		}
			break;
		case 2:
			// A new item view helper is made on every call; convertView is handed to it for reuse.
			MobileBattleFlowMemberItemView v = new MobileBattleFlowMemberItemView(context, jumpModeType, tabType, showIcon, userId);
			view = v.getItemView(convertView, item);
			break;
		default:
			view = new View(context);
		}
		return view;
	}
	
	/**
	 * Chooses header labels by tab. Tab 0 gives one weighted column plus one fixed 80 dp column.
	 * Tab 1 gives two or three weighted columns. Any other tabType adds nothing.
	 */
	private void addColumnViews(ViewGroup container) {
		if (tabType == 0){
			if ( jumpModeType == jmp_mode_type.JMP_MODE_TEAM_PVP.getValue()
					|| jumpModeType == jmp_mode_type.JMP_MODE_PERSON_PVP.getValue()){
				container.addView(createColumnView(3, "击杀/死亡"));
				container.addView(createFixedColumnView(DeviceManager.dpToPx(context, 80), "武器"));
				
			} else if ( jumpModeType == jmp_mode_type.JMP_MODE_TEAM_PVP_NOGUN.getValue()
					|| jumpModeType == jmp_mode_type.JMP_MODE_PERSON_PVP_NOGUN.getValue()){
				// For the two no-gun modes an unlabeled weighted column takes the space, and the
				// first label moves into the fixed 80 dp column.
				container.addView(createColumnView(1, ""));
				container.addView(createFixedColumnView(DeviceManager.dpToPx(context, 80), "击杀/死亡"));
				
			} else if ( jumpModeType == jmp_mode_type.JMP_MODE_BIO_MODE.getValue()
					|| jumpModeType == jmp_mode_type.JMP_MODE_BIO_LEADER.getValue() 
					|| jumpModeType == jmp_mode_type.JMP_MODE_HIDE_AND_SEEK.getValue()){
				container.addView(createColumnView(3, "得分"));
				container.addView(createFixedColumnView(DeviceManager.dpToPx(context, 80), "武器"));
				
			} else if ( jumpModeType == jmp_mode_type.JMP_MODE_WORD_BOSS.getValue()){
				container.addView(createColumnView(3, "输出"));
				container.addView(createFixedColumnView(DeviceManager.dpToPx(context, 80), "武器"));
				
			} else if ( jumpModeType == jmp_mode_type.JMP_MODE_CHANLLAGE.getValue()){
				container.addView(createColumnView(3, "战斗分数"));
				container.addView(createFixedColumnView(DeviceManager.dpToPx(context, 80), "武器"));
			}
				
		} else if (tabType == 1){
			if ( jumpModeType == jmp_mode_type.JMP_MODE_TEAM_PVP.getValue()
					|| jumpModeType == jmp_mode_type.JMP_MODE_TEAM_PVP_NOGUN.getValue()
					|| jumpModeType == jmp_mode_type.JMP_MODE_PERSON_PVP.getValue()
					|| jumpModeType == jmp_mode_type.JMP_MODE_PERSON_PVP_NOGUN.getValue()){
				container.addView(createColumnView(1, "荣誉"));
				container.addView(createColumnView(1, "KD"));
				container.addView(createColumnView(1, "爆头"));
				
			} else if ( jumpModeType == jmp_mode_type.JMP_MODE_BIO_MODE.getValue()){
				container.addView(createColumnView(5, "伤害"));
				container.addView(createColumnView(3, "感染"));
				container.addView(createColumnView(3, "刀杀"));
				
			} else if ( jumpModeType == jmp_mode_type.JMP_MODE_CHANLLAGE.getValue()){
				container.addView(createColumnView(5, "输出"));
				container.addView(createColumnView(3, "输出比"));
				
			} else if ( jumpModeType == jmp_mode_type.JMP_MODE_BIO_LEADER.getValue()){
				container.addView(createColumnView(3, "击杀"));
				container.addView(createColumnView(5, "输出"));
				container.addView(createColumnView(3, "输出比"));
				
			} else if ( jumpModeType == jmp_mode_type.JMP_MODE_HIDE_AND_SEEK.getValue()){
				container.addView(createColumnView(1, "击杀"));
				container.addView(createColumnView(1, "躲藏"));
				container.addView(createColumnView(1, "胜局"));
				
			} else if ( jumpModeType == jmp_mode_type.JMP_MODE_WORD_BOSS.getValue()){
				container.addView(createColumnView(5, "弱点伤害"));
				container.addView(createColumnView(3, "输出比"));
				
			}
		}
	}
	
	private TextView createColumnView(int weight, String text) {
		TextView view = createTextView(text);
		view.setLayoutParams(BattleCommon.createWeightedLayoutParams(weight));
		return view;
	}
	
	private TextView createFixedColumnView(int width, String text) {
		TextView view = createTextView(text);
		view.setLayoutParams(BattleCommon.createFixedWidthLayoutParams(width));
		return view;
	}
	
	/**
	 * Shared look for every header label: 11 dp text in common_color_2, centered, on a single
	 * line. A null text leaves the view empty.
	 */
	private TextView createTextView(String text) {
		TextView view = new TextView(context);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		view.setTextColor(context.getResources().getColor(R.color.common_color_2));
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		if (text != null) {
			view.setText(text);
		}
		return view;
	}
}
