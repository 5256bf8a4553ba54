/*
 * Generic tree node that holds a data value, a strong list of its children and only a weak
 * reference to its parent. Because the parent link is weak, a child does not keep its parent
 * reachable. addChild sets the child's position and parent link; attachTo and detach are the
 * child-side forms of addChild and removeChild.
 */
package com.tencent.chip.event;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TreeNode<E> {
    private int index;
    private WeakReference<TreeNode<E>> parent;
    private List<TreeNode<E>> children = new ArrayList<>();
    private E data;

    public TreeNode(E data) {
        this.data = data;
    }

    public void addChild(TreeNode<E> child) {
        // The index is fixed at insertion as the child's position; removeChild does not renumber
        // the remaining siblings.
        child.index = children.size();
        child.setParent(this);
        children.add(child);
    }

    /**
     * Removal does not clear the removed node's parent link, so its getParent can still return the
     * old parent.
     */
    public boolean removeChild(TreeNode<E> treeNode) {
       return children.remove(treeNode);
    }

    public void attachTo(TreeNode<E> parent) {
        parent.addChild(this);
    }

    public void detach() {
        if (getParent() != null) {
            getParent().removeChild(this);
        }
    }

    public TreeNode<E> getParent() {
        // Returns null when the node was never attached, or when the parent has been
        // garbage-collected.
        return parent == null ? null : parent.get();
    }

    @SuppressWarnings("unchecked")
    public TreeNode<E>[] getChildren() {
        TreeNode[] temp = new TreeNode[children.size()];
        return children.toArray(temp);
    }

    public E getData() {
        return data;
    }

    private void setParent(TreeNode<E> parent) {
        if (parent != null) {
            // A node set as its own parent gets no parent link, so walking up through getParent
            // cannot loop on the node itself.
            if (parent == this) { //断一下
                this.parent = null;
            } else {
                this.parent = new WeakReference<>(parent);
            }
        } else {
            this.parent = null;
        }

    }
}
