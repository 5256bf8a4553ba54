/*
 * Named group of selectable options, each with an id and a display label.
 */
package com.tencent.qt.sns.cfvoucher;

import java.util.List;

public class GoodsCategory {
    public String name;
    public List<Options> options;

    public static class Options{
        public String id;
        public String label;
    }
}
