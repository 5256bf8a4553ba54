/*
 * Runs one network load for a single BaseCacheData and fans each resulting state out to listeners
 * that it holds only through soft references. Each response is parsed into a new state, broadcast,
 * and saved to disk. A NEEDMORE result sends a follow-up request with a higher retry count. The
 * handler removes itself from DataCenter's handler map once the state is neither LOADING nor
 * NEEDMORE, or once no listener is still alive. Dead references are pruned lazily whenever
 * listeners are walked.
 */
package com.tencent.qt.sns.datacenter;

import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.sns.datacenter.BaseCacheData.DataState;
import com.tencent.qt.sns.datacenter.DataCenter.DataListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataCacheMessageHandler implements MessageHandler {
    BaseCacheData cacheData;
    /**
     * NULL at creation, which DataCenter.fetchFromNet treats as a reason to send a request.
     */
    DataState state = DataState.DataStateNULL;
    /**
     * Passed to every request and parse call; it is raised for each NEEDMORE, reset to 0 on
     * SUCCESS, and handed to listeners as the onError argument.
     */
    int retryCount;
    /**
     * Soft references let a listener be collected without unregistering; the collected entries are
     * gathered during a walk and removed afterwards.
     */
    private List<SoftReference<DataListener>> listeners;

    DataCacheMessageHandler(BaseCacheData data) {
        cacheData = data;
        retryCount = 0;
        listeners = new CopyOnWriteArrayList<SoftReference<DataListener>>();
    }

    public DataState getState() {
        return state;
    }

    @Override
    public boolean match(int cmdType, int respCmdType, int respSubCmdType) {
        // Accepts every command, so any response routed to this handler is parsed by its
        // cacheData.
        return true;
    }

    @Override
    public void onMessage(Request request, Message msg) {
        if (cacheData != null) {
            DataState newState = cacheData.parseFromNetWork(msg, retryCount);
            // The state is stored before dispatch, so a listener that calls getState sees the new
            // value.
            state = newState;

            // 通知所有正在显示数据的组件状态已变更
            dispatchState(newState);
            // Saves after every parsed response, whatever state it produced.
            cacheData.saveToDisk();
            if (newState == DataState.DataStateNEEDMORE) {
                retryCount++;
                if (cacheData.getFromNetWork(this, retryCount) < 0) {
                    // If the follow-up cannot be sent, onTimeout notifies listeners and sets the
                    // state to FAIL; the check below then sees FAIL and drops the handler.
                    onTimeout(null);
                }

            } else if (newState == DataState.DataStateSUCCESS) {
                retryCount = 0;
            }
            // Example: NEEDMORE with a successful resend keeps the handler registered, so the next
            // response still finds it; SUCCESS or FAIL removes it.
            if (DataState.DataStateLOADING == state || DataState.DataStateNEEDMORE == state) {

            } else {
                // 全部请求结束后可以移除，将strong reference删除
                DataCenter.getInstance().removeHandler(cacheData);
            }

        }
    }

    public synchronized void removeDeadListeners(){
        List<SoftReference<DataListener>> removeList = new ArrayList<SoftReference<DataListener>>();
        for (SoftReference<DataListener> l : listeners) {
            DataListener listener = l.get();
            if (listener == null) {
                removeList.add(l);
            }
        }
        listeners.removeAll(removeList);
    }

    /**
     * Also reached through DataCenter.notifyDataState, not only from onMessage.
     */
    public synchronized void dispatchState(DataState state) {
        List<SoftReference<DataListener>> removeList = new ArrayList<SoftReference<DataListener>>();
        for (SoftReference<DataListener> l : listeners) {
            DataListener listener = l.get();
            if (listener == null) {
                removeList.add(l);
            } else {
                listener.onDataStateChanged(cacheData, state);
            }
        }
        listeners.removeAll(removeList);
        // With no live listener left and no request pending, nothing would receive later updates,
        // so the map entry is dropped.
        if( listeners.size() == 0 
                && state != DataState.DataStateNEEDMORE
                && state != DataState.DataStateLOADING) {
            DataCenter.getInstance().removeHandler(cacheData);
        }
    }

    /**
     * Listeners are compared with equals, so adding the same one twice keeps a single entry; the
     * loop stops at the first match, so dead entries after it stay until a later walk.
     */
    public synchronized void addListener(DataListener listener) {
        boolean exist = false;

        List<SoftReference<DataListener>> removeList = new ArrayList<SoftReference<DataListener>>();

        for (SoftReference<DataListener> l : listeners) {
            DataListener sl = l.get();
            if (sl == null) {
                removeList.add(l);
            } else if (sl.equals(listener)) {
                exist = true;
                break;
            }
        }

        if (!exist) {
            listeners.add(new SoftReference<DataListener>(listener));
        }
        listeners.removeAll(removeList);

        if (listeners.size() == 0) {
            // remove immediate
            DataCenter.getInstance().removeHandler(cacheData);
        }
    }

    @Override
    public void onTimeout(Request request) {
        synchronized (this) {
            List<SoftReference<DataListener>> removeList = new ArrayList<SoftReference<DataListener>>();
            for (SoftReference<DataListener> l : listeners) {
                DataListener listener = l.get();
                if (listener == null) {
                    removeList.add(l);
                } else {
                    // The argument is the current retry count, e.g. 2 after two NEEDMORE rounds.
                    listener.onError(retryCount);
                }
            }
            listeners.removeAll(removeList);

            if (listeners.size() == 0) {
                DataCenter.getInstance().removeHandler(cacheData);
            }
        }

        if (cacheData != null) {
            // Runs outside the lock, after all listeners have been told.
            cacheData.onTimeOut();
        }

        // FAIL makes a later fetchFromNet for the same key send a new request.
        state = DataState.DataStateFAIL;
    }

}
