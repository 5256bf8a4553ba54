/*
 * Shows the visitors of one map zone and lets the player collect the zone's daily coins, open or
 * create its chat room and leave a first-visit message. launch packs the zone into Intent extras,
 * and the TitleBarActivity hooks then run in order: initPreMain reads the extras, initLayout finds
 * the views, initListeners wires the buttons and initData builds the adapters and calls loadData.
 * Outside guide mode (operateType 5), the zone detail and the visitor messages are requested side
 * by side. The zone detail sets the title, the first-visit check and the collect and chat buttons;
 * each message becomes a VisitorInfo2 row whose name and avatar are fetched by uuid and merged
 * back. In guide mode the list shows built-in sample rows and a cling highlights the collect
 * button, whose tap requests a mission award tracked in awardState.
 */
package com.tencent.qtcf.grabzone;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.ui.indicator.IconPagerAdapter;
import com.tencent.component.base.ui.indicator.TitleMoveIndicator;
import com.tencent.qt.base.db.firsthere.PlayerMessage;
import com.tencent.qt.base.profile.grabzone.FirstHereProfile;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.mission.Mission;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.grabzone.firsthere.LeaveMessageDialog;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.QTToast;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.grabzone.datastructure.ZoneExtendInfoBundle;
import com.tencent.qtcf.grabzone.mission.MissionCling;
import com.tencent.qtcf.grabzone.mission.MissionWizardHelper;
import com.tencent.qtcf.grabzone.models.CfZone;
import com.tencent.qtcf.grabzone.zonecontent.PersonPlayProfile;
import com.tencent.qtcf.grabzone.zonecontent.ZoneContentManager;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoError;
import com.tencent.qtcf.punch.PunchLayout;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class RecentlyVisitorActivity extends TitleBarActivity {
    private ViewPager pager;
    private TitleMoveIndicator tabIndicator;
    private PagerAdapter pagerAdapter;
    private QTListView visitorList;
    /**
     * Raw messages from the last successful loadVisitors call; buildVisitorList turns them into
     * visitors.
     */
    private List<PlayerMessage> playerMessages;
    /**
     * Rows built from playerMessages; this same list is handed to the adapter, so
     * updateVisitorNames edits rows in place and then rebinds.
     */
    private ArrayList<VisitorInfo2> visitors;
    private long zoneId;
    private String zoneName;
    private double latitude;
    private double longitude;
    private View headerView;
    private Button collectClipButton;
    private Button collectCardButton;
    private Button chatRoomButton;
    /**
     * Created on the first showLoading call and kept afterwards; dismissLoading only cancels it,
     * so later calls show the same instance again.
     */
    private Dialog loadingDialog;
    private ZoneExtendInfoBundle zoneInfo;
    /**
     * Stays true after the first check, so the first-visit prompt is requested at most once per
     * activity instance.
     */
    private boolean requestedFirstHere;
    private ChatRoomHelper chatRoomHelper;
    private FirstHereProfile firstHereProfile;
    private PersonPlayProfile personPlayProfile;
    private VisitorListAdapter visitorAdapter;
    // -3: award not requested yet, -2: award already claimed, otherwise the last award result
    private int awardState = -3;
    /**
     * Chooses the screen's behaviour: 2 collects coins at once, 4 shows data only, and 5 runs the
     * collect guide with sample rows.
     */
    private int operateType;

    /**
     * The extra keys must match the ones initPreMain reads; zoneName must not be null, because
     * initData calls replaceAll on it.
     */
    public static void launch(Context context, int operateType, long zoneId, String zoneName, double latitude, double longitude) {
        Intent intent = new Intent(context, RecentlyVisitorActivity.class);
        intent.putExtra("operate_type", operateType);
        intent.putExtra("zone_id", zoneId);
        intent.putExtra("zone_name", zoneName);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        context.startActivity(intent);
    }

    @Override
    protected void initPreMain() {
        Intent intent = this.getIntent();
        // Missing extras fall back to operateType 4, zone id 0 and coordinates 0.0; a missing
        // zone_name stays null.
        this.operateType = intent.getIntExtra("operate_type", 4);
        this.zoneId = intent.getLongExtra("zone_id", 0L);
        this.zoneName = intent.getStringExtra("zone_name");
        this.latitude = intent.getDoubleExtra("latitude", 0.0);
        this.longitude = intent.getDoubleExtra("longitude", 0.0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cf_recently_visitors;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        this.pager = (ViewPager) this.findViewById(R.id.pager);
        this.tabIndicator = (TitleMoveIndicator) this.findViewById(R.id.tab_top);
        this.collectClipButton = (Button) this.findViewById(R.id.cfbtn_collect_clip);
        this.collectCardButton = (Button) this.findViewById(R.id.cfbtn_collect_card);
        this.chatRoomButton = (Button) this.findViewById(R.id.cfbtn_chat_room);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // This listener does a direct coin collect; guide mode instead routes taps through the
        // punch hole to onCollectAward.
        this.collectClipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecentlyVisitorActivity.this.collectClip();
            }
        });
        // The chat-room button stays hidden until setupChatRoomButton shows it
        // once zone info arrives.
        this.collectCardButton.setVisibility(View.GONE);
        this.chatRoomButton.setVisibility(View.GONE);
        this.chatRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Double quotes are stripped from the name for display, so a name like "A" with its quotes
        // becomes A; bindZoneInfo later replaces it with the server's name.
        this.setTitle(this.zoneName.replaceAll("\"", ""));
        // visitorAdapter must exist before VisitorPagerAdapter is built, because that constructor
        // attaches it to the list it inflates.
        this.visitorAdapter = new RecentlyVisitorActivity.VisitorListAdapter();
        this.pagerAdapter = new RecentlyVisitorActivity.VisitorPagerAdapter();
        this.pager.setAdapter(this.pagerAdapter);
        this.tabIndicator.setViewPager(this.pager);
        // loadData has to run before collectClip in mode 2, since it creates personPlayProfile,
        // which collectClip uses.
        this.loadData();
        if (this.operateType == 2) {
            this.collectClip();
        }

        if (this.operateType == 5) {
            this.enableCollectButton();
            // The guide is deferred until the first layout pass, because its punch rectangle needs
            // the button's real on-screen bounds; the handled flag stops it from repeating on
            // later passes.
            this.collectClipButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean handled = false;

                @Override
                public void onGlobalLayout() {
                    if (!this.handled) {
                        this.handled = true;
                        RecentlyVisitorActivity.this.showMissionGuide();
                    }

                }
            });
        }

    }

    /**
     * Needs visitorList to be set first, so it is called only from VisitorPagerAdapter's
     * constructor after the list is found.
     */
    private void addListHeader() {
        this.headerView = LayoutInflater.from(this).inflate(R.layout.visit_header, null);
        View view = this.headerView.findViewById(R.id.divider);
        view.setVisibility(View.VISIBLE);
        this.visitorList.addHeaderView(this.headerView);
    }

    /**
     * Turns the collect button on with its collect label; handleAward also calls it after a failed
     * award, so the player can try again.
     */
    private void enableCollectButton() {
        this.collectClipButton.setEnabled(true);
        this.collectClipButton.setText("收取金币");
        this.collectClipButton.setTextColor(this.getResources().getColor(com.tencent.chip.R.color.white));
    }

    /**
     * Disables the collect button; passing null keeps the current label and only greys it out, as
     * the punch-hole tap does while the award loads.
     */
    private void setCollectButtonState(String btnText) {
        this.collectClipButton.setEnabled(false);
        if (btnText != null) {
            this.collectClipButton.setText(btnText);
        }

        this.collectClipButton.setTextColor(this.getResources().getColor(com.tencent.chip.R.color.white));
    }

    /**
     * Builds the guide overlay: the cling's own button finishes the activity, while its confirm
     * button only hides the dialog and leaves the highlight in place. The punch rectangle is
     * placed once the collect button has been laid out, and tapping inside it starts the award
     * request.
     */
    public void showMissionGuide() {
        final MissionCling cling = new MissionCling(this.activity);
        cling.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cling.hideDialog();
                cling.dismissPopup();
                RecentlyVisitorActivity.this.finish();
            }
        });
        cling.setDialogGravity(Gravity.CENTER);
        cling.setContent("每个据点每天都会掉落一些金币，点击上方的收取金币按钮，看看今天的运气如何吧~");
        cling.setDialogSize(0, -150);
        cling.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cling.hideDialog();
            }
        });
        final MissionCling clingHolder = cling;
        // Wait for layout so the punch hole matches the collect button's on-screen bounds
        this.findViewById(R.id.cfbtn_collect_clip).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean handled = false;

            @Override
            public void onGlobalLayout() {
                if (!this.handled) {
                    this.handled = true;
                    Rect r = RecentlyVisitorActivity.this.getCollectClipRect();
                    clingHolder.showPunchRect(r.left, r.top, r.right, r.bottom, new PunchLayout.OnPunchClickListener() {
                        // Guards against double taps while the award is loading; a failed request
                        // can be tried again with a later tap.
                        boolean handled = false;

                        @Override
                        public void onClick() {
                            Dialog loading = RecentlyVisitorActivity.this.loadingDialog;
                            // The first tap always goes through. A later tap goes through only
                            // after handleAward has reset awardState to -3 on failure and no
                            // loading dialog is on screen, so a claimed or still-pending award is
                            // never requested twice.
                            if (!this.handled || RecentlyVisitorActivity.this.awardState == -3 && (loading == null || !loading.isShowing())) {
                                this.handled = true;
                                RecentlyVisitorActivity.this.onCollectAward();
                                RecentlyVisitorActivity.this.setCollectButtonState(null);
                            }

                        }
                    });
                    clingHolder.showPopup();
                    clingHolder.showDialog();
                }

            }
        });
    }

    /**
     * A stored result is replayed without a network call; for example, after a claim awardState is
     * -2, so a tap only shows the claimed state again. Only -3 sends a new request, whose answer
     * arrives in MissionAwardListener.
     */
    private void onCollectAward() {
        if (this.awardState != -3) {
            this.handleAward(this.awardState);
        } else {
            this.showLoading("收奖中...");
            ZoneController.getInstance().getMissionWizard().requestMissionAward(10009, new RecentlyVisitorActivity.MissionAwardListener());
        }

    }

    /**
     * Sets the dialog title to msg each time, so one reused dialog can show both the collecting
     * and the award messages.
     */
    private void showLoading(String msg) {
        if (this.loadingDialog == null) {
            this.loadingDialog = QTProgressDialog.showWithTimeout(this.activity, "", 20.0F);
        }

        if (this.loadingDialog != null) {
            this.loadingDialog.setTitle(msg);
            this.loadingDialog.show();
        }

    }

    private void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.cancel();
        }

    }

    /**
     * A positive ret is the awarded amount: it marks the award claimed, starts the mission flow
     * and shows the amount in a dialog whose button closes this activity. -2 means claimed already
     * and only updates the button. Any other value shows a failure toast and resets awardState to
     * -3, which lets a later tap send a new request.
     */
    private void handleAward(int ret) {
        if (ret > 0) {
            this.awardState = -2;
            ZoneController.getInstance().getMissionWizard().setAward2Claimed(true);
            ZoneController.getInstance().requestMissionStart();
            this.showCollectClipDialog(ret, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RecentlyVisitorActivity.this.activity.finish();
                }
            });
        } else if (ret == -2) {
            this.setCollectButtonState("已领取");
            ZoneController.getInstance().getMissionWizard().setAward2Claimed(true);
        } else {
            QTToast.show(this.activity, "领奖失败");
            this.awardState = -3;
            this.enableCollectButton();
        }

    }

    // Bounds of the collect button relative to the content view
    private Rect getCollectClipRect() {
        // Subtracting the content view's top turns global screen coordinates into content
        // coordinates; for example, with the content top at 75 and the button's global top at 300,
        // the returned top is 225.
        View collectClipButton = this.findViewById(R.id.cfbtn_collect_clip);
        Rect r = new Rect();
        this.getWindow().findViewById(android.R.id.content).getGlobalVisibleRect(r);
        int y = r.top;
        collectClipButton.getGlobalVisibleRect(r);
        r.offset(0, -y);
        return r;
    }

    /**
     * Guide mode makes no network calls and leaves both profiles unset; every other mode shows the
     * loading dialog and sends the zone-detail and visitor requests together, so their callbacks
     * can arrive in either order.
     */
    private void loadData() {
        if (this.operateType != 5) {
            this.firstHereProfile = new FirstHereProfile();
            this.personPlayProfile = new PersonPlayProfile();
            this.showLoading();
            this.requestZoneInfo();
            this.loadVisitors();
        } else {
            this.visitorAdapter.setData(this.createSampleVisitors());
        }

    }

    /**
     * The callback hides the loading dialog whatever the outcome. A null bundle only shows a toast
     * and leaves the buttons as the layout set them, with the chat button still hidden.
     */
    private void requestZoneInfo() {
        ZoneContentManager.getInstance().requestZoneDetail(this.zoneId, new ZoneContentManager.OnZoneExtendInfoBundleListener() {
            @Override
            public void onBundleReceived(long zoneId, ZoneExtendInfoBundle b) {
                RecentlyVisitorActivity.this.hideLoading();
                RecentlyVisitorActivity.this.zoneInfo = b;
                if (RecentlyVisitorActivity.this.zoneInfo == null) {
                    QTToast.show(RecentlyVisitorActivity.this.activity, "拉取数据失败");
                } else {
                    RecentlyVisitorActivity.this.bindZoneInfo();
                }

            }
        });
    }

    /**
     * Needs a non-null zoneInfo and detailInfo. In mode 4 only the title and the artifact count
     * are set; other modes also run the first-visit check and set up the collect and chat buttons.
     */
    private void bindZoneInfo() {
        this.setTitle(this.zoneInfo.detailInfo.name.replaceAll("\"", ""));
        if (this.operateType != 4) {
            this.requestFirstHere();
            this.setupCollectButton();
            this.setupChatRoomButton();
        }

        // The artifact count comes from the locally known zone, not from the bundle; if the zone
        // or its artifact list is missing, the label is left as it was.
        CfZone zone = ZoneController.getInstance().getZone(this.zoneId);
        if (zone != null && zone.getArtifacts() != null) {
            int num = zone.getArtifacts().size();
            this.collectCardButton.setText(num + "个神器");
        }

    }

    /**
     * Replaces the listener set in initListeners, so the button does something only after zone
     * info has loaded.
     */
    private void setupChatRoomButton() {
        this.chatRoomButton.setEnabled(true);
        this.chatRoomButton.setVisibility(View.VISIBLE);
        final String chatRoomId = this.zoneInfo.detailInfo.chatRoomId;
        // Checked once at setup for the label; the click listener reads the current room id, which
        // roomCreateListener updates after a room is created.
        final boolean roomExists = !TextUtils.isEmpty(chatRoomId);
        this.chatRoomButton.setText(roomExists ? "进入聊天室" : "创建聊天室");
        this.getChatRoomHelper().setZoneInfo(this.zoneId, this.zoneName, this.latitude, this.longitude);
        this.chatRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentRoomId = RecentlyVisitorActivity.this.zoneInfo.detailInfo.chatRoomId;
                // An empty or null room id means no room exists yet, so a tap opens the create
                // dialog, and roomCreateListener then enters the new room.
                if (TextUtils.isEmpty(currentRoomId)) {
                    MtaHelper.traceEvent("占据点_创建附近的聊天室");
                    RecentlyVisitorActivity.this.getChatRoomHelper().showCreateDialog(RecentlyVisitorActivity.this.roomCreateListener);
                } else {
                    MtaHelper.traceEvent("占据点_进入附近的聊天室");
                    MtaHelper.traceEvent("占据点_详情_进入附近的聊天室");
                    RecentlyVisitorActivity.this.getChatRoomHelper().enterRoom(currentRoomId);
                }

            }
        });
    }

    private void setupCollectButton() {
        // Coins can be collected only when the bundle has clip info that is not marked clipped and
        // the screen is in neither mode 4 nor 5; anything else, including missing clip info, shows
        // the button as claimed.
        if (this.zoneInfo.clipInfo != null && !this.zoneInfo.clipInfo.clipped && this.operateType != 4 && this.operateType != 5) {
            this.enableCollectButton();
        } else {
            this.setCollectButtonState("已领取");
        }

    }

    /**
     * Sends the collect request with the session id and the zone id as an int land id. The result
     * callback is ignored once the activity is finishing or destroyed, because by then it could
     * only touch a window that is going away.
     */
    private void collectClip() {
        MtaHelper.traceEvent("收取金币");
        final PersonPlayProfile.CollectLandClipRequest request = new PersonPlayProfile.CollectLandClipRequest();
        request.uuid = AuthorizeSession.getInstance().getSessionId();
        request.landId = (int) this.zoneId;
        this.showLoading("收取中...");
        this.personPlayProfile.collectLandClip(request, new OnProtoMessagerListener<PersonPlayProfile.CollectLandClipResult, PersonPlayProfile.CollectLandClipStatus>() {
            @Override
            public void onResult(PersonPlayProfile.CollectLandClipStatus status, PersonPlayProfile.CollectLandClipResult result) {
                if (!RecentlyVisitorActivity.this.isFinishingOrDestroyed()) {
                    RecentlyVisitorActivity.this.dismissLoading();
                    switch (status) {
                        case SUCCESS:
                            // A null listener means closing the coin dialog keeps this screen
                            // open, unlike the award path in handleAward.
                            RecentlyVisitorActivity.this.showCollectClipDialog(result.clipNum, (DialogInterface.OnClickListener) null);
                            if (result.chestKey != null) {
                                // When a chest key comes back, the chest dialog opens on top of
                                // the coin dialog.
                                RecentlyVisitorActivity.this.showOpenChestDialog(result.chestKey);
                            }

                            RecentlyVisitorActivity.this.setCollectButtonState("已领取");
                            break;
                        case ALREADY_RECEIVED:
                            QTToast.show(RecentlyVisitorActivity.this.activity, "今日已收过");
                            RecentlyVisitorActivity.this.setCollectButtonState("已领取");
                            break;
                        // Other statuses leave the button enabled, so the player can tap again.
                        default:
                            QTToast.show(RecentlyVisitorActivity.this.activity, "收取失败");
                            TLog.d("RecentlyVisitorActivity", "requestCollectClip error!");
                    }

                }
            }

            @Override
            public void onError(ProtoError error) {
                if (RecentlyVisitorActivity.this.isFinishingOrDestroyed()) {
                    return;
                }

                RecentlyVisitorActivity.this.dismissLoading();
                // Only a timeout reaches the user, as a network-error prompt; format and other
                // errors are just logged, and the button stays as it was.
                switch (error) {
                    case TIMEOUT:
                        UIUtil.showNetworkError(RecentlyVisitorActivity.this.activity);
                        break;
                    case FORMAT_ERROR:
                        TLog.e("RecentlyVisitorActivity", "Server error for requestCollectClip: uuid=" + request.uuid + ", zoneId="
                                + request.landId);
                        break;
                    default:
                        TLog.e("RecentlyVisitorActivity", "collect clip failed: " + error.name());
                }

            }
        });
    }

    /**
     * Created lazily, so modes that never show the chat button never build the helper.
     */
    private ChatRoomHelper getChatRoomHelper() {
        if (this.chatRoomHelper == null) {
            this.chatRoomHelper = new ChatRoomHelper(this);
        }

        return this.chatRoomHelper;
    }

    /**
     * On success it stores the new room id in zoneInfo, so the chat button's next tap enters the
     * room instead of creating another one. A failed creation changes nothing.
     */
    ChatRoomHelper.OnRoomCreateListener roomCreateListener = new ChatRoomHelper.OnRoomCreateListener() {
        @Override
        public void onCreateEvent(boolean success, String roomId) {
            if (success) {
                RecentlyVisitorActivity.this.chatRoomButton.setText("进入聊天室");
                RecentlyVisitorActivity.this.zoneInfo.detailInfo.chatRoomId = roomId;
                RecentlyVisitorActivity.this.getChatRoomHelper().enterRoom(roomId);
            }

        }
    };

    /**
     * Not cancelable, so it can be closed only with its own button, which runs onClickListener
     * when one is given.
     */
    private void showCollectClipDialog(int clipNum, DialogInterface.OnClickListener onClickListener) {
        CollectClipDialog dialog = new CollectClipDialog(this.activity);
        dialog.setCancelable(false);
        dialog.setClickListener(onClickListener);
        dialog.setAmount(clipNum);
        dialog.show();
    }

    /**
     * The open button closes the dialog first and then starts ChestListActivity.
     */
    private void showOpenChestDialog(String chestKey) {
        final CommonDialog dialog = DialogFactory.createAwardTipsDialog(this.activity, 0);
        Button openButton = (Button) dialog.findViewById(R.id.operate_button);
        openButton.setText("开启");
        openButton.findViewById(R.id.operate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                RecentlyVisitorActivity.this.startActivity(new Intent(RecentlyVisitorActivity.this.activity, ChestListActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * The first-visit prompt appears only when the check succeeds and reports the zone as not
     * visited; a failed check is dropped without a retry, because the flag is already set.
     */
    private void requestFirstHere() {
        if (!this.requestedFirstHere) {
            this.requestedFirstHere = true;
            this.firstHereProfile.checkNotVisited(AuthorizeSession.getInstance().getSessionId(), 0, (int) this.zoneId, new FirstHereProfile.ResultCallback<Boolean>() {
                @Override
                public void onResult(FirstHereProfile.Result result, FirstHereProfile.Reason reason, Boolean notVisited) {
                    if (!RecentlyVisitorActivity.this.isFinishingOrDestroyed()) {
                        if (result != FirstHereProfile.Result.SUCCESS) {
                            return;
                        }

                        if (notVisited) {
                            RecentlyVisitorActivity.this.showLeaveMessageDialog();
                        }
                    }

                }
            });
        }

    }

    /**
     * Once a message is submitted, the visitor list is reloaded so the new message shows up.
     */
    private void showLeaveMessageDialog() {
        LeaveMessageDialog.Callback callback = new LeaveMessageDialog.Callback() {
            @Override
            public void onSubmitted() {
                RecentlyVisitorActivity.this.loadVisitors();
            }
        };
        MtaHelper.traceEvent("到此一游弹框显示");
        (new LeaveMessageDialog(this, AuthorizeSession.getInstance().getSessionId(), 0, (int) this.zoneId, this.zoneInfo.detailInfo.name.replaceAll("\"", ""), callback)).show();
    }

    /**
     * A failed request is only logged. A null or empty result leaves the rows already on screen
     * unchanged, so the list is never cleared by a reload.
     */
    private void loadVisitors() {
        this.firstHereProfile.getMsgs((int) this.zoneId, 0, 100, new FirstHereProfile.ResultCallback<List<PlayerMessage>>() {
            @Override
            public void onResult(FirstHereProfile.Result result, FirstHereProfile.Reason reason, List<PlayerMessage> messages) {
                if (result != FirstHereProfile.Result.SUCCESS) {
                    TLog.e("RecentlyVisitorActivity", "pull visitor error, code=" + result.name() + ", reason=" + reason.name() + " zoneId=" + RecentlyVisitorActivity.this.zoneId);
                } else if (messages != null && messages.size() != 0) {
                    RecentlyVisitorActivity.this.playerMessages = messages;
                    RecentlyVisitorActivity.this.buildVisitorList();
                }

            }
        });
    }

    /**
     * Each row starts with an empty name and no avatar URL. That empty name is what makes bindView
     * fetch the user for that uuid.
     */
    private void buildVisitorList() {
        this.visitors = new ArrayList<>();
        for (PlayerMessage m : this.playerMessages) {
            RecentlyVisitorActivity.VisitorInfo2 vi = new RecentlyVisitorActivity.VisitorInfo2();
            vi.name = "";
            vi.uuid = m.uuid;
            vi.visitTime = m.visitTime;
            vi.message = m.text;
            this.visitors.add(vi);
        }

        this.visitorAdapter.setData(this.visitors);
    }

    /**
     * The user can come back in two ways: a cached copy returned by the call itself is applied at
     * once, and a later successful network load is applied from the listener. A network error
     * shows a prompt and leaves the row unnamed.
     */
    private void loadUser(String uuid) {
        User user = DataCenter.getInstance().getUserFromNet(uuid, new DataCenter.DataListener() {
            @Override
            public void onError(int errCode) {
                UIUtil.showNetworkError(RecentlyVisitorActivity.this.activity);
            }

            @Override
            public void onDataStateChanged(BaseCacheData cache, BaseCacheData.DataState state) {
                if (cache != null && state == BaseCacheData.DataState.DataStateSUCCESS) {
                    User obj = (User) cache;
                    RecentlyVisitorActivity.this.updateVisitorNames(obj);
                }

            }
        });
        if (user != null) {
            this.updateVisitorNames(user);
        }

    }

    /**
     * Every row with a matching uuid is updated, since one user can have left several messages.
     * The adapter is refreshed only if at least one row changed, which avoids a rebind when no row
     * matched.
     */
    private void updateVisitorNames(User data) {
        boolean bChanged = false;
        int i;
        if (this.visitors != null) {
            for (i = 0; i < this.visitors.size(); ++i) {
                RecentlyVisitorActivity.VisitorInfo2 vi = this.visitors.get(i);
                if (vi.uuid.equals(data.uuid)) {
                    bChanged = true;
                    vi.name = data.name;
                    vi.headUrl = data.getHeadUrl(0);
                }
            }
        }

        if (bChanged) {
            this.refreshVisitors();
        }

    }

    /**
     * Hands the same list back to the adapter so it rebinds the rows just edited.
     */
    private void refreshVisitors() {
        this.visitorAdapter.setData(this.visitors);
    }

    // Placeholder visitors shown while the guide is displayed
    private List<RecentlyVisitorActivity.VisitorInfo2> createSampleVisitors() {
        // Times are seconds since the epoch, matching bindView's multiply by 1000. The rows are
        // dated now, 1 day ago (86400 s), 3 days ago (259200 s) and 7 days ago (604800 s), which
        // gives varied relative labels.
        long now = System.currentTimeMillis() / 1000L;
        List<RecentlyVisitorActivity.VisitorInfo2> visitors = new ArrayList<>();
        RecentlyVisitorActivity.VisitorInfo2 visitor2 = new RecentlyVisitorActivity.VisitorInfo2();
        visitor2.openId = "dsfjklljksdf";
        visitor2.headUrl = "data/image/default_head/001.jpg";
        visitor2.name = "fsdjklsdfjkl";
        visitor2.visitTime = now;
        visitor2.message = "dsfjkl";
        visitors.add(visitor2);
        visitor2 = new RecentlyVisitorActivity.VisitorInfo2();
        visitor2.openId = "dsfjklljksdf";
        visitor2.headUrl = "data/image/default_head/002.jpg";
        visitor2.name = "fsdjklsdfjkl";
        visitor2.visitTime = now - 86400L;
        visitor2.message = "dsfjkl";
        visitors.add(visitor2);
        visitor2 = new RecentlyVisitorActivity.VisitorInfo2();
        visitor2.openId = "dsfjklljksdf";
        visitor2.headUrl = "data/image/default_head/003.jpg";
        visitor2.name = "fsdjklsdfjkl";
        visitor2.visitTime = now - 86400L * 3L;
        visitor2.message = "dsfjkl";
        visitors.add(visitor2);
        visitor2 = new RecentlyVisitorActivity.VisitorInfo2();
        visitor2.openId = "dsfjklljksdf";
        visitor2.headUrl = "data/image/default_head/004.jpg";
        visitor2.name = "fsdjklsdfjkl";
        visitor2.visitTime = now - 86400L * 7L;
        visitor2.message = "dsfjkl";
        visitors.add(visitor2);
        return visitors;
    }

    /**
     * Receives the mission award result and hands it to handleAward.
     */
    private class MissionAwardListener implements MissionWizardHelper.OnMissionAwardListener {
        private MissionAwardListener() {
        }

        @Override
        public void onAward(int value, Mission mission) {
            RecentlyVisitorActivity.this.dismissLoading();
            // Stored before handling so onCollectAward can replay it later; handleAward may
            // overwrite it right away, with -2 after a positive amount or -3 after a failure.
            RecentlyVisitorActivity.this.awardState = value;
            RecentlyVisitorActivity.this.handleAward(RecentlyVisitorActivity.this.awardState);
        }
    }

    /**
     * The annotations bind each field to a view id in the item_cfzone_visitor layout, and
     * BaseViewHolder fills them in.
     */
    @ContentView(
            layoutId = R.layout.item_cfzone_visitor
    )
    public static class VisitorViewHolder extends BaseViewHolder {
        @InjectView(
                viewId = R.id.textView1
        )
        public TextView timeText;
        @InjectView(
                viewId = R.id.imageView1
        )
        public RoundedImageView avatarView;
        @InjectView(
                viewId = R.id.textView2
        )
        public TextView nameText;
        @InjectView(
                viewId = R.id.textView3
        )
        public TextView descText;
        @InjectView(
                viewId = R.id.textView4
        )
        public TextView messageText;

        public VisitorViewHolder() {
        }
    }

    /**
     * Binds VisitorInfo2 rows into VisitorViewHolder items for visitorList.
     */
    private class VisitorListAdapter extends ListAdapter<RecentlyVisitorActivity.VisitorViewHolder, RecentlyVisitorActivity.VisitorInfo2> {
        private VisitorListAdapter() {
        }

        /**
         * visitTime is in seconds, so it is multiplied by 1000 for TimeUtils; for example,
         * 1700000000 becomes 1700000000000 ms. The row is set as the avatar's tag so
         * visitorClickListener can find its uuid.
         */
        @Override
        public void bindView(RecentlyVisitorActivity.VisitorViewHolder view, RecentlyVisitorActivity.VisitorInfo2 item, int position) {
            view.timeText.setText("" + TimeUtils.formatRelative(item.visitTime * 1000L, false));
            view.nameText.setText(item.name);
            view.descText.setText(item.openId);
            view.messageText.setText(item.message);
            view.avatarView.setTag(item);
            view.avatarView.setOnClickListener(RecentlyVisitorActivity.this.visitorClickListener);
            // A row without a name triggers a user fetch. Once the fetch fills in the name and
            // head URL and the list rebinds, the second branch loads the avatar, but only for URLs
            // starting with http.
            if (TextUtils.isEmpty(item.name)) {
                RecentlyVisitorActivity.this.loadUser(item.uuid);
            } else if (item.headUrl != null && !item.headUrl.equals("") && item.headUrl.startsWith("http")) {
                TGPImageLoader.displayImage(item.headUrl, view.avatarView, R.drawable.image_default_icon);
            }

        }
    }

    /**
     * Builds its single page, the visitor list, up front in the constructor and adds or removes
     * that same view as the pager asks.
     */
    private class VisitorPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        private String[] titles = new String[]{"  最近", "  最强"};
        private int[] icons = new int[]{R.drawable.cf_dark_orange_btn, R.drawable.cf_orange_light_btn};
        private List<View> pages = new ArrayList<>();

        public VisitorPagerAdapter() {
            // Sets the activity's visitorList as a side effect; addListHeader and setAdapter both
            // depend on this assignment having run first.
            View root = LayoutInflater.from(RecentlyVisitorActivity.this.activity).inflate(R.layout.fragment_cf_visitors, null);
            RecentlyVisitorActivity.this.visitorList = (QTListView) root.findViewById(R.id.list);
            RecentlyVisitorActivity.this.addListHeader();
            RecentlyVisitorActivity.this.visitorList.setPullRefreshEnable(false);
            RecentlyVisitorActivity.this.visitorList.setPullLoadEnable(false);
            RecentlyVisitorActivity.this.visitorList.setAdapter(RecentlyVisitorActivity.this.visitorAdapter);
            this.pages.add(root);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            // The count follows the pages list, which the constructor fills with one view, so
            // titles and icons are read only at the indexes the pager asks for.
            return this.pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.pages.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(this.pages.get(position));
            return this.pages.get(position);
        }

        @Override
        public int getIconResId(int index) {
            return this.icons[index];
        }
    }

    /**
     * One row of the visitor list. visitTime is in seconds since the epoch, uuid is the key for
     * user lookups and profile clicks, and openId is shown as the row's description.
     */
    private static class VisitorInfo2 {
        public String message;
        public String uuid;
        public String headUrl;
        public String openId;
        public String name;
        public long visitTime;

        private VisitorInfo2() {
        }
    }

    /**
     * Reads the VisitorInfo2 that bindView set as the avatar's tag and opens that user's profile
     * by uuid.
     */
    private View.OnClickListener visitorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecentlyVisitorActivity.VisitorInfo2 vi = (RecentlyVisitorActivity.VisitorInfo2) v.getTag();
            UserInfoActivity.startUserInfoByUuidLegacy(RecentlyVisitorActivity.this, vi.uuid, 0, "抢地盘-最近访问");
        }
    };
}
