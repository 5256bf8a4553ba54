// Stand-in for the video player SDK's FrameSemaphore (com.tencent.qqlive.mediaplayer.opengl), which
// cannot be had: a counting semaphore that hands frames between the decoder and the render thread.
package com.tencent.qqlive.mediaplayer.opengl;

import java.util.concurrent.Semaphore;

public class FrameSemaphore {

	private final Semaphore semaphore;

	public FrameSemaphore(int permits) {
		semaphore = new Semaphore(permits);
	}

	/** Waits for a permit; an interrupted wait gives up without one. */
	public void acquire() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void release() {
		semaphore.release();
	}

	public int getCount() {
		return semaphore.availablePermits();
	}
}
