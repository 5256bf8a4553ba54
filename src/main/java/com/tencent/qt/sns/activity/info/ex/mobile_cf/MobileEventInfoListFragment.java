/*
 * Keeps the plat_type query parameter of the list's request URL, which is stored in extra, in line
 * with the selected role's account type and a stored filter switch, and pulls the list to refresh
 * from the start whenever that URL is rewritten. Three triggers share one fix-then-refresh path:
 * the fragment becoming visible, a selected-role update event, and the user's answer in a one-time
 * notice dialog. The selectedAccountType field lets the event handler skip work when the account
 * type did not change. An item notifier redraws the adapter when an item's read status changes.
 */
package com.tencent.qt.sns.activity.info.ex.mobile_cf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.dsutils.misc.UriUtils;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemModifyer;
import com.tencent.qt.sns.activity.info.ex.framework.ToTopGameBaseInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.framework.loader.GetInfoItemListProxy;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.GameRole;

import java.util.Map;
import java.util.Properties;

/**
 * 手游活动列表
 */
public class MobileEventInfoListFragment extends ToTopGameBaseInfoListFragment {

	/**
	 * Kept so onDestroy can unsubscribe the same instance that setupListView registered; it is
	 * null when nothing is subscribed.
	 */
	private Subscriber<AuthorizeSession.OnSelectedGameRoleUpdateEvent> gameRoleUpdateSubscriber;
	/**
	 * The last account type the event handler saw, either "2" or "3"; it is compared with a fresh
	 * value to detect a change.
	 */
	private String selectedAccountType;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers onDestroy running without a prior subscription, and also a
		// repeated call after the field was cleared.
		if (gameRoleUpdateSubscriber != null) {
			AuthorizeSession.OnSelectedGameRoleUpdateEvent.unsubscribe(gameRoleUpdateSubscriber);
			gameRoleUpdateSubscriber = null;
		}
	}

	@Override
	protected void setupListView(View rootView) {
		super.setupListView(rootView);
		// Every item built for the list gets itemNotifier attached through this modifier.
		setItemModifier(itemModifier2);
		// Seeded before subscribing, so the first event compares against the type at setup time
		// rather than null, which would always look like a change.
		selectedAccountType = getSelectedAccountType();

		// 所选游戏角色的账号类型变化时，修正URL并刷新列表
		AuthorizeSession.OnSelectedGameRoleUpdateEvent.subscribe(gameRoleUpdateSubscriber = new Subscriber<AuthorizeSession.OnSelectedGameRoleUpdateEvent>() {
			@Override
			public void onEvent(AuthorizeSession.OnSelectedGameRoleUpdateEvent event) {
				// Only events for game type 2 count, the same type that getSelectedAccountType
				// looks up. Events that arrive once isActivityGone reports true are ignored.
				if (event != null && event.gameType == 2 && !isActivityGone()) {
					String lastAccountType = selectedAccountType;
					selectedAccountType = getSelectedAccountType();

					// selectedAccountType is never null here because getSelectedAccountType always
					// returns "2" or "3". An unchanged type, such as "2" to "2", skips the
					// refresh.
					if (!selectedAccountType.equals(lastAccountType)) {
						TLog.info("MobileEventInfoListFragment", String.format("[initView] [onEvent] selectedAccountType: %s->%s",
								lastAccountType, selectedAccountType));
						refreshAfterFix("selectedAccountTypeChanged");
					}
				}
			}
		});
	}

	@Override
	protected void onSetupListView() {
		super.onSetupListView();
		// Inflated with attachToRoot false, so the list view only supplies layout params and the
		// view is handed to onViewReady unattached.
		View accountTypeTip = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_act_main_list_section_title,
				listView.getRefreshableView(),
				false);
		if (accountTypeTip != null) {
			onViewReady(accountTypeTip);
		}
	}

	/**
	 * 按账号类型筛选修正请求URL，返回URL是否被修改
	 */
	private boolean fixReqUrlIfNecessary(String reason) {
		String srcUrl = GetInfoItemListProxy.UrlBuilder.getUrl(extra, "");
		String fixedUrl = fixUrlForAccountType(srcUrl);
		// A null source URL never counts as changed. An empty one comes back from
		// fixUrlForAccountType unchanged, so nothing is written back to extra.
		boolean isUrlChanged = srcUrl != null && !srcUrl.equals(fixedUrl);
		TLog.info("MobileEventInfoListFragment", String.format("[fixReqUrlIfNecessary|%s] needFix=%s, url=%s, fixedUrl=%s",
				reason, isUrlChanged, srcUrl, fixedUrl));
		if (isUrlChanged) {
			GetInfoItemListProxy.UrlBuilder.setUrl(extra, fixedUrl);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 修正URL后按需从头刷新列表
	 */
	private void refreshAfterFix(String reason) {
		// The refresh is forced only when the URL was actually rewritten, so repeated triggers
		// with the same state do not reload the list.
		boolean urlFixed = fixReqUrlIfNecessary(reason);
		refreshFromStartIfNecessary(reason, urlFixed);
	}

	/**
	 * URL已修正时从头刷新列表
	 */
	private void refreshFromStartIfNecessary(String reason, boolean forceRefresh) {
		// If listView is still null the refresh is skipped, but the fixed URL stays in extra for
		// the next request.
		if (forceRefresh && listView != null) {
			TLog.info("MobileEventInfoListFragment", String.format("[refreshFromStartIfNecessary|%s] about to refresh with %s",
					reason, GetInfoItemListProxy.UrlBuilder.getUrl(extra, "")));
			listView.pullDownToRefresh();
		}
	}

	@Override
	protected void requestItems(boolean clearCache) {
		super.requestItems(clearCache);
		// Only refreshes that clear the cache are reported, tagged with the plat_type currently in
		// the URL.
		if (clearCache) {
			MtaReporter.reportRefreshWithPlatType(getPlatTypeFromUrl(GetInfoItemListProxy.UrlBuilder.getUrl(extra, "")));
		}
	}

	@Override
	protected void onMtaStart() {
		super.onMtaStart();
		TLog.info("MobileEventInfoListFragment", "[onVisible]");

		// The URL is fixed at once on becoming visible, while the refresh and the popup are posted
		// to the main looper so they run after this callback returns.
		final boolean urlFixed = fixReqUrlIfNecessary("onVisible");

		MainLooper.getInstance().post(new Runnable() {

			@Override
			public void run() {
				refreshFromStartIfNecessary("onVisible", urlFixed);
				popupFilterNoticeIfNecessary();
			}
		});
	}

	@Override
	protected void onMtaStop() {
		super.onMtaStop();
		TLog.info("MobileEventInfoListFragment", "[onInVisible]");
	}

	private InfoItemModifyer itemModifier2 = new InfoItemModifyer() {
		@Override
		public void modify(BaseInfoItem item) {
			item.setNotifier(itemNotifier);
		}
	};

	private BaseInfoItem.InfoItemNotifyer itemNotifier = new BaseInfoItem.InfoItemNotifyer() {
		@Override
		public void onNotify(String s, Map<String, Object> data, BaseInfoItem baseInfoItem) {
			// Only read-status changes redraw the adapter; every other notification is ignored.
			if (s != null && s.equals("EVENTID_READ_STATUS_CHANGE")) {
				notifyAdapterChanged();
			}
		}
	};

	private static class MtaReporter {
		/**
		 * Logs each event before passing it to MtaHelper.
		 */
		private static void reportMtaEvent(String key, Properties properties) {
			TLog.debug("MobileEventInfoListFragment", String.format("[MTA] %s = %s", key, properties));
			MtaHelper.traceEvent(key, properties);
		}

		public static void reportRefreshWithPlatType(String platType) {
			// Any exception while building or sending the report is logged and swallowed, so
			// reporting cannot break requestItems.
			try {
				Properties properties = new Properties();
				properties.setProperty("plat_type", StringUtil.nullToEmpty(platType));
				reportMtaEvent("news_info_act_refresh_from_start_with_plat_type_filter", properties);
			} catch (Exception e) {
				TLog.printStackTrace(e);
			}
		}
	}

	@NonNull
	private static String getSelectedAccountType() {
		// Returns "2" when no role is selected for game type 2. Only a role whose plat profile
		// account type equals AccountType_WeChat's value yields "3".
		GameRole gameRole = AuthorizeSession.getInstance().getSelectedGameRole(2);
		String targetAccountType = "2";
		if (gameRole != null) {
			if (gameRole.getPlatProfile().accountType == AccountType.AccountType_WeChat.getValue()) {
				targetAccountType = "3"; // WeChat
			} else {
				targetAccountType = "2";
			}
		}
		return targetAccountType;
	}

	/**
	 * Returns null for an empty URL or one without plat_type; otherwise it returns the value
	 * parsed from the encoded query.
	 */
	private static String getPlatTypeFromUrl(String url) {
		String platType = null;
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			if (uri != null) {
				Map<String, String> queries = UriUtils.parseQuery(uri.getEncodedQuery());
				platType = queries.get("plat_type");
			}
		}
		return platType;
	}

	/**
	 * 根据账号类型筛选开关修正URL中的plat_type
	 */
	private static String fixUrlForAccountType(String url) {
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			if (uri != null) {
				Uri.Builder builder = uri.buildUpon();
				if (builder != null) {
					// The query is parsed before clearQuery so the builder can be refilled from
					// the edited map.
					Map<String, String> queries = UriUtils.parseQuery(uri.getEncodedQuery());
					builder.clearQuery();

					boolean filterEnabled = MobileCampaignCacheManager.getEnableFlag(false);
					String selectedAccountType = getSelectedAccountType();
					String platType = queries.get("plat_type");
					TLog.info("MobileEventInfoListFragment",
							String.format("[fixUrlWithRespectToAccountTypeFilter] filterEnabled=%s, selectedAccountType=%s, filterInUrl=%s",
									filterEnabled, selectedAccountType, platType));

					// With the filter on, plat_type is set to the selected type when it is missing
					// or different; for example, plat_type=2 with a WeChat role becomes 3. With
					// the filter off, any plat_type is removed, and the other parameters are kept.
					if (filterEnabled) {
						if (TextUtils.isEmpty(platType)) {
							queries.put("plat_type", selectedAccountType);
						} else if (!selectedAccountType.equals(platType)) {
							queries.put("plat_type", selectedAccountType);
						}
					} else {
						if (!TextUtils.isEmpty(platType)) {
							queries.remove("plat_type");
						}
					}
					builder.encodedQuery(UriUtils.buildQuery(queries));
					return builder.build().toString();
				}
			}
		}
		// Empty URLs are returned as given.
		return url;
	}

	/**
	 * 首次进入弹提示对话框
	 */
	private boolean popupFilterNoticeIfNecessary() {
		// Once the popup flag is set, this returns false without showing anything. The flag is set
		// before the dialog appears, so the notice is not shown again on later calls even if the
		// user never answers.
		if (MobileCampaignCacheManager.getNoticePopupFlag(false)) {
			TLog.info("MobileEventInfoListFragment", "[popupAccountTypeFilterNoticeDialogIfNecessary] already popup, ignore");
			return false;
		} else {
			final Context context = getContext();
			// With no context no dialog can be shown, and the flag stays unset so a later visit
			// can try again.
			if (context == null) {
				TLog.info("MobileEventInfoListFragment", "[popupAccountTypeFilterNoticeDialogIfNecessary] getContext is null, ignore");
				return false;
			}

			MobileCampaignCacheManager.setNoticePopupFlag(true);
			TLog.info("MobileEventInfoListFragment", "[popupAccountTypeFilterNoticeDialogIfNecessary] about to popup");

			Dialog dialog = UIUtil.showNoticeDialog(context, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The positive button turns the filter on and any other button turns it off.
					// Both paths rewrite the URL and refresh the list only if the URL changed.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						MobileCampaignCacheManager.setEnableFlag(true);
						UIUtil.showToast(context, "\u5df2\u5f00\u542f", false);
						refreshAfterFix("switchOn");
					} else {
						MobileCampaignCacheManager.setEnableFlag(false);
						refreshAfterFix("switchOff");
					}
				}
			}, "\u662f\u5426\u5f00\u542f\u6d3b\u52a8\u6e20\u9053\u7b5b\u9009\uff1f",
					"\u5f00\u542f\u540e\u5c06\u6839\u636e\u4f60\u5f53\u524d\u9009\u62e9\u7684\u6e38\u620f\u89d2\u8272\u6240\u5728\u5927\u533a\u6765\u663e\u793a\u5bf9\u5e94\u6d3b\u52a8\u3002\n\n\u4f8b\u5982\uff1a\u9009\u62e9\u624bQ\u5927\u533a\u7684\u6e38\u620f\u89d2\u8272\uff0c\u5c31\u4f1a\u5c4f\u853d\u5fae\u4fe1\u6d3b\u52a8\u3002\n\n\u540e\u7eed\u53ef\u5728\u201c\u4fa7\u8fb9\u680f-\u8bbe\u7f6e\u201d\u4e2d\u4fee\u6539\u3002",
					"\u4e0d\u5f00\u542f", "\u5f00\u542f");
			if (dialog != null) {
				// Left-aligns the body text in the dialog's content view.
				TextView tv = (TextView) dialog.findViewById(R.id.tv_tip_content);
				if (tv != null) {
					tv.setGravity(Gravity.LEFT);
				}
			}
		}
		// Returns true once the dialog has been requested, even if showNoticeDialog returned null.
		return true;
	}
}
