/*
 * Builds a tabbed news page whose tab set comes from a JSON config rather than from code. After
 * the content view is created, it injects views, creates the page helper, builds the title and an
 * empty tab strip, then runs loadTabs. loadTabs reads a cached config file on an IO thread, falls
 * back to a bundled asset if the cache is missing or unreadable, and once a config has been
 * delivered, downloads a fresh copy to the cache for the next load. On the main thread the parsed
 * configs are mapped to tabs using the subclass's channel id, or an error state with a retry
 * action is shown. Tab-switch callbacks from ZoneManager are forwarded to the current list
 * fragment.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.dalderel.nuwa.ex.util.AssetUtils;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.base.BaseApp;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.httpprotocol.GsonParser;
import com.tencent.common.httpprotocol.ListResult;
import com.tencent.common.log.TLog;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.alg.util.FileUtils;
import com.tencent.qt.alg.util.ResCloser;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFItemListFragment;
import com.tencent.qt.sns.activity.base.CFPageHelper;
import com.tencent.qt.sns.activity.info.ex.framework.ToTopGameBaseInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabFragment;
import com.tencent.qt.sns.activity.info.ex.tabcfg.TabCfg;
import com.tencent.qt.sns.utils.CDirectoryUtil;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.qt.sns.zone.ZoneManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class CFInfoViewPagerFragment extends TabFragment implements ZoneManager.TabSwitchListener {
    protected TitleView titleView;
    protected NewsScrollPageIndicator tabIndicator;

    protected ViewPager newsPager;
    /**
     * Filled by InjectUtil in onContentViewCreated and null before that, so the loading and error
     * helpers must not run earlier.
     */
    @InjectView(R.id.main_empty_container_view) private View emptyContainer;
    protected CFTabHelper tabHelper = new CFTabHelper();
    /**
     * Created from the content view in onContentViewCreated; it draws the loading and empty states
     * inside emptyContainer.
     */
    protected CFItemListFragment.PageHelper pageHelper;

    protected int getTabLayoutId() {
        return R.layout.layout_news_tab;
    }

    protected void onPrepareTitle() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_layout_ex_coordinatelayout;
    }

    /**
     * Derived from the data URL's hashCode, so the name can be negative, such as "-12345.json".
     * URLs with equal hashes share one cache file.
     */
    @NonNull
    protected String getCacheFileName() {
        return getDataUrl().hashCode() + ".json";
    }

    /**
     * The order matters: injection provides emptyContainer for the loading state, initTitle sets
     * appBarLayout before the page listener can use it, and initTabs creates tabIndicator before
     * loadTabs ends in setTabConfigs. Nothing happens for a null content view.
     */
    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);

        if (contentView != null) {
            InjectUtil.inject(this, contentView);
            pageHelper = new CFPageHelper(contentView);
            initTitle(contentView);
            initTabs(contentView);
            loadTabs();
        }
    }


    /**
     * Applies the shared no-divider style, then the onPrepareTitle hook, then adds the left
     * navigation button, so a subclass hook runs before that button exists.
     */
    private void initTitle(@NonNull View view) {
        titleView = new TitleView((ViewGroup) view.findViewById(R.id.nav_bar));
        titleView.setBarTitle(getTitle());
        titleView.hideLeftButton();
        TitleBgUtil.applyNoDividerTitleStyle(titleView);
        onPrepareTitle();
        TitleBgUtil.addLeftNavButton(titleView, getContext());

        // Looked up here and used by the pager listener in initTabs to expand the header on page
        // changes.
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);

    }


    protected abstract String getTitle();

    public void setTransparentBackground(View view) {
        if (view != null) {
            try {
                view.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                TLog.e("CFGameBaseInfoViewPagerFragment", e.getMessage());
            }
        }
    }

    protected AppBarLayout appBarLayout;

    /**
     * Attaches the helper, then installs an empty config list so the pager starts with no tabs and
     * a hidden strip until loadTabs delivers real configs.
     */
    protected void initTabs(View view) {
        if (getActivity() == null) {
            return;
        }

        tabIndicator = (NewsScrollPageIndicator) view.findViewById(R.id.tab_container_view);
        setTransparentBackground(tabIndicator);

        newsPager = (ViewPager) view.findViewById(R.id.news_pager);
        this.tabHelper.attachTo(tabIndicator, newsPager, getChildFragmentManager());
        newsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page selection re-expands the collapsible app bar with animation, so a
                // header scrolled away on one tab reappears on the next.
                appBarLayout.setExpanded(true, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setTabConfigs(new ArrayList<TabCfg>());
    }


    private void showLoading() {
        emptyContainer.setVisibility(View.VISIBLE);
        pageHelper.showLoading();
    }

    /**
     * The retry action reruns the whole loadTabs pipeline, starting again from the cache.
     */
    private void showError(int errorCode, String errorMsg) {
        emptyContainer.setVisibility(View.VISIBLE);
        pageHelper.showEmptyStateWithAction(errorCode, errorMsg, new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                loadTabs();
            }
        });
    }

    private void hideEmptyContainer() {
        emptyContainer.setVisibility(View.GONE);
    }

    /**
     * The TabCfg type adapter factory is registered so each entry can be parsed into the right
     * config form; the result carries an error code, a message and the data list.
     */
    private static ListResult<TabCfg> parseTabConfig(String jsonStr) {
        GsonParser<ListResult<TabCfg>> parser = new GsonParser<>(
                new TypeToken<ListResult<TabCfg>>(){}.getType(),
                GsonParser.newGsonBuilder().registerTypeAdapterFactory(TabCfg.buildTypeAdapterFactory()));

        return parser.parse(jsonStr);
    }

    /**
     * Shows loading first, and every path ends in either hideEmptyContainer or showError.
     */
    private void loadTabs() {
        showLoading();

        final String cacheFileName = getCacheFileName();
        final String dataUrl = getDataUrl();

        // Read the cached config first, fall back to the bundled asset, then refresh the cache
        readCache(cacheFileName).subscribeOn(Schedulers.io())
                .map(new Function<String, ListResult<TabCfg>>() {
                    @Override
                    public ListResult<TabCfg> apply(@io.reactivex.annotations.NonNull String s) {
                        ListResult<TabCfg> result = parseTabConfig(s);
                        return result;
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends ListResult<TabCfg>>>() {
                    @Override
                    public ObservableSource<? extends ListResult<TabCfg>> apply(@io.reactivex.annotations.NonNull Throwable throwable) {
                        // Any error before this point, such as a missing file, a read failure or a
                        // parse exception, switches to the bundled asset named by getAssetName. It
                        // is read and parsed on the thread where the error arose.
                        return Observable.just(getAssetName())
                                .map(new Function<String, String>() {
                                    @Override
                                    public String apply(@io.reactivex.annotations.NonNull String s) {
                                        return AssetUtils.readAssetAsString(s, BaseApp.getInstance());
                                    }
                                })
                                .map(new Function<String, ListResult<TabCfg>>() {
                                    @Override
                                    public ListResult<TabCfg> apply(@io.reactivex.annotations.NonNull String s) {
                                        ListResult<TabCfg> result = parseTabConfig(s);
                                        return result;
                                    }
                                });
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs only after the cache or asset source completes, so the download
                        // refreshes the file for the next load, not this one. If both sources
                        // fail, no download starts.
                        downloadCache(dataUrl, cacheFileName);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ListResult<TabCfg>>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull ListResult<TabCfg> listResult) {
                        // Results that arrive after the host activity is gone are dropped without
                        // touching the views.
                        if (!isActivityGone()) {
                            if (listResult.getErrorCode() == 0) {
                                List<TabCfg> configs = listResult.getData();
                                // A successful result with no configs is treated as an error with
                                // code 0 and no message.
                                if (configs.isEmpty()) {
                                    showError(0, null);
                                } else {
                                    hideEmptyContainer();
                                    setTabConfigs(configs);
                                }
                            } else {
                                showError(listResult.getErrorCode(), listResult.getErrorMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {
                        // Reached when the asset fallback also fails; the error screen then offers
                        // a retry.
                        TLog.printStackTrace(throwable);
                        if (!isActivityGone()) {
                            showError(0, null);
                        }
                    }
                });
    }

    @NonNull
    protected abstract String getAssetName();

    @NonNull
    protected abstract String getDataUrl();

    /**
     * Every cache file lives directly in the shared cacheDir, named by getCacheFileName.
     */
    private static File getCacheFile(String file) {
        return new File(CDirectoryUtil.cacheDir, file);
    }

    /**
     * Emits the whole file as one UTF-8 string, then completes. A missing file or an IOException
     * becomes an error, which loadTabs handles by falling back to the asset.
     */
    private Observable<String> readCache(@NonNull final String fileName) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<String> emitter){
                File file = getCacheFile(fileName);
                if (!file.exists()) {
                    emitter.onError(new Throwable(String.format("file=%s does not exist", fileName)));
                } else {
                    try {
                        byte[] data = FileUtils.readBytes(file);
                        String cache = new String(data, "utf-8");
                        emitter.onNext(cache);
                        emitter.onComplete();
                    } catch (IOException e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Writes the downloaded body over the cache file only when the result is SUCCESS and the data
     * is non-null. Any write failure is logged, and the stream is closed in every case.
     */
    private void downloadCache(@NonNull String dataUrl, final String fileName) {
        Downloader.Callback callback = new Downloader.Callback<String>() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onProgress(String tag, float ratio) {

            }

            @Override
            public void onFinish(String tag, Downloader.ResultCode code, String data) {
                if (code != null && code == Downloader.ResultCode.SUCCESS && data != null) {
                    BufferedOutputStream stream = null;
                    try {
                        // FileOutputStream truncates the existing file on opening, so the new body
                        // replaces the old cache rather than being appended.
                        stream = new BufferedOutputStream(new FileOutputStream(getCacheFile(fileName)));
                        byte[] dataBytes = data.getBytes("utf-8");
                        stream.write(dataBytes);
                    } catch (Exception e) {
                        TLog.printStackTrace(e);
                    } finally {
                        ResCloser.close(stream);
                    }
                }
            }
        };

        Downloader downloader = Downloader.Factory.create(dataUrl, false, false);
        downloader.download(callback);
    }

    /**
     * Maps each config to a tab through createTab with the subclass channel id, hands the tabs to
     * the helper with this fragment's tab layout and binding, and shows the strip only for two or
     * more tabs.
     */
    protected void setTabConfigs(List<TabCfg> configs) {
        List<Tab> tabs = FPUtils.map(configs, new FPUtils.MapOp<TabCfg, Tab>() {
            @Override
            public Tab apply(TabCfg cfg) {
                return cfg.createTab(getChannelId());
            }
        });

        tabHelper.setTabs(tabs, new NewsScrollPageIndicator.TabViewBuilder() {
            @Override
            public int getLayoutId() {
                return getTabLayoutId();
            }

            @Override
            public void bindTab(View tabV, int position) {
                CFInfoViewPagerFragment.this.bindTabView(tabV, position);
            }
        });

        boolean showTabs = tabs != null && tabs.size() >= 2;
        tabIndicator.setVisibility(showTabs ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the helper's current tabs, which change each time setTabConfigs runs.
     */
    @NonNull
    protected List<Tab> getTabs() {
        return tabHelper.getTabs();
    }

    @Override
    public void onTabBegin(Activity lastTabContainerActivity) {
        TLog.debug(instanceTag, "onSwitchIn");
        // Only the current tab is notified, and only when it is a ToTopGameBaseInfoListFragment.
        // It gets onTabBegin when it is not already visible (isVisibleToUser() false).
        Fragment fragment = tabHelper.getFragment(tabHelper.getCurrentTab());
        if (fragment != null && fragment instanceof ToTopGameBaseInfoListFragment) {
            ToTopGameBaseInfoListFragment listFragment = (ToTopGameBaseInfoListFragment) fragment;
            if (!listFragment.isVisibleToUser()) {
                listFragment.onTabBegin(lastTabContainerActivity);
            }
        }
    }

    @Override
    public void onTabEnd(Activity lastTabContainerActivity) {
        TLog.debug(instanceTag, "onSwitchOut");
        Fragment fragment = tabHelper.getFragment(tabHelper.getCurrentTab());
        if (fragment != null && fragment instanceof ToTopGameBaseInfoListFragment) {
            ToTopGameBaseInfoListFragment listFragment = (ToTopGameBaseInfoListFragment) fragment;
            // Here onTabEnd is forwarded only when the fragment is visible (isVisibleToUser() true).
            if (listFragment.isVisibleToUser()) {
                listFragment.onTabEnd(lastTabContainerActivity);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    protected abstract void bindTabView(View tabV, int position);

    /**
     * Passed to every TabCfg.createTab call when tabs are built.
     */
    protected abstract int getChannelId();

}
