/*
 * Talks to a score server and two web endpoints to load a user's score and level data, and keeps
 * the results in one shared loader instance. Score-status, task, record and level-model queries
 * each send a protobuf request through the shared network engine and decode the reply in a handler
 * that updates the loader's fields before calling a listener. Task and model configuration carry a
 * version number stored in the app cache, so an unchanged version reuses the cached list. The task
 * map from queryAllTasks is needed by queryDisplayTasks and gives record titles, and the access
 * timestamp from queryNewScoreStatus marks which score records are new. Gift and pendant
 * configuration is downloaded as JSON, kept per game type, and then given status values by further
 * requests.
 */
package com.tencent.qt.sns.activity.user.growth;

import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.SparseArray;

import com.squareup.wire.Wire;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GiftListAndStatus;
import com.tencent.qt.base.protocol.scoresvr.ClearNewScoreAndLevelUpgradeInfoReq;
import com.tencent.qt.base.protocol.scoresvr.ClearNewScoreAndLevelUpgradeInfoRsp;
import com.tencent.qt.base.protocol.scoresvr.GetAllTasksInfoReq;
import com.tencent.qt.base.protocol.scoresvr.GetAllTasksInfoRsp;
import com.tencent.qt.base.protocol.scoresvr.GetCurrentTasksInfoAndStateReq;
import com.tencent.qt.base.protocol.scoresvr.GetCurrentTasksInfoAndStateRsp;
import com.tencent.qt.base.protocol.scoresvr.GetNewScoreAndLevelUpgradeInfoReq;
import com.tencent.qt.base.protocol.scoresvr.GetNewScoreAndLevelUpgradeInfoRsp;
import com.tencent.qt.base.protocol.scoresvr.GetScoreAndLevelModelReq;
import com.tencent.qt.base.protocol.scoresvr.GetScoreAndLevelModelRsp;
import com.tencent.qt.base.protocol.scoresvr.GetUserScoreRecordsReq;
import com.tencent.qt.base.protocol.scoresvr.GetUserScoreRecordsRsp;
import com.tencent.qt.base.protocol.scoresvr.ModelInfo;
import com.tencent.qt.base.protocol.scoresvr.TaskInfo;
import com.tencent.qt.base.protocol.scoresvr.TaskState;
import com.tencent.qt.base.protocol.scoresvr.UserScoreRecord;
import com.tencent.qt.base.protocol.scoresvr.biz_types;
import com.tencent.qt.base.protocol.scoresvr.clearnewscoresource;
import com.tencent.qt.base.protocol.scoresvr.score_svr_subcmd;
import com.tencent.qt.base.protocol.scoresvr.scoresvr_cmd;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.activity.user.growth.protocol.GetGiftListProtocol;
import com.tencent.qt.sns.activity.user.growth.protocol.GetUpgradeGiftListProtocol;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qt.sns.utils.ACache;
import com.tencent.qt.sns.utils.JsonUtil;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreDataLoader {
	private final static String TAG = String.format("%s|ScoreDataLoader",
			"score");

	/**
	 * Created on the first getInstance call, so every caller shares the same task, model, gift and
	 * paging state held in the fields below.
	 */
	private static ScoreDataLoader instance = null;

	/**
	 * Builds the instance lazily on first use and returns that same object on every later call.
	 */
	public static ScoreDataLoader getInstance() {
		if (instance == null) {
			instance = new ScoreDataLoader();
		}

		return instance;
	}

	private ScoreDataLoader() {
	}

	/**
	 * These three values come from the last successful queryNewScoreStatus reply.
	 * queryScoreRecords compares record times against lastAccessTimestamp, queryUpgradeGiftStatus
	 * sends it to the server, and clearNewScoreStatus uses newScore and newLevel to pick what it
	 * clears.
	 */
	private int lastAccessTimestamp = 0;
	private int newScore = 0;
	private int newLevel = 0;

	public static interface OnInitialScoreListener {

	}

	public static interface OnScoreStatusListener {

		public void onScoreStatusResult(int newScore, int newLevel);

	}

	/**
	 * Asks the server for the score gained and any level reached since the last visit, stores them
	 * in the shared fields, and reports them to the listener. A null listener sends nothing and
	 * leaves the fields untouched.
	 */
	public void queryNewScoreStatus(final OnScoreStatusListener listener) {

		if (listener != null) {
			// The fields are zeroed before the request goes out. If the reply fails or never
			// arrives they stay zero, so clearNewScoreStatus then sends the INVALID source and
			// queryScoreRecords marks no record as a gain.
			newScore = 0;
			newLevel = 0;
			lastAccessTimestamp = 0;

			GetNewScoreAndLevelUpgradeInfoReq.Builder builder = new GetNewScoreAndLevelUpgradeInfoReq.Builder();
			builder.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
			builder.uuid(ByteStringUtils.encodeUtf8(AuthorizeSession
					.getInstance().getSessionId()));
			builder.client_type(15);
			byte[] request = builder.build().toByteArray();

			NetworkEngine
					.shareEngine()
					.sendRequest(
							scoresvr_cmd.CMD_SCORE_SVR.getValue(),
							score_svr_subcmd.SUBCMD_GET_NEW_SCORE_AND_LEVEL_UPGRADE_INFO
									.getValue(), request, new MessageHandler() {

								// Only the command and subcommand are compared, and the sequence
								// id is ignored, so any reply carrying this command pair is
								// accepted by this handler.
								@Override
								public boolean match(int cmd, int subCmd,
										int seqId) {
									return cmd == scoresvr_cmd.CMD_SCORE_SVR
											.getValue()
											&& subCmd == score_svr_subcmd.SUBCMD_GET_NEW_SCORE_AND_LEVEL_UPGRADE_INFO
													.getValue();
								}

								@Override
								public void onMessage(Request request, Message msg) {

									if (match(msg.command, msg.subcmd,
											msg.sequenceNumber)) {
										try {
											GetNewScoreAndLevelUpgradeInfoRsp rsp = QTWire
													.getWire()
													.parseFrom(msg.payload,
															GetNewScoreAndLevelUpgradeInfoRsp.class);
											// A reply without a result field reads as -1 and takes
											// the failure branch, the same as a nonzero server
											// code.
											int result = Wire.get(rsp.result,
													-1);
											if (result == 0) {
												// Each record may be absent on its own. A missing
												// score record keeps score and timestamp at the
												// zeros set above, and a missing level record keeps
												// the level at zero.
												if (rsp.new_score_record != null) {
													lastAccessTimestamp = rsp.new_score_record.last_access_timestamp;
													newScore = rsp.new_score_record.score;
												}

												if (rsp.new_level_record != null) {
													newLevel = rsp.new_level_record.level;
												}

												TLog.i(TAG, "timestamp:"
														+ lastAccessTimestamp
														+ ", new score:"
														+ newScore
														+ ", new level:"
														+ newLevel);

												// The listener hears back only on result 0. A server
												// error, a parse exception or a timeout just logs,
												// and the caller gets no callback.
												listener.onScoreStatusResult(
														newScore, newLevel);
											} else {
												TLog.e(TAG,
														"check score read status failed : "
																+ result);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onTimeout(Request request) {
									TLog.e(TAG,
											"check score read status timeout.");
								}
							});
		}
	}

	/**
	 * Tells the server that the new score or level has been seen. It uses whatever newScore and
	 * newLevel the last status query left, so it is meaningful only after queryNewScoreStatus has
	 * returned. The reply is only logged.
	 */
	public void clearNewScoreStatus() {
		ClearNewScoreAndLevelUpgradeInfoReq.Builder builder = new ClearNewScoreAndLevelUpgradeInfoReq.Builder();
		builder.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
		builder.uuid(ByteStringUtils.encodeUtf8(AuthorizeSession.getInstance()
				.getSessionId()));
		builder.client_type(15);
		// A level change takes priority over score. For example, newLevel 3 with newScore 50 sends
		// FROM_LEVEL, newLevel 0 with newScore 50 sends FROM_SCORE, and both zero sends INVALID.
		builder.clear_newscore_source(newLevel > 0 ? clearnewscoresource.FROM_LEVEL
				.getValue()
				: (newScore > 0 ? clearnewscoresource.FROM_SCORE.getValue()
						: clearnewscoresource.INVALID.getValue()));

		byte[] request = builder.build().toByteArray();

		NetworkEngine
				.shareEngine()
				.sendRequest(
						scoresvr_cmd.CMD_SCORE_SVR.getValue(),
						score_svr_subcmd.SUBCMD_CLEAR_NEW_SCORE_AND_LEVEL_UPGRADE_INFO
								.getValue(), request, new MessageHandler() {

							@Override
							public boolean match(int cmd, int subCmd, int seqId) {
								return cmd == scoresvr_cmd.CMD_SCORE_SVR
										.getValue()
										&& subCmd == score_svr_subcmd.SUBCMD_CLEAR_NEW_SCORE_AND_LEVEL_UPGRADE_INFO
												.getValue();
							}

							@Override
							public void onMessage(Request request, Message msg) {
								if (match(msg.command, msg.subcmd,
										msg.sequenceNumber)) {
									try {
										ClearNewScoreAndLevelUpgradeInfoRsp rsp = QTWire
												.getWire().parseFrom(
														msg.payload,
														ClearNewScoreAndLevelUpgradeInfoRsp.class);
										int result = Wire.get(rsp.result, -1);
										TLog.i(TAG, "clear red dot result:"
												+ result);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}

							@Override
							public void onTimeout(Request request) {
								TLog.e(TAG, "clear red dot timeout.");
							}
						});
	}

	public static interface OnTasksListener {
		public void onTasksResult(int result, List<ScoreTask> infoList);

		public void onTasksFinished();
	}

	/**
	 * Task configuration keyed by task_id. queryAllTasks fills it from the server or the cache,
	 * queryDisplayTasks joins task states against it, and queryScoreRecords reads titles from it.
	 */
	private HashMap<Integer, TaskInfo> taskInfoById = new HashMap<Integer, TaskInfo>();
	/**
	 * Set once the cache has been copied into taskInfoById, so later loadTaskCache calls do not
	 * overwrite a map the server has since refreshed.
	 */
	private boolean taskCacheLoaded = false;

	/**
	 * Reads the stored task configuration version as a string and converts it. A missing key, a
	 * missing cache or a non-numeric value all give 0.
	 */
	private int getTaskConfVersion() {
		int value = 0;
		if (ACache.getInstance() != null) {
			try {
				String ver = ACache.getInstance().getString("ScoreTaskVer");
				if (ver != null) {
					value = Integer.valueOf(ver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return value;
	}

	private void saveTaskConfVersion(int ver) {
		if (ACache.getInstance() != null) {
			ACache.getInstance().put("ScoreTaskVer", String.valueOf(ver));
		}
	}

	/**
	 * Copies the serialized task map from the cache into taskInfoById, at most once per loader.
	 */
	private void loadTaskCache() {

		if (ACache.getInstance() != null && !taskCacheLoaded) {
			HashMap<Integer, TaskInfo> cacheMap = (HashMap<Integer, TaskInfo>) ACache
					.getInstance()
					.getAsObject(
							ACache.buildCacheKey(this, "ScoreTaskCache"));
			if (cacheMap != null) {
				taskInfoById.clear();
				taskInfoById.putAll(cacheMap);
				taskCacheLoaded = true;
			} else {
				// With no cached map, the stored version is reset to 0. The next queryAllTasks
				// then does not report a version whose data is gone, and the server comparison
				// yields a fresh list.
				saveTaskConfVersion(0);
			}
		}
	}

	private void saveTaskCache() {
		if (ACache.getInstance() != null) {
			ACache.getInstance().put(
					ACache.buildCacheKey(this, "ScoreTaskCache"), taskInfoById);
		}
	}

	/**
	 * Fetches the full task configuration, or confirms the cached one is current, before the
	 * listener's onTasksFinished runs. It returns the network sequence id, or -1 when the listener
	 * is null and nothing is sent. Call it before queryDisplayTasks, which does nothing until
	 * taskInfoById has entries.
	 */
	public int queryAllTasks(final OnTasksListener listener) {
		int seqId = -1;
		if (listener != null) {
			GetAllTasksInfoReq.Builder builder = new GetAllTasksInfoReq.Builder();
			builder.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
			builder.uuid(ByteStringUtils.encodeUtf8(AuthorizeSession
					.getInstance().getSessionId()));
			builder.client_type(15);

			// 客户端当前的task配置版本，用来和服务器进行比对。
			// 客户端应该把服务器下发的task配置版本在本地缓存下来
			builder.task_conf_version(getTaskConfVersion());

			byte[] request = builder.build().toByteArray();
			seqId = NetworkEngine
					.shareEngine()
					.sendRequest(
							scoresvr_cmd.CMD_SCORE_SVR.getValue(),
							score_svr_subcmd.SUBCMD_GET_ALL_TASKS_INFO
									.getValue(), request, new MessageHandler() {

								@Override
								public boolean match(int cmd, int subCmd,
										int seqId) {
									return cmd == scoresvr_cmd.CMD_SCORE_SVR
											.getValue()
											&& subCmd == score_svr_subcmd.SUBCMD_GET_ALL_TASKS_INFO
													.getValue();
								}

								@Override
								public void onMessage(Request request, Message msg) {
									// The match result gates all parsing. A parse exception inside
									// the try is logged, and onTasksFinished is not called.
									boolean processed = match(msg.command,
											msg.subcmd, msg.sequenceNumber);
									try {
										if (processed) {
											GetAllTasksInfoRsp rsp = QTWire
													.getWire().parseFrom(
															msg.payload,
															GetAllTasksInfoRsp.class);
											int result = Wire.get(rsp.result,
													-1);
											if (result == 0) {
												int verInRsp = Wire.get(
														rsp.task_conf_version,
														GetAllTasksInfoRsp.DEFAULT_TASK_CONF_VERSION);

												// verInRsp与本地版本一致表示task配置没有变化，不需要更新本地缓存。
												// 否则用verInRsp更新本地缓存
												if (verInRsp == getTaskConfVersion()) {
													// 回调前加载task缓存
													loadTaskCache();
												} else {
													// A new version arriving with no tasks does not wipe
													// the map. The cache is loaded instead and the
													// listener is finished early, so the stored version
													// stays at its old value.
													if (rsp.task_list == null
															|| rsp.task_list
																	.size() == 0) {
														// 回调前加载task缓存
														loadTaskCache();
														listener.onTasksFinished();
														return;
													}
													// The map is replaced rather than merged, so tasks
													// dropped by the server disappear. If two entries
													// share a task_id, the later one wins.
													taskInfoById.clear();

													TLog.d(TAG,
															"task config size:"
																	+ rsp.task_list
																			.size());
													for (TaskInfo taskInfo : rsp.task_list) {
														taskInfoById.put(
																taskInfo.task_id,
																taskInfo);
														TLog.d(TAG,
																"desc of id:"
																		+ taskInfo.task_id
																		+ " is:"
																		+ Wire.get(
																				taskInfo.description,
																				TaskInfo.DEFAULT_DESCRIPTION)
																				.utf8());
													}
													// The version is saved before the map. If both
													// writes succeed, the next request reports verInRsp
													// and can reuse this cache. A failure here is logged
													// and does not stop the callback below.
													try {
														saveTaskConfVersion(verInRsp);
														saveTaskCache();
													} catch (Exception e) {
														e.printStackTrace();
														TLog.printStackTrace(e);
													}
												}
											} else {
												TLog.e(TAG,
														"query all task info failed:"
																+ result);

												// 请求失败，需要加载之前的数据
												loadTaskCache();
											}

											// Reached after a matched-version cache load, a fresh
											// list, or a server error, so the listener finishes in
											// all of these cases except the early return above.
											listener.onTasksFinished();
										}
									} catch (Exception e) {
										e.printStackTrace();
										TLog.printStackTrace(e);
									}
								}

								@Override
								public void onTimeout(Request request) {
									// On timeout only the cache is loaded and onTasksFinished is
									// never called. Callers waiting on it must handle that
									// themselves.
									TLog.e(TAG, "query all task info timeout.");

									// 异常情况，需要加载之前的数据
									loadTaskCache();
								}
							});
		}

		return seqId;
	}

	/**
	 * Requests the tasks to show now along with their state, and joins each state with its
	 * configuration from taskInfoById into ScoreTask objects. It is skipped with no callback when
	 * the listener is null or the task map is still empty.
	 */
	public void queryDisplayTasks(final OnTasksListener listener) {
		if (listener != null && !taskInfoById.isEmpty()) {
			GetCurrentTasksInfoAndStateReq.Builder builder = new GetCurrentTasksInfoAndStateReq.Builder();
			builder.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
			builder.uuid(ByteStringUtils.encodeUtf8(AuthorizeSession
					.getInstance().getSessionId()));
			builder.client_type(15);
			builder.client_version(9716);
			byte[] request = builder.build().toByteArray();

			NetworkEngine
					.shareEngine()
					.sendRequest(
							scoresvr_cmd.CMD_SCORE_SVR.getValue(),
							score_svr_subcmd.SUBCMD_GET_CURRENT_TASKS_AND_STATE
									.getValue(), request, new MessageHandler() {

								@Override
								public boolean match(int cmd, int subCmd,
										int seqId) {
									return cmd == scoresvr_cmd.CMD_SCORE_SVR
											.getValue()
											&& subCmd == score_svr_subcmd.SUBCMD_GET_CURRENT_TASKS_AND_STATE
													.getValue();
								}

								@Override
								public void onMessage(Request request, Message msg) {
									boolean processed = match(msg.command,
											msg.subcmd, msg.sequenceNumber);
									try {
										if (processed) {
											GetCurrentTasksInfoAndStateRsp rsp = QTWire
													.getWire().parseFrom(
															msg.payload,
															GetCurrentTasksInfoAndStateRsp.class);
											int result = Wire.get(rsp.result,
													-1);

											if (result == 0) {
												// Success with no task list is reported as result -1
												// and a null list, the same as a failure.
												if (rsp.task_list == null
														|| rsp.task_list.size() == 0) {
													TLog.e(TAG,
															"query display tasks fail: empty list");
													listener.onTasksResult(-1,
															null);
													return;
												}
												List<ScoreTask> taskList = new ArrayList<ScoreTask>();
												for (TaskState taskState : rsp.task_list) {
													ScoreTask task = new ScoreTask();
													task.taskId = taskState.task_id;

													// States whose task_id has no configuration are
													// dropped, so the reported list can be shorter than
													// the server's, or even empty while result is 0.
													if (taskInfoById
															.get(task.taskId) == null)
														continue;

													// Only tasks with an alert_description get a link,
													// points and progress from the state flag. The
													// others keep whatever defaults ScoreTask gives
													// those fields.
													if (taskInfoById
															.get(task.taskId).alert_description != null) {
														task.link = Wire
																.get(taskInfoById
																		.get(task.taskId).alert_description,
																		TaskInfo.DEFAULT_ALERT_DESCRIPTION)
																.utf8();

														task.points = 2;
														task.progress = taskState.flag;
													}

													task.title = Wire
															.get(taskInfoById
																	.get(task.taskId).score_value,
																	TaskInfo.DEFAULT_SCORE_VALUE)
															.utf8();
													task.description = Wire
															.get(taskInfoById
																	.get(task.taskId).title,
																	TaskInfo.DEFAULT_TITLE)
															.utf8();

													task.iconUrl = Wire
															.get(taskInfoById
																	.get(task.taskId).description,
																	TaskInfo.DEFAULT_DESCRIPTION)
															.utf8();

													taskList.add(task);
												}
												TLog.i(TAG,
														"display tasks count : "
																+ taskList.size());
												listener.onTasksResult(result,
														taskList);
											} else {
												TLog.e(TAG,
														"query display tasks fail:"
																+ result);
												listener.onTasksResult(result,
														null);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										// Any exception while building the list is reported to the
										// listener as -1 with a null list, unlike the other
										// queries, which stay silent.
										listener.onTasksResult(-1, null);
									}
								}

								@Override
								public void onTimeout(Request request) {
									TLog.e(TAG,
											"query display task info timeout.");
									listener.onTasksResult(-1, null);
								}
							});
		}
	}

	public static interface OnScoreRecordsListener {
		public void onRecordsResult(int result, List<ScoreRecord> records,
				boolean hasMore);
	}

	// 下次请求积分记录的起始时间戳
	private int nextStartTimestamp = 0;
	/**
	 * Remembers across appended pages whether the marker at the first older record has already
	 * been placed, so only one such header appears in the whole list.
	 */
	private boolean recordFlagged = false;

	/**
	 * Loads the score history one page at a time, starting from the timestamp the previous reply
	 * returned. Pass append false to restart from the newest page, which also clears the marker
	 * flag. It returns the sequence id, or -1 when the listener is null.
	 */
	public int queryScoreRecords(final boolean append,
			final OnScoreRecordsListener listener) {
		int seqId = -1;
		if (listener != null) {
			// A fresh load resets paging. Appending keeps nextStartTimestamp from the last reply,
			// so an append issued before any reply starts from 0.
			if (!append) {
				nextStartTimestamp = 0;
				recordFlagged = false;
			}

			GetUserScoreRecordsReq.Builder builder = new GetUserScoreRecordsReq.Builder();
			builder.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
			builder.uuid(ByteStringUtils.encodeUtf8(AuthorizeSession
					.getInstance().getSessionId()));
			builder.client_type(15);
			// 从上次返回的时间戳开始请求
			builder.start_timestamp(nextStartTimestamp);

			byte[] request = builder.build().toByteArray();
			seqId = NetworkEngine
					.shareEngine()
					.sendRequest(
							scoresvr_cmd.CMD_SCORE_SVR.getValue(),
							score_svr_subcmd.SUBCMD_GET_USER_SCORE_RECORD
									.getValue(), request, new MessageHandler() {

								@Override
								public boolean match(int cmd, int subCmd,
										int seqId) {
									return cmd == scoresvr_cmd.CMD_SCORE_SVR
											.getValue()
											&& subCmd == score_svr_subcmd.SUBCMD_GET_USER_SCORE_RECORD
													.getValue();
								}

								@Override
								public void onMessage(Request request, Message msg) {
									if (match(msg.command, msg.subcmd,
											msg.sequenceNumber)) {
										try {
											GetUserScoreRecordsRsp rsp = QTWire
													.getWire()
													.parseFrom(msg.payload,
															GetUserScoreRecordsRsp.class);
											int result = rsp.result;
											if (result == 0) {
												// 下次请求开始的时间戳
												nextStartTimestamp = rsp.next_start_timestamp;

												// 没有更多的历史记录
												if (rsp.record_list == null
														|| rsp.record_list
																.size() == 0) {
													// An empty page ends with no callback, though
													// nextStartTimestamp has already been updated from
													// this reply.
													return;
												}
												List<ScoreRecord> recordList = new ArrayList<ScoreRecord>();

												for (int i = 0; i < rsp.record_list
														.size(); i++) {
													UserScoreRecord record = rsp.record_list
															.get(i);
													ScoreRecord sr = new ScoreRecord();
													sr.id = record.task_id;
													sr.time = record.timestamp;
													TLog.d(TAG,
															"No."
																	+ record.task_id
																	+ " record time: "
																	+ record.timestamp);
													sr.score = record.score_value;
													sr.title = "";

													// A title is shown only when the task is in
													// taskInfoById, so records loaded before
													// queryAllTasks has filled the map keep an empty
													// title.
													TaskInfo info = taskInfoById
															.get(sr.id);
													if (info != null) {
														sr.title = Wire
																.get(info.title,
																		TaskInfo.DEFAULT_TITLE)
																.utf8();
													}

													// A record is new only when a visit time is known
													// and the record is later. For example, with
													// lastAccessTimestamp 1000, a record at 1200 is a
													// gain and one at 900 is not. With
													// lastAccessTimestamp 0, nothing is a gain.
													sr.isGain = lastAccessTimestamp != 0
															&& lastAccessTimestamp < record.timestamp;
													// The first record of a fresh load always gets a
													// header, whether or not it is a gain.
													if (i == 0 && !append) {
														sr.showHeader = true;
													}
													// 在第一条非新积分记录处做一个视觉上的提示
													if (!sr.isGain && !recordFlagged
															&& lastAccessTimestamp > 0) {
														sr.showHeader = true;
														recordFlagged = true;
													}
													recordList.add(sr);
												}
												TLog.i(TAG,
														"records size:"
																+ recordList
																		.size()
																+ ", next start:"
																+ nextStartTimestamp);
												// More pages are reported whenever the server gave a
												// nonzero next start timestamp.
												listener.onRecordsResult(
														result,
														recordList,
														nextStartTimestamp != 0);
											} else {
												TLog.e(TAG,
														"query score records failed:"
																+ result);

												listener.onRecordsResult(
														result, null, false);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onTimeout(Request request) {
									TLog.e(TAG, "query score records timeout.");

								}
							});
		}

		return seqId;
	}

	public static interface OnScoreModelListener {
		public void onModelResult(boolean loaded);
	}

	/**
	 * Same scheme as getTaskConfVersion, but under a separate cache key. Any problem reading or
	 * parsing the value gives 0.
	 */
	private int getModelVersion() {
		int value = 0;
		if (ACache.getInstance() != null) {
			try {
				String version = ACache.getInstance().getString(
						"ScoreModelVersion");
				if (version != null) {
					value = Integer.valueOf(version);
					TLog.d(TAG, "Model version:" + value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return value;
	}

	private void saveModelVersion(int version) {
		if (ACache.getInstance() != null) {
			TLog.d(TAG, "save Model version:" + version);
			ACache.getInstance().put("ScoreModelVersion",
					String.valueOf(version));
		}
	}

	/**
	 * Level model entries in the order the server sent them. rebuildLevelRanges walks this list by
	 * index and assumes neighbouring entries are in level order.
	 */
	private ArrayList<ModelInfo> modelInfos = new ArrayList<ModelInfo>();
	private boolean modelCacheLoaded = false;

	/**
	 * Loads the cached model list at most once per loader. With no cache, it resets the stored
	 * version to 0 for the same reason as loadTaskCache.
	 */
	private void loadModelCache() {
		if (ACache.getInstance() != null && !modelCacheLoaded) {
			ArrayList<ModelInfo> cacheList = (ArrayList<ModelInfo>) ACache
					.getInstance().getAsObject(
							ACache.buildCacheKey(this, "ScoreModelCache"));
			if (cacheList != null) {
				modelInfos.clear();
				modelInfos.addAll(cacheList);
				modelCacheLoaded = true;
			} else {
				saveModelVersion(0);
			}
		}
	}

	private void saveModelCache() {
		if (ACache.getInstance() != null) {
			ACache.getInstance().put(
					ACache.buildCacheKey(this, "ScoreModelCache"), modelInfos);
		}

	}

	/**
	 * Fetches the level model, or confirms the cached one, then rebuilds levelRanges and reports
	 * true. It returns the sequence id, or -1 when the listener is null.
	 */
	public int queryScoreModel(final OnScoreModelListener listener) {
		int seqId = -1;

		if (listener != null) {
			GetScoreAndLevelModelReq.Builder builder = new GetScoreAndLevelModelReq.Builder();
			builder.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
			builder.uuid(ByteStringUtils.encodeUtf8(AuthorizeSession
					.getInstance().getSessionId()));
			builder.client_type(15);
			// 用来和服务器的配置版本号进行比对
			// 客户端应该缓存当前的配置版本号
			builder.model_version(getModelVersion());
			byte[] request = builder.build().toByteArray();

			seqId = NetworkEngine
					.shareEngine()
					.sendRequest(
							scoresvr_cmd.CMD_SCORE_SVR.getValue(),
							score_svr_subcmd.SUBCMD_GET_SCORE_AND_LEVEL_MODEL
									.getValue(), request, new MessageHandler() {

								@Override
								public boolean match(int cmd, int subCmd,
										int seqId) {
									return cmd == scoresvr_cmd.CMD_SCORE_SVR
											.getValue()
											&& subCmd == score_svr_subcmd.SUBCMD_GET_SCORE_AND_LEVEL_MODEL
													.getValue();
								}

								@Override
								public void onMessage(Request request, Message msg) {
									boolean processed = match(msg.command,
											msg.subcmd, msg.sequenceNumber);
									try {
										if (processed) {
											GetScoreAndLevelModelRsp rsp = QTWire
													.getWire()
													.parseFrom(
															msg.payload,
															GetScoreAndLevelModelRsp.class);
											int result = rsp.result;

											if (result == 0) {
												int modelVer = Wire
														.get(rsp.model_version,
																GetScoreAndLevelModelRsp.DEFAULT_MODEL_VERSION);
												// An unchanged version keeps whatever modelInfos
												// already holds and only fills it from the cache if
												// it was never loaded.
												if (modelVer == getModelVersion()) {
													// 加载之前的数据
													loadModelCache();
												} else {
													// A missing list is replaced by the protobuf
													// default, so modelInfos is cleared and refilled
													// even when the server sends no entries.
													List<ModelInfo> infoList = Wire
															.get(rsp.model_info_list,
																	GetScoreAndLevelModelRsp.DEFAULT_MODEL_INFO_LIST);

													// 更新等级模型
													modelInfos.clear();
													modelInfos.addAll(infoList);

													TLog.d(TAG,
															"model config size:"
																	+ rsp.model_info_list
																			.size());

													// 更新配置和版本
													saveModelVersion(modelVer);
													saveModelCache();
												}
											} else {
												TLog.e(TAG,
														"query score model failed:"
																+ result);
												loadModelCache();
											}

											// Rebuilding runs after both the fresh and the cached
											// path and after a server error. It leaves the old
											// ranges in place if modelInfos is empty.
											rebuildLevelRanges();

											// True is reported even when the server returned an
											// error and only the cache was used. False comes only
											// from a timeout, and a parse exception sends no
											// callback.
											listener.onModelResult(true);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onTimeout(Request request) {
									TLog.e(TAG, "query score model timeout.");
									listener.onModelResult(false);

								}
							});
		}

		return seqId;
	}

	private ArrayList<LevelRange> levelRanges = new ArrayList<ScoreDataLoader.LevelRange>();

	/**
	 * Returns the live list, which the next rebuildLevelRanges clears and refills in place.
	 */
	public ArrayList<LevelRange> getLevelRanges() {
		return levelRanges;
	}

	/**
	 * One run of consecutive levels that share the same nonzero range value, with its first and
	 * last level and score.
	 */
	static class LevelRange {
		int range;
		int levelStart;
		int levelEnd;
		int scoreStart;
		int scoreEnd;
		int scoreCount;
	}

	/**
	 * Groups consecutive model entries by their range value into LevelRange objects. A run ends
	 * when the range value changes, and runs with range 0 are dropped. For example, levels 1, 2, 3
	 * with min scores 0, 100, 200, max score 299 on level 3, and ranges 1, 1, 2 give one range for
	 * levels 1 to 2 with scores 0 to 199, and a second for level 3 with scores 200 to 299.
	 */
	private void rebuildLevelRanges() {
		if (modelInfos == null || modelInfos.size() == 0) {
			return;
		}

		levelRanges.clear();
		int currentLevel = modelInfos.get(0).level;
		int currentScore = modelInfos.get(0).min_score;
		int renewScore = modelInfos.get(0).max_score + 1;

		LevelRange range = null;
		for (int i = 0; i < modelInfos.size(); i++) {
			ModelInfo info = modelInfos.get(i);
			int diff = 0;
			if (i != 0) {
				diff = info.min_score - modelInfos.get(i - 1).min_score;
			}

			// A run opens on the first entry and on the entry right after a closed run, starting
			// from currentLevel and currentScore. If that entry is also the last one, the run is
			// closed at once.
			if (range == null) {
				range = new LevelRange();
				range.range = info.range;
				range.levelStart = currentLevel;
				range.scoreStart = currentScore;

				// 需要升级的分数
				ModelInfo previousInfo = modelInfos
						.get(range.levelStart);
				range.scoreCount = previousInfo.max_score
						- previousInfo.min_score + 1;

				if(i == modelInfos.size() -1){
					range.levelEnd = info.level;
					range.scoreEnd = info.min_score;
					
					if(range.range != 0){
						levelRanges.add(range);
					}
				}
				
				continue;
			}

			// A change of range value closes the current run just before this entry, ending one
			// level and one score below it, and records this entry's level and score as the start
			// of the next run.
			if (info.range != range.range) {
				range.levelEnd = info.level - 1;
				range.scoreEnd = info.min_score - 1;
				if (range.range != 0) {
					levelRanges.add(range);
				}

				currentLevel = info.level;
				currentScore = info.min_score;
				// A change on the very last entry can't wait for another iteration, so the
				// single-entry run is built and added here.
				if (i == modelInfos.size() - 1 && info.range != 0) {
					range = new LevelRange();
					range.range = info.range;
					range.levelStart = currentLevel;
					range.scoreStart = currentScore;
					range.levelEnd = info.level;
					range.scoreEnd = info.max_score;
					range.scoreCount = info.max_score - info.min_score +1;
					levelRanges.add(range);
				} else {
					range = null;
				}
			} else {
				// The last entry continuing the current run closes it at this entry's level.
				if (i == modelInfos.size() - 1 && range.range != 0) {
					range.levelEnd = info.level;
					range.scoreEnd = info.min_score;
					
					levelRanges.add(range);
				}
			}
		}
	}

	public static interface OnPrivilegeConfigListener {
		public void onGiftMapLoaded(int gameType,
				HashMap<Integer, UpgradeGift> result);

		public void onGiftListLoaded(Downloader.ResultCode result, int gameType,
				ArrayList<UpgradeGift> giftList);
	}

	/**
	 * Gift configuration per game type: the map is keyed by gift id and holds level gifts, and the
	 * list holds pendants. Both are created on demand by getGiftMap and getGiftList, and replaced
	 * whole after each successful parse.
	 */
	private SparseArray<HashMap<Integer, UpgradeGift>> giftMapsByType = new SparseArray<HashMap<Integer, UpgradeGift>>();
	private SparseArray<ArrayList<UpgradeGift>> giftListsByType = new SparseArray<ArrayList<UpgradeGift>>();

	/**
	 * Only game types 1 and 2 have a configuration address, chosen by debug mode. Any other type
	 * gets an empty string.
	 */
	private String getGiftUrl(int gameType) {
		String url = "";
		if (gameType == 1) {
			url = AppConfig.isDebugMode() ? "http://test.portal.example/php_cgi/cf_news/php/varcache_integral.php"
					: "http://portal.example/php_cgi/cf_news/php/varcache_integral.php";
		} else if (gameType == 2) {
			url = AppConfig.isDebugMode() ? "http://test.portal.example/php_cgi/cfmobile_news/php/varcache_integral.php"
					: "http://portal.example/php_cgi/cfmobile_news/php/varcache_integral.php";
		}

		return url;
	}

	/**
	 * Returns the stored map for the game type, creating and storing an empty one on first use, so
	 * callers can clear and fill it in place.
	 */
	private HashMap<Integer, UpgradeGift> getGiftMap(int gameType) {
		HashMap<Integer, UpgradeGift> gifts = giftMapsByType
				.get(gameType,
						new HashMap<Integer, UpgradeGift>());
		giftMapsByType.put(gameType, gifts);
		return gifts;
	}

	private ArrayList<UpgradeGift> getGiftList(int gameType) {
		ArrayList<UpgradeGift> gifts = giftListsByType.get(gameType,
				new ArrayList<UpgradeGift>());
		giftListsByType.put(gameType, gifts);
		return gifts;
	}

	/**
	 * Turns the configuration JSON into a map of level gifts and a list of pendants. Gifts come
	 * from the "gift" object, whose keys are levels, and pendants come from the "pendant" array.
	 * An empty input or any JSONException gives null, so callers keep their old data.
	 */
	private static Pair<HashMap<Integer, UpgradeGift>, ArrayList<UpgradeGift>> parsePrivilegeInfo(
			int gameType, String result) {
		Pair<HashMap<Integer, UpgradeGift>, ArrayList<UpgradeGift>> pair = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);

				// 升级奖励
				HashMap<Integer, UpgradeGift> upgradeGiftMap = new HashMap<Integer, UpgradeGift>();
				JSONObject giftObject = new JSONObject(obj.getString("gift"));
				Iterator<String> keyItr = giftObject.keys();
				while (keyItr.hasNext()) {
					UpgradeGift gift = new UpgradeGift();
					String key = keyItr.next().toString();
					// The JSON key is used as both id and level, so each level holds at most one
					// gift.
					gift.id = gift.level = Integer.valueOf(key);

					JSONObject giftJsonObject = new JSONObject(
							giftObject.getString(key));
					gift.imgUrl = giftJsonObject.getString("image");
					// Only an area value of exactly 1 asks for an area selection.
					gift.needSelectArea = giftJsonObject.getInt("area") == 1;
					
					// The name array is joined with commas and no trailing separator, so ["a","b"]
					// becomes "a,b" and an empty array gives "".
					JSONArray arr = new JSONArray(giftJsonObject.getString("name"));
					gift.name = "";
					for(int idx = 0; idx < arr.length(); ++idx){
						gift.name += arr.get(idx);
						if(idx != arr.length() - 1){
							gift.name += ",";
						}
					}

					JSONArray giftArray = giftJsonObject.getJSONArray("list");
					if (giftArray != null && giftArray.length() > 0) {
						for (int idx = 0; idx < giftArray.length(); ++idx) {
							JSONObject subObj = giftArray.getJSONObject(idx);
							int type = JsonUtil.optInt(subObj, "type", -1);

							// Item type 1 fills the weapon, 2 the integration and 4 the lottery
							// action. Other types are skipped, and a later item of the same type
							// replaces an earlier one.
							if (type == 1) {
								UpgradeGift.Weapon weapon = new UpgradeGift.Weapon();
								weapon.id = subObj.getInt("field1");
								weapon.name = JsonUtil.optString(subObj,
										"field2", "");
								gift.weapon = weapon;
							} else if (type == 2) {
								UpgradeGift.Integration integration = new UpgradeGift.Integration();
								integration.count = subObj.getInt("field1");
								integration.number = JsonUtil.optInt(subObj,
										"field2", 0);
								gift.integration = integration;
							} else if (type == 4) {
								UpgradeGift.LotteryAction action = new UpgradeGift.LotteryAction();
								action.gotoUrl = JsonUtil.optString(subObj,
										"field1", "");
								action.gotoPage = JsonUtil.optString(subObj,
										"field2", "");
								gift.action = action;
							}
						}

					}
					upgradeGiftMap.put(gift.id, gift);
				}
				TLog.i(TAG,
						String.format(
								"[parsePrivilegeInfo] gameType=%s, #giftList=%s",
								gameType, upgradeGiftMap.size()));
				for (Map.Entry<Integer, UpgradeGift> entry : upgradeGiftMap
						.entrySet()) {
					TLog.i(TAG,
							String.format(
									"[parsePrivilegeInfo] gameType=%s, giftId=%s, gift=%s",
									gameType, entry.getKey(), entry.getValue()));
				}

				// 头像挂件
				ArrayList<UpgradeGift> pendantList = new ArrayList<UpgradeGift>();
				// Pendants keep the array order, and their id and level are read from strings and
				// converted.
				JSONArray pendantArray = obj.getJSONArray("pendant");
				for (int idx = 0; idx < pendantArray.length(); ++idx) {
					JSONObject pendantObject = pendantArray.getJSONObject(idx);
					UpgradeGift pendant = new UpgradeGift();
					pendant.id = Integer.valueOf(pendantObject.getString("id"));
					pendant.imgUrl = pendantObject.getString("image");
					pendant.name = pendantObject.getString("remark");
					pendant.level = Integer.valueOf(pendantObject
							.getString("lv"));
					pendantList.add(pendant);
				}
				TLog.i(TAG, String.format(
						"[parsePrivilegeInfo] gameType=%s, #pendantList=%s",
						gameType, pendantList.size()));
				for (int i = 0; i < pendantList.size(); ++i) {
					TLog.i(TAG, String.format(
							"[parsePrivilegeInfo] [%s] gameType=%s, pendant=%s",
							i, gameType, pendantList.get(i)));
				}

				// The pair is built only after both sections parse, so one bad section discards
				// the whole result.
				pair = Pair.create(upgradeGiftMap, pendantList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return pair;
	}

	/**
	 * Downloads the configuration for a game type, replaces the cached gift map and pendant list,
	 * then asks for the gift and pendant statuses, each of which calls back to the listener. A
	 * null listener does nothing.
	 */
	public void queryAllPrivilege(final int gameType,
			final OnPrivilegeConfigListener listener) {
		if (listener == null) {
			return;
		}

		Downloader downloader = Downloader.Factory.create(getGiftUrl(gameType),
				false);
		downloader.download(new Downloader.Callback<String>() {
			@Override
			public void onStart(String s) {
			}

			@Override
			public void onProgress(String s, float v) {
			}

			@Override
			public void onFinish(String url, Downloader.ResultCode result,
					String o) {
				TLog.i(TAG, String.format(
						"[queryAllPrivilege] [onDownloadFinished] "
								+ "url=%s, code=%s, result=%s", url, result, o));

				// A cancelled download ends with no callback at all. Any other code is parsed, and
				// a failed download simply yields a null pair.
				if (Downloader.ResultCode.CANCEL != result) {
					final Pair<HashMap<Integer, UpgradeGift>, ArrayList<UpgradeGift>> pair = parsePrivilegeInfo(
							gameType, o);
					// The cache swap and follow-up queries run on the main looper, so the per-type
					// gift state is changed on one thread.
					MainLooper.getInstance().post(new Runnable() {
						@Override
						public void run() {
							// When parsing failed, the previous gift data stays and the status
							// queries still run against it.
							if (pair != null) {
								HashMap<Integer, UpgradeGift> giftMap = getGiftMap(gameType);
								giftMap.clear();
								giftMap.putAll(pair.first);
								ArrayList<UpgradeGift> giftList = getGiftList(gameType);
								giftList.clear();
								giftList.addAll(pair.second);
							}
							queryGiftList(gameType, listener);
							queryUserPendant(gameType, listener);
						}
					});
				}
			}
		});
	}

	/**
	 * Like queryAllPrivilege, but it downloads only when either the gift map or the pendant list
	 * is empty. Otherwise it goes straight to the upgrade gift status and reports the cached
	 * pendant list.
	 */
	public void queryPrivilegeConfig(final int gameType,
			final OnPrivilegeConfigListener listener) {
		if (listener == null) {
			return;
		}

		HashMap<Integer, UpgradeGift> giftMap = getGiftMap(gameType);
		ArrayList<UpgradeGift> giftList = getGiftList(gameType);
		// Both caches must have entries to skip the download. A game type with no pendants
		// downloads every time.
		if (giftMap.size() <= 0 || giftList.size() <= 0) {
			Downloader downloader = Downloader.Factory.create(
					getGiftUrl(gameType), false);
			downloader.download(new Downloader.Callback<String>() {
				@Override
				public void onStart(String s) {
				}

				@Override
				public void onProgress(String s, float v) {
				}

				@Override
				public void onFinish(String url, Downloader.ResultCode result,
						String o) {
					TLog.i(TAG, String.format(
							"[queryUpdteGift] [onDownloadFinished] "
									+ "url=%s, code=%s, result=%s", url, result,
							o));

					if (Downloader.ResultCode.CANCEL != result) {
						final Pair<HashMap<Integer, UpgradeGift>, ArrayList<UpgradeGift>> pair = parsePrivilegeInfo(
								gameType, o);

						MainLooper.getInstance().post(new Runnable() {
							@Override
							public void run() {
								if (pair != null) {
									HashMap<Integer, UpgradeGift> giftMap = getGiftMap(gameType);
									giftMap.clear();
									giftMap.putAll(pair.first);
									ArrayList<UpgradeGift> giftList = getGiftList(gameType);
									giftList.clear();
									giftList.addAll(pair.second);
								}

								queryUpgradeGiftStatus(gameType, listener);
								listener.onGiftListLoaded(
										Downloader.ResultCode.SUCCESS,
										gameType, getGiftList(gameType));
							}
						});
					}
				}
			});
		} else {
			// With cached data, the pendant list is reported as SUCCESS right away, before the
			// asynchronous status query answers through onGiftMapLoaded.
			queryUpgradeGiftStatus(gameType, listener);
			listener.onGiftListLoaded(Downloader.ResultCode.SUCCESS, gameType,
					giftList);
		}
	}

	/**
	 * Asks the server which upgrade gifts are available since lastAccessTimestamp, and reports
	 * only the cached gifts that appear in the reply, with their status set. A failure reports an
	 * empty map.
	 */
	public void queryUpgradeGiftStatus(final int gameType,
			final OnPrivilegeConfigListener listener) {
		if (listener == null) {
			return;
		}

		GetUpgradeGiftListProtocol.Param param = new GetUpgradeGiftListProtocol.Param(
				lastAccessTimestamp, gameType);
		new GetUpgradeGiftListProtocol().request(param,
				new ProtocolCallback<GetUpgradeGiftListProtocol.Param>() {

					@Override
					public void onSuccess(GetUpgradeGiftListProtocol.Param data) {
						// A new map is built, so the listener gets only gifts named in the reply
						// that also exist in the cache, while the shared map keeps all gifts.
						HashMap<Integer, UpgradeGift> giftList = new HashMap();
						HashMap<Integer, UpgradeGift> giftMap = getGiftMap(gameType);
						for (GiftListAndStatus status : data.giftStatusList) {
							UpgradeGift gift = giftMap.get(status.gift_id);
							if (gift != null) {
								// Server status 1 stays 1, and every other value becomes 2.
								gift.status = status.status == 1 ? 1 : 2;
								giftList.put(status.gift_id, gift);
							}
						}

						listener.onGiftMapLoaded(gameType, giftList);
					}

					@Override
					public void onFailure(int errCode, String errInfo) {
						listener.onGiftMapLoaded(gameType,
								new HashMap<Integer, UpgradeGift>());
					}
				});
	}

	/**
	 * Fetches the ids of gifts not yet taken, marks the cached gifts to match, and reports the
	 * whole cached map. On failure the map is reported with its statuses unchanged.
	 */
	public void queryGiftList(final int gameType,
			final OnPrivilegeConfigListener listener) {
		if (listener == null)
			return;

		GetGiftListProtocol.Param param = new GetGiftListProtocol.Param(
				gameType);
		new GetGiftListProtocol().request(param,
				new ProtocolCallback<GetGiftListProtocol.Param>() {

					@Override
					public void onSuccess(GetGiftListProtocol.Param data) {
						updateGiftStatus(gameType, data.ungotedIdList);
						listener.onGiftMapLoaded(gameType,
								getGiftMap(gameType));
					}

					@Override
					public void onFailure(int errCode, String errInfo) {
						listener.onGiftMapLoaded(gameType,
								getGiftMap(gameType));
					}
				});
	}

	/**
	 * Every cached gift gets status 2 if its id is in the list and 1 if not, so one call sets the
	 * status of the whole map.
	 */
	private void updateGiftStatus(int gameType, List<Integer> ungotedIdList) {
		HashMap<Integer, UpgradeGift> giftList = getGiftMap(gameType);
		if (!giftList.isEmpty()) {
			for (UpgradeGift gift : giftList.values()) {

				if (ungotedIdList.contains(gift.id)) {
					gift.status = 2;
				} else {
					gift.status = 1;
				}
			}
		}
	}

	/**
	 * Downloads the user's pendant ids with cookies attached, marks each cached pendant 2 if owned
	 * and 3 if not, and reports the list with the download's result code.
	 */
	public void queryUserPendant(final int gameType,
			final OnPrivilegeConfigListener listener) {
		if (listener == null) {
			return;
		}

		String url = UrlUtil.resolveUrl("/php_cgi/cf_news/php/integral.php");
		// The second argument differs from the configuration downloads, and the cookies added next
		// carry the user's login for this request.
		Downloader downloader = Downloader.Factory.create(url, true);
		CfUtil.fillCfCookies(downloader);
		downloader.download(new Downloader.Callback<String>() {
			@Override
			public void onStart(String s) {
			}

			@Override
			public void onProgress(String s, float v) {
			}

			@Override
			public void onFinish(final String url,
					final Downloader.ResultCode result, String o) {
				TLog.i(TAG, String.format(
						"[queryUserPendant] [onDownloadFinished] "
								+ "url=%s, code=%s, result=%s", url, result, o));

				if (Downloader.ResultCode.CANCEL != result) {
					final ArrayList<Integer> list = parsePendantList(gameType,
							o);

					MainLooper.getInstance().post(new Runnable() {
						@Override
						public void run() {
							// A null or empty id list, from a failed download or a nonzero errno,
							// leaves every pendant status as it was.
							if (!CollectionUtils.isEmpty(list)) {
								ArrayList<UpgradeGift> giftList = getGiftList(gameType);
								for (UpgradeGift gift : giftList) {
									if (list.contains(gift.id)) {
										gift.status = 2;
									} else {
										gift.status = 3;
									}
								}
							}

							// The listener gets the downloader's own result code, so a failed
							// download still delivers the cached list with a failure code.
							listener.onGiftListLoaded(result, gameType,
									getGiftList(gameType));
						}
					});

				}
			}
		});
	}

	/**
	 * Reads pendant ids from the "pendant" array when errno is 0. A nonzero errno, empty input or
	 * any exception, including an id that is not a number, gives null.
	 */
	private static ArrayList<Integer> parsePendantList(int gameType,
			String result) {
		ArrayList<Integer> list = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				int errno = obj.getInt("errno");
				if (errno == 0) {
					JSONArray pendantArray = obj.getJSONArray("pendant");
					ArrayList<Integer> tmp = new ArrayList<Integer>();
					for (int idx = 0; idx < pendantArray.length(); ++idx) {
						tmp.add(Integer.valueOf(pendantArray.getString(idx)));
					}

					list = tmp;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return list;
	}
}
