/*
 * Keeps a local cache of contacts in two tables: contact entities, and map rows that link an owner
 * id and a type to a contact id with per-link mapflag and mapExtr values. Reads join map rows to
 * entities and turn each into a caller-chosen subclass through clazz.newInstance() and parse.
 * getContactList and getContact choose between that cache and an LMContactProfile loader by
 * LoadDataType, do store work on the disk IO executor and deliver results on the main thread. init
 * must run first, because until then both entity managers are null and most store methods do
 * nothing. Profile pushes arrive at the inner dispatcher, which updates map rows and forwards each
 * event to the registered listeners.
 */
package com.tencent.latte.im;

import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.component.db.sqlite.WhereBuilder;
import com.tencent.latte.im.contact.LMContact;
import com.tencent.latte.im.contact.LMContactListListener;
import com.tencent.latte.im.contact.LMContactListValueCallback;
import com.tencent.latte.im.contact.LMContactListener;
import com.tencent.latte.im.contact.LMContactMap;
import com.tencent.latte.im.contact.LMContactProfile;
import com.tencent.latte.im.utils.AppExecutors;
import com.tencent.latte.im.utils.CollectionUtils;
import com.tencent.latte.im.utils.MainLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared through getInstance, but the constructor is public, so other instances can be created and
 * each one has its own listeners and managers.
 */
public class LatteContactManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LatteContactManager instance = null;
    /**
     * Wrapped as synchronized so add and remove from any thread are atomic. The dispatcher also
     * holds this list's lock while iterating, which the synchronized wrapper requires.
     */
    private List<LMContactListener> listeners = Collections.synchronizedList(new ArrayList());
    /**
     * Created by init and set to null by reset. It is handed to profiles by the request methods,
     * so after reset they receive null until init runs again.
     */
    private ListenerDispatcher dispatcher;
    /**
     * Stays null when LatteIM has no entity manager factory. The guarded methods then return null
     * or skip their writes.
     */
    private EntityManager<LMContact> contactEntityManager;
    private EntityManager<LMContactMap> contactMapEntityManager;

    /**
     * Synchronized together with reset, so the dispatcher and the managers are not replaced
     * halfway through a reset. Calling it again builds a new dispatcher and fetches the managers
     * again.
     */
    public synchronized void init() {
        dispatcher = new ListenerDispatcher();

        if (LatteIM.getInstance().getEntityManagerFactory() != null) {
            contactEntityManager = LatteIM.getInstance().getEntityManagerFactory().getEntityManager(LMContact.class, null);

            contactMapEntityManager = LatteIM.getInstance().getEntityManagerFactory().getEntityManager(LMContactMap.class, null);
        }
    }

    /**
     * Double-checked locking: the first null test avoids taking the lock once the instance exists,
     * and the second test stops two threads from both creating one.
     */
    public static LatteContactManager getInstance() {
        if (instance == null) {
            synchronized (LatteContactManager.class) {
                if (instance == null) {
                    instance = new LatteContactManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the contacts linked to ownerId with the given type. GET_FROM_LOCAL always answers from
     * the cache, even with a null or empty list. GET_FROM_HYBRID answers from the cache only when
     * it is non-empty, and otherwise falls through to the profile. Any other load type goes
     * straight to the profile. All listener calls run on the main thread.
     */
    public <T extends LMContact> void getContactList(final Class<T> clazz, final LMContactProfile<T> profile, final LatteIM.LoadDataType loadType,
                                                     final int type, final String ownerId, final int flag,
                                                     final LMContactListListener<T> listener) {

        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {


            }
        });

        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (loadType == LatteIM.LoadDataType.GET_FROM_LOCAL || loadType == LatteIM.LoadDataType.GET_FROM_HYBRID) {

                    List<T> list = getLocalContactList(clazz, type, ownerId, flag);
                    // Example: with HYBRID and an empty local list the first test fails and
                    // loadType is not LOCAL, so control reaches the remote load. With LOCAL the
                    // condition holds even for a null list.
                    if ((!CollectionUtils.isEmpty(list) && loadType == LatteIM.LoadDataType.GET_FROM_HYBRID)
                            || loadType == LatteIM.LoadDataType.GET_FROM_LOCAL) {
                        if (listener != null) {
                            MainLooper.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onContactsChanged(list, ownerId, true);
                                }
                            });
                        }
                        // Returning here stops the remote load once the cache has answered.
                        return;
                    }
                }

                // When profile is null and the cache did not answer, the listener is never called.
                if (profile != null) {
                    profile.loadContacts(type, ownerId, new LMContactListValueCallback<T>() {
                        @Override
                        public void onContactsChanged(final List<T> list, final String id, final boolean hasChange) {

                            // The profile may invoke this callback on any thread. The store work
                            // below is therefore posted back to the disk IO executor.
                            LMLogger.logVerbose("LatteContactManager", "getContactList onSuccess:" + type + ";contactId:" + id + ";hasChange:" + hasChange);

                            AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
                                @Override
                                public void run() {

                                    // A non-empty remote list replaces the owner's map rows for
                                    // this type through updateContacts. It is then reported below
                                    // with hasChange false.
                                    if (list != null && list.size() > 0) {
                                        updateContacts(list, id, type);
                                    } else {

                                        // An empty remote result that reports no change means the
                                        // cache is still valid. It is re-read and sent to the
                                        // listener with true instead of the empty list.
                                        if (!hasChange) {

                                            final List<T> list = getLocalContactList(clazz, type, id, flag);
                                            MainLooper.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (listener != null) {
                                                        listener.onContactsChanged(list, id, true);
                                                    }
                                                }
                                            });
                                            // Returns so the listener is not called a second time
                                            // with the empty remote list.
                                            return;
                                        }

                                        //直接清空所有
                                        deleteContactMapList(id, type);
                                    }

                                    // Reached for a non-empty list, or for an empty list flagged
                                    // as changed after the owner's map rows were cleared. The
                                    // listener gets the remote list as delivered.
                                    MainLooper.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.onContactsChanged(list, id, false);
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onContactsLoaded(final List<T> list, final String id) {
                            // Only forwards the loaded event to the main thread. It writes nothing
                            // to the store.
                            super.onContactsLoaded(list, id);
                            MainLooper.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onContactsLoaded(list, id);
                                    }
                                }
                            });

                        }

                        @Override
                        public void onError(final int errorCode, final String message) {
                            // On a remote failure the local cache is read on the callback's own
                            // thread, using ownerId rather than a callback id. A non-empty cache
                            // hides the error and is delivered with false. Otherwise the error
                            // code and message are passed on.
                            if (listener != null) {
                                final List<T> list = getLocalContactList(clazz, type, ownerId, flag);
                                MainLooper.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (list != null && list.size() > 0) {
                                            listener.onContactsChanged(list, ownerId, false);
                                        } else {
                                            listener.onError(errorCode, message);
                                        }
                                    }
                                });
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Joins map rows to entities. Rows matching contactId as owner and type are read, and each
     * row's entity is looked up by id. Rows whose entity is missing are skipped. Returns null when
     * either manager is null, when the query returns null, or when any exception occurs. A partly
     * built list is discarded in that case.
     */
    public <T extends LMContact> List<T> getLocalContactList(Class<T> clazz, int type, String contactId, int flag) {

        LMLogger.logInfo("LatteContactManager", "getContactListFromLocal contactMapType:" + type + ";contactId:" + contactId);

        List<T> resutlList = null;

        if (contactEntityManager != null && contactMapEntityManager != null) {

            Selector selector = Selector.create();
            selector.where("ownerId", "=", contactId);
            selector.and("type", "=", type);
            // A flag of zero or less applies no filter. A positive flag requires all of its bits
            // in the map row. Example: flag 6 matches mapflag 6 or 7, but not 4, since 4 & 6 is 4.
            if (flag > 0) {
                selector.and("flag & " + flag, "=", flag);
            }
            List<LMContactMap> contactMapslist = contactMapEntityManager.findAll(selector);
            if (contactMapslist != null) {
                LMLogger.logDebug("LatteContactManager", "getContactListFromLocal list size:" + contactMapslist.size());
                resutlList = new ArrayList<T>();
                try {

                    for (LMContactMap map : contactMapslist) {
                        LMContact contact = contactEntityManager.findById(map.contactId);
                        if (contact != null) {
                            // The per-link values are copied onto the entity before parsing. The
                            // same contact read under different owners can therefore carry
                            // different mapflag and mapExtr.
                            contact.mapflag = map.mapflag;
                            contact.mapExtr = map.mapExtr;
                            // newInstance needs an accessible no-argument constructor. If it
                            // fails, the catch below makes the whole result null.
                            T parseObj = clazz.newInstance();
                            if (parseObj != null) {
                                parseObj.parse(contact);
                                resutlList.add(parseObj);
                            }
                        }
                    }

                    LMLogger.logDebug("LatteContactManager", "getContactListFromLocal result size:" + resutlList.size());

                } catch (Exception e) {
                    e.printStackTrace();
                    resutlList = null;
                }
            }
        }

        return resutlList;
    }

    /**
     * Returns the first matching map row whose entity exists, parsed into clazz, or null. Because
     * the loop breaks right after the assignment, an exception always leaves the result null.
     */
    public <T extends LMContact> T getLocalContact(Class<T> clazz, int type, String ownerId, String contactId) {

        T contactT = null;

        if (contactEntityManager != null && contactMapEntityManager != null) {

            Selector selector = Selector.create();
            selector.where("ownerId", "=", ownerId);
            selector.and("type", "=", type);
            selector.and("contactId", "=", contactId);
            List<LMContactMap> contactMapslist = contactMapEntityManager.findAll(selector);
            if (contactMapslist != null) {
                try {

                    for (LMContactMap map : contactMapslist) {
                        LMContact contact = contactEntityManager.findById(map.contactId);
                        if (contact != null) {
                            contact.mapflag = map.mapflag;
                            contact.mapExtr = map.mapExtr;
                            T parseObj = clazz.newInstance();
                            if (parseObj != null) {
                                parseObj.parse(contact);
                                contactT = parseObj;
                                break;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return contactT;

    }

    /**
     * Loads one contact. The cache is read by contactId, while the profile is asked with
     * requestId. GET_FROM_LOCAL always answers from the cache, even with null. GET_FROM_HYBRID
     * answers from the cache only when an entity exists. When the remote path runs, profile is
     * used without a null check.
     */
    public <T extends LMContact> void getContact(final Class<T> clazz, final LMContactProfile<T> profile, final LatteIM.LoadDataType loadType, final String contactId, final String requestId, final LMResultCallBack<T> callback) {
        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (loadType == LatteIM.LoadDataType.GET_FROM_LOCAL || loadType == LatteIM.LoadDataType.GET_FROM_HYBRID) {

                    final T contact = getContactById(clazz, contactId);
                    // && binds tighter than ||, so this reads (contact found and HYBRID) or LOCAL.
                    if (contact != null && loadType == LatteIM.LoadDataType.GET_FROM_HYBRID
                            || loadType == LatteIM.LoadDataType.GET_FROM_LOCAL) {

                        MainLooper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(contact, true);
                                }
                            }
                        });

                        return;
                    }
                }

                profile.getContact(requestId, new LMValueCallBack<T>() {
                    @Override
                    public void onResult(final T t) {
                        if (callback != null) {

                            if (t != null) {
                                // The remote result is stored only as an entity. No map row is
                                // written, so it will not appear in getLocalContactList for any
                                // owner.
                                saveContactEntity(t);
                            }

                            MainLooper.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(t, false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final int errorCode, final String msg) {
                        if (callback != null) {

                            // On failure, a cached entity is delivered with true in place of the
                            // error. The error only reaches the callback when nothing is cached.
                            final T contact = getContactById(clazz, contactId);
                            MainLooper.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (contact != null) {
                                        callback.onResult(contact, true);
                                    } else {
                                        callback.onError(errorCode, msg);
                                    }
                                }
                            });
                        }
                    }
                });

            }
        });
    }

    /**
     * Reads the entity table alone, with no map row. mapflag and mapExtr keep whatever the entity
     * row stored. Returns null for an empty id, a missing entity, a null manager, or a failed
     * newInstance.
     */
    public <T extends LMContact> T getContactById(Class<T> clazz, String contactId) {

        T resultT = null;

        if (contactEntityManager != null && !TextUtils.isEmpty(contactId)) {

            LMContact cantact = contactEntityManager.findById(contactId);
            if (cantact == null) {
                return null;
            }

            try {

                final T parseObj = clazz.newInstance();
                if (parseObj != null) {
                    parseObj.parse(cantact);
                    resultT = parseObj;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultT;
    }


    /**
     * Removes the single link for this owner, type and contact id. The entity row is kept. Any
     * exception, including one from an uninitialised manager, is printed and ignored.
     */
    public void deleteContactMap(String id, String ownerId, int type) {
        try {
            WhereBuilder b = WhereBuilder.create();
            b.and("ownerId", "=", ownerId);
            b.and("type", "=", type);
            b.and("contactId", "=", id);
            contactMapEntityManager.delete(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Merges contacts one at a time through saveContact, so the owner's other map rows stay in
     * place. Compare updateContacts, which replaces them.
     */
    public <T extends LMContact> void saveContacts(List<T> contactList, String contactId, int type) {

        if (contactList != null) {

            LMLogger.logDebug("LatteContactManager", "saveContacts size:" + contactList.size());
            for (T t : contactList) {

                saveContact(t, contactId, type);

            }
            LMLogger.logDebug("LatteContactManager", "saveContacts end");
        }
    }

    /**
     * Replaces the owner's list for this type. Entities are upserted first, then every map row for
     * owner and type is deleted, then the new rows are written. Example: the owner links A, B and
     * C, and the list holds B and D. Afterwards only B and D are linked, while the A and C
     * entities remain in the entity table.
     */
    public <T extends LMContact> void updateContacts(List<T> contactList, String contactId, int type) {

        LMLogger.logInfo("LatteContactManager", "updateContacts contactMapType:" + type);

        if (contactList != null) {

            LMLogger.logInfo("LatteContactManager", "updateContacts size:" + contactList.size());

            if (contactEntityManager != null && contactMapEntityManager != null) {

                List<LMContactMap> contactMapList = new ArrayList<>();

                for (T t : contactList) {

                    LMContactMap contactMap = new LMContactMap();
                    contactMap.ownerId = contactId;
                    contactMap.contactId = t.id;
                    contactMap.type = type;
                    contactMap.mapflag = t.mapflag;
                    contactMap.mapExtr = t.mapExtr;
                    contactMapList.add(contactMap);
                }

                // Copied into a List<LMContact> because the entity manager is typed on the base
                // class.
                contactEntityManager.saveOrUpdateAll(new ArrayList<LMContact>(contactList));

                deleteContactMapList(contactId, type);

                contactMapEntityManager.saveOrUpdateAll(contactMapList);

                LMLogger.logInfo("LatteContactManager", "updateContacts end");

            }
        }
    }

    /**
     * Deletes the owner's links of this type whose contactId is in contactList, using an IN
     * clause. Entities are kept. A null list throws inside the try and is printed.
     */
    public void deleteContactMaps(List<String> contactList, String contactId, int type) {
        try {
            WhereBuilder b = WhereBuilder.create();
            b.and("ownerId", "=", contactId);
            b.and("type", "=", type);

            StringBuilder ids = new StringBuilder("");
            for (String str : contactList) {
                if (!TextUtils.isEmpty(str)) {
                    ids.append(",");
                    ids.append(str);
                }
            }

            b.and("contactId", "IN", contactList);

            contactMapEntityManager.delete(b);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every link for this owner and type. An empty owner id does nothing.
     */
    public void deleteContactMapList(String contactId, int type) {

        LMLogger.logInfo("LatteContactManager", "deleteContactMapList");

        if (!TextUtils.isEmpty(contactId)) {

            try {
                WhereBuilder b = WhereBuilder.create();
                b.and("ownerId", "=", contactId);
                b.and("type", "=", type);

                contactMapEntityManager.delete(b);

            } catch (Exception e) {
                e.printStackTrace();
            }

            LMLogger.logInfo("LatteContactManager", "deleteContactMapList end");
        }
    }

    /**
     * Creates a bare map row only when none exists for this owner, contact and type. An existing
     * row is saved again with its mapflag and mapExtr unchanged.
     */
    private void saveContactMap(String id, String cacheKey, int type) {
        if (contactMapEntityManager != null) {

            Selector selector = Selector.create();
            selector.where("ownerId", "=", cacheKey);
            selector.and("contactId", "=", id);
            selector.and("type", "=", type);
            LMContactMap map = contactMapEntityManager.findFirst(selector);
            if (map == null) {
                map = new LMContactMap();
                map.ownerId = cacheKey;
                map.contactId = id;
                map.type = type;
            }
            contactMapEntityManager.saveOrUpdate(map);
        }
    }

    /**
     * cacheKey is used as the owner id of each created row. A null list does nothing.
     */
    public void saveContactMaps(List<String> contactList, String cacheKey, int type) {
        if (contactList != null) {
            for (String id : contactList) {
                saveContactMap(id, cacheKey, type);
            }
        }
    }

    /**
     * Upserts the entity, then finds or creates its map row and copies mapflag and mapExtr from
     * the contact onto it. Looking the row up first means an existing link is updated in place
     * rather than a new row being built for it.
     */
    public <T extends LMContact> void saveContact(T contact, String contactId, int type) {

        if (contactEntityManager != null && contactMapEntityManager != null) {
            if (contact != null) {

                contactEntityManager.saveOrUpdate(contact);

                Selector selector = Selector.create();
                selector.where("ownerId", "=", contactId);
                selector.and("contactId", "=", contact.id);
                selector.and("type", "=", type);

                LMContactMap map = contactMapEntityManager.findFirst(selector);
                if (map == null) {
                    map = new LMContactMap();
                    map.ownerId = contactId;
                    map.contactId = contact.id;
                    map.type = type;
                }
                map.mapflag = contact.mapflag;
                map.mapExtr = contact.mapExtr;
                contactMapEntityManager.saveOrUpdate(map);
            }
        }

    }


    /**
     * Changes only the mapflag column of an existing link. If no row matches owner, contact and
     * type, nothing is written.
     */
    public <T extends LMContact> void updateContactFlag(T contact, String contactId, int type) {
        if (contactMapEntityManager != null && contact != null && !TextUtils.isEmpty(contact.id)) {

            Selector selector = Selector.create();
            selector.where("ownerId", "=", contactId);
            selector.and("contactId", "=", contact.id);
            selector.and("type", "=", type);

            LMContactMap map = contactMapEntityManager.findFirst(selector);
            if (map != null) {
                map.mapflag = contact.mapflag;
                contactMapEntityManager.update(map, "mapflag");
            }

        }
    }

    public <T extends LMContact> void saveContactEntity(T contact) {
        if (contactEntityManager != null && contact != null) {
            contactEntityManager.saveOrUpdate(contact);
        }
    }


    public <T extends LMContact> void saveContactEntities(List<T> contacts) {
        if (contactEntityManager != null) {
            // The double cast is needed because a List<T> cannot be converted directly to a
            // List<LMContact>. The manager receives the same list object.
            contactEntityManager.saveOrUpdateAll((List<LMContact>) (List) contacts);
        }
    }

    /**
     * The profile reports results to the dispatcher rather than to the caller. The caller sees
     * them through addListener.
     */
    public <T extends LMContact> void requestProfile(LMContactProfile<T> profile, int contactMapType, String contactId,
                                                     Object... param) {
        profile.fetchContacts(contactMapType, contactId, dispatcher, param);
    }

    public <T extends LMContact> void requestProfileByIds(LMContactProfile<T> profile,
                                                          int contactMapType, List<String> contactIds,
                                                          String contactId) {
        profile.fetchContactsByIds(contactMapType, contactIds, contactId, dispatcher);
    }

    public <T extends LMContact> void requestProfileWithIds(LMContactProfile<T> profile,
                                                            int contactMapType,String ownerId,
                                                            String extr1, String extr2) {
        profile.searchContacts(contactMapType, ownerId, extr1, extr2, dispatcher);
    }

    public void removeListener(LMContactListener listener) {
        listeners.remove(listener);
    }

    public void addListener(LMContactListener listener) {
        // contains stops the same listener from being registered twice, so each event reaches it
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public LatteContactManager() {

    }

    /**
     * Only listeners and the dispatcher are cleared. The entity managers and cached data stay, and
     * init must run again to restore a dispatcher.
     */
    public synchronized void reset() {
        listeners.clear();
        dispatcher = null;
    }


    // Receives profile notifications, updates the local store and forwards them to the registered listeners on the main thread.
    class ListenerDispatcher extends LMContactListener {

        /**
         * Changes nothing in the store and only forwards the event on the main thread. An
         * exception from one listener ends the loop, so the listeners after it miss that event.
         */
        @Override
        public void onNotify(final int what, final String contactId, final Object... arg) {
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (listeners) {
                        try {
                            for (final LMContactListener l : listeners) {
                                l.onNotify(what, contactId, arg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Map rows for the listed contacts are deleted on the disk IO thread first. Listeners are
         * notified only afterwards, so any reads they make already see the removal.
         */
        @Override
        public void onListChanged(final int what, final List<String> list, final String contactId, final int contactMapType) {

            AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
                @Override
                public void run() {
                    deleteContactMaps(list,contactId,contactMapType);
                    MainLooper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (listeners) {
                                for (final LMContactListener l : listeners) {
                                    l.onListChanged(what, list, contactId, contactMapType);
                                }
                            }
                        }
                    });
                }
            });
        }


        /**
         * Adds flag 5 to the link's mapflag through LMContactFlag. The selector matches on owner
         * and contact only, so the first row of any type is the one updated.
         */
        @Override
        public void onChanged(final String id, final String contactId, final int contactMapType) {

            AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (contactEntityManager != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(contactId)) {

                            Selector selector = Selector.create();
                            selector.where("ownerId", "=", contactId);
                            selector.and("contactId", "=", id);

                            LMContactMap map = contactMapEntityManager.findFirst(selector);
                            if (map != null) {
                                // The stored flags are loaded into LMContactFlag so that adding 5
                                // keeps the bits already set.
                                LMContactFlag contactFlag = new LMContactFlag();
                                contactFlag.setFlags(map.mapflag);
                                contactFlag.addFlag(5);
                                map.mapflag = contactFlag.getFlags();
                            }

                            contactMapEntityManager.saveOrUpdate(map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Listeners are notified even when the store update above was skipped or
                    // threw.
                    MainLooper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (listeners) {
                                for (final LMContactListener l : listeners) {
                                    l.onChanged(id, contactId, contactMapType);
                                }
                            }
                        }
                    });
                }
            });
        }

    }
}
