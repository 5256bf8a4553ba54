/*
 * Shows PCWeaponItem rows as tiles with an icon, a name, a count or expiry text, a hero or plain
 * colour scheme and a selection marker. Selection state lives in two id sets keyed by getUniqueId.
 * selectedIds holds at most one id, because selecting clears it first. disabledIds holds ids that
 * setItemSelected refuses to select. setItemSelected calls notifyDataSetChanged, so bindView runs
 * again and redraws the markers and click listeners from the sets. In select mode a tap selects
 * the item and opens ActorImageSelectActivity with its id; otherwise a tap toggles the selection.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.v3.BattleUtils;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponItem;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qt.sns.views.QTProgressDialog;

import java.util.HashSet;

public class StoreItemAdatper extends ListAdapter<StoreItemAdatper.DataViewHolder, PCWeaponItem> {
	/**
	 * Holds at most one unique id, since setItemSelected clears the set before adding.
	 */
	private HashSet<String> selectedIds = new HashSet<String>();
	/**
	 * Only ever grows, because no method here removes ids from it.
	 */
	private HashSet<String> disabledIds = new HashSet<String>();
	/**
	 * Read inside the click listener when the tap happens, so a change takes effect even on rows
	 * bound earlier.
	 */
	private boolean selectMode = false;
	private QTProgressDialog progressDialog = null;

	private Activity activity;
	private int wealthType; //装备的类型

	private int itemHeight;
	private int itemMargin;

	public StoreItemAdatper(Activity activity, int wealthType) {
		this.activity = activity;
		this.wealthType = wealthType;
		// Half of the screen width left after a 25dp allowance, scaled by 160/350. For example, a
		// 1080px screen at density 3 gives (1080 - 75) / 2 = 502.5, and 502.5 * 160 / 350 = 229.7,
		// truncated to 229.
		this.itemHeight = (int) ((DeviceManager.getScreenWidth(activity) - DeviceManager.dpToPx(activity, 25)) / 2.0F * 160.0F / 350.0F);
		// Used as the icon's margin on all four sides in bindView.
		this.itemMargin = DeviceManager.dpToPx(activity, 5);
	}

	public void setSelectMode(boolean value) {
		this.selectMode = value;
	}

    /**
     * Scans the current rows and returns the first whose id is in selectedIds. It returns null
     * when nothing is selected or the selected id is not among the loaded rows.
     */
    public PCWeaponItem getSelectedItem(){
        for(int i = 0; i < getCount(); ++i){
            PCWeaponItem item = getItem(i);
            if(this.isSelected(item))
                return item;
        }
        return null;
    }

	/**
	 * 选中物品
	 */
	public void setItemSelected(PCWeaponItem item, boolean selected) {
		if (item == null)
			return;
		// Returns when the state is unchanged, which skips a needless notifyDataSetChanged.
		if (isSelected(item) == selected)
			return;

		String id = item.getUniqueId();
		// Items without a unique id can never be selected, because a null id is never stored.
		if (id == null)
			return;

		if (selected) {
			// Disabled items refuse selection, but the else branch still lets them be deselected.
			if (isDisabled(item))
				return;
			// Clearing first is what keeps the selection to a single item.
			selectedIds.clear();
			selectedIds.add(id);
		} else {
			selectedIds.remove(id);
		}

		notifyDataSetChanged();
	}

	/**
	 * 判断物品是否被选中
	 */
	public boolean isSelected(PCWeaponItem item) {
		if (item == null)
			return false;
		// A null id gives false, because null is never added to the set.
		return selectedIds.contains(item.getUniqueId());
	}

	/**
	 * 禁止选中物品
	 */
	public void addDisabledItem(PCWeaponItem item) {
		if (item == null)
			return;
		String id = item.getUniqueId();
		if (id == null)
			return;
		disabledIds.add(id);
	}

	/**
	 * 物品是否被禁止选中
	 */
	public boolean isDisabled(PCWeaponItem item) {
		if (item == null)
			return false;
		String id = item.getUniqueId();
		if (id == null)
			return false;
		return disabledIds.contains(id);
	}

	@Override
	public void bindView(DataViewHolder holder, final PCWeaponItem item, int position) {
		// Clears the drawable left on a recycled view before the new image is set.
		holder.icon.setImageDrawable(null);
		// Icons of the weapon wealth type are shown whole with CENTER_INSIDE; all other types are
		// cropped to fill.
		if (wealthType == wealth_types.WEALTH_TYPE_W_WUQI.getValue()) {
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		holder.nameView.setText(TextUtils.isEmpty(item.getName()) ? "" : item.getName());
		// A count above 1 shows the total, such as "共3个". Otherwise the expiry is shown: 0 shows
		// the permanent label, and any other value goes through TimeUtils.formatHours.
		if (item.getCount() > 1) {
			holder.descView.setText(String.format("共%d个", NumberUtils.getIntValue(item.getCount())));
		} else {
			if (NumberUtils.getLongValue(item.getExpireTime()) == 0) { // 0 表示永久
				holder.descView.setText("永久");
			} else {
				holder.descView.setText(TimeUtils.formatHours(NumberUtils.getLongValue(item.getExpireTime())));
			}
		}

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.topContainer.getLayoutParams();
		// Layout params change only when the height differs. The bottom container's top margin is
		// set to the same height so that it starts below the top container.
		if (layoutParams.height != itemHeight) {
			layoutParams.height = itemHeight;
			FrameLayout.LayoutParams bottomContainerLp = (FrameLayout.LayoutParams) holder.bottomContainer.getLayoutParams();
			bottomContainerLp.topMargin = itemHeight;
		}
		FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) holder.icon.getLayoutParams();
		// The left margin is checked as a proxy for all four margins, since setMargins always
		// writes them together.
		if (iconParams.leftMargin != itemMargin) {
			iconParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
		}

		int logoRes = R.drawable.cf_ware_house_logo_gray;
		if (item.isHero()) {
			holder.heroLogo.setVisibility(View.VISIBLE);
			holder.cfLogo.setImageResource(R.drawable.cf_logo_yellow);
			holder.bottomContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_bg_yellow));
			holder.topContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_top_bg_yellow));
			logoRes = R.drawable.cf_ware_house_logo_yellow;
		} else {
			holder.heroLogo.setVisibility(View.INVISIBLE);
			holder.cfLogo.setImageResource(R.drawable.cf_logo_gray);
			holder.bottomContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_bg_gray));
			holder.topContainer.setBackgroundColor(activity.getResources().getColor(R.color.white));
		}

		// The gray or yellow logo stays as a placeholder until ImageLoader replaces it, and it
		// stays for good when the URL is empty.
		holder.icon.setImageResource(logoRes);
		String url = BattleUtils.getImageUrl(wealthType, item.getCode());
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, holder.icon);
		}

		// This snapshot of the state at bind time is what the select-mode branch of the listener
		// sees.
		final boolean selected = isSelected(item);
		boolean disabled = false;
		// Markers take precedence in the order selected, disabled, unselected, so isDisabled is
		// consulted only for unselected items.
		if (selected) {
			holder.selectTag.setVisibility(View.VISIBLE);
			holder.selectTag.setImageResource(R.drawable.select_icon_red);
		} else {
			disabled = isDisabled(item);
			if (disabled) {
				holder.selectTag.setVisibility(View.VISIBLE);
				holder.selectTag.setImageResource(R.drawable.disable_select_icon);
			} else {
				holder.selectTag.setVisibility(View.VISIBLE);
				holder.selectTag.setImageResource(R.drawable.unselect_icon_red);
			}
		}

		// Disabled items have any previous click listener cleared in this bind.
		if (!disabled) {
			holder.topContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Select mode selects the item if it was unselected at bind time, then opens
					// the image chooser in every case.
					if (selectMode) {
						if (!selected) {
							StoreItemAdatper.this.setItemSelected(item, true);
						}
                        ActorImageSelectActivity.start(activity, item.getId());
					} else {
						// The toggle reads the current state rather than the bind-time snapshot.
						setItemSelected(item, !isSelected(item));
					}
				}
			});
		} else {
			holder.topContainer.setOnClickListener(null);
		}
	}

	/**
	 * View holder whose fields are injected from listitem_storehouse2 by the id in each
	 * annotation.
	 */
	public static @ContentView(layoutId = R.layout.listitem_storehouse2)
	class DataViewHolder extends BaseViewHolder {
		@InjectView(viewId = R.id.iv_icon)
		ImageView icon;
		@InjectView(viewId = R.id.tv_name)
		TextView nameView;
		@InjectView(viewId = R.id.tv_desc)
		TextView descView;
		@InjectView(viewId = R.id.top_container)
		FrameLayout topContainer;
		@InjectView(viewId = R.id.icon_select_tag)
		ImageView selectTag;
		@InjectView(viewId = R.id.iv_hero_logo)
		public ImageView heroLogo;
		@InjectView(viewId = R.id.iv_cf_logo)
		public ImageView cfLogo;
		@InjectView(viewId = R.id.bottom_container)
		public View bottomContainer;
	}
}
