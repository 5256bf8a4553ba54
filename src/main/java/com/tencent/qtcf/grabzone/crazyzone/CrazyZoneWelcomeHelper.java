/*
 * Holds an Android Context given at construction and defines nothing else.
 */
package com.tencent.qtcf.grabzone.crazyzone;

import android.content.Context;

public class CrazyZoneWelcomeHelper
{
	private Context context;

	public CrazyZoneWelcomeHelper(Context context) {
		this.context = context;
	}

}
