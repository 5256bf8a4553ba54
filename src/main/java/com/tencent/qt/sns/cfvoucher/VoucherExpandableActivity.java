/*
 * Shows a voucher fragment under a sign-in header that slides up and down. The header holds a
 * horizontal list of sign-in days. Touches from TouchCallbackLayout go to ViewPagerHeaderHelper,
 * which calls back onMove and onMoveEnded; these move headerView between translationY 0 (expanded)
 * and -headerHeight (collapsed), and keep fragmentContainer headerHeight pixels below it. Once the
 * fragment's view exists, the role title loads the account roles. Picking a role loads the sign
 * list and the fragment data. signCallback then fills the adapter and decides whether to
 * auto-expand, using a per-uin date kept in SharedPreferences. Claiming a reward opens a confirm
 * dialog, sends the sign request, and on success collapses the header and reloads the list.
 */
package com.tencent.qt.sns.cfvoucher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.component.views.UnInterceptHorizontalListView;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.view.RoleTabTitleView;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.cfvoucher.proto.VoucherSignProxy;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.tools.ScrollableListener;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.tools.ViewPagerHeaderHelper;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.widget.TouchCallbackLayout;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.grabzone.DialogFactory;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class VoucherExpandableActivity extends TitleBarActivity implements VoucherFragment.VoucherFragmentCallback,
		ViewPagerHeaderHelper.OnViewPagerTouchListener, TouchCallbackLayout.TouchEventListener {

	public static void launch(Context context) {
		Intent intent = new Intent(context, VoucherExpandableActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The extra is read in updateExpandState; when it is true the header expands on each list
	 * load, as long as a role, sign data and an unclaimed reward exist.
	 */
	public static void launch(Context context, boolean shouldSignShow) {
		Intent intent = new Intent(context, VoucherExpandableActivity.class);
		intent.putExtra("should_sign_show", shouldSignShow);
		context.startActivity(intent);
	}

	/**
	 * Filled only in onSignListLoaded; an empty list means the sign data has not been loaded yet,
	 * which onSignButtonClick and shouldAutoExpand both check.
	 */
	List<VoucherSign>  signList = new ArrayList();
	VoucherSignProxy signProxy = new VoucherSignProxy();
	VoucherFragment voucherFragment;
	private boolean expanded;
	VoucherSignAdapter signAdapter;
	/**
	 * Set when the sign button is pressed before the list has loaded, so that the next load
	 * expands the header; it is cleared on that expansion or when the load fails.
	 */
	private boolean pendingExpand;

	boolean shouldSignShow;
	/**
	 * Set after a successful claim so that the reload which follows does not auto-expand;
	 * onSignButtonClick clears it when the user opens the header by hand.
	 */
	boolean rewardClaimed;
	RoleTabTitleView roleTabTitleView;
	private TouchCallbackLayout touchLayout;
	private View headerView;
	private FrameLayout fragmentContainer;
	private UnInterceptHorizontalListView dateListView;

	private ImageView arrowView;
	private View newTipsView;

	private int touchSlop;
	/**
	 * Full slide distance in pixels: the header's translationY stays within [-headerHeight, 0].
	 */
	private int headerHeight; //129dp
	private ViewPagerHeaderHelper viewPagerHelper;
	private Interpolator interpolator = new DecelerateInterpolator();

	private CommonDialog confirmDialog;
	/**
	 * Only the entry at index 0 is ever read, in isViewBeingDragged.
	 */
	private SparseArrayCompat<ScrollableListener> scrollableListeners = new SparseArrayCompat<ScrollableListener>();

   	/**
   	 * Stays null until a role is selected; the sign button, auto-expand and the sign request all
   	 * depend on it.
   	 */
   	AccountRole.GameProfile gameProfile;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_auto_collapse;
	}   //代金券主页

	@Override
	protected void initLayout() {
		//findById
		touchLayout = findViewById(R.id.touch_layout);
		headerView = findViewById(R.id.ll_expandable_header);
		dateListView = findViewById(R.id.lv_dates);
		fragmentContainer = findViewById(R.id.fragment_container);
		newTipsView = findViewById(R.id.new_tips);

	}

	@Override
	protected void initContentView() {
		super.initContentView();
		//加载代金券信息界面
		voucherFragment = new VoucherFragment();
		// Through this callback the fragment reports onFragmentViewCreated, onRetry and
		// onTipClicked back here.
		voucherFragment.setCallback(this);
		voucherFragment.setTipView(newTipsView);
         //添加一个新的碎片到活动布局的容器视图中
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, voucherFragment).commit();
	}

	@Override
	public void onFragmentViewCreated() {
		// Role loading starts only once the fragment's view exists, so onRoleSelected can update
		// the fragment right away.
		initRoleTabTitle();
	}

	@Override
	protected void initTitleViewHeight() {
		super.initTitleViewHeight();//设置头部

		final FrameLayout titleBar = (FrameLayout) View.inflate(
				activity,
				R.layout.view_voucher_title_bar, null); //头部引入这个布局
		LinearLayout.LayoutParams tbParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		tbParams.height = TitleView.getTitleBarHeight(activity);
		titleBar.setLayoutParams(tbParams);
		//设置成自定义titleBar View
		titleView.setBarCustomView(titleBar);
		titleBar.findViewById(R.id.iv_action).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MtaHelper.traceEvent("火线币_签到入口点击");
						if (gameProfile == null) {
							UIUtil.showToast(activity,
									"没有角色信息，无法领取签到奖励", false);
							return;
						}
						onSignButtonClick();
					}
				});
		arrowView = titleBar.findViewById(R.id.iv_arrow);
		// Hidden at first; expandHeader and collapseHeader later switch it between VISIBLE and
		// INVISIBLE.
		arrowView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		super.initData();
		signAdapter = new VoucherSignAdapter();
		dateListView.setAdapter(signAdapter);
		signAdapter.setClickSignCallback(clickSignCallback);

		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		// Converted to pixels so that it matches the translationY values and the touch coordinates
		// used below.
		headerHeight = DeviceManager.dpToPx(this, 129);
		viewPagerHelper = new ViewPagerHeaderHelper(this, this);
		touchLayout.setTouchEventListener(this);
	}

	@Override
	public boolean onLayoutInterceptTouchEvent(MotionEvent ev) {
		// The helper decides whether to take over the gesture, given the header height; the
		// callbacks below then carry out the move.
		return viewPagerHelper.onLayoutInterceptTouchEvent(ev, headerHeight);
	}

	@Override
	public boolean onLayoutTouchEvent(MotionEvent ev) {
		return viewPagerHelper.onLayoutTouchEvent(ev);
	}

	@Override
	public boolean isViewBeingDragged(MotionEvent event) {
		boolean consumed = false;
		try {
			// Any exception, such as when no listener is registered, is swallowed and the method
			// reports that no view is being dragged.
			consumed = scrollableListeners.valueAt(0).isViewBeingDragged(event);
		} catch (Exception ignored) {
		}
		return consumed;
	}

	@Override
	public void onMoveStarted(float velocityY) {
	}

	@Override
	public void onMove(float totalSlideDistanceY, float thisTimeSlideDistanceY) {
		// Follows the finger frame by frame. With headerHeight 400, current -100 and step -50, the
		// target is -150: the header goes to -150 and the container to 250. A step of +150 gives
		// 50, which is at least 0, so the header snaps fully open.
		float currentTranslationY = ViewCompat.getTranslationY(headerView);
		float targetTranslationY = currentTranslationY + thisTimeSlideDistanceY;
		if (targetTranslationY >= 0) {
			expandHeader(0);
		} else if (targetTranslationY <= -headerHeight) {
			collapseHeader(0);
		} else {
			ViewCompat.animate(headerView).translationY(targetTranslationY)
					.setDuration(0).start();
			ViewCompat.animate(fragmentContainer)
					.translationY(targetTranslationY + headerHeight)
					.setDuration(0).start();
		}
	}

	@Override
	public void onMoveEnded(boolean hasVelocity, float flingVelocityY) {
		float currentTranslationY = ViewCompat.getTranslationY(headerView);
		// The header already rests fully open or fully closed, so there is nothing to settle.
		if (currentTranslationY == 0 || currentTranslationY == -headerHeight) {
			return;
		}

		// Initial minus last Y below -touchSlop means the finger moved down beyond the slop, so
		// the header expands; above +touchSlop means it moved up, so it collapses. Smaller moves
		// fall back to the half-height rule below.
		if (viewPagerHelper.getInitialMotionY() - viewPagerHelper.getLastMotionY() < -touchSlop) {
			long dur = computeAnimDuration(true, currentTranslationY,
					hasVelocity, flingVelocityY);
			expandHeader(dur);
		} else if (viewPagerHelper.getInitialMotionY() - viewPagerHelper.getLastMotionY() > touchSlop) {
			long dur = computeAnimDuration(false, currentTranslationY,
					hasVelocity, flingVelocityY);
			collapseHeader(dur);
		} else if (currentTranslationY > -headerHeight / 2f) {
			long dur = computeAnimDuration(true, currentTranslationY,
					hasVelocity, flingVelocityY);
			expandHeader(dur);
		} else {
			long dur = computeAnimDuration(false, currentTranslationY,
					hasVelocity, flingVelocityY);
			collapseHeader(dur);
		}
	}

	private long computeAnimDuration(boolean expand,
									 float currentTranslationY, boolean hasVelocity, float flingVelocityY) {
		// Without a fling the settle animation takes a fixed 300 ms.
		if (!hasVelocity) {
			return 300L;
		}
		long duration;
		float velocityY = Math.abs(flingVelocityY);
		float slideDistance = expand ? Math.abs(currentTranslationY)
				: Math.abs(headerHeight) - Math.abs(currentTranslationY);
		// Time = remaining distance / (velocity in px per ms) × 1.5, capped at 300 ms. For
		// example, expanding from -200 with a 2000 px/s fling gives 200 / 2 × 1.5 = 150 ms. A zero
		// velocity gives an infinite float, which the cast and the cap turn into 300.
		duration = (long) (slideDistance / (velocityY / 1000f) * 1.5f);
		if (duration > 300L) {
			duration = 300L;
		}
		return duration;
	}

	/**
	 * The container goes to 0 and takes the header's place. The helper is told of the new state so
	 * that later touches are handled for a collapsed header.
	 */
	private void collapseHeader(long duration) {  //收起头部
		ViewCompat.animate(headerView).
				translationY(-headerHeight).setDuration(duration)
				.setInterpolator(interpolator).start();
		ViewCompat.animate(fragmentContainer).translationY(0)
				.setDuration(duration).setInterpolator(interpolator).start();
		arrowView.setVisibility(View.INVISIBLE);
		viewPagerHelper.setHeaderExpand(false);
		expanded = false;
	}

	private void expandHeader(long duration) {  //展开
		// The fragment scrolls to its top first, so the reopened header sits right above the start
		// of the content.
		if (voucherFragment != null) {
			voucherFragment.scrollToTop();
		}
		ViewCompat.animate(headerView).translationY(0).setDuration(duration)
				.setInterpolator(interpolator).start();
		ViewCompat.animate(fragmentContainer).translationY(headerHeight)
				.setDuration(duration).setInterpolator(interpolator).start();
		arrowView.setVisibility(View.VISIBLE);
		viewPagerHelper.setHeaderExpand(true);
		expanded = true;
	}

	private void updateExpandState(String latestSignedDate) {
		// Read again from the intent on every call, so a true value set by onSignButtonClick lasts
		// only until the next list load.
		shouldSignShow = getIntent().getBooleanExtra(
				"should_sign_show", false); //强制展开，默认为false
		headerView.setVisibility(View.VISIBLE);
		if (shouldAutoExpand(latestSignedDate)) {
			pendingExpand = false;
			expandHeader(0);
			// Storing the date means checkAndMarkAutoExpand finds it next time, so the same date
			// does not open the header again.
			saveExpandedDate(latestSignedDate);
		} else {
			collapseHeader(0);
		}
	}

	private boolean shouldAutoExpand(String latestSignedDate) {
		//没有角色
		if (gameProfile == null
				//没有签到数据
				|| signList.size() == 0
				|| signAdapter.getCount() == 0
				//已领奖
				|| rewardClaimed) {
			return false;
		}

		// Short-circuit order matters: checkAndMarkAutoExpand writes the date as a side effect,
		// and it runs only when shouldSignShow is false and the date is non-empty. The first load
		// of a new date therefore expands once per uin; later loads of that date expand only when
		// forced or pending.
		return shouldSignShow ||
				((!TextUtils.isEmpty(latestSignedDate)
						&& !checkAndMarkAutoExpand(
						latestSignedDate)) && ! expanded) || pendingExpand;
	}

	private void initRoleTabTitle() {
		final View navBar = findViewById(R.id.nav_bar);
		roleTabTitleView = new RoleTabTitleView(this, navBar, true);
		roleTabTitleView.setPopupEnabled(true);
		roleTabTitleView.setSelectListener(new RoleTabTitleView.OnRoleSelectPopupListener() {
			@Override
			public void onRoleSelected(AccountRole.GameProfile profile, String title) {
				dismissProgressDialog();
				if (voucherFragment == null) {
					return;
				}
				if (profile != null) {
					// The sign list is loaded only for the first role chosen. Later role changes
					// refresh only the fragment, and newProfile tells loadData which case it is.
					boolean newProfile = false;
					if (gameProfile == null) {
						newProfile = true;
						loadSignList();
					}
					// Profiles are compared by reference, so picking the same object again does
					// nothing.
					if (gameProfile != profile) {
						gameProfile = profile;
						voucherFragment.setGameProfile(gameProfile);
						voucherFragment.refreshUser();
						voucherFragment.loadData(newProfile);
					}
				} else {
					// An empty date leaves only the forced or pending paths for expanding, and
					// those still need an earlier profile.
					updateExpandState("");
					voucherFragment.showState(
							false, true, false,
							"当前账号下没有游戏角色，快去游戏一局试试吧");
				}
			}

			@Override
			public void onLoadFailed() {
				if (voucherFragment != null) {
					voucherFragment.showState(
							true, true, true, "网络异常,请稍后重试");
				}
			}
		});
		roleTabTitleView.setZoneType(1);
		roleTabTitleView.refresh();
	}

//自定义的弹窗代金券
	private void showConfirmDialog(final int index, String count, String role) {
		// Any open dialog is dismissed first, so only one confirm dialog is ever shown.
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		confirmDialog = DialogFactory.createVoucherSignDialog(this);
		TextView signTitle = (TextView) confirmDialog.findViewById(R.id.tv_title);
		TextView signCount = (TextView) confirmDialog.findViewById(R.id.tv_count);
		TextView signRole = (TextView) confirmDialog.findViewById(R.id.tv_role);
		TextView confirmTV = (TextView) confirmDialog.findViewById(R.id.tv_confirm);

		signTitle.setText("请确认信息");
		signCount.setText(count);
		signRole.setText("发放大区:" + role);
		signRole.setVisibility(View.VISIBLE);

		confirmTV.setText("确认领取");
		confirmTV.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onClicked(View view) {
				confirmDialog.dismiss();
				// The day's index and the current role's area go with the request; the outcome
				// arrives in signCallback.onSignResult.
				signProxy.signForVoucher(index,
						gameProfile.getAreaId(),
						gameProfile.getAreaName(),
						gameProfile.getRoleNickName(),
						signCallback);
			}
		});

		confirmDialog.show();
	}

	private void onSignButtonClick() {
		// A press while collapsed opens the header if data is present, or else loads the list and
		// leaves expansion pending. A press while expanded closes it.
		if (!expanded) {
			if (signList.size() == 0) {
				pendingExpand = true;
				loadSignList();
			} else {
				// Forcing shouldSignShow and clearing rewardClaimed lets shouldAutoExpand agree
				// with this manual opening until the next reload.
				shouldSignShow = true;
				rewardClaimed = false;
				expandHeader(300);
			}
		} else {
			collapseHeader(300L);
		}
	}

	private void loadSignList() {  //代金券列表
		// Both the list result and a failure come back through signCallback.
		signProxy.requestSignStatus(signCallback);
	}

	@Override   //添加游戏角色重试
	public void onRetry() {
		if (roleTabTitleView != null) {
			roleTabTitleView.refresh();
		}
	}

	@Override
	public void onTipClicked() {
		// Tapping the tip closes an open header so the fragment content shows.
		if (expanded) {
			collapseHeader(0);
		}
	}

	VoucherSignProxy.VoucherSignCallback signCallback =
			new VoucherSignProxy.VoucherSignCallback() {
		@Override
		public void onSignListLoaded(final List<VoucherSign> list, final int signedNumberTimes,
							  final String latestSignedDate) {
			// Each callback moves its work onto the UI thread before it touches views or this
			// activity's state.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null list leaves the current items and the header state as they are.
					if (list == null) {
						return;
					}
					signList.clear();
					signList.addAll(list);
					signAdapter.setItems(signList);
					int childViewWidth = DeviceManager
							.dpToPx(activity, 108);
					// Each day cell is 108 dp wide, so with 3 signed days the list scrolls 324 dp,
					// past the signed days.
					dateListView.scrollToOffset(
							childViewWidth * signedNumberTimes);
					updateExpandState(latestSignedDate);
				}
			});
		}

		@Override
		public void onFailure() {
			runOnUiThread(new Runnable() {   //runOnUiThread代金券其它网络出现问题
				@Override
				public void run() {
					// Clearing the pending flag keeps a later successful load from expanding
					// because of an old button press.
					pendingExpand = false;
					UIUtil.showToast(activity,
							"暂无数据,请稍后再试", false);
				}
			});

		}

		@Override
		public void onSignResult(final boolean success, final int count,
							  final String errorMsg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (success) {
						UIUtil.showToast(activity,
								"领取成功", false);
						// Collapses first, then sets rewardClaimed before reloading, so the
						// refreshed list does not reopen the header. The user profile is requested
						// again to show the new balance.
						collapseHeader(0);
						rewardClaimed = true;
						loadSignList();
						voucherFragment.requestUserProfile();
						Properties properties = new Properties();
						properties
								.setProperty("count", "" + count);
						MtaHelper.traceEvent("火线币_成功领取火线币", properties);
					} else {
						UIUtil.showToast(activity,
								errorMsg, false);
					}
				}
			});
		}
	};

	VoucherSignAdapter.ClickSignCallback clickSignCallback =
			new VoucherSignAdapter.ClickSignCallback() {   //点击签到
		@Override
		public void onSignClick(final VoucherSign signData) {
			// The dialog shows the day's count and the role and area of the currently selected
			// profile.
			showConfirmDialog(signData.index,
					signData.count,
					gameProfile.getRoleAndAreaName());
		}
	};

//检查并记录自动展开日期，已记录过则返回true
	private boolean checkAndMarkAutoExpand(String latestSignedDate) {
		// The key is scoped by uin, and "-" is used as the default when nothing is stored yet.
		boolean flag = false;

		SharedPreferences sp =
				CFContext.getContext().getSharedPreferences(
						"VoucherSignSharedPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A date not yet stored is recorded and false is returned, which allows one auto-expand; a
		// date already stored returns true.
		if (!latestSignedDate.equals(
				sp.getString("Date_Expand_"
						+ AuthorizeSession.getInstance().getUin(), "-"))) {
			TLog.i("ExpandableTest", "should auto expand for id:"
					+ latestSignedDate);
			editor.putString("Date_Expand_"
					+ AuthorizeSession.getInstance().getUin(), latestSignedDate);
			editor.apply();
		} else {
			flag = true;
		}
		return flag;
	}
//保存已展开日期
	private void saveExpandedDate(String latestSignedDate) {
		// Writes the date without checking it, and is called whenever the header auto-expands.
		SharedPreferences sp = CFContext.getContext()
						.getSharedPreferences("VoucherSignSharedPreference",
								Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		TLog.i("ExpandableTest", "date expanded:" + latestSignedDate);
		editor.putString(
				"Date_Expand_"
						+ AuthorizeSession.getInstance().getUin(), latestSignedDate);
		editor.apply();
	}
}
