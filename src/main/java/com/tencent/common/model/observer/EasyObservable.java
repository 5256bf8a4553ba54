/*
 * Deprecated observable that keeps observers in a copy-on-write list, so a notification iterates
 * over a snapshot while observers are added or cleared.
 */
package com.tencent.common.model.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 简单的 obx
 */
@Deprecated
public class EasyObservable<Content> implements Observable<Content> {

	protected List<Observer<Content>> observers = new CopyOnWriteArrayList<>();

	private boolean changed;

	public void setChanged() {
		changed = true;
	}

	public void notifyIfChanged(Content content) {
		if (changed) {
			changed = false;
			notifyObservers(content);
		}
	}

	public void notifyObservers(Content content) {
		// The flag is reset before the loop, so a setChanged call made inside an observer's update
		// survives until the next notifyIfChanged.
		changed = false;
		for (Observer<Content> observer : observers) {
			observer.update(content);
		}
	}

	public void addObserver(Observer<Content> observer) {
		// Nulls and observers already registered are skipped.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void clearObservers() {
		observers.clear();
	}


}
