/*
 * Wraps group operations on an LMGroupProfile and reports each outcome to registered
 * LMGroupListener objects. Most operations hand a callback to the profile. On success the callback
 * may first update local data through LatteContactManager or LatteChatManager, then notifies the
 * inner ListenerDispatcher with 0; on error it notifies with -1. The dispatcher reposts each
 * notification through MainLooper.runOnUiThread and walks the shared synchronized listener list
 * while holding that list's lock. The single instance comes from getInstance, and LatteIM calls
 * init on it and clears its listeners on logout.
 */
package com.tencent.latte.im;

import com.tencent.latte.im.contact.LMContact;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.group.LMGroupListener;
import com.tencent.latte.im.group.LMGroupProfile;
import com.tencent.latte.im.utils.AppExecutors;
import com.tencent.latte.im.utils.MainLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LatteGroupManager {

    /**
     * Published through double-checked locking in getInstance; volatile keeps other threads from
     * seeing a partly constructed manager.
     */
    private static volatile LatteGroupManager instance = null;

    /***
     *  listeners, used to assist in monitoring the changing of groups
     */
    private List<LMGroupListener> listeners = Collections.synchronizedList(new ArrayList<LMGroupListener>());

    /**
     * Single fan-out point: every operation below reports its result through this object rather
     * than touching the listener list directly.
     */
    private ListenerDispatcher dispatcher = new ListenerDispatcher();

    /**
     * Returns the lazily created shared manager; the second null check inside the class lock stops
     * two threads that both saw null from creating two instances.
     */
    public static LatteGroupManager getInstance() {
        if (instance == null) {
            synchronized (LatteGroupManager.class) {
                if (instance == null) {
                    instance = new LatteGroupManager();
                }
            }
        }
        return instance;
    }


    /**
     * Called from LatteIM.init after the contact and chat managers are set up.
     */
    public synchronized void init() {

    }

    /**
     * Looks up the contact stored under groupId. If none exists, no profile call is made and
     * listeners get onMemberNameChanged(groupId, memberId, -1) at once. Otherwise a one-element
     * list holding that contact's id goes to profile.removeMembers together with memberId.
     */
    public <T extends LMContact> void addMember(final LMGroupProfile<T> profile, final String groupId, final String memberId, final int flag){
        final LMContact contact = LatteContactManager.getInstance().getContactById(LMContact.class, groupId);
        if (contact != null){
            List<String> list = new ArrayList<String>();
            list.add(contact.id);
            // On success the conversation keyed by memberId and the contact map entries for
            // memberId with the given flag are deleted before listeners receive 0; on error only
            // the -1 notification is sent and local data is kept.
            profile.removeMembers(list, memberId,new LMValueCallBack<String>() {
                @Override
                public void onError(int errorId, String errorDesp) {
                    if (dispatcher != null){
                        dispatcher.onMemberNameChanged(contact.id, memberId, -1);
                    }
                }

                @Override
                public void onResult(String result) {
                    LatteChatManager.getInstance().deleteConversation(memberId, true);
                    LatteContactManager.getInstance().deleteContactMapList(memberId, flag);
                    if (dispatcher != null){
                        dispatcher.onMemberNameChanged(contact.id, memberId, 0);
                    }
                }
            });
        }else {
            if (dispatcher != null){
                dispatcher.onMemberNameChanged(groupId, memberId, -1);
            }
        }
    }

    /**
     * Passes memberIds and name to profile.addMembers; when profile is null nothing happens and no
     * listener is told.
     */
    public <T extends LMContact> void updateMembers(final LMGroupProfile<T> profile, final List<String> memberIds, final String groupId, final String name, final int flag) {
        if (profile == null) return;
        profile.addMembers(memberIds, name,new LMValueCallBack<String>() {
            @Override
            public void onError(int errorId, String errorDesp) {
                if (dispatcher != null){
                    dispatcher.onMemberKicked(groupId, -1);
                }
            }

            @Override
            public void onResult(String result) {
                // Local contact mappings are saved only after the profile reports success, so a
                // failed call leaves local data unchanged; listeners then get onMemberKicked with
                // 0, or -1 on error.
                LatteContactManager.getInstance().saveContactMaps(memberIds, groupId, flag);
                if (dispatcher != null){
                    dispatcher.onMemberKicked(groupId, 0);
                }
            }

        });
    }

    /**
     * Calls profile.removeMembers with groupId as the second argument; returns silently when
     * profile is null.
     */
    public <T extends LMContact>  void removeMembers(final LMGroupProfile<T> profile, final List<String> memberIds, final String groupId, final int flag) {
        if (profile == null) return;
        profile.removeMembers(memberIds, groupId,new LMValueCallBack<String>() {

            @Override
            public void onError(int errorId, String errorDesp) {
                if (dispatcher != null){
                    dispatcher.onMemberLeft(groupId, -1);
                }
            }

            @Override
            public void onResult(String result) {

                // Mappings for the removed ids are deleted only on success, before onMemberLeft
                // fires with 0.
                LatteContactManager.getInstance().deleteContactMaps(memberIds, groupId, flag);
                if (dispatcher != null){
                    dispatcher.onMemberLeft(groupId, 0);
                }
            }

        });
    }

    /**
     * Unlike the member methods there is no null check here, so a null profile throws
     * NullPointerException on the next line.
     */
    public <T extends LMGroupProfile> void quitGroup(T profile, final String groupId) {
        // Requests the group name; the returned string itself is not used.
        profile.getGroupName(groupId, new LMValueCallBack<String>() {
            @Override
            public void onError(int errorId, String errorDesp) {
                if (dispatcher != null){
                    dispatcher.onGroupInfoChanged(groupId, -1);
                }
            }

            @Override
            public void onResult(String result) {
                // Success is reported with onGroupInfoChanged(groupId, 0) only when a local
                // conversation for groupId exists; otherwise no listener hears of the call, while
                // an error always sends -1.
                LMConversation conversation = LatteChatManager.getInstance().getConversation(groupId);
                if (dispatcher != null && conversation != null){
                    dispatcher.onGroupInfoChanged(groupId, 0);
                }
            }

        });
    }

    public <T extends LMGroupProfile> void dismissGroup(T profile, final String groupId) {
        // Asks the profile for the group notice; the returned text is discarded and listeners
        // receive onGroupCreated with 0 on success or -1 on error. A null profile throws here.
        profile.getGroupNotice(groupId, new LMValueCallBack<String>() {
            @Override
            public void onError(int errorId, String errorDesp) {
                if (dispatcher != null){
                    dispatcher.onGroupCreated(groupId, -1);
                }
            }

            @Override
            public void onResult(String result) {
                if (dispatcher != null){
                    dispatcher.onGroupCreated(groupId, 0);
                }
            }
        });
    }


    /**
     * On success the new name is written into the local conversation, if one exists, and saved
     * before listeners are notified.
     */
    public <T extends LMGroupProfile> void renameGroup(T profile, final String groupId, final String name) {
        // Errors leave the local conversation untouched and send onGroupDissolved(groupId, -1).
        profile.updateGroupName(groupId, name, new LMValueCallBack<String>() {
            @Override
            public void onError(int errorId, String errorDesp) {
                if (dispatcher != null){
                    dispatcher.onGroupDissolved(groupId, -1);
                }
            }

            @Override
            public void onResult(String result) {
                LMConversation conversation = LatteChatManager.getInstance().getConversation(groupId);
                if (conversation != null) {
                    conversation.name = name;
                    LatteChatManager.getInstance().saveConversation(conversation);
                }
                if (dispatcher != null){
                    dispatcher.onGroupDissolved(groupId, 0);
                }
            }
        });
    }

    
    /**
     * The whole request runs on the disk IO executor, so the null check on profile happens there
     * and a null profile is dropped with no notification. getMembers is queried with id, while
     * groupId only labels the notifications and the stored contacts.
     */
    public <T extends LMContact> void loadGroupMembers(final LMGroupProfile<T> profile, final String groupId, final String id, final int flag) {
        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (profile == null) return;
                profile.getMembers(id, new LMValueCallBack<List<T>>() {
                    @Override
                    public void onError(int errorId, String errorDesp) {
                        // Failure is logged as a warning and reported as onMemberJoined(groupId,
                        // -1); nothing is stored.
                        LMLogger.logWarn("LatteGroupManager", "getGroupMembers onError");
                        if (dispatcher != null){
                            dispatcher.onMemberJoined(groupId, -1);
                        }
                    }
                    @Override
                    public void onResult(final List<T> members) {
                        // Storing is posted to the disk IO executor again rather than done inline,
                        // whatever thread the profile called back on.
                        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                storeMembers(members, groupId, flag);
                            }
                        });
                    }
                });
            }
        });
    }



    /**
     * 直接缓存所有的用户数据
     */
    private <T extends LMContact> void storeMembers(List<T> list, final String groupId, final int flag) {
        // The class-level lock serializes concurrent loads, so two member lists are never written
        // at the same time and each onMemberJoined(groupId, 0) follows its own completed update.
        synchronized (LatteGroupManager.class) {
            LatteContactManager.getInstance().updateContacts(list, groupId, flag);
            if (dispatcher != null) {
                dispatcher.onMemberJoined(groupId, 0);
            }
        }
    }

    /**
     * Removes one registered listener; a listener that was never added is simply not found by
     * List.remove.
     */
    public void removeListener(LMGroupListener listner) {
        listeners.remove(listner);
    }

    /**
     * Skips listeners already present, compared with equals, so each is notified once per event.
     */
    public void addListener(LMGroupListener listner) {
        if (!listeners.contains(listner)) {
            listeners.add(listner);
        }
    }

    /**
     * Drops all listeners; LatteIM.logout calls this so listeners do not carry over into the next
     * session.
     */
    public synchronized void clearListeners(){
        listeners.clear();
    }

    /**
     * Overrides each LMGroupListener callback by copying its arguments into a Runnable for
     * MainLooper.runOnUiThread, so listeners are invoked through the UI-thread helper rather than
     * on the thread that finished the profile call.
     */
    class ListenerDispatcher extends LMGroupListener {
        @Override
        public void onMemberNameChanged(final String groupId, final String name, final int flag) {
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Iterating a Collections.synchronizedList requires holding the list's own
                    // lock; without it a concurrent addListener or removeListener could throw
                    // ConcurrentModificationException mid-loop.
                    synchronized (listeners){
                        // The try wraps the whole loop, so an exception from one listener is
                        // printed and the listeners after it miss this event.
                        try {
                            for (LMGroupListener listener : listeners) {
                                listener.onMemberNameChanged(groupId, name, flag);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        /**
         * Same UI-thread fan-out as onMemberNameChanged; in this manager renameGroup fires it.
         */
        @Override
        public void onGroupDissolved(final String groupId, final int flag) {
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (listeners){
                        try {
                            for (LMGroupListener listener : listeners) {
                                listener.onGroupDissolved(groupId, flag);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        /**
         * Fired by loadGroupMembers on error and by storeMembers after contacts are updated.
         */
        @Override
        public void onMemberJoined(final String groupId, final int flag) {
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (listeners){
                        try {
                            for (LMGroupListener listener : listeners) {
                                listener.onMemberJoined(groupId, flag);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        /**
         * Fired by dismissGroup.
         */
        @Override
        public void onGroupCreated(final String groupId, final int flag) {
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (listeners){
                        try {
                            for (LMGroupListener listener : listeners) {
                                listener.onGroupCreated(groupId, flag);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        /**
         * Fired by updateMembers.
         */
        @Override
        public void onMemberKicked(final String groupId, final int flag) {
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (listeners){
                        try {
                            for (LMGroupListener listener : listeners) {
                                listener.onMemberKicked(groupId, flag);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        /**
         * Fired by removeMembers.
         */
        @Override
        public void onMemberLeft(final String groupId, final int flag) {
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (listeners){
                        try {
                            for (LMGroupListener listener : listeners) {
                                listener.onMemberLeft(groupId, flag);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        /**
         * Fired by quitGroup.
         */
        @Override
        public void onGroupInfoChanged(final String groupId, final int flag) {
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (listeners){
                        try {
                            for (LMGroupListener listener : listeners) {
                                listener.onGroupInfoChanged(groupId, flag);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

}
