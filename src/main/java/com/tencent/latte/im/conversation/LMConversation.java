/*
 * Represents one chat conversation that is itself a stored row and also owns a message table named
 * after its id. addMessage and addMessages skip already-seen sequences, save to that table,
 * refresh the summary fields, and then either count the message as unread or append it to an
 * in-memory MessageCache. The paging and search getters read the table and return the cache in id
 * order. The table is reachable only after initMessageDB succeeds; until then the database methods
 * return null or do nothing.
 */
package com.tencent.latte.im.conversation;

import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.component.utils.IOUtils;
import com.tencent.latte.im.LMConversationFlag;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.message.LMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "LMConversation", version = 1)
public class LMConversation implements Serializable {

    @Id
    public String id;

    @Column
    public String sessionId;

    @Column
    public String ownerId;

    @Column
    public String masterId;

    @Column
    public String contactId;

    @Column
    public String name;

    @Column
    public String headUrl;

    @Column
    public int type;

    /**
     * Highest positive sequence accepted so far; addMessage refuses any sequence from 1 up to this
     * value.
     */
    @Column
    public long last_msg_seq;

    /**
     * Raised only while isCacheOpen is false; destroy and clearMessage reset it to 0.
     */
    @Column
    public int unReadNum;

    @Column
    public long time;

    @Column
    public String inputingText;

    @Column
    public String lastMessageContent;

    @Column
    public String extr1;

    @Column
    public String extr2;

    @Column
    public String extr3;

    /**
     * Largest message id added; isLastMsgVisible compares it with the cache's last id.
     */
    @Column
    public int last_msg_id;

    @Column
    public int memberNum;

    @Column
    private int flag;

    /**
     * When true, incoming messages go to the cache instead of counting as unread.
     */
    public boolean isCacheOpen = false;

    /**
     * Set by initMessageDB and spliced into the raw SQL in searchMessage; stays empty until then.
     */
    String messageTableName = "";

    public int searchMsgCount;
    public String searchMsgContent;

    public int searchMsgId;

    private MessageCache messageCache;

    /**
     * Null when the factory is missing or id is empty, and in that case every database method here
     * returns null or returns early.
     */
    private EntityManager<LMMessage> mMessageEntityManager;

    static int PAGE_SIZE = 15;

    /**
     * Leaves id and the manager unset; call parse or initMessageDB before using the database
     * methods.
     */
    public LMConversation() {
    }

    public LMConversation(String id) {
        this.id = id;
        initMessageDB();
        if (messageCache == null)
            messageCache = new MessageCache();
    }

    /**
     * Copies the stored summary fields, then opens the table for the copied id. Cache and search
     * state are not copied, and a manager that is already open is kept.
     */
    public void parse(LMConversation other) {
        this.id = other.id;
        this.name = other.name;
        this.headUrl = other.headUrl;
        this.type = other.type;
        this.last_msg_seq = other.last_msg_seq;
        this.unReadNum = other.unReadNum;
        this.time = other.time;
        this.inputingText = other.inputingText;
        this.lastMessageContent = other.lastMessageContent;
        this.sessionId = other.sessionId;
        this.masterId = other.masterId;
        this.ownerId = other.ownerId;
        this.flag = other.flag;
        this.contactId = other.contactId;
        this.extr1 = other.extr1;
        this.extr2 = other.extr2;
        this.extr3 = other.extr3;
        this.last_msg_id = other.last_msg_id;
        initMessageDB();
    }

    /**
     * Does nothing once a manager exists; for id abc it asks the factory for LMMessage rows in
     * table lmmessage_abc.
     */
    public void initMessageDB() {
        if (mMessageEntityManager != null || LatteIM.getInstance().getEntityManagerFactory() == null || TextUtils.isEmpty(id)) {
            return;
        }
        messageTableName = String.format("lmmessage_%s", id);
        mMessageEntityManager = LatteIM.getInstance().getEntityManagerFactory().getEntityManager(LMMessage.class, messageTableName);
    }

    MessageCache getCache() {
        if (messageCache == null)
            messageCache = new MessageCache();

        return messageCache;
    }

    protected List<LMMessage> loadMoreMsgFromDB(SearchDirection direction) {
        return loadMoreMsgFromDB(direction, PAGE_SIZE);
    }

    /**
     * On first use the empty cache means no id bound is applied, so one page of 15 is loaded;
     * later calls just return the cache.
     */
    public List<LMMessage> getMessagesList() {
        if (getCache().isEmpty()) {
            loadMoreMsgFromDB(SearchDirection.DOWN);
        }

        return getCache().getMessages();
    }

    public EntityManager<LMMessage> getMessageEntityManager() {
        return mMessageEntityManager;
    }

    /**
     * Returns the whole cache, not just the page that was just loaded.
     */
    public List<LMMessage> getMoreMessageList(SearchDirection direction) {
        loadMoreMsgFromDB(direction);
        return getCache().getMessages();
    }

    public List<LMMessage> getMoreMessageList(SearchDirection direction, int msgId) {
        loadMoreMsgFromDB(direction, msgId);
        return getCache().getMessages();
    }

    public LMMessage getTopMessageFromDB() {
        return mMessageEntityManager != null ? mMessageEntityManager.findFirst(null) : null;
    }

    public List<LMMessage> getMessageListFromSearch(int msgId) {
        if (mMessageEntityManager == null) {
            return null;
        }

        // Clears the cache first so the result holds only the window around msgId.
        if (!getCache().isEmpty()) {
            getCache().clear();
        }

        // query up to 10 messages before msgId and up to 10 from msgId on
        List<LMMessage> msgList = new ArrayList<LMMessage>();
        Selector selectorBefore = Selector.create();
        selectorBefore.where("_id", "<", msgId);
        selectorBefore.orderBy("_id", true);
        selectorBefore.limit(10);
        List<LMMessage> msgListBefore10 = mMessageEntityManager.findAll(selectorBefore);
        if ((null != msgListBefore10) && (msgListBefore10.size() > 0)) {
            msgList.addAll(msgListBefore10);
        }

        Selector selectorAfter = Selector.create();
        selectorAfter.where("_id", ">=", msgId);
        selectorAfter.limit(10);
        List<LMMessage> msgListAfter10 = mMessageEntityManager.findAll(selectorAfter);
        if ((null != msgListAfter10) && (msgListAfter10.size() > 0)) {
            msgList.addAll(msgListAfter10);
        }

        // The cache sorts by id, so for msgId 50 this yields up to 10 ids below 50 followed by up
        // to 10 from 50 up, minus any invalid messages the cache rejects.
        getCache().addMessages(msgList);

        return getCache().getMessages();
    }

    /**
     * Finds rows whose content contains search, with the second argument matched against the type
     * column through the Selector.
     */
    public List<LMMessage> searchMessageListFromDB(String search, int conversationId) {
        if (mMessageEntityManager == null) {
            return null;
        }

        Selector selector = Selector.create();
        selector.where("content", "LIKE", "%" + search + "%");
        selector.and("type", "=", conversationId);
        return mMessageEntityManager.findAll(selector);
    }

    public void searchMessage(String search, int conversationId) {
        if (mMessageEntityManager == null) {
            return;
        }

        // escape single quotes so the search text stays inside the SQL literal
        String escapedSearch = search == null ? null : search.replace("'", "''");

        Cursor searchMsgCursor = null;
        try {
            // COUNT(*) makes this a one-row aggregate: column 0 is the number of matches, while
            // content and _id come from one matching row that SQLite picks. conversationId is an
            // int, so it needs no quoting.
            searchMsgCursor = mMessageEntityManager.rawQuery("SELECT COUNT(*) , content , _id FROM "
                    + this.messageTableName + " where type =" + conversationId + " and  content LIKE '%" + escapedSearch + "%'");

            if (searchMsgCursor != null && searchMsgCursor.moveToNext()) {
                this.searchMsgCount = searchMsgCursor.getInt(0);
                this.searchMsgContent = searchMsgCursor.getString(1);
                this.searchMsgId = searchMsgCursor.getInt(2);
            }
        } finally {
            // Runs in finally, so the cursor is closed even if the query or a getter throws.
            IOUtils.closeQuietly(searchMsgCursor);
        }
    }

    /**
     * Round-trips flag through an LMConversationFlag; the new value stays in memory until the
     * conversation is saved.
     */
    public void addFlag(int sign) {
        LMConversationFlag convFlag = new LMConversationFlag();
        convFlag.setFlags(this.flag);
        convFlag.addFlag(sign);
        this.flag = convFlag.getFlags();
    }

    public void removeFlag(int sign) {
        LMConversationFlag convFlag = new LMConversationFlag();
        convFlag.setFlags(this.flag);
        convFlag.removeFlag(sign);
        this.flag = convFlag.getFlags();
    }

    public boolean isFlagEnabled(int sign) {
        LMConversationFlag convFlag = new LMConversationFlag();
        convFlag.setFlags(this.flag);
        return convFlag.isFlagEnabled(sign);
    }

    /**
     * The cache's edge message acts as the cursor: UP asks for ids below the first cached id, DOWN
     * for ids above the last one, and an empty cache adds no bound. For example, with ids 20 to 34
     * cached, UP with size 15 queries _id < 20. The page is merged into the cache and also
     * returned on its own.
     */
    protected List<LMMessage> loadMoreMsgFromDB(SearchDirection direction, int size) {
        if (mMessageEntityManager == null)
            return null;

        Selector selector = Selector.create();

        if (direction == SearchDirection.UP) {
            LMMessage before = getCache().getFirstMessage();
            if (before != null)
                selector.where("_id", "<", before.id);
        } else {
            LMMessage before = getCache().getLastMessage();
            if (before != null)
                selector.where("_id", ">", before.id);
        }

        selector.orderBy("_id", true);
        selector.limit(size);

        List<LMMessage> msgList = mMessageEntityManager.findAll(selector);

        List<LMMessage> returnlist = new ArrayList<LMMessage>();
        returnlist.addAll(msgList);

        getCache().addMessages(returnlist);

        return returnlist;
    }

    public List<LMMessage> getMessageListByType(int type) {
        if (mMessageEntityManager == null) {
            return null;
        }

        Selector selector = Selector.create();
        selector.where("type", "=", type);

        return mMessageEntityManager.findAll(selector);
    }

    /**
     * Acts only on a message that already has a row. The cached copy is replaced only when that id
     * is already cached, so a message that was never loaded does not enter the cache.
     */
    public void updateMessage(LMMessage msg) {
        if (mMessageEntityManager == null) {
            return;
        }
        LMMessage dbMsg = mMessageEntityManager.findById(msg.id);
        if (dbMsg == null) {
            return;
        }
        mMessageEntityManager.update(msg);
        LMMessage cacheMessage = getCache().getMessage(dbMsg.id);
        if (cacheMessage != null) {
            getCache().removeMessage(dbMsg.id);
            getCache().addMessage(msg);
        }
    }

    private void addMessage(LMMessage msg, boolean saveimmediate) {
        if (msg == null) {
            return;
        }

        // 已经存在的msg不进行保存
        if (msg.sequence > 0 && msg.sequence <= last_msg_seq) {
            return;
        }

        // Must be read before last_msg_id is raised: with a cache tail of 40 and last_msg_id 40 it
        // is true, but after adding id 41 the same test would compare 41 with 40 and fail.
        final boolean lastMsgVisible = isLastMsgVisible();

        if (mMessageEntityManager != null) {
            // A positive sequence that already has a row means nothing changes; a sequence of 0 or
            // less skips both duplicate checks.
            if (msg.sequence > 0) {
                Selector selector = Selector.create();
                selector.where("sequence", "=", msg.sequence);
                LMMessage first = mMessageEntityManager.findFirst(selector);
                if (null != first) {
                    return;
                }
            }
            mMessageEntityManager.saveOrUpdate(msg);
        }

        this.lastMessageContent = msg.desc;
        this.time = msg.creatTime;

        // 这里要取最大值存储
        if (msg.sequence > 0) {
            this.last_msg_seq = msg.sequence;
        }

        if (msg.id > last_msg_id)
            last_msg_id = msg.id;

        // With the cache closed, a message from others counts as unread. With the cache open, the
        // message is appended only if the cache already ended at the newest known message, and it
        // is not counted as unread.
        if (!isCacheOpen) {
            if (!msg.isSendBySelf) {
                this.unReadNum++;
            }
        } else {
            if (lastMsgVisible)
                getCache().addMessage(msg);
        }

        if (saveimmediate) {
            if (LatteChatManager.getInstance().getEntityManager() != null) {
                LatteChatManager.getInstance().getEntityManager().update(this);
            }
        }
    }

    public void addMessage(LMMessage msg) {
        addMessage(msg, true);
    }

    /**
     * True when the cache is empty or its last entry holds the newest known id.
     */
    private boolean isLastMsgVisible() {
        return getCache().isEmpty() || last_msg_id == getCache().getLastMessage().id;
    }

    /**
     * Adds each message without saving, then saves the conversation row once.
     */
    public void addMessages(List<LMMessage> msgs) {
        for (LMMessage msg : msgs) {
            addMessage(msg, false);
        }
        if (LatteChatManager.getInstance().getEntityManager() != null) {
            LatteChatManager.getInstance().getEntityManager().update(this);
        }
    }

    /**
     * If the removed message was the newest, the summary falls back to the cache's new last entry,
     * or to id 0 and empty text when the cache is empty, and the conversation is then saved.
     */
    public void removeMessage(LMMessage message) {
        if (mMessageEntityManager != null) {
            mMessageEntityManager.delete(message);
        }

        getCache().removeMessage(message.id);

        if (message.id == last_msg_id) {
            LMMessage last = getCache().getLastMessage();
            if (last != null) {
                last_msg_id = last.id;
                lastMessageContent = last.getDesc(last, this.type, last.isSendBySelf);
            } else {
                last_msg_id = 0;
                lastMessageContent = "";
            }
            if (LatteChatManager.getInstance().getEntityManager() != null) {
                LatteChatManager.getInstance().saveConversation(this);
            }
        }
    }

    public void clearCache() {
        getCache().clear();
        this.isCacheOpen = false;
    }

    /**
     * Drops the message table and closes its manager; the conversation row is not saved here.
     */
    public void destroy() {
        if (mMessageEntityManager != null) {
            mMessageEntityManager.dropTable();
            mMessageEntityManager.close();
        }
        this.lastMessageContent = "";
        this.unReadNum = 0;
        this.last_msg_id = 0;
        getCache().clear();
    }

    /**
     * Deletes all rows but keeps the table, then stores the reset conversation.
     */
    public void clearMessage() {
        if (mMessageEntityManager != null) {
            mMessageEntityManager.deleteAll();
        }
        getCache().clear();
        this.lastMessageContent = "";
        this.last_msg_id = 0;
        this.unReadNum = 0;

        if (LatteChatManager.getInstance().getEntityManager() != null) {
            LatteChatManager.getInstance().storeConversation(this, false);
        }
    }

    @Override
    public String toString() {
        return "LMConversation{" +
                "id='" + id + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", masterId='" + masterId + '\'' +
                ", contactId='" + contactId + '\'' +
                ", name='" + name + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", type='" + type + '\'' +
                ", last_msg_seq=" + last_msg_seq +
                ", unReadNum=" + unReadNum +
                ", time=" + time +
                ", inputingText='" + inputingText + '\'' +
                ", lastMessageContent='" + lastMessageContent + '\'' +
                ", extr1='" + extr1 + '\'' +
                ", extr2='" + extr2 + '\'' +
                ", extr3='" + extr3 + '\'' +
                ", isCacheOpen=" + isCacheOpen +
                ", searchMsgCount=" + searchMsgCount +
                ", searchMsgContent='" + searchMsgContent + '\'' +
                ", messageCache=" + messageCache +
                ", messageTableName='" + messageTableName + '\'' +
                '}';
    }

    /**
     * UP pages toward ids below the cache's first entry, DOWN toward ids above its last.
     */
    public enum SearchDirection {
        UP, DOWN
    }
}
