/*
 * Holds one ranking entry's identity, rank, score and count, plus a SERVER or USER kind.
 */
package com.tencent.qt.sns.db.user;

public class PkRankInfo {
    public String uuid;
    public String name;
    public int rank;
    public int score;
    public String nickName;
    public int count = 0;

    public enum Type {
        SERVER, USER
    }
}
