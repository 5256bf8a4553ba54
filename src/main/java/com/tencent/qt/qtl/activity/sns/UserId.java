/*
 * Holds a user's uuid and region as an observable value whose setters flag a change only when the
 * stored value really differs. Equality and hash code use both fields, so changing a key while it
 * sits in a hash map leaves it under the old hash.
 */
package com.tencent.qt.qtl.activity.sns;

import com.tencent.common.observer.BaseObservable;

public class UserId extends BaseObservable{
    private String uuid;
    private int region;

    public UserId() {
    }

    public UserId(String uuid, int region) {
        setUuid(uuid);
        setRegion(region);
    }

    public void setUuid(String uuid) {
        // A null uuid is stored as the empty string, so after any setUuid call the field is
        // non-null; only the no-arg constructor leaves it null.
        if(uuid == null) {
            uuid = "";
        }
        if(!uuid.equals(this.uuid)) {
            this.uuid = uuid;
            setChanged();
        }
    }

    public void setRegion(int region) {
        if(region != this.region) {
            this.region = region;
            setChanged();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserId)) return false;

        UserId userId = (UserId) o;

        if (region != userId.region) return false;
        return uuid != null ? uuid.equals(userId.uuid) : userId.uuid == null;

    }

    @Override
    public int hashCode() {
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + region;
        return result;
    }

    @Override
    public String toString() {
        return "UserId{" +
                "uuid='" + uuid + '\'' +
                ", region=" + region +
                '}';
    }
}
