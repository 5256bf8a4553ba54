/*
 * A chat message that stores its conversation id and msgFrom as JSON in the inherited extr1
 * string, and builds the preview text for a conversation. build writes that JSON and parse reads
 * it back after the base fields are copied, so the two must keep the same keys.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.tencent.latte.im.message.LMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CFMMessage extends LMMessage {

    public String conversationId;
    public int msgFrom;

    @Override
    public void parse(LMMessage msg) {
        super.parse(msg);
        JSONObject object = null;
        try {
            // If extr1 is not valid JSON, the exception is printed and both fields keep their
            // previous values.
            object = new JSONObject(extr1);
            // Missing keys give an empty conversationId and a msgFrom of 0.
            conversationId = object.optString("conversationId");
            msgFrom = object.optInt("msgFrom");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void build() {
        childClassName = getClass().getSimpleName();
        JSONObject object = new JSONObject();
        try {
            object.put("conversationId", conversationId);
            object.put("msgFrom", msgFrom);
            extr1 = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDesc(LMMessage message, int conversationType, boolean isOwnerOfSavedDraft) {
        String desc = "";
        if (!TextUtils.isEmpty(content)) {
            // Type 1 shows a fixed image label, and types 0, 10001 and 10002 show the content; any
            // other type leaves desc empty, and empty content returns an empty string.
            if (type == 1) {
                desc = "【图片】";
            } else if (type == 0 || (type == 10001) || (type == 10002)) {
                desc = content;
            }
            // In conversation types 1 and 14, senderName is prefixed (sender "A" with content "hi"
            // gives "A:hi"). This is skipped for type 10001, when isOwnerOfSavedDraft is true, or
            // when senderName is empty. An unlisted type still gets the bare "A:" prefix.
            if ((conversationType == 1 || conversationType == 14)
                    && (type != 10001) && !isOwnerOfSavedDraft&&!TextUtils.isEmpty(senderName)) {
                desc = senderName + ":" + desc;
            }
        }
        return desc;
    }
}
