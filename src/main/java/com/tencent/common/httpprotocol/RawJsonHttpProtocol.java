/*
 * Parses the reply into an org.json JSONObject instead of a bean.
 */
package com.tencent.common.httpprotocol;

import org.json.JSONObject;

public class RawJsonHttpProtocol<P extends HttpReqParam> extends BaseJsonHttpProtocol<P, JSONObject> {

    public RawJsonHttpProtocol(String logTag) {
        super(logTag);
    }

    public RawJsonHttpProtocol() {
        super();
    }

    @Override
    protected JSONObject parseBody(P param, String rspBody, boolean fromLocal) {
        return parseJsonObject(param, rspBody, fromLocal);
    }

    protected JSONObject parseJsonObject(P param, String rspBody, boolean fromLocal) {
        // Text that is not a JSON object makes the constructor throw; the error is printed and
        // null is returned, which BaseJsonHttpProtocol reports through onFailure.
        JSONObject result = null;
        try {
            result = new JSONObject(rspBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
