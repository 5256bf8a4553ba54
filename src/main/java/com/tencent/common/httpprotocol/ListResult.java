/*
 * Holds a response with a numeric code, a message and a list of items; getData and getDataList
 * both return a copy of the list without nulls.
 */
package com.tencent.common.httpprotocol;

import android.support.annotation.NonNull;

import com.tencent.common.model.NonProguard;
import com.tencent.qt.base.share.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListResult<T> implements Resultable<List<T>>, NonProguard {
	private int code;
	private String msg;
	private List<T> list;

	@NonNull
	public List<T> getData() {
		return getDataList();
	}

	public int getErrorCode() {
		return code;
	}

	@NonNull
	public String getErrorMsg() {
		return StringUtil.nullToEmpty(msg);
	}

	@NonNull
	public List<T> getDataList() {
		// Builds a new list on each call, so edits to the result never touch the stored list; [a,
		// null, b] gives [a, b], and a null list gives an empty one.
		List<T> l = new ArrayList<>();
		if (list != null) {
			l.addAll(list);
			l.removeAll(Collections.singleton(null));
		}
		return l;
	}

	@Override
	public String toString() {
		return "ListResult{" +
				"code=" + code +
				", msg='" + msg + '\'' +
				", list=" + list +
				'}';
	}
}
