/*
 * Holds one loaded page of short videos together with a code and a next value; the list starts
 * empty rather than null.
 */
package com.tencent.qt.qtl.activity.shortvideo.list.bean;

import com.tencent.common.model.NonProguard;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoListResult implements NonProguard {
    public String code;
    public String next;
    public List<ShortVideo> shortVideos = new ArrayList<>();
}
