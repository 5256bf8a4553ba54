/*
 * Shows the city leaderboard. start() passes the user's city name, rank and head count as intent
 * extras, and initPreMain reads them back. initData fills the bottom bar from those values and
 * asks CityListProfiler for the whole board. When onCityListLoaded delivers the list, the adapter
 * shows every row, and updateBottomInfo finds the user's city to refresh its rank and work out how
 * many people it still needs to pass the city just above it. Ranks 1 to 3 get their own colour and
 * badge through setRangeTextColor and setRangeBackground, which both the bottom bar and the list
 * rows use.
 */
package com.tencent.qtcf.grabzone.crazyzone;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.CityListProfiler;
import com.tencent.qt.sns.profile.CityListProfiler.CityRangeData;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 疯狂大地 城市排行榜页面
 *
 */
public class CFCityRangeActivity extends TitleBarActivity implements CityListProfiler.OnCityListProfileListener{

    private QTListView listView;
    private RankAdapter adapter;

    private TextView rangeName;
    private TextView rangeCount;
    private TextView bottomRangeNum;
    private TextView tipsText;

    private RoundedImageView headImage;

    private CityListProfiler cityListProfiler = new CityListProfiler();

    private ShareBaseTool shareTool;

    private String cityName = "";
    private int cityRange = 0;
    private int cityCount = 0;

    /**
     * The extra keys must match the ones initPreMain reads; CrazyZoneMessageHandler builds an
     * intent with the same three keys by hand.
     */
    public static void start(Context context, String cityName, int cityRange, int cityCount) {
        Intent intent = new Intent(context, CFCityRangeActivity.class);
        intent.putExtra("city_name", cityName);
        intent.putExtra("city_range", cityRange);
        intent.putExtra("city_count", cityCount);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_cf_range;
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();

        // cityName is null when the extra is absent. Both counts default to 0, and
        // updateRangeViews shows a rank of 0 as an empty badge.
        cityName = getIntent().getStringExtra("city_name");
        cityRange = getIntent().getIntExtra("city_range", 0);
        cityCount = getIntent().getIntExtra("city_count", 0);
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        listView = (QTListView) findViewById(R.id.xList);

        rangeName = (TextView) findViewById(R.id.city_range_name);
        bottomRangeNum = (TextView) findViewById(R.id.city_bottom_range_num);
        rangeCount = (TextView) findViewById(R.id.city_range_count);
        tipsText = (TextView) findViewById(R.id.city_range_tips);

        headImage = (RoundedImageView) findViewById(R.id.mine_head);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initData() {
        super.initData();


        // The adapter is attached empty before the query, so the list view exists when the
        // callback fills it. Pull refresh and pull load are off because the board comes from a
        // single query.
        adapter = new RankAdapter();
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter.notifyDataSetChanged();

        // The listener is registered before the query starts so that the result reaches
        // onCityListLoaded.
        cityListProfiler.setProfileListener(this);
        cityListProfiler.queryCityLeaderBoard();

        // Until the board loads, the bottom bar shows the intent values. updateBottomInfo may
        // later overwrite the views, but it never changes cityName, cityRange or cityCount.
        rangeName.setText(cityName);
        updateRangeViews(cityRange, cityCount);
        if (cityRange == 1) {
            showFirstPlaceTips();
        } else {
            hideTips();
        }

        // With no city name the whole bottom bar is hidden. updateBottomInfo also returns early in
        // the same case.
        if (cityName == null || cityName.equals("")) {
            findViewById(R.id.bottom_content).setVisibility(View.GONE);
        }

        //获取头像
        TGPImageLoader.displayImage(DataCenter.getInstance().getUser(
                AuthorizeSession.getInstance().getSessionId(), null,
                DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL).getHeadUrl(0), headImage, R.drawable.image_default_icon);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();

        setTitle("城市排行");
        QTImageButton btn = addLeftTextButton("招兵买马", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share tool is created on the first tap and then reused.
                if (shareTool == null) {
                    shareTool = new ShareBaseTool(activity);
                }
                // This shares the rank that came with the intent, not any rank shown later from
                // the loaded list.
                ChinaMapFragment.shareCity(activity, shareTool,
                        AuthorizeSession.getInstance().getSessionId(), cityName, cityRange);
            }
        });
        btn.setBackgroundResource(R.drawable.cf_dark_orange_btn);
        btn.setTextColor(getResources().getColor(com.tencent.chip.R.color.white));
    }

    private void showFirstPlaceTips() {
        tipsText.setText("您的城市已经是第一名了，继续加油！");
        tipsText.setVisibility(View.VISIBLE);
    }

    private void hideTips() {
        // INVISIBLE, not GONE, so the tips line keeps its space in the layout.
        tipsText.setVisibility(View.INVISIBLE);
    }

    private void updateRangeViews(int rank, int count) {
        // A rank of 0 or below (for example the default when the extra is missing) clears the
        // number, while the colour and background still fall to the normal style.
        bottomRangeNum.setText(rank + "");
        if (rank <= 0)
            bottomRangeNum.setText("");

        rangeCount.setText(count + "人");

        setRangeTextColor(rank, rangeCount);
        setRangeBackground(rank, bottomRangeNum);
    }

    private String formatCount(long count) {
        // For example, 1234567 becomes "1,234,567" in a locale that groups with commas.
        return new DecimalFormat("###,###").format(count);
    }

    private void updateBottomInfo(List<CityRangeData> cityRangeDatas) {
        //cityName
        if (TextUtils.isEmpty(cityName)) {
            TLog.d("CFCityRangeActivity", "current city name is null, dont show bottom info bar");
            return;
        }
        int len = cityRangeDatas.size();

        // get(0) needs a non-empty list. onCityListLoaded only calls this method when the size is
        // above 0.
        CityRangeData firstRank = cityRangeDatas.get(0);
        // If the user's city is first, the first-place tip is shown and there is no gap message.
        if (cityName.equals(firstRank.cityName)) {
            showFirstPlaceTips();
            updateRangeViews(firstRank.rank, firstRank.userCount);
            return;
        }

        // Starts at 1 because index 0 was handled above. Each city is compared with the entry just
        // before it in list order, so the list is expected to be sorted by rank.
        for (int i = 1; i < len; ++i) {
            CityRangeData curCity = cityRangeDatas.get(i);
            if (cityName.equals(cityRangeDatas.get(i).cityName)) {
                updateRangeViews(curCity.rank, curCity.userCount);

                CityRangeData preCity = cityRangeDatas.get(i - 1);
                // Example: the previous city has 1500 users and the current one 1200, so diff is
                // 300 and the tip reads "还差 300 人，即可打败第N名 …". A tie or a non-descending list gives
                // diff <= 0, which is logged and hides the tip.
                int diff = preCity.userCount - curCity.userCount;
                if (diff <= 0) {
                    TLog.e("CFCityRangeActivity", "illegal difference user count betweet citys: "
                            + preCity.cityName + "-->" + cityName + "(current)");
                    hideTips();
                    return;
                }

                // Html.fromHtml turns the font tags into coloured spans for the number and the
                // rival city name.
                Spanned span  = Html.fromHtml("还差 <font color=\"#00fffd\">" + formatCount(diff) +
                        "</font> 人，即可打败第" + preCity.rank + "名 <font color=\"#00fffd\">" +
                        preCity.cityName + "</font>");
                tipsText.setText(span);
                tipsText.setVisibility(View.VISIBLE);
                return;
            }
        }

        // If the city is not on the board, the tip is hidden and the bottom views keep the intent
        // values.
        TLog.e("CFCityRangeActivity", "can't find current city[" + cityName + "] in city rank list");
        hideTips();
    }

    @Override
    public void onCityListLoaded(int result, List<CityRangeData> cityRangeDatas) {
        // The adapter is created in initData. An empty or null list leaves the bottom bar as it is
        // and only hides the tip.
        if (adapter != null) {
            adapter.setData(cityRangeDatas);
            adapter.notifyDataSetChanged();
            if (cityRangeDatas != null && cityRangeDatas.size() > 0) {
                updateBottomInfo(cityRangeDatas);
            } else {
                hideTips();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cityListProfiler = null;
    }

    /**
     * Ranks 1, 2 and 3 each have their own colour; any other value, including 0, uses the normal
     * colour.
     */
    public void setRangeTextColor(int rank, TextView textView) {
        if (rank == 1) {
            textView.setTextColor(getResources().getColor(R.color.city_range_color_01));
        } else if (rank == 2) {
            textView.setTextColor(getResources().getColor(R.color.city_range_color_02));
        } else if (rank == 3) {
            textView.setTextColor(getResources().getColor(R.color.city_range_color_03));
        } else {
            textView.setTextColor(getResources().getColor(R.color.city_range_color_normal));
        }
    }

    public void setRangeBackground(int rank, TextView textView) {
        if (rank == 1) {
            textView.setBackgroundResource(R.drawable.city_range_01);
        } else if (rank == 2) {
            textView.setBackgroundResource(R.drawable.city_range_02);
        } else if (rank == 3) {
            textView.setBackgroundResource(R.drawable.city_range_03);
        } else {
            textView.setBackgroundResource(R.drawable.city_range_normal);
        }
    }


    /**
     * The adapter is an inner (non-static) class so it can call the activity's colour and badge
     * helpers. Each row binds one CityRangeData into a ViewHolder.
     */
    class RankAdapter extends ListAdapter<CFCityRangeActivity.ViewHolder,
            CityListProfiler.CityRangeData> {

        @Override
        public void bindView(CFCityRangeActivity.ViewHolder holder, CityRangeData data, int position) {
            holder.rangeNameView.setText(data.cityName);
            holder.rangeCountView.setText(data.userCount + " 人");
            holder.rangeNumView.setText(data.rank + "");

            // 设置城市排名颜色
            setRangeBackground(data.rank, holder.rangeNumView);
            setRangeTextColor(data.rank, holder.rangeCountView);
        }
    }

    /**
     * The annotations name the row layout and the view id behind each field.
     */
    @ContentView(layoutId = R.layout.listitem_city_item)
    public static class ViewHolder extends BaseViewHolder{

        @InjectView(viewId = R.id.city_range_num)
        TextView rangeNumView;

        @InjectView(viewId = R.id.city_range_name)
        TextView rangeNameView;

        @InjectView(viewId = R.id.city_range_count)
        TextView rangeCountView;
    }
}
