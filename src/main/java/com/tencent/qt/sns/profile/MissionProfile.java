/*
 * Client calls for the first_here server command: each public method builds a Wire request for one
 * subcommand from a uuid, sends it through the shared NetworkEngine and attaches a new
 * ResponseHandler. When a reply arrives, ResponseHandler picks a parser by subcommand, turns the
 * server result code into a Result and Reason, and maps the payload into a Mission, DaysNumInfo,
 * Integer or RankFriendInfo list for the ResultCallback. advanceUsageStep chains getUsageStep and
 * repeated setUsageStep calls through AdvanceCallback, sending each request only after the
 * previous reply succeeded. Every public method throws NullPointerException on a null uuid before
 * anything is sent.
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
import com.tencent.qt.base.protocol.cf.first_here.GetAllUsageStepReq;
import com.tencent.qt.base.protocol.cf.first_here.GetAllUsageStepRsp;
import com.tencent.qt.base.protocol.cf.first_here.GetBehindFriendsReq;
import com.tencent.qt.base.protocol.cf.first_here.GetBehindFriendsRsp;
import com.tencent.qt.base.protocol.cf.first_here.GetUUIDRankingReq;
import com.tencent.qt.base.protocol.cf.first_here.GetUUIDRankingRsp;
import com.tencent.qt.base.protocol.cf.first_here.GetUsageStepReq;
import com.tencent.qt.base.protocol.cf.first_here.GetUsageStepRsp;
import com.tencent.qt.base.protocol.cf.first_here.GetUseDaysReq;
import com.tencent.qt.base.protocol.cf.first_here.GetUseDaysRsp;
import com.tencent.qt.base.protocol.cf.first_here.ModUseDaysReq;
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

/**
 * Holds no state of its own; everything a reply needs travels in the ResponseHandler or
 * AdvanceCallback created for that request.
 */
public class MissionProfile
{
	public boolean getUuidRanking(String uuid, final ResultCallback<DaysNumInfo> callback)
	{
		if (null == uuid)
		{
			throw new NullPointerException();
		}

		GetUUIDRankingReq.Builder builder = new GetUUIDRankingReq.Builder();
		builder.uuid(uuid);

		// Returns false when sendRequest returns -1 and true for any other value; the reply is
		// delivered as a DaysNumInfo copied from days_infos.
		return NetworkEngine
				.shareEngine().sendRequest(first_here_cmd_types.CMD_FIRST_HERE.getValue(), first_here_subcmd_types.SUBCMD_GET_UUID_RANKING.getValue(), builder.build().toByteArray(), new ResponseHandler(uuid, callback)) != -1;

	}

	public boolean getBehindFriends(String uuid, final ResultCallback<List<RankFriendInfo>> callback)
	{
		if (null == uuid)
		{
			throw new NullPointerException();
		}

		GetBehindFriendsReq.Builder builder = new GetBehindFriendsReq.Builder();
		builder.uuid(uuid);

		// On success the callback receives a list of RankFriendInfo with only days and uuid filled
		// in.
		return NetworkEngine
				.shareEngine().sendRequest(first_here_cmd_types.CMD_FIRST_HERE.getValue(), first_here_subcmd_types.SUBCMD_GET_BEHIND_FRIENDS_INFO.getValue(), builder.build().toByteArray(), new ResponseHandler(uuid, callback)) != -1;
	}

	public boolean modUseDays(String uuid, ResultCallback callback)
	{
		if (null == uuid)
		{
			throw new NullPointerException();
		}

		ModUseDaysReq.Builder builder = new ModUseDaysReq.Builder();
		builder.uuid(uuid);

		// The reply carries no data, so the callback always gets null data with SUCCESS or FAIL.
		return NetworkEngine
				.shareEngine().sendRequest(first_here_cmd_types.CMD_FIRST_HERE.getValue(), first_here_subcmd_types.SUBCMD_MOD_USE_DAYS.getValue(), builder.build().toByteArray(), new ResponseHandler(uuid, callback)) != -1;
	}

	public void getUseDays(String uuid, ResultCallback<Integer> callback)
	{
		if (null == uuid)
		{
			throw new NullPointerException();
		}

		GetUseDaysReq.Builder builder = new GetUseDaysReq.Builder();
		builder.uuid(uuid);
		// Unlike the boolean methods, the send result is dropped; the callback receives use_days
		// as an Integer.
		NetworkEngine.shareEngine().sendRequest(first_here_cmd_types.CMD_FIRST_HERE.getValue(), first_here_subcmd_types.SUBCMD_GET_USE_DAYS.getValue(), builder.build().toByteArray(), new ResponseHandler(uuid, callback));
	}

	public void setUsageStep(String uuid, Mission mission, int areaId, ResultCallback callback)
	{
		if (null == uuid)
		{
			throw new NullPointerException();
		}

		// mission must be non-null, as its fields are read here; only finishedStep, taskId and
		// totalStep are sent.
		UsageStep.Builder stepBuilder = new UsageStep.Builder();
		stepBuilder.finish_step(mission.finishedStep);
		stepBuilder.missionid(mission.taskId);
		stepBuilder.total_step(mission.totalStep);

		SetUsageStepReq.Builder builder = new SetUsageStepReq.Builder();
		builder.uuid(uuid);
		builder.step(stepBuilder.build());
		// -1 means no area, so the areaid field is left out of the request.
		if (areaId != -1)
		{
			builder.areaid(areaId);
		}
		// This handler keeps missionId at -1, so a successful reply yields a Mission whose taskId
		// is -1, with add_gold_num in startTime, total_gold_num in endTime and the cdkey.
		NetworkEngine.shareEngine().sendRequest(first_here_cmd_types.CMD_FIRST_HERE.getValue(), first_here_subcmd_types.SUBCMD_SET_USAGE_STEP.getValue(), builder.build().toByteArray(), new ResponseHandler(uuid, callback));
	}

	public void getUsageStep(String uuid, int missionId, ResultCallback<Mission> callback)
	{
		if (null == uuid)
		{
			throw new NullPointerException();
		}

		GetUsageStepReq.Builder builder = new GetUsageStepReq.Builder();
		builder.uuid(uuid);
		builder.missionid(missionId);

		ResponseHandler handler = new ResponseHandler(uuid, callback);
		// Lets the reply still carry the requested mission id when the server returns no step.
		handler.missionId = missionId;
		NetworkEngine.shareEngine().sendRequest(first_here_cmd_types.CMD_FIRST_HERE.getValue(), first_here_subcmd_types.SUBCMD_GET_USAGE_STEP.getValue(), builder.build().toByteArray(), handler);
	}

	public void getAllUsageSteps(String uuid, ResultCallback<List<Mission>> callback)
	{
		if (null == uuid)
		{
			throw new NullPointerException();
		}
		GetAllUsageStepReq.Builder builder = new GetAllUsageStepReq.Builder();
		builder.uuid(uuid);

		ResponseHandler handler = new ResponseHandler(uuid, callback);
		// On success the callback receives one Mission per returned step, possibly an empty list.
		NetworkEngine.shareEngine().sendRequest(first_here_cmd_types.CMD_FIRST_HERE.getValue(), first_here_subcmd_types.SUBCMD_GET_ALL_USAGE_STEP.getValue(), builder.build().toByteArray(), handler);
	}

	// Reads the stored step of the mission, then raises it one step per request up to the given mission's finished step.
	public void advanceUsageStep(final String uuid, final Mission mission, final int areaId, final ResultCallback<Mission> callback)
	{
		if (null == uuid)
		{
			throw new NullPointerException();
		}

		// With a null callback nothing is sent, since no result could be reported.
		if (null != callback)
		{

			getUsageStep(uuid, mission.taskId, new ResultCallback()
			{
				@Override
				public void onResult(Result result, Reason reason, Object data)
				{
					if (result == Result.SUCCESS && data != null && data instanceof Mission)
					{
						Mission _mission = (Mission) data;
						// The caller's totalStep replaces the stored one so that the writes below
						// send the caller's total.
						_mission.totalStep = mission.totalStep;
						// Already at or beyond the target: report the stored mission without
						// writing anything.
						if (_mission.finishedStep >= mission.finishedStep)
						{
							if (null != callback)
							{
								callback.onResult(Result.SUCCESS, reason, _mission);
							}
						} else
						{
							// Example: stored step 2, target 5; this sends step 3, then
							// AdvanceCallback sends 4 and 5, three writes in all, each after the
							// previous one succeeded.
							_mission.finishedStep++;
							setUsageStep(uuid, _mission, areaId, new AdvanceCallback(uuid, _mission, mission.finishedStep, areaId, callback));
						}
					} else
					{
						if (null != callback)
						{
							callback.onResult(result, reason, null);
						}

					}
				}
			});
		}

	}

	/**
	 * Reused as the callback of every successive setUsageStep, raising mission.finishedStep by one
	 * per successful reply until it reaches targetStep.
	 */
	private class AdvanceCallback implements ResultCallback
	{

		private String uuid;
		private int targetStep = 0;
		private ResultCallback<Mission> callback;
		private Mission mission;
		private int areaId;

		private AdvanceCallback(String uuid, Mission mission, int targetStep, int areaId, ResultCallback<Mission> callback)
		{
			this.callback = callback;
			this.targetStep = targetStep;
			this.mission = mission;
			this.uuid = uuid;
			this.areaId = areaId;
		}

		@Override
		public void onResult(Result result, Reason reason, Object data)
		{
			if (result == Result.SUCCESS && data != null && data instanceof Mission)
			{
				Mission _mission = (Mission) data;
				// mission.finishedStep is the step just written; below the target, the next one is
				// sent with this same callback.
				if (mission.finishedStep < targetStep)
				{
					mission.finishedStep++;
					setUsageStep(uuid, mission, areaId, AdvanceCallback.this);
				} else
				{

					// The last reply's gold figures and cdkey are copied onto the advanced
					// mission, which is what the caller receives.
					mission.startTime = _mission.startTime;
					mission.endTime = _mission.endTime;
					mission.cdKey = _mission.cdKey;
					// callback is non-null here because advanceUsageStep creates this object only
					// when it has one.
					this.callback.onResult(result, reason, mission);
				}
			} else
			{
				// Any failed write stops the chain and reports that reply's result with null data.
				if (null != callback)
				{
					callback.onResult(result, reason, null);
				}

			}
		}
	}

	public static interface ResultCallback<T>
	{
		public void onResult(Result retCode, Reason reason, T data);
	}

	public enum Reason
	{
		/**
		 * CEILING is set only for result code 4 of a set-usage-step reply; every other reply
		 * reports UNKONW.
		 */
		UNKONW, CEILING,
	}

	public enum Result
	{
		SUCCESS, FAIL, ERROR, TIMEOUT
	}

	/**
	 * One instance per request; callback and missionId travel with it until the reply or the
	 * timeout.
	 */
	private static class ResponseHandler implements MessageHandler
	{
		final ResultCallback callback;
		final String uuid;
		/**
		 * -1 unless getUsageStep sets it; used as the taskId when a reply has no step of its own.
		 */
		protected int missionId = -1;

		private ResponseHandler(String uuid, ResultCallback callback)
		{
			this.callback = callback;
			this.uuid = uuid;
		}

		@Override
		public boolean match(int command, int subcmd, int clientType)
		{
			// Returns false for every command, subcommand and client type.
			return false;
		}

		@Override
		public void onMessage(Request request, Message rsp)
		{
			// Replies with any other command are ignored, and the callback is not called for them.
			if (first_here_cmd_types.CMD_FIRST_HERE.getValue() == rsp.command)
			{
				if (null != callback)
				{
					// These stay FAIL, null and null for a subcommand none of the branches
					// handles.
					Result retCode = Result.FAIL;
					Reason reason = null;
					Object object = null;

					try
					{
						if (first_here_subcmd_types.SUBCMD_SET_USAGE_STEP.getValue() == rsp.subcmd)
						{
							SetUsageStepRsp set_usage_step_rsp = QTWire.getWire().parseFrom(rsp.payload, SetUsageStepRsp.class);
							// An absent result field reads as 2, which lands in the default branch
							// as FAIL.
							switch (Wire.get(set_usage_step_rsp.result, 2))
							{
								case 0:
									retCode = Result.SUCCESS;
									Mission mission = new Mission();
									mission.taskId = missionId;
									mission.startTime = Wire.get(set_usage_step_rsp.add_gold_num, 0);
									mission.endTime = Wire.get(set_usage_step_rsp.total_gold_num, 0);
									mission.cdKey = Wire.get(set_usage_step_rsp.cdkey, "");
									object = mission;
									break;
								// retCode stays FAIL here; only the reason tells this case apart.
								case 4:
									reason = Reason.CEILING;
									break;
								default:
									retCode = Result.FAIL;
									break;
							}

						} else if (first_here_subcmd_types.SUBCMD_MOD_USE_DAYS.getValue() == rsp.subcmd)
						{
							ModUseDaysRsp modRsp = QTWire.getWire().parseFrom(rsp.payload, ModUseDaysRsp.class);
							switch (Wire.get(modRsp.result, 2))
							{
								case 0:
									retCode = Result.SUCCESS;
									break;
								default:
									retCode = Result.FAIL;
									break;
							}
						} else if (first_here_subcmd_types.SUBCMD_SET_USE_DAYS.getValue() == rsp.subcmd)
						{
							SetUseDaysRsp setRsp = QTWire.getWire().parseFrom(rsp.payload, SetUseDaysRsp.class);
							switch (Wire.get(setRsp.result, 2))
							{
								case 0:
									retCode = Result.SUCCESS;
									break;
								default:
									retCode = Result.FAIL;
									break;
							}
						} else if (first_here_subcmd_types.SUBCMD_GET_USE_DAYS.getValue() == rsp.subcmd)
						{
							GetUseDaysRsp getUseDaysRsp = QTWire.getWire().parseFrom(rsp.payload, GetUseDaysRsp.class);
							switch (Wire.get(getUseDaysRsp.result, 2))
							{
								case 0:
									retCode = Result.SUCCESS;
									// An absent use_days field is reported as 1.
									object = Wire.get(getUseDaysRsp.use_days, 1);
									break;
								default:
									retCode = Result.FAIL;
									break;
							}
						} else if (first_here_subcmd_types.SUBCMD_GET_USAGE_STEP.getValue() == rsp.subcmd)
						{
							GetUsageStepRsp getRsp = QTWire.getWire().parseFrom(rsp.payload, GetUsageStepRsp.class);
							switch (Wire.get(getRsp.result, 2))
							{
								case 0:
								// Result code 3 counts as success as well; without a step the
								// Mission carries only the requested missionId.
								case 3:
									retCode = Result.SUCCESS;
									UsageStep step = getRsp.step;
									Mission mission = new Mission();
									object = mission;
									if (step != null)
									{
										mission.taskId = step.missionid;
										mission.finishedStep = step.finish_step;
										mission.totalStep = step.total_step;
										mission.cdKey = step.cdkey;
									} else
									{
										mission.taskId = missionId;
									}
									break;
								default:
									retCode = Result.FAIL;
									break;
							}
						} else if (first_here_subcmd_types.SUBCMD_GET_UUID_RANKING.getValue() == rsp.subcmd)
						{
							GetUUIDRankingRsp getRsp = QTWire.getWire().parseFrom(rsp.payload, GetUUIDRankingRsp.class);
							switch (Wire.get(getRsp.result, 2))
							{
								case 0:
									retCode = Result.SUCCESS;
									DaysNumInfo daysNumInfo = new DaysNumInfo();
									daysNumInfo.days = getRsp.days_infos.days;
									daysNumInfo.after_num = getRsp.days_infos.after_num;
									daysNumInfo.before_num = getRsp.days_infos.before_num;
									daysNumInfo.equal_num = getRsp.days_infos.equal_num;
									object = daysNumInfo;
									break;
								default:
									retCode = Result.FAIL;
									break;
							}
						} else if (first_here_subcmd_types.SUBCMD_GET_BEHIND_FRIENDS_INFO.getValue() == rsp.subcmd)
						{
							GetBehindFriendsRsp getRsp = QTWire.getWire().parseFrom(rsp.payload, GetBehindFriendsRsp.class);
							switch (Wire.get(getRsp.result, 2))
							{
								case 0:
									retCode = Result.SUCCESS;
									QTWire.getWire();
									BehindFriends behindFriends = getRsp.bfs;
									QTWire.getWire();
									// An absent infos list is replaced by
									// BehindFriends.DEFAULT_INFOS.
									List<BehindFriendInfo> infos = Wire.get(behindFriends.infos, BehindFriends.DEFAULT_INFOS);

									// 3 is only the starting capacity; the list grows to hold
									// every returned friend.
									List<RankFriendInfo> data = new ArrayList<RankFriendInfo>(3);
									for (BehindFriendInfo behindFriendInfo : infos)
									{
										RankFriendInfo rankFriendInfo = new RankFriendInfo();
										rankFriendInfo.days = behindFriendInfo.days;
										rankFriendInfo.uuid = behindFriendInfo.uuid;
										data.add(rankFriendInfo);
									}
									object = data;
									break;
								default:
									retCode = Result.FAIL;
									break;
							}
						} else if (first_here_subcmd_types.SUBCMD_GET_ALL_USAGE_STEP.getValue() == rsp.subcmd)
						{
							GetAllUsageStepRsp getRsp = QTWire.getWire().parseFrom(rsp.payload, GetAllUsageStepRsp.class);
							switch (Wire.get(getRsp.result, 2))
							{
								case 0:
									retCode = Result.SUCCESS;
									List<UsageStep> usageSteps = Wire.get(getRsp.steps, GetAllUsageStepRsp.DEFAULT_STEPS);
									List<Mission> missions = new ArrayList<Mission>();
									for (UsageStep step : usageSteps)
									{
										Mission mission = new Mission();
										// Absent step fields fall back to 0, or to an empty string
										// for cdkey.
										mission.taskId = Wire.get(step.missionid, 0);
										mission.finishedStep = Wire.get(step.finish_step, 0);
										mission.totalStep = Wire.get(step.total_step, 0);
										mission.cdKey = Wire.get(step.cdkey, "");
										missions.add(mission);
									}
									object = missions;
									break;

								default:
									retCode = Result.FAIL;
									break;
							}
						}
					} catch (Exception e)
					{
						// Any exception while parsing or mapping turns into ERROR with null data,
						// and its message is logged.
						retCode = Result.ERROR;
						TLog.e("GameCardProfile", e.getMessage());
						object = null;
					}

					// Reason is never null for the callback; unless set above it becomes UNKONW.
					if (reason == null)
					{
						reason = Reason.UNKONW;
					}
					if (callback != null)
					{
						if (object == null)
						{
							callback.onResult(retCode, reason, null);
						} else
						{
							callback.onResult(retCode, reason, object);
						}
					}
				}
			}
		}

		@Override
		public void onTimeout(Request req)
		{
			// A timeout reports TIMEOUT with UNKONW and null data, whichever subcommand was sent.
			if (null != callback)
			{
				callback.onResult(Result.TIMEOUT, Reason.UNKONW, null);
			}
		}
	}
}
