/*
 * Base pool type that keeps a private list of tasks of type T.
 */
package com.tencent.qt.base.share.net;

import java.util.ArrayList;

/**
 * AbstractPool
 */
public abstract class AbstractPool<T extends AbstractRunnable> {
	private ArrayList<T> runnables = new ArrayList<T>();

}
