/*
 * Shows one player's history statistics for a single game type as a tab page under a floating
 * header. setupContent first reads the arguments (zone context, game type, ladder info, self or
 * friend mode, chosen display type). It then builds the list header and adapters, and finally
 * requests per-mode history, whose result fills both the header summary section and the per-mode
 * row adapter. readArguments must run before initAdapters, because the header layout and button
 * visibility depend on gameType and selfView. initAdapters must run before loadHistoryData,
 * because pageHelper and matchInfoAdapter are created there. showGameType is shared by the
 * show-data click callback and the AppCacheManager change subscription, and both call
 * updateSectionState to expand or collapse the summary section.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollViewHost;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.AppCacheManager;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.ui.ResetScrollAble;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.component.base.CFLazyTabFragment;
import com.tencent.localdslist.DSFloatingHeaderPullToRefreshListView;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryTotalMatchInfoByModeInfo;
import com.tencent.protocol.cfm_game_proxy_protos.game_type;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.pagehelper.CFPageHelperEx;
import com.tencent.qt.sns.activity.base.pagehelper.DefaultEmptyDataProvider;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.LadderMatchDetailInfoSerial;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleSetShowDataProtocol;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserGuildAndLadderProtocol;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserHistoryTotalMatchInfoByTypeProtocol;
import com.tencent.qt.sns.mobile.battle.view.MobileUserLadderInfoView;
import com.tencent.qt.sns.mobile.battle.viewadapter.BattleStaticCooperationSectionViewAdapter;
import com.tencent.qt.sns.mobile.battle.viewadapter.BattleStaticSectionViewAdapter;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.ui.common.SafeClickListener;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.tgp.network.ProtocolResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Implements FloatingHeaderScrollViewHost and ResetScrollAble so the host activity can scroll this
 * tab's list through setScrollOffset and resetScroll.
 */
public class MobileBattleDetailByTypeFragment extends CFLazyTabFragment implements
		FloatingHeaderScrollViewHost, ResetScrollAble {

	/**
	 * Injected by InjectUtil.injectViews in onContentViewCreated, so it is null until
	 * onLoadContent has run.
	 */
	@InjectView(R.id.xListView)
	private DSFloatingHeaderPullToRefreshListView listView;
	
	/**
	 * The type this tab reports on, read from "game_type" with -1 when absent; it picks the
	 * summary section, the header contents, the history request and the row layout.
	 */
	private int gameType;
	/**
	 * The type the user has chosen to display; when it equals gameType, updateSectionState expands
	 * this tab's summary section.
	 */
	private int showGameType;

	// Adapter列表
	private MatchInfoAdapter matchInfoAdapter;
	/**
	 * Only one of the two section adapters is put into the header, chosen by whether gameType is
	 * co-op combat, but both are created and given the click listener.
	 */
	private BattleStaticSectionViewAdapter sectionAdapter;
	private BattleStaticCooperationSectionViewAdapter cooperationSectionAdapter;
	
	// Header 上的各个部件
	private MobileUserLadderInfoView ladderInfoView;
	private View sectionTitleView;
	private View emptyView;
	
	/**
	 * Views produced by the section adapters' createView, kept so setSectionsVisible can toggle
	 * them.
	 */
	private View cooperationSectionView,sectionView;

	/**
	 * Drives the loading, empty and error states shown inside emptyView.
	 */
	private CFPageHelperEx pageHelper;

	/**
	 * Comes from the arguments or, when absent there, from loadLadderInfo's response.
	 */
	private LadderMatchDetailInfoSerial ladderMatchInfo;
	private UserMobileZoneContextEx zoneContext;
	private String userOpenId;
	/**
	 * Set to true only when "self_or_friend" is 1, which is also the default; it controls whether
	 * the show-data button appears.
	 */
	protected boolean selfView;
	/**
	 * Both set only in setupFloatingHeader when the activity is a FloatingHeaderHost; otherwise
	 * they stay 0.
	 */
	protected int headerHeight;
	private int availableHeight;

	/**
	 * Packs the values under the keys readArguments reads; readArguments looks for them in a
	 * bundle stored under "args" in the fragment arguments, so the result is expected to be nested
	 * there. Returns null if any put throws.
	 */
	public static Bundle createArguments(UserMobileZoneContextEx zoneContext,int gameType,
			LadderMatchDetailInfoSerial ladderInfoData, int selfOrFriendMode,int userShowGameType) {
		try {
			Bundle bundle = new Bundle();
			bundle.putInt("game_type", gameType);
			bundle.putInt("self_or_friend", selfOrFriendMode);
			bundle.putSerializable("user_ladder_info", ladderInfoData);
			bundle.putInt("userShowGameType",userShowGameType);
			BattleCommon.putUserMobileZoneContextEx(bundle,zoneContext);

			return bundle;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * userOpenId is taken from the session even when the "args" bundle is missing; selfView is
	 * only ever set to true here, never reset to false.
	 */
	protected void readArguments(Bundle bundle) {
		if(bundle != null){
			try{
				Bundle argBundle = bundle.getBundle("args");
				userOpenId = AuthorizeSession.getInstance().getSessionId();
				if(argBundle != null){
					zoneContext = BattleCommon.getUserMobileZoneContextEx(argBundle);
					gameType = argBundle.getInt("game_type",-1);
					ladderMatchInfo = (LadderMatchDetailInfoSerial) argBundle.getSerializable("user_ladder_info");
					int mode = argBundle.getInt("self_or_friend", 1);
					if(mode == 1){
						selfView = true;
					}
					
					// Defaults to the escape type when no display type was passed.
					showGameType = argBundle.getInt("userShowGameType",game_type.GAME_TYPE_ESCAPE.getValue());
					showGameType = argBundle.getInt("userShowGameType",game_type.GAME_TYPE_ESCAPE.getValue());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 载入布局
	 */
	@Override
	protected void onLoadContent(View parent) {
		// Inflate, then inject views, then set up content: setupContent needs listView, which
		// injection fills.
		View contentView = inflateContentStub(getLayoutId());
		onContentViewCreated(contentView);
		setupContent();
	}

	@Override
	protected void onContentViewCreated(View contentView) {
		super.onContentViewCreated(contentView);
		InjectUtil.injectViews(this, contentView);
		
	}

	@Override
	protected void setupContent() {
		super.setupContent();
		// Arguments first, because initAdapters reads gameType, selfView and ladderMatchInfo.
		readArguments(getArguments());
		initAdapters();
		// The ladder request runs only when no ladder data came through the arguments; its result
		// later fills ladderInfoView.
		if (null == ladderMatchInfo) {
			loadLadderInfo();
		}
		loadHistoryData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_floating_header_list_layout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Floating-header scrolling is enabled only while this tab is visible to the user.
		FloatingHeaderScrollView.Helper.setEnabledIfScrollView(listView, isVisibleToUser);
	}

	private void updateSectionState() {
		// For example, showGameType 3 and gameType 3 give expanded true; any mismatch collapses
		// the section of this tab.
		boolean expanded = showGameType == gameType ? true : false;
			if (gameType == game_type.GAME_TYPE_COOPERATION_COMBAT.getValue()) {
				cooperationSectionAdapter.setExpanded(expanded);
			} else {
				sectionAdapter.setExpanded(expanded);
			}
	}

	// 设置Button事件
	View.OnClickListener showDataClickListener = new SafeClickListener() {
		@Override
		protected void onClicked(View v) {
			showProgressDialog("设置中...");
			CFMTAHelper.reportEvent("mobile_battle_show_total_match_info_click");
			MobileBattleSetShowDataProtocol.Param param = new MobileBattleSetShowDataProtocol.Param();
			param.areaId=zoneContext.areaId;
			param.gameOpenid =zoneContext.gameOpenId;
			param.gameType =2;
			param.subGameType =gameType;
			param.platType =zoneContext.platId;

			new MobileBattleSetShowDataProtocol().request(param, new ProtocolCallback<ProtocolResult>() {
				@Override
				public void onSuccess(ProtocolResult result) {
					// Checks that the activity is still present before touching state or the
					// cache.
					if(isActivityGone()){
						return;
					}
					// The cache write happens only on a change; it emits an event that every
					// subscribed instance of this fragment receives, so sibling tabs collapse
					// their sections, while this instance already matches and skips a second
					// update.
					if (showGameType!=gameType) {
						showGameType=gameType;
						AppCacheManager.getInstance().setInt(
								AppCacheManager.keyOf("cfm_battle_set_game_type"),
								showGameType);
					}
					// The protocol callback may arrive off the main thread, so the dialog and
					// section changes are posted to the main looper.
					postToMainLooper(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							UIUtil.showToast(getContext(), "设置成功", false);
							updateSectionState();
						}
					});
				}

				@Override
				public void onFailure(int errorCode, final String errorMessage) {
					postToMainLooper(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							// The failure toast appears only when the server sent a non-empty
							// error message; the dialog is dismissed either way.
							if (!TextUtils.isEmpty(errorMessage))
								UIUtil.showToast(getContext(), "设置失败", false);
						}
					});
				}
			});
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Disposing stops cache events from calling updateSectionState on views that have been
		// destroyed.
		if (dataSubscription != null) {
			dataSubscription.dispose();
			dataSubscription = null;
		}
	}


	Disposable dataSubscription;
	/**
	 * Creates the section adapters before initHeaderViews, which calls their createView, and
	 * before updateSectionState, which calls setExpanded on them.
	 */
	private void initAdapters() {
		super.setupContent();

		FloatingHeaderScrollView.Helper.setEnabledIfScrollView(listView, getUserVisibleHint());

		// Both pull directions are turned off; the list only scrolls under the floating header.
		listView.enableDSPullDown(false);
		listView.enableDSPullUp(false);

		setupFloatingHeader();

		sectionAdapter = new BattleStaticSectionViewAdapter(getContext(),showDataClickListener);
		cooperationSectionAdapter = new BattleStaticCooperationSectionViewAdapter(getContext(),showDataClickListener);

		initHeaderViews();

		sectionAdapter.setButtonVisible(selfView);
		cooperationSectionAdapter.setButtonVisible(selfView);
		updateSectionState();

		// Listens for cache changes on the main thread; only "cfm_battle_set_game_type" is
		// handled, and it must hold an Integer for the cast below.
		dataSubscription = AppCacheManager.getInstance().getChanges().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Pair<String, ?>>() {
			@Override
			public void accept(@NonNull Pair<String, ?> obj) {
				if (isActivityGone()) return;
				if ("cfm_battle_set_game_type".equals(obj.first)) {
					int gt = (Integer) obj.second;
					if (gt != showGameType) {
						showGameType = gt;
						updateSectionState();
					}
				}
			}
		});
	}
	
	/**
	 * Moves list position 1 to the given pixel offset from the top. With offset 0 the call does
	 * nothing once the first visible position is 1 or more, so a list that is already scrolled is
	 * not pulled back.
	 */
	public void setScrollOffset(int offset){
		DSFloatingHeaderPullToRefreshListView scrollView = listView;
		if(scrollView != null && scrollView.getRefreshableView() != null){
			if(offset == 0){
				if(scrollView.getRefreshableView().getFirstVisiblePosition() >= 1){
					return;
				}
			}
			scrollView.getRefreshableView().setSelectionFromTop(1, offset);
		}
	}

	/**
	 * Hands the matching section adapter a Data object whose getters read the result fields on
	 * each call, rather than copying them up front.
	 */
	private void bindHistoryData(final MobileBattleUserHistoryTotalMatchInfoByTypeProtocol.Result result) {
		if (gameType == game_type.GAME_TYPE_COOPERATION_COMBAT.getValue()) {
			// In co-op mode a won match is a passed stage.
			cooperationSectionAdapter.setData(new BattleStaticCooperationSectionViewAdapter.Data() {
				@Override
				public String title() {
					return result.gameTypeTitle;
				}

				@Override
				public int totalMatchNum() {
					return result.totalMatchNum;
				}

				@Override
				public int passThroughNum() {
					return result.totalWinNum;
				}

				@Override
				public float passThroughRate() {
					return result.winRate;
				}

				@Override
				public int topScore() {
					return result.topScore;
				}

				@Override
				public int avgScore() {
					return result.avgScore;
				}
			});
		} else {
			// Non-co-op types get the kill-based summary: matches, kills, k/d, headshot, win,
			// knife and grenade rates.
			sectionAdapter.setData(new BattleStaticSectionViewAdapter.Data() {
				@Override
				public String title() {
					return result.gameTypeTitle;
				}

				@Override
				public int totalMatches() {
					return result.totalMatchNum;
				}

				@Override
				public int totalKills() {
					return result.totalKillNum;
				}

				@Override
				public float kd() {
					return result.kd;
				}

				@Override
				public float headShotRate() {
					return result.headShootRate;
				}

				@Override
				public float winRate() {
					return result.winRate;
				}

				@Override
				public float knifeKillRate() {
					return result.knifeKillRate;
				}

				@Override
				public float grenadeKillRate() {
					return result.grenadeKillRate;
				}
			});
		}

	}

	@SuppressLint("InflateParams")
	private void initHeaderViews() {
		 // The ladder view is always created, but it only gets data here when ladderMatchInfo is
		 // already known; loadLadderInfo fills it otherwise.
		 ladderInfoView = new MobileUserLadderInfoView(getContext());
		if(ladderMatchInfo != null){
		 	ladderInfoView.setData(ladderMatchInfo);
		}

		sectionTitleView = createSectionTitle(getContext());
		// Inflated without a parent, so its layout params come from the addView call in
		// buildListHeader.
		emptyView =View.inflate(getContext(), R.layout.layout_cf_default_empty_view, null);
		emptyView.setBackgroundColor(getResources().getColor(R.color.common_color_12));
		//空数据的显示助手，展示loading、出错、无数据等状态
		pageHelper = new CFPageHelperEx(getContext(),  emptyView, new DefaultEmptyDataProvider(getContext(), new Runnable() {
			@Override
			public void run() {
				loadHistoryData();
			}
		}));

		// Both section views are built, although buildListHeader adds only one of them.
		cooperationSectionView = cooperationSectionAdapter.createView(null, true);
		sectionView = sectionAdapter.createView(null, true);

		buildListHeader();
	}

	/**
	 * Stacks the header parts in order: summary section, the ladder view for ladder matches, the
	 * section title, then the 200dp empty view.
	 */
	private void buildListHeader() {
		//构建一个VIEW容器，把多个view放入一个容器通过addDSHeaderView添加入list
		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);

		if (gameType == game_type.GAME_TYPE_COOPERATION_COMBAT.getValue()) {
			ll.addView(cooperationSectionView);
		} else {
			ll.addView(sectionView);

			// The ladder view is added only for the ladder-match type, which is never the co-op
			// type.
			if(gameType == game_type.GAME_TYPE_LADDER_MATCH.getValue()){
				ll.addView(ladderInfoView);
			}
		}

		ll.addView(sectionTitleView);
		// The 200dp height must match the height showEmptyState
		// restores.
		ll.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceManager.dpToPx(getContext(), 200)));
		// The whole stack goes in as a single list header, so the per-mode rows follow it.
		listView.addDSHeaderView(ll);

		//创造一个list item适配器
		matchInfoAdapter = new MatchInfoAdapter(getContext());
		// Rows come from matchInfoAdapter, which holds no data until loadHistoryData succeeds.
		listView.setAdapter(matchInfoAdapter);
	}

	//切换listHeader中各section及sectionTitleView的可见性
	private void setSectionsVisible(boolean visible){
		// ladderInfoView is toggled even for types that never add it to the header; being
		// detached, it then has no visible effect.
		cooperationSectionView.setVisibility(visible?View.VISIBLE:View.GONE);
		ladderInfoView.setVisibility(visible?View.VISIBLE:View.GONE);
		sectionView.setVisibility(visible?View.VISIBLE:View.GONE);
		sectionTitleView.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	/**
	 * @param showFullScreen true 时显示各 section，空数据视图以固定高度显示于 section title 的下方；false 时隐藏各 section，空数据视图占满可用高度
	 */
	private void showEmptyState(boolean showFullScreen, String text){
		// With true, the sections stay visible and the empty view keeps its 200dp height; with
		// false, the sections are hidden and the empty view takes availableHeight, for example
		// 1420px for a 1920px screen with 300px header and 200px title bar. pageHelper receives
		// state 0 or 1 to match.
		setSectionsVisible(showFullScreen);

		int state = 0;
		// The cast holds because buildListHeader added emptyView to a LinearLayout; calling this
		// before buildListHeader would find no such params.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emptyView.getLayoutParams();

		if(!showFullScreen){
			layoutParams.height = availableHeight;
			state = 1;
		}else{
			layoutParams.height = DeviceManager.dpToPx(getContext(), 200);
		}

		pageHelper.showEmptyState(state,text);
		//触发listView重新布局
		matchInfoAdapter.notifyDataSetChanged();
	}

	private void showContent(){
		// Hides the empty-state view; the rows and header sections then become the visible
		// content.
		pageHelper.hide();
		//触发listView重新布局
		matchInfoAdapter.notifyDataSetChanged();
	}

	/**
	 * Inflates the shared section-title layout and sets its text to "模式统计".
	 */
	private View createSectionTitle(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_section_title_view, null);
		TextView tv = (TextView) view.findViewById(R.id.section_title_view);
		tv.setText("模式统计");
		return view;
	}

	/**
	 * Shows the loading state and hides the sections until a result arrives; the request uses the
	 * zone context, userOpenId and this tab's gameType.
	 */
	private void loadHistoryData() {
		pageHelper.show();
		setSectionsVisible(false);
		MobileBattleUserHistoryTotalMatchInfoByTypeProtocol.Param param = new MobileBattleUserHistoryTotalMatchInfoByTypeProtocol.Param();
		param.areaId=zoneContext.areaId;
		param.gameOpenid =zoneContext.gameOpenId;
		param.platType =zoneContext.platId;
		param.uuid = userOpenId;
		param.gameType =gameType;

		new MobileBattleUserHistoryTotalMatchInfoByTypeProtocol().request(param, new ProtocolCallback<MobileBattleUserHistoryTotalMatchInfoByTypeProtocol.Result>() {
			@Override
			public void onSuccess(final MobileBattleUserHistoryTotalMatchInfoByTypeProtocol.Result result) {
				if(isActivityGone()){
					return;
				}
				postToMainLooper(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// Rows and summary are bound before choosing the layout state, so an empty
						// result still fills the summary section.
						matchInfoAdapter.setData(result.historyTotalMatchByModeInfoList);
						bindHistoryData(result);

						//根据结果集改变布局状态
						if(CollectionUtils.isEmpty(result.historyTotalMatchByModeInfoList)){
							// An empty mode list keeps the sections visible, with the 200dp empty
							// view below the section title.
							showEmptyState(true, "没有先关模式数据");
						}else{
							// A non-empty list hides the empty view and shows every section.
							showContent();
							setSectionsVisible(true);
							pageHelper.hide();
						}
					}
				});
			}

			@Override
			public void onFailure(int errorCode, final String errorMessage) {
				if(isActivityGone()){
					return;
				}
				postToMainLooper(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// On failure, the sections are hidden and the empty view fills the
						// available height with the server's error message.
						showEmptyState(false, errorMessage);
					}
				});
			}
		});
	}

	/**
	 * Fetches the player's ladder data; a failure is ignored, leaving ladderInfoView with whatever
	 * data it already had.
	 */
	private void loadLadderInfo() {
		MobileBattleUserGuildAndLadderProtocol.Param param = new MobileBattleUserGuildAndLadderProtocol.Param();
		param.areaId=zoneContext.areaId;
		param.gameOpenid =zoneContext.gameOpenId;
		param.platType =zoneContext.platId;
		param.uuid = userOpenId;

		new MobileBattleUserGuildAndLadderProtocol().request(param, new ProtocolCallback<MobileBattleUserGuildAndLadderProtocol.Result>() {
					@Override
					public void onSuccess(MobileBattleUserGuildAndLadderProtocol.Result result) {
						if (null == result.ladderMatchDetailInfo) {
							return;
						}

						// Assigned before the activity check, so the field is updated even when
						// the view is gone; build converts the protocol object into the
						// serializable form used in arguments.
						ladderMatchInfo = LadderMatchDetailInfoSerial.build(result.ladderMatchDetailInfo);
						if(isActivityGone()){
							return;
						}

						// Updates the view on the main thread, and only if the header has already
						// created it.
						postToMainLooper(new Runnable() {
							@Override
							public void run() {
								// 设置天梯信息
								if(null != ladderInfoView)
									ladderInfoView.setData(ladderMatchInfo);
							}
						});
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {

					}
				});
	}

	/**
	 * 设置悬停头
	 */
	@SuppressWarnings("unchecked")
	protected void setupFloatingHeader() {
		// set outer scroll listener
		PullToRefreshBase.OnPullScrollListener outerListener = getPullScrollListener();

		// A scroll listener is attached only when the activity implements OnPullScrollListener.
		if (outerListener != null) {
			listView.setOnPullScrollListener(outerListener);
		}

		FloatingHeaderHost headerHost = getFloatingHeaderHost();
		if (headerHost != null) {
			FloatingHeaderScrollView scrollView = listView;

			// The host activity supplies the shared floating header for this list.
			FloatingHeader floatingHeader = headerHost.getFloatingHeader(scrollView, null);
			scrollView.setupFloatHeader(floatingHeader);

			headerHeight = floatingHeader.getHeaderHeight();
			// For example, a 1920px screen, a 300px header and a 200px title bar with status bar
			// leave 1420px for the error-state empty view.
			availableHeight = (int)DeviceManager.getScreenHeight(getContext()) - headerHeight - TitleView.getTitleBarHeightWithStatus(getContext());
		}
	}

	protected PullToRefreshBase.OnPullScrollListener getPullScrollListener() {
		FragmentActivity activity = getActivity();
		// The activity itself serves as the listener when it implements the interface; otherwise
		// null.
		if (activity instanceof PullToRefreshBase.OnPullScrollListener) {
			return (PullToRefreshBase.OnPullScrollListener) activity;
		}
		return null;
	}

	protected FloatingHeaderHost getFloatingHeaderHost() {
		FragmentActivity activity = getActivity();
		// Same pattern: the activity is the floating header host only if it implements
		// FloatingHeaderHost.
		if (activity instanceof FloatingHeaderHost) {
			return (FloatingHeaderHost) activity;
		}
		return null;
	}

	// -----------------------------------------------------------------
	// ResetScrollAble
	// -----------------------------------------------------------------

	@Override
	public void resetScroll() {
		// Jumps the inner list back to position 0, its top.
		if (listView.getRefreshableView() != null) {
			listView.getRefreshableView().setSelection(0);
		}
	}
	
	/**
	 * Renders one row per mode in the history result; the row layout depends on the fragment's
	 * gameType, not on the item.
	 */
	class MatchInfoAdapter extends BaseAdapter{
		
		private Context context;
		private List<HistoryTotalMatchInfoByModeInfo> infos;
		
		 public MatchInfoAdapter(Context context){
			 this.context = context;
		 }
		 
		 @Override
		public Object getItem(int position) {
			return getInfo(position);
		}
		 
		 /**
		  * Keeps the given list by reference and refreshes the rows; a null list gives zero rows.
		  */
		 private void setData(List<HistoryTotalMatchInfoByModeInfo> data){
			 infos = data;
			 notifyDataSetChanged();
		 }
		 
		 @Override
		 public int getCount() {
			return infos == null? 0 : infos.size();
		 }
		 
		 public HistoryTotalMatchInfoByModeInfo getInfo(int index){
			 // Returns null when no data has been set; otherwise it indexes the list directly.
			 return infos == null? null: infos.get(index);
		 }
		 
		 @Override
		 public long getItemId(int position) {
			 return 0;
		 }
		 
		 @Override
		 public int getViewTypeCount() {
			 return 4;
		 }
		 
		 @Override
		 public int getItemViewType(int position) {
			 // Every row gets the same type, derived from gameType: drama 3, co-op 2, classic,
			 // leisure or ladder 1. Any other type, or a null item, gives -1, which getView
			 // renders as an empty View.
			 int viewType = -1;
			 HistoryTotalMatchInfoByModeInfo info = getInfo(position);
			 
			 if(info != null){
				 int itemGameType = gameType;
				 if(itemGameType == game_type.GAME_TYPE_DRAMA_BATTLE.getValue()){
					 viewType = 3;
				 }else if(itemGameType == game_type.GAME_TYPE_COOPERATION_COMBAT.getValue()){
					 viewType =2;
				 }else if(itemGameType == game_type.GAME_TYPE_CLASSICAL_COMBAT.getValue() 
						 || itemGameType == game_type.GAME_TYPE_LEISURE_COMBAT.getValue()
						 || itemGameType == game_type.GAME_TYPE_LADDER_MATCH.getValue()){
					 viewType = 1;
				 }
			 }
			 
			return viewType;
		 }
		 
		 @SuppressLint("InflateParams")
		@Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			 // A new row is inflated on every call; convertView is not used.
			 int type = getItemViewType(position);
			 View itemView = null;
			 HistoryTotalMatchInfoByModeInfo info = getInfo(position);
			 switch (type) {
			 	case 1:
			 		itemView = View.inflate(context, R.layout.mobile_battle_game_mode_list_item, null);
			 		TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
					TextView tv_wins_win_percent_count = (TextView) itemView.findViewById(R.id.tv_win_percent_count);
					TextView tv_wins = (TextView) itemView.findViewById(R.id.tv_win_count);
					TextView tv_totalkill = (TextView) itemView.findViewById(R.id.tv_totalkill);
					TextView tv_kd =  (TextView) itemView.findViewById(R.id.tv_kd);
					TextView tv_killed = (TextView) itemView.findViewById(R.id.tv_killed);
					ProgressBar progressBar =(ProgressBar) itemView.findViewById(R.id.pb_win);

					tv_name.setText(ByteStringUtils.utf8OrEmpty(info.game_mode_name));
					// A win_rate of 0.5234 shows as "52.34%" and sets the progress bar to 52.
					tv_wins_win_percent_count.setText(String.format("%.2f%%", NumberUtils.getFloatValue(info.win_rate)*100));
					tv_wins.setText(String.format("胜场: %d", info.total_win_num));
					tv_totalkill.setText(NumberUtils.integerToString(info.kill_num));
					tv_killed.setText(NumberUtils.integerToString(info.killed_num));
					tv_kd.setText(String.format("%.2f", info.k_d));
					progressBar.setProgress((int)(NumberUtils.getFloatValue(info.win_rate)*100));
			 	break;

			 	case 2:

			 		itemView = View.inflate(context, R.layout.mobile_battle_game_mode_cooperation_item_new, null);
			 		TextView tv_name_1 = (TextView) itemView.findViewById(R.id.tv_name);
					TextView tv_wins_win_percent_count_1 = (TextView) itemView.findViewById(R.id.tv_win_percent_count);
					ProgressBar progressBar_1 = (ProgressBar) itemView.findViewById(R.id.pb_win);

					TextView tv_total_num = (TextView) itemView.findViewById(R.id.tv_total_num);
					TextView tv_top_score = (TextView) itemView.findViewById(R.id.tv_top_score);
					TextView tv_avg_score = (TextView) itemView.findViewById(R.id.tv_avg_score);
					TextView tv_win_count = (TextView) itemView.findViewById(R.id.tv_win_count);
					// Co-op rows show best score, average score, total count and wins in place of
					// kill statistics.
					tv_top_score.setText(NumberUtils.integerToString(info.max_score));
					tv_avg_score.setText(NumberUtils.integerToString(info.avg_score));
					tv_total_num.setText(NumberUtils.integerToString(info.current_mode_total_num));
					tv_win_count.setText(String.format("胜场: %d", info.total_win_num));

					tv_name_1.setText(ByteStringUtils.utf8OrEmpty(info.game_mode_name));
					progressBar_1.setProgress((int)(NumberUtils.getFloatValue(info.win_rate)*100));
					tv_wins_win_percent_count_1.setText(String.format("%.2f%%", NumberUtils.getFloatValue(info.win_rate)*100));
					break;

			 	case 3:
			 		itemView = View.inflate(context, R.layout.mobile_battle_game_mode_drama_item, null);
					TextView tv_name_2 = (TextView) itemView.findViewById(R.id.tv_name);
					TextView tv_wins_win_percent_count_2 = (TextView) itemView.findViewById(R.id.tv_win_percent_count);
					ProgressBar progressBar_2 = (ProgressBar) itemView.findViewById(R.id.pb_win);

					tv_name_2.setText(ByteStringUtils.utf8OrEmpty(info.game_mode_name));
					// Drama rows take progress from pass_through_percent (0.8 gives 80) and show
					// the server's current_pass_through text as is.
					progressBar_2.setProgress((int)(NumberUtils.getFloatValue(info.pass_through_percent)*100));
					tv_wins_win_percent_count_2.setText(ByteStringUtils.utf8OrEmpty(info.current_pass_through));
			 	break;
			 	
			 	default:
			 		itemView = new View(context);
			 	break;
			 }
			 
			// Row layouts that carry a divider hide it on the first row and indent it 15dp on the
			// others; the cast needs the divider's parent to be a FrameLayout.
			View divider = itemView.findViewById(R.id.divider);
			if(divider != null){
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) divider.getLayoutParams();
				if(position == 0){
					divider.setVisibility(View.GONE);
				}else{
					lp.leftMargin = DeviceManager.dpToPx(CFApplication.getInstance().getApplicationContext(), 15);
					divider.setVisibility(View.VISIBLE);
				}
			}
			
			return itemView;
		 }
	}
}
