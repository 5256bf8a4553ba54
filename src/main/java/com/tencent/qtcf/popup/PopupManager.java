/*
 * Orders popups so that only one queued request is in flight at a time. enqueuePopup puts requests
 * in a priority queue, larger values first. showNext moves the head into showingList and posts it
 * to the handler after its delay, using the request id as the message code so cancelPopup and
 * notifyPopupHidden can remove it. When the message fires, the popup is shown unless a different,
 * already shown popup of higher priority is on top, in which case it goes back to the queue.
 * requestShowCurrently shows at once and bypasses the queue, and a logout broadcast clears
 * everything.
 */
package com.tencent.qtcf.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.qtcf.common2.ALog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * 对弹窗请求及弹窗进行管理，以控制弹窗的时序
 */
public class PopupManager {
    private static final ALog.ALogger logger = new ALog.ALogger("CFPopup", "PopupManager");

    private Handler handler;

    private PriorityQueue<PopupRequest> pendingQueue;
    private List<PopupRequest> showingList;
    /**
     * Ids start at 101 and grow by one per request, and each id is also the Message.what code of
     * its delayed dispatch.
     */
    private int nextRequestId;

    public PopupManager(Looper looper) {
        nextRequestId = 101;
        // Eleven is only the initial capacity. The comparator puts larger priority values at the
        // head, and equal priorities come out in no guaranteed order.
        pendingQueue = new PriorityQueue<PopupRequest>(11, priorityComparator);
        showingList = new ArrayList<PopupRequest>();

        handler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                PopupRequest request = (PopupRequest) msg.obj;
                PopupRequest anyShowrequest = getShowingTop();
                // Example: a priority-5 request is waiting out its delay when requestShowCurrently
                // preempts with priority 8. When the message fires the top is that shown 8, so the
                // 5 is requeued and waits until a later showNext finds showingList empty. Equal
                // priorities do not block each other.
                if (anyShowrequest != null && anyShowrequest != request &&
                        anyShowrequest.shown &&
                        anyShowrequest.priority > request.priority) {
                    // 有更高优先级的弹窗在显示，放回队列等待
                    logger.info("can't show since there is high priority request is showing, id=" + request.id);
                    removeShowing(request.id);
                    pendingQueue.add(request);
                } else {
                    showPopup(request);
                }
                return true;
            }
        });
    }
    public void register(Context ctx){
        /** 注册消息 用于清理弹视**/
        registerLogoutReceiver(ctx);
    }

    /** 注册登出监听 **/
    private void registerLogoutReceiver(Context ctx){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qtcf.login.logged_out");
        BroadcastReceiver broadcast= new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent data) {
                clearAll();
            }
        };
        ctx.registerReceiver(broadcast,filter);
    }
    /**
     * Returns the id the caller must later pass to cancelPopup or notifyPopupHidden.
     */
    public int enqueuePopup(long delay, int priority, OnPopupOccasionListener listener) {
        PopupRequest request = createRequest(delay, priority, listener);
        logger.info("enqueuePopupRequest: id=" + request.id + ", delay=" + delay + ", priority=" + priority);

        pendingQueue.add(request);
        showNext();

        return request.id;
    }

    public void cancelPopup(int requestId) {
        logger.info("cancelPopupRequest: id=" + requestId);
        // Drops the delayed dispatch message if it has not fired yet, since its what code is the
        // request id.
        handler.removeMessages(requestId);
        removePending(requestId);
        removeShowing(requestId);
        showNext();
    }

    public void notifyPopupHidden(int requestId) {
        logger.info("notifyPopupHiden: id=" + requestId);
        handler.removeMessages(requestId);
        removeShowing(requestId);

        // 显示接下来的频窗
        showNext();
    }

    public void clearAll() {
        pendingQueue.clear();
        // Only popups already shown get onHide, and requests still waiting out their delay are
        // simply discarded.
        for (PopupRequest request : showingList) {
            handler.removeMessages(request.id);
            if (request.shown) {
                request.listener.onHide(request.id);
            }
        }
        showingList.clear();

    }

    private PopupRequest createRequest(long delay, int priority, OnPopupOccasionListener listener) {
        int dispatchId = nextRequestId++;
        PopupRequest request = new PopupRequest(dispatchId);
        request.id = dispatchId;
        request.priority = priority;
        request.delayMillis = delay;
        request.listener = listener;
        return request;
    }

    /** 按优先级排队显示窗口 **/
    private void showNext() {
        if (handler == null) {
            return;
        }

        // A dispatched request enters showingList before its delay elapses, so it blocks further
        // dispatch from the moment it is polled, not only once it is shown.
        if (showingList.size() == 0 && pendingQueue.size() > 0) {
            PopupRequest dispatchRecord = pendingQueue.poll();
            if (dispatchRecord != null) {
                showingList.add(dispatchRecord);

                Message msg = handler.obtainMessage(dispatchRecord.id);
                msg.obj = dispatchRecord;
                // Even with zero delay the show happens later on the handler's looper, never
                // inside this call.
                handler.sendMessageDelayed(msg, dispatchRecord.delayMillis);
            }
        }
    }

    private boolean removeShowing(int requestId) {
        // A throwaway request carrying only the id works as a lookup key because equals and
        // hashCode compare ids alone.
        return showingList.remove(new PopupRequest(requestId));
    }

    private boolean removePending(int requestId) {
        return pendingQueue.remove(new PopupRequest(requestId));
    }

    /**
     * Shows synchronously on the calling thread. It always shows when nothing is listed as
     * showing; otherwise it shows only with allowPreempt and a priority strictly above the top
     * entry. For example, with top 3 a request of 5 shows and a request of 3 does not. The new id
     * reaches the caller only through listener.onShow.
     */
    public boolean requestShowCurrently(boolean allowPreempt, int priority, OnPopupOccasionListener listener){
        boolean permission = false;
        if (showingList.size() == 0) {
            // 直接显示
            permission = true;
            PopupRequest request = createRequest(0, priority, listener);
            showingList.add(request);
            showPopup(request);
        } else {
            // 根据优先级判断
            if (allowPreempt) {
                PopupRequest topRequest = getShowingTop();
                if (topRequest != null && topRequest.priority < priority) {
                    permission = true;
                    PopupRequest request = createRequest(0, priority, listener);
                    showingList.add(request);
                    showPopup(request);
                }
            }
            if (!permission) {
                logger.info("requestShowPopupCurrently: can't show mRequestInShow.size()=" + showingList.size());
            }
        }
        return permission;
    }

    // 显示弹窗
    private void showPopup(PopupRequest request) {
        logger.info("show popup, id=" + request.id + ", priority=" + request.priority);
        request.shown = true;
        request.listener.onShow(request.id);
    }

    private PopupRequest getShowingTop() {
        // The top is the most recently added entry, not necessarily the one with the highest
        // priority.
        return showingList != null && showingList.size() > 0 ? showingList.get(showingList.size() - 1) : null;
    }

    public interface OnPopupOccasionListener {
        void onShow(int requestId);
        void onHide(int requestId);
    }

    private static class PopupRequest {
        int id;
        int priority;
        long delayMillis;
        OnPopupOccasionListener listener;
        boolean shown;

        public PopupRequest(int id) {
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof PopupRequest && ((PopupRequest) o).id == id;
        }

        @Override
        public int hashCode() {
            return Integer.valueOf(id).hashCode();
        }
    }

    private static Comparator<PopupRequest> priorityComparator = new Comparator<PopupRequest>() {
        @Override
        public int compare(PopupRequest o1, PopupRequest o2) {
            return comparePriority(o1, o2);
        }

        public int comparePriority(PopupRequest lhs, PopupRequest rhs) {
            // 优先级变化方向与值变化的方向相反，使得 值较大的，优先级较高
            return -(lhs.priority - rhs.priority);
        }
    };

}
