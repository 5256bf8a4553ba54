/*
 * Shows a map of China with city markers, the user's own location marker, a rotating set of four
 * club bubbles and a user counter that climbs toward a server total. setupContent runs initData,
 * which builds the Timer, Handler, per-session preferences and the CrazyZoneProfile that every
 * later request and callback uses. Each onShowContent starts location, city-point, club and
 * onboarding-overlay work. City-point responses draw new markers, start the counter cycle and,
 * while visible, poll again after 60 s. A Timer task every 3 s posts a club rotation back onto the
 * handler's thread.
 */
package com.tencent.qtcf.grabzone.crazyzone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.views.RoundedDrawable;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.alg.util.PreferenceUtils;
import com.tencent.qt.location.LocationHelper;
import com.tencent.qt.location.PointD;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qt.sns.utils.CCommonUtil;
import com.tencent.qt.sns.utils.QTToast;
import com.tencent.qtcf.grabzone.ChestListActivity;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.grabzone.VisiSenseFragment;
import com.tencent.qtcf.grabzone.datastructure.CfUserInfo;
import com.tencent.qtcf.grabzone.views.ShiftableAsyncRoundedImageView;
import com.tencent.qtcf.grabzone.views.ShiftableImageView;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoError;
import com.tencent.qtcf.punch.PunchLayout;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for the five controls wired in onContentViewCreated, dispatching on view id in
 * onClick.
 */
public class ChinaMapFragment extends VisiSenseFragment implements View.OnClickListener{

	/**
	 * Created in initData; every server query goes through it, so it is null until setupContent
	 * has run.
	 */
	private CrazyZoneProfile profile;
	
	//底图控件
	private ChinaMapViewGroup mapView;
	/**
	 * Created on the first location fix and kept; later fixes only re-add it.
	 */
	private ShiftableImageView myPlaceView;
	private TextView totalNumberView;
	private TextView sortCityNameView;
	private View cityRankFlag;
	private TextView sortCityRankView;
	/**
	 * Exactly four views, created on the first club switch; slot i shows clubs[(startIndex + i) %
	 * size].
	 */
	private ShiftableAsyncRoundedImageView[] clubViews;
	private RoundedImageView clubIconView;
	private TextView clubNameView;
	private TextView clubCityView;
	private TextView clubMemberView;
	private TextView clubIntroView;
	/**
	 * Built on the first club tap and reused; the cached views below belong to it.
	 */
	private CommonDialog clubDialog;
	
	/**
	 * Onboarding overlays shown one at a time: this one until the cling1 flag is stored, then the
	 * recomm one until cling2 is stored.
	 */
	private PunchLayout chestPunchWizard;
	private PunchLayout recommPunchWizard;
	private View chestUnreadBadge;
	private View chestContainer;
	
	private View recommButton;
	/**
	 * Created in initData on the thread that runs setupContent; timer ticks, counter steps and
	 * poll delays all run through it.
	 */
	private Handler handler;
	/**
	 * Cancelled in onDestroy, and before a replacement is made in initData.
	 */
	private Timer timer;
	private ShareBaseTool shareTool;
	
	/**
	 * The file name includes the session id, so the counter, cling flags and first-attend flag are
	 * kept per session.
	 */
	private PreferenceUtils prefs;
	
	/**
	 * Updated from each successful city-point response; it is the ceiling the counter climbs to.
	 */
	private int totalUsers;
	/**
	 * The number on screen; stored after every change and read back in initData.
	 */
	private int publishedUsers;
	private Random random;
	/**
	 * Steps taken in the current counter cycle, from 0 up to 20.
	 */
	private int refreshIndex;
	
	private String currentCity;
	/**
	 * Both stay 0 until requestCityRank gets a result; they are passed to sharing and to the rank
	 * screen.
	 */
	private int myRank;
	private int cityRankCount;
	
	/**
	 * Index of the first club shown by the last rotation.
	 */
	private int clubOffset;
	/**
	 * Non-null means a task is scheduled; startClubSwitchTimer uses this to avoid scheduling a
	 * second one.
	 */
	private ClubSwitchTask clubSwitchTask;
	private List<ClubInfo> clubs;
	/**
	 * Once true, requestClubs stops querying and later club responses are ignored.
	 */
	private boolean clubsLoaded;
	
	/**
	 * Set by each requestCityPoints call and cleared by its first successful response, so each
	 * request starts at most one counter cycle.
	 */
	private boolean pendingCityPointRequest;
	/**
	 * Every city name received so far; new responses are checked against it so each city is drawn
	 * once.
	 */
	private Map<String, CityPointInfo> cityPoints = new HashMap<String, CityPointInfo>();
	/**
	 * Cities received but not yet drawn; cleared only after addNewCityPoints draws them.
	 */
	private Map<String, CityPointInfo> pendingCityPoints = new HashMap<String, CityPointInfo>();

	/**
	 * x holds latitude and y holds longitude, as built in onLocationUpdate.
	 */
	protected PointD myLocation;
	
	/**
	 * Set once the chest container has a non-zero size; the overlays need laid-out positions to
	 * place their circles.
	 */
	private boolean viewReady = false;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_chinamap;
	}
	
	/**
	 * Binds views and registers this fragment for the clicks handled in onClick.
	 */
	@Override
	protected void onContentViewCreated(View view) {
		super.onContentViewCreated(view);
		
		chestContainer = view.findViewById(R.id.chest_container);
		view.findViewById(R.id.chest_button).setOnClickListener(this);
		
		recommButton = view.findViewById(R.id.recomm_button);
		recommButton.setOnClickListener(this);
		view.findViewById(R.id.button_view_entire_sort).setOnClickListener(this);
		view.findViewById(R.id.button_explain).setOnClickListener(this);
		view.findViewById(R.id.my_place_text).setOnClickListener(this);
		mapView = (ChinaMapViewGroup) view.findViewById(R.id.chinamapview);
		chestUnreadBadge = view.findViewById(R.id.chest_unread_count);
		totalNumberView = (TextView) view.findViewById(R.id.total_number);
		sortCityNameView = (TextView) view.findViewById(R.id.sort_city_name);
		cityRankFlag = view.findViewById(R.id.city_rank_flag);
		sortCityRankView = (TextView) view.findViewById(R.id.sort_city_rank);
		
		chestPunchWizard = (PunchLayout) view.findViewById(R.id.punch_cling_wizard);
		recommPunchWizard = (PunchLayout) view.findViewById(R.id.punch_cling_wizard2);
	}

	@Override
	protected void setupContent() {
		super.setupContent();
		// Global layout fires on every layout pass; laidOut makes the overlay update run only
		// once, after the container first gets a size.
		chestContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean laidOut;
			@Override
			public void onGlobalLayout() {
				if (chestContainer.getHeight() != 0 && chestContainer.getWidth() != 0 && !laidOut) {
					laidOut = true;
					viewReady = true;
					updateClingWizard();
				}
				
			}
		});
		// Runs after the listener is registered, so the overlays can still appear once layout
		// finishes.
		initData();
	}
	
	private void initData() {
		// A cancelled Timer takes no new tasks, so a re-run swaps in a new Timer and drops the
		// task so startClubSwitchTimer schedules a fresh one.
		if(timer != null) {
			timer.cancel();
			clubSwitchTask = null;
		}
		timer = new Timer();
		handler = new Handler();
		// On the first run clubs is null and nothing is scheduled; the real start comes from
		// onClubsLoaded.
		startClubSwitchTimer();
		prefs = new PreferenceUtils(getActivity(), "crazy_zone_prefer_" + AuthorizeSession.getInstance().getSessionId());
		publishedUsers = prefs.getInt("crazy_zone_publisheduser", 0);
		// 0 means nothing was stored; in that case startRefreshCycle seeds the counter later.
		if(publishedUsers > 0) {
			showPublishedUsers(publishedUsers );
		}
		profile= new CrazyZoneProfile();
		
		shareTool = new ShareBaseTool(getActivity());
		checkFirstAttend();
	}
	
	/**
	 * Asks the server for first-attend activity info until a positive answer is stored; negative
	 * results and errors leave the flag unset, so the query repeats on the next setupContent.
	 */
	private void checkFirstAttend() {
		String uuid = AuthorizeSession.getInstance().getSessionId();
		if(uuid == null) {
			TLog.e("ChinaMapFragment", "have not uuid yet, bug!");
			return;
		}
		
		final boolean firstAttend = prefs.getBoolean("has_first_attend_info", false);
		// 首次登陆，需要获取活动信息是否领取
		if(!firstAttend) {
			final CfUserInfo userinfo = new CfUserInfo(uuid);
			profile.queryFirstAttendActivity(userinfo, new OnProtoMessagerListener<String[], Boolean>() {

				@Override
				public void onResult(Boolean hasGet, String[] activityInfo) {
					if(hasGet && activityInfo != null) {
						prefs.putBoolean("has_first_attend_info", true);
						// Reads entries 1 and 2 of the array, so it needs at least three entries;
						// a non-empty value in either shows the chest badge.
						boolean qqviplevel3 = !TextUtils.isEmpty(activityInfo[1]);
						boolean superviplevel3 = !TextUtils.isEmpty(activityInfo[2]);
						if(qqviplevel3 || superviplevel3){
							chestUnreadBadge.setVisibility(View.VISIBLE);
						}
						
					} else {
						handleNoFirstAttend();
					}
				}

				/**
				 * 没有首次登陆信息要设置的情况
				 */
				private void handleNoFirstAttend() {
					// 暂不处理
				}

				@Override
				public void onError(ProtoError error) {
					TLog.e("ChinaMapFragment", "request is first attend activity error: code=" + error);
				}
				
			});
		}
	}

	/**
	 * Shows at most one overlay per call; each show method returns at once when the layout is not
	 * ready.
	 */
	private void updateClingWizard() {
		boolean clingFirst = prefs.getBoolean("crazy_zone_cling1", false);
		boolean clingSecond = prefs.getBoolean("crazy_zone_cling2", false);
		
		if(!clingFirst) {
			showChestCling();
		} else if(!clingSecond){
			showRecommCling();
		}
	}

	private void showChestCling() {
		if(viewReady) {
			// The visibility check stops repeated calls from adding another circle while the
			// overlay is showing.
			if (chestPunchWizard.getVisibility() != View.VISIBLE) {
				// The circle is centered on the container's center in its parent's coordinates;
				// with left 600 and width 120, x is 660.
				int x = chestContainer.getLeft() + chestContainer.getWidth() / 2;
				int y = chestContainer.getTop() + chestContainer.getHeight() / 2;
				
				View chestButton = chestContainer.findViewById(R.id.chest_button);
				// The radius is half the larger side of the chest button; a 96x80 button gives 48.
				int radius = Math.max(chestButton.getWidth()/2, chestButton.getHeight()/2);
				chestPunchWizard.addCircle(x, y, radius, new PunchLayout.OnPunchClickListener() {
					@Override
					public void onClick() {
						chestPunchWizard.setVisibility(View.GONE);
						// The flag is stored only when the circle is tapped, so the overlay
						// returns on every show until then.
						prefs.putBoolean("crazy_zone_cling1", true);
						
						// 跳转到宝箱界面
						startActivity(new Intent(getActivity(), ChestListActivity.class));
					}

				});
				
				// An empty listener makes the overlay clickable, so taps outside the circle are
				// consumed instead of reaching the views below.
				chestPunchWizard.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				chestPunchWizard.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void showRecommCling() {
		if(viewReady) {
			if (recommPunchWizard.getVisibility() != View.VISIBLE) {
				// Same placement as the chest circle, but the radius is taken from the recommend
				// button itself.
				int x = recommButton.getLeft() + recommButton.getWidth() / 2;
				int y = recommButton.getTop() + recommButton.getHeight() / 2;
				int radius = Math.max(recommButton.getWidth()/2, recommButton.getHeight()/2);
				
				recommPunchWizard.addCircle(x, y, radius, new PunchLayout.OnPunchClickListener() {
					@Override
					public void onClick() {
						recommPunchWizard.setVisibility(View.GONE);
						// Stored on tap; after both flags are set, updateClingWizard shows
						// nothing.
						prefs.putBoolean("crazy_zone_cling2", true);
					}

				});
				
				recommPunchWizard.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				recommPunchWizard.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Consumes the one-shot new-chest flag and then sets the chest badge's visibility.
	 */
	private void clearNewChestFlag() {
		if(prefs != null && prefs.getBoolean("has_new_opened_chest", false)) {
			prefs.putBoolean("has_new_opened_chest", false);
			if(chestUnreadBadge != null) {
				chestUnreadBadge.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Draws pending cities, then removes the club views and re-adds the own marker so both end up
	 * after the new markers in child order.
	 */
	private void addNewCityPoints() {
		// When hidden, returns with the cities still pending; they are drawn on the next response
		// that calls this.
		if(!isVisible() && !isVisible()) {
			TLog.e("ChinaMapFragment", "addNewCityPoints: Fragment is hiden, pend request!");
			return;
		}
		
		for(CityPointInfo c : pendingCityPoints.values()) {
			addCityPoint(c.location.x, c.location.y, c.count);
		}
		pendingCityPoints.clear();
		
		// bindClubView re-adds any view without a parent, so the clubs come back on the next
		// rotation.
		removeClubViews();
		updateMyPlaceMarker();
	}
	
	
	/**
	 * The count picks a drawable by name suffix count - 1, so a count of 3 looks up
	 * cfic_crazy_zone_point2. getIdentifier returns 0 when no drawable matches, and nothing is
	 * drawn.
	 */
	private void addCityPoint(double latitude, double longitude, int lestdays) {
		int imageId = getCityPointResId(lestdays - 1);
		if(imageId > 0) {
			addPlaceImage(latitude, longitude, imageId);
		}
	}
	
	
	
	/**
	 * Removing and re-adding the existing marker moves it to the end of the map's children.
	 */
	private void updateMyPlaceMarker() {
		if(myLocation != null) {
			if(myPlaceView == null) {
				myPlaceView = addPlaceImage(myLocation.x, myLocation.y, R.drawable.cfic_cocha_myplace1);
			} else {
				mapView.removeView(myPlaceView);
				mapView.addView(myPlaceView);
			}
		}
	}

	/**
	 * Returns null when the fragment has no activity; the geo coordinates ride in the layout
	 * params for ChinaMapViewGroup to place the view.
	 */
	private ShiftableImageView addPlaceImage(double latitude, double longitude, int imageId) {
		ShiftableImageView image = null;
		FragmentActivity context = getActivity();
		if(context == null) {
			TLog.e("ChinaMapFragment", "null context, why?");
		} else {
			image = new ShiftableImageView(context);
			image.setImageResource(imageId);
			
			final ChinaMapViewGroup.LayoutParams myPlaceParams = new ChinaMapViewGroup.LayoutParams(
            		ChinaMapViewGroup.LayoutParams.WRAP_CONTENT, 
            		ChinaMapViewGroup.LayoutParams.WRAP_CONTENT,
            		latitude, longitude);
			image.setLayoutParams(myPlaceParams);
            mapView.addView(image);
		}
		
		return image;
	}

	//显示当前人数
	private void showPublishedUsers(int users) {
		// The pattern groups by thousands, so 1234567 shows as 1,234,567.
		NumberFormat format = new DecimalFormat("###,###");
		totalNumberView.setText(format.format(users));
	}
	
	
	private int getCityPointResId(int lestDays) {
		return getResources().getIdentifier("cfic_crazy_zone_point" + lestDays, "drawable", getActivity().getPackageName());
	}
	
	// ==============俱乐部逻辑==================//
	
    
    
	// 目前是新俱乐部loading之后调用
	private void onClubsLoaded() {
		// Called once, after the first non-empty club list is accepted.
		startClubSwitchTimer();
	}
	
	/**
	 * Delay 0 and period 3000 ms, so the first rotation happens at once and then every 3 s.
	 */
	private void startClubSwitchTimer() {
		if(clubs != null && clubSwitchTask == null) {
			clubSwitchTask = new ClubSwitchTask();
			timer.schedule(clubSwitchTask, 0, 3000);
		}
	}
	
	/**
	 * Moves the window of four clubs forward by four, wrapping. With 6 clubs and offset 0, start
	 * is 4 and it shows 4, 5, 0, 1; next start is 8 % 6 = 2, giving 2, 3, 4, 5. With fewer than
	 * four clubs some appear twice.
	 */
	private void switchClubViews() {
		if(clubs != null) {
			//不在当前界面
			if(!isVisible()) {
				TLog.e("ChinaMapFragment", "switchClubViews: Fragment is hiden, pend request!");
				return;
			}
			
			if(clubViews == null) {
				createClubViews();
			}
			int size = clubs.size();
			int startIndex = (clubOffset + 4) % size;
			for(int i = 0; i < 4; i++) {
				int index = (startIndex + i) % size;
				ClubInfo club = clubs.get(index);
				bindClubView(club, clubViews[i]);
			}
			clubOffset = startIndex;
		}
	}
	

	private void createClubViews() {
		
		clubViews = new ShiftableAsyncRoundedImageView[4];
		for(int i = 0; i < clubViews.length; i++) {
			ShiftableAsyncRoundedImageView image = new ShiftableAsyncRoundedImageView(getActivity());
			// ORing the slot number into the low bits gives each of the four views its own id.
			final int id = 0x8f000000 | i;
			image.setId(id);
			clubViews[i] = image;
			
			// A zero-size placeholder; bindClubView replaces it with real size and coordinates.
			final ChinaMapViewGroup.LayoutParams myPlaceParams = new ChinaMapViewGroup.LayoutParams(
            		0, 
            		0,
        			0.0, 0.0);
			image.setLayoutParams(myPlaceParams);
			
			int bgId = R.drawable.cfbg_bubble1;
			// Only slot 2 meets this test, so slots 0, 1 and 3 use bubble1.
			if(i > 0 && i % 2 != 1) {
				bgId = R.drawable.cfbg_bubble2;
			}
			image.setBackgroundResource(bgId);
			// Views start hidden and unattached; bindClubView shows them and adds them to the map.
			image.setVisibility(View.GONE);
			image.setOnClickListener(clubClickListener);
		}
	}
	
	private void removeClubViews() {
		if(clubViews != null) {
			for(View clubView: clubViews) {
				mapView.removeView(clubView);
			}
		}
	}
	
	/**
	 * Resets the view to a round default icon, starts the leader image load, sizes it to 32x37 dp
	 * at the club's location, and attaches it if it has no parent.
	 */
	private void bindClubView(ClubInfo clubInfo, ShiftableAsyncRoundedImageView clubView) {
		if(getActivity() != null) {
			clubView.setTag(clubInfo);
			clubView.setVisibility(View.VISIBLE);
			
			Drawable default_image = getResources().getDrawable(R.drawable.image_default_icon);
			// A corner radius of half the intrinsic width makes a square default icon round.
			float radius = default_image.getIntrinsicWidth() / 2.0f;
			Drawable drawable = RoundedDrawable.fromDrawable(default_image, radius , 0, 0);
			clubView.setScaleType(ImageView.ScaleType.FIT_XY);
			clubView.setImageDrawable(drawable);
			
			//加载头像
			if(clubInfo.clubLeader != null) {
				TGPImageLoader.displayImage(clubInfo.clubLeader, clubView, R.drawable.image_default_icon, imageLoadingListener);
			}
			
			//位置
			int width = CCommonUtil.dip2px(getActivity(), 32);
			int height = CCommonUtil.dip2px(getActivity(), 37);
			final ChinaMapViewGroup.LayoutParams myPlaceParams = new ChinaMapViewGroup.LayoutParams(
					width, 
            		height,
            		clubInfo.location.x, clubInfo.location.y);
			clubView.setLayoutParams(myPlaceParams);
			clubView.setShiftPolicy(shiftPolicy);
            // Adding a view that already has a parent throws, so views already on the map are only
            // updated.
            if(clubView.getParent() == null) {
            	mapView.addView(clubView);
            }
		}
    }
    
    /**
     * Anchors each bubble bottom-center on its point: a 64x74 measured view gets shiftX -32 and
     * shiftY -76, drawing it above the point with a 2 px gap.
     */
    private ShiftableAsyncRoundedImageView.ShiftPolicy shiftPolicy = new ShiftableAsyncRoundedImageView.ShiftPolicy() {

		@Override
		public int computeShiftY(View v) {
			final int shiftY = -v.getMeasuredHeight() - 2;//底部对齐 + 2的偏移
			return shiftY;
		}

		@Override
		public int computeShiftX(View v) {
			final int shiftX = -v.getMeasuredWidth() / 2;//居中对齐
			return shiftX;
		}
    	
    };
	
	/**
	 * Reads the ClubInfo that bindClubView last tagged, so the dialog matches the club on screen.
	 */
	private View.OnClickListener clubClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if(tag != null && tag instanceof ClubInfo) {
				ClubInfo clubInfo = (ClubInfo)tag;
				showClubDialog(clubInfo);
			}
		}
	};
	
	//显示俱乐部详情
    private void showClubDialog(ClubInfo clubInfo) {
        // The dialog and its views are built once; later taps only rebind the text and icon.
        if (this.clubDialog == null) {
            CommonDialog dialog = new CommonDialog(getActivity());
            // Zero dim keeps the map fully visible behind the dialog.
            dialog.setDimAmount(0.0f);
            dialog.setContentView(R.layout.dialog_club_detail);

            this.clubIconView = ((RoundedImageView) dialog.findViewById(R.id.icon_view));
            this.clubIconView.setCornerRadius(5.0f);
            this.clubNameView = ((TextView) dialog.findViewById(R.id.name_view));
            this.clubCityView = ((TextView) dialog.findViewById(R.id.city_view));
            this.clubMemberView = ((TextView) dialog.findViewById(R.id.member_view));
            this.clubIntroView = ((TextView) dialog.findViewById(R.id.introduce_view));

            this.clubDialog = dialog;
            
        }
        
        clubNameView.setText(clubInfo.clubName);
        clubCityView.setText(clubInfo.clubIcon);
        clubMemberView.setText("俱乐部成员：" + clubInfo.clubBadge);
        clubIntroView.setText(clubInfo.clubDesc);
        
        if(clubInfo.clubLeader != null) {
        	TGPImageLoader.displayImage(clubInfo.clubLeader, clubIconView, R.drawable.image_default_icon);
        }
        
        this.clubDialog.show();
    }
	
    /**
     * One instance per schedule; it only posts work, because views must not be touched from the
     * Timer thread.
     */
    private class ClubSwitchTask extends TimerTask {
		@Override
		public void run() {
			// TimerTask runs on the Timer's background thread. The post moves view work onto the
			// thread that created handler in initData().
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					switchClubViews();
				}
			});
		}
	}
    
    
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Cancelling stops further club ticks.
	 */
	@Override
	public void onDestroy() {
		if(timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Both the recommend button and the place text check locationAvailable before using location
	 * data.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.chest_button:
			chestUnreadBadge.setVisibility(View.GONE);
			startActivity(new Intent(getActivity(), ChestListActivity.class));
			break;
		case R.id.recomm_button: {
			if(!locationAvailable) {
				QTToast.show(getActivity(), "无法获取位置信息！");
			} else {
				// shareCity also rejects a null city, which covers the time before the first fix
				// while locationAvailable is still true.
				ChinaMapFragment.shareCity(
						getActivity(), 
						shareTool, 
						AuthorizeSession.getInstance().getSessionId(), currentCity, myRank);
			}
		}
			break;
		case R.id.button_explain:{
			Intent intent = new Intent(getActivity(), ChinaActionIntroduceActivity.class);
			startActivity(intent);
			break;
			}
		case R.id.button_view_entire_sort:
			CFCityRangeActivity.start(getActivity(), currentCity, myRank, cityRankCount);
			break;
		case R.id.my_place_text:
			if(!locationAvailable) {
				QTToast.show(getActivity(), "无法获取位置信息！");
			} else {
				// myPlaceView is null until a fix arrives. Swapping in the animation resource
				// makes getDrawable an AnimationDrawable; stopping first makes repeated taps
				// restart from the first frame.
				if(myPlaceView != null) {
					myPlaceView.setImageResource(R.drawable.cfic_cocha_myplace);
					AnimationDrawable animation = (AnimationDrawable)myPlaceView.getDrawable();
					animation.setOneShot(true);
					if(animation.isRunning()) {
						animation.stop();
					}
					animation.start();
				} else {
					QTToast.show(getActivity(), "无法获取位置信息！");
				}
			}
			break;
		}
	}

	/**
	 * Each show starts a timed analytics event that onHideContent ends with the same name and uin,
	 * then refreshes location, city points, clubs and overlays.
	 */
	@Override
	public void onShowContent() {
		super.onShowContent();
		long uin = AuthorizeSession.getInstance().getUin();
		Properties props = new Properties();
		props.setProperty("uin", "" + uin);
		MtaHelper.traceEventStart("疯狂占据点停留时长", props);
		
		clearNewChestFlag();
		requestLocation();
		requestCityPoints();
		requestClubs();
		updateClingWizard();
	}

	@Override
	public void onHideContent() {
		long uin = AuthorizeSession.getInstance().getUin();
		Properties props = new Properties();
		props.setProperty("uin", "" + uin);
		MtaHelper.traceEventEnd("疯狂占据点停留时长", props);
		super.onHideContent();
	}
	
	// ==============ImageLoader====================//
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener(){
		public void onLoadingStarted(String imageUri, View view) {
		}

		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if(view instanceof RoundedImageView) {
			     ((RoundedImageView)view).setCornerRadius(view.getWidth()/2.0f);
			     view.invalidate();
			}
		}

		public void onLoadingCancelled(String imageUri, View view) {
		    if(view instanceof RoundedImageView) {
			     ((RoundedImageView)view).setCornerRadius(view.getWidth()/2.0f);
			     view.invalidate();
			}
		}
		
	};
	
	//=====================GPS部分======================//
	
	private boolean locationAvailable = true;
	private void requestLocation() {
		LocationHelper.getInstance().requestLocation(
                new LocationHelper.OnLocationStatedListener() {
					@Override
					public void onLocationStatus(int code) {
		                if (code == 5) {
		                	locationAvailable = false;
		                }
					}
					
					@Override
					public void onLocationUpdate(LocationHelper.LocationInfo info) {
						TLog.e("ChinaMapFragment",  "location repsonse: " + info);
						if(info != null) {
							// A fix with both coordinates zero is treated as no fix; a non-zero
							// value in either one is accepted.
							if(info.latitude != 0.0 || info.longitude != 0) {
			                	myLocation = new PointD(info.latitude, info.longitude);
			                	updateMyPlaceMarker();
							}
							if(!TextUtils.isEmpty(info.cityName)) {
								currentCity = info.cityName;
								sortCityNameView.setText(currentCity);
								
								// The rank is requested again each time a city name arrives.
								requestCityRank(currentCity);
							}
						}
					}
        });
	}
	
	/**
	 * On success, data[0] is the user's rank and data[1] is the rank count passed to the
	 * full-ranking screen.
	 */
	private void requestCityRank(String city) {
		profile.queryCityRank(city, new OnProtoMessagerListener<Integer[], Boolean>() {

			@Override
			public void onResult(Boolean result, Integer[] data) {
				if(result) {
					myRank = data[0];
					cityRankCount = data[1];
					cityRankFlag.setVisibility(View.VISIBLE);
					sortCityRankView.setText("排名第 " + myRank);
				}
				
			}
			

			@Override
			public void onError(ProtoError error) {
				TLog.i("ChinaMapFragment", "request city rank error: code=" + error.name());
			}
			
		});
	}
	

	/**
	 * Handles city-point responses: updates the total, draws only cities with names not seen
	 * before, starts one counter cycle per request and, on FINISHED while visible, polls again in
	 * 60 s.
	 */
	private OnProtoMessagerListener<CrazyZoneProfile.CityPointPackge, CrazyZoneProfile.CityPointStatus> cityPointListener = new OnProtoMessagerListener<CrazyZoneProfile.CityPointPackge, CrazyZoneProfile.CityPointStatus>(){

		@Override
		public void onResult(CrazyZoneProfile.CityPointStatus status, CrazyZoneProfile.CityPointPackge data) {
			TLog.i("ChinaMapFragment", "request city point: status=" + status.name());
			
			// FAILED or missing data schedules no further poll, so polling stops until the next
			// onShowContent.
			if(status == CrazyZoneProfile.CityPointStatus.FAILED || data == null) {
				TLog.e("ChinaMapFragment", "request city point error, status=" + status.name());
			} else {
				totalUsers = data.appAllUserCount;
				if(data.cityPoints != null) {
					for(CityPointInfo city : data.cityPoints) {
						if(!cityPoints.containsKey(city.name)) {
							pendingCityPoints.put(city.name, city);
							cityPoints.put(city.name, city);
						}
					}
					// Drawing runs only when this response added at least one new city.
					if(pendingCityPoints.size() > 0) {
						addNewCityPoints();
					}
				}
				
				if(pendingCityPointRequest) {
					startRefreshCycle();
					pendingCityPointRequest = false;
				}
				
				// Other non-failed statuses still process their data but do not schedule another
				// poll.
				if(status == CrazyZoneProfile.CityPointStatus.FINISHED) {
					if(isVisible()) {
						scheduleCityPointRequest();
					}
				}
			}
		}


		@Override
		public void onError(ProtoError error) {
			TLog.i("ChinaMapFragment", "request city point error: code=" + error.name());
		}
		
	};
	
	/**
	 * Keeps only the first successful, non-empty list; empty or failed results leave clubsLoaded
	 * false, so the next show asks again.
	 */
	private OnProtoMessagerListener<List<ClubInfo>, Boolean> clubListListener = new OnProtoMessagerListener<List<ClubInfo>,  Boolean>() {

		@Override
		public void onError(ProtoError error) {
			TLog.e("ChinaMapFragment", "request club error: code=" + error.name());
		}

		@Override
		public void onResult(Boolean status, List<ClubInfo> clubInfos) {
			TLog.e("ChinaMapFragment", "request club response: status=" + status + ", result.size=" + 
				     (clubInfos != null ? clubInfos.size() : -1));
			if(status && clubInfos != null 
					&& clubInfos.size() > 0 && !clubsLoaded) {
				clubsLoaded = true;
				clubs = clubInfos;
				onClubsLoaded();
			}
		}
		
	};
	
	/**
	 * Each call re-arms the flag, so every polled response also restarts the counter cycle.
	 */
	private void requestCityPoints() {
		pendingCityPointRequest = true;
		profile.queryCityPoints(cityPointListener);
	}
	
	private void requestClubs() {
		if(!clubsLoaded) {
			profile.queryClubs(clubListListener);
		}
	}
	
    /**
     * Static and driven only by its parameters; a null city shows the location toast and shares
     * nothing.
     */
    public static void shareCity(final Activity activity, ShareBaseTool shareTool, String qq, String currentCity, int myRank) {
		if(currentCity == null) {
			QTToast.show(activity, "无法获取位置信息！");
			return;
		}
		
		String urlCity = "";
		// The city is URL-encoded as UTF-8 for the query string; if the exception is thrown the
		// parameter stays empty.
		try {
			urlCity = URLEncoder.encode(currentCity, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		
		String toUrl = "http://share.example/act/occupy.htm?fCity=" + urlCity;
		String uriStr = "http://img.example/images/takenlogo2.jpg";
		
		String toWxTitle = "CFer疯狂占据点，100%领极品武器!";
		String toWxText = "立刻加入志愿军，助您所在城市拿大奖!";
		String toWbTitle = "立刻加入\"CF疯狂占据点\"志愿军，100%领极品武器！";
		
		String toWbText = "我所在据点" + currentCity + "当前排名第" + myRank + "。赶快加入，助您的城市冲进TOP10拿特权！";
		
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cfic_crazy_zone_share); 
		
		// Records an analytics event by share index: 3 and 4 share one event, 1 has another, and
		// other indexes record nothing.
		shareTool.setItemClickListener(new ShareBaseTool.OnShareItemClickListener() {
			
			@Override
			public void onShareItemClick(int index) {
				switch(index) {
				case 4:
				case 3:{
					MtaHelper.traceEvent("疯狂占据点微信分享次数", (Properties) null);
					break;
				}
				case 1: {
					MtaHelper.traceEvent("疯狂占据点QQ分享次数", (Properties) null);
					break;
				}
					
				default:
					break;
				}
				
			}
		});
		
		//分享
		shareTool.shareWithWeixin(12, bitmap, activity.getWindow().getDecorView(), uriStr, toUrl, toWxTitle, toWxText, toWbTitle, toWbText);
    }
    
    
    
	// ==========================逻辑部分===============================//
	private void startRefreshCycle() {
		resetRefreshIndex();
		if(publishedUsers == 0) {
			publishedUsers = Math.min(totalUsers * 90 / 100, totalUsers);
			showPublishedUsers(publishedUsers );
			prefs.putInt("crazy_zone_publisheduser", publishedUsers);
		}
		scheduleRefresh();
	}
	
	/**
	 * Every 3 s it takes a step and posts itself again, while fewer than 20 steps are done and the
	 * counter is below the total. Each startRefreshCycle call starts a separate chain of posts.
	 */
	private void scheduleRefresh() {
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				if(refreshIndex < 20 
						&& publishedUsers < totalUsers) {
					TLog.i("ChinaMapFragment", "in enterRefreshCircle" + ": mCurrentRefreshIndex=" + refreshIndex + ", mTotalUserNumber=" + totalUsers);
	            	advanceRefresh();
	            	scheduleRefresh();
	            }
			}
		}, 3 * 1000);
	}
	
	private void resetRefreshIndex() {
		refreshIndex = 0;
	}
	
	/**
	 * Each step is shown and stored at once, so a restart resumes from the last value.
	 */
	private void advanceRefresh() {
		publishedUsers += computeRefreshStep();
		showPublishedUsers(publishedUsers );
		prefs.putInt("crazy_zone_publisheduser", publishedUsers);
		refreshIndex++;
	}
	
	// 计算人数变化步长
	private int computeRefreshStep() {
		int indexLeft = 20 - refreshIndex;
		int userLeft = totalUsers - publishedUsers;
		int step = userLeft / indexLeft;
		if(indexLeft != 1) {
			if(random == null) {
				random = new Random();
			}
			// nextInt(60) - 30 is -30 to 29, so the percent is 70 to 129; a gap smaller than the
			// steps left gives a step of 0.
			int randPercent = 100 + (random.nextInt(60) - 30);
			step = step * randPercent / 100;
		}
		return step;
	}
	
	
	/**
	 * Posts the next city-point request 60 s later; the response decides whether to post another.
	 */
	private void scheduleCityPointRequest() {
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				requestCityPoints();
			}
		}, 60 * 1000);
	}
	
}
