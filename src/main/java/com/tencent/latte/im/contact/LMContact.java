/*
 * Holds one contact as a serializable record for the LMContact table. Fields marked @Column, keyed
 * by the String id marked @Id, are the stored ones, while mapflag and mapExtr carry no annotation
 * and live only in memory. parse copies another instance into this one, and toString prints every
 * field for logging.
 */
package com.tencent.latte.im.contact;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

import java.io.Serializable;

@Table(name = "LMContact", version = 1)
public class LMContact implements Serializable {

    /**
     * String primary key that the caller supplies; unlike the int key in LMContactMap, no
     * generation strategy is given.
     */
    @Id
    public String id;

    @Column
    public String userId;

    @Column
    public String nick;

    @Column
    public String userName;

    @Column
    public String headUrl;

    @Column
    public String remarkName;

    @Column
    public String userTips;

    @Column
    public int type;

    @Column
    public int gender;

    @Column
    public long timestamp;

    @Column
    public long createTime;

    @Column
    public String sortLetters;

    @Column
    public String extr1;

    @Column
    public String extr2;

    @Column
    public String extr3;

    @Column
    public int flag;

    // 仅作内存缓存，不需要存库
    public int mapflag;
    public String mapExtr;

    public LMContact() {

    }
    /**
     * Copies every field from other, including the unstored mapflag and mapExtr, so a held object
     * can be refreshed in place. String references end up shared with other, and a null other
     * throws NullPointerException.
     */
    public void parse(LMContact other) {
        this.id = other.id;
        this.userId = other.userId;
        this.type = other.type;
        this.userName = other.userName;
        this.createTime = other.createTime;
        this.gender = other.gender;
        this.headUrl = other.headUrl;
        this.nick = other.nick;
        this.remarkName = other.remarkName;
        this.userTips = other.userTips;
        this.timestamp = other.timestamp;
        this.extr1 = other.extr1;
        this.extr2 = other.extr2;
        this.extr3 = other.extr3;
        this.sortLetters = other.sortLetters;
        this.flag = other.flag;
        this.mapflag = other.mapflag;
        this.mapExtr = other.mapExtr;
    }

    /**
     * Lists every field, stored or not, with string values in single quotes; a null string prints
     * as null.
     */
    @Override
    public String toString() {
        return "LMContact{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", nick='" + nick + '\'' +
                ", userName='" + userName + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", remarkName='" + remarkName + '\'' +
                ", userTips='" + userTips + '\'' +
                ", type=" + type +
                ", gender=" + gender +
                ", timestamp=" + timestamp +
                ", createTime=" + createTime +
                ", sortLetters='" + sortLetters + '\'' +
                ", extr1='" + extr1 + '\'' +
                ", extr2='" + extr2 + '\'' +
                ", extr3='" + extr3 + '\'' +
                ", flag=" + flag +
                ", mapflag=" + mapflag +
                ", mapExtr='" + mapExtr + '\'' +
                '}';
    }
}
