package com.tencent.wegame.quickpage.model;

/**
 * The data source of a list page: pages of PageEntity holding DataEntity rows. The page listens
 * to it through DataChangeNotify.
 */
public interface Model<PageEntity, DataEntity> {

    interface DataChangeNotify {
    }

    void setDataChangeNotify(DataChangeNotify notify);
}
