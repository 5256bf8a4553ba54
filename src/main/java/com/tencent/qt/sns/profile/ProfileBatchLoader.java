package com.tencent.qt.sns.profile;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.ui.common.util.UICallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fetches the profiles of many users into DataCenter and reports once, on the main thread, when
 * all have answered or the wait has timed out.
 */
public class ProfileBatchLoader {
    private static final long TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UICallback<Boolean> callback;
    private final Set<String> pending = new HashSet<String>();
    private boolean reported = false;
    private boolean allSucceeded = true;

    public void setCallback(UICallback<Boolean> callback) {
        this.callback = callback;
    }

    /**
     * Requests each distinct uuid from the network.
     */
    public static void load(List<String> uuids, final ProfileBatchLoader loader) {
        synchronized (loader) {
            loader.pending.addAll(uuids);
            if (loader.pending.isEmpty()) {
                loader.report(false);
                return;
            }
        }
        loader.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loader.report(true);
            }
        }, TIMEOUT_MS);
        for (final String uuid : new HashSet<String>(uuids)) {
            DataCenter.getInstance().getUser(uuid, new DataCenter.DataListener() {
                @Override
                public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
                    if (state == BaseCacheData.DataState.DataStateSUCCESS) {
                        loader.onUserDone(uuid, true);
                    } else if (state == BaseCacheData.DataState.DataStateFAIL) {
                        loader.onUserDone(uuid, false);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    loader.onUserDone(uuid, false);
                }
            }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
        }
    }

    private void onUserDone(String uuid, boolean success) {
        synchronized (this) {
            if (!pending.remove(uuid)) {
                return;
            }
            if (!success) {
                allSucceeded = false;
            }
            if (!pending.isEmpty()) {
                return;
            }
        }
        report(false);
    }

    private void report(final boolean timeout) {
        synchronized (this) {
            if (reported) {
                return;
            }
            reported = true;
        }
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.executeUICallback(!timeout && allSucceeded, timeout);
                }
            }
        });
    }
}
