/*
 * Builds and reads the TopicData protobuf messages that describe a comment topic: a UTF-8 title,
 * an optional picture URL and a jump_info field that carries a small JSON object. createTopicData
 * wraps the target type, target value and zone id in a TopicJumpInfo, serializes it with toJson
 * and stores the UTF-8 bytes, and getJumpInfo reverses this through fromJson. Each getter accepts
 * a null TopicData and falls back to an empty string or a default TopicJumpInfo, so callers never
 * receive null.
 */
package com.tencent.qt.sns.activity.comment;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.util.StringUtil;
import com.tencent.qt.sns.activity.info.comment.CommentTargetType;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.TopicData;

import org.json.JSONObject;

public class TopicDataHelper {

    public static TopicData createTopicData(String title, CommentTargetType targetType,
                                     String targetValue, int zoneId){
        // Passes an empty picture URL, which the five-argument overload skips, so pic_url stays
        // unset.
        return createTopicData(title, targetType, targetValue, zoneId, "");
    }

    public static TopicData createTopicData(String title, CommentTargetType targetType,
                                     String targetValue, int zoneId, String picUrl){
        TopicData.Builder topicBuilder = new TopicData.Builder();
        topicBuilder.title(ByteStringUtils.encodeUtf8(title));
        // A null or empty URL leaves pic_url unset rather than "", and getPicUrl later turns that
        // null back into a non-null string.
        if (!TextUtils.isEmpty(picUrl)) {
            topicBuilder.pic_url(picUrl);
        }
        TopicJumpInfo jumpInfo = new TopicJumpInfo(targetType, targetValue, zoneId);
        // jump_info holds the JSON text as UTF-8 bytes; for example target value "123" with zone 2
        // produces JSON containing "target_value":"123" and "zone_id":2 next to the type's value.
        topicBuilder.jump_info(ByteStringUtils.encodeUtf8(jumpInfo.toJson()));
        return topicBuilder.build();
    }

    public static @NonNull String getTitle(TopicData topicData){
        return topicData != null ? ByteStringUtils.utf8OrDefault(topicData.title, "") : "";
    }

    public static @NonNull String getPicUrl(TopicData topicData){
        return topicData != null ? StringUtil.notNull(topicData.pic_url) : "";
    }

    public static @NonNull TopicJumpInfo getJumpInfo(TopicData topicData){
        return topicData != null ? TopicJumpInfo.fromJson(ByteStringUtils.utf8OrDefault(topicData
                .jump_info, "")) : new TopicJumpInfo();
    }

    public static class TopicJumpInfo{
        private final @NonNull CommentTargetType targetType;
        private final @NonNull String targetValue;
        private final int zoneId;

        public TopicJumpInfo(CommentTargetType targetType, String targetValue, int zoneId){
            this.targetType = targetType == null ? CommentTargetType.COMMENT_UNKNOWN : targetType;
            this.targetValue = StringUtil.notNull(targetValue);
            this.zoneId = zoneId;
        }

        /**
         * Default used when there is no TopicData or its JSON cannot be parsed: COMMENT_UNKNOWN, a
         * normalized null value and zone 0.
         */
        public TopicJumpInfo(){
            this(null, null, 0);
        }

        public @NonNull CommentTargetType getTargetType(){
            return targetType;
        }

        public @NonNull String getTargetValue(){
            return targetValue;
        }

        public int getZoneId(){
            return zoneId;
        }

        public @NonNull String toJson(){
            // "{}" is what gets returned if any put call throws, so the result is always a JSON
            // object string.
            String json = "{}";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("target_type", targetType.getValue());
                jsonObject.put("target_value", StringUtil.notNull(targetValue));
                jsonObject.put("zone_id", zoneId);
                json = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        public static @NonNull TopicJumpInfo fromJson(String json){
            TopicJumpInfo jumper;
            try{
                JSONObject jsonObject = new JSONObject(json);
                // optString returns the stored value as text whatever its JSON type, and "" when
                // the key is missing, so build always receives a string.
                CommentTargetType type = CommentTargetType.build(jsonObject.optString(
                        "target_type"));

                String value = jsonObject.optString("target_value");
                // optInt yields 0 when zone_id is absent or not numeric, matching the default
                // instance's zone.
                int zone = jsonObject.optInt("zone_id");
                jumper = new TopicJumpInfo(type, value, zone);
            }catch (Exception e){
                e.printStackTrace();
                jumper = new TopicJumpInfo();
            }

            return jumper;
        }
    }
}
