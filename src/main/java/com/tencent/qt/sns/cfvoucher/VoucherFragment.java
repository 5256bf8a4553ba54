/*
 * Shows a pull-to-refresh list whose rows are four prebuilt views: user summary, events, and two
 * weapon lists. setupListView creates the rows, keeps the list hidden and registers the weapon
 * callback. loadData(true) then requests the balance, the first voucher page, the news and
 * new-goods notices. A pull-down calls loadData(false), which only refreshes the balance. Network
 * callbacks are posted to the main thread before they touch views, and an empty news result
 * removes the event row and shifts viewPositions. A tip view supplied by the host fades while the
 * weapon row scrolls up and hides once that row passes tipMarginPx above the top.
 */
package com.tencent.qt.sns.cfvoucher;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CFPullToRefreshListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.NetWorkHelper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonListLoader;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemActivity;
import com.tencent.qt.sns.cfvoucher.proto.GetCFBProto;
import com.tencent.qt.sns.cfvoucher.proto.VoucherTaskProxy;
import com.tencent.qt.sns.cfvoucher.proto.VoucherWeaponProxy;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.delegate.AbsListViewDelegate;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.fragment.BaseViewPagerFragment;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherFragment extends BaseViewPagerFragment
{
    VoucherTaskProxy taskProxy = new VoucherTaskProxy();
    /**
     * Delivers weapon lists only through weaponCallback, which requestWeapons attaches;
     * loadVoucherList is called from loadData(true).
     */
    VoucherWeaponProxy weaponProxy = new VoucherWeaponProxy();
    /**
     * Used by interceptTouch to decide whether the inner list, not the outer container, owns the
     * current drag.
     */
    private AbsListViewDelegate scrollDelegate = new AbsListViewDelegate();
    @InjectView(viewId = R.id.pull_refresh_scrollview)
    private CFPullToRefreshListView listView;

    /**
     * Row order of the adapter; index i here is row i of the list.
     */
    List<View> viewList = new ArrayList<>();
    /**
     * Maps each row view to its row index so scrollToWeapon can find the weapon row; loadNews
     * keeps it in step with viewList when the event row is dropped.
     */
    Map<View, Integer> viewPositions = new HashMap<>();

    VoucherPageAdapter pageAdapter = new VoucherPageAdapter();

    /**
     * The row views exist only after setupListView runs initViewList, so code that may run
     * earlier, such as onResume, checks them for null.
     */
    VoucherUserView userView;
    VoucherEventView eventView;
    VoucherWeaponView weaponView;
    VoucherWeaponView propView;

    /**
     * Must be set through setGameProfile before loadData; without it no balance request is sent
     * and refreshUser does nothing.
     */
    AccountRole.GameProfile gameProfile;
    private VoucherFragmentCallback callback;
    /**
     * Supplied by the host through setTipView; showTip and hideTip use it without a null check, so
     * it must be set before a new-goods notice can arrive.
     */
    private View tipView;

    public void setCallback(VoucherFragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean interceptTouch(MotionEvent ev)
    {
        // Asks the delegate whether the ListView inside the pull-to-refresh wrapper is being
        // dragged by this event.
        return scrollDelegate.isViewBeingDragged(ev, listView.getRefreshableView());
    }

    @Override
    protected void injectViews(View view)
    {
        InjectUtil.injectViews(this, view);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_voucher;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Re-renders the event items each time the page returns to the foreground; null before the
        // rows are built.
        if(eventView != null) eventView.refreshItemViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if(callback != null)
        {
            // Lets the host know the view exists, so host calls that reach listView or the row
            // views can follow.
            callback.onFragmentViewCreated();
        }
    }

    @Override
    protected void setupListView()
    {
        super.setupListView();

        // Only pull-down is enabled, which is why the pull-up handler below is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("加载中...");
        startLabels.setPullLabel("向下拉刷新");
        startLabels.setReleaseLabel("释放刷新");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down passes false, so it refreshes the balance only and does not reload
                // weapons, news or notices.
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // The list stays hidden until loadData calls showState with error false.
        listView.setVisibility(View.GONE);
        initViewList();
        // This only attaches the callback; weapons are requested in loadData(true).
        requestWeapons();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fading only applies while the tip is showing.
                if(weaponView == null || tipView == null || tipView.getVisibility() != View.VISIBLE) return;

                Rect hit = new Rect();
                // The hit rect is relative to the list, so top drops as the user scrolls the
                // weapon row upward and goes negative once it is partly off screen.
                weaponView.getHitRect(hit);

                if(hit.top > 0 && hit.top + tipMarginPx > 0) {
                    // The first positive top seen becomes the reference for full opacity;
                    // headerOffset is never reset afterwards.
                    if(headerOffset == 0) {
                        headerOffset = hit.top;
                    }

                    // Alpha is the current top over headerOffset plus margin. For example, with
                    // headerOffset 600 and tipMarginPx 27, a top of 300 gives 300 / 627, about
                    // 0.48.
                    float alpha = ((float)hit.top / (float)(headerOffset + tipMarginPx)) * 1.0f;
                    updateTipAlpha(alpha);
                }

                // The tip is hidden once the row's top is at least one margin above the list, for
                // example top -27 with tipMarginPx 27.
                boolean tipGone = hit.top <= -tipMarginPx;

                if(tipGone) {
                    hideTip();
                    TLog.log("VoucherFragment", "dismissNewTips, HitRect of Weapon: top:" + hit.top + ", bottom:" + hit.bottom);
                }
            }
        });
    }

    /**
     * Builds the rows in fixed order 0 to 3 and gives both lists to the adapter. weaponView shows
     * the first weapon type and propView the second.
     */
    private void initViewList() {
        userView = new VoucherUserView(getActivity());
        eventView = new VoucherEventView(getActivity());
        weaponView = new VoucherWeaponView(getActivity());
        weaponView.setType(VoucherConstants.weaponTypeFirst);
        propView = new VoucherWeaponView(getActivity());
        propView.setType(VoucherConstants.weaponTypeSecond);

        viewList.add(userView);
        viewPositions.put(userView, 0);

        viewList.add(eventView);
        viewPositions.put(eventView, 1);

        viewList.add(weaponView);
        viewPositions.put(weaponView, 2);

        viewList.add(propView);
        viewPositions.put(propView, 3);

        pageAdapter.setViews(viewList);
        listView.setAdapter(pageAdapter);
    }

    private void requestWeapons() {
        weaponProxy.setCallback(weaponCallback);
    }

    /**
     * Results may arrive off the main thread, so each handler posts its view updates through
     * runOnMainThread.
     */
    VoucherWeaponProxy.VoucherWeaponCallback weaponCallback = new VoucherWeaponProxy.VoucherWeaponCallback() {
        @Override
        public void onVouchersLoaded(final List<VoucherWeapon> typeOneWeapons, final List<VoucherWeapon> typeTwoWeapons) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty list shows that list's empty state instead of data; each
                    // type is handled on its own.
                    if(typeOneWeapons == null || typeOneWeapons.size() == 0)
                        weaponView.showEmptyState(true, "暂时没有该类型道具");
                    else
                        weaponView.setData(typeOneWeapons);
                    if(typeTwoWeapons == null || typeTwoWeapons.size() == 0)
                        propView.showEmptyState(true, "暂时没有该类型道具");
                    else
                        propView.setData(typeTwoWeapons);

                    // Rows are the same view objects, so notifying makes the list redraw them
                    // after their contents change.
                    pageAdapter.notifyDataSetChanged();
                }
            });
        }

        // Paged results are not used by this page.
        @Override
        public void onPageLoaded(final List<VoucherWeapon> items, boolean hasNext) {
        }

        @Override
        public void onError() {
            // An error puts both weapon lists into their empty state.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    weaponView.showEmptyState(true, "暂时没有该类型道具");
                    propView.showEmptyState(true, "暂时没有该类型道具");
                }
            });
        }
    };

    /**
     * Offline, it stops the refresh spinner and shows an error with a retry button that calls
     * loadData(true), since fromCallback is false. Online, it shows the list and requests the
     * balance. If no balance request went out, it ends the refresh at once so the spinner cannot
     * hang. Each call with first true also registers another new-goods listener.
     */
    public void loadData(boolean first) {
        if(!NetWorkHelper.isNetworkAvailable(CFContext.getContext())) {
            finishRefresh();
            showState(false, true, true, "网络异常,请稍后重试");
        } else {
            showState(false, false, false, "");

            if(!requestUserProfile()) finishRefresh();
            if(first) {
                weaponProxy.loadVoucherList(VoucherConstants.voucherTypeTask, VoucherConstants.defaultPageSize, true);
                loadNews();
                listenNewGoods();
            }
        }
    }

    private void finishRefresh() {
        if(listView != null) listView.onRefreshComplete();
    }

    /**
     * Returns false without a profile, otherwise whatever request returns. Success and failure
     * both end the refresh, and failure shows a balance of 0.
     */
    public boolean requestUserProfile() {
        if(gameProfile == null) return false;

        GetCFBProto.Param param = new GetCFBProto.Param(AuthorizeSession.getInstance().getSessionId(),
                gameProfile.getAreaId());
        GetCFBProto proto = new GetCFBProto();
        return proto.request(param, new ProtocolCallback<GetCFBProto.Result>() {
            @Override
            public void onSuccess(GetCFBProto.Result data) {
                finishRefresh();
                userView.setTotal(data.voucherCount);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                finishRefresh();
                userView.setTotal(0);
            }
        });
    }

    private void loadNews() {

        // Shared with the posted runnable and cleared on each delivery, so a repeated callback
        // replaces items rather than appending.
        final List items = new ArrayList<>();

        JsonListLoader loader = new JsonListLoader(UrlUtil.resolveUrl(VoucherConstants.newsActivityPath + "page_num=2&last_timestamp=0"));
        loader.load(true, new JsonListLoader.LoadCallback() {
            @Override
            public void onLoaded(Downloader.ResultCode code, final JSONObject jsonObject) {
                // Results from the local cache are ignored; only network results are parsed and
                // shown.
                if(code != Downloader.ResultCode.FROM_LOCAL) {
                    MainLooper.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                items.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                List<Object> list = JsonHelper.toList(jsonArray);
                                for(int i = 0; i < list.size(); i++){
                                    // Each element of the list array is expected to convert to a
                                    // Map that initializes one news item.
                                    Map map = (Map) list.get(i);
                                    CFNewsInfoItemActivity newsInfo = new CFNewsInfoItemActivity();
                                    newsInfo.initialize(map, null, 0, "");
                                    items.add(newsInfo);
                                }

                                int total = jsonObject.getInt("total");
                                // A non-empty list fills the event row along with the server's
                                // total count.
                                if(items.size() > 0) {
                                    eventView.setData(items, total);
                                } else {
                                    // Without news the event row is removed, and the weapon and
                                    // prop rows move from 2 and 3 to 1 and 2, so scrollToWeapon
                                    // still selects the right row.
                                    viewPositions.remove(eventView);
                                    viewPositions.put(weaponView, 1);
                                    viewPositions.put(propView, 2);

                                    viewList.remove(eventView);
                                    pageAdapter.setViews(viewList);
                                    // Setting the adapter again makes the list rebuild its rows
                                    // without the removed view.
                                    listView.setAdapter(pageAdapter);
                                }
                            } catch(Exception ex) {
                                // A parse error leaves the rows as they were.
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    public void setGameProfile(AccountRole.GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    /**
     * userView exists only after setupListView, so this must be called after the view is set up.
     */
    public void refreshUser() {
        if(gameProfile != null) {
            userView.bindProfile(gameProfile);
        }
    }

    /**
     * With error true, it hides the list and shows the base empty view with msg, adding a refresh
     * button only when retry is set. fromCallback chooses the retry target: the host's onRetry, or
     * this fragment's loadData(true). With error false, it shows the list and ignores retry and
     * msg.
     */
    public void showState(final boolean fromCallback, boolean error, final boolean retry, String msg) {
        if (error) {
            listView.setVisibility(View.GONE);
            showEmptyView();
            setEmptyHint(msg);

            if (retry) {
                showEmptyButton();
                setEmptyButton("刷新", new SafeClickListener() {
                    @Override
                    protected void onClicked(View v) {
                        if(fromCallback) {
                            if(callback != null) {
                                callback.onRetry();
                            }
                        } else {
                            loadData(true);
                        }
                    }
                });
            } else {
                hideEmptyButton();
            }
        } else {
            listView.setVisibility(View.VISIBLE);
            hideEmptyView();
        }
    }

    public void scrollToTop() {
        if(listView != null) {
            listView.getRefreshableView().setSelection(0);
        }
    }

    /**
     * Returns each prebuilt row as-is and ignores convertView, so rows are never recycled. An
     * out-of-range position gets a blank View.
     */
    class VoucherPageAdapter extends BaseAdapter {
        List<View> views;

        @Override
        public Object getItem(int position) {
            return getViewAt(position);
        }

        public void setViews(List<View> views) {
            // Keeps a reference to the list it is given, the fragment's viewList, so later changes
            // to that list show after a notify or adapter reset.
            this.views = views;
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        public View getViewAt(int position) {
            if(views != null && position >= 0 && position < getCount())
                return views.get(position);
            else
                return new View(getContext());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getViewAt(position);
        }
    }

    /**
     * onFragmentViewCreated follows onViewCreated, onRetry comes from the error button when
     * fromCallback is true, and onTipClicked comes from a tap on the tip.
     */
    public interface VoucherFragmentCallback {
        void onFragmentViewCreated();
        void onRetry();
        void onTipClicked();
    }

    public void setTipView(View view) {
        this.tipView = view;
    }

    /**
     * Zero means no reference top has been captured yet (see onScroll).
     */
    int headerOffset = 0;

    private void listenNewGoods() {
        // Each notice is shown as the tip text on the main thread; a later notice replaces the
        // earlier one.
        weaponProxy.requestNewGoodsNotice(new VoucherWeaponProxy.NewGoodsListener() {
            @Override
            public void onNewGoods(final String msg) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showTip(msg);
                    }
                });
            }
        });
    }

    /**
     * A 9dp margin converted to pixels when the fragment is constructed; it bounds both the fade
     * and the hide point in onScroll.
     */
    int tipMarginPx = DeviceManager.dpToPx(CFContext.getContext(), 9.0f);

    private void showTip(String msg) {
        if(isViewDestroyed()) return;
        // The tip is hidden before its text and click handler are replaced, then shown again
        // below.
        hideTip();

        TextView tvHint = (TextView) tipView.findViewById(R.id.tv_hint);
        tvHint.setText(msg);
        tvHint.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                // A tap informs the host, jumps to the weapon row, hides the tip and records an
                // analytics event.
                if(callback != null) {
                    callback.onTipClicked();
                }

                scrollToWeapon();
                hideTip();
                MtaHelper.traceEvent("火线币_商城提示点击");
            }
        });

        tipView.setVisibility(View.VISIBLE);
    }

    private void hideTip() {
        if(isViewDestroyed()) return;
        tipView.setVisibility(View.GONE);
    }

    private void updateTipAlpha(float alpha) {
        if(isViewDestroyed()) return;
        // Alpha is only applied while the tip is visible, and an alpha of exactly 0 also hides it.
        if(tipView.getVisibility() == View.VISIBLE) {
            tipView.setAlpha(alpha);
        }

        if(alpha == 0.0f) {
            hideTip();
        }
    }

    private void scrollToWeapon() {
        if(weaponView != null) {
            // ListView selection counts header views, so they are added to the row index. For
            // example, row 2 with one header selects position 3.
            int index = viewPositions.get(weaponView) + listView.getRefreshableView().getHeaderViewsCount();
            listView.getRefreshableView().setSelection(index);
        }
    }
}
