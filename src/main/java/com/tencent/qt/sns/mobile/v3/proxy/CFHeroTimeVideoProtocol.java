/*
 * Requests one page of a user's video timeline from the hero-time server and caches the reply for
 * each distinct parameter set. buildRequest packs Param into a GetVideoTimelineReq, and
 * parseResponse unpacks the GetVideoTimelineRsp into Result. The endSec and endUsec returned in
 * Result can go into the next Param, because buildRequest sends those fields as the starting
 * position.
 */
package com.tencent.qt.sns.mobile.v3.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.herotime.GetVideoTimelineReq;
import com.tencent.qt.base.protocol.member.herotime.GetVideoTimelineRsp;
import com.tencent.qt.base.protocol.member.herotime.VideoInfo;
import com.tencent.qt.base.protocol.member.herotime.herotimesvr_cmd_types;
import com.tencent.qt.base.protocol.member.herotime.herotimesvr_subcmd_types;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

public class CFHeroTimeVideoProtocol extends CacheProtocol<CFHeroTimeVideoProtocol.Param, CFHeroTimeVideoProtocol.Result> {
	public static class Param {
		public long uin;
		public int areaId;
		public int type;
		public int endSec;
		public int endUsec;

		@Override
		public String toString()  {
			return "Param{" +
					"uin=" + uin +
					", areaId=" + areaId +
					", type=" + type +
					", endSec=" + endSec +
					", endUsec=" + endUsec +
					'}';
		}
	}

	public static class Result extends ProtocolResult {
	    public long uin;
	    public int areaId;
	    public int type;
	    public int endSec;
	    public int endUsec;
		public List<VideoInfo> videoInfoList;
		public int totalNum;

		@Override
		public String toString() {
			return "Result{" +
					"uin=" + uin +
					", areaId=" + areaId +
					", type=" + type +
					", endSec=" + endSec +
					", endUsec=" + endUsec +
					", videoInfoList=" + videoInfoList +
					", totalNum=" + totalNum +
					'}';
		}
	}

	/**
	 * Includes every Param field, so each user, type and position is cached separately; %04x and
	 * %02x write the command and subcommand in zero-padded hex.
	 */
	@Override
	protected String getCacheKey(Param param) {
		return String.format("%04x_%02x_%s_%s_%s_%s_%s", getCommand(), getSubCommand(),
				param.uin, param.areaId, param.type, param.endSec, param.endUsec);
	}

	@Override
	public int getCommand() {
		return herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue();
	}

	@Override
	public int getSubCommand() {
		return herotimesvr_subcmd_types.SUBCMD_GET_VIDEOTIMELINE.getValue();
	}

	@Override
	protected byte[] buildRequest(Param param) {
		logInfo(String.format("[pack] param = %s", param));
		GetVideoTimelineReq.Builder builder = new GetVideoTimelineReq.Builder();
        builder.user_uin(param.uin);
		builder.type(param.type);
		// The page size is fixed at 10, and game_id and area_id are constants, so Param.areaId
		// affects only the cache key and never the request.
		builder.num(10);

		builder.game_id(2104833);
		builder.area_id(0);

        // The caller's end position becomes the starting point of this page.
        builder.begin_sec(param.endSec);
        builder.begin_usec(param.endUsec);

		return builder.build().toByteArray();
	}

	@Override
	protected Result parseResponse(Param param, Message result) {
		Result entity = new Result();
		try {
			GetVideoTimelineRsp rsp = QTWire.getWire().parseFrom(result.payload, GetVideoTimelineRsp.class);
			// A reply that cannot be parsed into an object, or one without a result code, is
			// reported as -4 and returned right away.
			if (rsp == null || rsp.result == null) {
				entity.resultCode = -4;
				entity.errorMessage = "服务异常";
				return entity;
			}
			if (rsp.result.intValue() != 0) {
				entity.resultCode = -4;
				entity.errorMessage = "get cf hero time video fail";
				TLog.e(getLogTag(),"err:" + rsp.result);
			} else {
				// Only a zero result reaches this branch, so resultCode is 0 here; the video list
				// is passed on as received.
				entity.resultCode = rsp.result;
				entity.endSec = NumberUtils.getIntValue(rsp.end_sec);
				entity.endUsec = NumberUtils.getIntValue(rsp.end_usec);
				entity.videoInfoList = rsp.video_list;
				entity.totalNum = NumberUtils.getIntValue(rsp.total_num);
			}
		} catch (Exception e) {
			// When parsing throws, the exception is logged and the entity is returned with
			// whatever fields were set before the throw.
			TLog.printStackTrace(e);
		}
		logInfo(String.format("[unpack] %s(%s). param = %s", entity.resultCode, entity.errorMessage, entity));
		return entity;
	}
}
