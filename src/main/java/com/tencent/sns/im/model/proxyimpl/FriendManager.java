package com.tencent.sns.im.model.proxyimpl;

/**
 * Answers whether a user is the logged-in user's friend, from the local contact store.
 */
public class FriendManager {

    private static FriendManager instance;

    public static synchronized FriendManager getInstance() {
        if (instance == null) {
            instance = new FriendManager();
        }
        return instance;
    }

    public boolean isFriend(String userId) {
        return IMChatMgr.getInstance().isSnsFriend(userId);
    }
}
