/*
 * Keeps the signed-in user's community friend list as a deduplicated list of uuids, cached in the
 * local friend table and refreshed page by page from the profile server. Every row goes under one
 * fixed area id, and the game type comes from the contact type. The network path runs
 * getFromNetWork, then parseFromNetWork, repeated while more pages remain; pages build up in a
 * temporary list and replace the visible list only on the last page. Removing a friend marks its
 * row with status 1 and asks the member-profile helper to delete it, and the delete callback drops
 * the row once the server confirms. Until then, each read from disk and each network fetch resends
 * the pending deletions.
 */
package com.tencent.qt.sns.datacenter.models;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.member.ContactType;
import com.tencent.qt.base.protocol.member.GetCommunityFriendListReq;
import com.tencent.qt.base.protocol.member.GetCommunityFriendListRsp;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.GameFriend;
import com.tencent.qt.sns.db.user.GameFriendDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qt.sns.profile.SnsMemberFrofile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class SNSFriendList extends ArrayList<String> implements BaseCacheData  {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Last state returned by parseFromNetWork; saveToDisk() checks it so that half-paged data is
	 * never written.
	 */
	private DataState mState;
	/**
	 * Paging cursor sent with each request: 0 starts a new listing, and the server's endindex
	 * moves it forward.
	 */
	private int startIndex = 0;
	/**
	 * Digest of the friend relation, sent to the server and stored beside the rows through
	 * setExtra.
	 */
	private String md5 = "";
	/**
	 * Pages gathered so far in the current paged load, kept apart from the visible list until the
	 * final page arrives.
	 */
	ArrayList<String> mTempFriendsList = new ArrayList<String>();
	/**
	 * Mirror of the list contents, used by add() to reject duplicates and by isContainUuid for
	 * fast lookup; every path that changes the list also updates this set.
	 */
	HashSet<String> mFriendsSet = new HashSet<String>();

	//此字段为区分不同好友经历例如QT/CF
	private int contactType = ContactType.ContactQTSns.getValue();
	transient SnsMemberFrofile mCSnsMemberFrofile;
	
	/**
	 * Area id (255) under which every row of this list is stored and looked up.
	 */
	static final int DEFAULT_SNS_AREAID = 0xff;
	
	public SNSFriendList(int capacity) {
		super(capacity);
		mCSnsMemberFrofile = new SnsMemberFrofile();
		// The listener field's initializer runs before this constructor body, so it is already set
		// when it is attached here.
		mCSnsMemberFrofile.setListener(mOnMemberProfileListener);
	}
	public SNSFriendList() {
		super();
		mCSnsMemberFrofile = new SnsMemberFrofile();
		mCSnsMemberFrofile.setListener(mOnMemberProfileListener);
	}
	
	transient SnsMemberFrofile.OnMemberProfileListener mOnMemberProfileListener = new SnsMemberFrofile.OnMemberProfileListener() {
		@Override
		public void onSubmitVerifyResult(final int areaId, final String uuid, String remark) {}

		@Override
		public void onMsgBoxLoaded(final int areaId, final List<SnsMemberFrofile.FriendCheckItem> msgs) {}
		
		@Override
		public void onDeleteSnsResult(final int areaId, final List<String> deletedList) {
			// Drops the stored rows of friends the server confirmed as deleted; the callback's
			// areaId is ignored in favour of the fixed area id.
			final GameFriendDao dao = (GameFriendDao) DataCenter.getInstance().getDaoFor(SNSFriendList.this);
			if (dao != null ) {
				for (String uuid : deletedList){
					GameFriend friend = dao.findFriend(uuid, DEFAULT_SNS_AREAID, getGameType());
					if (friend != null) {
						dao.deleteFriend(friend);
					}
				}
			}
		}

		@Override
		public void onAddSnsResult(final int areaId, final List<String> successList,
				final List<String> failList, boolean pushAdd) {}
	};
	
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	@Override
	public String getKey() {
		// The cache key is the contact type as a string, so each contact type keeps its own cached
		// list.
		return NumberUtils.integerToString(contactType);
	}

	@Override
	public void setKey(String key) {
		// An empty key falls back to the QT community contact type; any other key is parsed as an
		// integer.
		if (TextUtils.isEmpty(key)) {
			contactType = ContactType.ContactQTSns.getValue();
		} else {
			contactType = NumberUtils.parseIntSafe(key);
		}
	}

	/**
	 * Writes a single friend row with status left at its default; the delete before the insert
	 * stops the same uuid from being stored twice.
	 */
	public void saveToDisk(String uuid) {
		GameFriendDao dao = (GameFriendDao) DataCenter.getInstance().getDaoFor(this);
		if (dao != null) {
			GameFriend friend = new GameFriend();
			friend.areaId = DEFAULT_SNS_AREAID;
			friend.gameType = getGameType();
			friend.uuid = uuid;
			friend.dataType = 0 /* 基础数据 */;
			dao.deleteFriend(friend);
			friend.dataType = 0 /* 基础数据 */;
			dao.insertFriend(friend);
			dao.setExtra(DEFAULT_SNS_AREAID, getGameType(), md5);
		}
	}
	
	@Override
	public void saveToDisk() {
		// Skips the save while a paged load is unfinished, so partial pages never replace the
		// stored list.
		if (mState == DataState.DataStateNEEDMORE) {
			return;
		}
		GameFriendDao dao = (GameFriendDao) DataCenter.getInstance().getDaoFor(this);
		if (dao != null) {
			// Only rows with status 0 are replaced, so rows marked 1 (pending server deletion)
			// stay on disk.
			dao.deleteFriendsByGameAndStatus(DEFAULT_SNS_AREAID, getGameType() , 0);
			ArrayList<GameFriend> friends = new ArrayList<GameFriend> ();
			for (String uuid : this){
				GameFriend friend = new GameFriend();
				friend.areaId = DEFAULT_SNS_AREAID;
				friend.gameType = getGameType();
				friend.dataType = 0 /* 基础数据 */;
				friend.uuid = uuid;
				friends.add(friend);
			}
			dao.insertFriends(friends);
			dao.setExtra(DEFAULT_SNS_AREAID, getGameType(), md5 );
		}
	}

	@Override
	public DataState readFromDisk() {
		GameFriendDao dao = (GameFriendDao) DataCenter.getInstance().getDaoFor(this);
		if (dao == null) {
			return DataState.DataStateFAIL;
		}
		clear();
		mFriendsSet.clear();
		List<GameFriend> friends = dao.getFriendsByGame(DEFAULT_SNS_AREAID, getGameType());
		md5 = dao.getExtraByGame(DEFAULT_SNS_AREAID, getGameType());
		
		List<String> deletedUuid = new ArrayList<String>();
		for (GameFriend friend: friends) {
			// Status 0 rows are live friends; any other status marks a pending deletion, which is
			// sent to the server again instead of being shown.
			if (friend.status == 0) {
				this.add(friend.uuid);
			} else {
				deletedUuid.add(friend.uuid);
			}
		}
		if (deletedUuid.size() > 0) {
			mCSnsMemberFrofile.deleteFriends(deletedUuid);
		}
		return DataState.DataStateSUCCESS;
	}
	
	//区分两种好友类型
	private int getGameType() {
		// Contact type ContactSessMultiUser maps to game type 3; every other contact type maps to
		// 1.
		return (contactType == ContactType.ContactSessMultiUser.getValue()) ? 3 : 1;
	}

	/**
	 * Resends any pending deletions, then requests the page at startIndex. Returns -1 when no DAO
	 * exists, otherwise the value from sendRequest. If building the request throws, the error is
	 * logged and an empty payload is still sent.
	 */
	@Override
	public int getFromNetWork(MessageHandler handler, int type) {
		GameFriendDao dao = (GameFriendDao) DataCenter.getInstance().getDaoFor(this);
		if (dao == null) {
			return -1;
		}
		List<GameFriend> friends = dao.getFriendsByGameAndStatus(DEFAULT_SNS_AREAID, getGameType(), 1);
		if (friends != null && friends.size() > 0) {
			List<String> deletedList = new ArrayList<String>();
			for (GameFriend friend : friends) {
				deletedList.add(friend.uuid);
			}
			mCSnsMemberFrofile.deleteFriends(deletedList);
		}
		byte[] content = new byte[0];
		
		try {
			GetCommunityFriendListReq.Builder builder = new GetCommunityFriendListReq.Builder();
			builder.uuid(AuthorizeSession.getInstance().getSessionId());
			builder.clienttype(15);
			builder.contacttype(contactType);
			builder.startindex(startIndex);
			builder.openid(AuthorizeSession.getInstance().getTgpOpenid());
			if ((md5 == null) || (md5.equals(""))) {
				// An empty digest is replaced with a fixed non-empty fallback before it is sent.
				md5 = "FUGIHKHKJGA";
			}
			if (startIndex == 0) {
				// A request from index 0 starts a fresh load, so pages left from an earlier
				// unfinished load are discarded.
				mTempFriendsList.clear();
			}
			builder.relmdvalue(ByteStringUtils.encodeUtf8(md5));
			GetCommunityFriendListReq req = builder.build();
			content = req.toByteArray();
		} catch (Exception e) {
			TLog.logException(e);
		}
		return NetworkEngine.shareEngine().sendRequest(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue(),
				profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_FRIEND_LIST.getValue(), content, handler);
	}

	/**
	 * Example: with a page size of 50, the first reply has finishflag 0 and endindex 50, giving
	 * temp=page1, startIndex=50 and NEEDMORE. A final reply with finishflag 1 appends page 2,
	 * swaps the temp list in, resets startIndex to 0 and returns LOADING. Replies with a nonzero
	 * result, and parse errors, return FAIL.
	 */
	@Override
	public DataState parseFromNetWork(Message msg, int type) {
		try {
			GetCommunityFriendListRsp rsp = QTWire.getWire().parseFrom(msg.payload, GetCommunityFriendListRsp.class);
			int result = Wire.get(rsp.result, GetCommunityFriendListRsp.DEFAULT_RESULT);

			if (result == 0 && Wire.get(rsp.operstate, GetCommunityFriendListRsp.DEFAULT_OPERSTATE) == 0) {
				// 空结果集合
				mTempFriendsList.clear();
				startIndex = 0;
				mState = DataState.DataStateSUCCESS;
				return DataState.DataStateSUCCESS;
			} else if (result == 0 && Wire.get(rsp.finishflag, GetCommunityFriendListRsp.DEFAULT_FINISHFLAG) != 1) {
				// 还有后续
				List<String> uuidList = Wire.get(rsp.uuid_list, GetCommunityFriendListRsp.DEFAULT_UUID_LIST);
				if (startIndex == 0) {
					// The digest is taken from the first page only, and later intermediate pages
					// keep it.
					md5 = Wire.get(rsp.relmdvalue, GetCommunityFriendListRsp.DEFAULT_RELMDVALUE).utf8();
					mTempFriendsList.clear();
				}
				mTempFriendsList.addAll(uuidList);
				startIndex = Wire.get(rsp.endindex, GetCommunityFriendListRsp.DEFAULT_ENDINDEX);
				mState = DataState.DataStateNEEDMORE;
				return DataState.DataStateNEEDMORE;
			} else if (result == 0 && Wire.get(rsp.finishflag, GetCommunityFriendListRsp.DEFAULT_FINISHFLAG) == 1) {
				// 最后一页数据
				List<String> uuidList = Wire.get(rsp.uuid_list, GetCommunityFriendListRsp.DEFAULT_UUID_LIST);

				Wire.get(rsp.endindex, GetCommunityFriendListRsp.DEFAULT_ENDINDEX);
				startIndex = 0;
				md5 = Wire.get(rsp.relmdvalue, GetCommunityFriendListRsp.DEFAULT_RELMDVALUE).utf8();
				// On a single-page load the temp list is already empty, because getFromNetWork
				// cleared it when startIndex was 0.
				mTempFriendsList.addAll(uuidList);
				onFinishLoadList();
				mState = DataState.DataStateLOADING;
				return DataState.DataStateLOADING;
			} else {
				mState = DataState.DataStateFAIL;
				return DataState.DataStateFAIL;
			}
		} catch (Exception e) {
			TLog.logException(e);
		}
		return DataState.DataStateFAIL;
	}

	private  void onFinishLoadList() {
		if (mTempFriendsList != null) {
			// The set is cleared together with the list; otherwise add() would reject every uuid
			// as a duplicate.
			clear();
			mFriendsSet.clear();
			 addAll(mTempFriendsList);
			 mFriendsSet.addAll(this);
			 mTempFriendsList.clear();
		}
	}
	
	@Override
	public void onTimeOut() {
	}

	@Override
	public boolean isDataValid() {
		// Reports the cached list as never valid.
		return false;
	}
	
	/**
	 * Adds one friend locally, persists just that row and notifies observers; a uuid already in
	 * the list is ignored without notifying.
	 */
	public void addUser(String uuid) {
		if (!this.contains(uuid)) {
			add(uuid);
			saveToDisk(uuid);
			DataCenter.getInstance().notifyDataState(this, DataState.DataStateLOADING);
		}
	}

	public void addUserList(List<String> uuidList) {
		for (String uuid : uuidList) {
			if (!this.contains(uuid)) {
				add(uuid);
				saveToDisk(uuid);
			}
		}
		// Observers are notified even when every uuid was already present.
		DataCenter.getInstance().notifyDataState(this, DataState.DataStateLOADING);
	}
	public void reload() {
        DataCenter.getInstance().getFriendsSummary(null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
	}

	/**
	 * Deletes the rows outright, without marking them or calling the server, then rewrites the
	 * remaining status 0 rows.
	 */
	public void removeUserListFromLocal(List<String> uuidList) {
		List<String> removeList = new ArrayList<String>();
		GameFriendDao dao = (GameFriendDao) DataCenter.getInstance().getDaoFor(this);
		if (dao != null) {
			for (String uuid : uuidList) {
				if (contains(uuid)) {
					removeList.add(uuid);
					GameFriend friend = dao.findFriend(uuid, DEFAULT_SNS_AREAID, getGameType());
					if (friend != null) {
						dao.deleteFriend(friend);
					}
				}
			}
			if (removeList.size() > 0) {
				removeAll(removeList);
				mFriendsSet.removeAll(removeList);
				saveToDisk();
				DataCenter.getInstance().notifyDataState(this, DataState.DataStateLOADING);
			}
		}
	}
	/**
	 * Unlike removeUserListFromLocal, rows are kept with status 1 until the server confirms the
	 * deletion. The delete request covers the whole input list, including uuids not in the local
	 * list.
	 */
	public void removeUserList(List<String> uuidList) {
		List<String> removeList = new ArrayList<String>();
		GameFriendDao dao = (GameFriendDao) DataCenter.getInstance().getDaoFor(this);
		if (dao != null) {
			for (String uuid : uuidList) {
				if (contains(uuid)) {
					removeList.add(uuid);
					
					GameFriend friend = dao.findFriend(uuid, DEFAULT_SNS_AREAID, getGameType());
					if (friend != null) {
						friend.status = 1;
						dao.updateFriend(friend);
					}
				}
			}
			if (removeList.size() > 0) {
				removeAll(removeList);
				mFriendsSet.removeAll(removeList);
				saveToDisk();
				DataCenter.getInstance().notifyDataState(this, DataState.DataStateLOADING);
			}
			mCSnsMemberFrofile.deleteFriends(uuidList);
		}
	}
	
	/**
	 * Rejects a uuid already in the set and returns false; otherwise it adds the uuid to both the
	 * set and the list.
	 */
	@Override
	public boolean add(String object) {
		if (mFriendsSet.contains(object)){
			return false;
		}else{
			mFriendsSet.add(object);
			return super.add(object);
		}
	}

    /**
     * Returns true only if every element was newly added. For example, adding [a, b] when a is
     * already present adds b but returns false.
     */
    @Override
    public boolean addAll(Collection<? extends String> collection) {
        boolean ret = true;
        for(String object : collection) {
            ret &= add(object);
        }
        return ret;
    }

    public boolean isContainUuid(String uuid) {
		return  mFriendsSet.contains(uuid);
	}

	/**
	 * Reads the locally cached list through DataCenter and checks membership through the set.
	 */
	public static boolean checkIsFriend(String uuid) {
        SNSFriendList mSNSFriends = (SNSFriendList) DataCenter.getInstance().getFriendsSummary(
                null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
        return mSNSFriends.isContainUuid(uuid);
	}
}
