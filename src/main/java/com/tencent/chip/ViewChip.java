/*
 * Single node of a chip tree that tracks a lifecycle state, owns an optional view and sits in an
 * EventTreeNode that links it to its parent and children. Each lifecycle method only records the
 * new state through switchState and does not check the previous one; the group that steps its
 * children enforces the legal order. createView is accepted only in the Created state and goes
 * through onCreateView, which prefers a custom view, then the layout resource, then a blank View.
 */
package com.tencent.chip;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.chip.event.EventTreeNode;
import com.tencent.chip.event.TreeNode;

public class ViewChip extends BaseChip implements EventChip
{
    private final String simpleName;
    private LifecycleState lifecycleState;
    View view;
    private GroupViewChip.BuildParams buildParams;
    private ViewChip parent;
    ViewChipHost host;
    private boolean viewAdded;
    private int layoutRes;
    private Context context;
    private View customView;

    private EventTreeNode<ViewChip> treeNode;

    public ViewChip(Context context, AttributeSet attrs) {
        simpleName = getClass().getSimpleName();
        treeNode = new EventTreeNode<>(this);
        lifecycleState = LifecycleState.Constructed;
        this.context = context;

        int layoutRes = 0;
        if(attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewChip);

            setId(array.getString(R.styleable.ViewChip__id));
            layoutRes = array.getResourceId(R.styleable.ViewChip__layout, 0);

            array.recycle();
        }

        // Subclasses can override resolveLayoutRes to replace the attribute value; it runs inside
        // this constructor, before subclass field initializers.
        setLayoutRes(resolveLayoutRes(layoutRes));
    }

    public ViewChip(Context context) {
        this(context, null);
    }

    protected ViewChip setLayoutRes(int layoutRes) {
        // Rejects every state from Started onward, including Destroyed and Detached, because the
        // layout is only read while the view is created in Created.
        if (getLifecycleState().ordinal() > LifecycleState.Created.ordinal()) {
            throw new IllegalStateException("You should set layout res before onStart");
        }
        this.layoutRes = layoutRes;
        return this;
    }

    protected int resolveLayoutRes(int layoutResId) {
        return layoutResId;
    }

    public GroupViewChip.BuildParams getBuildParams() {
        return buildParams;
    }

    /**
     * Declaration order matters: GroupViewChip compares ordinals to decide whether a child must
     * move forward or back.
     */
    enum LifecycleState
    {
        Constructed,
        Attached,
        Created,
        Started,
        Resumed,
        Paused,
        Stopped,
        Destroyed,
        Detached,
    }


    public void attachHost(ViewChipHost host) {
        this.host = host;
        lifecycleState = LifecycleState.Attached;
    }

    public void create() {
        switchState(LifecycleState.Created);
    }

    public final View createView(ViewGroup container) {
        // Only legal in Created, so a group attaches child views after create and before start.
        if (getLifecycleState() != LifecycleState.Created) {
            throw new IllegalStateException("Create view not between onCreate and onStart !" + this);
        }
        view = onCreateView(LayoutInflater.from(getContext()), container);
        onViewCreated(view);
        return view;
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        if (customView != null) {
            return customView;
        }

        if (layoutRes != 0) {
            // attachToRoot is false so the caller adds the view to the container itself.
            return inflater.inflate(layoutRes, container, false);
        } else {
            return new View(getContext());
        }
    }

    protected void onViewCreated(View view) {
        // A subclass override must call super; otherwise isViewAdded stays false and a group never
        // attaches its children's views. The flag is never reset.
        viewAdded = true;
    }

    public void start() {
        switchState(LifecycleState.Started);
    }

    public void resume() {
        switchState(LifecycleState.Resumed);
    }

    public void pause() {
        switchState(LifecycleState.Paused);
    }

    public void stop() {
        switchState(LifecycleState.Stopped);
    }

    public void destroy() {
        switchState(LifecycleState.Destroyed);
    }

    public void detach() {
        // Drops the host and view references, so getHost and getView return null afterwards.
        host = null;
        view = null;
        switchState(LifecycleState.Detached);
    }

    void setParent(ViewChip parent) {
        this.parent = parent;
    }

    public Context getContext() {
        return context;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    public View getView() {
        return view;
    }

    /**
     * Read from the tree node, not from the field that setParent stores.
     */
    protected ViewChip getParent() {
        final TreeNode<ViewChip> parent = getTreeNode().getParent();
        return parent == null ? null : parent.getData();
    }

    protected int getLayoutRes() {
        return layoutRes;
    }

    EventTreeNode<ViewChip> getTreeNode() {
        return treeNode;
    }

    ViewChipHost getHost() {
        return host;
    }

    protected LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    boolean isViewAdded() {
        return viewAdded;
    }

    /**
     * Records any target without checks; callers keep transitions valid.
     */
    private void switchState(LifecycleState target) {
        Log.d(getLogTag(), "Switch state :" + getLifecycleState() + "->" + target);
        lifecycleState = target;
    }

    private String getLogTag() {
        // The class simple name plus the hex hashCode, which tells instances of one class apart in
        // the log.
        return simpleName + "#" + Integer.toHexString(hashCode());
    }

    void attachTreeNodeTo(ViewChip parent) {
        if (parent != null) {
            getTreeNode().attachTo(parent.getTreeNode());
        }
    }
}
