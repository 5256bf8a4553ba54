/*
 * Abstract group data source, generic over a contact type, whose operations report results through
 * LMValueCallBack. Fetching the notice and the name defaults to empty bodies that never invoke the
 * callback. Listing members, renaming, and adding or removing members must be implemented by
 * subclasses.
 */
package com.tencent.latte.im.group;

import com.tencent.latte.im.LMValueCallBack;
import com.tencent.latte.im.contact.LMContact;

import java.util.List;

public abstract class LMGroupProfile<T extends LMContact> {
    public void getGroupNotice(String groupId, LMValueCallBack<String> callBack){

    }
    public void getGroupName(String groupId, LMValueCallBack<String> callBack){

    }
    public abstract void getMembers(String groupId, LMValueCallBack<List<T>> callBack);
    public abstract void updateGroupName(String groupId, String groupName, LMValueCallBack<String> callBack);
    public abstract void addMembers(List<String> memberIds, String groupId, LMValueCallBack<String> callBack);
    public abstract void removeMembers(List<String> memberIds, String groupId, LMValueCallBack<String> callBack);
}
