// Stand-in for the video player SDK's PlayIdManager (com.tencent.qqlive.mediaplayer.logic), which
// cannot be had: the ids that tie a play's requests together, made once for this run.
package com.tencent.qqlive.mediaplayer.logic;

import java.util.UUID;

public class PlayIdManager {

	private static final String PLAY_ID = UUID.randomUUID().toString().replace("-", "");
	private static final String FLOW_ID = UUID.randomUUID().toString().replace("-", "") + "_" + System.currentTimeMillis();

	public static String getPlayId() {
		return PLAY_ID;
	}

	public static String getFlowId() {
		return FLOW_ID;
	}
}
