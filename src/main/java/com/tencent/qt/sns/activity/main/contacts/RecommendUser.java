/*
 * One recommended user: its uuid and the recommendation source shown as the row's reason text.
 */
package com.tencent.qt.sns.activity.main.contacts;

public class RecommendUser {
    public String uuid;
    public String recommendSource;
}
