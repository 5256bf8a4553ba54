/*
 * Drives a lazily loaded tab that shows a paged, pull-to-refresh feed of info items for one game
 * and a set of channels. A static createArguments writes the feed configuration, and onCreate
 * reads it back through parseArgs into fields. When the tab content loads, the subclass layout is
 * inflated and the list is set up. Any search bar, header or slide view is handed to onViewReady
 * before the first page is requested. Each request builds a fresh proxy from the configured class.
 * Its result replaces or appends adapter items, and the returned cursor and hasMore flag set the
 * next pull-up offset and which pull directions are enabled.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.LazyTabFragment;
import com.tencent.qt.sns.activity.info.ex.framework.loader.GetInfoItemListProxy;
import com.tencent.qt.sns.activity.info.ex.framework.loader.GetInfoItemListProxyFactory;
import com.tencent.qt.sns.activity.info.ex.framework.loader.SearchInfoItemListProxy;
import com.tencent.qt.sns.activity.info.ex.framework.util.InfoReportHelper;
import com.tencent.qt.sns.activity.info.ex.framework.util.StickyLayout;
import com.tencent.qt.sns.activity.info.views.PageHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class GameBaseInfoFragment<T extends AbsListView> extends LazyTabFragment
        implements HeaderFooterSupported, StickyLayout.IStickyContent {

    protected int gameId;
    /**
     * Replaced by the list stored in the arguments when one is present; otherwise it stays empty
     * and is still passed to every proxy.
     */
    protected List<String> channels = new ArrayList<>();
    protected Class<? extends GetInfoItemListProxy> getInfoItemListProxyClass;
    protected Class<? extends SearchInfoItemListProxy> searchInfoItemListProxyClass;
    protected Class<? extends SlideViewHolder> slideViewHolderClass;
    protected Bundle extra;

    protected PullToRefreshAdapterViewBase<T> listView;
    private View searchBarView;
    protected EmptyView emptyView;
    protected BaseInfoAdapter adapter;
    protected InfoItemModifyer itemModifier;
    protected InfoItemBuilder infoItemBuilder;
    protected SlideViewHolder slideViewHolder;

    /**
     * Set from each successful response and read later by a posted runnable to choose between
     * pull-from-start only and both directions.
     */
    protected boolean hasMore;
    /**
     * Cursor from the last successful page. A pull-up request sends it as the offset, while a
     * refresh from the beginning always sends 0.
     */
    protected int nextOffset;

    /**
     * Produces for example "info|GameBaseInfoListFragment", so each subclass logs under its own
     * tag.
     */
    protected String getLogTag() {
        return String.format("%s|%s", "info", getClass().getSimpleName());
    }

    /**
     * Prefixes the message with the game id and channel list; game 3 with channels [a, b] gives
     * "[3|[a, b]] message".
     */
    protected void logDebug(String message) {
        TLog.d(getLogTag(), String.format("[%s|%s] %s", gameId, channels, message));
    }

    protected void logInfo(String message) {
        TLog.i(getLogTag(), String.format("[%s|%s] %s", gameId, channels, message));
    }

    /**
     * Writes the feed configuration under the keys that parseArgs reads back, so the two
     * must change together. A null channel list is stored as empty. The list is copied into a new
     * ArrayList, so later changes by the caller do not reach the bundle. Returns null if building
     * the bundle throws.
     */
    public static Bundle createArguments(int gameId, List<String> channels,
                                         InfoItemBuilder infoItemBuilder,
                                         Class<? extends GetInfoItemListProxy> getInfoItemListProxyClass,
                                         Class<? extends SearchInfoItemListProxy> searchInfoItemListProxyClass,
                                         Class<? extends SlideViewHolder> slideViewHolderClass,
                                         Bundle extra) {
        try {
            if (channels == null) {
                channels = new ArrayList<>();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("gameId", gameId);
            bundle.putStringArrayList("channels", new ArrayList<>(channels));
            bundle.putParcelable("infoItemBuilder", infoItemBuilder);
            bundle.putSerializable("getInfoItemListProxyClazz", getInfoItemListProxyClass);
            bundle.putSerializable("searchInfoItemListProxyClazz", searchInfoItemListProxyClass);
            bundle.putSerializable("slideViewHolderClazz", slideViewHolderClass);
            bundle.putBundle("extra", extra);

            return bundle;
        } catch (Exception err) {
            err.printStackTrace();
        }
        return null;
    }

    /**
     * Stores both URLs in a new extra bundle and picks the list proxy class from the url through
     * the factory. A search proxy class is set only when searchUrl is non-empty, and that class
     * being non-null is what later makes setupListView add the search bar.
     */
    public static Bundle createArguments(int gameId, List<String> channels,
                                         InfoItemBuilder infoItemBuilder,
                                         Class<? extends SlideViewHolder> slideViewHolderClass,
                                         String url, String searchUrl) {
        Bundle extra = new Bundle();
        GetInfoItemListProxy.UrlBuilder.setUrl(extra, url);
        SearchInfoItemListProxy.UrlBuilder.withSearchUrl(extra, searchUrl);
        return createArguments(gameId, channels, infoItemBuilder,
                GetInfoItemListProxyFactory.getProxyClass(url),
                TextUtils.isEmpty(searchUrl) ? null : SearchInfoItemListProxy.class,
                slideViewHolderClass, extra);
    }

    public static Bundle createArguments(int gameId, List<String> channels,
                                         InfoItemBuilder infoItemBuilder,
                                         Class<? extends SlideViewHolder> slideViewHolderClass,
                                         String url) {
        // Passes a null search URL, so there is no search proxy class and no search bar.
        return createArguments(gameId, channels, infoItemBuilder, slideViewHolderClass, url, null);
    }

    public static Bundle createArguments(int gameId, List<String> channels,
                                         InfoItemBuilder infoItemBuilder,
                                         String url) {
        // Uses the base SlideViewHolder class, so a slide view is still created for the list.
        return createArguments(gameId, channels, infoItemBuilder, SlideViewHolder.class, url);
    }

    /**
     * Reads back the keys written by createArguments. Any exception, including a null arguments
     * bundle, is printed and swallowed, and every field not yet read keeps its default. The three
     * class values are unchecked casts of serialized Class objects.
     */
    protected void parseArgs() {
        try {
            // 解析参数
            Bundle bundle = getArguments();
            /*
             * 游戏id
             */
            gameId = bundle.getInt("gameId", 0);
            /*
             * 资讯类别
             */
            ArrayList<String> catList = bundle.getStringArrayList("channels");
            if (catList != null) {
                channels = catList;
            }
            /**
             * 资讯解析器
             */
            infoItemBuilder = bundle.getParcelable("infoItemBuilder");
            /**
             * 获取资讯列表的协议代理
             */
            getInfoItemListProxyClass = (Class<? extends GetInfoItemListProxy>) bundle.getSerializable("getInfoItemListProxyClazz");
            /**
             * 搜索资讯列表的协议代理
             */
            searchInfoItemListProxyClass = (Class<? extends SearchInfoItemListProxy>) bundle.getSerializable(
                    "searchInfoItemListProxyClazz");
            /**
             * 顶部视图的构造
             */
            slideViewHolderClass = (Class<? extends SlideViewHolder>) bundle.getSerializable("slideViewHolderClazz");
            /**
             * 其他额外信息
             */
            extra = bundle.getBundle("extra");
            logInfo(String.format("[parseArgs] gameId=%s, channels=%s, itemBuilder=%s, getProxyClazz=%s," +
                            " searchProxyClazz=%s, slideViewHolderClazz=%s, extra=%s",
                    gameId, channels, infoItemBuilder,
                    getInfoItemListProxyClass, searchInfoItemListProxyClass,
                    slideViewHolderClass, extra));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed here, before onContentLoaded, because list setup and the first
        // request read these fields.
        parseArgs();
    }

    protected abstract int getLayoutId();

    @Override
    protected void onContentLoaded(View root) {
        View content = inflateStub(getLayoutId());
        setupListView(content);
        PageHelper.showLoading(content);
        requestItems(true);
    }

    /**
     * 空视图
     */
    protected EmptyView createEmptyView() {
        // Built on the application context. A subclass may return null for no empty view, which
        // setupListView checks.
        return new EmptyView(BaseApp.getInstance(), "这里啥都没有，先去别的地方逛逛呗！");
    }

    /**
     * 初始化列表视图
     */
    protected void setupListView(View content) {
        // Nothing is set up if inflation gave no view or the activity has gone; listView and
        // adapter then stay null.
        if (content == null || isActivityGone()) {
            return;
        }
        listView = (PullToRefreshAdapterViewBase<T>) content.findViewById(R.id.list_view);
        // Only pull-down is enabled until a response reports that more pages exist.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowIndicator(false);
        // 空视图
        emptyView = createEmptyView();
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        // 搜索资讯入口
        if (searchInfoItemListProxyClass != null) {
            addSearchBar();
        }
        // 设置头部view
        onSetupHeader();
        // 滑动视图
        if (slideViewHolderClass != null) {
            setupSlideViewHolder();
        }

        onSetupListView();

        // Pull-down restarts from offset 0 and pull-up continues from nextOffset; each then calls
        // its subclass hook after the request is started.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<T>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<T> refreshView) {
                logDebug("[onPullDownToRefresh]");
                requestItems(true);
                onPullDownRefresh(refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<T> refreshView) {
                logDebug("[onPullUpToRefresh]");
                requestItems(false);
                onPullUpRefresh(refreshView);
            }
        });
        // 创建adapter
        adapter = new BaseInfoAdapter(getContext(), infoItemBuilder.getViewTypeCount());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isActivityGone()) {
                    return;
                }
                // The subclass decides how a position maps to an item. Only BaseInfoItem results
                // are reported to both click helpers and then handle the click themselves.
                Object itemObj = onAdapterItemClick(parent, view, position, id);
                if (itemObj instanceof BaseInfoItem) {
                    BaseInfoItem item = ((BaseInfoItem) itemObj);
                    logDebug(String.format("[onItemClick] item=%s", item));
                    InfoItemClickNumReportHelper.reportClick(item.getLabel(), gameId);
                    InfoReportHelper.reportInfoClick(gameId, channels,
                            item.getTitle(), item.getType(), item.getReportUrl(), item.getDescription());
                    item.onClick(getContext());
                }
            }
        });
        // Returns true whenever the activity is present, so the long press is consumed even if the
        // position maps to no item, and no normal click follows it.
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (isActivityGone()) {
                    return false;
                }
                Object itemObj = onAdapterItemClick(parent, view, position, id);
                if (itemObj instanceof BaseInfoItem) {
                    BaseInfoItem item = ((BaseInfoItem) itemObj);
                    logDebug(String.format("[onItemClick] item=%s", item));
                    InfoItemClickNumReportHelper.reportClick(item.getLabel(), gameId);
                    InfoReportHelper.reportInfoClick(gameId, channels,
                            item.getTitle(), item.getType(), item.getReportUrl(), item.getDescription());
                    item.onViewAttached(getContext(), position);
                }
                return true;
            }
        });
        listView.setAdapter(adapter);
    }

    protected void onPullDownRefresh(PullToRefreshBase<T> refreshView) {

    }

    protected void onPullUpRefresh(PullToRefreshBase<T> refreshView) {

    }

    /**
     * Same effect as a pull-down without the gesture. The hook receives listView, which is still
     * null if setupListView did not run.
     */
    public void refresh() {
        requestItems(true);
        onPullDownRefresh(listView);
    }

    public BaseInfoAdapter getAdapter() {
        return adapter;
    }

    public void setItemModifier(InfoItemModifyer itemModifier) {
        this.itemModifier = itemModifier;
    }

    /**
     * Runs the modifier again over the items already in the adapter, changing them in place, then
     * redraws. Newly loaded pages get it through applyItemModifier instead.
     */
    public void reapplyItemModifier() {
        if (itemModifier == null || adapter == null) {
            return;
        }
        List<BaseInfoItem> items = adapter.getItems();
        if (items != null) {
            for (BaseInfoItem item : items) {
                itemModifier.modify(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called on each page before it reaches the adapter, so the modifier changes items in place
     * and needs no redraw of its own.
     */
    protected void applyItemModifier(List<BaseInfoItem> items) {
        if (itemModifier == null || items == null) {
            return;
        }
        for (BaseInfoItem item : items) {
            itemModifier.modify(item);
        }
    }

    // 添加搜索资讯栏
    protected void addSearchBar() {
        // Skipped when detached; searchBarView then stays null and no bar is added.
        if (getContext() == null) {
            return;
        }
        // Inflated against the refreshable view without attaching it, so it gets that parent's
        // layout params and is attached only by onViewReady.
        searchBarView = LayoutInflater.from(getContext()).inflate(R.layout.layout_base_info_search_bar,
                listView.getRefreshableView(), false);
        searchBarView.findViewById(R.id.search_bar_container_view).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                if (isActivityGone()) {
                    return;
                }
                logDebug("[onClickSearchBar]");
            }
        });
        onViewReady(searchBarView);
    }

    /**
     * Needs an accessible no-argument constructor. Any instantiation failure is printed and yields
     * null, which leaves the list without a slide view and makes bindSlideItems do nothing.
     */
    private SlideViewHolder createSlideViewHolder() {
        if (slideViewHolderClass == null) {
            return null;
        }
        try {
            return slideViewHolderClass.newInstance();
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 默认头部内容为空;子类若有需求可重写此方法添加头部内容
     */
    protected void onSetupHeader() {
    }

    /**
     * 子类可重写此方法，在列表视图初始化时做额外设置
     */
    protected void onSetupListView() {

    }

    protected void setupSlideViewHolder() {
        if (isActivityGone()) {
            return;
        }
        slideViewHolder = createSlideViewHolder();
        if (slideViewHolder != null) {
            // The view is handed to onViewReady only if the holder produced one.
            View view = slideViewHolder.createView(getContext(), listView.getRefreshableView());
            if (view != null) {
                onViewReady(view);
            }
        }
    }

    /**
     * Called only for a first page; the holder receives the slide list and the channel titles
     * together.
     */
    protected void bindSlideItems(List<BaseInfoItem> items) {
        if (slideViewHolder != null) {
            slideViewHolder.bindItems(items);
            slideViewHolder.setTitles(channels);
        }
    }

    /**
     * The same proxy class is instantiated for every request. Callbacks are dropped once the
     * activity is gone, so the list is not touched after it leaves. If no proxy could be made, no
     * callback comes and the loading and refresh state stay as they are.
     */
    protected void requestItems(final boolean fromBeginning) {
        logInfo(String.format("[requestInfoItemList] fromBeginning=%s", fromBeginning));
        if (isActivityGone()) {
            return;
        }
        GetInfoItemListProxy<GetInfoItemListProxy.Param> proxy =
                createProxy(gameId, channels);
        if (proxy != null) {
            proxy.request(new GetInfoItemListProxy.Param(fromBeginning ? 0 : nextOffset, extra), infoItemBuilder,
                    new GetInfoItemListProxy.ProtocolCallback<GetInfoItemListProxy.Param>() {
                        @Override
                        public void onSuccess(GetInfoItemListProxy.Param param) {
                            if (isActivityGone()) {
                                return;
                            }
                            onItemsLoaded(fromBeginning, param);
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            if (isActivityGone()) {
                                return;
                            }
                            onRequestFailed(fromBeginning);
                        }
                    });
        }
    }

    /**
     * The new proxy gets the game id as its type and the channels as its categories; instantiation
     * failures are printed and return null.
     */
    protected GetInfoItemListProxy<GetInfoItemListProxy.Param> createProxy(int gameId, List<String> channels) {
        try {
            GetInfoItemListProxy<GetInfoItemListProxy.Param> proxy = getInfoItemListProxyClass.newInstance();
            proxy.setType(gameId);
            proxy.setCategories(channels);
            return proxy;
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: a first page returning nextCursor 20 and hasMore true replaces the adapter items,
     * binds the slide list and switches to both pull directions. The next pull-up then sends
     * offset 20 and appends its items. The slide list is used only on a first page.
     */
    protected void onItemsLoaded(boolean fromBeginning, GetInfoItemListProxy.Param param) {
        PageHelper.hideLoading(getView());
        listView.onRefreshComplete();
        hasMore = param.hasMore;
        nextOffset = param.nextCursor;
        if (fromBeginning) {
            applyItemModifier(param.itemList);
            adapter.setItems(param.itemList);
            bindSlideItems(param.slideList);
        } else {
            applyItemModifier(param.itemList);
            adapter.addItems(param.itemList);
        }
        // The mode change goes to a new Handler on the calling thread's looper, so it runs after
        // this callback returns; hasMore is read only when the runnable runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (hasMore) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }

    /**
     * Loaded items and cursor are kept as they were. Both pull directions are enabled so either
     * gesture can start a new request; fromBeginning is not used here.
     */
    protected void onRequestFailed(boolean fromBeginning) {
        PageHelper.hideLoading(getView());
        listView.onRefreshComplete();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

}
