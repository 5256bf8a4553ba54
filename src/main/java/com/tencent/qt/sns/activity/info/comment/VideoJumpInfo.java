/*
 * Holds a video's vid, creation date and play count, and converts them to a JSON string and back
 * for the videoDetail comment target.
 */
package com.tencent.qt.sns.activity.info.comment;

import android.support.annotation.NonNull;

import com.tencent.qt.base.util.StringUtil;

import org.json.JSONObject;

public class VideoJumpInfo {
    private final
    @NonNull
    String vid;
    private final String createDate;
    /**
     * The play count is kept as text exactly as read from the JSON.
     */
    private final String playCount;

    public
    @NonNull
    String getVid() {
        return vid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getPlayCount() {
        return playCount;
    }

    public VideoJumpInfo(@NonNull String vid, String createDate, String playCount) {
        this.vid = vid;
        this.createDate = createDate;
        this.playCount = playCount;
    }

    /**
     * Writes the keys vid, create_date and play_count, with null optional fields as empty strings;
     * returns "{}" if building fails.
     */
    public
    @NonNull
    String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("vid", vid);
            object.put("create_date", StringUtil.nullToEmpty(createDate));
            object.put("play_count", StringUtil.nullToEmpty(playCount));
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Missing keys become empty strings via optString; a string that cannot be parsed yields an
     * instance with all three fields empty, so the result is never null.
     */
    public static
    @NonNull
    VideoJumpInfo parse(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return new VideoJumpInfo(jsonObject.optString("vid")
                    , jsonObject.optString("create_date")
                    , jsonObject.optString("play_count")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new VideoJumpInfo("", "", "");
    }
}
