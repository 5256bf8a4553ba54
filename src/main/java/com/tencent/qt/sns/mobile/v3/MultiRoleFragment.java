/*
 * Hosts one child fragment per selected game role, with a role picker in the title bar, and
 * forwards each role change to a listener. In uuid mode the picker loads the account's roles and
 * the user chooses one; in role mode the role passed in the arguments is shown at once and the
 * picker stays locked. A role is shown by replacing the child in the container with a fresh
 * instance of the configured single-role fragment class. Scroll callbacks from the child fade the
 * title background and move or stretch the background view. The fields parsed from the arguments
 * are read when the views are built.
 */
package com.tencent.qt.sns.mobile.v3;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.dslist.SmartLoadFragment;
import com.tencent.dsutils.misc.MiscUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFPageHelper;
import com.tencent.qt.sns.activity.base.EmptyStateView;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.qt.sns.zone.TitleBgUtil;

public class MultiRoleFragment extends SmartLoadFragment implements BaseCardListFragment.OnScrollListener
{
	@InjectView(R.id.nav_bar)
	private View navBarView;
	@InjectView(R.id.role_bkg_view)
	private View roleBkgView;
	@InjectView(R.id.main_empty_container_view)
	private View emptyContainerView;

	/**
	 * Switches the empty container between the loading state and the empty state with a retry
	 * action.
	 */
	private CFPageHelper pageHelper;
	/**
	 * Taken from the parent fragment, then the activity, then a no-op adapter, so it is never null
	 * once the views exist.
	 */
	private RoleSelectListener roleSelectListener;
	private int titleBarHeight;

	private boolean isSelf = true;
	protected String uuid;
	private int gameType;
	protected GameRole gameRole;
	protected TitleView titleView;
	protected RoleSelectTitleView roleSelectTitleView;

	/**
	 * Becomes false only when the arguments carry no uuid but do carry a role; it then selects the
	 * fixed-role path in onPostInitView and keeps the picker unclickable.
	 */
	private boolean uuidMode = true;

	protected Class<? extends SingleRoleFragment> singleRoleFragmentClazz;

	/**
	 * Bundle for uuid mode; parseArgs gives the uuid priority over any role in the same bundle.
	 */
	public static Bundle buildArgsByUuid(@NonNull Bundle bundle, String uuid, int gameType, boolean isSelf, Class<? extends SingleRoleFragment> singleRoleFragmentClazz)
	{
		bundle.putString("uuid", uuid);
		bundle.putInt("game_type", gameType);
		bundle.putBoolean("is_self", isSelf);
		bundle.putSerializable("singleRoleFragmentClazz", singleRoleFragmentClazz);
		return bundle;
	}

	/**
	 * Bundle for role mode; it takes effect only if the bundle holds no non-empty uuid.
	 */
	public static Bundle buildArgsByRole(@NonNull Bundle bundle, int gameType, GameRole role, boolean isSelf, Class<? extends SingleRoleFragment> singleRoleFragmentClazz)
	{
		bundle.putSerializable("game_role", role);
		bundle.putInt("game_type", gameType);
		bundle.putBoolean("is_self", isSelf);
		bundle.putSerializable("singleRoleFragmentClazz", singleRoleFragmentClazz);
		return bundle;
	}

	@Override
	protected boolean parseArgs(Bundle argsBundle)
	{
		boolean rv = super.parseArgs(argsBundle);
		if (!rv)
		{
			return false;
		}
		// Defaults to the signed-in session, so a missing or empty uuid argument shows the current
		// user's own roles.
		uuid = AuthorizeSession.getInstance().getSessionId();
		if (argsBundle != null)
		{
			String sessionId = argsBundle.getString("uuid");
			if (!TextUtils.isEmpty(sessionId))
			{
				uuid = sessionId;
			}
			else
			{
				// Read only when no uuid was given, so a bundle holding both stays in uuid mode.
				GameRole role = (GameRole) argsBundle.getSerializable("game_role");
				if (role != null)
				{
					gameRole = role;
					uuidMode = false;
				}
			}
			gameType = argsBundle.getInt("game_type");
			// A missing flag counts as viewing oneself.
			isSelf = argsBundle.getBoolean("is_self", true);
			singleRoleFragmentClazz = (Class<? extends SingleRoleFragment>) argsBundle.getSerializable("singleRoleFragmentClazz");
		}
		// A class from the arguments wins; otherwise subclasses supply it through the hook below.
		if (singleRoleFragmentClazz == null)
		{
			singleRoleFragmentClazz = getSingleRoleFragmentClass();
		}
		TLog.log(TAG, String.format("[parseArgs] uuid=%s", uuid));
		return true;
	}

	/**
	 * Subclass hook; returning null here leaves createRoleFragment with no class to build.
	 */
	protected Class<? extends SingleRoleFragment> getSingleRoleFragmentClass()
	{
		return null;
	}

	protected int getGameType()
	{
		return gameType;
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.fragment_pc_multi_role;
	}

	@Override
	protected void initView(View rootView)
	{
		super.initView(rootView);
		InjectUtil.inject(this, rootView);
		// The empty state uses the same hint and retry text whatever the data type or error
		// message.
		pageHelper = new CFPageHelper(emptyContainerView)
		{
			@Override
			protected EmptyStateView.Data buildEmptyData(int userDataType, String errMsg)
			{
				return new EmptyStateView.Data.Builder()
						.setHint("暂无数据，敬请期待")
						.setActionText("重试")
						.build();
			}
		};
		titleView = new TitleView((ViewGroup) navBarView);
		TitleBgUtil.applyDefaultTitleStyle(titleView);
		// Full height including the status bar; onScrollY uses it as the scroll distance for a
		// complete fade.
		titleBarHeight = TitleView.getTitleBarHeightWithStatus(getContext());

		roleSelectListener = findRoleSelectListener();
		roleSelectTitleView = new RoleSelectTitleView(getActivity(), navBarView, isSelf, !isSelf, getGameType(), uuid);
		roleSelectTitleView.setMultiSelect(false);
		// The dropdown arrow appears only when the shown uuid is the signed-in session's own.
		roleSelectTitleView.setArrowVisible(AuthorizeSession.getInstance().getSessionId().equals(uuid));
		roleSelectTitleView.setListener(new RoleSelectTitleView.OnRoleSelectPopupListener()
				{
					@Override
					public void onRoleSelected(AccountRole.GameProfile gameProfile, AccountRole.PlatProfile platProfile)
					{
						// Results can arrive after the fragment is gone; they are dropped so no
						// view or transaction is touched.
						if (isDestroyed_())
						{
							return;
						}
						if (platProfile == null || gameProfile == null)
						{
							showErrorState();
							return;
						}
						GameRole newGameRole = new GameRole(platProfile, gameProfile);
						// Picking the role already shown does nothing, so the child is not rebuilt
						// and the listener is not called again.
						if (gameRole == null || !gameRole.isSameRole(newGameRole))
						{
							gameRole = newGameRole;
							showSelectedRole();
							roleSelectListener.onRoleSelected(gameRole);
						}
					}

					@Override
					public void onNoRole()
					{
						if (isDestroyed_())
						{
							return;
						}
						showErrorState();
					}
				}
		);
	}

	/**
	 * The parent fragment takes priority over the activity when both implement the interface.
	 */
	@NonNull
	private RoleSelectListener findRoleSelectListener()
	{
		RoleSelectListener roleSelectListener;
		Fragment parentFragment = getParentFragment();
		if (parentFragment instanceof RoleSelectListener)
		{
			roleSelectListener = ((RoleSelectListener) parentFragment);
		}
		else
		{
			FragmentActivity activity = getActivity();
			if (activity instanceof RoleSelectListener)
			{
				roleSelectListener = ((RoleSelectListener) activity);
			}
			else
			{
				roleSelectListener = new RoleSelectListenerAdapter();
			}
		}
		return roleSelectListener;
	}

	@Override
	protected void onPostInitView()
	{
		super.onPostInitView();
		// Loading state first, so the page shows progress until the picker reports a role or an
		// error.
		showLoadingState();
		if (uuidMode)
		{
			roleSelectTitleView.refresh();
		}
		else
		{
			// Role mode shows the passed role at once and tells the listener, without asking the
			// picker.
			showSelectedRole();
			roleSelectListener.onRoleSelected(gameRole);
			// The arrow is removed because a fixed role cannot be changed.
			roleSelectTitleView.clearArrow();
			// The area name is set as the title only when the role has a game profile.
			if (gameRole.getGameProfile() != null)
			{
				roleSelectTitleView.setTitle(gameRole.getGameProfile().getAreaName());
			}
		}
	}

	private void showLoadingState()
	{
		roleSelectTitleView.setClickable(false);
		roleBkgView.setVisibility(View.GONE);
		emptyContainerView.setVisibility(View.VISIBLE);
		pageHelper.showLoading();
	}

	private void showErrorState()
	{
		roleSelectTitleView.setClickable(false);
		roleBkgView.setVisibility(View.GONE);
		emptyContainerView.setVisibility(View.VISIBLE);
		// Retry puts the loading state back and asks the picker to fetch the roles again.
		pageHelper.showEmptyStateWithAction(0, null, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showLoadingState();
				roleSelectTitleView.refresh();
			}
		});
	}

	protected void showSelectedRole()
	{
		// The picker becomes clickable only in uuid mode, so a fixed role stays locked.
		if (uuidMode)
		{
			roleSelectTitleView.setClickable(true);
		}
		emptyContainerView.setVisibility(View.GONE);
		replaceRoleFragment(gameRole);
	}

	private void replaceRoleFragment(GameRole role)
	{
		try
		{
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction tx = fm.beginTransaction();
			tx.replace(R.id._fragment_container_, createRoleFragment(role));
			// Allowing state loss lets the swap go through even after the host has saved its
			// state; any exception is only printed.
			tx.commitAllowingStateLoss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Fragment createRoleFragment(GameRole role)
	{
		Bundle args = new Bundle();
		// Each child gets the same uuid and isSelf as this page, plus the role it must show.
		SingleRoleFragment.fillArgs(args, true);
		SingleRoleFragment.putRoleArgs(args, uuid, role, isSelf);
		if (singleRoleFragmentClazz == null)
		{
			return null;
		}
		try
		{
			// The class needs a public no-argument constructor; failures are printed and null is
			// returned.
			Fragment rv = singleRoleFragmentClazz.newInstance();
			rv.setArguments(args);
			return rv;
		}
		catch (Fragment.InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (java.lang.InstantiationException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onPullScroll(int scroll, int pullMinHeight)
	{
		// While pulling, the title bar is fully transparent.
		setTitleAlpha(0);
		expandRoleBkg(scroll, pullMinHeight);
	}

	@Override
	public void onScrollY(int scrollY)
	{
		// Example: with titleBarHeight 100, scrollY 50 gives 50*255/100 = 127, scrollY 300 is
		// clamped to 100 and gives 255, and negative values give 0.
		int alpha = MiscUtils.clamp(scrollY, 0, titleBarHeight) * 255 / titleBarHeight;
		setTitleAlpha(alpha);
		// The background moves up by as much as the content has scrolled.
		setRoleBkgTranslationY(0 - scrollY);
	}

	private void expandRoleBkg(int scroll, int pullMinHeight)
	{
		roleBkgView.setVisibility(View.VISIBLE);
		// The background grows with the pull; with pullMinHeight 200 and scroll 40 it becomes 240
		// pixels tall.
		roleBkgView.getLayoutParams().height = pullMinHeight + scroll;
		roleBkgView.requestLayout();
	}

	private void setRoleBkgTranslationY(int scroll)
	{
		roleBkgView.setTranslationY(scroll);
	}

	private void setTitleAlpha(int alpha)
	{
		if (titleView.getBackground() != null)
		{
			// mutate keeps the alpha change from reaching other drawables that share the same
			// resource state.
			titleView.getBackground().mutate().setAlpha(alpha);
		}
		else
		{
			titleView.setTransparentBar();
		}
	}

	public interface RoleSelectListener
	{
		void onRoleSelected(GameRole role);
	}

	/**
	 * No-op fallback used when neither the parent fragment nor the activity wants role changes.
	 */
	public static class RoleSelectListenerAdapter implements RoleSelectListener
	{
		@Override
		public void onRoleSelected(GameRole role)
		{
		}
	}
}
