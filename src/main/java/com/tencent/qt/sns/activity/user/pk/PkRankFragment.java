/*
 * Shows one page of the PK leaderboard: it loads a ranking list of the configured type, server or
 * user, through PkRankListLoader and shows it in a pull-to-refresh list. loadPkRank installs a
 * fresh loader and DataCallback. refreshIfReady starts a remote load only once the uuid, the
 * loader and the list view all exist and nothing is loading, so it is called from both loadPkRank
 * and setupContent to cover either order. Results pass through the optional ResultHandler into
 * PkRankAdapter, the refresh time is stored via KeyValue, and updateLoadState clears the loading
 * flag and toggles pull-refresh, load-more and the empty view. A scroll listener fades in a
 * back-to-top icon once the first rows have scrolled away.
 */
package com.tencent.qt.sns.activity.user.pk;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.PkRankListLoader;
import com.tencent.qt.sns.db.user.KeyValue;
import com.tencent.qt.sns.db.user.PkRankInfo;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PkRankFragment extends CFFragment {

    @InjectView(viewId = R.id.listview)
    private QTListView listView;

    @InjectView(viewId = R.id.iv_cursor)
    private ImageView backToTopIcon;

    private PkRankAdapter adapter = new PkRankAdapter();

    /**
     * Fixed per instance; the no-argument constructor defaults to the server ranking.
     */
    private final PkRankInfo.Type type;
    private ResultHandler resultHandler;

    public PkRankFragment() {
        this.type = PkRankInfo.Type.SERVER;
    }

    public PkRankFragment(PkRankInfo.Type type) {
        this.type = type;
    }

    /**
     * userUuid 不得为空
     */
    public void loadPkRank(String userUuid, int areaId) {
        // Replacing loadCallback makes any callback from an earlier loader fail the identity check
        // in DataCallback. Resetting loading lets refreshIfReady start the new load at once.
        uuid = userUuid;
        loading = false;
        loadCallback = new DataCallback();
        listLoader = new PkRankListLoader(userUuid, areaId, type);
        // Timeouts and network errors go to the same callback, so they also reach updateLoadState
        // and clear the loading flag.
        listLoader.setTimeoutListener(loadCallback);
        listLoader.setNetworkExceptionListener(loadCallback);
        refreshIfReady();
    }

    /**
     * The identity of this object serves as the current-load token checked by every DataCallback
     * method.
     */
    private DataCallback loadCallback = new DataCallback();
    private String uuid = null;
    /**
     * Cached after the first read or write, so loadRefreshTime reads storage only while this is
     * null.
     */
    private Date lastUpdateTime = null;

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pk_rank;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        InjectUtil.injectViews(this, contentView);
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        // Pull-load and pull-refresh stay off until a result arrives; updateLoadState then enables
        // them based on the data.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(adapter);

        emptyView11.setHint("你还有没PK过哦，赶紧找好友大战一场！");

        // This local shadows the field; it shows the stored time from an earlier load before new
        // data arrives.
        Date lastUpdateTime = loadRefreshTime();
        showRefreshTime(lastUpdateTime);
        listView.setXListViewListener(new QTListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Manual refresh and load-more reuse loadCallback, so their results go through the
                // same onResult path as the first load.
                if (listLoader != null) {
                    listLoader.load(DataLoader.LoadType.REMOTE, loadCallback);
                }
            }

            @Override
            public void onLoadMore() {
                if (listLoader != null) {
                    listLoader.load(DataLoader.LoadType.LOAD_MORE, loadCallback);
                }
            }
        });

        listView.setOnScrollListener(scrollListener);
        backToTopIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listView != null) {
                    listView.setSelection(0);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Adapter rows start one position after the list view's first position, so i is
                // shifted down, and position 0 maps to no item.
                int pos = i - 1;
                if (pos >= 0) {
                    PkRankInfo item = adapter.getItem(pos);
                    FragmentActivity activity = getActivity();
                    if (item != null && activity != null) {
                        // The profile is opened by the row's name field, not its uuid field.
                        UserInfoActivity.startUserInfoByUuidAndSource(activity, item.name, "PK排行");
                    }
                }
            }
        });

        // This covers the case where loadPkRank ran before the views existed.
        refreshIfReady();
    }

    /**
     * The loading flag blocks duplicate requests, for example when the activity resumes while the
     * first load is still in flight.
     */
    public void refreshIfReady() {
        if (uuid != null && listView != null && listLoader != null && !loading) {
            loading = true;
            listLoader.load(DataLoader.LoadType.REMOTE, loadCallback);
        }
    }

    /**
     * Nothing changes when the date or the list view is null; otherwise the time is formatted with
     * two spaces between the date and the time.
     */
    public void showRefreshTime(Date lastUpdateTime) {
        if (lastUpdateTime != null && listView != null) {
            if (lastUpdateTime == null) {
                listView.setRefreshTime("");
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
                String dt = format.format(lastUpdateTime);
                listView.setRefreshTime("上次更新：" + dt);
            }
        }
    }

    /**
     * The key is the class's simple name, so the server and user fragments share one stored time.
     * A storage failure is swallowed, but the in-memory time is still updated and returned.
     */
    private Date saveRefreshTime() {
        Date now = new Date();
        try {
            String key = getClass().getSimpleName();
            KeyValue kv = new KeyValue(key);
            kv.setDateValue(now);
            KeyValue.save(kv);
        } catch (Exception e) {
        }
        lastUpdateTime = now;
        return now;
    }

    /**
     * Any failure while reading leaves the field null, so showRefreshTime shows nothing and the
     * next call tries storage again.
     */
    private Date loadRefreshTime() {
        if (lastUpdateTime == null) {
            try {
                String key = getClass().getSimpleName();
                KeyValue kv = KeyValue.getByKey(key);
                lastUpdateTime = kv.getDateValue();
            } catch (Exception e) {
            }
        }
        return lastUpdateTime;
    }

    /**
     * Runs after every result, timeout and network error. Clearing loading here is what allows the
     * next refreshIfReady to request again.
     */
    private void updateLoadState() {
        loading = false;
        int count = adapter.getCount();
        boolean isEmpty = count <= 0;

        // 只有大区排行榜可以加载更多
        if (type == PkRankInfo.Type.SERVER && adapter.getCount() >= 10) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }

        // An empty result disables pull-refresh and swaps the list for the empty view.
        listView.setPullRefreshEnable(!isEmpty);
        listView.stopRefresh();
        listView.stopLoadMore();

        emptyView11.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * The badge and colour are chosen by the rank value, not the position. Ranks 1 to 3 get their
     * own drawable and colour, and any other rank hides the badge. bindView calls this only for
     * positions 0 to 2.
     */
    private void setRankBadge(DataViewHolder holder, PkRankInfo pkRankInfo) {
        if (pkRankInfo.rank == 1) {
            holder.rankBadge.setBackgroundResource(R.drawable.pk_rank_1);
            holder.rangeText.setTextColor(Color.parseColor("#F73D1B"));
        } else if (pkRankInfo.rank == 2) {
            holder.rankBadge.setBackgroundResource(R.drawable.pk_rank_2);
            holder.rangeText.setTextColor(Color.parseColor("#F17112"));
        } else if (pkRankInfo.rank == 3) {
            holder.rankBadge.setBackgroundResource(R.drawable.pk_rank_3);
            holder.rangeText.setTextColor(Color.parseColor("#D9901D"));
        } else {
            holder.rankBadge.setVisibility(View.GONE);
            holder.rangeText.setTextColor(Color.parseColor("#D9901D"));
        }
    }

    /**
     * The row layout comes from the annotation, and each field is injected by view id.
     */
    @ContentView(layoutId = R.layout.listitem_pk_rank)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.head_icon)
        RoundedImageView headIcon;

        @InjectView(viewId = R.id.city_range_num)
        View rankBadge;

        @InjectView(viewId = R.id.pk_user_name)
        TextView nameText;

        @InjectView(viewId = R.id.pk_user_army)
        TextView armyText;

        @InjectView(viewId = R.id.city_range_count)
        TextView rangeText;

        @InjectView(viewId = R.id.btn_battle_pk)
        View battleButton;

    }

    @InjectView(viewId = R.id.empty_layout)
    private EmptyView emptyView11;

    class PkRankAdapter extends ListAdapter<DataViewHolder, PkRankInfo> {

        @Override
        public void bindView(DataViewHolder holder, final PkRankInfo info, int position) {
            // The badge is made visible again on every bind because a recycled row may still be
            // hidden from an earlier item.
            holder.rankBadge.setVisibility(View.VISIBLE);
            if (position >= 0 && position <= 2) {
                setRankBadge(holder, info);
            } else {
                holder.rankBadge.setVisibility(View.GONE);
                holder.rangeText.setTextColor(CFContext.getContext().getResources().getColor(R.color.black_softer));
            }
            holder.headIcon.setBackgroundDrawable(null);
            // This is a hybrid lookup with dataChangeListener; when the user data changes, the
            // whole adapter is notified and rows rebind with the updated head image and gender.
            User user = DataCenter.getInstance().getUser(info.name, dataChangeListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
            if (user.getHeadUrl(0) != null && !user.getHeadUrl(0).equals("")) {
                TGPImageLoader.displayImage(user.getHeadUrl(0), holder.headIcon, R.drawable.image_default_icon);
            } else {
                holder.headIcon.setImageResource(R.drawable.image_default_icon);
            }
            if (user.gender == 1) {
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.friend_sex_boy, 0);
            } else {
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.friend_sex_girl, 0);
            }
            String nickName = info.nickName;
            // The name view shows the row's uuid field and the army view its nickName, as the
            // activity's bottom bar does.
            holder.nameText.setText(info.uuid);
            holder.armyText.setText(nickName);
            holder.rangeText.setText("第" + info.rank + "名");
            // The fight button appears only on the user ranking and only on rows other than the
            // signed-in user's. Clicking it opens PkDetailActivity with the row's name and count.
            if (type == PkRankInfo.Type.USER) {
                if (!info.name.equals(AuthorizeSession.getInstance().getSessionId())) {
                    holder.battleButton.setVisibility(View.VISIBLE);
                    holder.battleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PkDetailActivity.startPkAction(getActivity(), info.name, info.count);
                        }
                    });
                } else {
                    holder.battleButton.setVisibility(View.GONE);
                }

            } else {
                holder.battleButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean loading = false;
    private PkRankListLoader listLoader;
    /**
     * Any change in cached user data rebinds the whole list; errors are ignored.
     */
    DataCenter.DataListener dataChangeListener = new DataCenter.DataListener() {
        @Override
        public void onError(int i) {

        }

        @Override
        public void onDataStateChanged(BaseCacheData baseCacheData, BaseCacheData.DataState dataState) {
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * The icon's alpha follows the first visible row with threshold 10 and range 5. At or past the
     * threshold, alpha = (pos-10)/5 capped at 1, so pos 12 gives 0.4 and pos 15 gives 1; once it
     * reaches 1 it stays there until pos drops below 10. Below the threshold, alpha = 1-(10-pos)/5
     * floored at 0, so pos 8 gives 0.6 and pos 5 gives 0. The icon is visible only when alpha is
     * above 0.1.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        private float threshold = 10;
        private float range = 5;
        private float alpha = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (backToTopIcon != null) {
                int pos = firstVisibleItem;
                if (pos >= threshold) {
                    if (alpha != 1) {
                        alpha = (pos - threshold) / range;
                        if (alpha > 1) {
                            alpha = 1;
                        }
                        AndroidNewApi.setAlphaCompat(backToTopIcon, alpha);
                    }
                } else {
                    if (alpha != 0) {
                        alpha = 1 - ((threshold - pos) / range);
                        if (alpha < 0) {
                            alpha = 0;
                        }
                        AndroidNewApi.setAlphaCompat(backToTopIcon, alpha);
                    }
                }

                if (alpha > 0.1f) {
                    backToTopIcon.setVisibility(View.VISIBLE);
                } else {
                    backToTopIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Each method returns early unless this instance is still the current loadCallback, so a late
     * reply to a replaced loader cannot overwrite the list or the loading state.
     */
    private class DataCallback implements DataLoader.DataListner<ArrayList<PkRankInfo>>,
            DataLoader.DataTimeoutListner, DataLoader.NetworkExceptionListener {

        @Override
        public void onResult(DataLoader.ResultType resultType, ArrayList<PkRankInfo> data) {
            if (this != loadCallback) {
                return;
            }
            if (resultHandler != null) {
                // Whatever the handler returns is what the adapter shows.
                data = resultHandler.filterResult(data);
            }
            adapter.setData(data);

            // The refresh time is saved and shown only after a result; timeouts and network errors
            // keep the old time.
            Date lastUpdateTime = saveRefreshTime();
            showRefreshTime(lastUpdateTime);
            updateLoadState();
        }

        @Override
        public void onTimeout() {
            if (this != loadCallback) {
                return;
            }
            updateLoadState();
        }

        @Override
        public void onNetworkError() {
            if (this != loadCallback) {
                return;
            }
            updateLoadState();
        }
    }

    /**
     * This hook lets the owner inspect or replace a loaded list before it reaches the adapter, and
     * its return value becomes the displayed data.
     */
    public interface ResultHandler {
        ArrayList<PkRankInfo> filterResult(ArrayList<PkRankInfo> data);
    }
}
