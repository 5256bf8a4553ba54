/*
 * Sends score requests and turns server replies into listener callbacks. Each public method puts
 * one request inside a CollectClipProto wrapper and sends it through the shared NetworkEngine.
 * Every request uses the same command, with a subcommand for each operation, and an anonymous
 * MessageHandler handles the reply. The reply is parsed back into CollectClipProto, and its result
 * code selects success, a mapped GetScoreReason or a fallback error. The four score methods return
 * false when sendRequest yields -1, while getScoreState returns nothing and reports only through
 * OnScoreStateListener.
 */
package com.tencent.qt.sns.activity.user.score;

import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.GetActiveScoreUuidReq;
import com.tencent.qt.base.protocol.cf.personplay.GetActiveScoreUuidRsp;
import com.tencent.qt.base.protocol.cf.personplay.GetDailyBetScoreUuidReq;
import com.tencent.qt.base.protocol.cf.personplay.GetDailyBetScoreUuidRsp;
import com.tencent.qt.base.protocol.cf.personplay.GetRebornScoreUuidReq;
import com.tencent.qt.base.protocol.cf.personplay.GetRebornScoreUuidRsp;
import com.tencent.qt.base.protocol.cf.personplay.GetScoreStatUuidReq;
import com.tencent.qt.base.protocol.cf.personplay.GetScoreStatUuidRsp;
import com.tencent.qt.base.protocol.cf.personplay.GiveFriScoreReq;
import com.tencent.qt.base.protocol.cf.personplay.GiveFriScoreRsp;
import com.tencent.qt.base.protocol.cf.personplay._event_bet_retcode_type;
import com.tencent.qt.base.protocol.cf.personplay._event_bet_subcmd_type;
import com.tencent.qt.base.protocol.cf.personplay.biz_types;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.sns.ResultListener;
import com.tencent.qt.sns.profile.QTWire;

import java.io.IOException;

public class CFPointProfile {

	/**
	 * Requests the daily bet score for uuid in the given zone. Each handler path makes at most one
	 * listener call, and that call is skipped when listener is null.
	 */
	public boolean getDailyBetScore(String uuid, int zone, final ResultListener<Integer, GetScoreReason> listener) {
		final CollectClipProto.Builder req = new CollectClipProto.Builder();
		GetDailyBetScoreUuidReq.Builder daily_bet_score = new GetDailyBetScoreUuidReq.Builder();
		daily_bet_score.uuid(ByteStringUtils.encodeUtf8(uuid));
		daily_bet_score.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
		daily_bet_score.src_game_type(zone);
		req.get_dailybetscore_uuid_req(daily_bet_score.build());
		TLog.i("CFPointProfile", "getDailyBet, uuid:" + uuid + ", zone:" + zone);

		// The command is shared by every method here; the subcommand selects the operation, and
		// the payload is the serialized wrapper.
		long seq = NetworkEngine.shareEngine().sendRequest(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(),
				_event_bet_subcmd_type.SUBCMD_GET_DAILY_BET_SCORE_UUID.getValue(), req.build().toByteArray(), new MessageHandler() {

					@Override
					public void onTimeout(Request request) {
						// A timeout carries no server reason, so it is reported as UNKOW.
						if (listener != null) {
							listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.UNKOW);
						}
					}

					@Override
					public void onMessage(Request request, Message response) {
						try {
							// A parse failure throws IOException, which is logged and then falls
							// through to the UNKOW error at the end.
							CollectClipProto rsp = QTWire.getWire().parseFrom(response.payload, CollectClipProto.class);
							if (rsp != null) {
								int result = rsp.result;
								GetDailyBetScoreUuidRsp get_dailybetscore_uuid_rsp = rsp.get_dailybetscore_uuid_rsp;

								// Result 0 with a body yields the score. Code 202 maps to
								// TASK_NOT_FINISHED and 206 maps to ALREADY_GET. Any other code,
								// or 0 without a body, breaks out to the UNKOW error.
								switch (result) {
								case 0:
									// item字段有可能为null，但返回包的result为0
									if (get_dailybetscore_uuid_rsp != null) {
										if (listener != null) {
											int value = get_dailybetscore_uuid_rsp.daily_bet_score;
											listener.onSuccess(value);
										}
										// This return keeps the success path from also reaching
										// the fallback error below.
										return;
									}
									break;
								case 202:
									if (listener != null) {
										listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.TASK_NOT_FINISHED);
									}
									return;
								case 206:
									if (listener != null) {
										listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.ALREADY_GET);
									}
									return;
								default :
									break;
								}
							}
						} catch (IOException e) {
							TLog.e("CFPointProfile", e.getMessage());
						}
						// Fallback for a null parse result, a parse exception, an unmapped result
						// code, or result 0 without a body.
						if (listener != null) {
							listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.UNKOW);
						}
					}

					@Override
					public boolean match(int cmd, int subCmd, int seqNo) {
						return false;
					}
				});

		// A sequence of -1 from sendRequest counts as failure; any other value counts as sent.
		if (seq == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Follows the same flow as getDailyBetScore for the active score and reads active_score on
	 * success.
	 */
	public boolean getActiveScore(String uuid, int zone, final ResultListener<Integer, GetScoreReason> listener) {
		final CollectClipProto.Builder req = new CollectClipProto.Builder();
		GetActiveScoreUuidReq.Builder activescore_uuid = new GetActiveScoreUuidReq.Builder();
		// Here the uuid string goes straight into the builder rather than through
		// ByteStringUtils.encodeUtf8.
		activescore_uuid.uuid(uuid);
		
		activescore_uuid.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
		activescore_uuid.src_game_type(zone);
		TLog.i("CFPointProfile", "getActiveScoreReq, uuid:" + uuid + ", zone:" + zone);

		req.get_activescore_uuid_req(activescore_uuid.build());
		
		long seq = NetworkEngine.shareEngine().sendRequest(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(),
				_event_bet_subcmd_type.SUBCMD_GET_ACTIVE_SCORE_UUID.getValue(), req.build().toByteArray(), new MessageHandler() {

					@Override
					public void onTimeout(Request request) {
						if (listener != null) {
							listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.UNKOW);
						}
					}

					@Override
					public void onMessage(Request request, Message response) {
						try {
							CollectClipProto rsp = QTWire.getWire().parseFrom(response.payload, CollectClipProto.class);
							if (rsp != null) {
								int result = rsp.result;
								GetActiveScoreUuidRsp get_activescore_uuid_rsp = rsp.get_activescore_uuid_rsp;
								
								// Uses the same mapping as getDailyBetScore: 0 with a body
								// succeeds, 202 and 206 become TASK_NOT_FINISHED and ALREADY_GET,
								// and the rest fall through to UNKOW.
								switch (result) {
								case 0:	
									// item字段有可能为null，但返回包的result为0
									if (get_activescore_uuid_rsp != null) {
										if (listener != null) {
											int value = get_activescore_uuid_rsp.active_score;
											listener.onSuccess(value);
										}
										return;
									}
									break;
								case 202:
									if (listener != null) {
										listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.TASK_NOT_FINISHED);
									}
									return;
								case 206:
									if (listener != null) {
										listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.ALREADY_GET);
									}
									return;
								default :
									break;
								}
							}
						} catch (IOException e) {
							TLog.e("CFPointProfile", e.getMessage());
						}
						if (listener != null) {
							listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.UNKOW);
						}
					}

					@Override
					public boolean match(int cmd, int subCmd, int seqNo) {
						return false;
					}
				});

		if (seq == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Requests the reborn score. Reply codes are compared against named retcode constants instead
	 * of literals, and the catch takes any Exception rather than only IOException.
	 */
	public boolean getRebornScore(String uuid, int zone, final ResultListener<Integer, GetScoreReason> listener) {
		final CollectClipProto.Builder req = new CollectClipProto.Builder();
		GetRebornScoreUuidReq.Builder reborn_score = new GetRebornScoreUuidReq.Builder();
		reborn_score.uuid(ByteStringUtils.encodeUtf8(uuid));
		reborn_score.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
		reborn_score.src_game_type(zone);
		req.get_rebornscore_uuid_req(reborn_score.build());
		TLog.i("CFPointProfile", "getRebornScore, uuid:" + uuid + ", zone:" + zone);

		long seq = NetworkEngine.shareEngine().sendRequest(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(),
				_event_bet_subcmd_type.SUBCMD_GET_REBORN_SCORE_UUID.getValue(), req.build().toByteArray(), new MessageHandler() {

					@Override
					public void onTimeout(Request request) {
						TLog.e("CFPointProfile", "get reborn score timeout");
						if (listener != null) {
							listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.UNKOW);
						}
					}

					@Override
					public void onMessage(Request request, Message response) {
						try {
							CollectClipProto rsp = QTWire.getWire().parseFrom(response.payload, CollectClipProto.class);
							if (rsp != null) {
								GetRebornScoreUuidRsp get_rebornscore_uuid_rsp = rsp.get_rebornscore_uuid_rsp;

								int result = rsp.result;
								// The raw result code is logged before mapping, so codes that end
								// in UNKOW can still be seen in the log.
								TLog.i("CFPointProfile", "get reborn score result[%d]", result);
								// Result 0 without a body skips the mapped branches and reaches
								// the UNKOW fallback.
								if (result == 0) {
									if (get_rebornscore_uuid_rsp != null) {
										if (listener != null) {
											int value = get_rebornscore_uuid_rsp.reborn_score;
											listener.onSuccess(value);
										}
										return;
									}
								} else if (result == _event_bet_retcode_type.RET_ERR_TASK_FAIL.getValue()) {
									if (listener != null) {
										listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.TASK_NOT_FINISHED);
									}
									return;
								} else if (result == _event_bet_retcode_type.RET_ERR_DUPLICATE_GET.getValue()) {
									if (listener != null) {
										listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.ALREADY_GET);
									}
									return;
								} 
							}
						} catch (Exception e) {
							// Anything thrown while parsing or inside the listener is logged here,
							// and then the UNKOW fallback still runs.
							TLog.printStackTrace(e);
						}
						if (listener != null) {
							listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.UNKOW);
						}
					}

					@Override
					public boolean match(int cmd, int subCmd, int seqNo) {
						return false;
					}
				});

		if (seq == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Gives friend score to uuid. Unlike the other score methods it sets no zone or business type,
	 * and it returns seq != -1 directly.
	 */
	public boolean giveFriScore(String uuid, final ResultListener<Integer, GetScoreReason> listener) {
		final CollectClipProto.Builder req = new CollectClipProto.Builder();
		GiveFriScoreReq.Builder give_fri_score = new GiveFriScoreReq.Builder();
		give_fri_score.uuid(uuid);
		req.give_fri_score_req(give_fri_score.build());

		long seq = NetworkEngine.shareEngine().sendRequest(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(),
				_event_bet_subcmd_type.SUBCMD_GIVE_FRI_SCORE.getValue(), req.build().toByteArray(), new MessageHandler() {

					@Override
					public void onTimeout(Request request) {
						TLog.e("CFPointProfile", "give friend score timeout");
						if (listener != null) {
							listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.UNKOW);
						}
					}

					@Override
					public void onMessage(Request request, Message response) {
						try {
							CollectClipProto rsp = QTWire.getWire().parseFrom(response.payload, CollectClipProto.class);
							if (rsp != null) {
								GiveFriScoreRsp give_fri_score_rsp = rsp.give_fri_score_rsp;

								int result = rsp.result;
								// A zero result succeeds only with a body; otherwise control drops
								// to the UNKOW fallback.
								if (result == 0) {
									if (give_fri_score_rsp != null) {
										if (listener != null) {
											int value = give_fri_score_rsp.give_fri_score;
											listener.onSuccess(value);
										}
										return;
									}
								} else {
									TLog.d("CFPointProfile", "give friend score result[%d]", result);
									// With no listener, a nonzero result returns early and skips
									// the fallback, which would make no call in that case anyway.
									if (listener == null) {
										return;
									}
									// Only three nonzero codes get their own reason. With a
									// listener present, any other nonzero code falls through to
									// UNKOW.
									if (result == _event_bet_retcode_type.RET_ERR_DUPLICATE_GET.getValue()) {
										listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.ALREADY_GET);
										return;
									} else if (result == _event_bet_retcode_type.RET_ERROR_GIVE_FRISCORE_DAILY_UNIQ_LIMIT.getValue()) {
										listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.ALREADY_GIVEN);
										return;
									} else if (result == _event_bet_retcode_type.RET_ERROR_BEGIVEED_FRISCORE_DAILY_NUM_LIMIT.getValue()) {
										listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.DAILY_LIMIT);
										return;
									}
								}
							}
						} catch (IOException e) {
							TLog.printStackTrace(e);
						}
						if (listener != null) {
							listener.onError(ResultListener.ErroType.UNDEFINED, GetScoreReason.UNKOW);
						}
					}

					@Override
					public boolean match(int cmd, int subCmd, int seqNo) {
						return false;
					}
				});

		return seq != -1;
	}

	/**
	 * Queries the state of all four scores in one request. The method returns nothing, so a send
	 * that yields -1 is not reported to the caller.
	 */
	public void getScoreState(String uuid, int zone, final OnScoreStateListener listener) {
		final CollectClipProto.Builder req = new CollectClipProto.Builder();
		GetScoreStatUuidReq.Builder score_stat = new GetScoreStatUuidReq.Builder();
		score_stat.uuid(ByteStringUtils.encodeUtf8(uuid));
		score_stat.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
		score_stat.src_game_type(zone);
		req.get_scorestat_uuid_req(score_stat.build());

		NetworkEngine.shareEngine().sendRequest(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(),
				_event_bet_subcmd_type.SUBCMD_GET_SCORE_STAT_UUID.getValue(), req.build().toByteArray(), new MessageHandler() {

					@Override
					public void onTimeout(Request request) {
						TLog.d("CFPointProfile", "get score state timeout");
						if (listener != null) {
							// A timeout reports value -1 with every state set to 1, the same shape
							// as a failed query below, so callers detect failure by the first
							// argument.
							listener.onScoreState(-1, 1, 1, 1, 1);
						}
					}

					@Override
					public void onMessage(Request request, Message response) {
						try {
							CollectClipProto rsp = QTWire.getWire().parseFrom(response.payload, CollectClipProto.class);
							// A null parse result returns with no callback at all, unlike the
							// timeout and nonzero-result paths.
							if (rsp == null) {
								return;
							}

							int result = rsp.result;

							// Result 0 passes result itself, 0, as value along with the four
							// states. A 0 result without a body sends no callback.
							if (result == 0) {
								GetScoreStatUuidRsp get_scorestat_uuid_rsp = rsp.get_scorestat_uuid_rsp;
								if (get_scorestat_uuid_rsp != null) {
									if (listener != null) {
										int active_stat = get_scorestat_uuid_rsp.active_stat;
										int daily_bet_stat = get_scorestat_uuid_rsp.daily_bet_stat;
										int reborn_stat = get_scorestat_uuid_rsp.reborn_stat;
										int give_fri_stat = get_scorestat_uuid_rsp.give_fri_stat;
										listener.onScoreState(result, active_stat, daily_bet_stat, reborn_stat, give_fri_stat);
										TLog.i("CFPointProfile", "积分状态：活跃【%d】下注【%d】复活【%d】赠送【%d】", active_stat, daily_bet_stat, reborn_stat, give_fri_stat);
									}
								}
							} else {
								TLog.d("CFPointProfile", "query score state failed [%d]", result);
								if (listener != null) {
									// The actual nonzero code is logged, but the listener receives
									// -1, not that code.
									listener.onScoreState(-1, 1, 1, 1, 1);
								}
							}
						} catch (Exception e) {
							// Any exception, including one thrown by the listener, is only logged,
							// so the listener gets no failure callback.
							TLog.printStackTrace(e);
						}
					}

					@Override
					public boolean match(int cmd, int subCmd, int seqNo) {
						return false;
					}
				});
	}
	
	/**
	 * Reasons passed as the second onError argument, which is always paired with
	 * ErroType.UNDEFINED here. UNKOW covers timeouts, parse problems and unmapped codes.
	 */
	public static enum GetScoreReason {
		UNKOW,
		TASK_NOT_FINISHED,
		ALREADY_GET,
		ALREADY_GIVEN,
		DAILY_LIMIT
	}
	
	/**
	 * value is 0 on success and -1 on a timeout or nonzero result. The four states come from the
	 * reply on success and are all 1 in the failure cases.
	 */
	public static interface OnScoreStateListener {
		public void onScoreState(int value, int active_stat, int daily_bet_stat, int reborn_stat, int give_fri_stat);
	}
}
