/*
 * Gives the package one synchronized access point to WireHelper's default Wire parser.
 */
package com.tencent.qt.sns.profile;

import com.squareup.wire.Wire;
import com.tencent.common.pb.wire.WireHelper;

public class QTWire extends WireHelper{
	public synchronized static Wire getWire(){
		return getDefaultWire();
	}
}
