package com.tencent.wegame.greendao;

import com.tencent.wegame.greendao.dao.UserProfile;

/**
 * Reads a profile's gender: 1 is a man, 2 a girl, anything else unknown.
 */
public class UserProfileUtils {
    public static final int GENDER_MAN = 1;
    public static final int GENDER_GIRL = 2;

    public static boolean isMan(UserProfile profile) {
        return profile != null && profile.getGender() != null && profile.getGender() == GENDER_MAN;
    }

    public static boolean isGirl(UserProfile profile) {
        return profile != null && profile.getGender() != null && profile.getGender() == GENDER_GIRL;
    }
}
