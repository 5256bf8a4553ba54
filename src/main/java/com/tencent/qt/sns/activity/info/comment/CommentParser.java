package com.tencent.qt.sns.activity.info.comment;

import android.text.TextUtils;

import com.tencent.qt.sns.activity.info.comment.commentInfo.CommentInfo;
import com.tencent.qt.sns.activity.main.CfUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the comment server's JSON answers. Every answer carries errCode (0 for success) and
 * errMsg; the payload sits under "data".
 */
public class CommentParser {

	/**
	 * An answer that is not JSON gives code -1 with no message.
	 */
	public static CommentResponse parseResponse(String result) {
		CommentResponse response = new CommentResponse();
		if (TextUtils.isEmpty(result)) {
			return response;
		}
		try {
			JSONObject json = new JSONObject(result);
			response.code = json.optInt("errCode", -1);
			response.message = json.optString("errMsg", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * "data" lists one entry per asked target: {"targetid": ..., "commentnum": ...}. A target
	 * that is not listed counts "0".
	 */
	public static String parseCommentNum(String targetId, String result) throws JSONException {
		JSONArray list = new JSONObject(result).getJSONArray("data");
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			if (TextUtils.equals(item.optString("targetid"), targetId)) {
				return item.optString("commentnum", "0");
			}
		}
		return "0";
	}

	public static List<CommentInfo> parseHotComments(String result) throws JSONException {
		List<CommentInfo> comments = new ArrayList<CommentInfo>();
		JSONObject data = new JSONObject(result).getJSONObject("data");
		JSONArray list = data.optJSONArray("commentid");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				CommentInfo info = parseComment(list.getJSONObject(i));
				if (info != null) {
					comments.add(info);
				}
			}
		}
		return comments;
	}

	/**
	 * A comment without an id gives null. userinfo and custom may come as objects or as JSON
	 * text; custom holds the app's own uuid of the writer.
	 */
	public static CommentInfo parseComment(JSONObject json) {
		if (json == null || TextUtils.isEmpty(json.optString("id"))) {
			return null;
		}
		CommentInfo info = new CommentInfo();
		info.id = json.optString("id");
		info.parent = json.optString("parent", "0");
		info.targetId = json.optString("targetid");
		info.time = json.optLong("time");
		info.content = json.optString("content");
		info.up = json.optLong("up");
		info.rep = json.optLong("rep");

		JSONObject userinfo = objectOf(json, "userinfo");
		if (userinfo != null) {
			CommentInfo.UserInfo user = new CommentInfo.UserInfo();
			user.userId = json.optString("userid", userinfo.optString("userid"));
			user.nick = userinfo.optString("nick");
			user.head = userinfo.optString("head");
			user.gender = userinfo.optLong("gender");
			user.uidex = userinfo.optString("uidex");
			user.thirdLogin = userinfo.optString("thirdlogin");
			user.vipType = userinfo.optString("viptype");
			user.commentNum = userinfo.optString("commentnum");
			user.commentedNum = userinfo.optString("commentednum");
			user.upNum = userinfo.optString("upnum");
			JSONObject custom = objectOf(json, "custom");
			if (custom != null) {
				user.uuid = custom.optString("uuid");
			}
			info.userInfo = user;
		}
		return info;
	}

	/**
	 * A message of the user's own comment feed: the comment itself plus the title and address of
	 * the article it is about (targetinfo).
	 */
	public static CommentInfo parseUserComment(JSONObject json) {
		CommentInfo info = parseComment(json);
		if (info != null) {
			JSONObject target = objectOf(json, "targetinfo");
			if (target != null) {
				info.originTitle = target.optString("title");
				info.originUrl = target.optString("url");
			}
		}
		return info;
	}

	/**
	 * The g_tk form token of the comment server: a DJB hash (start 5381, h += (h << 5) + c)
	 * of the session key, kept to 31 bits.
	 */
	public static long computeGtk(String key) {
		long hash = 5381;
		if (key != null) {
			for (int i = 0; i < key.length(); i++) {
				hash += (hash << 5) + key.charAt(i);
			}
		}
		return hash & 0x7fffffff;
	}

	/**
	 * The QQ session key (skey) the comment cookie carries; g_tk is its hash, as CfUtil.getSkeyHash.
	 */
	public static String getSessionKey() {
		return CfUtil.getSkeyString();
	}

	private static JSONObject objectOf(JSONObject json, String name) {
		if (json.isNull(name)) {
			return null;
		}
		JSONObject object = json.optJSONObject(name);
		if (object == null) {
			try {
				object = new JSONObject(json.getString(name));
			} catch (JSONException e) {
				object = null;
			}
		}
		return object;
	}
}
