package com.tencent.qt.sns.datacenter.ex;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the loading state of several loaders of one page. The first loader that starts
 * loading makes the page start (onLoadStarted / onLoadStart); when the last one stops the page
 * is finished (onLoadFinished). A timeout or network error is reported as onLoadError. While
 * inactive, loader events are ignored. Loaders report on the main thread.
 */
public class LoaderManager implements DataLoader.LoadingListener, DataLoader.DataTimeoutListner,
        DataLoader.NetworkExceptionListener {

    private final List<DataLoader<?>> loaders = new ArrayList<DataLoader<?>>();
    private int loadingCount = 0;
    private boolean active = true;

    /**
     * Binds the loader to this manager; a loader already added is not bound twice.
     */
    public void addLoader(DataLoader<?> loader) {
        if (loader == null || loaders.contains(loader)) {
            return;
        }
        loaders.add(loader);
        loader.setLoadingListener(this);
        loader.setTimeoutListener(this);
        loader.setNetworkExceptionListener(this);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isLoading() {
        return loadingCount > 0;
    }

    /**
     * Unbinds every loader, so no more events reach the page.
     */
    public void onRelease() {
        for (DataLoader<?> loader : loaders) {
            loader.setLoadingListener(null);
            loader.setTimeoutListener(null);
            loader.setNetworkExceptionListener(null);
        }
        loaders.clear();
        loadingCount = 0;
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        if (!active) {
            return;
        }
        if (loading) {
            loadingCount++;
            if (loadingCount == 1) {
                onLoadStarted();
                onLoadStart();
            }
        } else if (loadingCount > 0) {
            loadingCount--;
            if (loadingCount == 0) {
                onLoadFinished();
                onLoadFinished(false);
            }
        }
    }

    @Override
    public void onTimeout() {
        if (active) {
            onLoadError();
        }
    }

    @Override
    public void onNetworkError() {
        if (active) {
            onLoadError();
        }
    }

    /** The first of the bound loaders started loading. */
    public void onLoadStart() {
    }

    /** Same moment as onLoadStart. */
    public void onLoadStarted() {
    }

    /** Every bound loader has stopped loading. */
    public void onLoadFinished() {
    }

    /**
     * Every bound loader has stopped loading; isSynced is false when it follows a load.
     */
    public void onLoadFinished(boolean isSynced) {
    }

    /** A load timed out or could not reach the network. */
    public void onLoadError() {
    }
}
