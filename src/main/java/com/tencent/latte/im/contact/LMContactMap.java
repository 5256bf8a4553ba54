/*
 * Stores one row of the LMContactMap table that ties an ownerId to a contactId, with a type. Here
 * mapflag and mapExtr are annotated columns, whereas in LMContact they are memory-only fields.
 */
package com.tencent.latte.im.contact;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

import java.io.Serializable;

@Table(name = "LMContactMap", version = 1)
public class LMContactMap implements Serializable {

    @Id(strategy = 3)
    public int id;

    @Column
    public String ownerId;

    @Column
    public String contactId;

    @Column
    public int type;

    @Column
    public int mapflag;

    @Column
    public String mapExtr;

    /**
     * Copies all six fields from other, including the key id, so the copy addresses the same row.
     */
    public void parse(LMContactMap other) {
        this.id = other.id;
        this.ownerId = other.ownerId;
        this.contactId = other.contactId;
        this.type = other.type;
        this.mapflag = other.mapflag;
        this.mapExtr = other.mapExtr;
    }

    /**
     * Prints mapflag under the label flag.
     */
    @Override
    public String toString() {
        return "LMContactMap{" +
                "id=" + id +
                ", ownerId='" + ownerId + '\'' +
                ", contactId='" + contactId + '\'' +
                ", type=" + type +
                ", flag=" + mapflag +
                ", mapExtr='" + mapExtr + '\'' +
                '}';
    }
}
