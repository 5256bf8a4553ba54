// Stand-in for the video download SDK's FactoryManager (com.tencent.httpproxy.api), which cannot be
// had. It hands out the download manager and the play manager of com.tencent.httpproxy (which drive
// the stand-in proxy, AutoFacade: downloads added in this run are kept in memory, none can be
// started), and a component manager that keeps whether the app is in front and hands the server's
// configuration to FacadeFactory.
package com.tencent.httpproxy.api;

import android.content.Context;

import com.tencent.httpproxy.DownloadManager;
import com.tencent.httpproxy.FacadeFactory;
import com.tencent.httpproxy.PlayManager;

public class FactoryManager {

	private static volatile boolean appInFront = true;
	private static IDownloadManager downloadManager;
	private static IPlayManager playManager;

	private static final IComponentManager COMPONENT_MANAGER = new IComponentManager() {
		@Override
		public void appToFront() {
			appInFront = true;
		}

		@Override
		public void appToBack() {
			appInFront = false;
		}

		@Override
		public void setServerConfig(String config, String extraConfig, Context context) {
			FacadeFactory.setServerConfig(config, extraConfig, context);
		}
	};

	public static synchronized IDownloadManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new DownloadManager();
		}
		return downloadManager;
	}

	public static synchronized IPlayManager getPlayManager() {
		if (playManager == null) {
			playManager = new PlayManager();
		}
		return playManager;
	}

	public static IComponentManager getComponentManager() {
		return COMPONENT_MANAGER;
	}
}
