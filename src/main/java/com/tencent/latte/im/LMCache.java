/*
 * A persisted key-value cache row: the table annotation maps it to the LMCache table at version 1,
 * with key as the id and value as a column.
 */
package com.tencent.latte.im;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

import java.io.Serializable;

/**
 * <b>LatteIm</b>的缓存对象
 */
@Table(name = "LMCache",version = 1)
public class LMCache implements Serializable {
    @Id
    public String key;
    @Column
    public String value;
    @Override
    public String toString() {
        return "LMCache{" +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
