/*
 * Runs a chat screen for one conversation, and subclasses supply session setup, nick names,
 * message creation and sending. Startup reads messageId and conversationId from the launch URI and
 * resolves the conversation. It then builds the chat view and input controller and loads the first
 * page of messages on a background task. Images go through a queue: pendingMessages holds waiting
 * messages, curSendingMessage is the one being uploaded, and each upload completion removes the
 * queue head and starts the next. Listeners added in bindChatListeners refresh the list when
 * messages change, and onDestroy removes them.
 */
package com.tencent.sns.im.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.SafeIntent;
import com.tencent.imageloader.utils.Util;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.conversation.LMConversationListener;
import com.tencent.latte.im.message.LMMessage;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.FileUtils;
import com.tencent.qt.base.protocol.chat.MsgBody;
import com.tencent.qt.base.protocol.chat.MsgHead;
import com.tencent.qt.base.protocol.chat.MsgImage;
import com.tencent.qt.base.protocol.chat.MsgInfo;
import com.tencent.qt.base.protocol.chat.MsgText;
import com.tencent.qt.base.protocol.chat.TextHead;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.photopicker.CPhotoGridActivity;
import com.tencent.qt.sns.base.BaseImagePickActivity;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.pic.CAbsImageUploader;
import com.tencent.qt.sns.pic.CChatImageUploaderEx;
import com.tencent.qt.sns.pic.CCustomUserHeadUploader;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.CDirectoryUtil;
import com.tencent.qt.sns.utils.ImageCompressUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qtcf.step.CFContext;
import com.tencent.sns.im.model.proxyimpl.IMChatMgr;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses must fill ownerId, sessionId and sessionType in prepareSession when the launch URI
 * carries no conversationId, and must implement sendMessage and createImageMessage for both text
 * (type 0) and image (type 1) messages.
 */
public abstract class IMBaseChatActivity extends BaseImagePickActivity implements IMChatInputController.OnChatInputListener {
	protected IMChatView chatView;
	protected IMChatInputController inputController;

	private LMMessage curSendingMessage = null;

	/**
	 * Read once, when the instance is created.
	 */
	protected String selfUuid = AuthorizeSession.getInstance().getUuid();
	protected String sessionId;// 会话id
	protected String conversationId;// 会话id
	protected String ownerId;
	protected int sessionType;
	/**
	 * -1 means no target message; any value above zero makes the first load search around that
	 * message and select it.
	 */
	protected int msgId = -1;
	protected LMConversation conversation;
	protected AccountRole.GameProfile gameProfile;
	protected QTImageButton moreButton;

	/**
	 * Set only in initPreMain, when the URI carried a non-empty conversationId; it gates the
	 * direct lookup in loadConversation.
	 */
	private boolean hasConversationId;// 是否通过会话id获取会话

	/**
	 * Puts host in the authority of a cfpage URI and adds conversationId, selfUuid and messageId
	 * as query parameters, which initPreMain reads back on the opened screen.
	 */
	protected static String buildUri(String host, String conversationId, String selfUuid, int msgId) {
		return new Uri.Builder().scheme("cfpage").authority(host).appendQueryParameter("conversationId", conversationId).appendQueryParameter("selfUuid", selfUuid).appendQueryParameter("messageId", NumberUtils.integerToString(msgId)).build().toString();
	}

	public static void launch(String host, Context context, String conversationId, String selfUuid, int msgId) {
		String uriStr = buildUri(host, conversationId, selfUuid, msgId);
		TLog.info("IMBaseChatActivity", "launch uriStr:" + uriStr);
		// Uses an implicit ACTION_VIEW intent, so whichever activity is registered for the cfpage
		// scheme and this host handles the launch.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uriStr));
		context.startActivity(intent);
	}


	@Override
	protected void initTitleViewHeight() {
		super.initTitleViewHeight();
		// Created with the single-chat icon; initContentView swaps the icon once sessionType is
		// known.
		moreButton = addRightImageButton(R.drawable.chat_single_talk_more, new SafeClickListener() {
			@Override
			protected void onClicked(View view) {
				onMoreClicked();
			}
		});

	}

	@Override
	protected void initContentView() {
		super.initContentView();

		// prepareSession runs before loadConversation, so subclasses can set ownerId, sessionId and
		// sessionType for the fallback lookup.
		if (!prepareSession()) {
			finish();
			return;
		}
		loadConversation();
		// Null when neither the id lookup nor the owner/session fallback produced a conversation,
		// so the screen closes before any view is built.
		if (conversation == null) {
			finish();
			return;
		}

		setTitle(conversation.name);
		// Session types 0 and 13 get the single-chat icon; every other type gets the multi-chat
		// one.
		if (sessionType == 0 || sessionType == 13) {
			moreButton.setImage(R.drawable.chat_single_talk_more);
		} else {
			moreButton.setImage(R.drawable.chat_mutl_talk_more);
		}
		initChatView();
		bindChatListeners();
		// The first load runs off the main thread and posts its result back. topMsgId is taken
		// from the database's top message so updateListViewMode can tell whether the oldest
		// message is on screen. The read receipt is sent after the load, even when the list is
		// empty.
		TaskConsumer.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				List<LMMessage> msgList = null;
				if (msgId > 0) {
					msgList = conversation.getMessageListFromSearch(msgId);
					chatView.setSelectMsgId(msgId);
				} else {
					msgList = conversation.getMessagesList();
				}
                LMMessage message=conversation.getTopMessageFromDB();
                if (message!=null){
                    topMsgId=message.id;
                }
				if (msgList != null && msgList.size() > 0) {
					postMessageList(msgList);
				}
				IMChatMgr.sendReadReceipt(conversation);
			}
		});
	}

	@Override
	protected void onBeforeFinish() {
		super.onBeforeFinish();
		// The controller is released before finishing, and it may be null if finish came before
		// initChatView.
		if (inputController != null) inputController.release();
	}

	private IMChatView.OnNeedMoreDataListener needMoreDataListener = new IMChatView.OnNeedMoreDataListener() {

		@Override
		public void onNeedMoreData(final LMConversation.SearchDirection direction, final long count) {
			TLog.debug("IMBaseChatActivity", "onNeedMoreDataListener:onNeedMore");
			TaskConsumer.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					if (direction == LMConversation.SearchDirection.UP) {
						LMMessage firstMsg = chatView.getFirstMsg();
						if (firstMsg != null) chatView.setSelectMsgId(firstMsg.id);
						conversation.getMoreMessageList(direction);
					} else {
						conversation.getMoreMessageList(direction, (int)count);
					}
					refreshMessageList();
				}
			});
		}

	};

	private void updateNickNameDisplay() {
		// Only session types 1 and 14 are handled. For example, with 6 members and flag 16 unset,
		// flag 4 is added and saved, so nick names show. With 5 members, flag 4 keeps its stored
		// value.
		if (sessionType == 1 || sessionType == 14) {
			if (conversation != null) {
				// 群人数大于5且未手动设置时，默认显示昵称
				if (!conversation.isFlagEnabled(16) &&
						conversation.memberNum > 5) {
					conversation.addFlag(4);
					LatteChatManager.getInstance().saveConversation(conversation);
				}

				chatView.setShowNickName(conversation.isFlagEnabled(4));
			}
		}
	}

	/**
	 * Must run after loadConversation, because sessionType and last_msg_id come from the resolved
	 * conversation. The input controller attaches to a container inside chatView, so the view is
	 * built first.
	 */
	protected void initChatView() {
		chatView = new IMChatView(this);
		setQtContentView(chatView);
		chatView.setNeedTips(false);
		chatView.setSessionType(sessionType);

		if (conversation != null) {
			chatView.setLastMsgId(conversation.last_msg_id);
		}

		inputController = new IMChatInputController(this);
		inputController.attachToLayout(chatView.getChatInputContainer());
		updateNickNameDisplay();

	}

	@Override
	protected void initPreMain() {
		super.initPreMain();
		// Any exception while reading the URI is logged and swallowed, and fields not yet assigned
		// keep their defaults, so a bad URI falls through to the prepareSession fallback.
		try {
			Intent intent = getIntent();
			Uri uri =SafeIntent.getDataSafe(intent);
			// A missing or unparsable messageId falls back to -1.
			msgId = NumberUtils.parseIntOr(uri.getQueryParameter("messageId"), -1);
			conversationId = uri.getQueryParameter("conversationId");
			TLog.info("IMBaseChatActivity", "msgId:" + msgId + ",mConversationId:" + conversationId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(conversationId)) {
			hasConversationId = true;
		}
	}

	/**
	 * Tries the explicit conversationId first and copies its session fields. Otherwise it fetches
	 * or creates a conversation from ownerId and sessionId, and it creates nothing when either is
	 * empty.
	 */
	protected void loadConversation() {
		if (hasConversationId && !TextUtils.isEmpty(conversationId)) {
			conversation = LatteChatManager.getInstance().getConversation(conversationId);
			if (conversation != null) {
				sessionId = conversation.sessionId;
				ownerId = conversation.ownerId;
				sessionType = conversation.type;
			}
		}
		if (conversation == null && !TextUtils.isEmpty(ownerId) && !TextUtils.isEmpty(sessionId)) {
			conversation = IMChatMgr.getInstance().getOrCreateConversation(ownerId, sessionId, sessionType);
		}
		if (conversation != null) {
			// conversationId is replaced by the resolved conversation's id, because every listener
			// below filters events by comparing against it. The cache opened here is cleared in
			// onDestroy.
			conversationId = conversation.id;
			conversation.isCacheOpen = true;
		}
	}

	/**
	 * Return false to close the screen at once; this runs before any conversation lookup.
	 */
	public abstract boolean prepareSession();

	protected void onMoreClicked() {};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The conversation cache is cleared and the global listeners are removed before the base
		// class tears down.
		if (conversation != null) conversation.clearCache();
		unregisterListeners();
		super.onDestroy();
	}

	@Override
	protected boolean fitsSystemWindows() {
		return true;
	}

	protected void onSelectedText(String text) {}

	/**
	 * Needs both inputController and chatView, so it runs only after initChatView.
	 */
	protected void bindChatListeners() {
		inputController.setListener(this);

		chatView.setOnChatActionListener(new IMChatView.OnChatActionListener() {

			@Override
			public void onUserClick(String qq) {
				onSelectedText(qq);
			}

            @Override
            public void onMessageClick(LMMessage message) {
                // When the stored top message is deleted, topMsgId goes back to -1, so the oldest
                // message is no longer treated as a fixed top.
                if (topMsgId>0&&topMsgId==message.id){
                    topMsgId=-1;
                }
                conversation.removeMessage(message);
                refreshMessageList();
            }

            @Override
			public void onMessageLongClick(LMMessage message) {
					// Type 1 is an image. An http URL means the image is already uploaded, so only
					// the message is resent.
					if (message.type == 1) {
						if (message.content.startsWith("http://")) {
							sendMessage(message);
						} else {//本地图片
							message.status = 3;
							message.content = message.content.replace("file://", "");
							// A local image is resent directly, heading the queue, only when no
							// upload is running; otherwise it waits in the same queue as newly
							// picked images.
							if (curSendingMessage != null){
								pendingMessages.add(message);
							}  else {
								curSendingMessage = message;
								pendingMessages.add(curSendingMessage);
								sendImageMessage(curSendingMessage);
							}
						}
					} else {
						sendMessage(message);
					}
			}
		});

		chatView.setOnKeyBoardListener(inputController);
		chatView.setOnNeedMoreListener(needMoreDataListener);

		chatView.setOnUserProfileListener(userProfileListener);
		LatteChatManager.getInstance().addChatMessageListener(messageListener);
		LatteChatManager.getInstance().addConversationListener(conversationListener);
	}

	@Override
	public void onMessageSend(final String msg) {
		TLog.debug("IMBaseChatActivity", "onSend:" + msg);
		// Text is built through the same factory as images, with type 0 instead of 1.
		sendMessage(createImageMessage(msg, 0));
	}

	private IMChatView.OnUserProfileListener userProfileListener = new IMChatView.OnUserProfileListener() {

		@Override
		public String getDisplayName(String qq) {
			return getUserNickName(qq);
		}

	};

	public abstract String getUserNickName(String qq);

	private LatteChatManager.LMChatMessageListener messageListener = new LatteChatManager.LMChatMessageListener() {

		@Override
		public void onMessageStatusChanged(LMMessage message, String conversationId) {
			TLog.debug("IMBaseChatActivity", "messageListener:onMessageStatusChanged");
			// loadConversation has already set a non-null conversationId for any screen that got
			// this far.
			if (IMBaseChatActivity.this.conversationId.equals(conversationId)) {
				refreshMessageList();
			}
		}

		@Override
		public void onReceiveMessages(HashMap<String, List<LMMessage>> map) {
			TLog.debug("IMBaseChatActivity", "messageListener:onReceiveMessages");
			// Refreshes only when the received batch includes this conversation's id.
			if (map != null && map.containsKey(conversationId)) {
				refreshMessageList();
			}

		}

		@Override
		public void onMessageListChange(String conversationId) {
			if (IMBaseChatActivity.this.conversationId.equals(conversationId)) {
				refreshMessageList();
			}
		}

	};

	/**
	 * Must mirror the two registrations at the end of bindChatListeners.
	 */
	protected void unregisterListeners() {
		LatteChatManager.getInstance().removeChatMessageListener(messageListener);
		LatteChatManager.getInstance().removeConversationListener(conversationListener);
	}

    /**
     * -1 means no known top message. The value is set on the first load and reset when the top
     * message is removed or the list turns out empty.
     */
    private int topMsgId=-1;
	protected void refreshMessageList() {
		TLog.debug("IMBaseChatActivity", "refreshMsgList");
		// Always re-reads the whole list; it is called from the main thread, the task pool and the
		// IO handler, and the view update itself goes through the main looper.
		List<LMMessage> msgList = conversation.getMessagesList();
		if (CollectionUtils.isEmpty(msgList)){
            topMsgId=-1;
        }
		postMessageList(msgList);
	}

	private LMConversationListener conversationListener = new LMConversationListener<LMConversation>() {
		@Override
		public void onConversationsLoaded(List<LMConversation> conversations) {
			// When conversations reload, takes the title and nick-name flag from the first entry
			// whose id matches this screen.
			if (!CollectionUtils.isEmpty(conversations)) {
				for (LMConversation con : conversations) {
					if (con.id.equals(IMBaseChatActivity.this.conversationId)) {
						IMBaseChatActivity.this.setTitle(con.name);
						chatView.setShowNickName(con.isFlagEnabled(4));
						break;
					}
				}
			}
		}
	};

	/**
	 * Type 1 becomes an image body with content as its URL; any other type becomes UTF-8 text
	 * stamped in whole seconds, e.g. 12,345,678 ms gives 12345. The head is left empty.
	 */
	public MsgInfo buildMsgInfo(String content, int type) {
		MsgInfo.Builder builder = new MsgInfo.Builder();

		MsgHead.Builder headBuilder = new MsgHead.Builder();
		MsgBody.Builder bodyBuilder = new MsgBody.Builder();

		if (type != 1) {
			MsgText.Builder text = new MsgText.Builder();
			text.str(ByteStringUtils.encodeUtf8(content));
			TextHead.Builder textHead = new TextHead.Builder();
			textHead.time((int) (System.currentTimeMillis() / 1000));
			text.Head(textHead.build());
			bodyBuilder.Text(text.build());
		} else {
			MsgImage.Builder image = new MsgImage.Builder();
			image.url(content);
			List<MsgImage> list = new ArrayList<MsgImage>();
			list.add(image.build());
			bodyBuilder.Image(list);
		}
		builder.Head(headBuilder.build());
		builder.NewMsgBody(bodyBuilder.build());
		return builder.build();
	}

	public abstract void sendMessage(LMMessage msg);

	@Override
	protected void onBitmapPicked(Bitmap bitmap) {
		// Compresses toward 409,600 bytes and saves under the cache directory, named by the
		// current milliseconds. The message is then queued with status 0 and a plain file path.
		byte[] fileBuffer = ImageCompressUtil.compressToSize(bitmap, true, 409600L);
		long ts = System.currentTimeMillis();
		String localFile = CDirectoryUtil.cacheDir + ts + ".jpg";
		ImageCompressUtil.saveBytesToFile(fileBuffer, localFile);
		LMMessage lastMessage = createImageMessage(localFile, 1);
		lastMessage.status = 0;
		// The idle check is taken before adding, because after the add the queue is never empty.
		boolean idle = pendingMessages.isEmpty() && curSendingMessage == null;
		pendingMessages.add(lastMessage);
		if (idle) {
			sendNextPendingImage();
		}
	}

	private CAbsImageUploader.Callback uploadCallback = new CAbsImageUploader.Callback() {

		@Override
		public void onProgress(int percent) {
			TLog.debug("IMBaseChatActivity", "onProgress percent = " + percent);
			// Maps uploader progress into the 5–95 band reserved for upload: 0 gives 5, 50 gives
			// 50, 100 gives 95.
			int realPercent = 5 + 90 * percent / 100;
			updateUploadProgress(realPercent);
		}

		@Override
		public void onCompleted(int result, Object info) {
            // Every completion, success or failure, drops the queue head, so the next
            // sendNextPendingImage starts the following item.
            if (pendingMessages.size()>0){
                pendingMessages.remove(0);
            }
			TLog.debug("IMBaseChatActivity", "onCompleted start err = " + result);
			if (result == 0 && info != null) {
				String url = null;
				CCustomUserHeadUploader.UploaderResult mUploaderResult = (CCustomUserHeadUploader.UploaderResult) info;

				// The default image host is replaced when the chat_url_host property is set; the
				// uploaded bytes are decoded as UTF-8 and used as the path.
				String chatUrlHost = AppConfig.properties.getProperty("chat_url_host");
				try {
					url = "http://p.qpic.cn/" + new String(mUploaderResult.urlBytes, "utf8");
					if (!TextUtils.isEmpty(chatUrlHost)) {
						url = "http://" + chatUrlHost + "/" + new String(mUploaderResult.urlBytes, "utf8");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (url != null) {
					// The content here is the file URI of the compressed copy set in
					// sendImageMessage; the prefix is stripped so that copy can be deleted once it
					// is uploaded.
					File cacheFile = new File(curSendingMessage.content.replace("file://", ""));
					if (cacheFile.delete()) {
						TLog.debug("IMBaseChatActivity", "onCompleted url = " + url + ", cacheFile = " + cacheFile.getAbsolutePath() + ", curMessage = " + curSendingMessage.toString());
					}
					curSendingMessage.content = url;
					curSendingMessage.status = 1;
					conversation.updateMessage(curSendingMessage);
					updateUploadProgress(95);
					sendMessage(curSendingMessage);
					// Pauses 200 ms before releasing curSendingMessage and starting the next
					// queued image.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (lock) {
						curSendingMessage = null;
					}
					sendNextPendingImage();
				}
			} else {
				// Status 3 lets a later long click retry the upload from the local path; the
				// progress is reset to 0. The queue still moves on, and the toast and refresh run
				// on the UI thread.
				if (curSendingMessage != null) {
					curSendingMessage.status = 3;
					updateUploadProgress(0);
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (lock) {
					curSendingMessage = null;
				}
				sendNextPendingImage();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshMessageList();
						UIUtil.showToast(IMBaseChatActivity.this, "上传图片失败", false);
					}
				});
			}
		}
	};

	public abstract LMMessage createImageMessage(String extraContent, int type);

	/**
	 * Synchronized because the main thread adds to it while the IO handler and the upload callback
	 * read and remove items.
	 */
	private List<LMMessage> pendingMessages = Collections.synchronizedList(new ArrayList<LMMessage>());
	private Object lock = new Object();
	/**
	 * Runs on the IO looper, so image preparation and the start of each upload happen one at a
	 * time off the main thread.
	 */
	private Handler handler = new Handler(CFContext.getIoLooper());

	/**
	 * updateListViewMode posts its own runnable, so the pull mode is applied in a later
	 * main-looper turn, after setMessages.
	 */
	private void postMessageList(final List<LMMessage> messages) {
		MainLooper.getInstance().post(new Runnable() {
			@Override
			public void run() {
				updateListViewMode(messages);
				chatView.setMessages(messages);
			}
		});
	}

	private void updateListViewMode(final List<LMMessage> messages) {
		MainLooper.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// The bottom counts as shown when the list is empty or its last id equals
				// last_msg_id. The top counts as shown unless topMsgId is known and differs from
				// the first id. Example: topMsgId 10 and first id 12 means the top can still
				// scroll.
				boolean isTopMsgShow = true;
				boolean isLastMsgShow;
				if (CollectionUtils.isEmpty(messages)) {
					isLastMsgShow = true;
				} else {
					LMMessage lastMessage = messages.get(messages.size() - 1);
					if (lastMessage.id == conversation.last_msg_id) {
						isLastMsgShow = true;
					} else {
						isLastMsgShow = false;
					}
					if (topMsgId>0) {
						LMMessage firstMessage = messages.get(0);
						if (firstMessage.id!=topMsgId){
							isTopMsgShow=false;
						}
					}
				}
                TLog.info("IMBaseChatActivity", "topMsgId:" + topMsgId + ";isTopMsgShow:" + isTopMsgShow + ";isLastMsgShow:" + isLastMsgShow);
				boolean topScrollable = !isTopMsgShow;
				boolean bottomScrollable = !isLastMsgShow;
				// Both ends shown disables pulling; only the bottom open allows pull from the end.
				// Any case with the top open allows pull from the start, even when the bottom is
				// open too.
				if (!topScrollable && !bottomScrollable) {
					chatView.setListViewMode(PullToRefreshBase.Mode.DISABLED);
				} else if (!topScrollable && bottomScrollable) {
					chatView.setListViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					chatView.setListViewMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});
	}

	/**
	 * The percentage is stored on the current upload and saved to the conversation; with no upload
	 * running, only the list is refreshed.
	 */
	private void updateUploadProgress(int progress) {
		TLog.debug("IMBaseChatActivity", "updateProgress percent = " + progress);
		if (curSendingMessage != null) {
			curSendingMessage.imgUploadingPercent = progress;
			conversation.updateMessage(curSendingMessage);
		}
		refreshMessageList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OPEN_PHOTO_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
			// Every picked path is queued with status 0 first; a single send then starts the
			// queue, unless an upload is already running.
			List<String> path = data.getStringArrayListExtra("photos");
			if (path != null) {
				boolean idle = pendingMessages.isEmpty() && curSendingMessage == null;
				for (String curPath : path) {
					LMMessage lastMessage = createImageMessage(curPath, 1);
					lastMessage.status = 0;
					pendingMessages.add(lastMessage);
				}
				if (idle) {
					sendNextPendingImage();
				}
			}

		}
	}

	/**
	 * Starts the head without removing it; onCompleted removes it when that upload ends.
	 */
	private void sendNextPendingImage() {
		if (pendingMessages.size() != 0) {
			sendImageMessage(pendingMessages.get(0));
		}
	}

	private void scrollToBottom() {
		chatView.scrollToBottom();
	}

	private void sendImageMessage(final LMMessage message) {
		// These early returns do not advance the queue, because no completion is reported.
		if (inputController == null || conversation == null) {
			return;
		}

		final String path = message.content;
		if (path == null) {
			return;
		}

		TLog.debug("IMBaseChatActivity", "sendImage init path = " + path);
		handler.post(new Runnable() {
			@Override
			public void run() {
				File cacheFile = new File(path);
				// A missing file is reported as a failed upload, so the queue head is dropped and
				// the next image starts.
				if (!cacheFile.exists()) {
					uploadCallback.onCompleted(1, null);
					return;
				}
				// A new pick (status 0) is not sent itself. A fresh status-4 message holding the
				// file URI is added to the conversation and shown at the bottom, while the queued
				// object only supplies the path.
				if (message.status == 0) {
					String baseUrl = Util.toFileUri(path);
					curSendingMessage = createImageMessage(baseUrl, 1);
					curSendingMessage.status = 4;
					conversation.addMessage(curSendingMessage);
					refreshMessageList();
					MainLooper.getInstance().post(new Runnable() {
						@Override
						public void run() {
							scrollToBottom();
						}
					});
				} else {
					curSendingMessage = message;
				}
				// Only freshly created messages are compressed; a retried message uploads its file
				// as is.
				if (curSendingMessage.status == 4) {
					long ts = System.currentTimeMillis();
					// A .jpg under 409,600 bytes, say 300 KB, is only copied. A larger .jpg or any
					// other file is decoded with a 1280×1280 request and recompressed toward that
					// size. The copy is named by the current milliseconds.
					if (cacheFile.length() < 409600L && path.endsWith(".jpg")) {
						cacheFile = new File(CDirectoryUtil.cacheDir + ts + ".jpg");
						FileUtils.copyFile(new File(path), cacheFile);
					} else {
						Bitmap bitmap = ImageCompressUtil.decodeSampledBitmap(path, 1280, 1280);
						if (bitmap == null) {
							uploadCallback.onCompleted(1, null);
							// A file that cannot be decoded is handled like a failed upload.
							return;
						}
						byte[] fileBuffer = ImageCompressUtil.compressToSize(bitmap, true, 409600L);
						String localFile = CDirectoryUtil.cacheDir + ts + ".jpg";
						ImageCompressUtil.saveBytesToFile(fileBuffer, localFile);
						cacheFile = new File(localFile);
					}
				}
				TLog.debug("IMBaseChatActivity", "sendImage after compress cache = " + cacheFile.getAbsolutePath() + ", curSending = " + curSendingMessage.toString());
				updateUploadProgress(5);
				// From here the content points to the cache copy, which onCompleted deletes after
				// a successful upload.
				curSendingMessage.content = Util.toFileUri(cacheFile.getAbsolutePath());
				curSendingMessage.status = 1;
				CChatImageUploaderEx uploader = new CChatImageUploaderEx();
				uploader.setCallback(uploadCallback);
				String realPath = cacheFile.getAbsolutePath();
				ImageCompressUtil.Size size = ImageCompressUtil.getImageSize(realPath);
				uploader.uploadImage(realPath, size.width, size.height, (byte) 1);
			}
		});
	}

	/**
	 * Matched in onActivityResult to pick up the paths returned by the photo grid.
	 */
	private static final int OPEN_PHOTO_PICKER_REQUEST_CODE = 10;

	void showPhotoSourceDialog() {
		String state = Environment.getExternalStorageState();
		// Without mounted external storage, only a toast is shown and no chooser opens.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			UIUtil.showToast(this, getResources().getString(R.string.media_ejected_readonly), false);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_select_photo);
			builder.setItems(optionLabels, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 takes a photo, item 1 opens the multi-select grid, and any other item
					// only closes the dialog.
					if (which == 0) {
						takePhotoReturnData();
					} else if (which == 1) {
						openPhotoPicker();
					} else {
						dialog.dismiss();
					}
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	private void openPhotoPicker() {
		Intent intent = new Intent(this, CPhotoGridActivity.class);
		startActivityForResult(intent, OPEN_PHOTO_PICKER_REQUEST_CODE);
	}

	@Override
	public void onInputAction() {
		showPhotoSourceDialog();
	}

}
