/*
 * Runnable base that gives each instance a serial id from the shared AtomicIntegerUtil counter,
 * plus a cancelled flag.
 */
package com.tencent.qt.base.share.net;

import com.tencent.qt.base.share.utils.AtomicIntegerUtil;

public abstract class AbstractRunnable implements Runnable {
	private final int serialId = AtomicIntegerUtil.nextId();

	private boolean cancelled = false;

}
