/*
 * Shows a player's battle profile to another user. The static launchers build a cfpage URI, start
 * it as an ACTION_VIEW intent and log a source event. On creation parseIntent resolves the player
 * to an SNS uuid or to a game openId with a zone context, and finishes the activity if neither is
 * found; initViews then shows a loading page and installs a MultiRoleFragment built from that
 * identity. The friend and profile buttons start disabled and are set up by asynchronous
 * callbacks: checkSnsByUuid from parseIntent, and checkSnsByOpenId and loadContact from
 * pull-to-refresh events, which share snsContact, vipUser and addFriendAction.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.SafeIntent;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.latte.im.LMResultCallBack;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFPageHelper;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.qt.sns.friendsrecommend.RequestAddFriendAction;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.proxy.CheckSnsByUuidProtocol;
import com.tencent.qt.sns.mobile.battle.proxy.MobileCheckSnsByOpenIdProtocol;
import com.tencent.qt.sns.mobile.v3.MobileSingleRoleFragment;
import com.tencent.qt.sns.mobile.v3.MultiRoleFragment;
import com.tencent.qt.sns.mobile.v3.PCSNSUserProfileDialog;
import com.tencent.qt.sns.mobile.v3.proxy.PCGetVipProtocol;
import com.tencent.qt.sns.profile.SnsMemberFrofile;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.chat.IMSNSChatActivity;
import com.tencent.sns.im.model.proxyimpl.CFMContact;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSContactProfile;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.uicomponent.common.CompatScrollView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.Properties;

/**
 * 类描述: 客态资料
 */
public class MobileUserBattleActivity extends TitleBarActivity implements PullToRefreshBase.OnPullEventListener<CompatScrollView>, MultiRoleFragment.RoleSelectListener {
    /**
     * Game openId of the viewed player. It is set only on the no-userId path in parseIntent,
     * copied from zoneContext, and stays null when the player is identified by uuid.
     */
    String openId;
    /**
     * Current add-friend request. Each click releases the previous one before replacing it, so at
     * most one action is held.
     */
    RequestAddFriendAction addFriendAction;
    /**
     * SNS uuid of the viewed player, taken from the userId query parameter and null on the openId
     * path. createRoleFragment and the friend button visibility branch on it.
     */
    private String uuid;
    /**
     * Zone context for the openId path and null on the uuid path. Code that reads it
     * (checkSnsByOpenId, the BY_CFM add-friend branch, createRoleFragment) is reached only when
     * openId is set or uuid is empty.
     */
    private UserMobileZoneContextEx zoneContext;
    /**
     * Value of the "type" query parameter, with 0 as the fallback passed to parseIntOr. Only 0 and
     * 1 get extra checks at the end of parseIntent.
     */
    private int userType = 0;
    /**
     * True when the viewed player is the logged-in user. It suppresses the SNS friend checks in
     * parseIntent and onPullEvent.
     */
    private boolean isSelf = false;
    @InjectView(R.id.main_empty_container_view)
    private View emptyContainerView;
    /**
     * Drives the loading and empty states inside emptyContainerView. It is created in initViews
     * before the subscription, so every observable callback can use it.
     */
    private CFPageHelper pageHelper;
    @InjectView(R.id.friend_btn_view)
    private TextView friendBtnView;
    @InjectView(R.id.praise_btn_view)
    private TextView praiseBtnView;
    @InjectView(R.id.profile_btn_view)
    private TextView profileBtnView;
    @InjectView(R.id.bottom_container_view)
    private View bottomContainerView;

    /**
     * Latest contact delivered by loadContact. The profile dialog reads it at click time.
     */
    private SNSContact snsContact;
    /**
     * VIP record from the most recent PCGetVipProtocol success. It may still be null when the
     * profile dialog opens, because the two loads in loadContact finish independently.
     */
    private CFVipUser vipUser;

    /**
     * Opens the page for a known SNS uuid. It passes type 0 with an empty contactId, so
     * parseIntent takes its userId branch and needs only a non-empty userId to succeed.
     */
    public static void launchByUserId(Context context, String userId, String source) {
        String uriStr = buildDetailUri(userId, "", 0);
        TLog.verbose("MobileUserBattleActivity", "launch uriStr:" + uriStr);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));
        context.startActivity(intent);

        reportSource(source);
    }

    /**
     * Opens the page for an IM contact. It passes type 1 with an empty userId, so parseIntent
     * looks the contact up through LatteContactManager and fails if getContactById returns null.
     */
    public static void launchByContactId(Context context, String contactId, String source) {
        String uriStr = buildDetailUri("", contactId, 1);
        TLog.verbose("MobileUserBattleActivity", "launch uriStr:" + uriStr);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));
        context.startActivity(intent);

        reportSource(source);
    }

    /**
     * Opens the page for a zone context. BattleCommon appends the context's fields after type 1,
     * and parseIntent reads them back through BattleCommon.parseUserMobileZoneContextEx when
     * neither userId nor contactId is present.
     */
    public static void launchByZoneContext(Context context, UserMobileZoneContextEx zoneContext, String source) {
        String uriStr = buildZoneDetailUri(zoneContext);
        TLog.verbose("MobileUserBattleActivity", "launch uriStr:" + uriStr);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));
        context.startActivity(intent);

        reportSource(source);
    }

    /**
     * Resolves whom the page shows; returning false makes initContentView finish the activity. A
     * non-empty userId wins and becomes uuid. Otherwise a contactId is resolved through the
     * contact manager, and failing that the zone context is parsed straight from the URI. Any
     * exception is logged and also yields false.
     */
    private boolean parseIntent() {
        try {
            if (getIntent() == null) return false;
            Uri uri = SafeIntent.getDataSafe(getIntent());
            userType = NumberUtils.parseIntOr(uri.getQueryParameter("type"), 0);
            String userId = uri.getQueryParameter("userId");
            String contactId = uri.getQueryParameter("contactId");
            if (TextUtils.isEmpty(userId)) {
                if (!TextUtils.isEmpty(contactId)) {
                    CFMContact contact = LatteContactManager.getInstance().getContactById(CFMContact.class, contactId);
                    if (contact != null) {
                        // This local openId only feeds the new zone context. The field of the same
                        // name is assigned below from zoneContext.gameOpenId.
                        String openId = contact.getOpenId();
                        int areaId = contact.getAreaId();
                        int platId = contact.getPlatId();
                        String userName = contact.userName;
                        String headeUrl = contact.headUrl;
                        int grade = contact.getGrade();
                        // The area name comes from the logged-in user's selected game profile, not
                        // from the contact.
                        String areaName = AuthorizeSession.getInstance().getSelectedGameProfile().getAreaName();
                        zoneContext = UserMobileZoneContextEx.newBuilder(new UserMobileZoneContext(openId, areaId, platId)).setAreaName(areaName).setLevel(grade).setRoleNickName(userName).setHeadUrl(headeUrl).build();
                    }

                } else {
                    zoneContext = BattleCommon.parseUserMobileZoneContextEx(uri);
                }

                // This covers both a contact that getContactById did not return and a URI without
                // a game openId.
                if (zoneContext == null || TextUtils.isEmpty(zoneContext.gameOpenId)) {
                    return false;
                }
                openId = zoneContext.gameOpenId;
                // The openId is compared with the login openId, or with "" when there is no login
                // profile. A non-empty openId never equals "", so isSelf is then false.
                isSelf = zoneContext.gameOpenId.equals(AuthorizeSession.getInstance().getLoginPlatProfile() != null ? AuthorizeSession.getInstance().getLoginPlatProfile().openId : "");
            } else {
                uuid = userId;
                if (AuthorizeSession.getInstance().getSessionId().equals(uuid)) {
                    isSelf = true;
                }
                // The friend-state request is sent as soon as the uuid is known. Pull-to-refresh
                // does not repeat it, because checkSnsByOpenId does nothing while openId is empty.
                if (!isSelf) {
                    checkSnsByUuid();
                }
            }

            TLog.verbose("MobileUserBattleActivity", "userType:" + userType + ",userId:" + userId + ";contactId:" + contactId);

            // Final checks by type: type 0 requires userId, and type 1 accepts either a contactId
            // or a resolved openId. For example, launchByContactId with a known contact gives type
            // 1, an empty userId and a contactId, so it passes. Other type values pass unchecked.
            if (userType == 0 && TextUtils.isEmpty(userId)) return false;
            if (userType == 1 && TextUtils.isEmpty(contactId) && TextUtils.isEmpty(openId)) return false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Example: buildDetailUri("u1", "", 0) yields scheme cfpage, authority cfm_user_battle_detail
     * and the query parameters type, userId=u1 and an empty contactId, which parseIntent reads
     * back.
     */
    protected static String buildDetailUri(String userId, String contactId, int type) {
        return new Uri.Builder()
                .scheme("cfpage")
                .authority("cfm_user_battle_detail")
                .appendQueryParameter("type", NumberUtils.integerToString(type))
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("contactId", contactId)
                .build()
                .toString();
    }

    protected static String buildZoneDetailUri(UserMobileZoneContextEx zoneContext) {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("cfpage")
                .authority("cfm_user_battle_detail")
                .appendQueryParameter("type", NumberUtils.integerToString(1));
        BattleCommon.appendZoneContextParams(uriBuilder, zoneContext);
        Uri uri = uriBuilder.build();
        return uri.toString();
    }

    /**
     * Sends one analytics event per launch, with the caller's source under a fixed key after
     * passing through StringUtil.nullToEmpty.
     */
    private static void reportSource(String source) {
        Properties prop = new Properties();
        prop.setProperty("来源", StringUtil.nullToEmpty(source));
        MtaHelper.traceEvent("客态资料", prop);
    }

    @Override
    protected int getTitleBarBackgroundColor() {
        return getResources().getColor(R.color.common_color_6);
    }

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        TitleBgUtil.applyDarkTitleStyle(titleView);
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // The intent has to be parsed before initViews, because the views and the observable read
        // the fields that parseIntent sets.
        boolean parseIntent = parseIntent();
        TLog.info("MobileUserBattleActivity", String.format("[onCreate] parseIntent=%s", parseIntent));
        if (!parseIntent) {
            finish();
        } else {
            initViews(getWindow().getDecorView());
        }
    }

    /**
     * Shows the viewed user's name as the screen title.
     */
    public void setTitleName(String name) {
        setTitle(name);
    }

    /**
     * mutate() gives this activity its own drawable state, so changing the alpha does not alter
     * other views that share the same background drawable. Without a background, only the title
     * bar progress is hidden.
     */
    private void setTitleAlpha(int alpha) {
        if (titleView != null) {
            if (titleView.getBackground() != null) {
                titleView.getBackground().mutate().setAlpha(alpha);
            } else {
                this.hideTitleBarProgress();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pc_user_info;
    }

    private void initViews(View view) {
        InjectUtil.injectViews(this, view);

        ((ViewGroup.MarginLayoutParams) emptyContainerView.getLayoutParams()).topMargin = TitleView.getTitleBarHeightWithStatus(this);
        emptyContainerView.requestLayout();
        praiseBtnView.setVisibility(View.GONE);
        bottomContainerView.setVisibility(View.GONE);

        pageHelper = new CFPageHelper(emptyContainerView);
        // The fourth consumer runs at subscription and shows loading, and only then does the
        // source emit. On error the empty page replaces the loading page. On completion the role
        // fragment is installed, and its attachment hides the container through onAttachFragment.
        createUserObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        setTitleAlpha(255);
                        emptyContainerView.setVisibility(View.VISIBLE);
                        pageHelper.showEmptyStateWithAction(0, null, null);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        if (!isFinishingOrDestroyed()) {
                            showRoleFragment();
                            // The friend button is hidden only when the uuid is the viewer's own
                            // session id. On the openId path uuid is null, the equals check is
                            // false, and the button stays visible.
                            friendBtnView.setVisibility(AuthorizeSession.getInstance().getSessionId().equals(uuid) ? View.GONE : View.VISIBLE);
                            // All three buttons stay disabled until setFriendButton or
                            // setProfileButton enables them from a network callback. Nothing in
                            // this class ever enables the praise button.
                            friendBtnView.setEnabled(false);
                            praiseBtnView.setEnabled(false);
                            profileBtnView.setEnabled(false);
                        }
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) {
                        setTitleAlpha(255);
                        emptyContainerView.setVisibility(View.VISIBLE);
                        pageHelper.showLoading();
                    }
                });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The null checks skip this while the views are not yet injected. Once the role fragment
        // attaches, the title turns transparent and the loading/empty container is removed so the
        // fragment shows through.
        if (titleView != null && emptyContainerView != null) {
            setTitleAlpha(0);
            emptyContainerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 参数检查
     */
    private Observable<String> createUserObservable() {
        // Emits one empty string and completes when either identity is set. Otherwise it fails
        // with a NullPointerException, which lands in the error consumer in initViews. The emitted
        // value itself is ignored.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) {
                if ((uuid != null) || (openId != null)) {
                    e.onNext("");
                    e.onComplete();
                } else {
                    e.onError(new NullPointerException());
                }
            }
        });
    }

    private void showRoleFragment() {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id._fragment_container_, createRoleFragment());
            // commitAllowingStateLoss avoids the IllegalStateException a normal commit throws
            // after the activity's state has been saved. Other exceptions are only logged.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Fragment createRoleFragment() {
        final Bundle args = new Bundle();
        MultiRoleFragment.fillArgs(args, true);
        // With no uuid the role is assembled locally from zoneContext. parseIntent guarantees
        // zoneContext is non-null on this path.
        if (TextUtils.isEmpty(uuid)) {
            // Builds the role from zoneContext fields encoded as UTF-8 ByteStrings. Parameters
            // with no zone-context source receive -1, 0 or null.
            UserGameProfile gameProfile = new UserGameProfile(ByteStringUtils.encodeUtf8(zoneContext.roleNickName),
                    zoneContext.level, null, -1, -1, null, -1, zoneContext.areaId,
                    ByteStringUtils.encodeUtf8(zoneContext.areaName), ByteStringUtils.encodeUtf8(zoneContext.headUrl), zoneContext.platId, 0, 0, 0,
                    ByteStringUtils.encodeUtf8(zoneContext.roleId), 0, 0
            );

            // The platform profile pairs the viewer's session id with the viewed player's
            // nickname, head URL and openId.
            AccountRole.PlatProfile platProfile = new AccountRole.PlatProfile(
                    -1, AuthorizeSession.getInstance().getSessionId(), zoneContext.roleNickName, zoneContext.headUrl, openId, "", -1L
            );
            AccountRole.GameProfile accountRole = new AccountRole.GameProfile(gameProfile, 2, openId, "");
            GameRole gameRole = new GameRole(platProfile, accountRole);
            // Both paths pass platform value 2 and MobileSingleRoleFragment, so the page always
            // renders through the same fragment class.
            MultiRoleFragment.buildArgsByRole(args, 2, gameRole, false, MobileSingleRoleFragment.class);
        } else {
            // With a uuid, only the uuid goes into the arguments and no local role is built.
            MultiRoleFragment.buildArgsByUuid(args, uuid, 2, false, MobileSingleRoleFragment.class);
        }


        Fragment fragment = new MultiRoleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRoleSelected(GameRole role) {
    }

    @Override
    public void onPullEvent(PullToRefreshBase<CompatScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        TLog.verbose("MobileUserBattleActivity", String.format("[onPullEvent] state=%s", state));
        switch (state) {
            case REFRESHING:
                if (!isSelf) {
                    checkSnsByOpenId();
                }
                if (!TextUtils.isEmpty(uuid)) {
                    loadContact(LatteIM.LoadDataType.GET_FROM_NET, uuid);
                }
                break;
            case MANUAL_REFRESHING:
                if (!isSelf) {
                    checkSnsByOpenId();
                }
                if (!TextUtils.isEmpty(uuid)) {
                    loadContact(LatteIM.LoadDataType.GET_FROM_HYBRID, uuid);
                }
                break;
            default:
        }
    }

    /**
     * Profile object passed to every getContact call, keyed by the ordinal of
     * ContactMapType.appSnsFriend.
     */
    private SNSContactProfile contactProfile = new SNSContactProfile(ContactMapType.appSnsFriend.ordinal());

    /**
     * Starts two independent requests for the same uuid: the contact, which enables the profile
     * button, and the VIP record, which only fills vipUser. Either can finish first.
     */
    private void loadContact(LatteIM.LoadDataType type, String uuid) {
        LatteContactManager.getInstance().getContact(SNSContact.class, contactProfile, type, SNSContact.transID(uuid), uuid, contactCallback);

        PCGetVipProtocol.Param param = new PCGetVipProtocol.Param(uuid);
        new PCGetVipProtocol().request(param, vipCallback, false);
    }

    /**
     * Errors show the server message as a toast unless the activity is closing. A null contact is
     * ignored.
     */
    private LMResultCallBack<SNSContact> contactCallback = new LMResultCallBack<SNSContact>() {
        @Override
        public void onError(int code, String msg) {
            if (!isFinishingOrDestroyed()) {
                UIUtil.showToast(MobileUserBattleActivity.this, msg, false);
            }
        }

        @Override
        public void onResult(final SNSContact contact, boolean b) {
            if (!isFinishingOrDestroyed() && contact != null) {
                // Posting to the main looper keeps the field write and button setup on the main
                // thread, whatever thread delivers the result.
                MainLooper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        MobileUserBattleActivity.this.snsContact = contact;
                        MobileUserBattleActivity.this.setProfileButton();
                    }
                });
            }
        }
    };

    /**
     * Asks whether the openId's owner uses the app and is already a friend. It is reached only on
     * the openId path, where zoneContext is non-null because openId was copied from it. On success
     * the bottom bar becomes visible; on failure only a log line is written and the bar stays
     * hidden.
     */
    private void checkSnsByOpenId() {
        TLog.debug("MobileUserBattleActivity", "checkSNS");
        if (!TextUtils.isEmpty(openId)) {
            MobileCheckSnsByOpenIdProtocol.Param param = new MobileCheckSnsByOpenIdProtocol.Param();
            param.areaId = zoneContext.areaId;
            param.gameOpenid = openId;
            param.platType = NumberUtils.getIntValue(zoneContext.platId);
            param.uuid = AuthorizeSession.getInstance().getSessionId();
            new MobileCheckSnsByOpenIdProtocol().request(param, new ProtocolCallback<MobileCheckSnsByOpenIdProtocol.Result>() {
                @Override
                public void onSuccess(MobileCheckSnsByOpenIdProtocol.Result result) {
                    if (!isFinishingOrDestroyed()) {
                        // Alpha is reset first because an earlier refresh may have dimmed the
                        // button to 0.4.
                        friendBtnView.setAlpha(1.0f);
                        if (!result.isSurportSns) {
                            friendBtnView.setText("对方还未使用过app");
                            profileBtnView.setVisibility(View.GONE);
                            friendBtnView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_user_add_frient, 0, 0);
                            friendBtnView.setAlpha(0.4f);
                        } else {
                            // For a player who uses the app, the contact and VIP record are loaded
                            // by the returned snsUuid, and that load enables the profile button.
                            if (!TextUtils.isEmpty(result.snsUuid)) {
                                loadContact(LatteIM.LoadDataType.GET_FROM_HYBRID, result.snsUuid);
                            }
                            // snsType 0 and 2 both give the add-friend button, and 1 gives the
                            // chat button. Any other value leaves the button as it was.
                            if (result.snsType == 0 || result.snsType == 2) {
                                setFriendButton(false, result.snsUuid);
                            } else if (result.snsType == 1) {
                                setFriendButton(true, result.snsUuid);
                            }
                        }
                        bottomContainerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    TLog.e("MobileUserBattleActivity", errMsg);
                }
            });
        }
    }

    /**
     * Puts friendBtnView into one of two states and enables it. The click listener captures
     * snsUuid, so each later call replaces the listener with one bound to the new value.
     */
    private void setFriendButton(boolean isFriend, final String snsUuid) {
        if (!isFriend) {
            friendBtnView.setText("添加掌火好友");
            friendBtnView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_user_add_frient, 0, 0);
            friendBtnView.setEnabled(true);
            friendBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String contactId = AuthorizeSession.getInstance().getSessionId();
                    SnsMemberFrofile.AddFriendType type = null;
                    // Without an snsUuid, the request goes by game zone: contactId stays the
                    // viewer's own session id and type becomes BY_CFM. This branch is reachable
                    // only from checkSnsByOpenId, because checkSnsByUuid always passes a non-empty
                    // uuid, so zoneContext is non-null below.
                    if (TextUtils.isEmpty(snsUuid)) {
                        TLog.e("MobileUserBattleActivity", "snsUuid is empty!");
                        type = SnsMemberFrofile.AddFriendType.BY_CFM;
                    } else {
                        contactId = snsUuid;
                    }

                    {
                        // Releasing the previous action before creating the next keeps repeated
                        // clicks from holding several live requests.
                        if (MobileUserBattleActivity.this.addFriendAction != null) {
                            MobileUserBattleActivity.this.addFriendAction.release();
                        }
                        MobileUserBattleActivity.this.addFriendAction = new RequestAddFriendAction(MobileUserBattleActivity.this, contactId, null, type);
                    }
                    if (type == SnsMemberFrofile.AddFriendType.BY_CFM) {
                        MobileUserBattleActivity.this.addFriendAction.addFriendFromZone(
                                new UserMobileZoneContext(AuthorizeSession.getInstance().getSessionId(),
                                        MobileUserBattleActivity.this.openId, MobileUserBattleActivity.this.zoneContext.areaId, MobileUserBattleActivity.this.zoneContext.platId));
                    } else {
                        MobileUserBattleActivity.this.addFriendAction.addFriend();
                    }
                }
            });
        } else {
            friendBtnView.setText("聊几句");
            friendBtnView.setEnabled(true);
            friendBtnView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_user_chat, 0, 0);
            friendBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an empty snsUuid, the click does nothing.
                    if (!TextUtils.isEmpty(snsUuid)) {
                        IMSNSChatActivity.launchWithUuid(MobileUserBattleActivity.this, snsUuid);
                    }
                }
            });
        }


    }

    /**
     * Checks friendship on the uuid path. Success sets the button from isSnsFriend, and failure
     * falls back to the add-friend button, so the bottom bar is shown in both cases.
     */
    private void checkSnsByUuid() {
        TLog.debug("MobileUserBattleActivity", "checkSNSByUuid");
        if (!TextUtils.isEmpty(uuid)) {
            CheckSnsByUuidProtocol.Param param = new CheckSnsByUuidProtocol.Param();
            param.uuid = uuid;
            new CheckSnsByUuidProtocol().request(param, new ProtocolCallback<CheckSnsByUuidProtocol.Result>() {
                @Override
                public void onSuccess(CheckSnsByUuidProtocol.Result result) {
                    setFriendButton(result.isSnsFriend, uuid);
                    bottomContainerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(int i, String s) {
                    MobileUserBattleActivity.this.bottomContainerView.setVisibility(View.VISIBLE);
                    setFriendButton(false, uuid);
                }
            });
        }
    }

    /**
     * The response comes back as the request's Param type, with the VIP record in param.vipUser.
     * Failures keep the previous vipUser.
     */
    private ProtocolCallback<PCGetVipProtocol.Param> vipCallback = new ProtocolCallback<PCGetVipProtocol.Param>() {
        @Override
        public void onSuccess(PCGetVipProtocol.Param param) {
            if (!isFinishingOrDestroyed()) {
                vipUser = param.vipUser;
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
        }
    };


    /**
     * Runs on each contact result and registers the listener again. The dialog reads snsContact
     * and vipUser at click time, so a VIP record that arrives after this call is still shown.
     */
    private void setProfileButton() {
        profileBtnView.setEnabled(true);
        profileBtnView.setVisibility(View.VISIBLE);
        profileBtnView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View view) {
                PCSNSUserProfileDialog dialog = new PCSNSUserProfileDialog(MobileUserBattleActivity.this);
                dialog.bindProfile(snsContact, vipUser);
                dialog.show();
            }
        });
    }
}
