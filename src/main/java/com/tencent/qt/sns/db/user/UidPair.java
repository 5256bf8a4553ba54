/*
 * Pairs one uuid with one uin; they start as null and -1.
 */
package com.tencent.qt.sns.db.user;

public class UidPair {
    
    public String uuid = null;
   
    public long uin = -1;
}
