/*
 * Makes sure the local user cache holds valid profiles for a list of uids, fetching missing ones
 * from the server in batches of 20. loadUsers accepts a list only when no request is in flight and
 * at least 3 seconds have passed since the last accepted call. It then checks each uid locally and
 * sends batch requests for absent or invalid ones. Each server reply or failed send counts down
 * pendingBatches. The listener hears true when all batches are done or nothing was missing, and
 * false after each earlier batch.
 */
package com.tencent.qt.sns.activity.main;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.CacheUser;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.profile.AccountProfile;

import java.util.ArrayList;
import java.util.List;

public class UsersLoadHelper {
    OnUserLoadListener listener;
    List<String> pendingUids = new ArrayList<String>();
    private long lastLoadTime = 0;
    /**
     * -1 means idle; a positive value is the number of batch replies still expected, and any value
     * of 0 or more makes loadUsers ignore new calls.
     */
    private int pendingBatches = -1;

    public UsersLoadHelper(Context context) {
        accountProfile.setListener(profileListener);
    }

    public void setListener(OnUserLoadListener listener) {
        this.listener = listener;
    }

    public synchronized boolean loadUsers(List<String> uids){
        boolean result = false;
        if (pendingBatches < 0) { // 忽略正在请求过程中的调用
            long now = System.currentTimeMillis();
            // A call 2000 ms after the last accepted one is rejected and returns false; at 3000 ms
            // it runs.
            if ((now - lastLoadTime >= 3 * 1000)) {
                lastLoadTime = now;
                result = true;
                pendingUids.clear();
                pendingUids.addAll(uids);
                requestMissingUsers();
            }
        }
        return result;
    }

    /**
     * 遍历所有发送方，寻找不在本地缓存中的对象，拉取其资料
     */
    private void requestMissingUsers() {
        List<String> missingUids = new ArrayList<String>();
        for(String uid : pendingUids){
            // Empty or null uids are skipped and never requested.
            if(TextUtils.isEmpty(uid)) continue;
            CacheUser user = (CacheUser) DataCenter.getInstance().getUser(uid, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
            if(user == null || !user.isDataValid()){
                missingUids.add(uid);
            }
        }
        if(missingUids.size() != 0){
            requestBatches(missingUids);
        }else{
            notifyListener(true);
            pendingBatches = -1;
        }
    }

    private void notifyListener(boolean loaded) {
        if (listener != null) {
            listener.onLoaded(loaded);
        }
    }

    AccountProfile.OnAccountProfileListener profileListener = new AccountProfile.OnAccountProfileListener() {
        @Override
        public void onUserListResult(int resultCode, String msg, List<User> users) {
            if (resultCode == 0 && users != null && users.size() != 0) {
                for (User entuser : users) {
                    CacheUser cacheUser = (CacheUser) DataCenter.getInstance().getUser(entuser.uuid, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                    // Only entries already present locally but invalid are overwritten and saved;
                    // users with no cached entry are skipped.
                    if(cacheUser != null && !cacheUser.isDataValid()){
                        cacheUser.copyFrom(entuser);
                        cacheUser.saveToDisk();
                    }
                }
            }

            onBatchFinished();
        }

        @Override
        public void onSetProfileResult(int resultCode, String msg) {
        }
    };

    private void onBatchFinished() {
        pendingBatches--;
        if (pendingBatches == 0) {
            notifyListener(true);
            pendingBatches = -1;
        } else {
            notifyListener(false);
        }
    }

    /**
     * Field initializers run before the constructor body, so accountProfile exists when the
     * constructor sets its listener even though it is declared down here.
     */
    AccountProfile accountProfile = new AccountProfile();
    private void requestBatches(List<String> missingUids) {
        if(missingUids != null){
            int total = missingUids.size();
            int batchSize = 20;
            // Ceiling division: 45 missing uids give 45/20 = 2, plus 1 for the remainder 5, so 3
            // batches of 20, 20 and 5.
            int batches = total / batchSize;
            if(total % batchSize > 0){
                ++batches;
            }
            pendingBatches = batches;

            for(int i=0;i<batches;++i){
                if(AccountProfile.requestUserBaseAndExProfile(
                        missingUids.subList(i*batchSize, Math.min((i+1)*batchSize,total)), accountProfile) < 0) {
                    // A negative return counts as a finished batch, so pendingBatches can still
                    // reach 0 and return to idle.
                    onBatchFinished();
                }
            }
        }
    }

    public interface OnUserLoadListener {
        /**
         * @param result true 全部加载成功 false 还有部分没有加载完成
         */
        public void onLoaded(boolean result);
    }
}
