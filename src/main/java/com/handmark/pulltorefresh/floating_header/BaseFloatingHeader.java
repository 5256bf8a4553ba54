/*
 * Base for floating headers that tells interested parties when the header height changes. It keeps
 * one strongly held listener, set through a setter, and a lazily created list of weakly held
 * listeners. notifyHeaderHeightChanged calls the single listener first, then every list entry
 * whose referent is still alive. Adding skips a listener already present by identity, and removing
 * drops the first match. getScroll throws unless a subclass overrides it.
 */
package com.handmark.pulltorefresh.floating_header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseFloatingHeader implements FloatingHeader {
    private FloatingHeader.OnHeaderHeightChangedListener listener;
    /**
     * Weak references let registered listeners be collected without removal; cleared entries are
     * skipped during notification but stay in the list.
     */
    private List<WeakReference<FloatingHeader.OnHeaderHeightChangedListener>> listeners;

    @Override // com.handmark.pulltorefresh.floating_header.FloatingHeader
    public int getScroll() {
        throw new UnsupportedOperationException("impl by your self ! " + this);
    }

    public void notifyHeaderHeightChanged() {
        if (this.listener != null) {
            this.listener.onHeaderHeightChanged();
        }
        // Iterates over a copy so that a listener adding or removing listeners during its callback
        // does not cause a ConcurrentModificationException on the live list.
        List<WeakReference<FloatingHeader.OnHeaderHeightChangedListener>> listenerList = new ArrayList<>(getListeners());
        for (WeakReference<FloatingHeader.OnHeaderHeightChangedListener> listenerWeakReference : listenerList) {
            FloatingHeader.OnHeaderHeightChangedListener sub = listenerWeakReference.get();
            if (sub != null) {
                sub.onHeaderHeightChanged();
            }
        }
    }

    public void setOnHeaderHeightChangedListener(FloatingHeader.OnHeaderHeightChangedListener listener) {
        this.listener = listener;
    }

    @Override // com.handmark.pulltorefresh.floating_header.FloatingHeader
    public void addOnHeaderHeightChangedListener(FloatingHeader.OnHeaderHeightChangedListener listener) {
        List<WeakReference<FloatingHeader.OnHeaderHeightChangedListener>> listenerList = getListeners();
        boolean contains = false;
        Iterator<WeakReference<FloatingHeader.OnHeaderHeightChangedListener>> it = listenerList.iterator();
        while (true) {
            if (it.hasNext()) {
                WeakReference<FloatingHeader.OnHeaderHeightChangedListener> listenerWeakReference = it.next();
                // Cleared references and other listeners are passed over; only a live entry
                // identical to the argument counts as already registered.
                if (listenerWeakReference.get() == null || listenerWeakReference.get() != listener) {
                } else {
                    contains = true;
                    break;
                }
            } else {
                break;
            }
        }
        if (!contains) {
            listenerList.add(new WeakReference<>(listener));
        }
    }

    public void removeOnHeaderHeightChangedListener(FloatingHeader.OnHeaderHeightChangedListener listener) {
        List<WeakReference<FloatingHeader.OnHeaderHeightChangedListener>> listenerList = getListeners();
        Iterator<WeakReference<FloatingHeader.OnHeaderHeightChangedListener>> iterator = listenerList.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            WeakReference<FloatingHeader.OnHeaderHeightChangedListener> listenerWeakReference = iterator.next();
            // Only the first identical live entry is removed; cleared entries are left in place.
            if (listenerWeakReference.get() == null || listenerWeakReference.get() != listener) {
            } else {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Created on first use, so callers never get null; this is the live list, and changes to it
     * affect notification.
     */
    public List<WeakReference<FloatingHeader.OnHeaderHeightChangedListener>> getListeners() {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        return this.listeners;
    }
}
