package com.tencent.qt.sns.utils;

/**
 * The app's directories. Each value is the level CDirectoryManager files a directory under; levels
 * start at 1 because zero and below are rejected there.
 */
public enum CDirType {
    log(1),
    cache(2),
    image(3),
    search(4),
    skin(5),
    crash(6),
    user(7),
    history(8),
    account(9);

    private final int value;

    CDirType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
