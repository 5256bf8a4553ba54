/*
 * Shows a player's battle record on a pull-to-refresh page and can export that page as a shareable
 * image, leaving data loading to subclasses through the abstract hooks. initContentView calls
 * loadRecords first and closes the screen when uuid is null or areaId is negative. initData then
 * wires the mode list, empty hint, refresh labels and click handlers, and starts a first
 * non-refresh requestData. Each onResume runs updateViews, which redraws the key/value grid,
 * totals and rank progress from historyRecord and does nothing while that record is null. The
 * owner's share button builds a header view and, once it calls back, draws the header, the page
 * and a bottom strip into one bitmap.
 */
package com.tencent.qt.sns.activity.user;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.common.log.TLog;
import com.tencent.component.views.SpecialFontTextView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.view.ShareTopView;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.ex.ShareDataListner;
import com.tencent.qt.sns.datacenter.ex.loader.CFVipUserLoader;
import com.tencent.qt.sns.db.card.BattleModeData;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;
import com.tencent.qt.sns.db.card.TodayBattleRecord;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.step.CFContext;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

import java.util.Iterator;
import java.util.Map;

public abstract class BattleDetailActivity extends TitleBarActivity {
    @InjectView(viewId = R.id.tv_total_play_count)
    private TextView playCountText;

    @InjectView(viewId = R.id.tv_win_rate)
    private TextView winRateText;

    @InjectView(viewId = R.id.tv_fail_value)
    private TextView failValueText;
    @InjectView(viewId = R.id.tv_tie_value)
    private TextView tieValueText;
    @InjectView(viewId = R.id.tv_win_value)
    private TextView winValueText;
    @InjectView(viewId = R.id.layout_battle_top)
    private View topLayout;
    @InjectView(viewId = R.id.layout_battle_all)
    private View allLayout;
    @InjectView(viewId = R.id.ic_share_stamp)
    private View shareStampView;
    @InjectView(viewId = R.id.pull_refresh_scrollview)
    protected PullToRefreshScrollView pullRefreshScrollView;
    @InjectView(viewId = R.id.battleListView)
    protected ListView battleListView;
    @InjectView(viewId = R.id.army_icon)
    protected ImageView armyIconView;
    @InjectView(viewId = R.id.left_layout)
    protected ViewGroup leftLayout;
    @InjectView(viewId = R.id.right_layout)
    protected ViewGroup rightLayout;


    /**
     * Subclasses must set uuid and areaId inside loadRecords, because initContentView checks them
     * right after that call; areaId starts at 0 and so passes the check unless it is set negative.
     */
    protected String uuid;
    protected int areaId;
    protected String areaName;
    /**
     * areaName and lastUpdate are only passed to the share header in showShareDialog.
     */
    protected String lastUpdate;

    @InjectView(viewId = R.id.empty_battle_flow_layout)
    private EmptyView emptyView6;

    @InjectView(viewId = R.id.tv_army_name)
    private TextView armyNameText;

    @InjectView(viewId = R.id.army_progress)
    private ProgressBar armyProgressBar;
    @InjectView(viewId = R.id.tv_army_progress)
    private TextView armyProgressText;

    @InjectView(viewId = R.id.tv_army_next_level)
    private TextView armyNextLevelText;

    @InjectView(viewId = R.id.winRate_progress)
    private ProgressBar winRateProgressBar;

    /**
     * historyRecord gates all of updateViews; todayRecord is not read in this class.
     */
    protected HistoryBattleRecord historyRecord = null;
    protected TodayBattleRecord todayRecord = null;
    /**
     * modeAdapter is attached to battleListView in initData; filling it with BattleModeData rows
     * is up to subclasses.
     */
    protected BattleModeDataAdapter modeAdapter = new BattleModeDataAdapter();

    /**
     * shareListener toggles a progress dialog and ends the pull refresh on load state changes;
     * nothing in this class registers it with a loader.
     */
    protected ShareDataListner shareListener = new LoadingDataListener();

    @Override
    public void initContentView() {
        // loadRecords must run before the check so subclasses can fill uuid and areaId first;
        // finishing returns before super.initContentView is called.
        loadRecords();
        if (uuid == null || areaId < 0) {
            finish();
            return;
        }
        super.initContentView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on every resume shows any record that arrived while the page was in the
        // background.
        updateViews();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // initData and updateViews dereference the injected fields, so they rely on this call
        // having run first.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_battle_detail;
    }


    @Override
    protected void initData() {
        super.initData();
        setTitle("战绩详情");
        boolean isOwner = getIntent().getBooleanExtra("isOwner", false);
        // Only the owner, and only on SDK levels above 10, gets the share button.
        if (isOwner && Build.VERSION.SDK_INT > 10) {
            addLeftImageButton(R.drawable.share_icon_selector, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareDialog();
                }
            });
        }
        battleListView.setAdapter(modeAdapter);
        emptyView6.setVisibility(View.VISIBLE);
        emptyView6.setHint("温馨提示：\n1.太久没活跃的大区将无法统计哦\n2.数据将在每天下午18:00进行更新 \n3.部分模式暂无统计数据");
        // As the list's empty view, emptyView6 with the tips hint shows while the adapter has no
        // items and is hidden once it has some.
        battleListView.setEmptyView(emptyView6);

        // Only pulling from the start is enabled, so onPullUpToRefresh below is left empty.
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout label = pullRefreshScrollView.getLoadingLayoutProxy(true, false);
        label.setRefreshingLabel("加载");
        label.setPullLabel("向下拉刷新");
        label.setReleaseLabel("释放刷新");

        armyIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArmyRankActivity.start(BattleDetailActivity.this);
            }
        });

        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A false return means no request was started, so no loader callback will end the
                // spinner; it is ended here instead. When a request does start,
                // LoadingDataListener.showLoading(false) ends it.
                if (!requestData(true)) {
                    if (pullRefreshScrollView != null) {
                        pullRefreshScrollView.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // The first load passes false because it is not user-initiated; this also lets showLoading
        // use the dialog, since the pull view is not in REFRESHING state.
        requestData(false);
    }

    /**
     * Returns whether a request was actually started; refresh is true only when triggered by a
     * pull gesture.
     */
    protected abstract boolean requestData(boolean refresh);

    private void showShareDialog() {
        if (pullRefreshScrollView == null || topLayout == null) {
            return;
        }

        CFVipUserLoader loader = new CFVipUserLoader(uuid);
        SNSContact contact = LatteContactManager.getInstance().getContactById(SNSContact.class, SNSContact.transID(uuid));
        CFVipUser vipUser = (CFVipUser) loader.getData();
        // Sharing stops silently when the contact is not found; vipUser is handed on without a
        // null check.
        if (contact == null) {
            return;
        }

        final ShareTopView shareView = new ShareTopView(this);
        // Capture waits for this callback, so the header is drawn only after setData reports back;
        // both callback arguments are ignored.
        shareView.setData(contact, areaName, lastUpdate, vipUser, new CommonCallback<Boolean>() {
            @Override
            public void onResult(boolean b, Boolean rst) {
                captureAndShare(shareView);
            }
        });
    }

    public void captureAndShare(final ShareTopView shareView) {
        // Bitmap height is header + (page height - 2) + 80dp. For example, with a 300px header, a
        // 1802px page and 80dp = 240px, the bitmap is 300 + 1800 + 240 = 2340px tall.
        final int height = allLayout.getHeight() - 2;
        final int width = allLayout.getWidth();

        int bottomHeight = DeviceManager.dpToPx(this, 80);

        // Measuring with 0 for both specs lets the header take its natural height, and layout then
        // forces its width to the page width.
        shareView.measure(0, 0);//spec mode为UNSPECIFIED
        shareView.layout(0, 0, width, shareView.getMeasuredHeight());
        // The stamp is visible only while the page is drawn into the bitmap, so it appears in the
        // shared image but not on screen.
        shareStampView.setVisibility(View.VISIBLE);
        // RGB_565 has no alpha channel and uses two bytes per pixel, so transparent areas come out
        // opaque.
        final Bitmap appBmp = Bitmap.createBitmap(width, shareView.getMeasuredHeight() + height + bottomHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(appBmp);
        canvas.save();
        // The page is shifted to start 2px above the header's bottom, so it overlaps the header's
        // last two rows.
        canvas.translate(0, shareView.getMeasuredHeight() - 2);
        allLayout.draw(canvas);
        canvas.restore();//如果 不回复，图层上下文还是偏移过的
        // The header is drawn after the page, so it covers that 2px overlap.
        shareView.draw(canvas);

        // The page ends at (header - 2) + allLayout height, which equals header + height, so the
        // bottom strip starts exactly where the page ends.
        canvas.translate(0, shareView.getMeasuredHeight() + height);
        View bottomView = View.inflate(this, R.layout.include_share_bottom, null);
        // Adding EXACTLY to a size gives the same value as MeasureSpec.makeMeasureSpec, because
        // the mode sits in the top bits and the size in the bits below it.
        bottomView.measure(View.MeasureSpec.EXACTLY + width,
                View.MeasureSpec.EXACTLY + bottomHeight);

        bottomView.layout(0, 0, width, bottomHeight);

        bottomView.draw(canvas);

        shareStampView.setVisibility(View.INVISIBLE);

        // The finished bitmap goes to ShareImageActivity with the share title; the page itself is
        // left unchanged apart from the stamp toggle above.
        ShareImageActivity.startShareImage(11, this, "战绩分享", appBmp);
    }

    protected abstract void loadRecords();

    protected abstract int getTotalPlayCount();

    protected abstract double getWinRate();

    protected abstract Map<String, String> buildStatItems();

    /**
     * Rebuilds both columns from scratch on every call, clearing them first so repeated resumes do
     * not duplicate rows.
     */
    protected void updateViews() {

        if (historyRecord == null)
            return;

        Map<String, String> items = buildStatItems();

        Iterator<Map.Entry<String, String>> iter = items.entrySet().iterator();

        int index = 0;
        rightLayout.removeAllViews();
        leftLayout.removeAllViews();
        while (iter.hasNext()) {
            ViewGroup parent;
            // Entries alternate by position, 0, 2, 4 to the left and 1, 3 to the right, so 5 items
            // give 3 left and 2 right. The order follows the map's iteration order, so a subclass
            // controls it through the Map type it returns.
            if (index % 2 == 0) {
                parent = leftLayout;
            } else {
                parent = rightLayout;
            }
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.layout_battle_detail_kv_item, parent, false);
            TextView keyText = (TextView) view.findViewById(R.id.key);
            SpecialFontTextView valueText = (SpecialFontTextView) view.findViewById(R.id.value);
            Map.Entry<String, String> item = iter.next();
            keyText.setText(item.getKey());
            valueText.setText(item.getValue());
            parent.addView(view);
            TLog.log(logTag, "addItem:key:%d %s value:%d %s parent:%d %d", keyText.hashCode(), item.getKey(), valueText.hashCode(), item.getValue(), parent.hashCode(), view.hashCode());
            index++;
        }


        // getWinRate is a fraction: 0.6534 shows as "胜利 65.34%" and sets the bar to 65, because
        // the cast truncates.
        winRateText.setText(String.format("胜利 %.2f%%", getWinRate() * 100));
        playCountText.setText(String.valueOf(getTotalPlayCount()));
        winRateProgressBar.setProgress((int) (getWinRate() * 100));

        // Win, draw and loss counts always come from historyRecord, whatever the subclass's
        // getTotalPlayCount and getWinRate draw on.
        failValueText.setText("" + historyRecord.getLoseCnt());
        tieValueText.setText("" + historyRecord.getDrawCnt());
        winValueText.setText("" + historyRecord.getWinCnt());

        // A null logo leaves whatever image the icon already shows.
        if (historyRecord.militaryCurrRankLogo != null)
            TGPImageLoader.displayImage(historyRecord.militaryCurrRankLogo, armyIconView, R.drawable.image_default_icon);

        armyNameText.setText(historyRecord.militaryCurrRankName != null ? historyRecord.militaryCurrRankName : "");
        // The next rank is shown only when it is non-null and is not the literal text "null" in
        // any letter case; otherwise the line is blank.
        String nextRank = historyRecord.militaryNextRankName != null && !historyRecord.militaryNextRankName.toLowerCase().equals("null") ? "下一级:"+historyRecord.militaryNextRankName : "";
        armyNextLevelText.setText( nextRank );

        // Progress is measured within the current level. With currLevelNeedExp 1000,
        // nextLevelNeedExp 1500 and exp 1200, needExp is 500 and currExp is 200, giving 40% and
        // "200/500". currExp is clamped to 0. When needExp is 0 or less, the bar is full and the
        // text is left as it was.
        int needExp = historyRecord.nextLevelNeedExp - historyRecord.currLevelNeedExp;
        int currExp = historyRecord.exp - historyRecord.currLevelNeedExp;
        if (currExp < 0)
            currExp = 0;
        if (needExp > 0) {
            armyProgressBar.setProgress((int) (100.f * currExp / (needExp)));
            armyProgressText.setText(String.format("%d/%d", currExp, needExp));
        } else {
            armyProgressBar.setProgress(100);
        }

    }

    /**
     * Returns 0 for a zero total instead of dividing; for example, 3 of 4 returns 0.75.
     */
    protected static double calcRatio(int win, int total) {
        if (total == 0)
            return 0;
        return (double) win / total;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Sizes the list to its items, taking the first measured item's height for every row.
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        int itemHeight = 0;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Views are measured only until one reports a positive height, and every later row
            // reuses that height. For example, 4 rows of 120px with a 2px divider give 3*2 + 480 +
            // 10dp.
            if (itemHeight < 1) {
                View itemView = listAdapter.getView(i, null, listView);
                if (itemView != null) {
                    itemView.measure(0, 0);
                    itemHeight = itemView.getMeasuredHeight();
                }
            }
            totalHeight += itemHeight;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = listView.getDividerHeight() * (listAdapter.getCount() - 1) + totalHeight
                + DeviceManager.dpToPx(CFContext.getContext(), 10);
        listView.setLayoutParams(params);
    }

    /**
     * Network errors and timeouts are ignored; only load state changes have an effect.
     */
    private class LoadingDataListener extends ShareDataListner {
        private QTProgressDialog progressDialog = null;

        @Override
        public void onNetworkError() {

        }

        @Override
        public void onTimeout() {

        }

        @Override
        public void onLoadingState(boolean isLoading) {
            if (isLoading) {
                showLoading(true);
            } else {
                showLoading(false);
            }
        }

        public void showLoading(boolean isShow) {
            if (isShow) {
                // No dialog is shown while the pull view is refreshing, so the two loading
                // indicators never appear together.
                if (pullRefreshScrollView.getState() != PullToRefreshBase.State.REFRESHING) {
                    if (progressDialog == null) {
                        // An existing dialog is reused. Because it is set back to null on dismiss,
                        // the next load creates a new one with the 20 timeout argument.
                        progressDialog = QTProgressDialog.showWithTimeout(activity, getString(R.string.loading_from_net), 20);
                    }
                    if (progressDialog != null) {
                        progressDialog.showWithAnimation();
                    }
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (pullRefreshScrollView != null) {
                    // Ending the pull refresh here also covers loads started by a pull, in which
                    // case no dialog was shown.
                    pullRefreshScrollView.onRefreshComplete();
                }
            }
        }
    }

    /**
     * Static adapter that fills ChatItemViewHolder rows from BattleModeData; getItem and
     * getBattleModeData both end at the base class getItem.
     */
    public static class BattleModeDataAdapter extends com.tencent.qt.sns.ui.common.util.ListAdapter<ChatItemViewHolder, BattleModeData> {

        @Override
        public void bindView(ChatItemViewHolder holder, BattleModeData data, int position) {
            bindBattleMode(holder, data, position);
        }

        @Override
        public BattleModeData getItem(int position) {
            return getBattleModeData(position);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        public BattleModeData getBattleModeData(int position) {
            return super.getItem(position);
        }

        public void bindBattleMode(final ChatItemViewHolder holder, BattleModeData modeData, int postion) {
            if (modeData == null)
                return;
            // The win rate stays 0 for modes with no games. For example, 7 wins of 10 shows
            // "70.00%" and sets the bar to 70.
            double winRate = 0.0;
            if (modeData.getTotalCount() > 0) {
                winRate = (double) modeData.winCount / modeData.getTotalCount();
            }
            holder.titleView.setText(modeData.getModeName() + "模式");
            holder.playCountView.setText(String.format("%d场", modeData.getTotalCount()));
            // The counts are colored through HTML font tags that Html.fromHtml turns into spans.
            String hint = String.format("胜<font color='#84b526'>%d</font>/负<font color='#e24242'>%d</font>", modeData.winCount, modeData.lostCount);
            holder.winLoseView.setText(Html.fromHtml(hint));
            String rate = String.format("%.2f%%", winRate * 100);
            holder.winPercentView.setText(rate);
            holder.winProgressBar.setProgress((int) (winRate * 100));
            // The description field is used as the image URI for the mode icon.
            ImageLoader.getInstance().displayImage(modeData.description, holder.iconView);
        }

    }

    @ContentView(layoutId = R.layout.battle_mode_list_new_item)
    public static class ChatItemViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_title)
        TextView titleView;

        @InjectView(viewId = R.id.tv_play_count)
        TextView playCountView;

        @InjectView(viewId = R.id.tv_win_lose_count)
        TextView winLoseView;

        @InjectView(viewId = R.id.tv_win_percent_count)
        TextView winPercentView;

        @InjectView(viewId = R.id.pb_win)
        ProgressBar winProgressBar;


        @InjectView(viewId = R.id.iv_icon)
        ImageView iconView;
    }

}
