/*
 * Holds per-tab state for fragments that also carry a tab index.
 */
package com.tencent.qt.sns.activity.info.ex.framework.helpers.tab;

import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.tencent.common.base.FragmentEx;

import java.util.ArrayList;
import java.util.List;

public class TabHelper<T extends FragmentEx & TabIndex> {
	public static interface Listener {
	}

	/**
	 * Selection flags keyed by int; a SparseBooleanArray reads false for any key never set.
	 */
	private SparseBooleanArray selectedStates = new SparseBooleanArray();
	private List<? extends Tab<T>> tabs = new ArrayList();
	/**
	 * Fragments keyed by int position.
	 */
	private SparseArray<Fragment> fragments = new SparseArray();

}
