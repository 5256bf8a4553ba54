/*
 * Lets threads wait on a private monitor for up to a timeout until wakeUp notifies them. An
 * interrupt ends the wait silently.
 */
package com.tencent.qt.sns.utils;

public class LockObject {
	private Object lock = new Object();

	public void waitForTimeout(long timeout) {
		synchronized (lock) {
			try {
				lock.wait(timeout);

			} catch (InterruptedException e) {

			}
		}
	}

	public void wakeUp() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
