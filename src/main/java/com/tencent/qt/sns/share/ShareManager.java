package com.tencent.qt.sns.share;

import android.content.Context;

/**
 * Holds the context that a player screen shares from.
 */
public class ShareManager {

	private final Context context;

	public ShareManager(Context context) {
		this.context = context;
	}
}
