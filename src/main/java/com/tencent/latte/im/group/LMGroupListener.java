/*
 * Base class for group-event callbacks in which every method is an empty default, so subclasses
 * override only the events they need; each event carries a member id and an error code.
 */
package com.tencent.latte.im.group;

public abstract class LMGroupListener {
    public void onMemberJoined(String memberId, int errorCode) {
    }
    public void onMemberNameChanged(String memberId, String newName, int errorCode) {
    }
    public void onGroupDissolved(String memberId, int errorCode){
    }
    public void onMemberLeft(String memberId, int errorCode){
    }
    public void onMemberKicked(String memberId, int errorCode){
    }
    public void onGroupInfoChanged(String memberId, int errorCode){
    }
    public void onGroupCreated(String memberId, int errorCode){
    }
}
