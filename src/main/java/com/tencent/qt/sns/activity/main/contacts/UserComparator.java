/*
 * Orders users by sortLetters: "@" before all others, "#" after all others, other values by
 * String.compareTo, equal values tied; o1.sortLetters must not be null.
 */
package com.tencent.qt.sns.activity.main.contacts;

import com.tencent.qt.sns.db.user.User;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 用户列表对比排序
 */
public class UserComparator implements Serializable ,Comparator<User> {

    @Override
    public int compare(User o1, User o2) {
        if (o1.sortLetters.equals(o2.sortLetters)) {
            return 0;
        } else if (o1.sortLetters.equals("@") || o2.sortLetters.equals("#")) {
            return -1;
        } else if (o1.sortLetters.equals("#") || o2.sortLetters.equals("@")) {
            return 1;
        } else {
            return o1.sortLetters.compareTo(o2.sortLetters);
        }
    }
}
