/*
 * Lists one user's per-area battle statistics by game mode. initContentView reads the area id,
 * uuid, area name and update time from the intent, traces a click event tagged by whether the uuid
 * matches the signed-in session, and closes the screen when the area id is negative or the uuid is
 * missing. initLayout injects the views and builds a tips footer, and initData attaches the footer
 * and adapter and then calls loadModeData. That method loads remotely and passes successful
 * results to the adapter.
 */
package com.tencent.qt.sns.activity.user;

import android.content.Intent;
import android.text.Html;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.ex.BasicDataListener;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.BattleModeDataLoader;
import com.tencent.qt.sns.db.card.BattleModeData;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

import java.util.List;
import java.util.Properties;

public class BattleModeStaticsActivity extends TitleBarActivity {
    @InjectView(viewId = R.id.listView)
    private ListView listView;

    private TextView tipsView;
    @InjectView(viewId = R.id.tv_lastUpldateTime)
    private TextView lastUpdateView;

    @InjectView(viewId = R.id.tv_areaName)
    private TextView areaNameView;

    private BattleModeStaticsAdapter adapter  = new BattleModeStaticsAdapter();
    private BattleModeDataLoader dataLoader;
    private BasicDataListener basicListener;

    private int areaId = -1;
    private String userUuid;

    private String areaName;

    private String lastUpdate;

    @Override
    public void initContentView() {
        basicListener = new BasicDataListener(this);

        Intent intent = getIntent();
        areaId = intent.getIntExtra("key_area_id",-1);
        userUuid = intent.getStringExtra("key_uuid");
        areaName = intent.getStringExtra("key_area_name");
        lastUpdate = intent.getStringExtra("key_last_update");

        // The event is traced before validation, so launches that then finish are counted too; a
        // null uuid never equals the session id and is tagged "客态".
        boolean isMine = AuthorizeSession.getInstance().getSessionId().equals(userUuid);
        Properties prop = new Properties();
        prop.put("type",isMine?"主态":"客态");
        MtaHelper.traceEvent("模式统计点击",prop);

        // Returning here skips super.initContentView and therefore the loader setup below.
        if (areaId < 0 || userUuid == null){
            finish();
            return ;
        }

        // The loader is created and bound to basicListener only after validation, so loadModeData
        // can rely on dataLoader being set.
        dataLoader = new BattleModeDataLoader(this,userUuid,areaId);
        basicListener.bindLoader(dataLoader);
        super.initContentView();
    }

    private void createTipsView(){
        tipsView = new TextView(this);
        tipsView.setText("温馨提示：\n1.太久没活跃的大区将无法统计哦\n2.数据将在每天下午18:00进行更新\n3.部分模式暂无统计数据");
        int p = DeviceManager.dpToPx(this,15);
        tipsView.setPadding(p,p,p,p);
        // Adds 10px of extra line spacing with a multiplier of 1.
        tipsView.setLineSpacing(10.f,1.f);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The start here pairs with the end in onStop under the same event name, timing each
        // visible stretch of the page.
        MtaHelper.traceEventStart("模式页面停留时间",null);
    }

    @Override
    public void onStop() {
        super.onStop();
        MtaHelper.traceEventEnd("模式页面停留时间",null);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.injectViews(this,this);
        createTipsView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_battle_mode_statics;
    }

    @Override
    protected void initData() {
        super.initData();
        // The footer is added before setAdapter, an order that older ListView versions require.
        listView.addFooterView(tipsView);
        listView.setAdapter(adapter);
        areaNameView.setText(areaName!=null?areaName:"");
        lastUpdateView.setText(lastUpdate !=null?lastUpdate:"");
        loadModeData();
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        // The title is set in this hook rather than in initData.
        setTitle("模式统计");
    }

    private void loadModeData(){
        dataLoader.load(DataLoader.LoadType.REMOTE, new DataLoader.DataListner<List<BattleModeData>>() {
            @Override
            public void onResult(DataLoader.ResultType resultType, List<BattleModeData> modeDatas) {
                // A failed load leaves the adapter as it was and shows nothing to the user.
                if (resultType != DataLoader.ResultType.LOAD_SUCCESS){
                    return ;
                }
                // Only the first entry with modeType 1 is removed, and the loader's list is
                // changed in place. For example, types [0,1,2,1] become [0,2,1].
                int delPos = -1;
                for (int i = 0; i <modeDatas.size() ; i++) {
                    if (modeDatas.get(i).modeType == 1){
                        delPos = i;
                        break;
                    }
                }
                if (delPos != -1){
                    modeDatas.remove(delPos);
                }
                adapter.setData(modeDatas);
            }
        });
    }

    /**
     * Same row fields as BattleDetailActivity's holder but without the icon.
     */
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

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

     @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds one row per mode; the game count, wins and losses are colored through HTML font tags.
     */
    static class BattleModeStaticsAdapter extends ListAdapter<ChatItemViewHolder, BattleModeData> {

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
            double winRate = 0;
            // For example, 3 wins of 4 games gives "75.00%" and a bar value of 75; a mode with no
            // games stays at 0.
            if (modeData.getTotalCount()>0){
                winRate = modeData.winCount/(double)modeData.getTotalCount();
            }
            holder.titleView.setText(modeData.getModeName()+"模式");
            holder.playCountView.setText(Html.fromHtml(String.format("<font color='#fd8600'>%d</font>场",modeData.getTotalCount())));
            holder.winLoseView.setText(Html.fromHtml(String.format("胜<font color='#00c556'>%d</font>/负<font color='#eb330c'>%d</font>",modeData.winCount,modeData.lostCount)));
            String rate = String.format("%.2f%%", winRate * 100);
            holder.winPercentView.setText(rate);
            holder.winProgressBar.setProgress((int) (winRate * 100));
        }

    }
}
