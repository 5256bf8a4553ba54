/*
 * Holds the current user's comment permission flag and a list of user ids in one lazily created
 * singleton. fetchPermission requests the verify URL and, on success, sets the flag to whether the
 * result's error code equals 1. A failed request leaves the flag unchanged, and clearPermitted
 * resets it to false.
 */
package com.tencent.qt.sns.activity.comment.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.httpprotocol.GsonHttpProtocol;
import com.tencent.common.httpprotocol.Result;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.qt.sns.activity.comment.CommentCommon;

import java.util.ArrayList;
import java.util.List;

public class CommentPermissionManager {

	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built instance.
	 */
	private static volatile CommentPermissionManager instance;

	private boolean permitted = false;
	private List<String> permittedUserIds = new ArrayList<>();

	public static CommentPermissionManager getInstance() {
		if (instance == null) {
			synchronized (CommentPermissionManager.class) {
				if (instance == null) {
					instance = new CommentPermissionManager();
				}
			}
		}

		return instance;
	}

	public boolean isPermitted() {
		return permitted;
	}

	public void clearPermitted() {
		permitted = false;
	}

	/**
	 * Null or empty ids are ignored and duplicates are skipped, so the list behaves as a set.
	 */
	public void addPermittedUserId(String uuid) {
		if (!TextUtils.isEmpty(uuid) && !permittedUserIds.contains(uuid)) {
			permittedUserIds.add(uuid);
		}
	}

	public void removePermittedUserId(String uuid) {
		if (!TextUtils.isEmpty(uuid) && permittedUserIds.contains(uuid)) {
			permittedUserIds.remove(uuid);
		}
	}

	public boolean isPermittedUserId(String uuid) {
		return !TextUtils.isEmpty(uuid) && permittedUserIds.contains(uuid);
	}

	public void fetchPermission(){
		GsonHttpProtocol<SimpleHttpReqParam, Result> protocol = new GsonHttpProtocol<>(new TypeToken<Result>(){}.getType(), "comment");
		protocol.request(new SimpleHttpReqParam(CommentCommon.getVerifyUrl(), null),new CallbackOnUIThread<Result>() {
			@Override
			public void handleSuccess(Result result) {
				updatePermission(result);
			}

			@Override
			public void handleFailure(int i, String s) {

			}
		});
	}

	/**
	 * A null result keeps the previous value rather than clearing it.
	 */
	private void updatePermission(Result result) {
		if (result != null)
			permitted = (result.getErrorCode() == 1);
	}

}
