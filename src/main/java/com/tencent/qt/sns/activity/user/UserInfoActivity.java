/*
 * Shows another user's profile page, opened from a VIEW intent whose URI carries a uuid or uin
 * query parameter built by the static launchers. initContentView parses the intent. initViews then
 * resolves a uuid through an RxJava chain that falls back to a uin lookup, and on success it
 * installs the role fragment and registers the contact listener. Pull events fetch the contact and
 * VIP data, and their callbacks enable the friend and profile buttons. Role selections from the
 * fragment load praise data for the praise button. userUuid, snsContact and vipUser are shared
 * state: the callbacks write them and the button handlers read them.
 */
package com.tencent.qt.sns.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.BaseApp;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.latte.im.LMResultCallBack;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContactListener;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFPageHelper;
import com.tencent.qt.sns.activity.info.data.NewsUtils;
import com.tencent.qt.sns.activity.info.ex.framework.ViewHolder;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.main.contacts.AddFriendEvent;
import com.tencent.qt.sns.activity.user.pk.CFPraiseDetail;
import com.tencent.qt.sns.activity.user.pk.CFPraiseProfile;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.v3.MultiRoleFragment;
import com.tencent.qt.sns.mobile.v3.PCSNSUserProfileDialog;
import com.tencent.qt.sns.mobile.v3.PCSingleRoleFragment;
import com.tencent.qt.sns.mobile.v3.proxy.PCGetUuidByUinProtocol;
import com.tencent.qt.sns.mobile.v3.proxy.PCGetVipProtocol;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.chat.IMSNSChatActivity;
import com.tencent.sns.im.model.proxyimpl.IMChatMgr;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSContactProfile;
import com.tencent.tgp.network.AbsProtocol;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.uicomponent.common.CompatScrollView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Properties;
import java.util.Set;

/**
 * 用户资料显示
 */
public class UserInfoActivity extends TitleBarActivity
		implements PullToRefreshBase.OnPullEventListener<CompatScrollView>, MultiRoleFragment.RoleSelectListener {

	/**
	 * Hosts the loading and empty-state views. initViews places it under the title bar, and it is
	 * hidden once the role fragment attaches.
	 */
	@InjectView(id = R.id.main_empty_container_view)
	private View emptyContainerView;
	private CFPageHelper pageHelper;

	@InjectView(id = R.id.friend_btn_view)
	private TextView friendButton;
	@InjectView(id = R.id.praise_btn_view)
	private TextView praiseButton;
	@InjectView(id = R.id.profile_btn_view)
	private TextView profileButton;
	@InjectView(id = R.id.bottom_container_view)
	private View bottomContainer;

	/**
	 * Set only from a "uin" query value. It stays 0 when the page is opened by uuid, and in that
	 * case the uuid path succeeds before fetchUuidByUin is reached.
	 */
	private long userUin;
	/**
	 * Null until parseIntent reads it or fetchUuidByUin resolves it. Every later request is keyed
	 * by it: contact, VIP, praise, chat and the role fragment.
	 */
	private String userUuid;

	private SNSContact snsContact;
	/**
	 * Filled by vipCallback. It stays null until a VIP request succeeds and is passed as is to the
	 * profile dialog.
	 */
	private CFVipUser vipUser;
	/**
	 * Shared by every getContact and requestProfile call here, all of which use the appSnsFriend
	 * map type.
	 */
	private SNSContactProfile contactProfile = new SNSContactProfile(
			ContactMapType.appSnsFriend.ordinal());

	/**
	 * Receives the outcomes of friend requests sent by refreshFriendButton and by the verification
	 * dialog. It is registered only after the uuid is resolved and is removed in onDestroy.
	 */
	private LMContactListener contactListener = new LMContactListener() {
		@Override
		public void onNotify(int errorCode, String contactUid, Object ... arg) {
			if (isFinishingOrDestroyed()) return;

			boolean statTouch = false;
			boolean addBlack = false;
			
			// The flags are read only when exactly two extras arrive. If the second cast throws,
			// addBlack keeps the first value and statTouch stays false.
			try {
				if (arg != null && arg.length == 2) {
					addBlack = (boolean) arg[0];
					statTouch = (boolean) arg[1];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			final Activity owner = UserInfoActivity.this;
			dismissProgressDialog();
			if (errorCode != 0) {
				UIUtil.showToast(owner, "操作失败", false);
				return;
			}
			// A result for the viewed user means the request went through. With statTouch set, a
			// verification message went out. Otherwise the friendship now exists, so the contact
			// is saved under the current session key's id before the button is rebound to chat.
			if (!TextUtils.isEmpty(contactUid) && contactUid.equals(userUuid)) {
				if (statTouch) {//发送验证消息的回调
					UIUtil.showToast(owner, "您的验证消息已发送", false);
				} else {
					UIUtil.showToast(owner, "添加好友成功", false);

					SNSContact contact = LatteContactManager.getInstance()
							.getContactById(SNSContact.class, SNSContact.transID(contactUid));
					if (contact != null) {
						LatteContactManager.getInstance().saveContact(contact, SNSContact.transID(AuthorizeSession.getInstance().getSessionKey()), ContactMapType.appSnsFriend.ordinal());
					}
					refreshFriendButton();

					NotificationCenter.getInstance().publish(new AddFriendEvent());
				}
			} else {
				// Any other contact id, with addBlack set and statTouch clear, opens a dialog
				// asking for a verification message. It needs snsContact for the avatar and name.
				if (addBlack && snsContact != null && !statTouch) {//请求添加好友，需要验证信息
					ViewHolder viewHolder = ViewHolder.obtainDefault(owner, null, null, R.layout.content_verification, 0);
					TGPImageLoader.displayImage(snsContact.getHeadUrl(0), (ImageView)viewHolder.findView(R.id.imageView1),
							R.drawable.image_default_icon);
					viewHolder.setText(R.id.textView1, snsContact.userName);
					final EditText verifyInput = (EditText)viewHolder.findView(R.id.editText1);
					UIUtil.showCustomDialog(owner, "发送邀请", "说点什么吧", viewHolder.getItemView(), new UIUtil.OnDialogListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, String verificationMessageInputed) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								//添加好友逻辑
								if (verifyInput.getText().toString().length()>10){
									UIUtil.showToast(owner,"验证信息不能超过十个字或者字符，\n请重新输入！" , false);
								}else {

									dialog.dismiss();
									showProgressDialog();
									LatteContactManager.getInstance().requestProfile(contactProfile,
											ContactMapType.appSnsFriend.ordinal(), userUuid, verifyInput.getText().toString());
								}
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Delivers the contact requested in onPullEvent. onError shows its second argument as the
	 * toast text.
	 */
	private LMResultCallBack<SNSContact> contactCallback = new LMResultCallBack<SNSContact>() {
		@Override
		public void onError(int errorCode, String contactUid) {
			if (isFinishingOrDestroyed()) return;
			UIUtil.showToast(UserInfoActivity.this, contactUid, false);
		}

		@Override
		public void onResult(final SNSContact data, boolean isFinished) {
			if (isFinishingOrDestroyed() || data == null) return;
			// Field writes and view updates are posted to the main looper. A non-null contact is
			// what enables the friend and profile buttons.
			MainLooper.getInstance().post(new Runnable() {
				@Override
				public void run() {
					snsContact = data;
					refreshFriendButton();
					bindProfileButton();
				}
			});
		}
	};

	/**
	 * Only records the VIP data for the profile dialog; neither success nor failure changes any
	 * view.
	 */
	private ProtocolCallback<PCGetVipProtocol.Param> vipCallback = new ProtocolCallback<PCGetVipProtocol.Param>() {
		@Override
		public void onSuccess(PCGetVipProtocol.Param data) {
			if (isFinishingOrDestroyed()) return;
			vipUser = data.vipUser;
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			if (isFinishingOrDestroyed()) return;
		}
	};

	public static void startUserInfoByUuidLegacy(Context context, final String uuid, int gameId, String source) {
		startUserInfoByUuidAndSource(context, uuid, source);
	}

	/**
	 * The source is reported after the launch attempt whether or not the launch threw, because the
	 * launcher catches its own exceptions.
	 */
	public static void startUserInfoByUuidAndSource(Context context, final String uuid, String source) {
		startUserInfoByUuid(context, uuid);
		reportSource(source);
	}

	/**
	 * No component is named, so Android resolves the VIEW intent on the buildUuidUri URI through
	 * intent filters.
	 */
	public static void startUserInfoByUuid(Context context, final String uuid) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(buildUuidUri(uuid)));
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
			// non-Activity context, or startActivity throws.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startUserInfoByUinAndSource(Context context, final long uin, String source) {
		startUserInfoByUin(context, uin);
		reportSource(source);
	}

	public static void startUserInfoByUin(Context context, final long uin) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(buildUinUri(uin)));
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scheme and authority come from string resources, and the uuid goes into the "uuid" query
	 * parameter that parseIntent looks for.
	 */
	private static String buildUuidUri(final String uuid) {
		return new Uri.Builder()
				.scheme(BaseApp.getInstance().getString(R.string.schema_page))
				.authority(BaseApp.getInstance().getString(R.string.pc_user_info))
				.appendQueryParameter("uuid", StringUtil.nullToEmpty(uuid))
				.build().toString();
	}

	/**
	 * Same URI shape as buildUuidUri but with a "uin" parameter, for callers that know only the
	 * numeric id.
	 */
	private static String buildUinUri(final long uin) {
		return new Uri.Builder()
				.scheme(BaseApp.getInstance().getString(R.string.schema_page))
				.authority(BaseApp.getInstance().getString(R.string.pc_user_info))
				.appendQueryParameter("uin", String.valueOf(uin))
				.build().toString();
	}

	/**
	 * Returns true only when one usable id was stored. "uuid" takes priority, so "?uuid=&uin=123"
	 * fails on the empty uuid and never tries the uin. A uin that parses to 0 fails too, and
	 * exceptions are caught and printed.
	 */
	private boolean parseIntent() {
		boolean result = false;
		try {
			Intent intent = getIntent();
			if (intent == null)	return false;

			Uri uri = intent.getData();
			if (uri == null) return false;

			Set<String> keyset= uri.getQueryParameterNames();
			if (keyset.contains("uuid")) {
				String uuid = uri.getQueryParameter("uuid");
				if (!TextUtils.isEmpty(uuid)) {
					userUuid = uuid;
					result = true;
					TLog.i("UserInfoActivity", String.format("[parseIntent] uuid=%s",
							userUuid));
				}
			} else if (keyset.contains("uin")) {
				long uin = NumberUtils.parseLong(uri.getQueryParameter("uin"), 0L);
				if (uin != 0) {
					userUin = uin;
					result = true;
					TLog.i("UserInfoActivity", String.format("[parseIntent] uin=%s",
							userUin));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends one MTA event with the source under a single property, after passing it through
	 * StringUtil.nullToEmpty.
	 */
	private static void reportSource(String source) {
		Properties properties = new Properties();
		properties.setProperty("来源", StringUtil.nullToEmpty(source));
		MtaHelper.traceEvent("客态资料", properties);
	}

	@Override
	protected int getTitleBarBackgroundColor() {
		int colorRes = R.color.common_color_6;
		return getResources().getColor(colorRes);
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

		// Without a usable id the activity finishes before initViews runs, so the injected views
		// stay null; onAttachFragment checks for that.
		boolean result = parseIntent();
		TLog.i("UserInfoActivity", String.format("[onCreate] parseIntent=%s", result));
		if (!result) {
			finish();
			return;
		}

		initViews(getWindow().getDecorView());
	}

	/**
	 * mutate keeps the alpha change from reaching other drawables that share the background's
	 * state. Callers pass 0xFF while loading or after an error, and 0 once a fragment attaches.
	 * With no background, the title bar progress is hidden instead.
	 */
	private void setTitleBackgroundAlpha(int alpha) {
		Drawable background = null;
		if (titleView != null) {
			background = titleView.getBackground();
		}
		if (background != null) {
			background.mutate().setAlpha(alpha);
			return;
		}
		hideTitleBarProgress();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pc_user_info;
	}

	private void initViews(View contentView) {
		InjectUtil.injectViews(this, contentView);

        // The top margin equals the title bar height, so the loading and empty views sit below the
        // title.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) emptyContainerView.getLayoutParams();
        marginLayoutParams.topMargin = TitleView.getTitleBarHeight(this);
        emptyContainerView.requestLayout();
		bottomContainer.setVisibility(View.GONE);
		// The chain emits userUuid if it is set. If it is null, the source errors and retryWhen
		// calls fetchUuidByUin; when that emits and stores a uuid, the source is subscribed again
		// and now succeeds. An error from fetchUuidByUin ends the chain in the error consumer.
		pageHelper = new CFPageHelper(emptyContainerView);
		//uuid优先，无uuid则尝试通过uin获取
		createUuidObservable().retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
			@Override
			public ObservableSource<?> apply(@NonNull Observable<Throwable> throwableObservable) {
				//uuid请求没数据，再次通过uin请求uuid
				return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
					@Override
					public ObservableSource<?> apply(@NonNull Throwable throwable) {
						return fetchUuidByUin();
					}
				});
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
			@Override
			public void accept(@NonNull String uuid) {
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(@NonNull Throwable throwable) {
				//end on error
				setTitleBackgroundAlpha(0xFF);
				// On the error path the title stays opaque and the empty state shows with no
				// action. The buttons stay hidden because bottomContainer is still GONE.
				emptyContainerView.setVisibility(View.VISIBLE);
				pageHelper.showEmptyStateWithAction(0, null, null);
			}
		}, new Action() {
			@Override
			public void run() {
				//end on success
				if (isFinishingOrDestroyed()) return;

				// On the completion path the uuid is known, so the listener is registered and the
				// role fragment installed. The friend button is hidden when the session id equals
				// the viewed uuid. All three buttons stay disabled until contact and praise data
				// arrive.
				LatteContactManager.getInstance().addListener(contactListener);
				replaceRoleFragment();

				friendButton.setVisibility(AuthorizeSession.getInstance().getSessionId().equals(userUuid)
						? View.GONE : View.VISIBLE);
				friendButton.setEnabled(false);
				praiseButton.setEnabled(false);
				profileButton.setEnabled(false);
			}
		}, new Consumer<Disposable>() {
			@Override
			public void accept(@NonNull Disposable disposable) {
				//start
				setTitleBackgroundAlpha(0xFF);
				// Runs once when the chain is subscribed, before any emission, and shows the
				// loading state under an opaque title.
				emptyContainerView.setVisibility(View.VISIBLE);
				pageHelper.showLoading();
			}
		});
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// This can be called before initViews has injected the views, hence the null check. Any
		// attached fragment hides the empty view and makes the title transparent.
		if (titleView == null || emptyContainerView == null) {
			return;
		}

		//隐藏titleBar背景和dataEmptyView
		setTitleBackgroundAlpha(0);
    	emptyContainerView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Runs even if the listener was never added, since registration happens only on the
		// success path.
		LatteContactManager.getInstance().removeListener(contactListener);
	}

	private Observable<String> createUuidObservable() {
		return Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(@NonNull ObservableEmitter<String> emitter) {
				// Only null counts as missing. parseIntent never stores an empty uuid, so an empty
				// value cannot reach this point from the intent.
				if (userUuid == null) {
					emitter.onError(new NullPointerException());
				} else {
					emitter.onNext(userUuid);
					emitter.onComplete();
				}
			}
		});
	}

	/**
	 * Looks up the uuid for userUin with the cache-then-network strategy and picks the userUin
	 * entry from the returned map. It stores the result so the retried uuid source finds it.
	 */
	private Observable<String> fetchUuidByUin() {
		return new PCGetUuidByUinProtocol().observe(
				new PCGetUuidByUinProtocol.Param(userUin),
				AbsProtocol.Strategy.CacheThenNetwork)
				.map(new Function<PCGetUuidByUinProtocol.Param, String>() {
					@Override
					public String apply(@NonNull PCGetUuidByUinProtocol.Param param) {
						// A missing entry yields null, which RxJava 2's map turns into an error,
						// so the chain ends on the error path.
						return param.uin2Uuid.get(userUin);
					}
				})
				.doOnNext(new Consumer<String>() {
					@Override
					public void accept(@NonNull String uuid) {
						userUuid = uuid;
					}
				});
	}

	/**
	 * commitAllowingStateLoss lets the replace go through even when it runs from the async
	 * completion after the activity state was saved. Other failures are caught and printed.
	 */
	private void replaceRoleFragment() {
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id._fragment_container_, createRoleFragment());
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arguments are built by MultiRoleFragment's static helpers, keyed by the resolved userUuid,
	 * with PCSingleRoleFragment as the class passed for single roles.
	 */
	private Fragment createRoleFragment() {
		Bundle bundle = new Bundle();
		MultiRoleFragment.fillArgs(bundle, true);
		MultiRoleFragment.buildArgsByUuid(bundle, userUuid, 1, false, PCSingleRoleFragment.class);

		Fragment fragment = new MultiRoleFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onRoleSelected(final GameRole role) {
		bottomContainer.setVisibility(View.VISIBLE);
		praiseButton.setEnabled(false);
		new CFPraiseProfile().getPraiseDetail(userUuid, role.getAreaId(), new CFPraiseProfile.OnCFPraiseDetailListener() {
			@Override
			public void onDetailLoaded(CFPraiseDetail data) {
				if (isFinishingOrDestroyed()) return;
				dismissProgressDialog();
				if (data != null) {
					praiseButton.setEnabled(true);
					bindPraiseButton(data.praiseTotalNum, data.isPraise, role.getAreaId());
				}
			}

			@Override
			public void onDetailError(String errMsg) {
				if (isFinishingOrDestroyed()) return;
			}
		});
	}

	@Override
	public void onPullEvent(PullToRefreshBase<CompatScrollView> refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		TLog.d("UserInfoActivity", String.format("[onPullEvent] state=%s", state));
		// REFRESHING loads the contact from the network and passes false to the VIP request.
		// MANUAL_REFRESHING uses the hybrid load type and passes true. Both answer through
		// contactCallback and vipCallback.
		switch (state) {
			case REFRESHING: {//自动刷新
				LatteContactManager.getInstance().getContact(SNSContact.class, contactProfile, LatteIM.LoadDataType.GET_FROM_NET,
						SNSContact.transID(userUuid), userUuid, contactCallback);

				PCGetVipProtocol.Param params = new PCGetVipProtocol.Param(userUuid);
				new PCGetVipProtocol().request(params, vipCallback, false);
				break;
			}
			case MANUAL_REFRESHING: {//手动刷新
				LatteContactManager.getInstance().getContact(SNSContact.class, contactProfile, LatteIM.LoadDataType.GET_FROM_HYBRID,
						SNSContact.transID(userUuid), userUuid, contactCallback);

				PCGetVipProtocol.Param params = new PCGetVipProtocol.Param(userUuid);
				new PCGetVipProtocol().request(params, vipCallback, true);
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	private void refreshFriendButton() {
		// isFriend is read once per binding, so a click acts on the state at the last refresh.
		// After a successful add, contactListener calls this method again to rebind.
		final boolean isFriend = IMChatMgr.getInstance().isSnsFriend(userUuid);
		friendButton.setText(isFriend ? "聊一聊": "加为掌火好友");
		friendButton.setCompoundDrawablesWithIntrinsicBounds(null, isFriend ?
				getResources().getDrawable(R.drawable.icon_chat_friend) : getResources().getDrawable(R.drawable.icon_add_friend), null, null);
		friendButton.setEnabled(true);
		friendButton.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onClicked(View v) {
				if (isFriend) {
					MtaHelper.traceEvent("详细资料页面点击聊天按钮次数", (Properties) null);
					IMSNSChatActivity.launchWithUuid(
							UserInfoActivity.this, userUuid);
				} else {
					// Sends a friend request with an empty verification message. The outcome,
					// including a prompt for a message, arrives in contactListener.
					LatteContactManager.getInstance().requestProfile(contactProfile,
							ContactMapType.appSnsFriend.ordinal(), userUuid, "");
				}
			}
		});
	}
	
	/**
	 * The button toggles ahead of the server reply. With 5 praises and not praised, a click
	 * rebinds to 6 and selected, disables the button and sends the change. The next click uses the
	 * new binding and goes back to 5. The callback only re-enables the button, whatever success it
	 * reports.
	 */
	private void bindPraiseButton(int praiseCount, boolean praised, int areaId) {
		praiseButton.setText(String.format("赞一下(%s)", NewsUtils.formatCount(praiseCount)));
		praiseButton.setSelected(praised);
		praiseButton.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onClicked(View v) {

				final boolean targetPraised = !praised;
				final int targetPraiseCount = targetPraised ? praiseCount + 1 : praiseCount - 1;
				bindPraiseButton(targetPraiseCount, targetPraised, areaId);
				praiseButton.setEnabled(false);
				new CFPraiseProfile().setUserPraise(userUuid, targetPraised, areaId, new CFPraiseProfile.OnSetUserPraiselistener() {
					@Override
					public void onPraiseResult(boolean success) {
						praiseButton.setEnabled(true);
					}
				});
			}
		});
	}

	/**
	 * The dialog reads snsContact and vipUser at click time, so vipUser is still null if no VIP
	 * request has succeeded yet.
	 */
	private void bindProfileButton() {
		profileButton.setEnabled(true);
		profileButton.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onClicked(View v) {
				PCSNSUserProfileDialog dialog = new PCSNSUserProfileDialog(UserInfoActivity.this);
				dialog.bindProfile(snsContact, vipUser);
				dialog.show();
			}
		});
	}

}
