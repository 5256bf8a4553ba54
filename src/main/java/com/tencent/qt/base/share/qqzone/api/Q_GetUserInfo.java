/*
 * Task type for QQ Zone user info. It is built from a Bundle and an IOpenResponse callback and, as
 * an AbstractRunnable, takes a serial id on creation.
 */
package com.tencent.qt.base.share.qqzone.api;

import android.os.Bundle;

import com.tencent.qt.base.share.interfaces.IOpenResponse;
import com.tencent.qt.base.share.net.AbstractRunnable;

/**
 * Q_GetUserInfo
 * 
 *  获取QQZone用户信息
 */
public class Q_GetUserInfo extends AbstractRunnable {

	public Q_GetUserInfo(Bundle bundle, IOpenResponse callback) {
	}

	@Override
	public void run() {
	}

}
