/*
 * Wraps a download facade behind the IPlayManager interface. It first triggers the download setup
 * in DownloadConfig, then forwards each call to a single facade instance obtained from
 * FacadeFactory. Each method that calls the facade catches any Throwable, prints its stack trace
 * and returns a fixed fallback value, so callers see failures only as those values. The two start
 * methods call the facade only when TVK_SDKMgr reports authorization. The prepare and URL methods
 * first read the video info and use its download type to choose between MP4 and HLS handling.
 */
package com.tencent.httpproxy;

import com.tencent.httpproxy.api.DownloadConfig;
import com.tencent.httpproxy.api.IAdvDownloadListener;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.httpproxy.api.IPlayManager;
import com.tencent.httpproxy.api.IPrepareListener;
import com.tencent.httpproxy.api.ITimecostReport;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.util.Map;

public class PlayManager implements IPlayManager{
	/**
	 * Assigned once in the constructor and never reassigned; every delegating method below goes
	 * through this instance.
	 */
	private IDownloadFacade mAutoFacade = null;
	public PlayManager() {
		// Runs the one-time setup only when DownloadConfig has not marked it done. initDowload
		// leaves that flag false when it finds no context, so a later construction can retry it.
		if (!DownloadConfig.IsInit()) {
			DownloadConfig.initDowload();
		}
		mAutoFacade =  FacadeFactory.getAutoFacade();
	}
	public void setPlayCapacity(int cupType) {
		try {
			mAutoFacade.setPlayCapacity(cupType);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public int startOnlineOrOfflinePlay(int type, String videoURL, String fileID,String definition,
			boolean isLocalFile, boolean useP2P,
			String vid, Map<String, String> HttpHead) {
		// Stays -1 when authorization fails or the facade throws, so -1 is the caller's failure
		// signal.
		int ret=-1;
		try {
			// Throwing here jumps to the catch block below, which skips the facade call without
			// needing a separate return path.
			if(!TVK_SDKMgr.isAuthorized())
				throw new Exception();
			ret=mAutoFacade.startPlayEx_V5(type, videoURL, fileID, definition,isLocalFile, useP2P,vid, HttpHead);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	public String startAdvPlay(String videoURL) {
		// Stays null both when authorization fails and when the facade throws.
		String value=null;
		try {
			if(!TVK_SDKMgr.isAuthorized())
				throw new Exception();
			value = mAutoFacade.startPlayMutliPlay(videoURL);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return value;
	}


	public void stopPlay(int stopPlay) {
		try {
			mAutoFacade.stopPlay(stopPlay);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	public void prepareMP4(int reportID) {
		try {
			// Reads the video info for this id first; with no info, nothing is prepared.
			IGetvinfoResult result = mAutoFacade.getVideoInfo(reportID);
			if (result != null) {
				// Types 1, 4 and 5 are prepared as MP4 and type 3 as HLS. For example, a type-3
				// result reaches prepareHLS, then falls into the default case and stops. Any other
				// type does nothing.
				switch (result.getDownloadType()) {
				case 1:
				case 4:
				case 5:
					mAutoFacade.prepareMP4(reportID);
					break;
				case 3:
					mAutoFacade.prepareHLS(reportID);
				default:
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	public String buildPlayURLMP4(int envport_Holder, boolean noPlayOrderSet) {
		try {
			IGetvinfoResult result = mAutoFacade.getVideoInfo(envport_Holder);

			// An empty string, not null, is returned when there is no info, when the download type
			// is unknown, or when a call throws.
			if (result == null) {
				return "";
			}

			switch (result.getDownloadType()) {
			case 1:
			case 4:
			case 5:
				// noPlayOrderSet is forwarded only on this MP4 path; the HLS builder below takes
				// just the id.
				return mAutoFacade.buildPlayURLMP4(envport_Holder, noPlayOrderSet);
			case 3:
				return mAutoFacade.buildPlayURLHLS(envport_Holder);
			default:
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}

	public String buildCaptureImageURLMP4(int reportID, boolean isRequestDefault) {
		String value=null;
		try {
			value = mAutoFacade.buildCaptureImageURLMP4(reportID,isRequestDefault);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Uses the same type dispatch as buildPlayURLMP4, but reports every failure case as null
	 * rather than an empty string.
	 */
	public String[] buildPlayURLMP4Back(int envport_Holder) {
		try {
			IGetvinfoResult playData = mAutoFacade.getVideoInfo(envport_Holder);
			if (playData != null) {
				switch (playData.getDownloadType()) {
				case 1:
				case 4:
				case 5:
					return mAutoFacade.buildPlayURLMP4Back(envport_Holder);
				case 3:
					return mAutoFacade.buildPlayURLHLSBack(envport_Holder);
				default:
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Falls back to -1 if the facade throws.
	 */
	public int getErrorCode(int envport_Holder) {
		int ret=-1;
		try {
			ret = mAutoFacade.getErrorCode(envport_Holder);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}


	public IGetvinfoResult getVideoInfo(int envport_Holder) {
		IGetvinfoResult value=null;
		try {
			value = mAutoFacade.getVideoInfo(envport_Holder);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return value;
	}


	/**
	 * Falls back to false if the facade throws.
	 */
	public boolean isLocalVideo(int nPID) {
		boolean ret=false;
		try {
			ret = mAutoFacade.isLocalVideo(nPID);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}


	/**
	 * Falls back to 0 if the facade throws, which reads the same as a zero offset; getTotalOffset
	 * below behaves the same way.
	 */
	public long getCurrentOffset(int nPID) {
		long ret = 0;
		try {
			ret = mAutoFacade.getCurrentOffset(nPID);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}


	public long getTotalOffset(int nPID) {
		long ret = 0;
		try {
			ret = mAutoFacade.getTotalOffset(nPID);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}


	public void setAdvDownloadListener(IAdvDownloadListener advListener) {
		try {
			mAutoFacade.setAdvDownloadListener(advListener);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setPlayListener(IPlayListener playListener) {
		try {
			mAutoFacade.setPlayListener(playListener);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setPrepareListener(IPrepareListener prepareListener) {
		try {
			mAutoFacade.setPrepareListener(prepareListener);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	public ITimecostReport getTimecostReport(int envport_Holder) {
		ITimecostReport value=null;
		try {
			value = mAutoFacade.getTimecostReport(envport_Holder);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return value;
	}


	public void setCookie(String auth) {
		try {
			mAutoFacade.setCookie(auth);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	public void setOpenApi(String httpUrl, String auth, String camp, String cid) {
		try {
			mAutoFacade.setOpenApi(httpUrl,auth, camp, cid);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * Falls back to -1 if the facade throws.
	 */
	public int getDWType() {
		int ret=-1;
		try {
			ret = mAutoFacade.getDWType();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int getDlnaUrl(int nPort, String videoUrl, String fileId,String definition,
			boolean isLive, boolean ifExportClipData, String useTime,Map<String, String> headerData) {
		return 0;
	}

	
}
