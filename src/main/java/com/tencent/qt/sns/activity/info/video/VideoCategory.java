/*
 * Holds a video category's name, two integer values and a list of subcategories, with plain
 * getters and setters for each.
 */
package com.tencent.qt.sns.activity.info.video;

import java.util.List;

public class VideoCategory {
    private String name;
    /**
     * getId and setId read and write sortIndex, while getSortIndex and setSortIndex use
     * sortIndex2, which starts at 0.
     */
    private int sortIndex, sortIndex2 = 0;

    public int getSortIndex() {
        return sortIndex2;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex2 = sortIndex;
    }

    private List<VideoCategory> subCategories;

    public int getId() {
        return sortIndex;
    }

    public void setId(int ID) {
        this.sortIndex = ID;
    }

    public String getName() {
        return name;
    }

    public List<VideoCategory> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<VideoCategory> subCategories) {
        this.subCategories = subCategories;
    }

    public void setName(String name) {
        this.name = name;
    }
}
