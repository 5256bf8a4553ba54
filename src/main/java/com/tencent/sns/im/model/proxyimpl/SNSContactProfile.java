/*
 * Supplies SNS friend and group contacts to the IM layer and runs friend actions. loadContacts
 * starts an asynchronous chain: loadRelationPage pages through the relation list by start index,
 * collecting uuids in pendingUuids. loadDetails then hands them to a session or profile loader,
 * whose results gather in loadedContacts through profileCallback and reach listCallback. An md5 of
 * the list is cached per type and session key and sent with each page request, and a reply without
 * changes ends the load early. loadStatus, nextIndex and both lists are shared by these callbacks,
 * and userId and targetUuid must be set before loadContacts because they go into every page
 * request.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.latte.im.LMValueCallBack;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContactListValueCallback;
import com.tencent.latte.im.contact.LMContactListener;
import com.tencent.latte.im.contact.LMContactProfile;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.profile.SnsMemberFrofile;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.IMUtils;
import com.tencent.sns.im.model.proto.SNSGetRelationProtocol;
import com.tencent.sns.im.model.proto.SNSProfileProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;

public class SNSContactProfile extends LMContactProfile<SNSContact>
{
	/**
	 * An ordinal of ContactMapType; it chooses the loader in loadDetails, the relation type in
	 * page requests and part of the md5 cache key.
	 */
	public int contactType;
	// 上次缓存的关系列表md5
	public String lastMd5;
	/**
	 * The md5 from the latest relation reply; it is written to the cache only after a complete
	 * detail load.
	 */
	public String newMd5;
	public String userId;
	public String targetUuid;
	
	/**
	 * Start index of the next relation page; reset to 0 when a pass starts or ends.
	 */
	private int nextIndex = 0;
	private List<String> pendingUuids = new ArrayList<String>();
	private List<SNSContact> loadedContacts = new ArrayList<SNSContact>();
	/**
	 * Guards loadContacts: a new load starts only from Load_Ready or Load_Finished.
	 */
	private LoadStatus loadStatus = LoadStatus.Load_Ready;
	private String sessionKey;
	private LMContactListValueCallback<SNSContact> listCallback;
	/**
	 * Set only for friend loads, and read in profileCallback to top up loadedContacts.
	 */
	private SNSProfileLoader profileLoader;
	private SNSProfileLoader.ProfileCallback<SNSContact> profileCallback = new SNSProfileLoader.ProfileCallback<SNSContact>(){

		// May be called several times: each batch is appended, and only the call with isComplete
		// true finishes the load and notifies listCallback.
		@Override
		public void onSuccess(List<SNSContact> profiles, boolean isComplete) {
			TLog.i("SNSContactProfile", " SNSProfileLoader onSuccess isComplete:"+isComplete);
			if(!CollectionUtils.isEmpty(profiles)){
				TLog.i("SNSContactProfile", " SNSProfileLoader onSuccess profiles size:"+profiles.size());
				TLog.d("SNSContactProfile", " SNSProfileLoader onSuccess profiles:"+profiles.toString());
				loadedContacts.addAll(profiles);
			}
			if(isComplete){
				loadStatus = LoadStatus.Load_Finished;
				// 加载器结果数量与uuid数量不一致时补充加入
				if(profileLoader != null && !CollectionUtils.isEmpty(profileLoader.getContacts()) && profileLoader.getContacts().size() != pendingUuids.size()){
					loadedContacts.addAll(profileLoader.getContacts());
				}
				if(listCallback != null){
					listCallback.onContactsChanged(loadedContacts, sessionKey, true);
				}
				// The md5 is saved only when every uuid yielded a contact, e.g. 40 uuids and 40
				// contacts; with 38 the old md5 stays cached, so the next load sends it again.
				if(loadedContacts.size() == pendingUuids.size()){
					if(!TextUtils.isEmpty(newMd5) && !newMd5.equals(lastMd5)){
						LatteIM.getInstance().putCacheValue("SNSContactProfile_md5_" + contactType + "_" + sessionKey, newMd5);
					}
				}
			}
		}

		@Override
		public void onFailure(int errorCode) {
			// A failed detail load still marks the load finished, so loadContacts can be called
			// again.
			loadStatus = LoadStatus.Load_Finished;
			if(listCallback != null){
				listCallback.onError(errorCode, "");
			}
		}};
	public SNSContactProfile(int contactType)
	{
		this.contactType = contactType;
		// init runs inside the constructor, before any subclass field initializers, so an override
		// can't rely on those fields.
		init();
	}
	
	protected void init()
	{
	}
	
	/**
	 * Sends a friend request for openId, using extrs[0], if given, as the verification message via
	 * toString. On result 0 the listener's onNotify gets the first id from the normal list (or an
	 * empty string) and whether any id needs checking; on failure it gets null and two false
	 * flags.
	 */
	@Override
	public void fetchContacts(final int type, String openId, final LMContactListener listener,
			Object... extrs) {
		SnsMemberFrofile snsProfile = new SnsMemberFrofile();
		snsProfile.setListener(new SnsMemberFrofile.OnMemberProfileListener() {
			
			@Override
			public void onMsgBoxLoaded(int result, List<SnsMemberFrofile.FriendCheckItem> contacts) {}
			
			@Override
			public void onSubmitVerifyResult(int result, String uuid, String openId) {}
			
			@Override
			public void onAddSnsResult(int result, List<String> normal,
					List<String> needCheck, boolean isTooMany) {
				if(result==0){
					String namespace = normal.size()>0?normal.get(0):"";
					if(listener!=null){
						listener.onNotify(result, namespace, needCheck.size()>0 ,isTooMany);
					}
				}else{
					if(listener!=null){
						listener.onNotify(result, null, false ,false);
					}
				}
			}
			
			@Override
			public void onDeleteSnsResult(int result, List<String> success) {
			}
		});
		
		String verifyMsg = "";
		if(extrs!=null && extrs.length>0)
		{
		    Object msg = extrs[0];
			verifyMsg =msg==null?"": msg.toString();
		}
		if(TextUtils.isEmpty(verifyMsg))
		{
			snsProfile.addFriend(openId, null);
		}
		else
		{
			snsProfile.addFriendWithVerify(openId,verifyMsg, null);
		}
		
	}
	
	/**
	 * A call made while a load is Loading or NeedMore is only logged, and its callback is never
	 * invoked. Otherwise the previous results are cleared and paging restarts from index 0.
	 */
	@Override
	public void loadContacts(int type, String sessionKey,
			LMContactListValueCallback<SNSContact> callback) {
	    if (loadStatus != LoadStatus.Load_Ready && loadStatus != LoadStatus.Load_Finished)
        {
            TLog.e("SNSContactProfile", "wrong loading status:" + loadStatus);
        }
        else
        {
        	// The cached md5 is read here under the type argument but saved in profileCallback
        	// under contactType, so the two keys agree only when type equals contactType.
        	String cacheKey = "SNSContactProfile_md5_" + type + "_" + sessionKey;
        	lastMd5 = LatteIM.getInstance().getCacheValue(cacheKey);
            this.sessionKey = sessionKey;
            loadStatus = LoadStatus.Load_Loading;
            loadedContacts.clear();
            this.listCallback = callback;
            loadRelationPage(false);
        }
	}
	
	/**
	 * Deletes the given friend ids; the listener receives the result with the deleted ids passed
	 * through transID, plus the caller's openId and type.
	 */
	@Override
	public void fetchContactsByIds(final int type, List<String> ids,final String openId,final LMContactListener listener) {
        SnsMemberFrofile snsProfile = new SnsMemberFrofile();
        snsProfile.setListener(new SnsMemberFrofile.OnMemberProfileListener() {
            
            @Override
            public void onMsgBoxLoaded(int result, List<SnsMemberFrofile.FriendCheckItem> contacts) {}
            
            @Override
            public void onSubmitVerifyResult(int result, String uuid, String openId) {}
            
            @Override
            public void onAddSnsResult(int result, List<String> normal,
                    List<String> needCheck, boolean isTooMany) {
            }
            
            @Override
            public void onDeleteSnsResult(int result, List<String> success) {
                // The stored friend rows are keyed by the ids' transID.
                List<String> ids = new ArrayList<String>();
                for (String id : success) {
                    ids.add(SNSContact.transID(id));
                }
                listener.onListChanged(result, ids, openId, type);
            }
        });
        
        snsProfile.deleteFriends(ids);
	}
	
	/**
	 * Submits an accepting verify result for query with verifyInfo. A -1 returned at once is
	 * reported synchronously with the transID of query; otherwise the outcome arrives in
	 * onSubmitVerifyResult, which hashes the reply's uuid and the captured openId.
	 */
	@Override
	public void searchContacts(final int type, final String query,final String openId,final String verifyInfo,final LMContactListener listener) {
	    SnsMemberFrofile snsProfile = new SnsMemberFrofile();
        snsProfile.setListener(new SnsMemberFrofile.OnMemberProfileListener() {
            
            @Override
            public void onMsgBoxLoaded(int result, List<SnsMemberFrofile.FriendCheckItem> contacts) {}
            
            @Override
            public void onSubmitVerifyResult(int result, String uuid, String otherId) {
                listener.onChanged(SNSContact.transID(uuid), SNSContact.transID(openId), result);
            }
            
            @Override
            public void onAddSnsResult(int result, List<String> normal,
                    List<String> needCheck, boolean isTooMany) {
            }
            
            @Override
            public void onDeleteSnsResult(int result, List<String> success) {}
        });
        
        int result = snsProfile.submitVerifyResult(true, openId, query, verifyInfo);
        if(result==-1){
        	listener.onChanged(SNSContact.transID(query), SNSContact.transID(openId), -1);
        }
	}
	
	/**
	 * Requests one profile by uuid and passes the first returned user to callback; a reply with no
	 * users calls neither onResult nor onError.
	 */
	@Override
	public void getContact(String uuid, final LMValueCallBack<SNSContact> callback) {
		List<String> uuidlist = new ArrayList<String>();
		uuidlist.add(uuid);
		SNSProfileProtocol protocol = new SNSProfileProtocol();
		SNSProfileProtocol.Param param = new SNSProfileProtocol.Param();
		param.uuidList = uuidlist;
		protocol.request(param, new ProtocolCallback<SNSProfileProtocol.Result>() {

			@Override
			public void onSuccess(SNSProfileProtocol.Result data) {
				if(data.users!=null && data.users.size()>0){
					callback.onResult(data.users.get(0));
				}
			}

			@Override
			public void onFailure(int errCode, String msg) {
				callback.onError(errCode, msg);
			}
		} , false);
	}
	
	/**
	 * A false hasMore starts a fresh pass, while true continues from nextIndex and keeps the uuids
	 * already collected.
	 */
	private void loadRelationPage(boolean hasMore)
	{
		if (!hasMore)
        {
            nextIndex = 0;
            pendingUuids.clear();
        }
		
		// An empty or missing cached md5 is sent as a single space.
		if(TextUtils.isEmpty(lastMd5)){
			lastMd5 = " ";
		}
        SNSGetRelationProtocol protocol = new SNSGetRelationProtocol();
        SNSGetRelationProtocol.Param param = new SNSGetRelationProtocol.Param();
        param.userId = userId;
        param.openId = targetUuid;
        param.type = IMUtils.mapToContactType(contactType);
        param.md5 = lastMd5;
        param.startIdx = nextIndex;
        protocol.request(param, new ProtocolCallback<SNSGetRelationProtocol.Result>(){

			@Override
			public void onSuccess(SNSGetRelationProtocol.Result data) {
				TLog.i("SNSContactProfile", "SNSGetRelationProtocol onSuccess md5:"+data.md5+";finished:"+data.finished+";hasChange:"+data.hasChange);
				newMd5 = data.md5;
				// An unchanged list ends the pass with an empty list and the changed flag false,
				// without loading any details.
				if(!data.hasChange){
					nextIndex = 0;
					loadStatus = LoadStatus.Load_Finished;
					if(listCallback != null)
					{
						listCallback.onContactsChanged(new ArrayList<SNSContact>(), sessionKey, false);
					}
				}
				else if (data.finished != 1 && data.uuidList.size() != 0)
				{
					// For more pages, the next request starts at the server's endIdx (a page
					// ending at 50 makes the next one start at 50), recursing until a final or
					// empty page arrives.
					nextIndex = data.endIdx;
					pendingUuids.addAll(data.uuidList);
					loadRelationPage(true);
				}
				else if(data.finished == 1  || data.uuidList.size() == 0){
					nextIndex = 0;
					// Details are requested only when this last page itself has uuids, and then
					// the whole accumulated pendingUuids list is loaded; an empty last page
					// reports loadedContacts as it stands.
					if(data.uuidList.size() > 0){
						pendingUuids.addAll(data.uuidList);
						loadStatus = LoadStatus.Load_NeedMore;
						loadDetails(pendingUuids);						
					}else{
						loadStatus = LoadStatus.Load_Finished;
						if(listCallback != null)
						{
							listCallback.onContactsChanged(loadedContacts, sessionKey, true);
						}
					}
					TLog.i("SNSContactProfile", "contacts list load finished, total size:" + pendingUuids.size());
				}
				
			}

			@Override
			public void onFailure(int errCode, String msg) {
				// Reset to Ready rather than Finished; both states let loadContacts start again.
				loadStatus = LoadStatus.Load_Ready;
				if(listCallback != null)
				{
					listCallback.onError(errCode, msg);
				}
			}
		});
	}
	
	private void loadDetails(List<String> uuids)
	{
		TLog.i("SNSContactProfile", " loadDetails uuids size:"+uuids.size());
		// Group contacts go through SNSSessionLoader with details, and friends through
		// SNSProfileLoader, which is kept in profileLoader for profileCallback; any other
		// contactType starts no detail load.
		if(contactType == ContactMapType.appGroup.ordinal()){
			new SNSSessionLoader().setIncludeDetail(true).loadProfiles(uuids, profileCallback);
		}
		else if(contactType == ContactMapType.appSnsFriend.ordinal()){
			profileLoader = new SNSProfileLoader();
			profileLoader.loadProfiles(uuids, profileCallback);
		}
	}
	
}
