/*
 * Shares images and web pages to WeChat through its SDK, using one static IWXAPI registered on
 * first construction. shareToSession and shareToTimeline pick the scene and, depending on whether
 * a url is given, route to shareWebpage or shareImage. Both builders fall back to the launcher
 * icon and a default description. They attach a thumbnail scaled to at most 200 px wide and
 * compressed through ImgUtil. They then send a request whose transaction id carries a timestamp.
 * isLoggedIn always reports false.
 */
package com.tencent.qt.base.share.weixin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mvc.R;
import com.tencent.qt.base.share.ContextMgr;
import com.tencent.qt.base.share.ImgUtil;
import com.tencent.qt.base.share.interfaces.IShare;

public class WeiXinShareImpl implements IShare {
	private static final String WX_LOGIN_APPID = "YOUR_WX_APP_ID";

	public static IWXAPI api;

	public WeiXinShareImpl() {
		// APP_ID 替换为你的应用从官方网站申请到的合法appId
		try {
			// api is static, so only the first instance creates and registers it; if creation
			// throws, api stays null and a later constructor tries again.
			if (api == null) {
				api = WXAPIFactory.createWXAPI(ContextMgr.getContext(), WX_LOGIN_APPID, false);
				api.registerApp(WX_LOGIN_APPID);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}


	
	@Override
	public boolean isLoggedIn(Context context) {
		return false;
	}
	
	@Override
	public void login(int requestCodeLogin, Activity context) {
		
	}


	/**
	 * 在前缀后追加当前时间戳，生成唯一的请求标识
	 */
	private String appendTimestamp(String item) {
		// The current millis are appended to the prefix, so "img" becomes "img" followed by
		// digits, which keeps transaction ids apart between calls.
		if (item == null) {
			return String.valueOf(System.currentTimeMillis());
		} else {
			StringBuffer sb = new StringBuffer(item);
			sb.append(System.currentTimeMillis());
			return sb.toString();
		}
	}

	/**
	 * 宽度超过指定值时按比例缩放
	 */
	private Bitmap scaleToWidth(Bitmap bmp, int width) {
		if (bmp == null) {
			return null;
		}
		int oh = bmp.getHeight();
		int ow = bmp.getWidth();
		// Keeps the aspect ratio with integer math: 800x600 at width 200 gives 200x150. Bitmaps at
		// or below the width come back unchanged.
		if (ow > width) {

			return Bitmap.createScaledBitmap(bmp, width, oh * width / ow, false);
		}
		return bmp;
	}

	/**
	 * dpi carries the WeChat scene constant and is copied into req.scene.
	 */
	public boolean shareImage(String packageName, String versionName, Bitmap stickerBmp, String url, int dpi,
			String description) {
		boolean result = false;
		// The fallback bitmap serves both as the shared image and as the source for its thumbnail.
		if (stickerBmp == null) {
			stickerBmp = BitmapFactory.decodeResource(ContextMgr.getContext().getResources(),
					R.drawable.ic_launcher);;
		}

		WXImageObject imag = new WXImageObject(stickerBmp);

		WXMediaMessage window = new WXMediaMessage();
		window.mediaObject = imag;

		if(TextUtils.isEmpty(description)){
			window.description = "来自掌上穿越火线的分享";

		} else {
			window.description = description;
		}
		// 缩略图
		 {

		 Bitmap bm = scaleToWidth(stickerBmp, 200);

		 if (bm != null) {
		  // The thumbnail is JPEG-compressed, passing 32 * 1024 = 32768 as the byte size argument.
		  window.thumbData = ImgUtil.compressJpeg(bm, false, 32 * 1024L);
		 } else {
		  return false;
		  }
		 }

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = appendTimestamp("img");
		req.message = window;
		req.scene = dpi;

		

		// Returns the SDK's send result; api must have been created by the constructor, or this
		// throws NullPointerException.
		result = api.sendReq(req);
		
		return result;

	}

	public boolean shareWebpage(String packageName, String versionName, Bitmap stickerBmp, String url, int dpi,
			String description) {
		boolean result = false;
		if (stickerBmp == null) {
			stickerBmp = BitmapFactory.decodeResource(ContextMgr.getContext().getResources(),
					R.drawable.ic_launcher);;
		}

		 WXWebpageObject webpage = new WXWebpageObject();
		 webpage.webpageUrl = url;

		 WXMediaMessage msg = new WXMediaMessage(webpage);
		 // packageName becomes the card title.
		 msg.title = packageName;
		if(TextUtils.isEmpty(description)){
			msg.description = "来自掌上穿越火线的分享";

		} else {
			msg.description = description;

		}

		 //缩略图

		 Bitmap bm = scaleToWidth(stickerBmp, 200);
		 // Without a thumbnail the method returns false before any request is sent.
		 if (bm != null) {
		  msg.thumbData = ImgUtil.compressJpeg(bm, false, 32 * 1024L);

		 } else {
		  return false;
		  }


		SendMessageToWX.Req req = new SendMessageToWX.Req();

		// The "webpage" prefix sets these ids apart from the "img" ids used by shareImage.
		req.transaction = appendTimestamp("webpage");
		req.message = msg;
		req.scene = dpi;
		TLog.log("WEIXIN", "api = %s", api);
		result = api.sendReq(req);
		TLog.log("WEIXIN", "sendReq result = %b", result);
		return result;
	}

	public boolean shareToTimeline(String packageName, Bitmap operSharePic,
			String url, String versionName) {
		 // A non-empty url sends a link card, otherwise the bitmap itself, both to the Timeline
		 // scene; versionName is passed as the description argument and null as versionName.
		 if (!TextUtils.isEmpty(url)) {
		 return shareWebpage(packageName, null, operSharePic, url, SendMessageToWX.Req.WXSceneTimeline,
		 versionName);
		 } else {
		  return shareImage(packageName, null, operSharePic, null, SendMessageToWX.Req.WXSceneTimeline, versionName);
		 }
	}

	public boolean shareToSession(String packageName, Bitmap operSharePic, String url,
			String versionName) {
		// Same routing as shareToTimeline, but to the Session scene.
		if (!TextUtils.isEmpty(url)) {
			return shareWebpage(packageName, null, operSharePic, url, SendMessageToWX.Req.WXSceneSession,
					versionName);
		} else {
			return shareImage(packageName, null, operSharePic, null, SendMessageToWX.Req.WXSceneSession, versionName);
		}
	}
}
