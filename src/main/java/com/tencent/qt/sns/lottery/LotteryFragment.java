/*
 * Runs the lottery screen. A message posted 200 ms after the activity is created first loads the
 * player's game areas and then the lottery index through LotteryLoader. The returned props feed a
 * ViewPager carousel that scrolls itself every five seconds, and a limited offer gets a per-second
 * countdown. The draw buttons ask the loader for a pending earlier result before showing a
 * purchase confirmation. A purchase either returns a result directly or opens a web payment page
 * whose result returns through onActivityResult. A chest fade-in animation then leads to the
 * result dialog. Shared flags keep a single loading indicator and a single draw request in flight,
 * and drawCount remembers which draw the user asked for.
 */
package com.tencent.qt.sns.lottery;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.ChildViewPager;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.activity.user.view.GameAreaLayout;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.grabzone.DialogFactory;
import com.tencent.qtcf.step.CFContext;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Also listens for area selection, so the area picked in gameAreaLayout becomes the target of
 * later purchases.
 */
public class LotteryFragment extends CFFragment implements GameAreaLayout.OnSelectedListener {
	public GameAreaLayout gameAreaLayout;
	public EmptyView emptyView14;
	private Button onceButton;
	private Button tenButton;
	private TextView viewAllView;
	private ImageView leftArrow;
	private ImageView rightArrow;
	public TextView limitedTimeView;
	public ChildViewPager viewPager;
	public TextView weaponTipsView;

	/**
	 * Null until the area list reports a selection, and reset in onDestroyView so the next data
	 * load fetches the areas again.
	 */
	private GameAreaEx selectedArea;

	private LotteryLoader loader;
	private LotteryInfo lotteryInfo;
	private LotteryActionCallback actionCallback;
	/**
	 * Countdown seconds left on the limited offer. A negative value means no countdown has been
	 * started, and updateCountdown then does nothing.
	 */
	private long remainingSeconds = -1;
	public LotteryWeaponAdapter weaponAdapter;
	/**
	 * True while the full-page loading indicator is shown, so show and hide calls stay paired
	 * across the area and index loads.
	 */
	private boolean loading = false;
	private final Handler handler = new LotteryHandler(this);
	/**
	 * Set while the user drags the pager. The auto-scroll task and the arrow buttons skip their
	 * page change during a drag.
	 */
	private boolean isDragging = false;
	/**
	 * Draw the user asked for: 1 for one draw, 2 for ten, and -1 when the draw check was started
	 * by the app itself (after a load or a payment page) rather than by a button.
	 */
	private int drawCount;
	private ShareBaseTool shareTool;
	/**
	 * Fades the weapon tips text while the pages slide, and updates it once a page settles.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// Holds the previous offsetPixels value, not a page index, so each scroll callback can
		// tell which way the pixel offset moved.
		private int lastPage = -1;

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			// Offsets above 1 are treated as 0, which keeps the alpha values set below within
			// 0..1.
			if (offset > 1)
				offset = 0;

			// The very first callback (no previous value and a zero pixel offset) is skipped.
			// After that, a falling pixel offset sets alpha to 1 - offset and a rising one sets it
			// to offset, so going from 100 px to 200 px at offset 0.4 gives alpha 0.4.
			if (!(lastPage == -1 && offsetPixels == 0)) {
				if (lastPage > offsetPixels) {
					AndroidNewApi.setAlphaCompat(weaponTipsView, 1 - offset);
				} else if (lastPage < offsetPixels) {
					AndroidNewApi.setAlphaCompat(weaponTipsView, offset);
				}
			}
			lastPage = offsetPixels;
		}

		@Override
		public void onPageSelected(int position) {
			if (lotteryInfo == null || weaponAdapter.getProps() == null)
				return;
			// The pager is positioned at props.size() * 500 after each load, so positions run well
			// past the list. The modulo maps them back, e.g. 4 props and position 2001 give prop
			// 1.
			position = position % weaponAdapter.getProps().size();

			GameProp prop = weaponAdapter.getProps().get(position);
			if (prop != null) {
				weaponTipsView.setText(prop.name + "(" + prop.description + ")");
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Any other scroll state clears the flag. The auto-scroll chain is not restarted here,
			// though, because it stops rescheduling itself once it sees a drag.
			if (state == ChildViewPager.SCROLL_STATE_DRAGGING) {
				isDragging = true;
			} else
				isDragging = false;

		}
	};
	Runnable autoScrollTask = new Runnable() {

		@Override
		public void run() {
			// Reschedules itself only when no drag is in progress. A tick that lands during a drag
			// ends the cycle until an arrow click or startAutoScroll posts it again.
			if (!isDragging) {
				int index = viewPager.getCurrentItem() + 1;
				viewPager.setCurrentItem(index, true);
				handler.postDelayed(autoScrollTask, 5 * 1000);
			}
		}
	};

	@Override
	public void onAreaChanged(GameAreaEx area, GameAreaEx oldArea) {
		this.selectedArea = area;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each arrow click first pushes the next auto-scroll back to a full five seconds, so
			// the automatic move does not follow right after the manual one.
			if (v.getId() == rightArrow.getId()) {
				handler.removeCallbacks(autoScrollTask);
				handler.postDelayed(autoScrollTask, 5 * 1000);
				if (!isDragging) {
					int index = viewPager.getCurrentItem() + 1;
					viewPager.setCurrentItem(index, true);
				}
			} else if (v.getId() == leftArrow.getId()) {
				handler.removeCallbacks(autoScrollTask);
				handler.postDelayed(autoScrollTask, 5 * 1000);
				if (!isDragging) {
					int index = viewPager.getCurrentItem() - 1;
					// Stepping left stops at item 0 and never goes negative.
					if (index <= 0)
						index = 0;
					viewPager.setCurrentItem(index, true);
				}
			} else if (v.getId() == tenButton.getId()) {
				// The ten-draw is stored as 2, which drawLottery and showConfirmDialog read as the
				// ten-price case. Both buttons start with the pending-result check (checkLast
				// true) rather than going straight to purchase.
				drawCount = 2;
				showProgressDialog();
				drawLottery(drawCount, true);
				MtaHelper.traceEvent("抽十次点击次数");
			} else if (v.getId() == onceButton.getId()) {
				drawCount = 1;
				showProgressDialog();
				drawLottery(drawCount, true);
				MtaHelper.traceEvent("抽一次点击次数");
			} else if (v.getId() == viewAllView.getId()) {
				LotteryWeaponActivity.start(getActivity());
				MtaHelper.traceEvent("查看所有宝藏点击次数");
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_lottery;
	}

	/**
	 * Looks up the views, then attaches the one shared click listener to the buttons and arrows
	 * and styles the area picker. The listener works out which control was tapped by comparing
	 * view ids.
	 */
	@Override
	protected void onContentViewCreated(View rootView) {
		super.onContentViewCreated(rootView);

		emptyView14 = (EmptyView) rootView.findViewById(R.id.empty_view);
		onceButton = (Button) rootView.findViewById(R.id.btn_once);
		tenButton = (Button) rootView.findViewById(R.id.btn_ten);
		viewAllView = (TextView) rootView.findViewById(R.id.tv_all);
		leftArrow = (ImageView) rootView.findViewById(R.id.iv_arrow_left);
		rightArrow = (ImageView) rootView.findViewById(R.id.iv_arrow_right);
		weaponTipsView = (TextView) rootView.findViewById(R.id.tv_weapon_tips);
		limitedTimeView = (TextView) rootView.findViewById(R.id.tv_limited_time);
		gameAreaLayout = (GameAreaLayout) rootView.findViewById(R.id.gamecard_area);
		viewPager = (ChildViewPager) rootView.findViewById(R.id.view_pager);

		onceButton.setOnClickListener(clickListener);
		tenButton.setOnClickListener(clickListener);
		viewAllView.setOnClickListener(clickListener);
		leftArrow.setOnClickListener(clickListener);
		rightArrow.setOnClickListener(clickListener);
		gameAreaLayout.setTextColor(getResources().getColor(R.color.white));
		gameAreaLayout.setBackgroundColor(0xFF1A1F22);
		gameAreaLayout.setDividerColor(getResources().getColor(R.color.lottery_area_divider_color));
		viewPager.addOnPageChangeListener(pageChangeListener);
	}

	private void setArrowsVisible(boolean show) {
		if (show) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		} else {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * Treats every status other than NetworkNotReachable as available.
	 */
	private boolean isNetworkAvailable() {
		return !NetworkHelper.sharedHelper().getNetworkStatus()
				.equals(NetworkHelper.NetworkStatus.NetworkNotReachable);
	}

	/**
	 * Sets the initial hidden state and density-based sizes before any data arrives. It also
	 * attaches the adapter early, so the first successful load can fill it without attaching it
	 * again.
	 */
	@Override
	protected void setupContent() {
		super.setupContent();
		gameAreaLayout.setVisibility(View.GONE);
		emptyView14.setActionView("刷新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refresh action restarts the whole load chain, beginning with the area list
				// when no area is selected yet.
				if (isNetworkAvailable())
					loadLotteryData();
				else
					UIUtil.showToastResource(getActivity(), R.string.msg_network_error, false);
			}
		});
		emptyView14.hideActionView();
		RelativeLayout.LayoutParams topLayoutParam = (RelativeLayout.LayoutParams) limitedTimeView.getLayoutParams();

		TLog.log("LotteryFragment", "getScreenDensity :" + DeviceManager.getDensity(getActivity()));
		// The margin grows with screen density: at density 3.0 it is 130 * 3 / 2 = 195 px, and the
		// branch below adds another 8 dp because 3.0 > 1.5.
		topLayoutParam.topMargin = (int) (130.0f * DeviceManager.getDensity(getActivity()) / 2);

		if (DeviceManager.getDensity(getActivity()) > 1.5) {
			topLayoutParam.topMargin += DeviceManager.dpToPx(getActivity(), 8);
		}

		RelativeLayout.LayoutParams pagerParam = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		// At density 2.0 this gives 210 px, which is also the base for the tips margin below.
		pagerParam.height = (int) (210.0f * DeviceManager.getDensity(getActivity()) / 2);

		RelativeLayout.LayoutParams tipsParam = (RelativeLayout.LayoutParams) weaponTipsView.getLayoutParams();

		// On screens denser than 1.0 the tips view is pulled down by half the pager height, e.g.
		// -105 px for a 210 px pager. Otherwise a fixed -26 dp is used.
		if (DeviceManager.getDensity(getActivity()) > 1.0f) {
			tipsParam.bottomMargin = (int) (pagerParam.height / 2.0f) * -1;
		} else {
			tipsParam.bottomMargin = DeviceManager.dpToPx(getActivity(), 26) * -1;
		}
		weaponTipsView.setVisibility(View.GONE);
		limitedTimeView.setVisibility(View.INVISIBLE);
		setArrowsVisible(false);
		weaponAdapter = new LotteryWeaponAdapter(getActivity());

		viewPager.setAdapter(weaponAdapter);

		actionCallback = new LotteryActionCallback();

		// 替换 ViewPager 的 Scroller 以固定翻页动画时长
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(),
					new AccelerateInterpolator());
			mScroller.set(viewPager, scroller);
			scroller.setDuration(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PageHelper.setPageBackground(getView(), R.drawable.lottery_bottom_bg);
		// Removing first keeps at most one pending load message if the activity is created again
		// before it fires.
		handler.removeMessages(2);
		handler.sendEmptyMessageDelayed(2, 200);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		selectedArea = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the countdown ticks, the delayed load and the auto-scroll task so nothing runs
		// against a destroyed fragment.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Shows the loading indicator only if it is not already up. Every end of the chain below (area
	 * failure, empty areas, index result) clears the flag again.
	 */
	private void loadLotteryData() {
		if (!loading) {
			loading = true;
			PageHelper.showLoading(getView());
		}
		if (selectedArea == null) {
			gameAreaLayout.setOnSelectedListener(this);
			gameAreaLayout.loadAreas(AuthorizeSession.getInstance().getSessionId(),
					new CommonCallback<List<GameAreaEx>>() {
						@Override
						public void onResult(boolean success, List<GameAreaEx> result) {
							// A successful call with an empty list is treated differently from a
							// failed call: the first shows a hint without a retry action, the
							// second shows the network hint with the refresh action.
							if (success && result.size() > 0) {
								gameAreaLayout.setVisibility(View.VISIBLE);
								emptyView14.setVisibility(View.GONE);
								loadLotteryInfo();
							} else {
								if (loading) {
									loading = false;
									PageHelper.hideLoading(getView());
								}
								if (success) {
									gameAreaLayout.setVisibility(View.GONE);
									emptyView14.setHint("无大区信息，暂不支持！");
									emptyView14.setVisibility(View.VISIBLE);
									emptyView14.hideActionView();
								} else {
									gameAreaLayout.setVisibility(View.GONE);
									emptyView14.setHint("您的网络不太给力!");
									emptyView14.setVisibility(View.VISIBLE);
									emptyView14.showActionView();
								}
							}
						}
					});
		} else {
			emptyView14.setVisibility(View.GONE);
			loadLotteryInfo();
		}

	}

	/**
	 * Runs once per second through handler message 1. Removing that message first keeps a single
	 * tick chain even when this is called directly after a load.
	 */
	private void updateCountdown() {
		handler.removeMessages(1);
		// Stops when there is no limited offer, when the server gave no remaining time, or when no
		// countdown has been started.
		if (lotteryInfo == null || !lotteryInfo.isLimited || lotteryInfo.remainSeconds <= 0 || remainingSeconds < 0)
			return;
		// The value drops before it is displayed. A server value of 3 shows 2 right away, then 1,
		// then 0, and at 0 the index is reloaded to pick up the next offer.
		remainingSeconds = remainingSeconds - 1;
		String remainingTimeString = String.format("限时宝藏还剩：<font color=\"#ea5d31\">%s</font>",
				TimeUtils.formatDurationWithDays(remainingSeconds));
		limitedTimeView.setText(Html.fromHtml(remainingTimeString));
		if (remainingSeconds > 0)
			handler.sendEmptyMessageDelayed(1, 1000);
		else {
			handler.removeMessages(1);
			if (!loading) {
				loading = true;
				PageHelper.showLoading(getView());
			}
			loadLotteryInfo();
		}

	}

	/**
	 * The loader is created lazily and then reused, because later calls such as parseLotteryResult
	 * go through the same instance. Auto-scroll is stopped until the new props arrive.
	 */
	private void loadLotteryInfo() {
		if (loader == null)
			loader = new LotteryLoader();
		handler.removeCallbacks(autoScrollTask);
		loader.loadIndex(new LotteryLoadCallback());

	}

	private class LotteryLoadCallback implements LotteryLoader.LoadCallback {
		@Override
		public void onLoaded(boolean success, final LotteryInfo result) {
			if (success) {
				// Stored on the callback's thread before the UI work is posted. The UI part runs
				// only while the activity still exists.
				lotteryInfo = result;
				postToMainLooper(new Runnable() {
					@Override
					public void run() {
						if (!isActivityGone()) {
							if (loading) {
								loading = false;
								PageHelper.hideLoading(getView());
							}
							dismissProgressDialog();
							if (result != null) {
								if (result.props != null && result.props.size() > 0) {
									// Setting -1 before the draw call below makes this automatic
									// check report only a pending prize or token. It never opens
									// the purchase confirmation.
									drawCount = -1;
									emptyView14.setVisibility(View.GONE);
									setArrowsVisible(true);
									// The adapter is detached and reattached so the pager rebuilds
									// its pages for the new list. On the first load props are
									// still null and the adapter attached in setupContent is
									// reused.
									if (weaponAdapter.getProps() != null) {
										viewPager.setAdapter(null);
										viewPager.setAdapter(weaponAdapter);
									}
									weaponAdapter.setProps(result.props);
									// Starting far from 0 lets the user page left as well as
									// right. With 4 props the pager opens at item 2000, which the
									// modulo in onPageSelected maps to prop 0.
									viewPager.setCurrentItem(result.props.size() * 500, false);

									weaponTipsView.setVisibility(View.VISIBLE);

									// A limited offer with no remaining time leaves the countdown
									// view as it was.
									if (result.isLimited) {
										if (result.remainSeconds > 0) {
											remainingSeconds = result.remainSeconds;
											updateCountdown();
											limitedTimeView.setVisibility(View.VISIBLE);
										}
									} else {
										limitedTimeView.setVisibility(View.INVISIBLE);
									}
									startAutoScroll();
									// Each reload ends with a pending-result check, so a prize or
									// token from an earlier purchase is handled without a tap.
									drawLottery(drawCount, true);

								} else {
									emptyView14.setHint("服务器忙，请稍后再试！");
									emptyView14.setVisibility(View.VISIBLE);
									emptyView14.hideActionView();
								}

							} else {
								emptyView14.setHint("服务器忙，请稍后再试！");
								emptyView14.setVisibility(View.VISIBLE);
								emptyView14.hideActionView();
							}
						}
					}
				});

			} else {
				postToMainLooper(new Runnable() {
					@Override
					public void run() {
						if (!isActivityGone()) {
							dismissProgressDialog();
							if (loading) {
								loading = false;
								PageHelper.hideLoading(getView());
							}
							emptyView14.setHint("您的网络不太给力!");
							emptyView14.setVisibility(View.VISIBLE);
							emptyView14.showActionView();
						}
					}
				});
			}
		}
	}

	/**
	 * Empty input is ignored, and parse errors are only logged. Only a parsed result starts the
	 * chest animation.
	 */
	private void processLotteryResult(final String result) {
		try {
			if (!TextUtils.isEmpty(result)) {
				final LotteryLoader.LotteryResult lotteryResult = loader.parseLotteryResult(result);
				if (lotteryResult != null) {
					showChestAnimation(lotteryResult);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the payment web page opened from LotteryActionCallback.
		if (requestCode == 1) {
			// A result sent back by the page is shown at once. Without one, an automatic check
			// (drawCount -1) asks the server whether the payment produced a prize or token.
			if (data != null)
				processLotteryResult(data.getStringExtra("lottery_result"));
			else {
				try {
					drawCount = -1;
					showProgressDialog();
					drawLottery(drawCount, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	CommonDialog confirmDialog, resultDialog;

	/**
	 * True from the start of a draw request until its callback resets it. While it is set, further
	 * draw calls are dropped.
	 */
	private boolean requesting = false;

	/**
	 * Silently does nothing while another request is running or before loadLotteryInfo has created
	 * the loader.
	 */
	private void drawLottery(int count, boolean checkLast) {
		if (!requesting) {
			if (loader != null) {
				requesting = true;
				try {
					if (checkLast) {
						loader.checkLastLottery(new CheckLastLotteryCallback());

					} else {
						// Picks the price to send: count 2 uses tenPrice and any other count uses
						// oncePrice.
						float originalPrice = lotteryInfo.oncePrice;
						if (count == 2) {
							originalPrice = lotteryInfo.tenPrice;
						}
						loader.purchaseWithPrice(count, selectedArea.nickName, originalPrice,
								String.valueOf(selectedArea.areaId), actionCallback);
					}
				} catch (Exception e) {
					// Any exception thrown while starting the request clears the flag, so later
					// taps can try again.
					requesting = false;
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decides what a draw tap or automatic check leads to, based on the kind of pending result the
	 * loader reports.
	 */
	private class CheckLastLotteryCallback implements LotteryLoader.CheckLastLoteryResultCallback {
		@Override
		public void onCheckResult(boolean success, final LotteryLoader.CheckResultType type, final String result) {
			TLog.log("LotteryFragment", "CheckLastLoteryCallback onResult:" + success + ";type:" + type);
			if (success) {
				postToMainLooper(new Runnable() {
					@Override
					public void run() {
						// A pending prize payload is parsed and animated straight away, with no
						// purchase.
						if (type == LotteryLoader.CheckResultType.PROP) {
							dismissProgressDialog();
							requesting = false;
							final LotteryLoader.LotteryResult lotteryResult = loader.parseLotteryResult(result);
							if (lotteryResult != null) {
								showChestAnimation(lotteryResult);
							}
						} else if (type == LotteryLoader.CheckResultType.TOKEN) {
							// A token pays for the draw. requesting stays true here until
							// LotteryActionCallback clears it.
							loader.purchaseWithToken(result, String.valueOf(selectedArea.areaId), selectedArea.nickName, actionCallback);
						} else {
							//其它情况，弹出购买确认框
							dismissProgressDialog();

							requesting = false;
							// No pending result: the confirmation opens only for a user-started
							// draw, never after an automatic check.
							if (drawCount != -1 && lotteryInfo != null) {
								showConfirmDialog(drawCount);
							}
						}
					}
				});

			} else {
				// On failure the flag and the progress dialog are both cleared, so the user can
				// tap again.
				postToMainLooper(new Runnable() {
					@Override
					public void run() {
						requesting = false;
						dismissProgressDialog();
						UIUtil.showToast(getActivity(), "服务器忙，请稍后再试！", false);
					}
				});
			}
		}
	}

	/**
	 * Does nothing until the adapter holds at least one prop.
	 */
	public void startAutoScroll() {
		if (weaponAdapter != null && weaponAdapter.getProps() != null && weaponAdapter.getProps().size() > 0) {
			handler.removeCallbacks(autoScrollTask);
			handler.postDelayed(autoScrollTask, 5 * 1000);
		}
	}

	/**
	 * Any earlier confirmation is dismissed first, so only one is open. Confirming skips the
	 * pending-result check and goes straight to purchase.
	 */
	public void showConfirmDialog(final int type) {
		if (confirmDialog != null)
			confirmDialog.dismiss();
		confirmDialog = DialogFactory.createLotteryDialog(getActivity());
		confirmDialog.findViewById(R.id.iv_close).setOnClickListener(cancelConfirmListener);
		confirmDialog.findViewById(R.id.btn_cancel).setOnClickListener(cancelConfirmListener);
		confirmDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmDialog != null)
					confirmDialog.cancel();
				showProgressDialog();
				drawLottery(type, false);
			}
		});

		TextView areaInfo = (TextView) confirmDialog.findViewById(R.id.tv_area_info);
		TextView hint = (TextView) confirmDialog.findViewById(R.id.tv_hint);
		TextView coin = (TextView) confirmDialog.findViewById(R.id.tv_coin);

		String hintInfo = null;
		String number = "1";
		if (type == 2) {
			number = "10";
		}
		hintInfo = String
				.format("购买<font color=\"#ea5d31\">%s</font>个复活币，赠送<font color=\"#ea5d31\">%s</font>次抽奖机会，随机获得<font color=\"#ea5d31\">%s</font>张宝箱兑奖券",
						number, number, "1～11");
		hint.setText(Html.fromHtml(hintInfo));
		// The ten-draw text replaces the single-draw text set just above, changing the ticket
		// range.
		if (type == 2) {
			hintInfo = String
					.format("购买<font color=\"#ea5d31\">%s</font>个复活币，赠送<font color=\"#ea5d31\">%s</font>次抽奖机会，随机获得<font color=\"#ea5d31\">%s</font>张宝箱兑奖券",
							number, number, "10～110");
			hint.setText(Html.fromHtml(hintInfo));
		}

		float originalPrice = lotteryInfo.oncePrice;
		if (type == 2)
			originalPrice = lotteryInfo.tenPrice;

		// The amount shown is the price divided by 10 with two decimals, e.g. a tenPrice of 100
		// shows ¥ 10.00.
		coin.setText(Html.fromHtml("应付：<font color=\"#fab01b\">¥ " + String.format("%.2f", originalPrice / 10)
				+ "</font>"));

		if (selectedArea != null) {
			areaInfo.setText("道具发放到：" + selectedArea.nickName + "(" + selectedArea.areaName + ")");
		}
		confirmDialog.show();
	}

	/**
	 * Builds the prize dialog. The first prop of the result is the headline prize: its icon is
	 * loaded, and it becomes the highlighted tips text when the result is limited.
	 */
	public void showResultDialog(final LotteryLoader.LotteryResult result) {
		if (result == null)
			return;
		if (resultDialog != null)
			resultDialog.dismiss();
		resultDialog = DialogFactory.createLotteryResultDialog(getActivity());
		resultDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		ImageView weaponImageView = (ImageView) resultDialog.findViewById(R.id.iv_weapon);
		TextView tips = (TextView) resultDialog.findViewById(R.id.tv_weapon_tips);

		TextView coinTip = (TextView) resultDialog.findViewById(R.id.tv_coin);
		coinTip.setText(Html.fromHtml("获得兑换券<font color=\"#fab01b\">" + result.ticketNum + "张</font>"));

		LinearLayout.LayoutParams prizeInfoParam = null;
		TextView prizeInfo = (TextView) resultDialog.findViewById(R.id.tv_prize);
		ImageView prizeBgView = (ImageView) resultDialog.findViewById(R.id.iv_prize);
		GridView prizeGridView = (GridView) resultDialog.findViewById(R.id.gv_prize);

		final Button onceMoreButton = (Button) resultDialog.findViewById(R.id.btn_once_more);
		resultDialog.findViewById(R.id.iv_close).setOnClickListener(cancelResultListener);
		prizeInfoParam = (LinearLayout.LayoutParams) prizeInfo.getLayoutParams();

		if (result.props != null && result.props.size() > 0) {
			if (!TextUtils.isEmpty(result.props.get(0).iconUrl)) {
				ImageLoader.getInstance().displayImage(result.props.get(0).iconUrl, weaponImageView);
			}
		}

		// Starts hidden. The ten-draw branch and the non-limited branch below each show it again
		// with their own top margin, the later one winning.
		prizeInfo.setVisibility(View.GONE);
		//抽一次
		if (result.type == 1) {
			prizeGridView.setVisibility(View.GONE);
			onceMoreButton.setText("再抽一次");
		}
		//抽十次
		else {
			prizeInfo.setVisibility(View.VISIBLE);
			prizeInfoParam.topMargin = DeviceManager.dpToPx(getActivity(), 10) * -1;
			prizeInfo.setText("获得普通道具");
			prizeInfo.setTextSize(12);
			prizeGridView.setVisibility(View.VISIBLE);
			PrizeAdapter adapter = new PrizeAdapter();
			prizeGridView.setAdapter(adapter);

			// For a ten-draw, the grid leaves out the first prop when it is the limited one shown
			// above it. Without a limited prize the grid lists every prop.
			List<GameProp> props = new ArrayList<GameProp>();
			if (result.props != null && result.props.size() > 0) {
				props.addAll(result.props);
				if (result.hasLimited)
					props.remove(0);
			}

			adapter.setData(props);
			onceMoreButton.setText("再抽十次");

		}

		// A limited win shows the first prop's name in the tips view on the rare background.
		// Otherwise the prize line is used, and it names the prop only for a single draw.
		if (result.hasLimited) {
			tips.setVisibility(View.VISIBLE);
			prizeBgView.setImageResource(R.drawable.lottery_rare_prize_tips_bg);
			if (result.props != null && result.props.size() > 0) {
				tips.setText(result.props.get(0).name + "(" + result.props.get(0).description + ")");
			}

		} else {
			prizeInfo.setVisibility(View.VISIBLE);
			prizeInfoParam.topMargin = DeviceManager.dpToPx(getActivity(), 20) * -1;
			if (result.type == 1) {
				if (result.props != null && result.props.size() > 0) {
					GameProp prop = result.props.get(0);
					String prizeTips = String.format("获得 <font color=\"#ea5d31\">%s(%s)</font>", prop.name,
							prop.description);
					prizeInfo.setText(Html.fromHtml(prizeTips));
					prizeInfo.setTextSize(16);
				}
			}

			tips.setVisibility(View.GONE);
			prizeBgView.setImageResource(R.drawable.lottery_normal_prize_tips_bg);
		}

		// Draws again with result.type as the count, so it follows the same price choice as the
		// confirmation (2 means tenPrice) without a new confirmation.
		onceMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				showProgressDialog();
				drawLottery(result.type, false);

				try {
					Properties p = new Properties();
					if (!TextUtils.isEmpty(onceMoreButton.getText())) {
						p.setProperty("type", onceMoreButton.getText().toString());
					}
					MtaHelper.traceEvent("再次抽奖点击次数", p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		resultDialog.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();

				// Sharing needs a share URL from the server, and the share text names the first
				// prop of the result.
				if (!TextUtils.isEmpty(result.shareUrl)) {
					String shareContent = String.format(" 王者宝藏（%s运气爆棚抽到了%s）",
							CFContext.getUserProfileManager().getUserProfile().getQtxProfile().getName(), result.props.get(0).name);
					shareResult(shareContent, result.shareUrl, result.type);
				} else {
					UIUtil.showToast(getActivity(), "获取分享信息失败！", false);
				}

			}
		});

		resultDialog.show();
	}

	/**
	 * The share tool is created on first use and kept for later shares.
	 */
	private void shareResult(final String title, final String url, int type) {
		if (this.shareTool == null) {
			this.shareTool = new ShareBaseTool(getActivity());
		}

		this.shareTool.share(17, null, getView(), "掌上穿越火线", "", url, title);

		try {
			Properties p = new Properties();
			String t = "";
			if (type == 1)
				t = "抽一次分享";
			else
				t = "抽十次分享";

			p.setProperty("type", t);

			MtaHelper.traceEvent("分享点击次数", p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared close handlers for the result and confirmation dialogs, so each dialog's close
	 * controls act on whichever instance is current.
	 */
	View.OnClickListener cancelResultListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (resultDialog != null)
				resultDialog.cancel();
		}
	};
	View.OnClickListener cancelConfirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (confirmDialog != null)
				confirmDialog.cancel();
		}
	};

	/**
	 * The annotations bind the row layout and its two text views by id.
	 */
	@ContentView(layoutId = R.layout.lottery_prize_item)
	public static class PrizeViewHolder extends BaseViewHolder {
		@InjectView(viewId = R.id.tv_prize_info)
		TextView infoView;
		@InjectView(viewId = R.id.tv_deadline)
		TextView deadlineView;
	}

	public static class PrizeAdapter extends ListAdapter<LotteryFragment.PrizeViewHolder, GameProp> {
		@Override
		public void bindView(LotteryFragment.PrizeViewHolder holder, GameProp item, int position) {
			holder.infoView.setText(item.name);
			// Empty descriptions clear the text, so a reused row does not keep the previous item's
			// description.
			if (!TextUtils.isEmpty(item.description))
				holder.deadlineView.setText("(" + item.description + ")");
			else
				holder.deadlineView.setText("");
		}
	}

	/**
	 * Plays the chest fade-in, then shows the prize. The result dialog opens from the dismiss
	 * listener, so it appears whether the animation ends or the chest dialog is closed early.
	 */
	private void showChestAnimation(final LotteryLoader.LotteryResult result) {
		final CommonDialog chestDialog = DialogFactory.createChestDialog(getActivity());
		FrameLayout frameLayout = (FrameLayout) chestDialog.findViewById(R.id.chest_view);
		final ImageView chestImage = (ImageView) chestDialog.findViewById(R.id.iv_chest);

		// Type 1 uses the single-draw chest artwork, and any other type the ten-draw artwork.
		if (result.type == 1) {
			frameLayout.setBackgroundResource(R.drawable.lottery_once_chest_1);
			chestImage.setBackgroundResource(R.drawable.lottery_once_chest_2);
		} else {
			frameLayout.setBackgroundResource(R.drawable.lottery_ten_chest_1);
			chestImage.setBackgroundResource(R.drawable.lottery_ten_chest_2);
		}
		chestDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (chestImage != null) {
					// Fades the chest in over two seconds, then dismisses the dialog, which in
					// turn opens the result dialog.
					AlphaAnimation aniAlpha = new AlphaAnimation(0.0f, 1.0f);
					aniAlpha.setDuration(2000);
					aniAlpha.setFillAfter(true);

					AlphaAnimation.AnimationListener animalistener = new AlphaAnimation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							chestImage.clearAnimation();
							chestDialog.dismiss();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					};

					aniAlpha.setAnimationListener(animalistener);
					chestImage.startAnimation(aniAlpha);
				}
			}
		});
		chestDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (result != null) {
					showResultDialog(result);
				}
			}
		});

		chestDialog.show();
		try {
			Properties p = new Properties();
			String t = result.type == 1 ? "抽一次" : "抽十次";
			p.setProperty("type", t);
			MtaHelper.traceEvent("抽奖成功次数", p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles purchase replies, from both price and token purchases.
	 */
	private class LotteryActionCallback implements LotteryLoader.LoteryActionCallback {
		@Override
		public void onPurchaseResult(boolean success, int result, final String url, final String lotteryResult) {
			// A success flag with result 0 is the only case treated as a completed purchase. Every
			// other reply gets the server-busy toast.
			if (success && result == 0) { // 购买成功
				postToMainLooper(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// A result given directly is shown at once. Otherwise a payment URL opens
						// the web page with request code 1, which onActivityResult handles.
						if (!TextUtils.isEmpty(lotteryResult)) {
							processLotteryResult(lotteryResult);
						} else if (!TextUtils.isEmpty(url)) {
							Intent intent = new Intent("com.tencent.qt.sns.intent.web");
							intent.putExtra("url", url);
							intent.putExtra("customTitle", "支付页面");
							startActivityForResult(intent, 1);
						} else {
							UIUtil.showToast(getActivity(), "服务器忙，请稍后再试！", false);
						}
					}
				});

			} else {
				postToMainLooper(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						UIUtil.showToast(getActivity(), "服务器忙，请稍后再试！", false);
					}
				});
			}
			// Cleared on the callback's thread, before the posted UI work runs.
			requesting = false;
		}
	}

	/**
	 * Holds the fragment only weakly, so queued messages do not keep a closed fragment in memory.
	 */
	static class LotteryHandler extends Handler {
		private WeakReference<LotteryFragment> fragmentRef;

		LotteryHandler(LotteryFragment fragment) {
			fragmentRef = new WeakReference<LotteryFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			LotteryFragment fragment = fragmentRef.get();
			if (fragment != null) {
				// Message 2 starts the data load, message 1 advances the countdown, and message 3
				// is accepted but does nothing.
				if (msg.what == 2)
					fragment.loadLotteryData();
				else if (msg.what == 3) {

				} else if (msg.what == 1) {
					fragment.updateCountdown();
				}
			}
		}
	}
}
