/*
 * Merges the map lists of every category into one grid. loadItems sends one request per category
 * name, tags each returned item with its category and collects the items. When the last reply
 * arrives, the combined list is sorted by tag and handed to the base fragment.
 */
package com.tencent.qt.sns.activity.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于将所有的分类列表合并在一，显示;
 */
public class MapListAllFragment extends MapListFragment {

    /**
     * Counts requests still in flight. A new load starts only when this is zero, so repeated calls
     * during a load do nothing.
     */
    private AtomicInteger pendingRequests = new AtomicInteger(0);
    private boolean hasNetworkError = false;
    private List<MapItem> allItems = null;

    @Override
    protected void loadItems() {
        if (pendingRequests.get() == 0) {
            showProgressDialog();
            final MapProfile self = new MapProfile();
            allItems = new ArrayList<MapItem>();
            hasNetworkError = false;
            for (final String category : MapListActivity.categoryNames) {
                pendingRequests.incrementAndGet();
                self.loadMapList(category, new MapProfile.MapItemListListener() {
                    @Override
                    public void onResult(boolean success, List<MapItem> items) {
                        // The count is decremented first, so the reply that brings it to zero is
                        // the one that publishes the result.
                        int remain = pendingRequests.decrementAndGet();

                        if (!success) {
                            hasNetworkError = true;
                        } else {
                            for (MapItem item : items) {
                                item.tag = category;
                            }
                            allItems.addAll(items);
                        }

                        if (remain == 0) {
                            dismissProgressDialog();
                            // The error message shows only when no items arrived and at least one
                            // request failed. For example, three successful categories and one
                            // failed one still show the maps from the three.
                            if (allItems.isEmpty() && hasNetworkError) {
                                showMessage("您的网络不太给力，换个地方试试吧");
                            } else {
                                setItems(allItems);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void setItems(List<MapItem> items) {
        Collections.sort(items, new NameComparator());
        super.setItems(items);
    }

    /**
     * Orders items by the natural string order of their category tag. If either item or its tag is
     * null, the left item goes first. Items with equal tags keep their arrival order, since
     * Collections.sort is stable.
     */
    private static class NameComparator implements Serializable, Comparator<MapItem> {

        @Override
        public int compare(MapItem lhs, MapItem rhs) {
            if (lhs == null || lhs.tag == null || rhs == null || rhs.tag == null) {
                return -1;
            } else {
                return lhs.tag.compareTo(rhs.tag);
            }
        }
    }
}
