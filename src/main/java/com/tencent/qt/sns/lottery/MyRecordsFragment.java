/*
 * Shows the signed-in user's own lottery records in a pull-to-refresh list, loading them page by
 * page through LotteryXchgDataLoader.loadMyRecords. setupContent wires the list and starts the
 * first load; pull-down and the public refresh reload page 1, while pull-up asks for the next
 * page. Results are applied inside a Runnable handed to postToMainLooper. There a first load
 * replaces the records list, a load-more appends to it, and the loader's hasNext flag switches
 * pull-up on or off. The hosting context must implement RecordsPageCallback, which the empty
 * view's action button calls.
 */
package com.tencent.qt.sns.lottery;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/*我的抽奖记录*/
public class MyRecordsFragment extends CFFragment {

    /**
     * Set from the host in onAttach and cleared in onDetach, which is why the empty-view click
     * checks it for null.
     */
    RecordsPageCallback pageCallback;

    public MyRecordsFragment() {
        // One loader per fragment, so its page counter follows only this list's loads.
        dataLoader = new LotteryXchgDataLoader();
    }

    // 对外的刷新接口
    public void refresh() {
        // Reloads from page 1 and replaces the rows already shown.
        loadRecords(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement RecordsPageCallback.
        pageCallback = (RecordsPageCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pageCallback = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_ltry_records;
    }

    @Override
    protected void onContentViewCreated(View view) {
        // Fills the @InjectView fields; listView stays null until this has run.
        InjectUtil.injectViews(this, view);
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setFooterDividersEnabled(false);
        listView.setXListViewListener(listViewListener);
        // The header is kept so that later first loads can stamp their time on it.
        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTextColor(getResources().getColor(R.color.xlistview_head_text_color_2));
        refreshHeader.setTime(System.currentTimeMillis());
        listView.setAdapter(adapter);

        this.loadRecords(false);
    }

    /**
     * Reads the user for the current session from local data. With no user, nothing is requested
     * and the list stays as it is. The loader is always called with local true.
     */
    private void loadRecords(final boolean bLoadMore) {
        User me = DataCenter.getInstance()
                .getUser(AuthorizeSession.getInstance().getSessionId(),
                        null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);

        if (me != null) {
            dataLoader.loadMyRecords(true, me.name, new LotteryXchgDataLoader.RecordListListener() {
                @Override
                public void onRecordsLoaded(final boolean succ, final List<LotteryRecord> list, final boolean hasNextPage) {
                    postToMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            // succ is false for download errors and malformed JSON alike; both
                            // show the network hint without changing the pull-up state.
                            if (succ) {
                                // A null or empty page on a load-more keeps the rows already
                                // shown. The empty view appears only for a first load or when
                                // nothing was shown before; e.g. page 2 returning no rows leaves
                                // page 1 visible.
                                if (list != null && list.size() != 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    MyRecordsFragment.this.hideEmptyView();

                                    if (!bLoadMore) //如果是加载更多，则在原来基础上追加
                                        records.clear();

                                    records.addAll(list);
                                    // The same records list is handed to the adapter each time,
                                    // after being cleared or extended.
                                    adapter.setData(records);

                                    //只有首次加载才显示加载时间
                                    if (!bLoadMore && refreshHeader != null)
                                        refreshHeader.setTime(System.currentTimeMillis());
                                } else if (!bLoadMore || records.isEmpty()) {
                                    listView.setVisibility(View.GONE);
                                    MyRecordsFragment.this.showEmptyView();
                                    MyRecordsFragment.this.setEmptyHint("您还未参加抽奖，点击试试手气");
                                    MyRecordsFragment.this.setEmptyAction("去抽奖", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (pageCallback != null)
                                                pageCallback.onDrawLotteryClick(); //跳转到抽奖
                                        }
                                    });
                                }

                                // Pull-up follows the loader's flag after every successful reply,
                                // including empty ones.
                                if (!hasNextPage)
                                    listView.setPullLoadEnable(false);
                                else
                                    listView.setPullLoadEnable(true);
                            } else {
                                listView.setVisibility(View.GONE);
                                MyRecordsFragment.this.showEmptyView();
                                MyRecordsFragment.this.setEmptyHint("您的网络不给力，请检查连接");
                            }
                        }
                    });
                }
            }, bLoadMore);
        }
    }

    LotteryXchgDataLoader dataLoader = null;

    List<LotteryRecord> records = new ArrayList<LotteryRecord>();

    @InjectView(viewId = R.id.lv_records)
    private QTListView listView;

    private QTListViewHeader refreshHeader;

    QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Both indicators stop at once rather than when the reply arrives.
            listView.stopLoadMore();
            listView.stopRefresh();
            loadRecords(false);
        }

        @Override
        public void onLoadMore() {
            // The spinner stops at once; the new rows are appended later, when the page arrives.
            listView.stopLoadMore();
            loadRecords(true);
        }
    };

    @ContentView(layoutId = R.layout.listitem_mine_lottery_record)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.iv_item)
        ImageView icon;
        @InjectView(viewId = R.id.tv_item_name)
        TextView nameText;
        @InjectView(viewId = R.id.tv_game_name)
        TextView gameText;
        @InjectView(viewId = R.id.tv_area)
        TextView areaText;
        @InjectView(viewId = R.id.tv_time)
        TextView timeText;
        @InjectView(viewId = R.id.iv_tag)
        ImageView tagIcon;
    }

    /**
     * Binds one LotteryRecord per row; a null record leaves the recycled view as it was.
     */
    static class RecordAdapter extends ListAdapter<DataViewHolder, LotteryRecord> {
        @Override
        public void bindView(DataViewHolder holder, LotteryRecord record, int position) {
            if (record != null) {
                if (!TextUtils.isEmpty(record.image))
                    ImageLoader.getInstance().displayImage(record.image, holder.icon);
                else
                    holder.icon.setImageDrawable(null);

                // rarity 0 gets white text; any other value gets the orange-red colour.
                if (record.rarity == 0)
                    holder.nameText.setTextColor(Color.parseColor("#ffffff"));
                else
                    holder.nameText.setTextColor(Color.parseColor("#d6562f"));


                // Name and deadline share one line, e.g. prop Rifle with deadline 30d shows
                // Rifle(30d); a null field shows as the text null.
                holder.nameText.setText(record.prop + "(" + record.deadline + ")");
                holder.gameText.setText(record.nickname); //游戏中名称
                holder.areaText.setText("(" + record.area + ")");
                holder.timeText.setText(TimeUtils.formatTimestamp(record.time)); //时间

                holder.tagIcon.setImageResource(getTagRes(record.type)); //tag图
            }
        }

        /*根据记录类型返回标签图*/
        int getTagRes(int type) {
            // Unknown types fall back to the single-draw tag. Types 10, 11 and 12 are the same
            // codes getExchangeType produces.
            int res = R.drawable.tag_1_time;
            switch (type) {
                case 1: //1次抽奖
                    res = R.drawable.tag_1_time;
                    break;
                case 2: //10次抽奖
                    res = R.drawable.tag_10_times;
                    break;
                case 3:
                    res = R.drawable.tag_lmt_lottery;
                    break;
                case 10:
                    res = R.drawable.tag_exchange;
                    break;
                case 11:
                    res = R.drawable.tag_lmt_xchg;
                    break;
                case 12:
                    res = R.drawable.tag_lmt_count_xchg;
                    break;
            }
            return res;
        }
    }

    RecordAdapter adapter = new RecordAdapter();

    /**
     * Implemented by the host context and called from the empty view's action when there are no
     * records.
     */
    public interface RecordsPageCallback {
        void onDrawLotteryClick();
    }
}
