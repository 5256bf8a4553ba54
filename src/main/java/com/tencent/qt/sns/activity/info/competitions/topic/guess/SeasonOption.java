/*
 * A plain data holder for one season quiz and its options. Each Option can nest child options and
 * carries its own selected flag and display percent.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import java.util.List;

public class SeasonOption {
    public int type;
    public String id;
    public String description;
    public int state;
    public long endTime;
    public List<Option> options;
    public String title;

    public static class Option {
        public String id;
        public String name;
        public List<Option> children;
        public boolean selected;
        public String imageUrl;
        public String percent;
    }
}
