/*
 * Keeps a list of observers and notifies them only after setChanged has been called. Each notify
 * call clears the flag, so one setChanged leads to at most one dispatch. Observers are kept in a
 * copy-on-write list, so one can be added or removed during a dispatch without breaking the loop.
 */
package com.tencent.common.observer;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseObservable implements Observable {

	protected List<Observer> observers = new CopyOnWriteArrayList<>();
	private boolean changed;

	@Override
	public void addObserver(Observer observer) {
		List<Observer> observers = getObservers();
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public void removeObserver(Observer observer) {
		getObservers().remove(observer);
	}

	@Override
	public void setChanged() {
		changed = true;
	}

	@Override
	public void notifyObservers() {
		// Integer.MIN_VALUE is passed as the code when the caller gives none.
		notifyIfChanged(Integer.MIN_VALUE, null);
	}

	protected void notifyWithCode(int code) {
		notifyIfChanged(code, null);
	}

	public void notifyIfChanged(int code, @Nullable Object args) {
		if (changed) {
			changed = false;
			dispatchNotification(code, args);
		}
	}
	
	protected void dispatchNotification(int code, Object args) {
		List<Observer> observers = getObservers();
		for (Observer observer : observers) {
			observer.update(this, code, args);
		}
	}
	
	private List<Observer> getObservers() {
		if (observers == null) {
			observers = new ArrayList<>();
		}
		return observers;
	}

}
