/*
 * Drives a map screen that shows zone markers, hot-zone heat markers and card markers over a map
 * view, with one shared controller instance. attach binds the views and builds the helpers. start
 * and stop then register and unregister the location watcher, orientation detector, play engine
 * and map overlay, so both must follow attach. Location fixes and map redraws send the centre,
 * viewport and scale to the shared zone list manager. Its listener callbacks rebuild the zone
 * cache, card lists and marker views, and play-engine enter and exit events select or deselect
 * zones.
 */
package com.tencent.qtcf.grabzone;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.location.LocationHelper;
import com.tencent.qt.location.LocationHelper.LocationInfo;
import com.tencent.qt.location.PointD;
import com.tencent.qt.location.RectD;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.QTToast;
import com.tencent.qtcf.common2.Utils2;
import com.tencent.qtcf.grabzone.chatgroup.LandChatRoom;
import com.tencent.qtcf.grabzone.chatgroup.NearChatGroupsActivity;
import com.tencent.qtcf.grabzone.datastructure.CfCardInfo;
import com.tencent.qtcf.grabzone.datastructure.HotZoneInfo;
import com.tencent.qtcf.grabzone.datastructure.ZoneExtendInfoBundle;
import com.tencent.qtcf.grabzone.datastructure.ZoneSumaryInfo;
import com.tencent.qtcf.grabzone.mission.MissionWizardHelper;
import com.tencent.qtcf.grabzone.models.CardArtifact;
import com.tencent.qtcf.grabzone.models.CfZone;
import com.tencent.qtcf.grabzone.models.GeoUtils;
import com.tencent.qtcf.grabzone.models.OpenCityHelper;
import com.tencent.qtcf.grabzone.models.OrientationDetector;
import com.tencent.qtcf.grabzone.models.OrientationDetector.OnOrientationChangedListener;
import com.tencent.qtcf.grabzone.models.ZonePlayEngine;
import com.tencent.qtcf.grabzone.views.CardView;
import com.tencent.qtcf.grabzone.views.GeoViewGroup;
import com.tencent.qtcf.grabzone.views.GeoViewGroup.GeoLayoutParams;
import com.tencent.qtcf.grabzone.views.LocationView;
import com.tencent.qtcf.grabzone.views.ShiftableImageView;
import com.tencent.qtcf.grabzone.views.ShiftableTextView;
import com.tencent.qtcf.grabzone.views.ZoneMenuView;
import com.tencent.qtcf.grabzone.zonecontent.ZoneContentManager;
import com.tencent.qtcf.grabzone.zonecontent.ZoneListManager;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoError;
import com.tencent.tencentmap.mapsdk.map.GeoPoint;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.Overlay;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds all view references and zone, card and selection state in instance fields; every view
 * field stays null until attach runs.
 */
public class ZoneController {
    private static final String TAG = "ZoneController";

    /**
     * Shared controller: created lazily by getInstance and unconditionally replaced by
     * newInstance.
     */
    private static ZoneController instance;

    private View rootView;
    private Activity activity;

    private MapView mapView;
    private LocationView locationView;
    private GeoViewGroup zoneLayer;

    private TextView missionCountView;
    private RoundedImageView userIconView;
    private TextView noOpenCityView;
    private View myButton;
    private TextView chatRoomCountView;

    /**
     * Set by each start so that the first location fix afterwards recentres the map;
     * updateLocation clears it after that single recentre.
     */
    private boolean pendingCenter;
    /**
     * Set by requestMissionStart and consumed by the next start, which shows the congratulations
     * dialog once and clears it.
     */
    private boolean pendingMissionStart;
    /**
     * Last accepted fix, with latitude as x and longitude as y (see onLocationChanged); null until
     * the first fix, which the chat-room button and showZoneInfo handle.
     */
    private PointD myLocation;
    /**
     * Zone cache keyed by zone id. trimZoneCache evicts entries before each list update so the
     * cache stays near 300 zones.
     */
    private Map<Long, CfZone> zonesById = new HashMap<>(300);
    /**
     * All cards from the latest regular card update; rebuilt by updateCards and reattached to
     * freshly built zones in onZoneListUpdated.
     */
    private List<CardArtifact> cardArtifacts = new ArrayList<>();
    /**
     * Cards from updates reported at zoom exactly 50; exposed through getNearCards.
     */
    private List<CardArtifact> nearCards = new ArrayList<>();
    /**
     * True while the layer shows zone markers rather than hot-zone markers; updateCards only
     * redraws markers while it is true.
     */
    private boolean showingZones;
    /**
     * Last non-null hot-zone list; addHotZoneViews iterates it directly, so it must be set before
     * switchToHotZones runs.
     */
    private List<HotZoneInfo> hotZones;

    /**
     * One floating menu reused for whichever zone is selected; its anchor view's id is the zone
     * id, which the menu button listeners read back.
     */
    private ZoneMenuView zoneMenu;
    /**
     * Moves each zone marker up by its full measured height and left by half its width, so the
     * image's bottom centre sits on the zone's geo point; for example, a 40 by 60 view shifts by
     * (-20, -60).
     */
    private ShiftableImageView.ShiftPolicy shiftPolicy = new ShiftableImageView.ShiftPolicy() {

        @Override
        public int computeShiftY(View view) {
            return -view.getMeasuredHeight();
        }

        @Override
        public int computeShiftX(View view) {
            return -view.getMeasuredWidth() / 2;
        }
    };
    /**
     * When true, the next start opens the mission list once and then clears the flag.
     */
    private boolean showMissionOnResume;
    /**
     * Menu buttons are direct children of the ZoneMenuView, so the parent cast reaches the menu
     * and its anchor's id gives the zone id; opens the detail screen in mode 2 and ignores zones
     * no longer cached.
     */
    private View.OnClickListener coinClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            long zoneId = ((ZoneMenuView) view.getParent()).getAnchorView().getId();
            CfZone zone = getZone(zoneId);
            if (zone != null) {
                ZoneSumaryInfo zoneSumaryInfo = zone.getSummary();
                gotoDetailActivity(2, zoneSumaryInfo.zoneId, zoneSumaryInfo.name, zoneSumaryInfo.center.x, zoneSumaryInfo.center.y);
            }
        }
    };
    /**
     * Same lookup as the coin listener, but opens the detail screen in mode 1.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            long zoneId = ((ZoneMenuView) view.getParent()).getAnchorView().getId();
            CfZone zone = getZone(zoneId);
            if (zone != null) {
                ZoneSumaryInfo zoneSumaryInfo = zone.getSummary();
                gotoDetailActivity(1, zoneSumaryInfo.zoneId, zoneSumaryInfo.name, zoneSumaryInfo.center.x, zoneSumaryInfo.center.y);
            }
        }
    };
    /**
     * Opens the card list screen; the button it is bound to is hidden unless the selected zone has
     * cards.
     */
    private View.OnClickListener artifactClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            activity.startActivity(new Intent(activity, CardListActivity.class));
        }
    };

    /**
     * Views inside the zone info dialog, looked up once when showZoneInfo first builds the dialog
     * and reused on later calls.
     */
    private TextView zoneNameView;
    private TextView cardNumberView;
    private TextView clipNumberView;
    private TextView distanceView;
    private Button detailButton;
    /**
     * Built lazily on the first showZoneInfo call and then kept for reuse.
     */
    private CommonDialog zoneInfoDialog;
    /**
     * GPS notice dialog, built once by showGpsPrompt and only hidden, never rebuilt, afterwards.
     */
    private Dialog gpsDialog;
    /**
     * Id of the zone the menu is attached to; 0 means none, and selectZone and refreshSelectedZone
     * test for that.
     */
    private long selectedZoneId;
    /**
     * Reset to true by each start; cleared by stop and by the user's cancel choice, after which
     * showGpsPrompt does nothing until the next start.
     */
    private boolean gpsPromptAllowed = true;
    private ZonePlayEngine playEngine;
    /**
     * Last non-empty chat-room list from the list manager; null before the first such update and
     * passed on as is to the chat screen.
     */
    private List<LandChatRoom> chatRooms;
    private OrientationDetector orientationDetector;
    /**
     * Reads the tapped hot-zone marker's geo position from its layout params and scales both
     * coordinates by 1e6 into an int GeoPoint (22.5 becomes 22500000) before passing it to the map
     * controller, followed by a second controller call.
     */
    private View.OnClickListener hotZoneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            GeoLayoutParams params = (GeoLayoutParams) view.getLayoutParams();
            mapView.getController().b(
                    new GeoPoint((int) (params.latitude * 1e6), (int) (params.longitude * 1e6)));
            mapView.getController().a();
        }
    };
    /**
     * Added to the map in start and removed in stop; it draws nothing and exists only for its
     * per-draw change checks.
     */
    private DummyOverlay dummyOverlay;

    /**
     * Overlay whose draw hook compares the map's current scale sample and centre with the values
     * from the previous draw. On any change it asks the zone list manager for data for the new
     * viewport and re-lays the marker layer.
     */
    public class DummyOverlay extends Overlay {
        private float lastScale;
        private GeoPoint lastCenter;

        /**
         * Both checks always run so that both stored values stay current. The scale query goes out
         * before the centre query, and the layer is relaid once even when both changed.
         */
        @Override
        protected void a(Canvas canvas, MapView mapView) {
            boolean scaleChanged = scaleChanged();
            boolean centerChanged = centerChanged();
            boolean changed = scaleChanged || centerChanged;

            if (scaleChanged) {
                queryZonesByScale(lastScale);
            }
            if (centerChanged) {
                queryZonesAtCenter();
            }
            if (changed) {
                refreshMapView(mapView.getZoomLevel());
            }
        }

        /**
         * Samples the projection's result for 1000.0f; lastScale starts at 0, so the first draw
         * reports a change unless the sample is 0.
         */
        private boolean scaleChanged() {
            float scale = mapView.getProjection().a(1000.0f);
            boolean scaleChanged = scale != lastScale;
            lastScale = scale;
            return scaleChanged;
        }

        /**
         * Compares with equals, so a centre that moves by even one unit on a redraw triggers a
         * viewport query.
         */
        private boolean centerChanged() {
            GeoPoint center = mapView.getMapCenter();
            boolean mapCenterMoved = !center.equals(lastCenter);
            lastCenter = center;
            return mapCenterMoved;
        }
    }

    /**
     * Card views drawn for each zone, keyed by zone id, so that they can be removed from the layer
     * before the zone is redrawn.
     */
    private Map<Long, List<View>> cardViewsByZone = new HashMap<>();
    private OpenCityHelper openCityHelper;
    /**
     * Forwards location fixes and provider status codes from the shared location helper;
     * registered in start and removed in stop.
     */
    private LocationHelper.OnLocationStatedListener locationListener = new LocationHelper.OnLocationStatedListener() {

        @Override
        public void onLocationUpdate(LocationInfo locationInfo) {
            ZoneController.this.onLocationChanged(locationInfo);
        }

        @Override
        public void onLocationStatus(int state) {
            ZoneController.this.onGpsStatusChanged(state);
        }
    };
    /**
     * Negates yaw, so the location marker turns opposite to the reported yaw angle.
     */
    private OnOrientationChangedListener orientationChangedListener = new OnOrientationChangedListener() {

        @Override
        public void onOrientationChanged(float yaw, float pitch, float roll) {
            locationView.setOrientation(-yaw);
        }
    };
    private MissionWizardHelper missionWizard;
    /**
     * Registered on the shared list manager in initManagers; receives the zone, card, hot-zone and
     * chat-room results that the viewport and centre updates lead to.
     */
    private ZoneListManager.OnZoneListUpdatedListener zoneListListener = new ZoneListManager.OnZoneListUpdatedListener() {

        @Override
        public void onZoneListUpdated(RectD bounds, List<ZoneSumaryInfo> zoneList) {
            /* zone updated */
            if (zoneList != null) {
                // Frees room before insertion. Zones with an id already present are then
                // overwritten by put, so the cache holds one zone per id.
                trimZoneCache(zoneList.size());
                for (int i = 0; i < zoneList.size(); i++) {
                    // Each update creates new CfZone objects that carry no artifacts yet. The loop
                    // below reattaches every known card to its zone, including cards that arrived
                    // before their zone did.
                    CfZone zone = new CfZone();
                    zone.setSummary(zoneList.get(i));
                    zonesById.put(zoneList.get(i).zoneId, zone);
                }
                for (CardArtifact artifact : cardArtifacts) {
                    // A card's createTime field is used as its owning zone id, here and in
                    // updateCards and updateVeryNearCards.
                    long zoneId = artifact.getCardInfo().createTime;
                    CfZone zone = getZone(zoneId);
                    if (zone != null) {
                        TLog.i(TAG, "onZoneListUpdated: zone[" + zoneId + "] has card[" + artifact.getCardInfo().cardId
                                + "]");
                        zone.addArtifact(artifact);
                    }
                }
                // Replaces any hot-zone markers with zone markers and reattaches the selected
                // zone's menu.
                switchToZones();

                playEngine.setZones(zoneList);
            }
        }

        @Override
        public void onCardsUpdated(PointD center, float zoom, List<CfCardInfo> cardList) {
            // Updates reported at zoom exactly 50 only refresh the near-card list and the bottom
            // menu button; all other zooms replace the cards on every zone.
            if (zoom == 50) {
                updateVeryNearCards(cardList);
            } else {
                updateCards(cardList);
            }
        }

        @Override
        public void onHotZonesUpdated(RectD bounds, List<HotZoneInfo> hotZoneList) {
            // A null list keeps the previous hot zones and their markers.
            if (hotZoneList != null) {
                hotZones = hotZoneList;
                switchToHotZones();
            }
        }

        @Override
        public void onChatRoomsUpdated(PointD center, float zoom, List<LandChatRoom> chatRooms) {
            // A null or empty list keeps the previous rooms and the count shown on the badge.
            if (!Utils2.isEmpty(chatRooms)) {
                ZoneController.this.chatRooms = chatRooms;
                chatRoomCountView.setText("" + chatRooms.size());
            }
        }
    };
    /**
     * Zone enter and exit events from the play engine, which receives positions from
     * onLocationChanged and zones from onZoneListUpdated.
     */
    private ZonePlayEngine.OnPlayEventListener playEventListener = new ZonePlayEngine.OnPlayEventListener() {

        @Override
        public void onZoneEnter(long zoneId) {
            TLog.e(TAG, "enter zone: " + zoneId);

            enterZone(zoneId);
        }

        @Override
        public void onZoneExit(long zoneId) {
            TLog.e(TAG, "exit zone: " + zoneId);

            exitZone(zoneId);
        }
    };

    private ZoneController() {

    }

    /**
     * Creates the shared controller on first use and returns the same one afterwards, until
     * newInstance replaces it.
     */
    public static ZoneController getInstance() {
        if (instance == null) {
            instance = new ZoneController();
        }
        return instance;
    }

    /**
     * Always replaces the shared controller, so the previous one's views and state are no longer
     * reachable through getInstance.
     */
    public static ZoneController newInstance() {
        instance = new ZoneController();
        return instance;
    }

    /**
     * Must run before start, stop or any callback, because every view field is null until here.
     * initMapControls runs before initManagers, and the helpers it builds are used by the click
     * listeners wired there.
     */
    public void attach(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;

        mapView = (MapView) rootView.findViewById(R.id.mapview);
        locationView = (LocationView) rootView.findViewById(R.id.locationview);
        zoneLayer = (GeoViewGroup) rootView.findViewById(R.id.zones);
        missionCountView = (TextView) rootView.findViewById(R.id.mission_count);
        chatRoomCountView = (TextView) rootView.findViewById(R.id.chat_room_count);

        // Created before initMapControls, because initZoneMenu at its end configures this menu.
        zoneMenu = new ZoneMenuView(this.activity);

        userIconView = (RoundedImageView) rootView.findViewById(R.id.icon_view);
        noOpenCityView = (TextView) rootView.findViewById(R.id.no_open_city_notity);
        myButton = rootView.findViewById(R.id.cf_gz_my_button);

        initMapControls();
        initManagers();
    }

    private void initMapControls() {
        zoneLayer.setMapView(mapView);
        mapView.getController().a(15);

        GeoPoint center = new GeoPoint(22545145, 113954765); // default to ShenZhen
        mapView.getController().a(center);

        mapView.setBuiltInZoomControls(false);

        rootView.findViewById(R.id.cfbn_locate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                locateMe();
            }
        });
        rootView.findViewById(R.id.cfbn_zoomin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mapView.getController().a();
            }
        });
        rootView.findViewById(R.id.cfbn_zoomout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mapView.getController().b();
            }
        });
        rootView.findViewById(R.id.mission_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                missionWizard.showMissionListDialog();
            }
        });
        rootView.findViewById(R.id.cf_gz_my_chatroom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MtaHelper.traceEvent("占据点_查看附近的聊天室");
                // Falls back to 0.0 for both coordinates when no fix has arrived yet; chatRooms
                // may still be null at this point.
                NearChatGroupsActivity.start(activity,chatRooms,
                        myLocation!=null?myLocation.x:0.0,
                        myLocation!=null?myLocation.y:0.0);
            }
        });
        myButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MtaHelper.traceEvent("我的资产点击");
                openMyProfile();
            }

        });
        // Runs last so that the zone menu's buttons are wired once the map controls are set up.
        initZoneMenu();
    }

    /**
     * The top button opens details in mode 1, the middle button opens mode 2, and the bottom
     * button opens the card list; the bottom button starts hidden and is shown only by the card
     * checks in showZoneDetail and updateVeryNearCards.
     */
    private void initZoneMenu() {
        zoneMenu.setButtonTopVisible(true);
        zoneMenu.setButtonMiddleVisible(true);
        zoneMenu.setButtonBottomVisible(false);
        zoneMenu.getButtonTop().setText("详情");
        zoneMenu.getButtonTop().setOnClickListener(detailClickListener);
        zoneMenu.getButtonMiddle().setText("金币");
        zoneMenu.getButtonMiddle().setOnClickListener(coinClickListener);
        zoneMenu.getButtonBottom().setText("神器");
        zoneMenu.getButtonBottom().setOnClickListener(artifactClickListener);
    }

    /**
     * Only creates and wires helpers; nothing runs until start starts the play engine and
     * orientation detector and registers the overlay.
     */
    private void initManagers() {
        orientationDetector = new OrientationDetector(activity);
        orientationDetector.setOnOrientationChangedListener(orientationChangedListener);
        playEngine = new ZonePlayEngine();
        ZoneContentManager.getInstance().getListManager().setListener(zoneListListener);
        playEngine.setEventListener(playEventListener);
        dummyOverlay = new DummyOverlay();

        openCityHelper = new OpenCityHelper(activity);

        initMissionWizard();
    }

    /**
     * Pairs with stop. It re-arms centring and GPS prompts, starts the engine and detector,
     * registers the location listener and overlay, then shows pending mission dialogs, reloads the
     * avatar, reattaches the selected zone's menu and refreshes the mission badge.
     */
    public void start() {
        TLog.i(TAG, "start");

        mapView.g();

        // Re-armed on every start, so returning to the screen recentres the map on the next fix.
        pendingCenter = true;
        gpsPromptAllowed = true;
        playEngine.start();
        orientationDetector.start();
        LocationHelper.getInstance().watchLocation(locationListener);
        // From the next draw, the overlay's change checks start feeding viewport queries to the
        // list manager.
        mapView.a(dummyOverlay);

        handlePendingMission();

        loadUserIcon();

        refreshSelectedZone();

        updateMissionCount();
        missionWizard.showPendingWelcome();
    }


    /**
     * Clears gpsPromptAllowed before the listener is removed, so a GPS status callback arriving
     * during teardown opens no prompt.
     */
    public void stop() {
        TLog.i(TAG, "stop");
        gpsPromptAllowed = false;
        mapView.b(dummyOverlay);
        LocationHelper.getInstance().removeListener(locationListener);
        orientationDetector.stop();
        playEngine.stop();

        // Dismissing the dialog also runs its dismiss listener, which makes the zone menu visible
        // again.
        dismissZoneInfo();

        mapView.h();
    }

    /**
     * The badge shows the wizard's remaining step count only when it is positive; zero or a
     * negative count hides it.
     */
    public void updateMissionCount() {
        int remainCount = missionWizard.getRemainingSteps();
        if (remainCount > 0) {
            missionCountView.setVisibility(View.VISIBLE);
            missionCountView.setText("" + remainCount);
        } else {
            missionCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Up to three dialogs can be requested in one call. The intent flag is written back as false
     * so that a later start of the same activity does not reopen the list.
     */
    private void handlePendingMission() {
        if (activity.getIntent().getBooleanExtra("show_mission_flag", false)) {
            activity.getIntent().putExtra("show_mission_flag", false);
            missionWizard.showMissionListDialog();
        }

        if (showMissionOnResume) {
            missionWizard.showMissionListDialog();
            showMissionOnResume = false;
        }

        if (pendingMissionStart) {
            missionWizard.showCongratsDialog();
            pendingMissionStart = false;
        }
    }

    /**
     * Sets the intent flag that handlePendingMission reads, so the mission list opens on the
     * screen's first start.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, GrabZoneActivity.class);
        intent.putExtra("show_mission_flag", true);
        context.startActivity(intent);
    }

    public void requestMissionStart() {
        pendingMissionStart = true;
    }

    private void openMyProfile() {
    	activity.startActivity(new Intent(activity, MyCfProfileActivity.class));
    }

    /**
     * Delegates to the map projection, passing null as the second argument.
     */
    public Point toScreenPoint(GeoPoint point) {
        return mapView.getProjection().a(point, null);
    }

    /**
     * Skips the avatar when the data center returns no user for the current session id.
     */
    private void loadUserIcon() {
        User account = DataCenter.getInstance().getUserFromNet(
                AuthorizeSession.getInstance().getSessionId(), null);
        if (account != null) {
            TGPImageLoader.displayImage(account.getHeadUrl(0), userIconView,
                    R.drawable.image_default_icon);
        }
    }

    /**
     * Needs rootView for the wizard overlay, so it runs from initManagers inside attach; mission
     * states are pulled once per attach.
     */
    private void initMissionWizard() {
        missionWizard = new MissionWizardHelper(activity);
        missionWizard.init();
        missionWizard.setWizardView(rootView.findViewById(R.id.wizard_overlay));
        missionWizard.pullMissionStates();
    }

    public MissionWizardHelper getMissionWizard() {
        return missionWizard;
    }

    /**
     * Modes used here are 1 for the detail button, 2 for the coin button and 4 for the info
     * dialog's button; a zone id of 0 or below only logs an error.
     */
    private void gotoDetailActivity(int viewMode, long id, String name, double x, double y) {
        if (id <= 0) {
            TLog.e(TAG, "gotoDetailActivity: zoneId<=0");
        } else {
            RecentlyVisitorActivity.launch(activity, viewMode, id, name, x, y);
        }
    }

    /**
     * Does nothing after the user cancelled or after stop. The dialog is built once; the positive
     * button opens location settings, falls back to general settings when none can handle the
     * intent, and ignores any failure of that fallback.
     */
    private void showGpsPrompt() {
        if (!gpsPromptAllowed) return;

        if (gpsDialog == null) {
            gpsDialog = UIUtil.showNoticeDialog(activity, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // Reuses the same Intent object with its action swapped, since only
                            // the action differs between the two attempts.
                            intent.setAction(Settings.ACTION_SETTINGS);
                            try {
                                activity.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Cancel turns prompts off for the rest of this start cycle; start turns
                        // them back on.
                        gpsPromptAllowed = false;
                        dialog.dismiss();
                    }
                }
            }, "提示", "打开GPS以提高精度？", "取消", "打开");
        }
        // Shown again on every disabled-GPS status, reusing the one dialog instance.
        if (gpsDialog != null) {
            gpsDialog.setCancelable(true);
            gpsDialog.show();
        }
    }

    /**
     * Only hides the dialog, so that showGpsPrompt can show the same instance again.
     */
    private void hideGpsPrompt() {
        if (gpsDialog != null) {
            gpsDialog.hide();
        }
    }

    /**
     * The dialog and its child views are built and looked up once; later calls only refresh the
     * texts and the button action. The caller hides the zone menu first, and the dismiss listener
     * restores it.
     */
    private void showZoneInfo(final ZoneSumaryInfo summary, ZoneExtendInfoBundle bundle) {
        if (zoneInfoDialog == null) {
            zoneInfoDialog = new CommonDialog(activity);
            zoneInfoDialog.setCancelable(true);
            zoneInfoDialog.setDimAmount(0);
            zoneInfoDialog.setContentView(R.layout.dialog_zone_info);
            zoneInfoDialog.setOffset(0, 200);
            // Restores the zone menu that the zone click listener hid before calling this method.
            zoneInfoDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    setMenuVisible(true);
                }
            });

            zoneNameView = (TextView) zoneInfoDialog.findViewById(R.id.zone_name);
            clipNumberView = (TextView) zoneInfoDialog.findViewById(R.id.clip_number);
            cardNumberView = (TextView) zoneInfoDialog.findViewById(R.id.card_number);
            distanceView = (TextView) zoneInfoDialog.findViewById(R.id.distance_view);
            detailButton = (Button) zoneInfoDialog.findViewById(R.id.detail_button);

            // The card count row is always hidden in this dialog; only the name, distance and clip
            // state are shown.
            cardNumberView.setVisibility(View.GONE);
            zoneInfoDialog.findViewById(R.id.card_icon).setVisibility(View.GONE);
        }
        // Re-set on each call so the button acts on the summary passed this time, not on the one
        // captured when the dialog was first built.
        detailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoDetailActivity(4, summary.zoneId, summary.name, summary.center.x,
                        summary.center.y);
                dismissZoneInfo();
            }
        });

        // The distance is truncated to whole metres by the int cast; for example, 123.9 becomes
        // 123.
        if (myLocation != null) {
            int distance = (int) GeoUtils.distanceMeters(myLocation.x, myLocation.y, summary.center.x,
                    summary.center.y);
            distanceView.setText("距" + distance + "米");
        } else {
            distanceView.setText("距离未知");
        }
        zoneNameView.setText(summary.name);
        // Shows one of two labels, chosen by the clipped flag in the bundle's clip info.
        clipNumberView.setText(bundle.clipInfo.clipped ? "已收取" : "未收取");
        zoneInfoDialog.show();
    }

    private void dismissZoneInfo() {
        if (zoneInfoDialog != null) {
            zoneInfoDialog.dismiss();
        }
    }

    /**
     * Keeps at most one zone selected: the previous zone's menu is hidden and its card marker
     * redrawn before the new zone is focused with its menu shown.
     */
    private void selectZone(long zoneId) {
        if (selectedZoneId != 0) {
            deselectZone(selectedZoneId);
        }
        focusZone(zoneId, true);
    }

    /**
     * Zone ids double as view ids after an int cast; if the zone has no marker on the layer,
     * nothing happens.
     */
    private void focusZone(long zoneId, boolean showMenu) {
        View anchorView = zoneLayer.findViewById((int) zoneId);
        if (anchorView != null) {
            focusZoneView(anchorView, showMenu);
        }
    }

    /**
     * The tag must be a CfZone, as addZoneViews sets it. The menu is sized to the zone's diameter;
     * for example, radius 50 gives a 100 by 100 menu area. selectedZoneId is updated before the
     * detail views are drawn.
     */
    private void focusZoneView(View anchorView, boolean showMenu) {
        CfZone zone = (CfZone) anchorView.getTag();
        ZoneSumaryInfo summary = zone.getSummary();

        mapView.getController().a(15);
        mapView.getController().b(new GeoPoint((int) (summary.center.x * 1e6), (int) (summary.center.y * 1e6)));

        selectedZoneId = summary.zoneId;
        zoneMenu.setName(summary.name);
        zoneMenu.setVisibility(View.VISIBLE);
        zoneMenu.attachToAnchor(anchorView, summary.radius * 2.0f, summary.radius * 2.0f);
        if (showMenu) {
            zoneMenu.show();
        }

        showZoneDetail(summary.zoneId, anchorView);
    }

    /**
     * Only acts when the zone still has a marker on the layer.
     */
    private void deselectZone(long zoneId) {
        View anchorView = zoneLayer.findViewById((int) zoneId);
        if (anchorView != null) {
            hideZoneMenu(anchorView);
        }
    }

    /**
     * Acts only when the menu is anchored to this same zone and is not GONE. It then hides the
     * menu and redraws the zone's summary card view in place of the per-card markers.
     */
    private void hideZoneMenu(View anchorView) {

        if (zoneMenu != null) {
            if (zoneMenu.getAnchorView().getId() == anchorView.getId()) {
                if (zoneMenu.getVisibility() != View.GONE) {
                    zoneMenu.setVisibility(View.GONE);
                    showZoneCards(anchorView);
                }
            }
        }
    }

    /**
     * Removes the zone's earlier card views. When the zone has cards, it records one CardView
     * attached to the zone marker, whatever the card count. The zone must be in the cache, since
     * getZone's result is used without a check.
     */
    private void showZoneCards(View anchorView) {
        long zoneId = anchorView.getId();
        CfZone zone = getZone(zoneId);
        Map<Long, CardArtifact> artifacts = getZone(zoneId).getArtifacts();
        List<View> cardViews = cardViewsByZone.get(zoneId);
        removeViews(cardViews);

        int cardNumber = artifacts.size();
        if (cardNumber > 0) {
            debugCardPrint("zoneId=" + zoneId + ", zoneName=" + zone.getSummary().name + ", location="
                    + zone.getSummary().center + ", cardNumber=" + cardNumber);

            CardView cardView = new CardView(activity);
            cardView.attachToAnchor(anchorView);
            if (cardViews == null) {
                cardViews = new ArrayList<View>();
                cardViewsByZone.put(zoneId, cardViews);
            }
            cardViews.add(cardView);
        }

        // Extra per-card logging, limited to one hard-coded zone id.
        if (zoneId == 33576) {
            TLog.i(TAG, "id=" + zone.getSummary().zoneId + ", name=" + zone.getSummary().name);
            if (artifacts.size() > 0) {
                for (CardArtifact artifact : artifacts.values()) {
                    debugCardPrint("card name=" + artifact.getCardInfo().cardName + ", id=" + artifact.getCardInfo().cardId
                            + ", location=" + artifact.getCardInfo().position);
                }
            }
        }
    }

    private void debugCardPrint(String text) {
        TLog.i(TAG, "cardDebugPrint: " + text);
    }

    /**
     * The bottom menu button is first shown when any card is known at all, then hidden again if
     * this zone has none. For a zone with cards, each card becomes its own marker at the card's
     * own position, tagged with its artifact and tracked for later removal.
     */
    private void showZoneDetail(long zoneId, View zoneView) {
        boolean showArtifiact = cardArtifacts != null && cardArtifacts.size() > 0;
        zoneMenu.setButtonBottomVisible(showArtifiact);

        List<View> views = cardViewsByZone.get(zoneId);
        removeViews(views);

        Map<Long, CardArtifact> artifacts = getZone(zoneId).getArtifacts();
        if (artifacts == null || artifacts.size() == 0) {
            zoneMenu.setButtonBottomVisible(false);
        } else {
            if (views == null) {
                views = new ArrayList<View>();
                cardViewsByZone.put(zoneId, views);
            }

            CfZone zone = getZone(zoneId);
            debugCardPrint("switch detail: zoneId=" + zoneId + ", zoneName=" + zone.getSummary().name + ", location="
                    + zone.getSummary().center + ", cardNumber=" + artifacts.size());

            for (CardArtifact artifact : artifacts.values()) {
                CfCardInfo cardInfo = artifact.getCardInfo();
                ShiftableImageView imageView = new ShiftableImageView(activity);
                GeoViewGroup.GeoLayoutParams cardParams = new GeoViewGroup.GeoLayoutParams(cardInfo.position.x,
                        cardInfo.position.y, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(cardParams);
                imageView.setImageResource(R.drawable.cfic_artifact_yellow);
                imageView.setTag(artifact);

                zoneLayer.addView(imageView);
                views.add(imageView);
            }
        }

    }

    /**
     * Removes from the end, so each remove(i - 1) takes the current last element. This empties the
     * list and detaches every view from the layer; null means nothing was drawn for that zone.
     */
    private void removeViews(List<View> views) {
        if (views != null) {
            for (int i = views.size(); i > 0; i--) {
                zoneLayer.removeView(views.remove(i - 1));
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so hideZoneMenu's not-GONE check still treats a menu hidden
     * for the dialog as shown.
     */
    private void setMenuVisible(boolean visible) {
        zoneMenu.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Drops null fixes and fixes equal to the last one before any update, so a repeated position
     * causes no list-manager, play-engine or open-city calls.
     */
    private void onLocationChanged(LocationInfo locationInfo) {
        if (locationInfo == null) {
            TLog.e(TAG, "null location info");
            return;
        }

        PointD newLocation = new PointD(locationInfo.latitude, locationInfo.longitude);
        if (myLocation != null && myLocation.equals(newLocation)) {
            TLog.e(TAG, "location have not changed, ignore!");
            return;
        }

        myLocation = newLocation;

        updateLocation(newLocation, locationInfo.accuracy);

        ZoneContentManager.getInstance().getListManager()
                .updateCenter(locationInfo.latitude, locationInfo.longitude);
        playEngine.updatePosition(locationInfo.latitude, locationInfo.longitude, locationInfo.accuracy);

        // Every accepted fix triggers a new open-city query for that point.
        queryOpenCity(newLocation);
    }

    /**
     * The location marker always moves to the fix; the map itself moves only while pendingCenter
     * is set.
     */
    private void updateLocation(PointD position, double accuracy) {
        GeoPoint geoPoint = new GeoPoint((int) (position.x * 1E6), (int) (position.y * 1E6));
        locationView.setVisibility(View.VISIBLE);
        locationView.setLocation(position, accuracy);

        if (pendingCenter) {
            mapView.getController().b(geoPoint);
            pendingCenter = false;
        }
    }

    /**
     * Only states 0 and 1 change the UI: 0 shows the GPS prompt and 1 hides it. States 3 and 4 are
     * only logged, and any other value logs a null text.
     */
    private void onGpsStatusChanged(int state) {

        String text = null;
        switch (state) {
            case 0:
                text = "Gps Disabled";
                showGpsPrompt();
                break;

            case 1:
                text = "Gps Enabled";
                hideGpsPrompt();
                break;

            case 3:
                text = "Wifi Disabled";
                break;

            case 4:
                text = "Wifi Enabled";
                break;
        }
        Log.d(TAG, "onStatusUpdate: state=" + text);
    }

    /**
     * The banner changes only on a successful, non-null result; errors are only logged and leave
     * the banner as it was.
     */
    private void queryOpenCity(PointD location) {
        TLog.i(TAG, "query open city: params=" + location);
        openCityHelper.queryOpenCity(location.x, location.y, new OnProtoMessagerListener<OpenCityHelper.OpenCityInfo, Boolean>() {

            @Override
            public void onResult(Boolean ok, OpenCityHelper.OpenCityInfo result) {
                TLog.i(TAG, "query open city: status=" + ok + ", result=" + result);
                if (ok && result != null) {
                    if (result.opened) {
                        hideNoOpenCity();
                    } else {
                        showNoOpenCity(result.cityName);
                    }
                }
            }

            @Override
            public void onError(ProtoError error) {
                TLog.e(TAG, " query open city error, code=" + error.name());
            }
        });
    }


    protected void showNoOpenCity(String cityName) {
        noOpenCityView.setText("当前城市(" + cityName + ")暂未开放");
        noOpenCityView.setVisibility(View.VISIBLE);
    }

    protected void hideNoOpenCity() {
        noOpenCityView.setVisibility(View.GONE);
    }

    /**
     * Clears every view on the layer, zone and card markers included, then draws one marker per
     * hot zone.
     */
    private void switchToHotZones() {
        showingZones = false;
        zoneLayer.removeAllViews();
        addHotZoneViews();
    }

    private void switchToZones() {
        showingZones = true;
        refreshZones();
    }

    /**
     * Rebuilds every zone marker from the cache, then reattaches the menu and detail views to the
     * selected zone's new marker, because the old markers were just removed.
     */
    private void refreshZones() {
        zoneLayer.removeAllViews();
        addZoneViews();
        refreshSelectedZone();
    }

    /**
     * Clears the cards from every zone and the card list before checking the input, so a null list
     * empties everything. A card whose zone is not cached stays in cardArtifacts and is attached
     * when onZoneListUpdated later adds that zone.
     */
    private void updateCards(List<CfCardInfo> cardInfos) {
        for (CfZone zone : zonesById.values()) {
            zone.clearArtifacts();
        }
        cardArtifacts.clear();

        if (cardInfos == null) {
            TLog.e(TAG, "updateCards: empty card list");
            return;
        }

        for (CfCardInfo cardInfo : cardInfos) {
            CardArtifact artifact = new CardArtifact();
            artifact.setCardInfo(cardInfo);
            cardArtifacts.add(artifact);
            long zoneId = cardInfo.createTime;
            CfZone owner = getZone(zoneId);
            if (owner != null) {
                TLog.i(TAG, "onCardListUpdated: card[" + cardInfo.cardId + "] belong to zone[" + zoneId + "]");
                owner.addArtifact(artifact);
            }
        }
        // The play engine receives the full card list, including cards whose zone is not cached.
        playEngine.handleArtifacts(cardArtifacts);
        if (showingZones) {
            refreshZones();
        }
    }

    /**
     * The bottom menu button is shown only when some card's zone id equals the selected zone's. A
     * null list clears nearCards but leaves the button as it was.
     */
    private void updateVeryNearCards(List<CfCardInfo> cardInfos) {
        this.nearCards.clear();
        if (cardInfos == null) {
            TLog.e(TAG, "updateVeryNearCards: empty card list");
            return;
        }

        boolean near = false;
        for (CfCardInfo cardInfo : cardInfos) {
            if (cardInfo.createTime == selectedZoneId) {
                near = true;
            }

            CardArtifact artifact = new CardArtifact();
            artifact.setCardInfo(cardInfo);
            this.nearCards.add(artifact);
        }
        zoneMenu.setButtonBottomVisible(near);
    }


    /**
     * Each marker shows its heat number on a size-bucketed background and carries its HotZoneInfo
     * as its tag; a tap goes to hotZoneClickListener.
     */
    private void addHotZoneViews() {
        for (HotZoneInfo hotZone : hotZones) {
            GeoLayoutParams params = new GeoLayoutParams(hotZone.position.x, hotZone.position.y,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ShiftableTextView hotView = new ShiftableTextView(activity);
            hotView.setLayoutParams(params);
            hotView.setBackgroundResource(getHotZoneIcon(hotZone.heat));
            hotView.setText("" + hotZone.heat);
            hotView.setTypeface(Typeface.DEFAULT_BOLD);
            hotView.setGravity(Gravity.CENTER);
            hotView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            hotView.setTextColor(Color.BLACK);
            hotView.setOnClickListener(hotZoneClickListener);
            hotView.setTag(hotZone);
            zoneLayer.addView(hotView);
        }
    }

    /**
     * Buckets heat into four levels: below 20 uses the _s icon, 20 to 50 the _m icon, 51 to 100
     * the _l icon, and 101 and above the _xl icon. For example, heat 50 gives _m and heat 101
     * gives _xl.
     */
    private int getHotZoneIcon(int heat) {
        int iconId = R.drawable.cfic_hot_zone_xl;
        if (heat < 20) {
            iconId = R.drawable.cfic_hot_zone_s;
        } else if (heat < 51) {
            iconId = R.drawable.cfic_hot_zone_m;
        } else if (heat < 101) {
            iconId = R.drawable.cfic_hot_zone_l;
        }
        return iconId;
    }

    /**
     * Each marker's view id is the zone id cast to int, matching the casts in focusZone,
     * deselectZone and refreshSelectedZone. A summary card view is drawn right after each marker
     * is added.
     */
    private void addZoneViews() {
        for (CfZone zone : zonesById.values()) {
            ZoneSumaryInfo summary = zone.getSummary();
            GeoLayoutParams params = new GeoLayoutParams(summary.center.x, summary.center.y,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ShiftableImageView zoneImage = new ShiftableImageView(activity);
            zoneImage.setShiftPolicy(shiftPolicy);
            zoneImage.setTag(zone);
            zoneImage.setLayoutParams(params);
            zoneImage.setId((int) summary.zoneId);
            zoneImage.setImageResource(R.drawable.cfic_zone);
            zoneImage.setOnClickListener(zoneClickListener);

            zoneLayer.addView(zoneImage);
            showZoneCards(zoneImage);
        }
    }

    /**
     * Needs both the new marker and the cached zone; if a list update dropped the selected zone,
     * the selection id is kept but nothing is drawn.
     */
    private void refreshSelectedZone() {
        if (selectedZoneId > 0) {
            View anchorView = zoneLayer.findViewById((int) selectedZoneId);
            CfZone zone = getZone(selectedZoneId);
            if (anchorView != null && zone != null) {
                ZoneSumaryInfo summary = zone.getSummary();
                zoneMenu.attachToAnchor(anchorView, summary.radius * 2.0f, summary.radius * 2.0f);
                showZoneDetail(selectedZoneId, anchorView);
            }
        }
    }

    /**
     * Acts only when the cached count plus the incoming count exceeds 300. At 300 or more
     * incoming, everything is cleared; otherwise newSize entries are removed in whatever order the
     * HashMap iterates. For example, 280 cached with 50 incoming leaves 230 before the 50 are
     * added.
     */
    private void trimZoneCache(int newSize) {
        if (zonesById.size() + newSize > 300) {
            if (newSize >= 300) {
                zonesById.clear();
            } else {
                for (int i = 0; i < newSize; i++) {
                    if (zonesById.keySet().iterator().hasNext()) {
                        Long key = zonesById.keySet().iterator().next();
                        if (key != null) {
                            zonesById.remove(key);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tapping the zone that is already selected does nothing. Otherwise it requests the zone's
     * detail bundle; on arrival it centres the map, hides the menu and shows the info dialog. A
     * null bundle shows a failure toast, a finishing activity skips the UI, and exceptions are
     * only printed.
     */
    private View.OnClickListener zoneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final ZoneSumaryInfo summary = ((CfZone) view.getTag()).getSummary();

            if (summary.zoneId != selectedZoneId) {
                ZoneContentManager.getInstance().requestZoneDetail(summary.zoneId,
                        new ZoneContentManager.OnZoneExtendInfoBundleListener() {

                    @Override
                    public void onBundleReceived(long zoneId, final ZoneExtendInfoBundle bundle) {
                        try {
                            if (bundle == null) {
                                QTToast.show(activity, "拉取详情数据失败");
                                TLog.e(TAG, "retrieve zone detail info failed, zoneId=" + zoneId);
                            } else if (activity != null && !activity.isFinishing()) {
                                mapView.getController().b(
                                        new GeoPoint((int) (summary.center.x * 1e6), (int) (summary.center.y * 1e6)));
                                setMenuVisible(false);
                                showZoneInfo(summary, bundle);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Marks the zone active and selects it; the zone must be cached, since getZone's result is
     * used directly.
     */
    private void enterZone(long zoneId) {
        getZone(zoneId).setActive(true);
        selectZone(zoneId);
    }

    /**
     * Marks the zone inactive and hides its menu; like enterZone, it requires the zone to be
     * cached.
     */
    private void exitZone(long zoneId) {
        getZone(zoneId).setActive(false);
        deselectZone(zoneId);
    }

    public List<CardArtifact> getNearCards() {
        return nearCards;
    }

    public PointD getMyLocation() {
        return myLocation;
    }

    /**
     * Returns null for ids not in the cache.
     */
    public CfZone getZone(long zoneId) {
        return zonesById.get(zoneId);
    }

    /**
     * Builds the centre point by dividing the two GeoPoint coordinates by 1e6, then sends the
     * bounds, zoom level and centre to the list manager.
     */
    private void queryZonesAtCenter() {
        GeoPoint mapCenter = mapView.getMapCenter();
        PointD mapCenterXY = new PointD(mapCenter.b() / 1E6, mapCenter.a() / 1E6);
        RectD mapBound = getMapBounds();
        int mapLevel = mapView.getZoomLevel();
        ZoneContentManager.getInstance().getListManager().updateViewport(mapBound, mapLevel, mapCenterXY);
    }

    /**
     * Sends the current bounds and zoom level together with the scale sample taken by the overlay.
     */
    private void queryZonesByScale(float scale) {
        int mapLevel = mapView.getZoomLevel();
        RectD bound = getMapBounds();
        ZoneContentManager.getInstance().getListManager().updateScale(bound, mapLevel, scale);
    }

    /**
     * Re-lays the geo-positioned markers and redraws the location marker so both follow the map's
     * new projection.
     */
    private void refreshMapView(int mapLevel) {
        zoneLayer.requestLayout();
        locationView.invalidate();
    }

    /**
     * Starts from the projection's geo point for (0, 0). maxX adds the longitude span and maxY
     * subtracts the latitude span, both converted from 1e6 units. For example, minX 179.9 plus a
     * span of 0.2 gives 180.1, which wraps to -179.9.
     */
    private RectD getMapBounds() {
        int latNS = mapView.getLatitudeSpan();
        int lngWE = mapView.getLongitudeSpan();
        GeoPoint topLeft = mapView.getProjection().a(0, 0);
        double minY = topLeft.b() / 1E6;
        double minX = topLeft.a() / 1E6;
        double maxX = minX + (lngWE / 1E6);
        // wrap the right edge into [-180, 180)
        maxX = (maxX + 180.0) % 360 - 180.0;
        double maxY = minY - (latNS / 1E6);
        return new RectD(minX, minY, maxX, maxY);
    }

    /**
     * Does nothing before the first fix; otherwise it hands the last fix, scaled by 1e6, to the
     * map controller.
     */
    private void locateMe() {
        if (myLocation != null) {
            mapView.getController().b(new GeoPoint((int) (myLocation.x * 1E6), (int) (myLocation.y * 1E6)));
            mapView.getController().a(15);
        }
    }

}
