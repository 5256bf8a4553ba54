/*
 * Holds the fields needed to reopen a short video and converts them to a JSON string and back; the
 * shortVideo comment target parses such a string to rebuild the video.
 */
package com.tencent.qt.sns.activity.info.comment;

import android.support.annotation.NonNull;

import com.tencent.qt.base.util.StringUtil;
import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideo;

import org.json.JSONObject;

public class ShortVideoJumpInfo {
    private final
    @NonNull
    String id;
    private final
    @NonNull
    String vid;
    private final String createDate;
    private final String author;
    private final String shareSummary;

    public ShortVideoJumpInfo(@NonNull String id, @NonNull String vid, String createDate, String author, String shareSummary) {
        this.id = id;
        this.vid = vid;
        this.createDate = createDate;
        this.author = author;
        this.shareSummary = shareSummary;
    }

    /**
     * Copies the five fields from a ShortVideo; id and vid are taken as returned, with no null
     * substitution.
     */
    public ShortVideoJumpInfo(ShortVideo video) {
        this.id = video.getId();
        this.vid = video.getVid();
        this.createDate = video.getCreateDate();
        this.author = video.getAuthor();
        this.shareSummary = video.getShareSummary();
    }

    public
    @NonNull
    String getId() {
        return id;
    }

    public
    @NonNull
    String getVid() {
        return vid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Keys are id, vid, create_date, author and summary; null optional fields become empty
     * strings, and if building fails the result is "{}", so it is never null.
     */
    public
    @NonNull
    String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("vid", vid);
            object.put("create_date", StringUtil.nullToEmpty(createDate));
            object.put("author", StringUtil.nullToEmpty(author));
            object.put("summary", StringUtil.nullToEmpty(shareSummary));
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Reads the keys written by toJson; optString yields an empty string for a missing key, so
     * {"vid":"v1"} gives id "" and vid "v1". Input that cannot be parsed prints the stack trace
     * and returns an instance with every field empty.
     */
    public static
    @NonNull
    ShortVideoJumpInfo parse(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return new ShortVideoJumpInfo(jsonObject.optString("id")
                    , jsonObject.optString("vid")
                    , jsonObject.optString("create_date")
                    , jsonObject.optString("author")
                    , jsonObject.optString("summary")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ShortVideoJumpInfo("", "", "", "", "");
    }
}
