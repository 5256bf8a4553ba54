/*
 * Fetches, posts, likes and reports comments for one target id over HTTP, running each request on
 * the shared thread pool. Reads go through requestUrl and loadUrl, whose downloader can hand back
 * a cached body before the network one; both reach onResponse. onResponse parses the body and
 * fills shared state: the comment count, the current page, the hot list and the parent comments in
 * commentMap. For network pages it first loads writer profiles through fillUserInfo and only then
 * calls the listener. Writes go through sendRequest, and CommentUploadListener passes the answer
 * to onCommentResult, which builds latestComment or maps the error code to a message.
 */
package com.tencent.qt.sns.activity.info.comment;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.uploader.Uploader;
import com.tencent.qt.alg.crypto.Md5Util;
import com.tencent.qt.alg.util.CollectionUtil;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.base.util.text.StringUtil;
import com.tencent.qt.sns.activity.info.comment.commentInfo.CommentInfo;
import com.tencent.qt.sns.activity.info.comment.commentInfo.CommentPage;
import com.tencent.qt.sns.activity.info.competitions.topic.TopicUrlUtil;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.comment.CommentUpDb;
import com.tencent.qt.sns.db.user.User;
import com.tencent.common.thread.ThreadPool;
import com.tencent.qt.sns.activity.main.UsersLoadHelper;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one comment view. Read results update no state and fire no callback unless a
 * listener is set before the call.
 */
public class CommentLoader
{
	/**
	 * Parent comments keyed by id, filled by both page parsers and never cleared here.
	 * fillUserInfo looks up each comment's parent in it, so parsing must come before profile
	 * filling.
	 */
	private HashMap<String, CommentInfo> commentMap;
	/**
	 * Read only from the local data center when the loader is built. It supplies gender, name and
	 * head for the comments this user posts, and the nickname for reportComment.
	 */
	private User currentUser;
	private String targetId;
	/**
	 * Replaced by each timeline or user-comment response. It is null after clearCommentPage or
	 * after a parse that threw.
	 */
	private CommentPage commentPage;
	/**
	 * Cleared and refilled in place, never reassigned, so a list taken from getHotCommentList sees
	 * later updates.
	 */
	List<CommentInfo> hotCommentList;

	/**
	 * Created on first use and kept for later reportComment calls. Post, reply and report-against
	 * requests instead ask the factory for an uploader each time.
	 */
	private Uploader reportUploader;
	
	/**
	 * Server codes matched by getErrorMessage. The report codes are public and static so callers
	 * can compare a response code with them, and any other nonzero code falls back to
	 * operationFailedMsg.
	 */
	private int tooFrequentCode = 12;
	public String tooFrequentMsg = "操作太频繁，先休息下吧";
	private int duplicateContentCode = 14;
	public String duplicateContentMsg = "发表内容重复，请重新编辑";
	public static String reportSuccessMsg = "举报成功！";
	public static int reportSubmittedCode = 22;
	public String reportSubmittedMsg = "您的举报已提交";
	public static int selfReportCode = 19;
	public String selfReportMsg = "不能举报自己！";
	public static int alreadyReportedCode = 21;
	public String alreadyReportedMsg = "已经举报过了！";
	String sendFailedMsg = "发送失败";
	String replyFailedMsg = "回复失败";
	private String operationFailedMsg = "操作失败";
	/**
	 * Sent as reqnum by the hot, timeline and user-comment queries.
	 */
	private int pageSize = 10;
	CommentListener listener;
	/**
	 * Kept as the string the parser returns, and stays "0" until a count response succeeds.
	 */
	private String commentNum = "0";
	private String lastMsgId = "0"; // 用户评论消息加载最后消息ID
	/**
	 * lastMsgId and retrievedCount are reset when a first page of user comments is requested and
	 * advanced by parseUserCommentPage; hasNext is derived from them.
	 */
	private int retrievedCount = 0; // 已抓取数量

	/**
	 * With this constructor targetId and hotCommentList stay null, so it fits calls that use
	 * neither, such as fetchUserComments and reportComment.
	 */
	public CommentLoader()
	{
		commentMap = new HashMap();
		currentUser = DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getUuid(), null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
		// Keyed by the account uin. The page parsers ask it for each comment's isUp flag.
		commentDb = new CommentUpDb(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
	}

	public CommentLoader(String targetId)
	{
		this.targetId = targetId;
		commentMap = new HashMap();
		hotCommentList = new ArrayList();
		currentUser = DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getUuid(), null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
		commentDb = new CommentUpDb(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
	}

	/**
	 * Null from the moment a post or reply starts until its success body is parsed, so read it in
	 * onSuccess.
	 */
	public CommentInfo getLatestComment()
	{
		return this.latestComment;
	}
	
	/**
	 * Each field holds only the most recent downloader or uploader; starting a new request
	 * overwrites it while earlier ones keep running.
	 */
	Downloader downloader;
	Uploader uploader;
	private CommentUpDb commentDb;
	private CommentInfo latestComment;

	public String getCommentNum()
	{
		return this.commentNum;
	}

	public void clearCommentPage()
	{
		this.commentPage = null;
	}

	public void setListener(CommentListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Only parent comments are cached, so an id never seen in a parentinfo block returns null.
	 */
	public CommentInfo getCachedComment(String id)
	{
		return this.commentMap.get(id);
	}

	/**
	 * Returns the live map, so later parses show up in it.
	 */
	public HashMap<String, CommentInfo> getCommentMap()
	{
		return this.commentMap;
	}

	public CommentPage getCommentPage()
	{
		return this.commentPage;
	}
	
	public List<CommentInfo> getHotCommentList()
	{
		return this.hotCommentList;
	}

	/**
	 * Sent as a plain fetch without refresh, so a cached body can also reach onResponse;
	 * ZAN_COMMENT has no branch there and ends in the generic onSuccess. The like is not written
	 * to commentDb here.
	 */
	public void likeComment(CommentInfo info)
	{
		String url = String.format("http://post.comments.example/article/comment/up/to/%s?targetid=%s&source=%d", new Object[] {
				info.id, this.targetId, Integer.valueOf(29) });
		requestUrl(url, CommentTaskType.ZAN_COMMENT, false);
	}

	/**
	 * Clearing latestComment first means a listener never sees the comment of an earlier post.
	 */
	public void postComment(String content, String coralCookie, String accountMetaData)
	{
		this.latestComment = null;
		sendRequest("http://post.comments.example/article/comment", CommentTaskType.POST_COMMENT_CONTEN, this.targetId, content, null, coralCookie, accountMetaData);
	}

	/**
	 * A null target comment sends nothing and fires no callback.
	 */
	public void replyComment(String content, CommentInfo to, String coralCookie, String accountMetaData)
	{
		if (to != null)
		{
			this.latestComment = null;
			sendRequest(String.format("http://post.comments.example/article/comment/to/%s", new Object[] { to.id }), CommentTaskType.REPLY_COMMENT, this.targetId, content, to, coralCookie,
					accountMetaData);
		}
	}

	/**
	 * Checks the network itself and then calls loadUrl directly, so a count request is never a
	 * refresh; the result lands in commentNum.
	 */
	public void fetchCommentNum()
	{
		if (checkNetworkAvailable(CommentTaskType.GET_COMMENT_NUM))
		{
			String url = String.format("http://read.comments.example/article/batchcommentnum?targetid[]=%s&source=%d", new Object[] { this.targetId, Integer.valueOf(29) });
			loadUrl(false, url, CommentTaskType.GET_COMMENT_NUM);
		}
	}

	/**
	 * Always asks for pageSize hot comments, with no paging id.
	 */
	public void fetchHotComments(boolean needRefresh)
	{
		com.tencent.common.log.TLog.d("CommentLoader", "getHotCommentList");
		String url = String.format("http://read.comments.example/article/%s/hotcomment?reqnum=%d&source=%d", new Object[] { this.targetId, Integer.valueOf(this.pageSize),
				Integer.valueOf(29) });
		requestUrl(url, CommentTaskType.GET_HOT_COMMENT_CONTENT, needRefresh);
	}

	/**
	 * For the next page pass the lastId of the current commentPage; the newest page is fetched
	 * with whatever start id the caller chooses.
	 */
	public void fetchNewestComments(String lastId, boolean needRefresh)
	{
		com.tencent.common.log.TLog.d("CommentLoader", "getNewestCommentList");
		String url = String.format("http://read.comments.example/article/%s/comment/timeline?delflag=1&lastid=%s&reqnum=%d&tlpcnt=1&source=%d", new Object[] {
				this.targetId, lastId, Integer.valueOf(this.pageSize), Integer.valueOf(29) });
		requestUrl(url, CommentTaskType.GET_COMMENT_CONTENT_TIME_LINE, needRefresh);
	}
	
	/**
	 * pageflag 0 starts over from msgid "0" with the counters reset; pageflag 1 continues from the
	 * lastMsgId stored by the previous parse. Example: first page returns last "m10" and retnum
	 * 10, so the next call sends msgid=m10&pageflag=1.
	 */
	public void fetchUserComments(boolean needRefresh, boolean isNextPage)
	{
		com.tencent.common.log.TLog.d("CommentLoader", "queryUserComments");

		int pageFlag = 1;
		if (!isNextPage)
		{
			this.lastMsgId = "0";
			this.retrievedCount = 0;
			pageFlag = 0;
		}
		String url = String.format("http://read.comments.example/user/0/msg?msgid=%s&pageflag=%d&reqnum=%d&source=%d", new Object[] {
				this.lastMsgId, Integer.valueOf(pageFlag), Integer.valueOf(this.pageSize), Integer.valueOf(29) });
		requestUrl(url, CommentTaskType.GET_USER_COMMENT, needRefresh);
	}

	/**
	 * Offline, the listener gets onError with the network message and the caller stops; online it
	 * returns true without a callback.
	 */
	private boolean checkNetworkAvailable(CommentTaskType type)
	{
		boolean result = true;
		if (NetworkHelper.sharedHelper().getNetworkStatus().equals(NetworkHelper.NetworkStatus.NetworkNotReachable))
		{
			CommentResponse response = new CommentResponse();
			response.message = "网络连接异常\n请检查网络状态";
			if (this.listener != null)
			{
				this.listener.onError(type, response);
			}
			result = false;
		}
		return result;
	}

	/**
	 * getValue gives 1 to 8 in declaration order; this class compares the constants themselves,
	 * not their numbers.
	 */
	public static enum CommentTaskType
	{
		GET_COMMENT_NUM(1), POST_COMMENT_CONTEN(2), GET_COMMENT_CONTENT_TIME_LINE(3), ZAN_COMMENT(4), 
		GET_HOT_COMMENT_CONTENT(5),INFORMAGAINST(6),REPLY_COMMENT(7),GET_USER_COMMENT(8);

		private final int mvalue;

		private CommentTaskType(int value)
		{
			mvalue = value;
		}

		public int getValue()
		{
			return mvalue;
		}
	}

	public static enum CommentTargetType
	{
		COMMENT_PICTURE("pic"), COMMENT_VIDEO("video"), COMMENT_NEWS("news"),COMMENT_ALBUM("album"),COMMENT_WEAPON("weapon"), COMMENT_UNKNOWN("unknown");

		private final String mValue;

		private CommentTargetType(String value)
		{
			this.mValue = value;
		}

		public String getValue()
		{
			return this.mValue;
		}
	}

	/**
	 * from is "from_net" or "from_local" for fetches and null for uploads. onError may get a
	 * response with no message, or a null response when an upload answer can't be parsed.
	 */
	public static abstract interface CommentListener
	{
		public abstract void onSuccess(CommentTaskType type, String from);

		public abstract void onError(CommentTaskType type, CommentResponse response);
	}
	
	/**
	 * A refresh skips the network check, so loadUrl runs even offline and any failure arrives only
	 * through the download result.
	 */
	public void requestUrl(String url, CommentTaskType type, boolean needRefresh)
	{
		if ((needRefresh) || (checkNetworkAvailable(type)))
		{
			loadUrl(needRefresh, url, type);
		}
	}

	/**
	 * Returns true once the url is non-empty, meaning a task was handed to the pool, not that the
	 * fetch succeeded; the catch covers only the hand-off.
	 */
	public boolean loadUrl(boolean needRefresh, String url, CommentTaskType type)
	{
		com.tencent.common.log.TLog.d("CommentLoader", "load url:" + url);

		boolean result = false;
		if (!TextUtils.isEmpty(url))
		{
			result = true;
			try
			{
				ThreadPool.getInstance().execute(new Runnable()
				{
					public void run()
					{
						// Each fetch downloads through its own downloader: fetches run at once on the pool.
						Downloader downloader = Downloader.Factory.create(url, true);
						CommentLoader.this.downloader = downloader;
						// A fresh listener per fetch, so its delivered flag starts false for every
						// request.
						CommentDownloadListener downloadListener = new CommentDownloadListener(false, type);
						// download returns the cached body, if any, while the network request
						// proceeds.
						String cached = downloader.download(downloadListener);
						// A refresh waits for the network answer instead of the cached one.
						if (!needRefresh && !TextUtils.isEmpty(cached)) {
							downloadListener.onCached(cached);
						}
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Delivers at most one network result per fetch. Once mHasResponsed is set, a cached body that
	 * arrives later is dropped.
	 */
	private class CommentDownloadListener implements Downloader.Callback<String>
	{
		boolean mHasResponsed;
		CommentLoader.CommentTaskType mType;
		
		public CommentDownloadListener(boolean hasResponsed, CommentLoader.CommentTaskType type)
		{
			this.mHasResponsed = hasResponsed;
			this.mType = type;
		}

		public void onCached(String data)
		{
			// The network answer, when it comes, still replaces the cached one.
			if (!this.mHasResponsed)
			{
				if (CommentLoader.this.listener != null) {
					onResponse(Downloader.ResultCode.FROM_LOCAL, data, this.mType);
				}
			}
		}
		
		@Override
		public void onStart(String url)
		{
		}

		@Override
		public void onProgress(String url, float progress)
		{
		}

		@Override
		public void onFinish(String url, Downloader.ResultCode code, String data)
		{
			// The cached body was handed on already by loadUrl.
			if (code == Downloader.ResultCode.FROM_LOCAL) {
				return;
			}
			if (!this.mHasResponsed)
			{
				this.mHasResponsed = true;
				if (CommentLoader.this.listener != null) {
					onResponse(code, data, this.mType);
				}
			}
		}
	}

	/**
	 * Collects every comment whose writer has a uuid but no User object, together with its cached
	 * parent if that parent also lacks one, and loads those profiles. Then each collected comment
	 * gets the locally stored User, and callback receives true whatever the load reported. A uuid
	 * can be queued twice when two comments share a writer or parent.
	 */
	private void fillUserInfo(final List<CommentInfo> comments, 
			final CommonCallback<Boolean> callback)
	{
		List<String> uuids = new ArrayList<String>();
		
		final LinkedList<CommentInfo> results = new LinkedList<CommentInfo>();

		for (CommentInfo ci : comments)
		{
			if(ci.userInfo != null)
			{
				if(!StringUtil.isEmpty(ci.userInfo.uuid) && ci.user==null)
				{
					uuids.add(ci.userInfo.uuid);
					results.add(ci);
					// The parent comes from commentMap, which the page parser has already filled
					// for this response.
					CommentInfo info1 = commentMap.get(ci.parent);
					if(info1 != null && info1.userInfo != null && !StringUtil.isEmpty(info1.userInfo.uuid) && info1.user==null)
					{
						uuids.add(info1.userInfo.uuid);
						results.add(info1);
					}
				}
			}
		}

		UsersLoadHelper profileFetcher = new UsersLoadHelper(CFContext.getContext());
		profileFetcher.setListener(new UsersLoadHelper.OnUserLoadListener(){
			@Override
			public void onLoaded(boolean result)
			{
				for(CommentInfo ci: results)
				{
					// Reads only the local store after loading, so ci.user stays null for a uuid
					// the store still lacks.
					ci.user = DataCenter.getInstance().getUser(ci.userInfo.uuid, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
				}
				
				callback.onResult(true, true);
			}
		});

		if(uuids.size() > 0)
		{
			profileFetcher.loadUsers(uuids);
		}
		else
		{
			// Every writer is known already: nothing to wait for.
			callback.onResult(true, true);
		}
	}

	/**
	 * Only FROM_LOCAL and SUCCESS bodies are parsed; ERROR yields the network message, and any
	 * other code is ignored. Cached pages go to the listener at once, while network pages wait for
	 * fillUserInfo before onSuccess.
	 */
	private void onResponse(Downloader.ResultCode code, String data, CommentTaskType type)
	{
		com.tencent.common.log.TLog.d("CommentLoader", "onResponse code" + code + ";type:" + type + ";text:" + data);

		if ((code == Downloader.ResultCode.FROM_LOCAL)||(code == Downloader.ResultCode.SUCCESS))
		{
			if (this.listener != null)
			{
				try
				{
					// A body that throws anywhere in this block ends in onError with an empty
					// response.
					CommentResponse response = CommentParser.parseResponse(data);
					if (response.code == 0)
					{
						String from = code == Downloader.ResultCode.SUCCESS ? "from_net" : "from_local";
						
						com.tencent.common.log.TLog.d("CommentLoader", "onResponse from:" + from);

						if (type == CommentTaskType.GET_COMMENT_NUM)
						{
							this.commentNum = CommentParser.parseCommentNum(this.targetId, data);
						}
						else if (type == CommentTaskType.GET_COMMENT_CONTENT_TIME_LINE)
						{
							// The parse also fills commentMap with parents before fillUserInfo
							// looks them up.
							this.commentPage = parseCommentPage(this.commentDb, data);
							
							if(from.equals("from_net") && commentPage != null && commentPage.commentList !=null)
							{
								fillUserInfo(commentPage.commentList, new CommonCallback<Boolean>(){
									@Override
									public void onResult(boolean success, Boolean obj)
									{
										listener.onSuccess(type, from);
									}
								});
								return;
							}
						}
						else if (type == CommentTaskType.GET_HOT_COMMENT_CONTENT)
						{
							// A non-empty network list replaces hotCommentList only after profiles
							// load. A non-empty cached list replaces it at once and falls through
							// to onSuccess. An empty list from either source leaves the old list
							// and just reports success. Example: a cached list of 3 fills the list
							// now; the network list of 5 then replaces it after the fill.
							List<CommentInfo> hotlist = CommentParser.parseHotComments(data);
							
							if(!CollectionUtil.isEmpty(hotlist))
								com.tencent.common.log.TLog.i("CommentLoader", "onResponse hotlist size:"+hotlist.size());
							
							if(from.equals("from_net") && !CollectionUtil.isEmpty(hotlist))
							{
								fillUserInfo(hotlist, new CommonCallback<Boolean>(){
									@Override
									public void onResult(boolean success, Boolean obj)
									{
										hotCommentList.clear();
										hotCommentList.addAll(hotlist);
										listener.onSuccess(type, from);
									}
								});
								return;
							}
							
							if(!CollectionUtil.isEmpty(hotlist))
							{
								this.hotCommentList.clear();
								this.hotCommentList.addAll(hotlist);
							}
							else
							{
								listener.onSuccess(type, from);
								return;
							}
						}
						else if (type == CommentTaskType.GET_USER_COMMENT)
						{
							// Advances lastMsgId and retrievedCount as a side effect of parsing.
							this.commentPage = parseUserCommentPage(this.commentDb, data);
							
							if(from.equals("from_net") && commentPage != null && commentPage.commentList !=null)
							{
								fillUserInfo(commentPage.commentList, new CommonCallback<Boolean>(){
									@Override
									public void onResult(boolean success, Boolean obj)
									{
										listener.onSuccess(type, from);
									}
								});
								return;
							}
						}

						// Reached by the count and like requests, by cached pages, and by network
						// pages with no comment list.
						this.listener.onSuccess(type, from);
					}
					else
					{
						// The server's message goes through unchanged; getErrorMessage is applied
						// only on the upload path.
						this.listener.onError(type, response);
					}
				}
				catch (Exception e)
				{
					CommentResponse response = new CommentResponse();
					this.listener.onError(type, response);
					e.printStackTrace();
				}
			}
		}
		else if(code == Downloader.ResultCode.ERROR)
		{
			CommentResponse response = new CommentResponse();
			response.message = "网络连接异常\n请检查网络状态";
			if(listener != null)
			{
				listener.onError(type, response);
			}
		}
	}

	/**
	 * Uses the targetId argument, not the field. info.id goes out both as parent and as reportid.
	 */
	public void informAgainst(String targetId, String content, CommentInfo info,String coralCookie,String accountMetaData)
	{
		sendRequest("http://post.comments.example/report/comment/0", CommentTaskType.INFORMAGAINST, targetId, content, info,coralCookie,accountMetaData);
	}

	/**
	 * Does nothing for a null map or one without account_type. For the first account type, g_tk
	 * comes from the session key and the cookie from the map. For the second, g_tk comes from
	 * access_token, logintype is 1, and openid, access_token and appid are copied when present.
	 */
	private void addUploadParams(Uploader uploader,Map<String, String> accountMetaData) {
		if(accountMetaData != null && accountMetaData.get("account_type") != null)
		{
			String accountType = accountMetaData.get("account_type");
			// account_type is compared with the enum value written as decimal text.
			if(accountType.equalsIgnoreCase(AccountType.AccountType_QQ.getValue() + ""))
			{
				uploader.addParam("g_tk", Long.toString(CommentParser.computeGtk(CommentParser.getSessionKey())));
				uploader.addParam("logintype", "0");
				String coralCookie = accountMetaData.get("cookie");
				if(coralCookie != null)
				{
					uploader.setCookie(coralCookie);
				}
			}
			else if(accountType.equalsIgnoreCase(AccountType.AccountType_WeChat.getValue() + ""))
			{
				String accessToken = accountMetaData.get("access_token");
				if(accessToken != null)
				{
					uploader.addParam("g_tk", Long.toString(CommentParser.computeGtk(accessToken)));
				}
				uploader.addParam("logintype", "1");

				//access_token=xxx&openid=XXX&appid=YYY
				String openid = accountMetaData.get("openid");
				if(openid != null)
				{
					uploader.addParam("openid",openid);
				}

				String aToken = accountMetaData.get("access_token");
				if(aToken != null)
				{
					uploader.addParam("access_token",aToken);
				}

				String  appId = accountMetaData.get("appid");
				if(appId != null)
				{
					uploader.addParam("appid",appId);
				}
			}
		}
	}

	/**
	 * url here is the target id sent as targetid. An empty one sends nothing and fires no
	 * callback, and neither does a busy uploader.
	 */
	private void sendRequest(final String requestUrl, final CommentTaskType type, final String url, final String content, final CommentInfo info, final String coralCookie,final String accountMetaData)
	{
		if ((checkNetworkAvailable(type)) && (url != null) && (url.length() != 0))
		{
			ThreadPool.getInstance().execute(new Runnable()
			{
				public void run()
				{
					Uploader uploader = Uploader.Factory.create(CFContext.getContext());
					if (uploader.isBusy())
					{
					}
					else
					{
						uploader.addParam("targetid", url);
						uploader.addParam("content", content);
						// Every type except a new post sends the comment id as parent.
						if ((info != null) && (!TextUtils.isEmpty(info.id)) && (type != CommentTaskType.POST_COMMENT_CONTEN)) {
							uploader.addParam("parent", info.id);
						}
						if ((info != null) && (!TextUtils.isEmpty(info.id)) && (type == CommentTaskType.INFORMAGAINST)) {
							uploader.addParam("reportid", info.id);
						}

						// accountMetaData is JSON text parsed into a string map; if the parse
						// yields null, addUploadParams adds nothing.
						addUploadParams(uploader,((Map<String, String>)new Gson().fromJson(accountMetaData, new TypeToken<Map<String,String>>(){}.getType())));

						// Set after addUploadParams, so a non-empty coralCookie wins over the
						// cookie from the metadata map.
						if(!TextUtils.isEmpty(coralCookie)){
							uploader.setCookie(coralCookie);
						}

						CommentLoader.this.uploader = uploader;
						uploader.upload(requestUrl, new CommentUploadListener(type, info));
					}
				}
			});
		}
	}

	/**
	 * A non-null body always goes to onCommentResult, whatever the code. A null body gives a
	 * cancel message or a failure message, and the failure message is set only for reply and post.
	 */
	private class CommentUploadListener implements Uploader.UploadListener
	{
		CommentLoader.CommentTaskType mType;
		CommentInfo mInfo;

		public CommentUploadListener(CommentLoader.CommentTaskType type, CommentInfo info)
		{
			this.mType = type;
			this.mInfo = info;
		}

		public void onFinished(Uploader.ResultCode code, String url, String msg, String result)
		{
			com.tencent.common.log.TLog.w("CommentLoader", "CommentUploadListener code:" + code + ";url:" + url + ";msg:" + msg + ";result:" + result);

			if (result != null)
			{
				CommentLoader.this.onCommentResult(this.mType, this.mInfo, result);
			}
			else if (CommentLoader.this.listener != null)
			{
				if (code == Uploader.ResultCode.Canceled)
				{
					CommentResponse response = new CommentResponse();
					response.message = "已取消";
					CommentLoader.this.listener.onError(this.mType, response);
				}
				else
				{
					CommentResponse response = new CommentResponse();
					if (this.mType == CommentLoader.CommentTaskType.REPLY_COMMENT)
					{
						response.message = CommentLoader.this.replyFailedMsg;
					}
					else if (this.mType == CommentLoader.CommentTaskType.POST_COMMENT_CONTEN) {
						response.message = CommentLoader.this.sendFailedMsg;
					}
					CommentLoader.this.listener.onError(this.mType, response);
				}
			}
		}
	}
	
	
	
	/**
	 * On code 0, every type except report builds a local copy of the new comment for latestComment
	 * and then calls onSuccess with from null. Otherwise the code is mapped through
	 * getErrorMessage before onError.
	 */
	private void onCommentResult(CommentTaskType type, CommentInfo info, String result)
	{
		CommentResponse response = CommentParser.parseResponse(result);
		if ((response != null) && (response.code == 0))
		{
			JSONObject data;
			CommentInfo commentInfo;
			
			if (type != CommentTaskType.INFORMAGAINST)
			{
				try
				{
					// Fields missing from data throw, which leaves latestComment null while
					// onSuccess still fires.
					data = new JSONObject(result).getJSONObject("data");
					if (data != null)
					{
						CommentInfo commentInfo1 = new CommentInfo();
						commentInfo1.parent = data.getString("parent");
						commentInfo1.id = data.getString("commentid");
						// The comment starts with no likes and the current time in seconds, since
						// the body carries neither.
						commentInfo1.up = 0L;
						commentInfo1.content = data.getString("content");
						commentInfo1.time = (System.currentTimeMillis() / 1000L);
						
						JSONObject userinfo = new JSONObject(data.getString("userinfo"));
						String uuid = "";
						// custom is optional and is itself JSON text; a bad custom block keeps
						// uuid empty instead of failing the comment.
						if (!data.isNull("custom"))
						{
							try
							{
								JSONObject custom = new JSONObject(data.getString("custom"));
								if (custom != null) {
									uuid = custom.getString("uuid");
								}
							}
							catch (JSONException e) {}
						}
						if (userinfo != null)
						{
							CommentInfo.UserInfo userInfo = new CommentInfo.UserInfo();
							userInfo.userId = data.getString("userid");
							userInfo.head = userinfo.getString("head");
							userInfo.nick = userinfo.getString("nick");
							// Gender and User come from the current user, since the answer is this
							// user's own comment.
							userInfo.gender = this.currentUser.gender;
							userInfo.uuid = uuid;
							commentInfo1.userInfo = userInfo;
							commentInfo1.user = this.currentUser;
						}
						else
						{
							commentInfo1.userInfo = new CommentInfo.UserInfo();
							commentInfo1.userInfo.head = this.currentUser.getHeadUrl(20);
							commentInfo1.userInfo.gender = this.currentUser.gender;
							commentInfo1.userInfo.nick = this.currentUser.name;
							commentInfo1.userInfo.uuid = this.currentUser.uuid;
						}
						commentInfo = commentInfo1;
					}else
						commentInfo=null;
				}
				catch (JSONException e)
				{
					commentInfo=null;
					e.printStackTrace();
				}
				if(commentInfo != null)
				{
					latestComment = commentInfo;
				}
			}
			if (this.listener != null) {
				this.listener.onSuccess(type, null);
			}
		}
		else
		{
			// A null response is passed to onError as null.
			if (response != null) {
				response.message = getErrorMessage(response.code);
			}
			if (this.listener != null) {
				this.listener.onError(type, response);
			}
		}
	}

	/**
	 * Example: 14 gives duplicateContentMsg, 21 gives alreadyReportedMsg, and 99 gives
	 * operationFailedMsg.
	 */
	public String getErrorMessage(int errorcode)
	{
		return  errorcode == tooFrequentCode ? tooFrequentMsg :
				errorcode == duplicateContentCode ? duplicateContentMsg :
				errorcode == reportSubmittedCode ? reportSubmittedMsg :
				errorcode == selfReportCode ? selfReportMsg :
				errorcode == alreadyReportedCode ? alreadyReportedMsg :
				operationFailedMsg;
	}
	
	/**
	 * Reads hasnext, last, total and the commentid array, dropping entries the parser rejects and
	 * marking each with isUp from the database. parentinfo is optional, and its absence leaves
	 * commentMap unchanged. Any other failure returns null.
	 */
	private CommentPage parseCommentPage(CommentUpDb db, String result)
	{
		CommentPage commentPage = null;
		try
		{
			JSONObject data = new JSONObject(result).getJSONObject("data");
			if (data != null)
			{
				commentPage = new CommentPage();
				commentPage.hasNext = data.getBoolean("hasnext");
				commentPage.lastId = data.getString("last");
				commentPage.total = data.getString("total");
				
				JSONArray list = data.getJSONArray("commentid");
				List<CommentInfo> commentList = new ArrayList<CommentInfo>();
				for (int i = 0; i < list.length(); i++)
				{
					CommentInfo commentInfo = CommentParser.parseComment(list.getJSONObject(i));
					if(commentInfo != null)
					{
						commentInfo.isUp = db.isUp(commentInfo.id);
						commentList.add(commentInfo);
					}
				}
				try
				{
					JSONObject parentInfo = data.getJSONObject("parentinfo");
					Iterator<String> iterator = parentInfo.keys();
					while ((iterator != null) && (iterator.hasNext()))
					{
						String id = iterator.next();
						CommentInfo person = CommentParser.parseComment(parentInfo.getJSONObject(id));
						if(person != null)
						{
							person.isUp = db.isUp(person.id);
							// Keyed by the parentinfo key rather than the parsed id.
							this.commentMap.put(id, person);
						}
					}
				}
				catch (JSONException e) {}
				commentPage.commentList = commentList;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			commentPage = null;
		}
		return commentPage;
	}
	
	/**
	 * Stores last as lastMsgId and adds retnum to retrievedCount. hasNext holds while fewer than
	 * total have been fetched. Example: total "25" and pages of 10, 10 and 5 give hasNext true,
	 * true, then false, since 25 is not below 25.
	 */
	private CommentPage parseUserCommentPage(CommentUpDb db, String result)
	{
		CommentPage commentPage = null;
		try
		{
			JSONObject data = new JSONObject(result).getJSONObject("data");
			if (data != null)
			{
				commentPage = new CommentPage();
				commentPage.lastId = data.getString("last");
				commentPage.total = data.getString("total");
				this.lastMsgId = commentPage.lastId;
				
				this.retrievedCount += data.getInt("retnum");
				commentPage.hasNext = (this.retrievedCount < Integer.valueOf(commentPage.total).intValue());
				
				// Without a message array commentList stays null, so onResponse skips profile
				// filling.
				if(!data.isNull("message"))
				{
					JSONArray list = data.getJSONArray("message");
					List<CommentInfo> commentList = new ArrayList<CommentInfo>();
					for (int i = 0; i < list.length(); i++)
					{
						JSONObject comment = list.getJSONObject(i);
	
						CommentInfo commentInfo = CommentParser.parseUserComment(comment);
						if(commentInfo != null)
						{
							commentList.add(commentInfo);
							commentInfo.type = comment.getInt("tipstype");
							// Only reply tips carry a parent, cached under the parent's own id.
							if(commentInfo.type ==  CommentInfo.CommentType.TipsType_Reply.getValue())
							{ 
								if(!comment.isNull("parentinfo")){
									CommentInfo parentCommentInfo = CommentParser.parseComment(comment.getJSONObject("parentinfo"));
									if(parentCommentInfo != null)
									{
										parentCommentInfo.isUp = db.isUp(parentCommentInfo.id);
										this.commentMap.put(parentCommentInfo.id, parentCommentInfo);
									}
								}
							}
						}
					}
					com.tencent.common.log.TLog.d("CommentLoader", "comment info size:"+commentList.size());
					commentPage.commentList = commentList;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			commentPage = null;
		}
		return commentPage;
	}


	/**
	 * Posts a report form to a separate endpoint. It sends nothing if the shared uploader is busy
	 * or if the nickname or content is empty, and it never calls the listener.
	 */
	public void reportComment(final String content,final String comment_info,final String comment_type,final String id)
	{
		try
		{
			if (reportUploader == null) {
				reportUploader = Uploader.Factory.create(CFContext.getContext());
			}
			if(reportUploader.isBusy()) return;

			final String nickName = this.currentUser.name;
			if(TextUtils.isEmpty(nickName) || TextUtils.isEmpty(content)) return;

			reportUploader.addParam("game_name", "穿越火线");
			reportUploader.addParam("type", comment_type);
			if(!TextUtils.isEmpty(id))
			{
				reportUploader.addParam("id",id);
			}
			reportUploader.addParam("comment_info",comment_info);
			reportUploader.addParam("nickname",nickName);
			reportUploader.addParam("message",content);
			reportUploader.addParam("source","cfapp");
			
			// The time parameter and the sign are both derived from this one millisecond value.
			long currentTime = System.currentTimeMillis();

			reportUploader.addParam("time", String.valueOf(currentTime));
			
			String salt ="<REPORT_SIGN_SALT>";
			// The sign is the lower-case MD5 of the fixed salt followed by that time.
			String sign = salt + currentTime;
			
			//md5
			String value = Md5Util.md5(sign).toLowerCase();
			
			reportUploader.addParam("sign", value);

			final String path = TopicUrlUtil.buildUrl("/php_cgi/cf_news/php/comment_report.php");
			reportUploader.upload(path,
				new Uploader.UploadListener()
				{
					public void onFinished(Uploader.ResultCode code, String url, String msg, String result)
					{
						// the report result is not shown to the user
					}
				});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
