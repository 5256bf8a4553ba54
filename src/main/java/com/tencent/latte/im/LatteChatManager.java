/*
 * Manages chat conversations through one lazily created singleton that keeps a synchronized static
 * map from conversation id to LMConversation in front of an EntityManager database. Lookups try
 * the map first, then the database, and conversations read from the database get initMessageDB
 * before being cached. Flag bit 32 marks a removed conversation: soft deletion sets it,
 * loadConversations skips it, and getOrCreateConversation and storeConversation clear it. Two
 * inner dispatchers fan events out: messageListener applies messages to conversations and relays
 * them to registered chat message listeners, and conversationListener posts updates to registered
 * conversation listeners on the UI thread.
 */
package com.tencent.latte.im;

import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.conversation.LMConversationListener;
import com.tencent.latte.im.conversation.LMConversationProfile;
import com.tencent.latte.im.conversation.LMMessageProfile;
import com.tencent.latte.im.message.LMMessage;
import com.tencent.latte.im.utils.MainLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>LatteIm</b>的聊天模块的管理类
 */
public class LatteChatManager {

    /**
     * 会话集合，通过会话id获取会话对象
     */
    public static Map<String,LMConversation> conversations = Collections.synchronizedMap(new HashMap<String, LMConversation>());

    /**
     * 线程安全单例
     */
    private volatile static  LatteChatManager instance = null;

    /**
     * 获取对象单例
     * @return 对象
     */
    public static LatteChatManager getInstance(){
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one. The volatile
        // field makes the published instance visible fully built.
        if(instance==null) {
            synchronized (LatteChatManager.class) {
                if(instance==null)
                    instance = new LatteChatManager();
            }
        }
        return instance;
    }

    /**
     * 持久化管理
     */
    private EntityManager<LMConversation> entityManager;

    public EntityManager<LMConversation> getEntityManager() {
        return entityManager;
    }

    public MessageBuilder getMessageBuilder() {
        return messageBuilder;
    }

    /**
     * 消息构造器
     */
    private MessageBuilder messageBuilder;

    public void setMessageBuilder(MessageBuilder messageBuilder){
        this.messageBuilder = messageBuilder;
    }
    /**
     * 初始化db
     */
    public synchronized void initEntityManager(){
        // Without LatteIM's factory the entity manager stays null, and the persistence-based
        // methods below then return null or do nothing. Calling this again later retries.
        if(LatteIM.getInstance().getEntityManagerFactory()!=null)
            entityManager = LatteIM.getInstance().getEntityManagerFactory().getEntityManager(LMConversation.class,null);
    }

    /**
     * 从db或构造生成一个LMConversation
     */
    public LMConversation getOrCreateConversation(String id,String ownerId,String sessionId,int type){
        //先从内存查找
        LMConversation conversation =null;
        // All three ids must be non-empty, otherwise null is returned. The lookup order is the
        // memory map, then the database by id, then a new conversation. Without an entity manager,
        // a conversation missing from memory is neither loaded nor created, so null comes back
        // even for valid ids.
        if(!TextUtils.isEmpty(id)&&!TextUtils.isEmpty(ownerId)&&!TextUtils.isEmpty(sessionId)){
            conversation= conversations.get(id);
            if(conversation==null) {
                if ( entityManager != null ) {
                    //再从数据db中查找
                    conversation = entityManager.findById(id);
                    //构造新的
                    if (conversation == null) {
                        // Only a newly built conversation takes ownerId, sessionId, type and the
                        // current time from the arguments. One found in memory or the database
                        // keeps its stored values, and the new one is saved before being cached.
                        conversation = new LMConversation(id);
                        conversation.time = System.currentTimeMillis();
                        conversation.sessionId = sessionId;
                        conversation.ownerId = ownerId;
                        conversation.type = type;
                        //构造就存储db
                        entityManager.save(conversation);
                    }
                    //初始化消息db
                    conversation.initMessageDB();
                    //判断是否被移除，把移除的标记(32)去掉
                    if(conversation.isFlagEnabled(32)){
                        // The removal flag is cleared and the change is written to the db.
                        conversation.removeFlag(32);
                        entityManager.update(conversation);
                    }
                    //最后在存入内存
                    conversations.put(id,conversation);
                }
            }
        }
        return conversation;
    }

    /**
     * 获取会话
     * @param id 会话id
     * @return 会话对象
     */
    public LMConversation getConversation(String id){
        LMConversation conversation=null;
        // An empty id returns null at once. A map miss falls back to the database, and a found row
        // is cached so later calls share one object. An exception is printed and whatever was
        // found so far, possibly null, is returned.
        if(TextUtils.isEmpty(id)) return conversation;
        try {
            conversation = conversations.get(id);
            if(conversation==null) {
                if(entityManager!=null) {
                    conversation = entityManager.findById(id);
                    if (conversation != null) {
                        conversation.initMessageDB();
                        conversations.put(id,conversation);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return conversation;
    }

    /**
     * 添加消息,相当于有一条新消息
     * @param id 会话id
     * @param message message
     */
    public void addMessage(String id,LMMessage message){
        LMLogger.logVerbose("LatteChatManager", "addMessage");
        // Wraps the single message in a one-entry map keyed by conversation id, the same shape as
        // a batch receive. messageListener then adds it to the conversation, relays it to chat
        // listeners and dispatches a conversation update.
        if(TextUtils.isEmpty(id)||message==null) return;
        LMLogger.logVerbose("LatteChatManager", "addMessage conversationId:"+id+";message:"+message.toString());
        HashMap<String,List<LMMessage>> maps = new HashMap<>();
        List<LMMessage> messages = new ArrayList<>();
        messages.add(message);
        maps.put(id,messages);
        if(messageListener!=null)
            messageListener.onReceiveMessages(maps);
    }
    /**
     * 搜索对应的数据
     * @param keyword 关键字
     * @param searchSource 搜索源
     * @param offset 偏移量
     * @return 搜索到消息的会话
     */
    public List<LMConversation> searchConversation(String ownerId,String keyword,int[] searchSource,int offset){
        LMLogger.logVerbose("LatteChatManager", "searchConversation");
        List<LMConversation> searchList =null;
        // Returns null rather than an empty list when keyword, owner or entity manager is missing
        // or searchSource is empty. searchSource must not be null, since its length is read.
        if(TextUtils.isEmpty(keyword) || entityManager ==null || TextUtils.isEmpty(ownerId)|| searchSource.length==0)
            return searchList;
        Selector selector =Selector.create();
        selector.where("ownerId","=",ownerId);
        // Candidates are this owner's conversations whose type is among searchSource. Unlike
        // loadConversations, rows carrying bit 32 are not filtered out here.
        selector.and("type","IN",searchSource);
        List<LMConversation> conversationList = entityManager.findAll(selector);
        if(conversationList==null) return  searchList;
        LMLogger.logVerbose("LatteChatManager", "searchConversation conversationList:"+conversationList.size());
        searchList = new ArrayList<>();
        for (LMConversation item:conversationList){
            // The in-memory instance is preferred over the freshly read row, so search state lands
            // on the object other callers already hold. Every candidate is cached afterwards,
            // including those with no hits.
            LMConversation conversation = conversations.get(item.id);
            if(conversation==null){
                item.initMessageDB();
                conversation = item;
            }
            // searchMessage sets searchMsgCount. Only conversations with at least one hit go into
            // the result.
            conversation.searchMessage(keyword,offset);
            if(conversation.searchMsgCount>0)
                searchList.add(conversation);
            //更新内存
            conversations.put(item.id,conversation);
        }
        LMLogger.logVerbose("LatteChatManager", "searchConversation searchList:"+searchList.size());
        return searchList;
    }


    /**
     * 从本地获取会话
     * @param ownerIds 拥有者数组
     * @return 本地缓存的会话
     */
    public List<LMConversation> loadConversations(List<String> ownerIds){
        LMLogger.logVerbose("LatteChatManager", "getConversationListFromLocal");
        List<LMConversation> result = null;
        // Returns null when there is no entity manager or the owner list is empty. ownerIds must
        // not be null.
        if(entityManager==null||ownerIds.size()==0) return  result;
        //从DB里面取出未被标记删除的会话
        Selector selector =Selector.create();
        selector.where("ownerId","IN",ownerIds);
        // A bitwise SQL test keeps only rows without bit 32. For example, flag 33 gives 33 & 32 =
        // 32, so that row is skipped, while flag 1 gives 0 and is kept.
        selector.and("flag & 32","=",0);
        List<LMConversation> lmConversations = entityManager.findAll(selector);
        if(lmConversations==null) return  result;
        LMLogger.logVerbose("LatteChatManager", "getConversationListFromLocal lmConversations:"
                + lmConversations.size());
        result = new ArrayList<>();
        try {
            for(LMConversation item:lmConversations){
                //从内存中取出会话
                LMConversation conversation = conversations.get(item.id);
                // As in searchConversation, a conversation already in memory replaces the database
                // row, so callers see the live object.
                if(conversation==null) {
                    item.initMessageDB();
                    conversation = item;
                }
                //添加到返回的列表和更新内存
                conversations.put(item.id,conversation);
                result.add(conversation);
            }
        }catch (Exception e){
            // Any failure while building the list discards the partial result and returns null.
            e.printStackTrace();
            result = null;
        }
        return  result;
    }

    /**
     * 删除会话
     * @param conversationId 会话id
     * @param deleteFromDb 是否从db中删除，否则只标记删除
     */
    public void deleteConversation(String conversationId,boolean deleteFromDb) {
        if(entityManager==null||TextUtils.isEmpty(conversationId)) return;
        // getConversation loads from the database when needed, so destroy runs on a real instance.
        // An id unknown to both memory and the database does nothing.
        LMConversation conversation = getConversation(conversationId);
        if(conversation!=null){
            conversation.destroy();
            // A hard delete removes the row and sends a null update to conversation listeners. A
            // soft delete sets bit 32 and updates the row without notifying anyone, so
            // loadConversations skips the conversation until getOrCreateConversation or
            // storeConversation clears the bit. In both cases the entry leaves the memory map.
            if(deleteFromDb){
                entityManager.deleteById(conversationId);
                getInstance().notifyConversationUpdate(null);
            }else {
                conversation.addFlag(32);
                entityManager.update(conversation);
            }
            conversations.remove(conversation.id);
        }
    }


    /**
     * 说明：拉取单个会话
     * @param profile 请求的实现接口
     */
    public <T extends LMConversation> void fetchConversation(LMConversationProfile<T> profile,String ownerId,final List<String> params, final LMValueCallBack<T> callBack) {
        // With a null profile nothing happens and the callback is never called. A non-null result
        // is persisted and cached through saveConversation, which notifies listeners itself. The
        // caller's callback then runs, and listeners get another one-item notification. A null
        // result is only passed to the callback.
        if(profile!=null)
            profile.loadConversations(params, ownerId,new LMValueCallBack<T>() {
                @Override
                public void onError(int errKey, String errMsg) {
                    if(callBack!=null)
                        callBack.onError(errKey, errMsg);
                }

                @Override
                public void onResult(T value) {
                    saveConversation(value);
                    if(callBack!=null)
                        callBack.onResult(value);
                    if(conversationListener !=null&&value!=null) {
                        List<LMConversation> cons = new ArrayList<>();
                        cons.add(value);
                        conversationListener.onConversationsLoaded(cons);
                    }
                }
            });
    }

    /**
     * 根据一定条件去获取conversation
     * @param profile 实现接口
     * @param callBack 回调函数
     */
    public void fetchConversations(LMConversationProfile<LMConversation> profile,String ownerId,final LMValueCallBack<List<LMConversation>> callBack) {
        // Results go straight to the callback without being saved, cached or announced to
        // conversation listeners.
        if(profile!=null)
            profile.fetchConversations(ownerId,new LMValueCallBack<List<LMConversation>>(){
                @Override
                public void onError(int errKey, String errMsg) {
                    if(callBack!=null)
                        callBack.onError(errKey, errMsg);
                }
                @Override
                public void onResult(List<LMConversation> value) {
                    if(callBack!=null)
                        callBack.onResult(value);
                }
            });
    }

    /**
     * 说明：从其他地方触发的消息列表变动
     */
    public void notifyMessageListChange(final String conversationId) {
        // The event is posted through messageListener to every registered chat message listener on
        // the UI thread.
        if(messageListener!=null)
            messageListener.onMessageListChange(conversationId);
    }

    /**
     * 说明：从其他地方触发conversation更新,通知会话变化
     */
    public void notifyConversationUpdate(LMConversation conversation){
        // A null conversation is forwarded as a null list, which is what deleteConversation sends
        // after a hard delete.
        if(conversationListener!=null) {
            if(conversation!=null){
                List<LMConversation> list =new ArrayList<>();
                list.add(conversation);
                conversationListener.onConversationsLoaded(list);
            }
            else
                conversationListener.onConversationsLoaded(null);

        }
    }


    /**
     * 同步会话
     * @param conversations 会话
     */
    @SuppressWarnings("unchecked")
    public <T extends LMConversation> void syncConversations(LMConversationProfile<T> profile,List<LMConversation> conversations) {
        // The profile receives the internal dispatcher rather than the registered listeners, so
        // whatever it reports through that dispatcher updates conversations before being relayed.
        if(profile!=null) {
            profile.notifyConversations(conversations, messageListener);
        }
    }

    /**
     * 说明：保存conversations到db
     * @param value 会话列表
     */
    public <T extends LMConversation> void saveConversations(List<T> value) {
        // Each item is stored without its own notification, then listeners get one notification
        // with the whole list. With a null list or no entity manager, nothing is stored or sent.
        if(value!=null&&entityManager!=null){
            for (T item:value){
                storeConversation(item,false);
            }
            //通知刷新
            if(conversationListener!=null)
                conversationListener.onConversationsLoaded(value);
        }
    }
    /**
     * 说明：保存conversation到db
     * @param value 会话
     */
    public <T extends LMConversation> void saveConversation(T value) {
        // Stores one conversation and notifies conversation listeners with a one-item list.
        storeConversation(value,true);
    }

    /**
     * 持久化会话
     * @param value 会话
     * @param isNoty 是否通知更新
     */
    public <T extends LMConversation> void storeConversation(T value,boolean isNoty) {
        // Null values, a missing entity manager or an empty id are skipped silently. initMessageDB
        // runs for a conversation leaving the removed state or whose id is not cached yet. The
        // check is by id, so a different object under an already cached id skips it but still
        // replaces the cached entry.
        if(value!=null&&entityManager!=null) {
            if (!TextUtils.isEmpty(value.id)) {
                //被标记删除(32)的会话恢复
                if (value.isFlagEnabled(32)) {
                    value.removeFlag(32);
                    value.initMessageDB();
                } else if (conversations.get(value.id)==null) {
                    value.initMessageDB();
                }
                // saveOrUpdate also writes the cleared flag, so a restored conversation appears
                // again in loadConversations.
                entityManager.saveOrUpdate(value);
                conversations.put(value.id, value);
                if (isNoty) {
                    if (conversationListener != null) {
                        List<LMConversation> cons = new ArrayList<>();
                        cons.add(value);
                        conversationListener.onConversationsLoaded(cons);
                    }
                }
            }
        }
    }



    /**
     * 说明：拉取消息列表
     * @param profile 回调的接口
     */
    public <Param> void fetchMessages(LMMessageProfile<Param> profile,Param param) {
        // The profile gets the same internal dispatcher that addMessage uses, so fetched messages
        // follow the receive path.
        if(profile!=null)
            profile.handleMessage(param,messageListener);
    }


    /**
     * The dispatch loops lock each list while iterating, so an add or remove from another thread
     * waits until a notification round finishes.
     */
    private List<LMConversationListener> conversationListeners =Collections.synchronizedList(new ArrayList<LMConversationListener>());

    private List<LMChatMessageListener> chatMessageListeners =Collections.synchronizedList(new ArrayList<LMChatMessageListener>());
    /**
     * 说明：添加消息会话变化
     * @param conversationListener 消息会话监听
     */
    public void addConversationListener(LMConversationListener conversationListener) {
        // A listener already registered, by equals, is not added twice.
        if(!conversationListeners.contains(conversationListener))
            conversationListeners.add(conversationListener);
    }

    /**
     * 说明：添加消息变化监听
     * @param messageListener 消息变化监听
     */
    public void addChatMessageListener(LMChatMessageListener messageListener){
        if(messageListener!=null&&!chatMessageListeners.contains(messageListener))
            chatMessageListeners.add(messageListener);
    }

    /**
     * 说明：删除会话监听
     * @param conversationListener 会话监听
     */
    public void removeConversationListener(LMConversationListener conversationListener){
        if(conversationListener!=null)
            conversationListeners.remove(conversationListener);
    }
    /**
     * 说明：删除消息变化监听
     * @param messageListener 消息变化监听
     */
    public void removeChatMessageListener(LMChatMessageListener messageListener){
        if(messageListener!=null)
            chatMessageListeners.remove(messageListener);
    }

    /**
     * 说明：清除所有监听
     */
    public void clearListeners(){
        // Also empties the shared conversation map, so later lookups reload from the database and
        // run initMessageDB again.
        chatMessageListeners.clear();
        conversationListeners.clear();
        conversations.clear();
    }
    /**
     * 说明：消息变化的监听
     */
    public static interface LMChatMessageListener{
        /**
         * 说明：接收消息
         * @param messageMap 新的消息列表
         */
        public void onReceiveMessages(HashMap<String, List<LMMessage>> messageMap);
        /**
         * 说明：自己发出的消息发送成功或失败后的回调
         * @param message 发送的消息
         * @param conversationId 接受者
         */
        public void onMessageStatusChanged(LMMessage message, String conversationId);
        /**
         * 说明：消息列表发生改变
         * @param conversationId 需要更新消息列表
         */
        public void onMessageListChange(String conversationId);
    }

    /**
     * 聊天消息监听器
     */
    LMChatMessageListener messageListener = new LMChatMessageListener(){
        /**
         * 说明：接收消息
         * @param messageMap 新的消息列表
         */
        @Override
        public void onReceiveMessages(final HashMap<String, List<LMMessage>> messageMap){
            // Runs on the caller's thread. Messages are added to each conversation getConversation
            // can find, and ids unknown to memory and the database are skipped. Chat listeners
            // still receive the full original map, while conversation listeners receive only the
            // found conversations.
            try {
                LMLogger.logVerbose("LatteChatManager", "onReceiveMessages");
                final List<LMConversation> conversations = new ArrayList<LMConversation>();
                for (String id:messageMap.keySet()){
                        LMConversation conversation = getConversation(id);
                        if(conversation!=null) {
                            conversation.addMessages(messageMap.get(id));
                            conversations.add(conversation);
                        }
                }

                // Iterating a synchronized list needs its lock. Because the try wraps the whole
                // loop, one throwing listener stops delivery to the listeners after it.
                synchronized (chatMessageListeners) {
                    try {
                        //通知监听
                        for (LMChatMessageListener chatMessageListener : chatMessageListeners) {
                            chatMessageListener.onReceiveMessages(messageMap);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                if(conversationListener!=null)
                    conversationListener.onConversationsLoaded(conversations);
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        /**
         * 说明：消息列表发生改变
         * @param id 需要更新消息列表
         */
        @Override
        public void onMessageListChange(final String id) {
            LMLogger.logVerbose("LatteChatManager", "onMessageListChange :"+id);
            // Delivery is posted to the UI thread, so it happens after this method has returned.
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (chatMessageListeners) {
                        try {
                            //通知监听
                            for (LMChatMessageListener chatMessageListener : chatMessageListeners) {
                                chatMessageListener.onMessageListChange(id);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        /**
         * 说明：自己发出的消息发送成功或失败后的回调
         * @param message 发送的消息
         * @param conversationId 更新对应的消息列表
         */
        @Override
        public void onMessageStatusChanged(LMMessage message, final String conversationId) {
            LMLogger.logVerbose("LatteChatManager", "onMessageStatusChanged :"+conversationId);
            // The message is added to its conversation on the calling thread, before listeners are
            // told on the UI thread.
            final LMConversation conversation = getConversation(conversationId);
                if(conversation!=null&&message!=null) {
                    conversation.addMessage(message);
                }
            final LMMessage finalMessage = message;
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (chatMessageListeners) {
                        try {
                            //通知监听
                            for (LMChatMessageListener chatMessageListener : chatMessageListeners) {
                                chatMessageListener.onMessageStatusChanged(finalMessage, conversationId);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Only status 2 also refreshes conversation listeners; other statuses reach
                    // chat message listeners alone. If the conversation was not found, the refresh
                    // sends a null list.
                    if (finalMessage != null && finalMessage.status == 2) {
                        notifyConversationUpdate(conversation);
                    }
                }
            });

        }

    };
    /**
     * 会话的监听器,负责分发会话的变化
     */
    LMConversationListener conversationListener = new LMConversationListener<LMConversation>() {

        /**
         * 说明：会话列表更新，分发给所有会话监听
         * @param newConversations 更新的会话列表
         */
        @Override
        public void onConversationsLoaded(final List<LMConversation> newConversations) {
            LMLogger.logVerbose("LatteChatManager", "onCoversationUpdate :");
            // Each update is posted to the UI thread and given to every registered conversation
            // listener under the list lock. All of them receive the same list object, which may be
            // null.
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (conversationListeners) {
                        try {
                            //通知监听
                            for (LMConversationListener conversationListener : conversationListeners) {
                                conversationListener.onConversationsLoaded(newConversations);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

    };
}
