/*
 * Contract for subjects that mark changes and notify their registered observers.
 */
package com.tencent.common.observer;

public interface Observable {
	void addObserver(Observer obsr);

	void removeObserver(Observer obsr);
	
	void setChanged();
	
	void notifyObservers();
}
