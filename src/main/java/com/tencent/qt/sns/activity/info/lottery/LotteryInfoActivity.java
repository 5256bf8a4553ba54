/*
 * Runs the lucky-draw page. It reads chance counts from NewsManager once at setup, loads the
 * player's game areas, user profile and gift data, and lets the player pick an area and start a
 * draw in LotteryView. initData wires the buttons and makes the first refreshData call. Gift data
 * comes first from the loader's return value and later from its callback, and both go through
 * updateGiftView. When the total count exceeds the base count, the chance number climbs one step
 * at a time through a Handler and rollRunnable. The selected area and the gift are shared fields
 * that gate the start button.
 */
package com.tencent.qt.sns.activity.info.lottery;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.data.NewsManager;
import com.tencent.qt.sns.activity.info.event.LotteryRecordsActivity;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.ex.loader.GameAreaLoadManager;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import java.util.List;
import java.util.Properties;

public class LotteryInfoActivity extends TitleBarActivity {

	@InjectView(R.id.lotteryView)
	private LotteryView lotteryView;

	@InjectView(R.id.btn_info_tips)
	private View tipsButton;

	@InjectView(R.id.tv_game_user)
	private TextView userNameText;

	@InjectView(R.id.tv_game_name)
	private TextView gameNameText;

	@InjectView(R.id.tv_choose_area)
	private View chooseAreaView;

	@InjectView(R.id.tv_lottery_chance)
	private TextView chanceText;

	@InjectView(R.id.tv_lottery_chance_new)
	private TextView chanceNewText;

	@InjectView(R.id.tv_invite_number)
	private TextView inviteNumberText;

	@InjectView(R.id.img_user_level)
	private ImageView userLevelImage;

	@InjectView(R.id.pull_refresh_scrollview)
	private PullToRefreshScrollView scrollView;

	/**
	 * Gift loader: its return value is shown as cached data, and fresh data arrives through the
	 * CommonCallback given to loadGiftInfo.
	 */
	private LotterManager lotterManager = new LotterManager();

	/**
	 * Chance count from NewsManager.getNewCount at setup; the roll animation starts from this
	 * number.
	 */
	private int baseChances;

	/**
	 * Chance count from NewsManager.getTotalCount at setup; the roll animation climbs up to this
	 * number.
	 */
	private int totalChances;

	//是否有新增的抽奖机会，有则播放数字滚动动画
	private boolean hasNewChances ;

	/**
	 * Current game area. It stays null until areas load, and the start button refuses to draw
	 * while it is null.
	 */
	GameAreaEx selectedArea = null;

	private User user = null;

	private GameAreaDialog areaDialog = null;

	/**
	 * Null means not loaded yet or a load is in flight, because loadAreas clears it before
	 * requesting.
	 */
	private List<GameAreaEx> areaList = null;

	/**
	 * Created lazily in scheduleRoll and set back to null in onDestroy after its pending step is
	 * removed.
	 */
	private Handler handler;

	/**
	 * Next value the roll shows; each finished step raises it by one until it passes totalChances.
	 */
	private int currentChance;

	/**
	 * Set by the lottery view when a draw finished, so the page knows its chances changed.
	 */
	private boolean lotteryChanged;

	public void setLotteryChanged(boolean changed) {
		lotteryChanged = changed;
	}

	public static void launch(Context context){
		context.startActivity(new Intent(context, LotteryInfoActivity.class));
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		//读取抽奖机会数，并清除新机会标记
		baseChances = NewsManager.getInstance().getNewCount();
		totalChances = NewsManager.getInstance().getTotalCount();
		// For example, base 2 and total 5 make this true, and the first fresh gift data rolls the
		// number 2, 3, 4, 5.
		hasNewChances = totalChances > baseChances;
		// Runs only after both reads, so the two fields above hold this page's only copy of the
		// counts.
		NewsManager.getInstance().resetCounts();
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		// Fills the @InjectView fields from the layout; the click handlers and updateGiftView
		// dereference them.
		InjectUtil.injectViews(this, this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_info_lottery;
	}

	@Override
	protected void initData() {
		super.initData();
		addLeftTextButton("记录", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LotteryRecordsActivity.start(LotteryInfoActivity.this);
			}
		});

		setTitle("幸运抽奖");

		tipsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tips need the gift for the invite numbers, so a tap before any gift data
				// loads does nothing.
				if(!isFinishingOrDestroyed() && gift != null){
					LotteryTipsDialog td = new LotteryTipsDialog(LotteryInfoActivity.this);
					td.setTitleText("如何获得抽奖机会");
					td.setInviteInfo(gift.inviteNeeded, gift.maxInviteLotteryNum);
					// Null tips text hides the tips line and gives the shorter dialog height.
					td.setTipsText(null);
					td.show();
				}
			}
		});

		// Only pull-down is enabled, which is why onPullUpToRefresh is empty.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Passing true skips the cached gift, so only the loader callback redraws the view
				// and ends the spinner.
				refreshData(true);
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}

		});

		chooseAreaView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAreaDialog();
			}
		});
		
		lotteryView.startButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Taps during a spin, or after onDestroy has cleared lotteryView, are ignored.
				if(isFinishingOrDestroyed() || lotteryView == null || lotteryView.isRolling()) return;
				// Checks run in this order, so a user with no chances gets the tips dialog even
				// while status is 0.
				if(selectedArea == null){
					UIUtil.showToast(LotteryInfoActivity.this, "未有游戏大区，无法抽奖", false);
				}else if(gift == null){
					UIUtil.showToast(LotteryInfoActivity.this, "加载数据失败，请尝试重新刷新", false);
				}else if(gift.lotteryChance<1){
					LotteryTipsDialog td = new LotteryTipsDialog(LotteryInfoActivity.this);
					td.setTitleText("很抱歉，你还没有抽奖机会");
					td.setInviteInfo(gift.inviteNeeded, gift.maxInviteLotteryNum);
					td.setTipsText("如何获得抽奖机会：");
					td.show();

					Properties prop = new Properties();
					prop.put("type", "没有抽奖机会");
					MtaHelper.traceEvent("抽奖按钮点击", prop);
				}else if(gift.status == 0){
					UIUtil.showToast(LotteryInfoActivity.this, "服务器维护中，\n抽奖暂时关闭", false);
				}else {
					lotteryView.startLottery(LotteryInfoActivity.this, selectedArea);
				}
			}
		});


		// finishRefresh closes this dialog when the gift callback runs.
		showProgressDialog();
		refreshData(false);
	}
	
	/**
	 * Called from both the cached-user path and the DataCenter listener; no image is requested
	 * when the grade icon URL is null.
	 */
	private void showGradeIcon() {
		if(user.getGradeIconUrl() != null)
			ImageLoader.getInstance().displayImage(user.getGradeIconUrl(), userLevelImage);
	}

	LotterGift gift;

	public void refreshData(boolean userClicked){
		//确保大区加载
		if(areaList == null){
			// Area loading is asynchronous, so areaList is still null when this method goes on.
			final String myUuid = AuthorizeSession.getInstance().getUuid();
			loadAreas(myUuid);
		}

		if (user == null) {
			// The listener may fire later with network data and then replaces the cached user
			// taken below.
			User cachedUser = DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getUuid(),new DataCenter.DataListener() {
				@Override
				public void onDataStateChanged(BaseCacheData baseData,
						BaseCacheData.DataState status) {
					user = (User) baseData;
					showGradeIcon();
				}
				@Override
				public void onError(int t) {}
			}, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
			// A cached user, if one is returned, is shown at once rather than waiting for the
			// network.
			if (cachedUser != null) {
				user = cachedUser;
				showGradeIcon();
			}
		}


		//获取礼物信息
		LotterGift tgift = lotterManager.loadGiftInfo(new CommonCallback<LotterGift>() {
			@Override
			public void onResult(boolean success, LotterGift helper) {
				// The callback can arrive after the page has closed, and views are not touched
				// then.
				if(isFinishingOrDestroyed())
					return;

				if(helper == null)
					UIUtil.showToast(getApplication(), "加载数据失败", false);
				// Runs on failure too, so the spinner and the progress dialog close;
				// updateGiftView then returns early on a null gift.
				finishRefresh();

				updateGiftView(helper, false);
			}
		});

		// On a pull refresh the cached gift is skipped and only the callback's result is shown.
		if(tgift != null && !userClicked)
			updateGiftView(tgift, true);
	}

	/**
	 * Stores the gift that the start and tips buttons read. While new chances are pending, cached
	 * data leaves the chance text alone; the first fresh result shows baseChances and then rolls.
	 * Otherwise the text shows gift.lotteryChance. For example, base 1 and total 3 show 1 and roll
	 * to 3.
	 */
	public void updateGiftView(LotterGift gift, boolean isCache){
		if(gift == null || lotteryView == null)
			return;
		this.gift = gift;

		//数字更新
		if(chanceText != null && inviteNumberText != null){
			if(hasNewChances ){
				//缓存数据时不播放滚动
				if(!isCache) {
					// Cleared before rolling, so later refreshes show gift.lotteryChance instead
					// of replaying the roll.
					hasNewChances = false;
					chanceText.setText(baseChances + "");
					scheduleRoll(baseChances, totalChances);
				}
			} else
				chanceText.setText(gift.lotteryChance + "");
			inviteNumberText.setText(gift.inviteNum + "");
		}
		//Item更新
		lotteryView.setData(gift);
	}

	private void finishRefresh(){
		dismissProgressDialog();

		if(scrollView != null)
			scrollView.onRefreshComplete();
	}

	@Override
	public void onDestroy() {
		if(lotteryView != null){
			// Stops any spin before the reference is dropped; a null lotteryView then makes later
			// callbacks and taps return early.
			lotteryView.resetRoll();
			lotteryView = null;
		}
		if(handler != null){
			// Removing the pending step keeps the roll from touching views after the page is gone.
			handler.removeCallbacks(rollRunnable);
			handler = null;
		}

		super.onDestroy();
	}


	/*==================================== 大区管理 ======================================*/
	private void showAreaDialog(){
		// An open dialog is hidden and dropped before a new one is built, so only one is kept at a
		// time.
		if(this.areaDialog != null){
			this.areaDialog.hide();
			this.areaDialog = null;
		}

		//确保大区加载
		if(areaList == null){
			// Areas arrive asynchronously, so a tap while areaList is null starts a load and shows
			// no dialog; a tap after the load finishes does show one.
			final String myUuid = AuthorizeSession.getInstance().getUuid();
			loadAreas(myUuid);
		}

		if(areaList != null && areaList.size()>=1 ){
			this.areaDialog = new GameAreaDialog(activity);
			this.areaDialog.setData(AuthorizeSession.getInstance().getUuid(), areaList);
			this.areaDialog.setOnSelectedListener(new GameAreaDialog.OnSelectedListener(){
				@Override
				public void onSelected(boolean hasSelectedItem, GameAreaEx selectedItem) {
					if(hasSelectedItem && selectedItem != null)
						setSelectedArea(selectedItem);
					// Cleared whether or not an item was chosen, so the next tap builds a fresh
					// dialog.
					areaDialog = null;
				}});
			// Preselects the current area's id, or nothing when no area is selected yet.
			this.areaDialog.showWithSelection(selectedArea!=null?Integer.valueOf(selectedArea.areaId):null);
		}
	}

	/**
	 * Clears areaList first, so callers see null until the result arrives. The result is handled
	 * on the UI thread. A failure or a null list leaves areaList null, an empty list shows the
	 * no-area message, and any other list goes to setAreaList.
	 */
	public void loadAreas(String uuid){
		areaList = null;
		GameAreaLoadManager gameAreaLoadManager = new GameAreaLoadManager(uuid);
		gameAreaLoadManager.loadAreas(new GameAreaLoadManager.LoaderCallback() {

			@Override
			public void onTimeout() {
			}

			@Override
			public void onLoading(boolean isLoading) {
			}

			@Override
			public void onResult(final boolean success,
					final List<GameAreaEx> areas) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!success || areas == null)
							return;
						if (areas.size() > 0) {
							setAreaList(uuid,areas);
						} else {
							showNoAreaInfo();
						}
					}
				});
			}});
	}

	/**
	 * Keeps an existing selection across reloads. Otherwise it picks the area whose id matches the
	 * saved one (-1 when none is saved), and failing that the first area. For example, a saved id
	 * of 5 that is absent from the list selects areaList.get(0).
	 */
	public void setAreaList(String uuid, List<GameAreaEx> areas){
		this.areaList = areas;
		//未选择大区时，优先选中已保存的大区，否则选第一个
		GameAreaEx reloadArea = selectedArea;
		if(selectedArea == null && areaList != null && areaList.size()>0){
			final int areaId = CFUserUtil.getSavedAreaId(uuid,-1);
			for(GameAreaEx area:areaList){
				if(area.areaId == areaId) {
					reloadArea = area;
					break;
				}
			}
			if(reloadArea == null)
				reloadArea = areaList.get(0);
		}
		setSelectedArea(reloadArea);
	}

	/**没有大区信息时，显示提示语*/
	private void showNoAreaInfo(){
		// setSelectedArea makes the chooser and level icon visible again.
		userNameText.setText("无大区信息");
		chooseAreaView.setVisibility(View.GONE);

		userLevelImage.setVisibility(View.GONE);
	}

	/**
	 * A null area clears both labels but still shows the area chooser.
	 */
	private void setSelectedArea(GameAreaEx area){
		selectedArea = area;

		chooseAreaView.setVisibility(View.VISIBLE);
		String playerid = "", areaName = "";
		if(area != null){
			playerid = area.nickName;
			areaName = area.areaName;
		}
		userNameText.setText(playerid);
		gameNameText.setText(areaName);
		userLevelImage.setVisibility(View.VISIBLE);
	}
	/*=========================== 滚动动画 ============================*/
	private void scheduleRoll(int baseChances, int totalChances){
		if(handler == null){
			handler = new Handler();
		}

		//先设置好数字
		currentChance = this.baseChances + 1;
		//处理滚动
		handler.removeCallbacks(rollRunnable);
		handler.postDelayed(rollRunnable, 300);
	}

	/**
	 * One shared instance, so removeCallbacks can cancel whichever step is pending.
	 */
	private Runnable rollRunnable = new Runnable(){
		@Override
		public void run() {
			playRollAnimation(currentChance);
		}
	};

	/**
	 * Each step slides chanceText out over 200 ms, then slides chanceNewText in over 200 ms. When
	 * that ends, chanceText takes the new value and shows again. For example, base 2 and total 4
	 * show 3, then 4 after 100 ms; currentChance then becomes 5, which exceeds 4, so the roll
	 * stops.
	 */
	private void playRollAnimation(final int value){
		final Animation animIn = AnimationUtils.loadAnimation(activity, R.anim.move_in_from_bottom);
		animIn.setDuration(200);
		animIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				TLog.d("animation", "onAnimationStart:in");
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				TLog.d("animation", "onAnimationEnd:in "+value);
				chanceText.setText(value+"");

				chanceText.setVisibility(View.VISIBLE);
				chanceNewText.setVisibility(View.INVISIBLE);

				++currentChance;
				// Compares against the field totalChances, set in initContentView.
				if(currentChance <= totalChances) {
					handler.postDelayed(rollRunnable, 100);
				} else {
					handler.removeCallbacks(rollRunnable);
				}
			}

		});

		final Animation animOut = AnimationUtils.loadAnimation(activity, R.anim.move_out_2_top);

		animOut.setDuration(200);
		animOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
				public void onAnimationStart(Animation animation) {
					TLog.d("animation", "onAnimationStart:out");
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}

			@Override
				public void onAnimationEnd(Animation animation) {
					TLog.d("animation", "onAnimationEnd:out");
				chanceText.setVisibility(View.INVISIBLE);
				chanceNewText.setVisibility(View.VISIBLE);

				// animIn starts from animOut's end, so the two slides run one after the other.
				chanceNewText.startAnimation(animIn);
				}
			});


		chanceText.setVisibility(View.VISIBLE);
		chanceText.startAnimation(animOut);
	}
}
