/*
 * Holds one comic as CartoonLoader parses it: a detail parse fills the descriptive fields, with
 * updateTime in seconds, and a chapter parse fills the count, the first and last ids and chapters.
 */
package com.tencent.qt.sns.activity.info.cartoon;

import java.util.ArrayList;

public class CartoonItem implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String coverUrl;
    public String artistName;
    public String briefIntrd;
    public String gradeCount;
    public String theme;
    public long updateTime;
    public String latedSeqNo;

    public String chapterCount;
    public String firstChapterId;
    public String lastChapterId;
    public ArrayList<Chapter> chapters;

    public static class Chapter implements java.io.Serializable {
        public String cid;
        /**
         * Shown to the user as seqNum + 1.
         */
        public int seqNum;
    }
}
