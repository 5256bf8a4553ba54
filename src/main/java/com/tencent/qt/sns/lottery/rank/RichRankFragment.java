/*
 * Shows a ranking list with a "my rank" header row, filling it first from the loader's cached data
 * and then from a network load started by pull-to-refresh or at setup. setupContent wires the
 * list, header, empty view and back-to-top cursor, shows cached data when it has items, and calls
 * loadData. loadData asks the loader for the local user's rank, and its callback feeds showData,
 * stores and shows the refresh time, and resets the pull indicators through updateListState. The
 * loading flag is the state shared between request and callback, allowing one request at a time.
 * The refresh time is stored under the runtime class's simple name, so a subclass keeps its own
 * timestamp.
 */
package com.tencent.qt.sns.lottery.rank;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.tencent.common.log.TLog;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.KeyValue;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.utils.ListViewUtil;
import com.tencent.qtcf.step.CFContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RichRankFragment extends CFFragment {
    @InjectView(viewId = R.id.listview)
    private QTListView listView;
    @InjectView(viewId = R.id.empty_layout)
    private EmptyView emptyView;
    @InjectView(viewId = R.id.iv_cursor)
    private ImageView cursorView;
    /**
     * Created along with the fragment, so onAttach can hand it the activity before any view
     * exists.
     */
    protected RankDataAdapter adapter = new RankDataAdapter();

    /**
     * Holds the cached rank data read in setupContent and the paging state read by
     * updateListState.
     */
    private RankDataLoader loader = new RankDataLoader(CFContext.getContext());
    /**
     * Guards against overlapping requests. It is set before the request and cleared in the
     * callback, or at once when no local user is available.
     */
    private boolean loading = false;
    /**
     * In-memory copy of the last refresh time, set by saveLastUpdate and by the first successful
     * loadLastUpdate.
     */
    private Date lastUpdate = null;

    /**
     * Null until setupContent runs, which is why showData checks it before use.
     */
    protected MyRankLayout rankHeader;



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lottery_rich_rank;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        InjectUtil.injectViews(this, contentView);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter gets the host activity here, and onDetach sets it back to null.
        adapter.setActivity(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        adapter.setActivity(null);
    }

    /**
     * Pushes one result into both the list and the header. A null result clears both, but
     * updateTips is skipped then, so the header keeps its previous tip text.
     */
    private void showData(RankData data){
        if(adapter != null)
        {
            if (data != null)
            {
                TLog.log("RichRankFragment", "setData:" + ((data.items != null) ? (data.items.size()) : 0));
                adapter.setData(data.items);
            }
            else
            {
                TLog.log("RichRankFragment", "setData: null ");
                // The cast tells the compiler which setData parameter type the null is meant for.
                adapter.setData((List<RankItem>) null);
            }
        }

        if(rankHeader != null){
            if(data != null){
                updateTips(data);
                rankHeader.setData(data.myItem);
            }else{
                rankHeader.setData(null);
            }
        }

    }

    /**滚动时淡入淡出回到顶部的Cursor**/
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Threshold and fade distance are counted in list positions, not pixels; alpha remembers
        // the last value applied to the cursor.
        private float threshold = 10;
        private float fadeDistance = 5;
        private float alpha = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (cursorView != null){
                if(firstVisibleItem >= threshold){
                    if(alpha != 1){
                        // Example: first visible item 12 gives (12 - 10) / 5 = 0.4; from item 15
                        // on it clamps to 1, after which this branch stops recomputing.
                        alpha = (firstVisibleItem - threshold)/fadeDistance;
                        if(alpha > 1){
                            alpha = 1;
                        }
                        AndroidNewApi.setAlphaCompat(cursorView, alpha);
                    }
                }else{
                    if(alpha != 0){
                        // Example: first visible item 8 gives 1 - (10 - 8) / 5 = 0.6; at item 5 or
                        // lower it clamps to 0.
                        alpha = 1 - (threshold - firstVisibleItem)/fadeDistance;
                        if(alpha < 0){
                            alpha = 0;
                        }
                        AndroidNewApi.setAlphaCompat(cursorView, alpha);
                    }
                }
                // Below 0.1 the cursor is made invisible, so a nearly transparent cursor takes no
                // clicks.
                if(alpha > 0.1f){
                    cursorView.setVisibility(View.VISIBLE);
                }else{
                    cursorView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    protected void setupContent() {
        super.setupContent();
        // Load-more starts off; updateListState turns it on once enough rows exist.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        rankHeader = new MyRankLayout(listView.getContext());
        rankHeader.setTips("每周二23:59清空排名，根据排名角色大区发放CF点奖励");
        listView.addHeaderView(rankHeader);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        emptyView.setHint("加载数据失败！");

        // loadLastUpdate returns null once a time is already held in memory, and setRefreshTime
        // ignores null, so the stored time is shown only on the first setup.
        setRefreshTime(loadLastUpdate());
        // Pull-down runs a plain load; pull-up passes true as the reload flag.
        listView.setXListViewListener(new QTListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });
        listView.setOnScrollListener(scrollListener);
        cursorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listView != null){
                    listView.smoothScrollToPosition(0);
                }
            }
        });

        // Cached data is shown at once only when it has at least one item; a fresh load is started
        // either way.
        RankData data = loader.getRankData();
        if (data != null && data.items != null && data.items.size() > 0){
            showData(data);
        }
        loadData(false);
    }

    /**
     * The success flag picks both whether the adapter shows rewards and which tip the header
     * shows; the header is then made visible.
     */
    protected void updateTips(RankData data) {
        if(adapter != null) {
            adapter.setShowReward(data.success);
        }
        if(data.success){
            rankHeader.setTips("每周二23:59清空排名,根据排名角色大区发放CF奖励");
        }else{
            rankHeader.setTips("每周二23:59清空排名");
        }
        ListViewUtil.setVisibilityAndHeight(true, rankHeader);
    }

    /**
     * Passed to loadRank as the page count; it is 1 here and protected, so a subclass can override
     * it.
     */
    protected int getPageCount(){
        return 1;
    }

    /**
     * Does nothing while a request is pending. With no local user it clears the flag at once and
     * still stops the pull indicators.
     */
    private void loadData(final boolean reload){
        if(! loading){
            loading = true;
            // The user is read from local data only; its name is what identifies the rank request.
            User user = DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getSessionId(), null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
            if(user != null) {
                loader.loadRank(reload, getPageCount(),user.name,new RankDataLoader.RescultCallback() {
                    @Override
                    public void onResult(boolean success, boolean append,RankData data) {
                        // Returns before touching any view once the host activity is gone.
                        if (RichRankFragment.this.isActivityGone()){
                            return;
                        }
                        loading = false;
                        // A successful result is always shown. On failure the list is cleared only
                        // for a plain refresh (neither append nor reload); a failed load-more or
                        // reload keeps the current rows.
                        if(success && data != null){
                            if(! append){
                                showData(data);
                            }else{
                                showData(data);
                            }
                        }else if(! append && !reload){
                            showData(data);
                        }
                        // The refresh time is saved and shown for every non-append result,
                        // failures included.
                        if(!append){
                            setRefreshTime(saveLastUpdate());
                        }

                        // Always reached, so the refresh and load-more indicators stop whatever
                        // the outcome.
                        updateListState();
                    }
                });
            } else {
                loading = false;
                updateListState();
            }
        }

    }

    public void refresh(){
        loadData(false);
    }

    /**
     * Does nothing for a null date or before the list exists; the format puts two spaces between
     * date and time.
     */
    public void setRefreshTime(Date lastRuntime) {
        if(lastRuntime != null && listView != null)
            if (lastRuntime == null) {
                listView.setRefreshTime("");
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
                String timeString = format.format(lastRuntime);
                listView.setRefreshTime(  "上次更新：" + timeString);
            }
    }
    /** 保存更新时间 */
    private Date saveLastUpdate() {
        Date date = new Date();
        try{
            // The key is the runtime class's simple name, so each subclass stores its own time.
            String updateKey = getClass().getSimpleName();
            KeyValue value = new KeyValue(updateKey);
            value.setDateValue(date);
            KeyValue.save(value);
        }catch (Exception e){
        }
        // Storage errors are ignored, and the in-memory time and the returned date are still the
        // current time.
        this.lastUpdate = date;
        return date;
    }

    /** 读取上次保存的更新时间，已有缓存时返回 null */
    private Date loadLastUpdate() {
        // Reads storage only while nothing is cached; any exception from storage gives null.
        if (this.lastUpdate == null) {
            try {
                String updateKey = getClass().getSimpleName();
                KeyValue value = KeyValue.getByKey(updateKey);
                this.lastUpdate = value.getDateValue();
                return lastUpdate;
            } catch (Exception e) {
            }
            return null;
        }
        return null;
    }

    private void updateListState() {
        try {
            // Load-more is enabled only when the loader reports more data and the adapter holds
            // more than 10 rows; exactly 10 rows keeps it off.
            if (loader.canLoadMore() && adapter.getCount()>10) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            listView.stopRefresh();
            listView.stopLoadMore();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
