/*
 * Holds a user's id, name, face and gender. It has no setters, so the values come only from the
 * four-argument constructor, and the no-argument constructor leaves every field null.
 */
package com.tencent.wegame.greendao.dao;

/**
 * A user's profile as the login module's profile services hand it out.
 */
public class UserProfile {
    private String userId;
    private String name;
    private String face;
    /**
     * Boxed so it can be absent; readers check for null before comparing, as UserProfileUtils
     * does.
     */
    private Integer gender;

    public UserProfile() {
    }

    public UserProfile(String userId, String name, String face, Integer gender) {
        this.userId = userId;
        this.name = name;
        this.face = face;
        this.gender = gender;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getFace() {
        return face;
    }

    public Integer getGender() {
        return gender;
    }
}
