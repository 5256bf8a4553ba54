/*
 * Carries one byte, padding, as a JceStruct; writeTo and readFrom both pass it with index 0, and
 * the no-argument constructor leaves it at 0.
 */
package com.tencent.android.tpush.service.channel.protocol;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.b;
import com.qq.taf.jce.c;

public final class TpnsTriggerReportRsp extends JceStruct {
	public byte padding = 0;

	public TpnsTriggerReportRsp() {
	}

	public TpnsTriggerReportRsp(byte padding) {
		this.padding = padding;
	}

	@Override
	public void writeTo(c output) {
		output.b(this.padding, 0);
	}

	@Override
	public void readFrom(b input) {
		this.padding = input.a(this.padding, 0, true);
	}
}
