/*
 * Event telling which ContactMapType of relation data changed and whether the change was local.
 */
package com.tencent.sns.im;

public class IMRelationChangeEvent {
    public ContactMapType type;
    /**
     * True when the change was made locally; toString prints it as isLocalUpdate.
     */
    public boolean localUpdate;

    public IMRelationChangeEvent(ContactMapType type,boolean localUpdate){
        this.type = type;
        this.localUpdate = localUpdate;
    }

    @Override
    public String toString() {
        return "IMRelationChangeEvent{" +
                "type=" + type +
                ", isLocalUpdate=" + localUpdate +
                '}';
    }
}
