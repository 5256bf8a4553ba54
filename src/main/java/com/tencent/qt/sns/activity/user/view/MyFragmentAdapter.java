/*
 * Pager adapter that serves fragments from a list by position; the first constructor keeps the
 * caller's own list, so changes to it show up in getItem and getCount, and the second starts
 * empty.
 */
package com.tencent.qt.sns.activity.user.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentAdapter<T extends Fragment> extends FragmentPagerAdapter {

	private List<T> fragments; 
	 
	public MyFragmentAdapter(FragmentManager fm,List<T> fragments) { 
	          super(fm); 
	          this.fragments = fragments; 
	} 
	public MyFragmentAdapter(FragmentManager fm) { 
        super(fm);
        this.fragments = new ArrayList<T>();
	} 
	 
	@Override 
	public T getItem(int position) { 
	    return fragments.get(position); 
	} 
	 
	@Override 
	public int getCount() { 
	    return fragments.size(); 
	}
}
