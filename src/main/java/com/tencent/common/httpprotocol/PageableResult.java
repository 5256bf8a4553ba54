/*
 * Adds paging state, a has_next flag and a next_cursor string, to a Result whose data is a list,
 * and returns that list without nulls.
 */
package com.tencent.common.httpprotocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PageableResult<T> extends Result<List<T>> {

	protected boolean has_next = false;
	protected String next_cursor = "";

	public PageableResult() {
		super();
		// Repeats the field defaults; only the five-argument constructor can set next_cursor to
		// null.
		has_next = false;
		next_cursor = "";
	}

	public PageableResult(int code, String msg, List<T> data, boolean has_next, String next_cursor) {
		super(code, msg, data);
		this.has_next = has_next;
		this.next_cursor = next_cursor;
	}

	public boolean hasNext() {
		return has_next;
	}

	public String getNextCursor() {
		return next_cursor;
	}

	@Override
	public List<T> getData() {
		// Returns a fresh copy on each call: [a, null, b] gives [a, b], null data gives an empty
		// list, and changing the copy leaves data untouched.
		List<T> l = new ArrayList<T>();
		if (data != null) {
			l.addAll((Collection) data);
			l.removeAll(Collections.singleton(null));
		}
		return l;
	}

	@Override
	public String toString() {
		return "PageableResult{" +
				"code=" + code +
				", msg='" + msg + '\'' +
				", data=" + data +
				", has_next=" + has_next +
				", next_cursor='" + next_cursor + '\'' +
				'}';
	}
}
