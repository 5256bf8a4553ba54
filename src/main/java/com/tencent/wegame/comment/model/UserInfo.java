/*
 * Serializable value holder for a user's uuid, name, header icon, region, sex and tier, with a
 * string-keyed map for extra values.
 */
package com.tencent.wegame.comment.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserInfo implements Serializable{
    private String uuid;
    private String userName;
    private String userHeaderIcon;
    private int region;
    private Sex sex;
    private String tier;

    /**
     * Extra values by key; putting an existing key replaces its value and a missing key reads as
     * null. Serializing a UserInfo needs every value stored here to be serializable too.
     */
    private Map<String, Object> extraInfo = new HashMap<>();

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserHeaderIcon(String userHeaderIcon) {
        this.userHeaderIcon = userHeaderIcon;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHeaderIcon() {
        return userHeaderIcon;
    }

    public Sex getSex() {
        return sex;
    }

    public String getTier() {
        return tier;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public void putExtraObject(String key, Object object){
        extraInfo.put(key, object);
    }

    public Object getExtraObject(String key){
        return extraInfo.get(key);
    }

    /**
     * Leaves out region and the extra map.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "uuid='" + uuid + '\'' +
                ", userName='" + userName + '\'' +
                ", userHeaderIcon='" + userHeaderIcon + '\'' +
                ", sex=" + sex +
                ", tier='" + tier + '\'' +
                '}';
    }

    /**
     * Unknown is a listed value of its own, distinct from a sex field left null.
     */
    public enum Sex{
        man, woman, unknown
    }
}
