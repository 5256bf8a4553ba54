// Stand-in for the QQ sign-in SDK's WtloginListener (oicq.wlogin_sdk.request), which cannot be had:
// the results of WtloginHelper's requests, called on the main thread; each does nothing here.
package oicq.wlogin_sdk.request;

import java.util.List;

import oicq.wlogin_sdk.tools.ErrMsg;

public class WtloginListener {

	public void OnException(ErrMsg msg, int cmd, WUserSigInfo userSigInfo) {
	}

	public void OnGetStWithPasswd(String account, long srcAppId, int mainSigMap, long dstSubAppId, String password,
			WUserSigInfo userSigInfo, int ret, ErrMsg msg) {
	}

	public void OnGetStWithoutPasswd(String account, long srcAppId, long dstAppId, int mainSigMap, long dstSubAppId,
			WUserSigInfo userSigInfo, int ret, ErrMsg msg) {
	}

	public void onQuickLogin(String account, WtloginHelper.QuickLoginParam param, int ret, ErrMsg msg) {
	}

	public void OnCheckPictureAndGetSt(String account, byte[] userInput, WUserSigInfo userSigInfo, int ret, ErrMsg msg) {
	}

	public void OnRefreshPictureData(String account, WUserSigInfo userSigInfo, byte[] pictureData, int ret, ErrMsg msg) {
	}

	public void OnVerifyCode(String account, byte[] appName, long time, List<byte[]> data, WUserSigInfo userSigInfo,
			byte[] errMsg, int ret) {
	}

	public void OnCloseCode(String account, byte[] appName, long time, WUserSigInfo userSigInfo, byte[] errMsg, int ret) {
	}
}
