/*
 * Sends mission-progress requests for the first-here command through the shared NetworkEngine and
 * turns the replies into Result callbacks. setUsageStep and getUsageStep each build a protobuf
 * request and give the engine a new FirstHereHandler. That handler parses the reply by subcommand
 * and calls the caller's ResultCallback with a status and, for reads, a converted object such as a
 * Mission. advanceSteps chains these calls: it reads the server's current step, then RetryCallback
 * writes one step higher at a time until the source mission's finished step is reached, and
 * finally it reads the mission back. The Mission passed through that chain is changed in place
 * between calls.
 */
package com.tencent.qt.sns.profile;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.first_here.BehindFriendInfo;
import com.tencent.qt.base.protocol.cf.first_here.BehindFriends;
import com.tencent.qt.base.protocol.cf.first_here.GetBehindFriendsRsp;
import com.tencent.qt.base.protocol.cf.first_here.GetUUIDRankingRsp;
import com.tencent.qt.base.protocol.cf.first_here.GetUsageStepReq;
import com.tencent.qt.base.protocol.cf.first_here.GetUsageStepRsp;
import com.tencent.qt.base.protocol.cf.first_here.GetUseDaysRsp;
import com.tencent.qt.base.protocol.cf.first_here.ModUseDaysRsp;
import com.tencent.qt.base.protocol.cf.first_here.SetUsageStepReq;
import com.tencent.qt.base.protocol.cf.first_here.SetUsageStepRsp;
import com.tencent.qt.base.protocol.cf.first_here.SetUseDaysRsp;
import com.tencent.qt.base.protocol.cf.first_here.UsageStep;
import com.tencent.qt.base.protocol.cf.first_here.first_here_cmd_types;
import com.tencent.qt.base.protocol.cf.first_here.first_here_subcmd_types;
import com.tencent.qt.sns.db.mission.DaysNumInfo;
import com.tencent.qt.sns.db.mission.Mission;
import com.tencent.qt.sns.db.mission.RankFriendInfo;

import java.util.ArrayList;
import java.util.List;

public class MissionProfile2 {
	public static enum Result {
		SUCCESS, FAIL, ERROR, TIMEOUT
	}

	public static enum Reason {
		UNKONW,
	}

	public static interface ResultCallback<T> {
		public void onResult(Result result, Reason reason, T t);
	}

	/**
	 * Copies the mission's step counters into a UsageStep and sends it. An areaId of -1 leaves the
	 * area field unset. The callback gets SUCCESS only when the reply's result is 0, and it never
	 * gets a data object.
	 */
	public void setUsageStep(String uuid, Mission mission, int areaId, ResultCallback callback) {
		if (uuid == null) {
			throw new NullPointerException();
		}
		UsageStep.Builder step = new UsageStep.Builder();
		step.finish_step(mission.finishedStep);
		step.missionid(mission.taskId);
		step.total_step(mission.totalStep);
		SetUsageStepReq.Builder setUsageStepBuilder = new SetUsageStepReq.Builder();
		setUsageStepBuilder.uuid(uuid);
		setUsageStepBuilder.step(step.build());
		if (areaId != -1) {
			setUsageStepBuilder.areaid(areaId);
		}

		NetworkEngine.shareEngine().sendRequest(first_here_cmd_types.CMD_FIRST_HERE.getValue(), first_here_subcmd_types.SUBCMD_SET_USAGE_STEP.getValue(), setUsageStepBuilder.build().toByteArray(),
				new FirstHereHandler(uuid, callback));
	}

	/**
	 * The missionId is stored on the handler so that a successful reply with no step can still
	 * come back as a Mission with that task id and default counters.
	 */
	public void getUsageStep(String uuid, int missionId, ResultCallback<Mission> callback) {
		if (uuid == null) {
			throw new NullPointerException();
		}
		GetUsageStepReq.Builder getUsageStepReq = new GetUsageStepReq.Builder();
		getUsageStepReq.uuid(uuid);
		getUsageStepReq.missionid(missionId);

		FirstHereHandler handler = new FirstHereHandler(uuid, callback);
		handler.missionId = missionId;

		NetworkEngine.shareEngine().sendRequest(first_here_cmd_types.CMD_FIRST_HERE.getValue(), first_here_subcmd_types.SUBCMD_GET_USAGE_STEP.getValue(), getUsageStepReq.build().toByteArray(),
				handler);
	}

	/**
	 * Raises the server's finished step toward source.finishedStep one step per request instead of
	 * in a single write. For example, with the server at 2 and the source at 5, this call sets 3,
	 * RetryCallback then sets 4 and 5, and a final read returns the stored mission. If the server
	 * is already at or above the source value, the mission it returned is passed on without any
	 * write.
	 */
	public void advanceSteps(final String uuid, final Mission source, final int areaId, final ResultCallback<Mission> callback) {
		if (uuid == null) {
			throw new NullPointerException();
		}
		getUsageStep(uuid, source.taskId, new ResultCallback() {
			@Override
			public void onResult(Result result, Reason reason, Object o) {
				// A failed read, or a success that carries something other than a Mission, ends
				// the chain with a null result.
				if (result != Result.SUCCESS || !(o instanceof Mission)) {
					callback.onResult(result, reason, null);
					return;
				}
				Mission t = (Mission) o;
				// totalStep always comes from the caller's mission, so the writes below send the
				// caller's total, not the server's.
				t.totalStep = source.totalStep;
				if (t.finishedStep < source.finishedStep) {
					// 需要advance
					t.finishedStep++;
					// maxSteps is the target finished step, not a number of retries.
					RetryCallback retryCallback = new RetryCallback(uuid, t, source.finishedStep, areaId, callback);
					setUsageStep(uuid, t, areaId, retryCallback);
				} else {
					callback.onResult(Result.SUCCESS, reason, t);
				}
			}
		});
	}

	/**
	 * Continues the step-by-step writes that advanceSteps starts. It passes itself as the callback
	 * of each setUsageStep, so each successful write starts the next one until
	 * mission.finishedStep equals maxSteps. Any result other than SUCCESS stops the chain and
	 * reports null to the outer callback.
	 */
	private class RetryCallback implements ResultCallback {
		private int maxSteps = 0;
		private Mission mission;
		private String uuid;
		private int areaId;
		private ResultCallback<Mission> callback;

		private RetryCallback(String uuid, Mission mission, int maxSteps, int areaId, ResultCallback<Mission> other) {
			this.callback = other;
			this.maxSteps = maxSteps;

			this.mission = mission;
			this.uuid = uuid;
			this.areaId = areaId;
		}

		@Override
		public void onResult(Result result, Reason reason, Object o) {
			if (result != Result.SUCCESS) {
				if (callback != null) {
					callback.onResult(result, reason, null);
				}
			} else {
				if (mission.finishedStep < maxSteps) {
					mission.finishedStep++;
					// Reuses this same instance, so the shared mission object carries the count
					// from one request to the next.
					setUsageStep(uuid, mission, areaId, this);
				} else {
					// After the last write, the mission is read back from the server so the caller
					// gets the stored values, including cdKey, which the writes do not set.
					getUsageStep(uuid, mission.taskId, new ResultCallback<Mission>() {
						@Override
						public void onResult(Result result, Reason reason, Mission m) {
							if (callback != null) {
								callback.onResult(result, reason, m);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Decodes any first-here reply by its subcommand, so one handler class serves the step, days,
	 * ranking and friends requests. Replies for other commands, or replies with no callback, are
	 * dropped without a call.
	 */
	private static class FirstHereHandler implements MessageHandler {
		protected int missionId = -1;
		final ResultCallback callback;
		final String uuid;

		private FirstHereHandler(String uuid, ResultCallback callback) {
			this.callback = callback;
			this.uuid = uuid;
		}

		public boolean match(int command, int subcmd, int seqno) {
			return false;
		}

		public void onMessage(Request request, Message message) {
			if (!(first_here_cmd_types.CMD_FIRST_HERE.getValue() == message.command) || callback == null) {
				return;
			}
			// Status starts as FAIL, so a subcommand not listed below still reaches the callback,
			// as FAIL with null data.
			Result status = Result.FAIL;
			Object data = null;
			try {
				if (first_here_subcmd_types.SUBCMD_SET_USAGE_STEP.getValue() == message.subcmd) {
					SetUsageStepRsp rsp = QTWire.getWire().parseFrom(message.payload, SetUsageStepRsp.class);
					// Wire.get supplies 2 when the result field is absent, so a reply with no
					// result counts as FAIL. Only an explicit 0 is SUCCESS.
					status = Wire.get(rsp.result, 2) == 0 ? Result.SUCCESS : Result.FAIL;
				} else if (first_here_subcmd_types.SUBCMD_MOD_USE_DAYS.getValue() == message.subcmd) {
					ModUseDaysRsp rsp = QTWire.getWire().parseFrom(message.payload, ModUseDaysRsp.class);
					status = Wire.get(rsp.result, 2) == 0 ? Result.SUCCESS : Result.FAIL;
				} else if (first_here_subcmd_types.SUBCMD_SET_USE_DAYS.getValue() == message.subcmd) {
					SetUseDaysRsp rsp = QTWire.getWire().parseFrom(message.payload, SetUseDaysRsp.class);
					status = Wire.get(rsp.result, 2) == 0 ? Result.SUCCESS : Result.FAIL;
				} else if (first_here_subcmd_types.SUBCMD_GET_USE_DAYS.getValue() == message.subcmd) {
					GetUseDaysRsp rsp = QTWire.getWire().parseFrom(message.payload, GetUseDaysRsp.class);
					status = Wire.get(rsp.result, 2) == 0 ? Result.SUCCESS : Result.FAIL;
					if (status == Result.SUCCESS) {
						data = Wire.get(rsp.use_days, 1);
					}
				} else if (first_here_subcmd_types.SUBCMD_GET_USAGE_STEP.getValue() == message.subcmd) {
					GetUsageStepRsp rsp = QTWire.getWire().parseFrom(message.payload, GetUsageStepRsp.class);
					// For this read, a result of 3 is accepted as success alongside 0.
					status = (Wire.get(rsp.result, 2) == 0 || Wire.get(rsp.result, 2) == 3) ? Result.SUCCESS : Result.FAIL;
					if (status == Result.SUCCESS) {
						UsageStep step = rsp.step;
						Mission mission = new Mission();
						if (step != null) {
							mission.taskId = step.missionid;
							mission.finishedStep = step.finish_step;
							mission.totalStep = step.total_step;
							mission.cdKey = step.cdkey;
						} else {
							// With no step in the reply, the mission keeps default counters and
							// takes the id the request asked for.
							mission.taskId = this.missionId;
						}
						data = mission;
					}
				} else if (first_here_subcmd_types.SUBCMD_GET_UUID_RANKING.getValue() == message.subcmd) {
					GetUUIDRankingRsp rsp = QTWire.getWire().parseFrom(message.payload, GetUUIDRankingRsp.class);
					status = Wire.get(rsp.result, 2) == 0 ? Result.SUCCESS : Result.FAIL;
					if (status == Result.SUCCESS) {
						DaysNumInfo dayNum = new DaysNumInfo();
						dayNum.days = rsp.days_infos.days;
						dayNum.after_num = rsp.days_infos.after_num;
						dayNum.before_num = rsp.days_infos.before_num;
						dayNum.equal_num = rsp.days_infos.equal_num;
						data = dayNum;
					}
				} else if (first_here_subcmd_types.SUBCMD_GET_BEHIND_FRIENDS_INFO.getValue() == message.subcmd) {
					GetBehindFriendsRsp rsp = QTWire.getWire().parseFrom(message.payload, GetBehindFriendsRsp.class);
					status = Wire.get(rsp.result, 2) == 0 ? Result.SUCCESS : Result.FAIL;
					if (status == Result.SUCCESS) {
						BehindFriends behindFriends = rsp.bfs;
						// A missing infos list falls back to BehindFriends.DEFAULT_INFOS, so the
						// loop runs over the default list.
						List<BehindFriendInfo> infos = QTWire.getWire().get(behindFriends.infos, BehindFriends.DEFAULT_INFOS);
						List<RankFriendInfo> rankInfos = new ArrayList<RankFriendInfo>(3);
						for (BehindFriendInfo info : infos) {
							RankFriendInfo m = new RankFriendInfo();
							m.days = info.days;
							m.uuid = info.uuid;
							rankInfos.add(m);
						}
						data = rankInfos;
					}
				}
			} catch (Exception e) {
				// Any exception during parsing or conversion becomes ERROR with null data, after
				// it is logged.
				status = Result.ERROR;
				TLog.e("GameCardProfile", e.getMessage());
				data = null;
			}
			if (callback != null) {
				callback.onResult(status, Reason.UNKONW, data);
			}
		}

		/**
		 * A timeout reaches the callback as TIMEOUT with null data. advanceSteps and RetryCallback
		 * treat it like any other non-success and end their chains.
		 */
		public void onTimeout(Request request) {
			if (callback != null) {
				callback.onResult(Result.TIMEOUT, Reason.UNKONW, null);
			}
		}
	}
}
