/*
 * TreeNode whose data is restricted to EventChip, adding nothing beyond the constructor.
 */
package com.tencent.chip.event;

import com.tencent.chip.EventChip;

public class EventTreeNode<E extends EventChip> extends TreeNode<E> {

    public EventTreeNode(E data) {
        super(data);
    }

}
