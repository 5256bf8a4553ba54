/*
 * Service that refuses binding because onBind returns null, so clients can only start it.
 */
package com.tencent.qt.sns;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class QTService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
