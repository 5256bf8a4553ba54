/*
 * Enumerates five account-id kinds a report can name, numbered from 0 to 4; getValue supplies that
 * number when the enum is encoded.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.ProtoEnum;

public enum REPORT_ACCOUNT_TYPE implements ProtoEnum {
    REPORT_ACCOUNTTYPE_QQ(0),
    REPORT_ACCOUNTTYPE_WECHAT_OPEN_ID(1),
    REPORT_ACCOUNTTYPE_SYB_ID(2),
    REPORT_ACCOUNTTYPE_UUID(3),
    REPORT_ACCOUNTTYPE_GROUPID(4);

    private final int value;

    private REPORT_ACCOUNT_TYPE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
