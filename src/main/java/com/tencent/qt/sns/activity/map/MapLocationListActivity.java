/*
 * Shows one map's locations as a pull-to-refresh list with praise counts, filtering, praising,
 * sharing and a way into a map view. initData reads the map item from the intent, wires up the
 * list, the buttons and the filter controller, and then calls loadMapDetail, which fetches the
 * praise data and the map detail together. A successful detail result is stored in mapDetail and
 * handed to the filter controller. showLocations then merges praises into the locations through
 * applyPraises, filters them and feeds the adapter. A praise result that arrives later replaces
 * praises and runs applyPraises again, so the two loads may finish in either order.
 */
package com.tencent.qt.sns.activity.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.WebShareInfo;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MapLocationListActivity extends TitleBarActivity {
    @InjectView(value = R.id.content_layout)
    private ViewGroup contentLayout;
    @InjectView(value = R.id.xList)
    private QTListView listView;
    @InjectView(value = R.id.btn_enterMap)
    private Button enterMapButton;
    QTListViewHeader refreshHeader;

    /**
     * Latest praise list for this map. applyPraises skips merging while it is null.
     */
    private ArrayList<MapPraise> praises = null;
    private MapPraiseLoader praiseLoader;
    /**
     * Set only by a successful detail load. The filter, share and checkout actions do nothing
     * while it is null.
     */
    private MapDetail mapDetail;
    private MapItem mapItem;
    /**
     * Created eagerly so initData can attach it to the list before any data exists.
     */
    private LocationAdapter locationAdapter = new LocationAdapter();
    /**
     * Created on the first share and reused after that.
     */
    private ShareBaseTool shareTool;
    MapChooseController chooseController;

    /**
     * Starts the screen with the map item passed as an intent extra, under the key that initData
     * reads back.
     */
    public static void start(Context context, MapItem mapItem) {
        Intent intent = new Intent(context, MapLocationListActivity.class);
        intent.putExtra("KEY_MAPITEM", mapItem);
        context.startActivity(intent);
    }

    @Override
    public void initContentView() {
        super.initContentView();
        // showLocations does nothing while mapDetail is null, so this call renders only when a
        // detail is already held.
        showLocations(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Fills the @InjectView fields, which must be set before listView, contentLayout or
        // enterMapButton is used.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_map_location_detail_list;
    }

    @Override
    protected void initData() {
        super.initData();
        // Without an item the screen ends at once, because every later step relies on its map id
        // and name.
        MapItem mapItem = (MapItem) getIntent().getExtras().get("KEY_MAPITEM");
        if (mapItem == null) {
            finish();
        } else {
            // Binds the praise loader to this map id for the life of the screen.
            this.praiseLoader = new MapPraiseLoader(mapItem.mapId);
            this.praiseLoader.setTimeoutListener(new DataLoader.DataTimeoutListner() {

                @Override
                public void onTimeout() {
                    // A timed-out praise load still closes the progress dialog, so the dialog is
                    // not left showing.
                    dismissProgressDialog();
                }
            });
            // Starts from whatever the loader already holds, which may be null. loadPraises replaces
            // it later.
            this.praises = praiseLoader.getData();
            this.mapItem = mapItem;
            listView.setAdapter(locationAdapter);

            // The header is reset and stamped with the current time. showLocations stamps it again
            // after each render that has a detail.
            refreshHeader = listView.getRefreshHeader();
            refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
            refreshHeader.reset();
            refreshHeader.setTime(System.currentTimeMillis());

            listView.setPullRefreshEnable(true);
            // Only pull-down refresh is used. Load-more stays off, so the empty onLoadMore has no
            // work.
            listView.setPullLoadEnable(false);
            listView.setXListViewListener(new QTListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    // A pull refresh reloads without the progress dialog, because the header
                    // already shows progress.
                    loadMapDetail(false);
                }

                @Override
                public void onLoadMore() {

                }
            });
            enterMapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MtaHelper.traceEvent("进入地图模式按钮点击");
                    // Opens map mode with the whole detail, no preselected location and the
                    // current filter option.
                    CfMapPointActivity.start(MapLocationListActivity.this, mapDetail, null, chooseController.getOption());
                }
            });

            // Created before the loadMapDetail call below, because the detail callback calls
            // chooseController.setMapDetail and showLocations filters through it.
            chooseController = new MapChooseController(this);
            chooseController.setOptionListener(new MapChooseController.OnOptionListener() {

                @Override
                public void onOptionApplied(MapChooseController.Option option) {
                    // Renders the list again whenever a new filter option is applied.
                    MapLocationListActivity.this.showLocations(false);
                }
            });
            setTitle(this.mapItem.mapName);
            // The first load shows the progress dialog. Later reloads come from the pull header.
            loadMapDetail(true);
        }
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        // The filter panel is given the loaded detail each time before it opens, so taps before
        // the first successful load are ignored.
        addLeftTextButton("筛选", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mapDetail != null) {
                    chooseController.setMapDetail(mapDetail);
                    chooseController.show(titleView.getRootView());
                    MtaHelper.traceEvent("点位筛选点击（点位列表）");
                }
            }
        });
    }

    /**
     * Requests praises and the map detail for the current map item. showLoading controls only
     * whether the progress dialog appears.
     */
    private void loadMapDetail(boolean showLoading) {
        if (mapItem != null) {
            NetworkHelper.NetworkStatus status = NetworkHelper.sharedHelper().getNetworkStatus();
            // With no network nothing is requested. Stopping the refresh takes the pull header out
            // of its loading state.
            if (status == NetworkHelper.NetworkStatus.NetworkNotReachable) {
                listView.stopRefresh();
                UIUtil.showNetworkError(this);
            } else {
                // Praises are requested alongside the detail. If praises arrive first, the
                // detail's showLocations merges them. If they arrive second, their own callback
                // merges them.
                loadPraises();
                MapProfile profile = new MapProfile();
                if (showLoading)
                    showProgressDialog();
                profile.loadMapDetail(mapItem, new MapProfile.MapDetailListener() {

                    @Override
                    public void onResult(boolean isScuess, MapDetail mapDetail) {
                        dismissProgressDialog();
                        listView.stopRefresh();
                        if (!isScuess) {
                            // When an earlier detail is still shown, only a toast appears and the
                            // old list stays. On a first failure the empty view takes over.
                            if (MapLocationListActivity.this.mapDetail != null)
                                UIUtil.showToast(MapLocationListActivity.this, "加载失败", false);
                            else
                                showErrorMessage("加载失败");
                            // The bottom bar and its shadow are hidden on failure and shown again
                            // on success.
                            View buttomView = findViewById(R.id.ll_bottom);
                            if (buttomView != null)
                                buttomView.setVisibility(View.GONE);
                            View shadowView = findViewById(R.id.shadow);
                            if (shadowView != null)
                                shadowView.setVisibility(View.GONE);
                        } else {
                            View buttomView = findViewById(R.id.ll_bottom);
                            if (buttomView != null)
                                buttomView.setVisibility(View.VISIBLE);
                            View shadowView = findViewById(R.id.shadow);
                            if (shadowView != null)
                                shadowView.setVisibility(View.VISIBLE);
                            // The new detail replaces the old one and reaches the filter
                            // controller before showLocations filters it.
                            MapLocationListActivity.this.mapDetail = mapDetail;
                            chooseController.setMapDetail(MapLocationListActivity.this.mapDetail);
                            showLocations(true);
                        }
                    }

                });
            }
        }
    }

    private void showLocations(boolean showLoading) {
        if (mapDetail != null) {
            hideEmptyView();
            contentLayout.setVisibility(View.VISIBLE);
            // Praise counts are set on the detail's locations before filtering, so the adapter
            // gets locations that already carry them.
            applyPraises();
            List<MapDetail.MapLoaction> lists = chooseController.filterLocations(chooseController.getOption());
            // respawn points are not listed
            for (int i = lists.size() - 1; i >= 0; i--) {
                if ("复活点".equals(lists.get(i).type)) {
                    lists.remove(i);
                }
            }
            refreshHeader.setTime(System.currentTimeMillis());
            // If every location was filtered out or removed, a message replaces the list and the
            // adapter keeps its earlier rows.
            if (lists.isEmpty()) {
                showErrorMessage("很遗憾，没有该类型的点位哦！");
            } else {
                locationAdapter.setData(lists);
            }
        }
    }

    /**
     * Requests remote praise data. A null result keeps the previous praises. A list replaces them
     * and is merged at once.
     */
    private void loadPraises() {
        praiseLoader.load(DataLoader.LoadType.REMOTE, new DataLoader.DataListner<ArrayList<MapPraise>>() {
            @Override
            public void onResult(DataLoader.ResultType resultType, ArrayList<MapPraise> result) {
                if (result != null) {
                    MapLocationListActivity.this.praises = result;
                    applyPraises();
                }
            }
        });
    }

    /**
     * Copies each location's praise count and flag from the praise list, matched by position id,
     * and resets locations with no entry to 0 and not praised. For example, praises for ids a and
     * c over locations a, b and c give b a count of 0. If two entries share an id, the later one
     * wins because the map keeps the last put. Nothing happens until both mapDetail and praises
     * are present.
     */
    private void applyPraises() {
        ArrayList<MapPraise> datas = this.praises;
        if (mapDetail != null && datas != null) {
            HashMap<String, MapPraise> praisesByPositionId = new HashMap<String, MapPraise>();
            for (MapPraise praise : datas) {
                praisesByPositionId.put(praise.positionId, praise);
            }
            for (MapDetail.MapLoaction location : mapDetail.loactionList) {
                MapPraise praise = praisesByPositionId.get(location.id);
                if (praise != null) {
                    location.mPraseNumber = praise.praseNumber;
                    location.isPraise = praise.isPriase;
                } else {
                    location.mPraseNumber = 0;
                    location.isPraise = false;
                }
            }
            // Redraws the visible rows so the new counts show.
            locationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets mes as the empty-state text and then shows the empty view.
     */
    private void showErrorMessage(String mes) {
        showEmptyHintUnchecked(mes);
        showEmptyView();
    }

    /**
     * Holds the views for one location row, inflated from the annotated layout and bound through
     * the InjectView fields.
     */
    @ContentView(value = R.layout.listitem_map_location_list)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(value = R.id.imageView)
        RoundedImageView image;
        @InjectView(value = R.id.grid_textView1)
        TextView mode;
        @InjectView(value = R.id.grid_textView2)
        TextView weapons;
        @InjectView(value = R.id.grid_textView3)
        TextView camp;
        @InjectView(value = R.id.grid_textView4)
        TextView description;
        @InjectView(value = R.id.tv_author)
        TextView author;
        @InjectView(value = R.id.tv_type)
        TextView type;
        @InjectView(value = R.id.tv_name)
        TextView name;
        @InjectView(value = R.id.tv_checkout)
        TextView checkout;
        @InjectView(value = R.id.tv_praise_number)
        TextView praiseNumber;
        @InjectView(value = R.id.btn_map_nav)
        TextView navButton;
        @InjectView(value = R.id.icon_map_praise)
        ImageView praiseIcon;
        @InjectView(value = R.id.layout_bottom)
        ViewGroup bottomLayout;
        @InjectView(value = R.id.btn_share)
        View shareButton;
    }

    /**
     * Binds each location to a row. Every click handler captures the bound location, so all of
     * them are set again on each bind to follow view recycling.
     */
    class LocationAdapter extends ListAdapter<DataViewHolder, MapDetail.MapLoaction> {
        @Override
        public void bindView(DataViewHolder holder, final MapDetail.MapLoaction location, final int position) {
            // Clears the recycled image first, so a previous row's picture does not show while
            // this one loads.
            holder.image.setImageDrawable(null);
            String url = location.getFristImageUrl();
            TGPImageLoader.displayImage(url, holder.image, R.drawable.image_default_icon);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image and the nav button open the gallery only when the location has at
                    // least one image URL.
                    List<String> urls = location.urls;
                    if (urls != null && !urls.isEmpty()) {
                        MtaHelper.traceEvent("点位详情点击（点位列表）");
                        MapImgGalleryActivity.start(MapLocationListActivity.this, location);
                    }
                }
            };
            holder.image.setOnClickListener(onClickListener);
            holder.navButton.setOnClickListener(onClickListener);
            // The label shows the number of images, or 0 when urls is null. For example, three
            // URLs give "3张图片".
            int size = location.urls != null ? location.urls.size() : 0;
            holder.navButton.setText(size + "张图片");
            holder.mode.setText(location.mode);
            holder.weapons.setText(location.weapons);
            holder.camp.setText(location.camp);
            holder.type.setText(location.type);
            holder.type.setBackgroundResource(MapTagDrawables.getTagDrawable(location.type));
            holder.name.setText(location.name);
            holder.praiseNumber.setText(formatPraise(location));
            holder.author.setText(location.author);

            if (StringUtil.isEmpty(location.description)) {
                holder.description.setVisibility(View.GONE);
            } else {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(location.description);
            }

            // isPraise is a Boolean, so a null value is treated as not praised.
            if (location.isPraise != null && location.isPraise) {
                holder.praiseIcon.setImageResource(R.drawable.icon_praised);
            } else {
                holder.praiseIcon.setImageResource(R.drawable.icon_not_praised);
            }

            // Only the last row shows the bottom layout. With 5 rows, position 4 gives 5 >= 5.
            if (position + 1 >= getCount()) {
                holder.bottomLayout.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLayout.setVisibility(View.GONE);
            }

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareLocation(location);
                }
            });
            // The whole container around the count is the tap target for praising.
            ViewGroup praiseParent = (ViewGroup) holder.praiseNumber.getParent();
            praiseParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MapProfile mapProfile = new MapProfile();
                    showProgressDialog();
                    Properties properties = new Properties();
                    // Records the praise state as it was before this tap.
                    properties.setProperty("isPraise", "" + location.isPraise);
                    MtaHelper.traceEvent("点位点赞次数", properties);
                    mapProfile.setPraise(mapDetail.mapId, location.id, new MapProfile.SetPraiselListener() {
                        @Override
                        public void onResult(boolean isScuess) {
                            dismissProgressDialog();
                            if (isScuess) {
                                // On success the count and the flag are flipped locally, for
                                // example 4 and praised become 3 and not praised. This happens
                                // only when the praise list holds an entry for this location.
                                // loadPraises then fetches the server state, which overwrites
                                // these values through applyPraises.
                                if (praises != null) {
                                    for (MapPraise praise : praises) {
                                        if (praise.positionId.equals(location.id)) {
                                            if (location.isPraise) {
                                                location.mPraseNumber = location.mPraseNumber - 1;
                                            } else {
                                                location.mPraseNumber = location.mPraseNumber + 1;
                                            }
                                            location.isPraise = !location.isPraise;
                                            break;
                                        }
                                    }
                                }
                                loadPraises();
                                locationAdapter.notifyDataSetChanged();
                            }
                        }

                    });
                }
            });
            holder.checkout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapDetail != null) {
                        MtaHelper.traceEvent("进入地图模式按钮点击");
                        // Opens map mode focused on this location's id, whereas the bottom button
                        // passes no id.
                        CfMapPointActivity.start(MapLocationListActivity.this, mapDetail, location.id, chooseController.getOption());
                    }
                }
            });
        }

        /**
         * Returns the count as text, or a dash when the count is null.
         */
        private String formatPraise(MapDetail.MapLoaction mapLoaction) {
            if (mapLoaction.mPraseNumber != null) {
                return "" + mapLoaction.mPraseNumber;
            } else {
                return "-";
            }
        }

    }

    /**
     * Builds a share link from the map id, the location id, the number of locations and the sum of
     * all praise counts. It then shares the link with the location's name, first image and
     * description.
     */
    private void shareLocation(MapDetail.MapLoaction location) {
        if (mapDetail != null) {
            int fansnum = 0;
            int pointnum = 0;
            Map<String, String> params = new HashMap<String, String>();
            if (mapDetail != null && mapDetail.loactionList != null) {
                for (MapDetail.MapLoaction loc : mapDetail.loactionList) {
                    // Null counts add nothing. For example, counts 3, null and 2 give fansnum 5.
                    fansnum += (loc.mPraseNumber == null ? 0 : loc.mPraseNumber);
                }
                pointnum = mapDetail.loactionList.size();
            }

            params.put("map_id", mapDetail.mapId + "");
            params.put("location_id", location.id + "");
            params.put("pointnum", pointnum + "");
            params.put("fansnum", fansnum + "");

            StringBuffer param = new StringBuffer("http://app.example/act/a20150326posi/index.htm?");

            boolean isFirst = true;
            // HashMap iteration decides the parameter order. The first pair is appended bare
            // because the base string already ends with a question mark, and each later pair is
            // preceded by an ampersand.
            for (Map.Entry<String, String> e : params.entrySet()) {
                String key = e.getKey();
                String value = e.getValue();
                try {
                    // If encoding throws, the raw value is used.
                    value = URLEncoder.encode(value, "utf8");
                } catch (Exception error) {

                }
                if (isFirst) {
                    param.append(key + "=" + value);
                    isFirst = false;
                } else {
                    param.append("&" + key + "=" + value);
                }
            }

            WebShareInfo shareInfo = new WebShareInfo();
            shareInfo.shareType = 1;
            shareInfo.title = location.name;
            shareInfo.imageUrl = location.getFristImageUrl();
            shareInfo.summary = location.description;
            shareInfo.url = param.toString();

            shareWebInfo(shareInfo);

            MtaHelper.traceEvent("点位分享次数", (Properties) null);
        }
    }

    /**
     * Takes the thumbnail only from the image loader's memory cache and then its disk cache.
     * Nothing is downloaded, and a miss or an error leaves the bitmap null while the share still
     * goes ahead.
     */
    private void shareWebInfo(WebShareInfo shareInfo) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(shareInfo.imageUrl)) {
            String imgPath = shareInfo.imageUrl;
            try {
                // try the memory cache first, then the disk cache
                ImageLoader imageLoader = ImageLoader.getInstance();
                bitmap = imageLoader.getMemoryCache().get(imgPath);
                if (bitmap == null) {
                    File imageFile = imageLoader.getDiskCache().get(imgPath);
                    if (imageFile != null && imageFile.exists()) {
                        bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                TLog.logException(e);
            }
        }

        String pageURL = shareInfo.url;
        // Marks the link as shared, joining with an ampersand when a query string is already
        // present. Links built by shareLocation always contain one.
        if (pageURL.contains("?")) {
            pageURL += "&share=1";
        } else {
            pageURL += "?share=1";
        }

        if (shareTool == null) {
            shareTool = new ShareBaseTool(this);
        }
        shareTool.share(13, bitmap, null, shareInfo.title, shareInfo.imageUrl, pageURL, shareInfo.summary);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
