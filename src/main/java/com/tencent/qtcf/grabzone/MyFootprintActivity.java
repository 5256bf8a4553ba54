/*
 * Shows the user's footprints in a list and as markers on a map. It loads them from
 * FirstHereProfile in pages of 20 and keeps asking for more until the loaded count reaches the
 * server total. Each page is appended to the footprints list that the adapter shares. The map
 * markers are then rebuilt, and the map centers on the first footprint that has a location.
 * Tapping a row centers and zooms the map on that entry. emptyState controls the adapter's
 * isEmpty, which decides when the ListView shows its empty view.
 */
package com.tencent.qtcf.grabzone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.qt.base.db.firsthere.FootPrintInfo;
import com.tencent.qt.base.profile.grabzone.FirstHereProfile;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qtcf.grabzone.views.GeoViewGroup;
import com.tencent.qtcf.grabzone.views.ShiftableTextView;
import com.tencent.tencentmap.mapsdk.map.GeoPoint;
import com.tencent.tencentmap.mapsdk.map.MapView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyFootprintActivity extends TitleBarActivity {

    private MapView mapView;
    private GeoViewGroup geoViewGroup;
    private ListView listView;
    private FootprintAdapter adapter;
    /**
     * This exact list is given to the adapter, so appending to it and calling notifyDataSetChanged
     * updates the list view.
     */
    private List<FootPrintInfo> footprints = new ArrayList<FootPrintInfo>();
    /**
     * Starts false, so the empty view stays hidden until showEmptyView sets it. A reply reporting
     * a total above zero clears it.
     */
    private boolean emptyState;
    private FirstHereProfile firstHereProfile;
    /**
     * The sum of the sizes of the pages received so far; it is used as the start offset of the
     * next request.
     */
    private int loadedCount;
    private View footerView;

    // Loads pages until all footprints have been received.
    private FirstHereProfile.ResultCallback<FirstHereProfile.FootprintResult> footprintCallback = new FirstHereProfile.ResultCallback<FirstHereProfile.FootprintResult>() {
        @Override
        public void onResult(FirstHereProfile.Result result, FirstHereProfile.Reason reason, FirstHereProfile.FootprintResult responseInfo) {
            // The progress dialog is shown only once, in loadFootprints, and is dismissed on the
            // first reply of the chain.
            dismissProgressDialog();

            if (result == FirstHereProfile.Result.SUCCESS && responseInfo != null && responseInfo.footPrintInfos != null) {
                TLog.i("MyFootprintActivity", "request footprint success: totalNumber=" + responseInfo.totalNum);
                if (responseInfo.totalNum > 0) {
                    emptyState = false;
                }
                appendFootprints(responseInfo.footPrintInfos);
                loadedCount += responseInfo.footPrintInfos.size();
                // Example: with a total of 45, pages of 20 and 20 bring loadedCount to 40 and
                // trigger requests at offsets 20 and 40; the last page of 5 reaches 45 and stops
                // the chain.
                if (loadedCount < responseInfo.totalNum) {
                    requestFootprints();
                } else if (footprints.size() == 0) {
                    // The empty view is shown only when every page has arrived and nothing was
                    // received.
                    showEmptyView();
                }
            } else {
                TLog.e("MyFootprintActivity", "request footprint error, code=" + result.name() + ", reason=" + reason.name());
                // A failed page stops the chain; items already loaded stay, and the empty view is
                // shown only if there are none.
                if (footprints.size() == 0) {
                    showEmptyView();
                }
            }

            // The footer stays hidden from initLayout until the first reply, success or error.
            footerView.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_footprint;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        mapView = (MapView) findViewById(R.id.mapview);
        geoViewGroup = (GeoViewGroup) findViewById(R.id.geoViewGroup);
        listView = (ListView) findViewById(R.id.listView1);
        footerView = findViewById(R.id.footer_view);

        // The ListView shows this view when the adapter's isEmpty, which reads emptyState, returns
        // true.
        EmptyView emptyView = (EmptyView) findViewById(R.id.list_empty_view);
        emptyView.setHint("亲，您还没有去过任何地方，去转转吧！");
        listView.setEmptyView(emptyView);
        footerView.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes footprints directly, because that list is the adapter's
                // data.
                centerAndZoomTo(footprints.get(i));
            }
        });
    }

    @Override
    protected void initData() {
        setTitle("我的足迹");
        geoViewGroup.setMapView(mapView);
        mapView.getController().a(new GeoPoint(22545145, 113954765));
        mapView.setBuiltInZoomControls(false);
        mapView.getController().a(13);
        adapter = new FootprintAdapter();
        // Shares the list itself rather than a copy; see footprints.
        adapter.setData(footprints);
        listView.setAdapter(adapter);
        loadFootprints();
    }

    private void loadFootprints() {
        showProgressDialog();
        firstHereProfile = new FirstHereProfile();
        // The profile is created once here, and requestFootprints reuses it for every later page.
        requestFootprints();
    }

    private void requestFootprints() {
        // The arguments are the session id, 0, the offset loadedCount and a page size of 20.
        firstHereProfile.getFootprint(AuthorizeSession.getInstance().getSessionId(), 0, loadedCount, 20, footprintCallback);
    }

    @Override
    protected void showEmptyView() {
        // Setting the flag before the notify makes the ListView check isEmpty again and switch to
        // the empty view.
        emptyState = true;
        adapter.notifyDataSetChanged();
    }

    private void appendFootprints(List<FootPrintInfo> newFootprints) {
        footprints.addAll(newFootprints);
        refreshFootprintView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.g();
    }

    @Override
    public void onPause() {
        mapView.h();
        super.onPause();
    }

    private void refreshFootprintView() {
        adapter.notifyDataSetChanged();
        // The markers are built from the whole footprints list, not just the new page.
        addFootprintMarkers();
        if (footprints.size() > 0) {
            // A coordinate of 0 is taken as a missing location, so the map centers only when the
            // first footprint has both values.
            if (footprints.get(0).location.x != 0 && footprints.get(0).location.y != 0) {
                centerOnFootprint(footprints.get(0));
            }
        }
    }

    private void centerOnFootprint(FootPrintInfo footPrintInfo) {
        // Degrees are scaled to the integer units of GeoPoint; for example 30.25 becomes 30250000,
        // and any extra digits are cut off by the int cast.
        mapView.getController().a(new GeoPoint((int) (footPrintInfo.location.x * 1e6), (int) (footPrintInfo.location.y * 1e6)));
    }

    private void addFootprintMarkers() {
        for (FootPrintInfo footPrintInfo : footprints) {
            // Entries with a zero coordinate get no marker and are logged instead.
            if (footPrintInfo.location.x != 0 && footPrintInfo.location.y != 0) {
                ShiftableTextView textView = new ShiftableTextView(activity);
                GeoViewGroup.GeoLayoutParams layoutParams = new GeoViewGroup.GeoLayoutParams(footPrintInfo.location.x, footPrintInfo.location.y, 1000, 1000);
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundResource(R.drawable.cfsp_footprint);
                // The marker's view id is set to the zone id, which ties each marker to its zone.
                textView.setId(footPrintInfo.zoneId);
                geoViewGroup.addView(textView);
            } else {
                TLog.e("MyFootprintActivity", "incomplete data: " + footPrintInfo);
            }
        }
    }

    private void centerAndZoomTo(FootPrintInfo footPrintInfo) {
        // Uses the same degree-to-integer scaling as centerOnFootprint.
        mapView.getController().b(new GeoPoint((int) (footPrintInfo.location.x * 1e6), (int) (footPrintInfo.location.y * 1e6)));
        mapView.getController().a(16);
    }

    private class FootprintAdapter extends ListAdapter<FootprintViewHolder, FootPrintInfo> {


        @Override
        public void bindView(FootprintViewHolder holder, FootPrintInfo data, int position) {
            holder.nameView.setText(data.zoneName);
            // visitTime is passed to Date, so it must be in milliseconds since the epoch.
            holder.timeView.setText(formatTime(data.visitTime));
        }

        private String formatTime(long time) {
            // A new formatter is made for each row and uses the default locale and time zone.
            return new SimpleDateFormat("yyyy年M月d日 HH:mm:ss").format(new Date(time));
        }

        @Override
        public boolean isEmpty() {
            // Overridden so that the empty view depends on emptyState and not on the item count.
            return emptyState;
        }

    }

    /**
     * The annotations give the row layout and the ids of the two text views that BaseViewHolder
     * binds.
     */
    @ContentView(layoutId = R.layout.item_foot_print)
    public static class FootprintViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.textView1)
        public TextView nameView;

        @InjectView(viewId = R.id.textView2)
        public TextView timeView;

    }

}
