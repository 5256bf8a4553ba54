/*
 * Holds one gift of a series, taken from its gift list and placed in the detail result as the same
 * object.
 */
package com.tencent.qt.sns.activity.collector.pojo;

import com.tencent.common.model.NonProguard;

public class SeriesGift implements NonProguard {

    public String image_url;
    /** 礼包状态 */
    public int status;
    public String id;
    public String name;
    public String description;
}
