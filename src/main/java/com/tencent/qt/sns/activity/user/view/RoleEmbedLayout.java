/*
 * Compound header view that shows the selected game role's area and rank icon, next to an arrow.
 * loadRoleList hands this view to a RoleListLayout as its anchor; the RoleListLayout loads the
 * roles, opens the role popup on tap and reports back through popupListener. That listener updates
 * the header, then forwards selections and empty results to the caller's OnRoleListListener.
 */
package com.tencent.qt.sns.activity.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.zone.AccountRole;

public class RoleEmbedLayout extends LinearLayout {
	@InjectView(viewId = R.id.tv_game_area_title)
	private TextView areaTitleView;
	@InjectView(viewId = R.id.icon_rank)
	private ImageView rankIcon;
	@InjectView(viewId = R.id.popup_arrow_icon)
	private ImageView arrowIcon;
	private Context context;
	private RoleListLayout roleListLayout;
	private OnRoleListListener roleListListener;
	public interface OnRoleListListener {
		public void onRoleSelected(AccountRole.GameProfile profile, String account,
				boolean fromCache);
		public void onRoleListEmpty();
	}
	public void setOnRoleListListener(OnRoleListListener listener) {
		this.roleListListener = listener;
	}
	/**
	 * Has no effect until loadRoleList has created the role list.
	 */
	public void setRefreshFlag(boolean val){
		if(roleListLayout != null){
		   roleListLayout.setAutoRefresh(val);
		}
	}
	public RoleEmbedLayout(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public RoleEmbedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}
	private void initView(Context context) {
		// Inflation must come before injection, because the annotated fields are looked up among
		// the inflated children.
		View.inflate(context, R.layout.layout_role_embed, this);
		InjectUtil.injectViews(this, this);
		arrowIcon.setBackgroundResource(R.drawable.ic_common_arrow_down);
	}
	/**
	 * Starts the role list of ownerAccount for roleType (1 PC, 2 mobile, 3 web); ownedOnly keeps only
	 * that account's roles, autoRefresh reloads them each time the popup opens.
	 */
	public void loadRoleList(int roleType, String ownerAccount, boolean ownedOnly, boolean autoRefresh) {
		// Each call builds a new role list, which takes over this view's click listener and starts
		// loading at once.
		roleListLayout = new RoleListLayout(context, this, roleType, ownerAccount, ownedOnly, popupListener);
		roleListLayout.setAutoRefresh(autoRefresh);
	}
	/**
	 * Set as a field initializer, so it exists before the constructor body runs and before any
	 * loadRoleList call.
	 */
	RoleListLayout.OnRoleSelectPopupListener popupListener = new RoleListLayout.OnRoleSelectPopupListener() {
		
		@Override
		public void onRoleSelected(AccountRole.GameProfile profile,
				String account, boolean fromCache) {
			if (profile != null) {
				areaTitleView.setText(profile.getRankRoleArea());
				TGPImageLoader.displayImage(
						profile.getRankUrl(),
						rankIcon,
						R.drawable.image_default_icon);
			} else {
				// A null profile means no role was found for the account, so the header shows a
				// no-role notice instead.
				areaTitleView.setText("暂无游戏角色资料");
			}
			if(roleListListener != null){
				roleListListener.onRoleSelected(profile, account, fromCache);
			}
		}
		@Override
		public void onPopupVisibilityChanged(boolean isVisible) {
			// RoleListLayout passes false when the popup opens and true when it closes, so the
			// arrow points up while the popup is open and down after it closes.
			if (isVisible) {
				arrowIcon.setBackgroundResource(R.drawable.ic_common_arrow_down);
			} else {
				arrowIcon.setBackgroundResource(R.drawable.ic_common_arrow_up);
			}
			
		}

		@Override
		public void onNoRoleAvailable() {
			if(roleListListener != null)
				roleListListener.onRoleListEmpty();
		}
		
	};
}
