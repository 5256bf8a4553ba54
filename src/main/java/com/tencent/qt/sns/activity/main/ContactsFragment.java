/*
 * Shows the user's contacts as a pull-to-refresh list with an alphabet side bar and optional
 * header rows, or, in select mode, lets the user tick contacts into a bottom selection bar.
 * onInflate reads the two mode flags from XML. onContentViewCreated finds the views. setupContent
 * builds the header, the adapters and the listeners and subscribes to notifications.
 * onActivityCreated then schedules the network load. ContantsHelper reports results through
 * contactsListener, which prepends official rooms when the header is shown and hands a copy to
 * FriendListAdapter on the main looper. selectedUuids is one list shared by the row checkboxes,
 * the bottom bar adapter and outside callers. onDestroy undoes the subscriptions and unregisters
 * the helper.
 */
package com.tencent.qt.sns.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.component.base.CFFragment;
import com.tencent.component.views.HorizontalListView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.cf.CFFriendsRActivity;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.activity.main.contacts.SideBar;
import com.tencent.qt.sns.activity.main.contacts.UserComparator;
import com.tencent.qt.sns.activity.user.MineCheckUserActivity;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.base.push.MsgBoxEvent;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.MemoryCache;
import com.tencent.qt.sns.datacenter.models.CacheUser;
import com.tencent.qt.sns.datacenter.models.CheckUserList;
import com.tencent.qt.sns.datacenter.models.PubRoomInfo;
import com.tencent.qt.sns.datacenter.models.RecommendQQList;
import com.tencent.qt.sns.datacenter.models.SNSFriendList;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.friendsrecommend.FriendsRecommendActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.message.CommunityFragment;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.views.UserIconView;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ContactsFragment extends CFFragment {
	/**
	 * Read from XML attribute index 0. When true, row clicks toggle selection instead of opening a
	 * chat, long-press deletion is off, pull-to-refresh is off and the bottom bar is shown.
	 */
	private boolean selectMode = false;
	private boolean showHeader = true;
	/**
	 * Uuids that removeSelectedUuid refuses to drop. bindItem renders their checkbox disabled.
	 */
	private List<String> permanentUuids = new ArrayList<String>();
	/**
	 * This exact list instance is handed to selectedAdapter in setupContent and returned by
	 * getSelectedUuids, so every mutation shows in the bar after notifyDataSetChanged.
	 */
	private List<String> selectedUuids = new ArrayList<String>();
	/**
	 * Refilled by loadOfficialRooms and prepended to the friend list in onUsersChanged. Its size
	 * is subtracted from the row count in updateFriendCount.
	 */
	private List<PubRoomInfo> officialRooms = new ArrayList<PubRoomInfo>();
	/**
	 * The three head arrays are parallel and indexed by header row 0..2. The same index is stored
	 * as the row's tag and dispatched on in headClickListener.
	 */
	private final  int headLayoutIds[] = {R.id.headLayout01, R.id.headLayout02, R.id.headLayout03};
	private final int headTitleIds[] = {R.string.contact_check_friends, R.string.contact_recommend_friends, R.string.contact_game_friends };
	private final  int headIconIds[] = {R.drawable.contacts_new_friends, R.drawable.contacts_friends_recommend_icon, R.drawable.contacts_friends_game_icon};
	/**
	 * Set only when the public room list read was non-empty. While it stays false, each
	 * onUsersChanged calls loadOfficialRooms again.
	 */
	private boolean officialLoaded = false;
	private int friendCount = 0;

	/**
	 * The single option of the long-press dialog, so its click index is never inspected.
	 */
	public static final String[] deleteFriendOptions = new String[] { "删除好友" };
	private ContantsHelper contactsHelper;
	private CheckUserList checkUserList;
	private RecommendQQList recommendQQList;

	/**
	 * Callback fired at the end of every refreshSelectedBar, so the host can react to selection
	 * changes.
	 */
	public static interface OnRefeshBottomListener {
		public abstract void onRefresh();
	}

	OnRefeshBottomListener refreshListener;

	public void setRefreshListener(OnRefeshBottomListener listener) {
		this.refreshListener = listener;
	}

	// 预先选中且不可取消的用户
	public void addPermanentUuid(String uuid) {
		// The uuid goes into both lists. The bar is refreshed only once selectedAdapter exists.
		// Uuids added before setupContent are picked up by the refreshSelectedBar call at the end
		// of setupContent in select mode.
		if (permanentUuids.contains(uuid) == false) {
			permanentUuids.add(uuid);
		}

		if (selectedUuids.contains(uuid) == false) {
			selectedUuids.add(uuid);
			if (selectedAdapter != null) {
				refreshSelectedBar();
			}
		}

	}

	/**
	 * Duplicates are ignored. refreshSelectedBar dereferences selectedAdapter without a check, so
	 * this must only run after setupContent.
	 */
	public void addSelectedUuid(String uuid) {
		if (selectedUuids.contains(uuid) == false) {
			selectedUuids.add(uuid);
			refreshSelectedBar();
		}

	}

	public void removeSelectedUuid(String uuid) {
		// Permanent uuids are silently kept. A uuid that is not selected causes no refresh.
		if (!permanentUuids.contains(uuid)) {
			if (this.selectedUuids.contains(uuid)) {
				this.selectedUuids.remove(uuid);
				refreshSelectedBar();
			}
		}
	}

	/**
	 * Returns the live list, so a caller's changes alter the selection without refreshing the bar.
	 */
	public List<String> getSelectedUuids() {
		return selectedUuids;
	}

	private boolean isPermanent(String uuid) {
		if (uuid == null) {
			return false;
		} else {
			return permanentUuids.contains(uuid);
		}
	}

	/**
	 * Same result as contains(), with null answering false.
	 */
	private boolean isSelected(String uuid) {
		if (uuid == null) {
			return false;
		}

		for (String s : selectedUuids) {
			if (s.equals(uuid)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Redraws the avatars and scrolls as far right as possible so the newest pick is visible. The
	 * count badge is hidden at zero, and with 3 selected it reads "3".
	 */
	private void refreshSelectedBar() {
		selectedAdapter.notifyDataSetChanged();
		selectedListView.scrollTo(Integer.MAX_VALUE);

		int size = selectedUuids.size();
		if (size == 0) {
			selectedCountView.setVisibility(View.GONE);
		} else {
			selectedCountView.setVisibility(View.VISIBLE);
			selectedCountView.setText(String.valueOf(size));

		}
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	QTListViewHeader refreshHeader;
	private QTListView listView;
	private FriendListAdapter adapter;
	private SideBar sideBar;
	private TextView sideBarDialog;
	private UserComparator userComparator;
	private ViewGroup bottomSelectedBar;
	private HorizontalListView selectedListView;
	private TextView selectedCountView;
	private SelectedUserAdapter selectedAdapter;
	public Button bottomCompleteButton;
	ImageView bottomShadow;
	EmptyView emptyView4;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		// The ContactFragment styleable lists the select-mode flag at index 0 and the show-header
		// flag at index 1. Missing attributes default to false and true.
		TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.ContactFragment);

		// 0: 选择模式, 1: 显示头部
		this.selectMode = a.getBoolean(0, false);
		this.showHeader = a.getBoolean(1, true);

		super.onCreate(savedInstanceState);

		// The TypedArray must be recycled after both reads.
		a.recycle();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MtaHelper.traceEvent("联系人", (Properties)null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_contacts_layout;
	}

	@Override
	protected void onContentViewCreated(View contentView) {
		// Pull-to-load-more is always off. Pull-to-refresh is turned back on only outside select
		// mode.
		super.onContentViewCreated(contentView);
		this.listView = (QTListView) contentView.findViewById(R.id.xList);
		refreshHeader = this.listView.getRefreshHeader();
		refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
		refreshHeader.reset();
		refreshHeader.setTime(System.currentTimeMillis());
		this.listView.setPullLoadEnable(false);
		this.listView.setPullRefreshEnable(false);
		this.listView.setHeaderDividersEnabled(false);
		this.listView.setFooterDividersEnabled(false);

		if (this.selectMode == false) {
			this.listView.setPullRefreshEnable(true);
			// A user-triggered refresh passes false, so no progress dialog appears and the
			// header's own spinner is used.
			this.listView.setXListViewListener(new QTListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					//刷新
					requestFriendList(false);
				}

				@Override
				public void onLoadMore() {

				}
			});
		}

		this.bottomShadow = (ImageView)contentView.findViewById(R.id.iv_bottom_shadow);
		this.sideBar = (SideBar) contentView.findViewById(R.id.sidrbar);
		this.sideBarDialog = (TextView) contentView.findViewById(R.id.dialog);
		this.bottomSelectedBar = (ViewGroup) contentView.findViewById(R.id.bottom_selected_bar);
		// The bottom bar and its shadow are shown only in select mode.
		if (this.selectMode) {
			bottomSelectedBar.setVisibility(View.VISIBLE);
			bottomShadow.setVisibility(View.VISIBLE);
		} else {
			bottomSelectedBar.setVisibility(View.GONE);
			bottomShadow.setVisibility(View.GONE);
		}
		this.selectedListView = (HorizontalListView) contentView.findViewById(R.id.hlvCustomList);
		this.selectedCountView =(TextView) contentView.findViewById(R.id.right_prospect);
		this.bottomCompleteButton = (Button)contentView.findViewById(R.id.btn_bottom_complete);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TLog.debug("ContactsFragment", "拉取好友列表 onActivityCreated");
		// The friend request needs contactsHelper, which setupContent creates. If the helper is
		// still null here, requestFriendList does nothing.
		requestFriendList(true);
		loadInitialData();
	}

	/**
	 * Fills the three inflated head rows from the parallel arrays. All unread badges start hidden
	 * until updateCheckUnread or updateRecommendUnread shows them.
	 */
	private void initHeadViews() {
		for (int i = 0; i < headLayoutIds.length; i++) {
			ViewGroup headLayout = (ViewGroup)headView.findViewById(headLayoutIds[i]);
			ImageButton headImage = (ImageButton)headLayout.findViewById(R.id.iv_head);
			TextView unreadView = (TextView)headLayout.findViewById(R.id.tv_unread);
			unreadView.setVisibility(View.GONE);
			headImage.setImageResource(headIconIds[i]);
			headLayout.setTag(i);
			headLayout.setOnClickListener(headClickListener);
			
			TextView txtView = (TextView)headLayout.findViewById(R.id.tv_title);
			txtView.setText(headTitleIds[i]);
			// The recommendation row (index 1) is hidden for non-QQ accounts.
			if(i==1 && AuthorizeSession.getInstance().isQQAccount() == false) {
				headLayout.setVisibility(View.GONE);
			}
		}
		
		// The empty view is created once, appended below the head rows and kept hidden.
		// contactsListener.onError shows it and onUsersChanged hides it.
		if(this.emptyView4 == null) {
			this.emptyView4 = new EmptyView(getActivity());
			this.emptyView4.setVisibility(View.GONE);
			int padding = DeviceManager.dpToPx(getActivity(), 15);
			this.emptyView4.setPadding(0,padding,0,padding);
		}
		this.headView.addView(this.emptyView4);
	}

	/**
	 * A null list or zero unread hides the badge. An unread count of 5 shows "5" on head row 0.
	 */
	private void updateCheckUnread(CheckUserList checkUserList) {
		final ViewGroup checkHeadLayout = (ViewGroup) this.headView.findViewById(headLayoutIds[0]);
		TextView unreadView = (TextView) checkHeadLayout.findViewById(R.id.tv_unread);
		if (checkUserList != null && checkUserList.getUnreadNum() != 0) {
			unreadView.setVisibility(View.VISIBLE);
			unreadView.setText(Integer.toString(checkUserList.getUnreadNum()));
		} else {
			unreadView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same badge rule as updateCheckUnread, applied to head row 1.
	 */
	private void updateRecommendUnread(RecommendQQList recommendQQList) {
		final ViewGroup recommendLayout = (ViewGroup) this.headView.findViewById(headLayoutIds[1]);
		TextView unreadView = (TextView) recommendLayout.findViewById(R.id.tv_unread);
		if (recommendQQList != null && recommendQQList.getUnreadNum() != 0) {
			unreadView.setVisibility(View.VISIBLE);
			unreadView.setText(Integer.toString(recommendQQList.getUnreadNum()));
		} else {
			unreadView.setVisibility(View.GONE);
		}
	}

	ViewGroup headView = null;

	/**
	 * The head rows and a 40dp footer spacer are added only when showHeader is true. They are
	 * added before setAdapter, which older ListView versions require.
	 */
	@Override
	protected void setupContent() {
		TLog.info("ContactsFragment", "initViews");
		this.headView = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.contact_head_list, null);
		
		initHeadViews();
		contactsHelper = new ContantsHelper(getActivity());
		contactsHelper.setContactsListener(this.contactsListener);

		adapter = new FriendListAdapter();
		if (showHeader) {
			this.listView.addHeaderView(this.headView);
			View footerView = new View(getActivity());
			footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DeviceManager.dpToPx(getActivity(), 40)));
			footerView.setBackgroundColor(getResources().getColor(R.color.normal_bg_color));
			this.listView.addFooterView(footerView);
		}
		this.listView.setAdapter(adapter);
		this.userComparator = new UserComparator();

		this.selectedAdapter = new SelectedUserAdapter();
		// Shares selectedUuids by reference, as noted on the field.
		this.selectedAdapter.setData(this.selectedUuids);
		this.selectedListView.setAdapter(selectedAdapter);

		this.sideBar.setTextView(sideBarDialog);

		// The touched letter is lowercased and the list jumps to the first row whose sort letter
		// matches. A result of -1, meaning no such row, leaves the list where it is.
		this.sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.toLowerCase()
						.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}

		});

		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// ListView positions count the header rows, so these are subtracted to get
						// the adapter index.
						final User user = adapter.getUser(position - listView.getHeaderViewsCount());
						if (user == null) {
							return true;
						}

						// In select mode, and for userType 4 rows, the long press is consumed
						// without showing a dialog.
						if (selectMode || user.userType == 4) {
							return true;
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setItems(deleteFriendOptions, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Deletion drops the user from the memory cache, the
										// helper's list and the chat conversations, then redraws
										// the list.
										String uuid = user.uuid;
										List<String> uuidList = new ArrayList<String>();
										uuidList.add(uuid);
										MemoryCache.getInstance().remove(CacheUser.class, uuid);
										contactsHelper.removeUsers(uuidList);
										ChatManager
												.getInstance()
												.removeConversationById(user.uuid);
										notifyAdapterChanged();
										dialog.dismiss();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();

						return true;

					}
				});
		this.listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Outside select mode a click opens a chat: userType 4 rows open a
						// public-room chat and other rows open a user chat. In select mode it
						// toggles the uuid and redraws so the checkbox follows.
						User user = adapter.getUser(position - listView.getHeaderViewsCount());
						if(user != null) {
							if (selectMode == false) {
								MtaHelper.traceEvent("通讯录界面点击聊天按钮次数", (Properties)null);
								//点击聊天按钮
								if (user.userType == 4) {
									ChatActivity.startFromPublicRoom(getActivity(),
											user.uuid, user.name);
								} else {
									ChatActivity.startFromUser(getActivity(), user.uuid,
											user.getShowName(), true);
								}
							} else {
								if (isSelected(user.uuid)) {
									removeSelectedUuid(user.uuid);
								} else {
									addSelectedUuid(user.uuid);
								}

								adapter.notifyDataSetChanged();
							}
						}

					}
				});

		// Shows the bar's initial state for uuids added before setupContent ran.
		if (this.selectMode) {
			this.refreshSelectedBar();
		}

		// Each subscription here is paired with an unsubscribe in onDestroy.
		NotificationCenter.getInstance().subscribe(CheckUserList.class, checkUserSubscriber);
		NotificationCenter.getInstance().subscribe(SNSFriendList.class, friendListSubscriber);
		NotificationCenter.getInstance().subscribe(MsgBoxEvent.class, msgBoxSubscriber);
		NotificationCenter.getInstance().subscribe(RecommendQQList.class, recommendSubscriber);
	}

	private boolean firstLoad = true;

	private boolean isNetworkAvailable() {
		// Any status other than NetworkNotReachable counts as available.
		return !NetworkHelper.sharedHelper().getNetworkStatus().equals(NetworkHelper.NetworkStatus.NetworkNotReachable);
	}

	/**
	 * 请求拉取好友列表(下拉刷新或首次打开)
	 *
	 * @param firstLoad
	 */
    private void requestFriendList(boolean firstLoad){
		// The load is posted after 50ms in select mode and 500ms otherwise, then run on a
		// TaskConsumer worker. The worker checks the activity and the helper again because
		// onDestroy may have nulled the helper in the meantime.
		TLog.debug("拉取好友列表", "requestLoadFriendList firstLoad:" + firstLoad);
		this.firstLoad = firstLoad;
		if(contactsHelper != null) {
			int delay = selectMode?50:500;
			MainLooper.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					TaskConsumer.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							if(isActivityGone() == false && contactsHelper != null) {
								contactsHelper.loadFromNetwork();
								TLog.debug("拉取好友列表","loadFromNetWork");
							}
						}
					});
				}
			},delay);

			// The progress dialog appears only on the first load with a network. Without a network
			// the refresh indicators stop at once, since no result is awaited.
			if(isNetworkAvailable()) {
				if (firstLoad) {
					this.showProgressDialog();
					if(selectMode) {
						hideEmptyView();
					}
				}
			} else {
				stopRefreshing();
			}
		}
	}

	/**
	 * 加载初始化数据
	 */
	private void loadInitialData() {
		// The check list is read on a worker thread and applied to the badge 500ms later on the
		// main looper. It is stored in the field that reloadUserLists also writes.
		TaskConsumer.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				checkUserList = DataCenter.getInstance().getCheckUserList(null);
				MainLooper.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						updateCheckUnread(checkUserList);
					}
				},500);

			}
		});

	}

	/**
	 * Counts only real friends. For example, 10 rows with 2 official rooms gives 8. Below 3, a
	 * CommunityFragment parent is asked to show its tips. Nothing is counted in select mode.
	 */
	private void updateFriendCount() {
		if (!selectMode) {
			int count = adapter.getCount();
			if (officialRooms != null) {
				count -= officialRooms.size();
			}
			friendCount = count;

			if(friendCount < 3 && getParentFragment() != null && getParentFragment() instanceof CommunityFragment) {
				((CommunityFragment)getParentFragment()).showTips();
			}
		}
	}

	/**
	 * Each room found gets the same fixed sort letters, so all rooms group under one catalog
	 * heading. Rooms not yet available return null and are skipped. dataListener redraws the list
	 * when the hybrid fetch completes later.
	 */
	private List<PubRoomInfo> loadOfficialRooms() {
		officialRooms.clear();
		List<String> visible = DataCenter.getInstance().getPubroomList(null);
		if(visible != null && visible.size() > 0) {
			PubRoomInfo roomInfo;
			for(int i = 0;i < visible.size(); i++) {
				roomInfo = DataCenter.getInstance().getPubRoomInfo(
						visible.get(i), dataListener,
						DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
				if(roomInfo != null) {
					roomInfo.setSortLetters("官方账号");
					officialRooms.add(roomInfo);
				}
			}
			officialLoaded = true;
		}
		return officialRooms;
	}

	private void stopRefreshing() {
		hideEmptyView();
		// new Handler() binds to the calling thread's looper, so this must be called on a looper
		// thread. Every shown caller runs on the main thread.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (listView != null) {
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
		});
	}

	DataCenter.DataListener dataListener = new DataCenter.DataListener() {
		@Override
		public void onDataStateChanged(BaseCacheData cacheData,
				BaseCacheData.DataState dataState) {
			// Only a successful state triggers a redraw. Errors are ignored.
			if (dataState == BaseCacheData.DataState.DataStateSUCCESS) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(int errCode) {
		}
	};

	ContantsHelper.OnContactsListener contactsListener = new ContantsHelper.OnContactsListener() {
		@Override
		public void onUsersChanged(List<User> users, final boolean isnet) {
			// Reset here and recomputed by updateFriendCount once the data is applied.
			friendCount = 0;
			if(showHeader) {
				if(users != null && officialRooms != null && officialRooms.size() > 0) {
					// Old room entries are removed first so repeated callbacks never duplicate
					// them. For example, users [a,b] with rooms [r] become [r,a,b].
					users.removeAll(officialRooms);
				}

				if(officialLoaded == false) {
					loadOfficialRooms();
				}

				if (officialRooms != null && officialRooms.size() > 0) {
					if(users == null) {
						users = new ArrayList<User>();
					}
					users.addAll(0, officialRooms);
				}
			}
			// The adapter gets its own copy, independent of the helper's list. The UI work is
			// posted because this callback may arrive off the main thread.
			final List<User> displayList = new ArrayList<User>();
			displayList.addAll(users);

			ContactsFragment.this.postToMainLooper(new Runnable() {
				@Override
				public void run() {
					if (showHeader && emptyView4!=null ) {
						emptyView4.setVisibility(View.GONE);
					}

					if(displayList != null) {
						adapter.setData(displayList);
						adapter.notifyDataSetChanged();
					}
					stopRefreshing();
					updateFriendCount();
				}
			});
		}

		@Override
		public void onError() {
            // On failure the spinners stop and, when the header is shown, the empty view appears.
            // The friend count is recomputed only in select mode, where updateFriendCount itself
            // does nothing.
            ContactsFragment.this.postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    stopRefreshing();

                    if(selectMode){
                        updateFriendCount();
                    }

                    if (showHeader != false  && emptyView4!=null ) {
                        emptyView4.setVisibility(View.VISIBLE);
                    }
                }
            });
		}
	};

	View.OnClickListener headClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the head row index set in initHeadViews: 0 opens the check list, 1 the
			// recommendations and 2 game friends.
			int tag = (Integer) v.getTag();
			if (tag == 0) {
				Intent intent = new Intent(getActivity(),
						MineCheckUserActivity.class);
				startActivity(intent);
			} else if(tag == 1) { // 朋友推荐
				startActivity(new Intent(getActivity(), FriendsRecommendActivity.class));
			} else if(tag ==2) { // 游戏好友
				startActivity(new Intent(getActivity(), CFFriendsRActivity.class));
                MtaHelper.traceEvent("通讯录_游戏好友点击");
			}
		}
	};

	View.OnClickListener avatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row's uuid set in bindItem. This listener is attached only outside
			// select mode and not to userType 4 rows.
			String userUuid = (String) v.getTag();
			if (userUuid != null) {
				UserInfoActivity
						.startUserInfoByUuid(getActivity(), userUuid);
			}
		}
	};

    /**
     * Bottom bar items are uuids. Each is resolved from local data only, and the default icon is
     * set first so a recycled view never keeps a previous avatar.
     */
    static class SelectedUserAdapter extends ListAdapter<ViewUserHolder, String> {
		@Override
		public void bindView(ViewUserHolder holder, String uuid, int position) {
			User user = DataCenter.getInstance().getUser(uuid, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
			holder.avatarView.setImageResource(R.drawable.image_default_icon);
			if (user != null && !TextUtils.isEmpty(user.getHeadUrl(0))) {
				ImageLoader.getInstance().displayImage(user.getHeadUrl(0), holder.avatarView);
			}
		}
	}

	private Subscriber<CheckUserList> checkUserSubscriber = new Subscriber<CheckUserList>() {
		@Override
		public void onEvent(CheckUserList checkUserList) {
			updateCheckUnread(checkUserList);
		}
	};

    private Subscriber<RecommendQQList> recommendSubscriber = new Subscriber<RecommendQQList>() {
        @Override
        public void onEvent(RecommendQQList recommendQQList) {
            updateRecommendUnread(recommendQQList);
        }
    };

	private Subscriber<SNSFriendList> friendListSubscriber = new Subscriber<SNSFriendList>() {
		@Override
		public void onEvent(SNSFriendList friendList) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private Subscriber<MsgBoxEvent> msgBoxSubscriber = new Subscriber<MsgBoxEvent>() {
		@Override
		public void onEvent(MsgBoxEvent event) {
			// Only refreshes the stored lists. The badges change only through the CheckUserList
			// and RecommendQQList subscribers.
			reloadUserLists();
		}
	};

	public void reloadUserLists() {
		checkUserList = DataCenter.getInstance()
				.getCheckUserList(null);
        // Recommendations are fetched only for QQ accounts, matching the head row hidden in
        // initHeadViews.
        if(AuthorizeSession.getInstance().isQQAccount()) {
            recommendQQList = DataCenter.getInstance().getRecommendQQList(null);
        }
	}

	/**
	 * 抓好友用户头像类
	 *
	 */
	@ContentView(layoutId = R.layout.listitem_chat_user)
	public static class ViewUserHolder extends BaseViewHolder {
		@InjectView(viewId = R.id.iv_image)
		ImageView avatarView;
	}

    @ContentView(layoutId = R.layout.listitem_contact_item)
	public static class ViewHolder extends BaseViewHolder {
		@InjectView(viewId = R.id.content)
		ImageView avatarImage;
		@InjectView(viewId = R.id.contactitem_nick)
		TextView nickText;
		@InjectView(viewId = R.id.contactitem_catalog)
		TextView catalogText;
		@InjectView(viewId = R.id.contactitem_left_widget)
		RelativeLayout leftWidget;
		@InjectView(viewId = R.id.contactitem_select_cb)
		CheckBox selectCheckBox;
		@InjectView(viewId = R.id.contactitem_action_container)
		RelativeLayout actionContainer;

        @InjectView(viewId = R.id.contactitem_nick_level_icon)
        ImageView gradeIcon;

        @InjectView(viewId = R.id.content2)
        UserIconView userIconView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on return so that selection, names and avatars changed elsewhere show up.
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	private void notifyAdapterChanged() {
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Unsubscribing before super.onDestroy stops events from reaching a destroyed fragment.
		// Nulling the helper also makes any pending load in requestFriendList skip.
		NotificationCenter.getInstance().unsubscribe(CheckUserList.class, checkUserSubscriber);
		NotificationCenter.getInstance().unsubscribe(SNSFriendList.class, friendListSubscriber);
		NotificationCenter.getInstance().unsubscribe(MsgBoxEvent.class, msgBoxSubscriber);
		NotificationCenter.getInstance().unsubscribe(RecommendQQList.class, recommendSubscriber);
		if (contactsHelper != null) {
			contactsHelper.unregister();
			contactsHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * 是自己好友的用户列表
	 *
	 */
	class FriendListAdapter extends ListAdapter<ViewHolder, User> implements SectionIndexer {

		/**
		 * Rows are Users, including official rooms. The SectionIndexer methods use the first
		 * sort-letter character as the section key.
		 */
		@Override
		public void bindView(ViewHolder holder, User item, int position) {
			bindItem(holder, item, position);
		}
		
		@Override
		public User getItem(int position) {
			return getUser(position);
		}

		public User getUser(int position) {
			return super.getItem(position);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		private User getUserAt(int position) {
			return data.get(position);
		}

		/**
		 * A linear scan for the first row whose lowercased first sort letter equals section. For
		 * section 'b' and rows [a, b, b], it returns 1. It returns -1 when no row matches.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				User user = getUserAt(i);
				String sortStr = user.getSortLetters();
				char firstLetter = sortStr.toLowerCase().charAt(0);
				if (firstLetter == section) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the first sort-letter character's code unchanged, without lowercasing.
			return getUserAt(position).getSortLetters().charAt(0);
		}

		@Override
		public Object[] getSections() {
			return null;
		}

        /**
         * A row shows a catalog heading only when it is the first row of its section. userType 4
         * rows show their full sort text, while other rows show one uppercase letter, and an "@"
         * heading is hidden. The avatar is drawn by userIconView, with avatarImage kept invisible.
         * Both carry the uuid tag for avatarClickListener. In select mode the checkbox follows
         * isSelected, and permanent uuids are disabled.
         */
        public void bindItem(final ViewHolder holder, final User user, int position) {

            // 根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);

            // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                holder.catalogText.setVisibility(View.VISIBLE);
                String catalog = "" + user.getSortLetters().toUpperCase().charAt(0);
                if (user.userType == 4) {
                    holder.catalogText.setText(user.sortLetters);
                } else {
                    holder.catalogText.setText(catalog);
                }

                if(catalog.equals("@")) {
                    holder.catalogText.setVisibility(View.GONE);
                }
            } else {
                holder.catalogText.setVisibility(View.GONE);
            }

            holder.nickText.setText(user.getShowName());

            final String urlString = user.getGradeIconUrl();
            if (urlString != null) {
                holder.gradeIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(urlString, holder.gradeIcon);
            } else {
                holder.gradeIcon.setVisibility(View.GONE);
            }

            holder.userIconView.setDefaultCornerRadius(0);
            holder.avatarImage.setVisibility(View.INVISIBLE);
            holder.userIconView.setVisibility(View.VISIBLE);
            holder.userIconView.bindUser(user, user.getHeadUrl(0));
            holder.avatarImage.setTag(user.uuid);
            holder.userIconView.setTag(user.uuid);


            if(selectMode == false && user.userType != 4) {
                holder.avatarImage.setClickable(true);
                holder.avatarImage.setOnClickListener(avatarClickListener);
                holder.userIconView.setClickable(true);
                holder.userIconView.setOnClickListener(avatarClickListener);
            } else {
                holder.userIconView.setClickable(false);
                holder.avatarImage.setClickable(false);
            }

            holder.actionContainer.setVisibility(View.GONE);

            if (selectMode) {
                holder.leftWidget.setVisibility(View.VISIBLE);
                if (isPermanent(user.uuid)) {
                    holder.selectCheckBox.setEnabled(false);
                } else {
                    if (isSelected(user.uuid)) {
                        holder.selectCheckBox.setEnabled(true);
                        holder.selectCheckBox.setChecked(true);
                    } else {
                        holder.selectCheckBox.setEnabled(true);
                        holder.selectCheckBox.setChecked(false);
                    }
                }
            } else {
                holder.leftWidget.setVisibility(View.GONE);
            }
        }
    }

}
