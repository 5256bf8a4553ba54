/*
 * Extends the zone context with one game role's id, nickname, head image URL, level, area name and
 * rank name, all final. An instance comes from a GameProfile, from a Parcel through CREATOR, or
 * from Builder. toBuilder copies an existing instance into a new Builder, so a caller can change
 * one field and keep the rest. The order of writes in writeToParcel must match the order of reads
 * in the Parcel constructor, with the superclass data first in both. equals and hashCode are left
 * to the superclass, so none of the role fields here affects them.
 */
package com.tencent.qt.sns.activity.collector;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.tencent.qt.sns.zone.AccountRole;

public class UserMobileZoneContextEx extends UserMobileZoneContext {

    /**
     * Parcelable requires this static creator to unmarshal instances; createFromParcel hands the
     * Parcel to the protected constructor, which reads the superclass data first and then the role
     * fields.
     */
    public static final Parcelable.Creator<UserMobileZoneContextEx> CREATOR = new Parcelable.Creator<UserMobileZoneContextEx>() {
        @Override
        public UserMobileZoneContextEx createFromParcel(Parcel p) {
            return new UserMobileZoneContextEx(p);
        }

        @Override
        public UserMobileZoneContextEx[] newArray(int len) {
            return new UserMobileZoneContextEx[len];
        }
    };
    public final String roleId;
    public final String roleNickName;
    public final String headUrl;
    public final int level;
    public final String areaName;
    public final String rankName;

    public String getRoleId() {
        return roleId;
    }

    public String getRoleNickName() {
        return roleNickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getLevel() {
        return level;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getRankName() {
        return rankName;
    }

    /**
     * The base part and all six role fields come from the same profile, so the instance matches
     * that profile.
     */
    public UserMobileZoneContextEx(AccountRole.GameProfile profile) {
        super(profile);
        roleId = profile.getRoleId();
        roleNickName = profile.getRoleNickName();
        headUrl = profile.getHeadUrl();
        level = profile.getLevel();
        areaName = profile.getAreaName();
        rankName = profile.getRankName();
    }

    /**
     * Only build() calls this. Builder fields that were never set arrive as null for the strings
     * and 0 for level.
     */
    private UserMobileZoneContextEx(Builder b) {
        super(b.context);
        roleId = b.roleId;
        roleNickName = b.roleNickName;
        headUrl = b.headUrl;
        level = b.level;
        areaName = b.areaName;
        rankName = b.rankName;
    }

    /**
     * The returned builder has no role fields set; each one must be set before build() to be
     * non-empty.
     */
    public static Builder newBuilder(@NonNull UserMobileZoneContext context) {
        return new Builder(context);
    }

    public static Builder toBuilder(@NonNull UserMobileZoneContextEx context) {
        // The base part is copied through the UserMobileZoneContext constructor, and then each
        // role field is copied. build() on the returned builder reproduces this instance until a
        // setter changes a value.
        Builder b = new Builder(new UserMobileZoneContext(context));
        b.roleId = context.getRoleId();
        b.roleNickName = context.getRoleNickName();
        b.headUrl = context.getHeadUrl();
        b.level = context.getLevel();
        b.areaName = context.getAreaName();
        b.rankName = context.getRankName();
        return b;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The superclass writes its fields first; the protected Parcel constructor reads them back
        // in the same order. Changing the order on one side without the other shifts every later
        // value.
        super.writeToParcel(parcel, i);
        parcel.writeString(roleId);
        parcel.writeString(roleNickName);
        parcel.writeString(headUrl);
        parcel.writeInt(level);
        parcel.writeString(areaName);
        parcel.writeString(rankName);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    protected UserMobileZoneContextEx(Parcel p) {
        // Reads must follow writeToParcel exactly: superclass data, then roleId, roleNickName,
        // headUrl, level, areaName, rankName.
        super(p);
        roleId = p.readString();
        roleNickName = p.readString();
        headUrl = p.readString();
        level = p.readInt();
        areaName = p.readString();
        rankName = p.readString();
    }

    /**
     * The setters mutate the builder and return it for chaining. Each build() call makes a new
     * instance from the current values, so one builder can produce several instances.
     */
    public static final class Builder {
        private final UserMobileZoneContext context;
        private String roleId;
        private String roleNickName;
        private String headUrl;
        private int level;
        private String areaName;
        private String rankName;

        private Builder(UserMobileZoneContext context) {
            this.context = context;
        }

        public Builder setRoleId(String s) {
            roleId = s;
            return this;
        }

        public Builder setRoleNickName(String s) {
            roleNickName = s;
            return this;
        }

        public Builder setHeadUrl(String s) {
            headUrl = s;
            return this;
        }

        public Builder setLevel(int s) {
            level = s;
            return this;
        }

        public Builder setAreaName(String s) {
            areaName = s;
            return this;
        }

        public Builder setRankName(String s) {
            rankName = s;
            return this;
        }

        public UserMobileZoneContextEx build() {
            return new UserMobileZoneContextEx(this);
        }
    }

    @Override
    public String toString() {
        // roleNickName is printed under the label userName.
        return "UserMobileZoneContextEx{" +
                "roleId='" + roleId + '\'' +
                ", userName='" + roleNickName + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", level=" + level +
                ", areaName='" + areaName + '\'' +
                ", rankName='" + rankName + '\'' +
                '}';
    }
}
