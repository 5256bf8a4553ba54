/*
 * Describes a user account of a given type for statistics reporting and serialises it to a JSON
 * string under short keys.
 */
package com.tencent.stat;

import com.tencent.stat.common.StatCommonHelper;
import com.tencent.stat.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class StatAccount {
    private String account = "";
    private int accountType = 0;
    private String extra = "";
    private String extraSecond = "";

    /**
     * accountType keeps its default of 0 with this constructor.
     */
    public StatAccount(String account) {
        this.account = account;
    }

    public StatAccount(String account, int accountType) {
        this.account = account;
        this.accountType = accountType;
    }

    @Override
    public String toString() {
        // Labels extra as ext and extraSecond as ext1, while the JSON form uses "e" and "e1".
        return "StatAccount [account=" + this.account + ", accountType=" + this.accountType + ", ext=" + this.extra + ", ext1=" + this.extraSecond + "]";
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        // An account that fails isValidString produces the empty object "{}" with no type or
        // extras. A JSONException after that returns whatever keys were already written.
        if (StatCommonHelper.isValidString(this.account)) {
            try {
                Util.putString(json, "a", this.account);
                json.put("t", this.accountType);
                Util.putString(json, "e", this.extra);
                Util.putString(json, "e1", this.extraSecond);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    public String getAccount() {
        return this.account;
    }
}
