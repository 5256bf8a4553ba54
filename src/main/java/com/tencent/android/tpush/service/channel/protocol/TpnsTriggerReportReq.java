/*
 * Carries two longs, timeStart and timeEnd, as a JceStruct; writeTo and readFrom pass them to the
 * given object in the same order, timeStart with index 0 and timeEnd with index 1.
 */
package com.tencent.android.tpush.service.channel.protocol;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.b;
import com.qq.taf.jce.c;

public final class TpnsTriggerReportReq extends JceStruct {
	public long timeStart = 0L;
	public long timeEnd = 0L;

	public TpnsTriggerReportReq() {
	}

	public TpnsTriggerReportReq(long timeStart, long timeEnd) {
		this.timeStart = timeStart;
		this.timeEnd = timeEnd;
	}

	@Override
	public void writeTo(c output) {
		output.a(this.timeStart, 0);
		output.a(this.timeEnd, 1);
	}

	@Override
	public void readFrom(b input) {
		this.timeStart = input.a(this.timeStart, 0, true);
		this.timeEnd = input.a(this.timeEnd, 1, true);
	}
}
