/*
 * Fragment that shows a paged list of BaseItem rows, configured entirely through its argument
 * Bundle. The static fillArgs and buildArgs helpers write the layout id, ItemBuilder, proxy class,
 * extras, header configs and adapter class, and parseArgs reads them back in onCreate. After the
 * view is set up, it builds the adapter by reflection, creates a GetItemListProxy per request and
 * fetches the first page. Results arrive on the main thread and either replace or append items,
 * update the cursor and pull modes, and are passed to every header. The fragment also listens to
 * all item interactions, ignoring them by default.
 */
package com.tencent.dslist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BaseItemListFragment extends BaseListFragment implements BaseItem.Listener {
    protected static final String BUNDLE_KEY_LAYOUT_RES_ID = "layout_res_id";
    protected static final String BUNDLE_KEY_ITEM_BUILDER = "item_builder";
    protected static final String BUNDLE_KEY_GET_ITEM_LIST_PROXY_CLAZZ = "get_item_list_proxy_clazz";
    protected static final String BUNDLE_KEY_EXTRAS = "extras";
    protected static final String BUNDLE_KEY_FRAGMENT_HEADER_CFG_LIST = "fragment_header_cfg_list";
    protected static final String BUNDLE_KEY_ADAPTER_CLAZZ = "adapter_clazz";

    protected int layoutResId;
    protected ItemBuilder itemBuilder;
    protected Class<? extends GetItemListProxy> getItemListProxyClazz;
    protected Bundle extras = new Bundle();
    protected List<FragmentHeaderCfg> fragmentHeaderCfgList = new ArrayList<>();
    protected Class<? extends BaseItemAdapter> adapterClazz = BaseItemAdapter.class;

    /**
     * hasNext mirrors the last successful result. nextCursor is the value handed back to the proxy
     * when loading more.
     */
    protected boolean hasNext;
    protected Object nextCursor;

    /**
     * Only headers whose view was created are kept here, and only they receive refresh, load and
     * failure events.
     */
    private List<FragmentHeader> fragmentHeaderList = new ArrayList<>();

    public static Bundle fillArgs(@NonNull Bundle args, int layoutResId, ItemBuilder itemBuilder,
                                  Class<? extends GetItemListProxy> getItemListProxyClazz, Bundle extras,
                                  List<FragmentHeaderCfg> fragmentHeaderCfgList, Class<? extends BaseItemAdapter> adapterClazz) {
        args.putInt(BUNDLE_KEY_LAYOUT_RES_ID, layoutResId);
        args.putParcelable(BUNDLE_KEY_ITEM_BUILDER, itemBuilder);
        args.putSerializable(BUNDLE_KEY_GET_ITEM_LIST_PROXY_CLAZZ, getItemListProxyClazz);
        args.putBundle(BUNDLE_KEY_EXTRAS, extras);
        if (fragmentHeaderCfgList != null) {
            // The header configs are copied into an ArrayList, as putParcelableArrayList requires.
            // A null list writes no entry.
            args.putParcelableArrayList(BUNDLE_KEY_FRAGMENT_HEADER_CFG_LIST, new ArrayList<>(fragmentHeaderCfgList));
        }
        // A null class stores a null entry, which parseArgs ignores, so the default
        // BaseItemAdapter is kept.
        args.putSerializable(BUNDLE_KEY_ADAPTER_CLAZZ, adapterClazz);

        return args;
    }

    public static Bundle fillArgs(@NonNull Bundle args, int layoutResId, ItemBuilder itemBuilder,
                                  Class<? extends GetItemListProxy> getItemListProxyClazz, Bundle extras,
                                  List<FragmentHeaderCfg> fragmentHeaderCfgList) {
        return fillArgs(args, layoutResId, itemBuilder, getItemListProxyClazz, extras, fragmentHeaderCfgList, null);
    }

    public static Bundle fillArgs(@NonNull Bundle args, int layoutResId, ItemBuilder itemBuilder,
                                  Class<? extends GetItemListProxy> getItemListProxyClazz, Bundle extras,
                                  Class<? extends BaseItemAdapter> adapterClazz) {
        return fillArgs(args, layoutResId, itemBuilder, getItemListProxyClazz, extras, null, adapterClazz);
    }

    public static Bundle fillArgs(@NonNull Bundle args, int layoutResId, ItemBuilder itemBuilder,
                                  Class<? extends GetItemListProxy> getItemListProxyClazz, Bundle extras) {
        return fillArgs(args, layoutResId, itemBuilder, getItemListProxyClazz, extras, null, null);
    }

    public static Bundle buildArgs(int layoutResId, ItemBuilder itemBuilder,
                                   Class<? extends GetItemListProxy> getItemListProxyClazz, Bundle extras,
                                   Class<? extends BaseItemAdapter> adapterClazz) {
        return fillArgs(new Bundle(), layoutResId, itemBuilder, getItemListProxyClazz, extras, adapterClazz);
    }

    public static Bundle buildArgs(int layoutResId, ItemBuilder itemBuilder,
                                   Class<? extends GetItemListProxy> getItemListProxyClazz, Bundle extras) {
        return buildArgs(layoutResId, itemBuilder, getItemListProxyClazz, extras, null);
    }

    public static Bundle buildArgs(int layoutResId, ItemBuilder itemBuilder,
                                   Class<? extends GetItemListProxy> getItemListProxyClazz) {
        return buildArgs(layoutResId, itemBuilder, getItemListProxyClazz, null, null);
    }

    @Override
    protected boolean parseArgs(Bundle args) {
        boolean done;
        if (!super.parseArgs(args)) {
            done = false;
        } else {
            try {
                // A missing key reads as 0, which fails this check, so a positive layout id is
                // required.
                int layoutResId_ = args.getInt(BUNDLE_KEY_LAYOUT_RES_ID);
                if (layoutResId_ <= 0) {
                    done = false;
                    Log.e(TAG, String.format("[parseArgs] INVALID: args[%s]=%s", BUNDLE_KEY_LAYOUT_RES_ID, layoutResId_));
                } else {
                    ItemBuilder itemBuilder_ = args.getParcelable(BUNDLE_KEY_ITEM_BUILDER);
                    if (itemBuilder_ == null) {
                        done = false;
                        Log.e(TAG, String.format("[parseArgs] INVALID: args[%s]=%s", BUNDLE_KEY_ITEM_BUILDER, itemBuilder_));
                    } else {
                        Serializable getItemListProxyClazzSerializable = args.getSerializable(BUNDLE_KEY_GET_ITEM_LIST_PROXY_CLAZZ);
                        // The proxy class is required: a missing entry reads as null and fails the
                        // instanceof test.
                        if (!(getItemListProxyClazzSerializable instanceof Class<?>)) {
                            done = false;
                            Log.e(TAG, String.format("[parseArgs] INVALID: args[%s]=%s", BUNDLE_KEY_GET_ITEM_LIST_PROXY_CLAZZ, getItemListProxyClazzSerializable));
                        } else {
                            // Fields are set only after all three required values pass, so a
                            // failed parse leaves them at their previous values.
                            layoutResId = layoutResId_;
                            itemBuilder = itemBuilder_;
                            this.getItemListProxyClazz = (Class) getItemListProxyClazzSerializable;

                            Bundle extras = args.getBundle(BUNDLE_KEY_EXTRAS);
                            if (extras != null) {
                                // Extras and header configs are merged into the existing
                                // collections rather than replacing them.
                                this.extras.putAll(extras);
                            }

                            ArrayList<FragmentHeaderCfg> fragmentHeaderCfgList_ = args.getParcelableArrayList(BUNDLE_KEY_FRAGMENT_HEADER_CFG_LIST);
                            if (fragmentHeaderCfgList_ != null) {
                                this.fragmentHeaderCfgList.addAll(fragmentHeaderCfgList_);
                            }

                            Serializable adapterClazz = args.getSerializable(BUNDLE_KEY_ADAPTER_CLAZZ);
                            if (adapterClazz instanceof Class<?>) {
                                this.adapterClazz = (Class<? extends BaseItemAdapter>) adapterClazz;
                            }

                            done = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the Bundle makes parsing fail without rethrowing.
                Log.e(TAG, String.format("[parseArgs] EXCEPTION: e=%s", e));
                e.printStackTrace();
                done = false;
            }
        }
        return done;
    }

    @NonNull
    @Override
    protected LinkedHashMap<String, View> buildHeaderViews(ViewGroup parent) {
        LinkedHashMap<String, View> headerViews = super.buildHeaderViews(parent);

        // Headers appear in config order under their tag, and a null header or null view is
        // skipped. A repeated tag replaces the earlier view in the map, while both headers stay in
        // fragmentHeaderList.
        for (FragmentHeaderCfg cfg : fragmentHeaderCfgList) {
            FragmentHeader header = cfg.createHeader();
            if (header != null) {
                View view = header.createView(this, parent, extras, cfg);
                if (view != null) {
                    headerViews.put(cfg.tag, view);
                    fragmentHeaderList.add(header);
                }
            }
        }

        return headerViews;
    }

    @Override
    protected BaseAdapter buildAdapter() {
        try {
            // The adapter class needs a constructor declared with exactly these four parameter
            // types, as BaseItemAdapter has. setAccessible lets that constructor be non-public.
            Constructor<? extends BaseItemAdapter> constructor =
                    adapterClazz.getDeclaredConstructor(Context.class, ItemBuilder.class, Bundle.class, BaseItem.Listener.class);

            constructor.setAccessible(true);
            // The fragment's extras become the adapter's args, and the fragment itself becomes
            // every item's listener.
            return constructor.newInstance(getRealContext(), itemBuilder, extras, BaseItemListFragment.this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        // On any reflection failure, the stack trace is printed and no adapter is returned.
        return null;
    }

    protected BaseItemAdapter getAdapter() {
        return (BaseItemAdapter) adapter;
    }

    @Override
    public void onUserInteract(BaseItem item, Object... objects) {
    }

    @Override
    protected int getLayoutResId() {
        return layoutResId;
    }

    @Override
    protected void onPostInitView() {
        super.onPostInitView();

        // Both pulls stay off until the first result arrives, when updatePullMode decides them.
        adapterView.enableDSPullDown(false);
        adapterView.enableDSPullUp(false);

        showFirstLoadingPage();
        // The first load is a refresh, so it sends no cursor and replaces the adapter's contents.
        requestItemList(true);
    }

    protected void showFirstLoadingPage() {
    }

    @Override
    protected void onRefreshFromStart() {
        super.onRefreshFromStart();
        requestItemList(true);
    }

    @Override
    protected void onRefreshFromEnd() {
        super.onRefreshFromEnd();
        requestItemList(false);
    }

    /**
     * Each call builds a new proxy. If building fails, nothing is requested and headers are not
     * told. The cursor is sent only when loading more, so a refresh always starts from the
     * beginning.
     */
    protected void requestItemList(final boolean refresh) {
        GetItemListProxy proxy = buildProxy();
        if (proxy != null) {
            proxy.fetchItemList(getRealContext(), extras, itemBuilder, refresh, (refresh ? null : nextCursor), new CallbackOnUIThread<ItemListResult>() {
                @Override
                public void handleSuccess(ItemListResult result) {
                    // The callback runs on the main thread, but the fragment may have left its
                    // activity by then. Results for a missing or finishing activity are dropped.
                    if (isHostDestroyed()) {
                        return;
                    }

                    onItemListGot(refresh, result);
                }

                @Override
                public void handleFailure(int status, String desc) {
                    if (isHostDestroyed()) {
                        return;
                    }

                    onReqItemListFailed(refresh, status, desc);
                }
            });

            for (FragmentHeader header : fragmentHeaderList) {
                // Headers are told after the fetch starts. A fetch that calls back at once still
                // delivers afterwards, because the callback posts to the main thread.
                header.setRefreshing(refresh);
            }
        }
    }

    protected boolean isHostDestroyed() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    protected GetItemListProxy buildProxy() {
        try {
            // Requires a no-argument constructor the fragment can access. Otherwise the failure is
            // printed and null is returned.
            return this.getItemListProxyClazz.newInstance();
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onItemListGot(boolean refresh, @NonNull ItemListResult result) {
        adapterView.stopDSRefreshing();

        hasNext = result.hasMore;
        // The cursor is updated only while more pages exist. On the last page it keeps its old
        // value, and pull-up is then turned off.
        if (hasNext) {
            nextCursor = result.extra;
        }

        if (refresh) {
            getAdapter().replaceItems(result.items);
        } else {
            getAdapter().appendItems(result.items);
        }
        // Status 0 stands for success, so an empty successful result still reaches
        // updateEmptyStateView with the result's message.
        updatePullMode(0, result.message);

        for (FragmentHeader header : fragmentHeaderList) {
            header.onDataLoaded(refresh, result);
        }
    }

    protected void onReqItemListFailed(boolean refresh, int status, String desc) {
        // A failure keeps the existing items, and updatePullMode uses the previous hasNext.
        adapterView.stopDSRefreshing();
        updatePullMode(status, desc);

        for (FragmentHeader header : fragmentHeaderList) {
            header.onLoadFailed(refresh, status, desc);
        }
    }

    protected void updatePullMode(int status, String desc) {
        // Example: an empty list turns both pulls off and shows the empty state. A non-empty list
        // with hasNext false allows pull-down only, and with hasNext true both pulls are on.
        if (getAdapter().hasNoItems()) {
            adapterView.enableDSPullDown(false);
            adapterView.enableDSPullUp(false);
            updateEmptyStateView(status, desc);
        } else {
            adapterView.enableDSPullDown(true);
            adapterView.enableDSPullUp(hasNext);
        }
    }

    /**
     * Hook for subclasses. status is 0 after a successful but empty load, and the failure status
     * otherwise.
     */
    protected void updateEmptyStateView(int status, String desc) {
    }

    public Bundle getExtras() {
        return extras;
    }
}
