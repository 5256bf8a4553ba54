package com.tencent.qt.sns.activity.user.visitors;

import okio.ByteString;

/**
 * One visit to a player's page. pkInfo holds the serialized PK result of the visit, which
 * PkDetailActivity.startDetail parses.
 */
public class VisitorInfo {
    public String uuid;
    public String name;
    public String headUrl;
    public int visitTime;
    public ByteString pkInfo;
}
