/*
 * Chip that owns child chips and keeps each one in step with its own lifecycle. Every lifecycle
 * override calls super first, so the group's state is already the target when syncAll walks each
 * pending child forward one transition at a time until it matches. Child views are attached once
 * the child is Created and the group's own view exists, and they are removed before destroy. Each
 * child view goes into a container chosen from its attach target, a chips_container view, or the
 * group's own view.
 */
package com.tencent.chip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.chip.event.TreeNode;
import com.tencent.common.log.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupViewChip extends ViewChip
{
    private ChildManager childManager = new ChildManager();

    public GroupViewChip(Context context) {
        super(context);
    }

    public GroupViewChip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void attachHost(ViewChipHost host) {
        super.attachHost(host);

        childManager.syncAll();
    }

    @Override
    public void create() {
        super.create();

        childManager.syncAll();
    }

    @Override
    public void start() {
        super.start();

        childManager.syncAll();
    }

    @Override
    public void resume() {
        super.resume();

        childManager.syncAll();
    }

    @Override
    public void pause() {
        super.pause();

        childManager.syncAll();
    }

    @Override
    public void stop() {
        super.stop();

        childManager.syncAll();
    }

    @Override
    public void destroy() {
        super.destroy();

        childManager.syncAll();
    }

    @Override
    public void detach() {
        super.detach();

        // syncAll moves pending children to Detached before removeAllChildren unbinds those still
        // in the tree.
        childManager.syncAll();

        removeAllChildren();
    }

    @Override
    void setParent(ViewChip parent) {
        super.setParent(parent);

        for (ViewChip chip : getChildren()) {
            chip.setParent(parent);
        }

    }

    /**
     * A duplicate add is ignored, and the child catches up to the group's state at once. For
     * example, a new Constructed child in a Resumed group gets attachHost, create, start and
     * resume in that order.
     */
    protected void addChild(ViewChip chip) {
        childManager.addPending(chip);
        childManager.syncAll();
    }

    public boolean removeChild(ViewChip chip) {
        if (chip == null) {
            throw new IllegalArgumentException("Remove child null !");
        }

        // Only chips whose tree node parent holds this group are removed; any other chip returns
        // false and nothing changes.
        if (chip.getParent() != this) {
            return false;
        }

        //detach from tree
        chip.getTreeNode().detach();
        chip.attachTreeNodeTo(null);

        chip.setParent(null);

        // The tree node is detached before unbinding, so getChildren no longer lists this chip.
        unbindChild(chip);

        return true;
    }

    protected void unbindChild(ViewChip chip) {
        // Dropped from the pending list first so a later syncAll cannot bring it back; advancing
        // to Detached then runs its pause, stop, destroy and detach as needed.
        childManager.removePending(chip);
        childManager.advanceChild(chip, LifecycleState.Detached);
    }


    /**
     * Removes every chip currently listed by getChildren, one at a time through removeChild.
     */
    public void removeAllChildren() {
        List<ViewChip> children = new ArrayList<>(getChildren());

        for (ViewChip child : children) {
            removeChild(child);
        }
    }

    protected ViewGroup getChildContainer(ViewChip child) {
        // Assumes the group view is a ViewGroup. A non-zero attach target is looked up inside it;
        // otherwise chips_container is used if present, else the group view itself.
        ViewGroup container = (ViewGroup) getView();
        int target = child.getBuildParams().attachTarget;
        if (target != 0) {
            container = (ViewGroup) container.findViewById(target);
        } else {
            View child_container_view = container.findViewById(R.id.chips_container);
            if (child_container_view != null) {
                container = (ViewGroup) child_container_view;
            }
        }
        return container;
    }

    protected void addChildView(ViewGroup container, ViewChip child, View v) {
        container.addView(v);
    }

    protected void removeChildView(ViewGroup container, ViewChip child, View v) {
        container.removeView(v);
    }

    protected List<ViewChip> getChildren() {
        // Tree nodes without data are skipped, and a null children array yields an empty list.
        final TreeNode<ViewChip>[] children = getTreeNode().getChildren();
        List<ViewChip> list;
        if (children == null) {
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>();
            for (TreeNode<ViewChip> child : children) {
                if (child.getData() != null) {
                    list.add(child.getData());
                }
            }
        }
        return list;
    }


    private class ChildManager
    {
        private List<ViewChip> pendingChildren;
        /**
         * Each child's attached view, so hasView prevents adding it twice and removal finds the
         * right view.
         */
        private Map<ViewChip, View> childViews;

        private List<ViewChip> getChildList() {
            if (pendingChildren == null) {
                pendingChildren = new ArrayList<>();
            }
            return pendingChildren;
        }

        public void addPending(ViewChip chip) {
            List<ViewChip> chips = getChildList();
            if (!chips.contains(chip)) {
                chips.add(chip);
            }
        }

        public void removePending(ViewChip chip) {
            getChildList().remove(chip);
        }

        public void syncAll() {
            LifecycleState state = getLifecycleState();
            for (ViewChip child : getChildList()) {
                advanceChild(child, state);
            }
        }

        /**
         * Throws when the child ends anywhere other than target, which happens if a subclass
         * lifecycle method does not reach the expected state. The message gives the group state,
         * the child's starting state and the target.
         */
        public void advanceChild(ViewChip child, LifecycleState target) {
            LifecycleState from = child.getLifecycleState();
            stepChildTo(child, target);
            LifecycleState to = child.getLifecycleState();
            if (to != target) {
                String msg = String.format("group:%s child:%s->%s", getLifecycleState(), from, target);
                throw new IllegalStateException("View chip override lifecycle interface incorrect !" + msg);
            }
        }

        private void stepChildTo(ViewChip child, LifecycleState target) {
            // Forward walk: each pass performs the one transition out of the child's current
            // state. For example, a Started child with target Stopped gets resume, pause, then
            // stop.
            while (child.getLifecycleState().ordinal() < target.ordinal()) {
                switch (child.getLifecycleState()) {
                    case Constructed:
                        child.attachHost(getHost());
                        break;
                    case Attached:
                        // From Attached, a Detached target skips create and all later states and
                        // detaches directly.
                        if (target == LifecycleState.Detached) {
                            child.detach();
                        } else {
                            child.create();
                            // The view is built right after create, while the child is Created,
                            // because createView rejects any other state.
                            if (isViewAdded() && !hasView(child)) {
                                attachChildView(child);
                            }
                        }
                        break;
                    case Created:
                        // Covers a child created before the group had a view; it gets its view on
                        // the way to Started.
                        if (isViewAdded() && !hasView(child)) {
                            attachChildView(child);
                        }
                        child.start();
                        break;
                    case Started:
                        child.resume();
                        break;
                    case Resumed:
                        child.pause();
                        break;
                    case Paused:
                        child.stop();
                        break;
                    case Stopped:
                        if (isViewAdded() && hasView(child)) {
                            removeChildView(child);
                        }
                        child.destroy();
                        break;
                    case Destroyed:
                        child.detach();
                        break;
                }
            }
            //handle the case childState > target
            if (child.getLifecycleState().ordinal() > target.ordinal()) {
                switch (child.getLifecycleState()) {
                    case Paused:
                        child.resume();
                        break;
                    case Stopped:
                        child.start();
                        break;
                    default:
                        throw new IllegalStateException("Unknown state :" + getLifecycleState() + "," + target + "," + child.getLifecycleState());
                }
            }
        }

        private boolean hasView(ViewChip child) {
            return getChildViews().get(child) != null;
        }

        private Map<ViewChip, View> getChildViews() {
            if (childViews == null) {
                childViews = new HashMap<>();
            }
            return childViews;
        }

        private void removeChildView(ViewChip child) {
            View view = getChildViews().remove(child);
            if (view != null) {
                ViewGroup container = getChildContainer(child);
                GroupViewChip.this.removeChildView(container, child, view);
                // A remaining parent means an overriding removeChildView left the view attached;
                // this case is only logged.
                if (view.getParent() != null) {
                    TLog.d("BaseGroupViewChip", "Group remove view impl error :" + child);
                }
            }
        }

        private void attachChildView(ViewChip child) {
            ViewGroup container = getChildContainer(child);
            View v = child.createView(container);
            if (v != null) {
                // A view that already has a parent could not be added to the container, so this
                // fails early.
                if (v.getParent() != null) {
                    throw new IllegalStateException("Chip view added 2 parent while on onCreateView !" + child);
                }
                addChildView(container, child, v);
                getChildViews().put(child, v);
            }
        }
    }

    /**
     * Layout parameters for a child: attachTarget is a view id inside the group's view, and 0
     * means none.
     */
    public static class BuildParams
    {
        public int attachTarget;

        public BuildParams() {

        }

        public BuildParams(Context context, AttributeSet attrs) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GroupViewChip);

            attachTarget = array.getResourceId(R.styleable.GroupViewChip__view_attach_target, 0);

            array.recycle();
        }
    }
}
