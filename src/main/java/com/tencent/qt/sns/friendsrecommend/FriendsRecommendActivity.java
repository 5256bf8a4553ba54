/*
 * Lists recommended friends and lets the user send a friend request from each row. initData shows
 * whatever list DataCenter returns at once, together with a progress dialog. When dataListener
 * later gets a success state, it replaces the rows and asks GetClanNewFriendsRecProfile for clan
 * recommendations. A clan row is appended unless its uin is already in the main list. A delayed
 * handler message 1 ends the loading state if no clan result arrives within 5 seconds, and each
 * row's button follows its relation value.
 */
package com.tencent.qt.sns.friendsrecommend;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.SearchFriendActivity;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.CacheUser;
import com.tencent.qt.sns.datacenter.models.RecommendQQList;
import com.tencent.qt.sns.db.user.RecommendQQMessage;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.profile.FAreaNameManager;
import com.tencent.qt.sns.profile.SnsMemberFrofile;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.utils.TemplateRunnable;
import com.tencent.qtcf.common2.Utils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 推荐好友，来源包括QQ好友、CF好友和战队
 * 
 */
public class FriendsRecommendActivity extends TitleBarActivity {
	private QTListView listView;

	private RecommendAdapter adapter;

	/**
	 * Row whose add button was pressed last; the success callback in requestAddFriend reads it to
	 * set that row's relation to 2.
	 */
	private int selectedPosition;

	/**
	 * Mirrors the adapter's rows: refilled on each successful load and extended with new clan
	 * rows. markAllRead uses its size to decide whether to show the empty view.
	 */
	private List<RecommendQQMessage> recommendMessages = new ArrayList<RecommendQQMessage>();
	/**
	 * Latest list from DataCenter, used to skip duplicate clan rows and to mark everything read.
	 */
	private RecommendQQList recommendList;

	private GetClanNewFriendsRecProfile clanProfile ;

	private boolean canLoadMore = true;

	/**
	 * Message 1 acts as a loading timeout. loadMore and loadClanRecommendations schedule it 5000
	 * ms ahead, and the arrival of clan data removes it. If it fires, stopLoading ends the list's
	 * loading indicators and the dialog.
	 */
	private	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1){
				stopLoading();
			}

		}
	};


	/**
	 * Only load-more does work; refresh is a no-op, matching pull-to-refresh being disabled in
	 * initLayout.
	 */
	private QTListView.IXListViewListener loadMoreListener = new QTListView.IXListViewListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			TLog.log("recommend", "onLoadMore");
			loadMore();
		}
	};

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_friendsrecommend;
	}
	@Override
	protected void initContentView() {
		super.initContentView();

		this.clanProfile = new GetClanNewFriendsRecProfile();
		MtaHelper.traceEvent("好友推荐", (Properties) null);
	}

	@Override
	protected void initLayout(){
		super.initLayout();
		listView = (QTListView) findViewById(R.id.xList);
		// Both pull actions start disabled. Load-more is switched on later only while the clan
		// profile reports more pages.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(loadMoreListener);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	};

	@Override
	protected void initData() {
		super.initData();
		setTitle(getString(R.string.contact_recommend_friends));
		showEmptyHint("暂无适合推荐的好友~");
		showEmptyAction("邀请QQ好友加入",searchClickListener);
		adapter = new RecommendAdapter();
		listView.setAdapter(adapter);


		// The returned list may be null. It is shown immediately, and dataListener handles the
		// state reported later.
		recommendList = DataCenter.getInstance().getRecommendQQList(dataListener);

		recommendMessages.clear();
		if (recommendList != null) {
			recommendMessages.addAll(recommendList);
		}

		adapter.addData(recommendMessages);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Header views are subtracted to turn the list position into an adapter index. A
				// row with from 0 opens the profile by uuid alone; any other source also passes
				// the area id.
				RecommendQQMessage msg = adapter.getItem(position - listView.getHeaderViewsCount());
				if(msg.from == 0)  //qq
				{
					UserInfoActivity.startUserInfoByUuid(FriendsRecommendActivity.this, msg.uuid);
				}
				else
				{
					UserInfoActivity.startUserInfoByUuidLegacy(FriendsRecommendActivity.this, msg.uuid, msg.areaId, "好友推荐");
				}
			}});

		showProgressDialog();
	}

	DataCenter.DataListener dataListener = new DataCenter.DataListener() {

		@Override
		public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
			if(isFinishingOrDestroyed())
			{
				return ;
			}
			if(state == BaseCacheData.DataState.DataStateSUCCESS){
				if (data instanceof RecommendQQList) {
					recommendList = (RecommendQQList) data;
				}
				recommendMessages.clear();
				if (data != null) {
					// The cast requires successful data to be an ArrayList of messages. The
					// adapter's old rows are cleared before re-adding so they are not doubled.
					ArrayList<RecommendQQMessage> msgList = (ArrayList<RecommendQQMessage>) data;
					if (msgList != null && msgList.size() > 0){
						recommendMessages.addAll(msgList);
					}
				}
				if(adapter.getData()!=null){
					adapter.getData().clear();
				}
				adapter.addData(recommendMessages);

				// Clan rows are fetched only after the main list succeeds, so the duplicate check
				// runs against the fresh list.
				loadClanRecommendations();
			}
		}

		@Override
		public void onError(int errorType) {
			dismissProgressDialog();
			showEmptyView();
		}
	};

	/**
	 * Marks every item of recommendList read and redraws the list. The empty view appears only
	 * when no rows remain. recommendList must be non-null here.
	 */
	private void markAllRead() {
		recommendList.setAllRead();
		adapter.notifyDataSetChanged();

		if(recommendMessages.size() == 0){
			showEmptyView();
		}else{
			hideEmptyView();
		}
	}

	
	View.OnClickListener searchClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			startActivity(new Intent(FriendsRecommendActivity.this, SearchFriendActivity.class));
		}
	};

	/**
	 * Redraws once a loaded user has a non-empty name, so bindView can fill in that row's nickname
	 * and avatar.
	 */
	DataCenter.DataListener userDataListener = new DataCenter.DataListener() {

		@Override
		public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
			if (data instanceof CacheUser) {
				if (!TextUtils.isEmpty(((CacheUser) data).name))
					adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(int errorType) {
		}
	};


	/**
	 * Does nothing without a profile or when there are no further pages. Otherwise it requests the
	 * next page and restarts the 5-second timeout.
	 */
	private void loadMore() {
		if(this.clanProfile == null  || !this.clanProfile.hasMore()){
			return;
		}
		TLog.log("recommend","loadMore");
		canLoadMore = false;
		this.clanProfile.requestNextPage();

		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1,5000);
	}

	private void stopLoading() {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
		}
		this.dismissProgressDialog();
	}

	private void loadClanRecommendations(){

		try{
			TLog.log("recommend","loadClanRecFriend");
			// The result is posted to handler, so the rows and the list are changed on the thread
			// that created the handler.
			clanProfile.loadRecommendations(new GetClanNewFriendsRecProfile.OnDataListener() {
				@Override
				public void onDataReceived(int result, final List<RecommendQQMessage> list){
					handler.removeMessages(1);
					handler.post(new TemplateRunnable<List<RecommendQQMessage>>(list) {

						@Override
						protected void process(List<RecommendQQMessage> data) {

							if (data != null && data.size() > 0){
								clanProfile.saveTotalCount();
							}

							if (recommendMessages != null && data != null && data.size() >0 ){
								List<RecommendQQMessage> insertList = new ArrayList<RecommendQQMessage>();
								// Clan rows whose uin is already in recommendList are skipped. For
								// example, if it holds uin 100 and the page has 100 and 200, only
								// 200 is added to both recommendMessages and the adapter.
								for(RecommendQQMessage msg : data ){
									if (recommendList.findItem(msg.uin) == null){
										recommendMessages.add(msg);
										insertList.add(msg);
									}
								}
								adapter.addData(insertList);
							}


							dismissProgressDialog();
							if (listView != null){
								stopLoading();
								// Load-more stays enabled only while more pages exist, so the last
								// page turns it off.
								listView.setPullLoadEnable(clanProfile.hasMore());
							}
							FriendsRecommendActivity.this.markAllRead();
						}
					});
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}

		// The timeout is scheduled even if the request threw, so loading still ends after 5
		// seconds.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1,5000);

	}

	/**
	 * Sends a verify-type friend request; a null msg does nothing. On success the row at
	 * selectedPosition gets relation 2, which bindView shows as added. Errors in that update are
	 * printed.
	 */
	private void requestAddFriend(RecommendQQMessage msg)
	{
		if (msg != null) {
			
			RequestAddFriendAction.OnSuccessCallback callback = new RequestAddFriendAction.OnSuccessCallback(){
				@Override
				public void onSuccess() {
					try {
						RecommendQQMessage recommendQQMessage = adapter.getItem(selectedPosition);
						recommendQQMessage.relation = 2;
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}};
			new RequestAddFriendAction(this, msg.uuid, callback, SnsMemberFrofile.AddFriendType.BY_VERIFY).addFriend();
		}

	}

	private void onActionButtonClicked(int position, View v) {
		Utils2.noOp("FriendsRecommendActivity", "onActionButtonClicked: position=" + position);
		// The position is stored before the request so the asynchronous success callback knows
		// which row to update.
		selectedPosition = position;
		requestAddFriend(adapter.getItem(position));
	}
	
	
	private class RecommendAdapter extends ListAdapter<FriendRecommendViewHolder, RecommendQQMessage>	{

		@Override
		public void bindView(FriendRecommendViewHolder viewHolder,
				RecommendQQMessage data, int position) {
			User user = DataCenter.getInstance().getUser(data.uuid, userDataListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
            // The default icon is set first so a recycled row does not keep another user's avatar
            // while a new one loads or when there is no head URL.
            viewHolder.avatar.setImageResource(R.drawable.image_default_icon);
			if (user.getHeadUrl(0) != null && !user.getHeadUrl(0).equals("")) {
				ImageLoader.getInstance().displayImage(user.getHeadUrl(0), viewHolder.avatar);
			}
			if (user.name != null)
				viewHolder.nickName.setText(user.name);
			
			viewHolder.avatar.setTag(data.uuid);

            // 推荐来源
            FAreaNameManager fAreaNameManager = FAreaNameManager.getInstance();
            viewHolder.comeFrom.setVisibility(View.VISIBLE);
            // from 0 shows the QQ nickname, 1 shows the area and CF nickname, and 2 shows the area
            // and clan name; any other value hides the line.
            switch(data.from){
                case 0:
                    viewHolder.comeFrom.setText("来自QQ好友：(" + data.nickName + ")");
                    break;
                case 1:
                    viewHolder.comeFrom.setText("来自CF好友：(" + fAreaNameManager.getAreaName(data.areaId) + ":" + data.nickName + ")");
                    break;
                case 2:
                    viewHolder.comeFrom.setText("来自:" + fAreaNameManager.getAreaName(data.areaId) + "-" + data.clanName);
                    break;
                default:
                    viewHolder.comeFrom.setVisibility(View.GONE);
                    break;
            }

			// 加载按钮模式
			switch(data.relation)
			{
			// Relation 0 enables the add button. Relations 1 and 2 disable it and clear its
			// listener so a recycled button cannot send a second request.
			case 0:
				viewHolder.actionButton.setText("加好友");
				viewHolder.actionButton.setEnabled(true);
				viewHolder.actionButton.setOnClickListener(new PositionClickListener(position) {

					@Override
					protected void onItemAction(int position, View v) {
						onActionButtonClicked(position, v);
						MtaHelper.traceEvent("添加好友", (Properties) null);
						MtaHelper.traceEvent("好友推荐添加好友次数", (Properties) null);
					}
				});
				break; 
			case 1:
				viewHolder.actionButton.setText("待验证");
				viewHolder.actionButton.setOnClickListener(null);
				viewHolder.actionButton.setEnabled(false);
				break;
			case 2:
				viewHolder.actionButton.setText("已添加");
				viewHolder.actionButton.setOnClickListener(null);
				viewHolder.actionButton.setEnabled(false);
				break;
			}
		}
	}
	
	/**
	 * Captures the row position at bind time. onClick is final, so subclasses only supply
	 * onItemAction.
	 */
	private abstract class PositionClickListener implements View.OnClickListener {
		private int position;

		public PositionClickListener(int position) {
			this.position = position;
		}

		@Override
		public final void onClick(View v) {
			onItemAction(this.position, v);
		}

		/**
		 * 点击后回调
		 * 
		 * @param position
		 *            在数据中的索引号
		 * @param target
		 *            被点击的View
		 */
		protected abstract void onItemAction(int position, View target);
	}
	
	/**
	 * Row views of listitem_recommendfriend, each filled from the id in its InjectView annotation.
	 */
	@ContentView(layoutId = R.layout.listitem_recommendfriend)
	public static class FriendRecommendViewHolder extends BaseViewHolder
	{
		@InjectView(viewId = R.id.imageView1)
		ImageView avatar;
		@InjectView(viewId = R.id.nick_name)
		TextView nickName;
		@InjectView(viewId = R.id.comefrom)
		TextView comeFrom;
		@InjectView(viewId = R.id.button1)
		Button actionButton;
	}
}
