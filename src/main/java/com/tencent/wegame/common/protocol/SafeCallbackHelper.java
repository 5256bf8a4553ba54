/*
 * Decides whether a callback belongs to a destroyed screen by following, through reflection, the
 * chain of enclosing-instance references kept by inner and anonymous classes.
 * findEnclosingUIComponent walks that chain through findOuterThis until it meets a FragmentEx or
 * WGActivity. isEnclosingUIComponentDestroyed then asks that component whether it is destroyed.
 */
package com.tencent.wegame.common.protocol;

import com.tencent.common.log.TLog;
import com.tencent.wegame.common.activity.WGActivity;
import com.tencent.wegame.common.fragment.FragmentEx;

import java.lang.reflect.Field;

public class SafeCallbackHelper {
	private static final String TAG = "SafeCallbackHelper";

	private static final String OUTER_THIS_FIELD_NAME_PATTERN = "this$";
	private static final int MAX_LOOP_COUNT = 20;

	/**
	 * check obj is UIComponent, which extends FragmentEx or WGActivity.
	 * */
	private static boolean isUIComponent(Object obj) {
		return ((obj instanceof FragmentEx) || (obj instanceof WGActivity));
	}

	/**
	 * Checks at most 20 objects, the start object included. It returns null when the chain ends, a
	 * link cannot be read or the limit is reached.
	 */
	private static Object findEnclosingUIComponent(Object obj, boolean verbose) {
		int cnt = 0;
		Object inspectObj = obj;

		while (true) {
			if (cnt >= MAX_LOOP_COUNT || inspectObj == null) {
				break;
			}
			boolean result = isUIComponent(inspectObj);
			if (verbose) {
				TLog.e(TAG, String.format("[findEnclosingUIComponent] [%s] " + "inspectObj=%s is %s ui-component", cnt, inspectObj, result ? "" : "NOT"));
			}
			if (result) {
				return inspectObj;
			}
			inspectObj = findOuterThis(inspectObj, verbose);
			cnt++;
		}
		return null;
	}

	/**
	 * Looks only at fields declared by the object's own class, not its superclasses, and returns
	 * the value of the first whose name contains this$. Any reflection error gives null.
	 */
	private static Object findOuterThis(Object obj, boolean verbose) {
		try {
			if (obj == null) {
				return null;
			}
			Class cls = obj.getClass();
			if (cls == null) {
				return null;
			}
			Field[] fields = cls.getDeclaredFields();
			if (fields == null) {
				return null;
			}
			for (Field f : fields) {
				if (verbose && f != null) {
					TLog.e(TAG, String.format("[findOuterThis] obj=%s, fieldName=%s, result=%s", obj, f.getName(), f.getName().contains(OUTER_THIS_FIELD_NAME_PATTERN) ? "MATCH" : "mismatch"));
				}
				if (f != null && f.getName() != null && f.getName().contains(OUTER_THIS_FIELD_NAME_PATTERN)) {
					f.setAccessible(true);
					return f.get(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isEnclosingUIComponentDestroyed(Object obj) {
		return isEnclosingUIComponentDestroyed(obj, false);
	}

	/**
	 * Returns false when no UI component is found, including for a null object, so such callbacks
	 * are always delivered.
	 */
	public static boolean isEnclosingUIComponentDestroyed(Object obj, boolean verbose) {
		long start = System.currentTimeMillis();
		Object uiComponent = findEnclosingUIComponent(obj, verbose);
		TLog.i(TAG, String.format("[isEnclosingUIComponentDestroyed] findEnclosingUIComponent cost %s(ms)", (System.currentTimeMillis() - start)));
		if (uiComponent instanceof FragmentEx) {
			return ((FragmentEx) uiComponent).isDestroyed_();
		} else if (uiComponent instanceof WGActivity) {
			return ((WGActivity) uiComponent).isDestroyed();
		}
		return false;
	}
}
