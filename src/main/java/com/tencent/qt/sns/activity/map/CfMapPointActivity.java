/*
 * Shows one map image with its point markers laid over it and lets the user filter, zoom and open
 * a point's pictures. Intent extras give the map, an optional single location id and a filter
 * option. Filtering runs first, then the type grid is built, and only when the image has loaded
 * are points drawn and the controls shown. Hidden types live in typeChecked, which drawPoints, the
 * grid adapter and the show-all button all share. Each zoom or pan of the PhotoView moves the
 * CfMapViewGroup overlay by the same scale and offset, so the markers stay on their spots.
 */
package com.tencent.qt.sns.activity.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.assist.ImageScaleType;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.photopicker.PhotoView;
import com.tencent.qt.sns.activity.photopicker.PhotoViewAttacher;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CfMapPointActivity extends TitleBarActivity {
    private MapDetail mapDetail;
    private String locationId;
    private Button showButton;
    MapChooseController chooseController;
    QTImageButton filterButton;
    private CfMapViewGroup pointView;
    private GestureDetector gestureDetector;

    private int imageWidth;
    private int imageHeight;
    private int pointSize = 25;
    private DisplayImageOptions displayOptions;
    private GridView markGrid;
    private PhotoView photoView;
    private ProgressBar progressBar;

    /**
     * The extra keys here must match the ones read back in parseIntent.
     */
    public static void start(Context context, MapDetail mapDetail, String locationId, MapChooseController.Option option) {
        Intent intent = new Intent(context, CfMapPointActivity.class);
        intent.putExtra("mapDetail", mapDetail);
        intent.putExtra("locationId", locationId);
        intent.putExtra("newOption", option);
        context.startActivity(intent);
    }

    private DebouncedClickListener tapListener;

    /**
     * Taps on the map that hit no point and come while the mask is closed go through here; a tap
     * within 600 ms of the last accepted one is dropped.
     */
    private class DebouncedClickListener implements OnClickListener {
        private long lastClickTime;
        private boolean menuOpen;
        @Override
        public void onClick(View v) {
            if(isTooFrequent()) {
                return;
            }
            if(menuOpen) {
                closeMenu();
            } else {
                openMenu();
            }
        }

        private boolean isTooFrequent() {
            long time = System.currentTimeMillis();
            // lastClickTime only moves on an accepted tap. Taps at 0, 400 and 700 ms: the one at
            // 400 is dropped, and the one at 700 is accepted because 700 - 0 >= 600.
            if(time - lastClickTime < 600 )
                return true;
            lastClickTime = time;
            return false;
        }

        private void openMenu() {
            menuOpen = true;
            setTitleBarVisible(true);
        }

        private void closeMenu() {
            menuOpen = false;
            setTitleBarShadowVisible(true);
        }

    }

    private RelativeLayout maskView;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageView handleView;

    /**
     * TYPE_LABELS and TYPE_ICONS are parallel arrays, 11 entries each, matched by index in
     * getMarkIcon; a new type needs an entry at the same index in both.
     */
    private static final String[] TYPE_LABELS = new String[]{"卡点","穿点","阴人点","复活点","下包点","双卡点","反卡点","防守点","进攻点","藏匿点","投掷点"};
    private static final int[] TYPE_ICONS = new int[]{
            R.drawable.cf_mp_mark_kd_bg,
            R.drawable.cf_mp_mark_cd_bg,
            R.drawable.cf_mp_mark_yrd_bg,
            R.drawable.cf_mp_mark_fhd_bg,
            R.drawable.cf_mp_mark_xbd_bg,
            R.drawable.cf_mp_mark_skd_bg,
            R.drawable.cf_mp_mark_fkd_bg,
            R.drawable.cf_mp_mark_fsd_bg,
            R.drawable.cf_mp_mark_jgd_bg,
            R.drawable.cf_mp_mark_cnd_bg,
            R.drawable.cf_mp_mark_tzd_bg,
    };

    private MarkAdapter markAdapter;
    /**
     * A true value means that type's points are hidden in drawPoints and its grid row is shown
     * selected. An empty map turns the type filter off entirely.
     */
    private Map<String,Boolean> typeChecked = new HashMap<String,Boolean>();//标签是否选中
    private List<MapDetail.MapLoaction> locations = new ArrayList<MapDetail.MapLoaction>();
    private List<String> typeNames = new ArrayList<String>();
    /**
     * Holds only the markers whose location has at least one url, so only those can be hit by a
     * tap. Rebuilt on each drawPoints.
     */
    private HashMap<TextView, MapDetail.MapLoaction> textToLocation = new HashMap<TextView, MapDetail.MapLoaction>();
    private MapChooseController.Option option;


    OnClickListener zoomClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(v.getId() == zoomInButton.getId()) {
                // Each press changes the scale by 0.2, capped at the PhotoView's limits, with a
                // toast at the cap. Example: scale 2.9 with max 3.0 gives 3.0; pressed again, the
                // gap is under 0.001, so setScale is skipped.
                float newScale = photoView.getScale() + 0.2f;
                if(newScale > photoView.getMaxScale()) {
                    newScale = photoView.getMaxScale();
                    UIUtil.showToast(CfMapPointActivity.this, "已缩放至最大！", false);
                }
                if(photoView.canZoom() && Math.abs(newScale - photoView.getScale()) > 0.001)
                    photoView.setScale(newScale, photoView.getWidth() / 2.0f, photoView.getHeight() / 2.0f);
            } else if(v.getId() == zoomOutButton.getId()) {
                float newScale = photoView.getScale() - 0.2f;
                if(newScale < photoView.getMinScale()) {
                    newScale = photoView.getMinScale();
                    UIUtil.showToast(CfMapPointActivity.this, "已缩放至最小！", false);
                }
                if(photoView.canZoom() && Math.abs(newScale - photoView.getScale()) > 0.001)
                    photoView.setScale(newScale, photoView.getWidth() / 2.0f, photoView.getHeight() / 2.0f);
            }
        }
    };

    PhotoViewAttacher.OnMatrixChangedListener matrixListener = new PhotoViewAttacher.OnMatrixChangedListener() {
        @Override
        public void onMatrixChanged(RectF rect) {
            // Runs on every zoom or pan so the markers follow the image.
            syncPointViewWithPhoto();
        }
    };


    @Override
    protected void initContentView() {
        // The extras are read and checked before the base setup runs, so without a map the
        // activity finishes and returns before any of it.
        parseIntent();

        if(mapDetail == null) {
            finish();
            return;
        }
        super.initContentView();

        gestureDetector = new GestureDetector(this, new TapGestureListener());

        chooseController = new MapChooseController(this);
        chooseController.setHideSort(true);
        chooseController.setOption(option);
        chooseController.setHideType(true);
        chooseController.setMapDetail(mapDetail);
        chooseController.setOptionListener(new MapChooseController.OnOptionListener() {
            @Override
            public void onOptionApplied(MapChooseController.Option newOption) {
                // The current typeOption is copied into the new option, because the chooser's type
                // section is hidden here and the type choices come from this screen's grid.
                if(newOption != null) {
                    if(CfMapPointActivity.this.option != null)
                        newOption.typeOption = CfMapPointActivity.this.option.typeOption;
                    CfMapPointActivity.this.option = newOption;
                    List<MapDetail.MapLoaction> tmpLocations = chooseController.filterLocations(CfMapPointActivity.this.option);
                    showLocations(tmpLocations);
                }
            }
        });


        String url = mapDetail.imageUrl;
        // With no image url nothing is filtered, listed or loaded, so no points are drawn and the
        // controls stay hidden.
        if(!TextUtils.isEmpty(url)) {
            // Must come before setupMarkList, since it fills typeNames, which the grid adapter
            // uses.
            filterLocations();
            setupMarkList();
            loadMapImage(url);
        }
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Touches on the marker overlay come here through the GestureDetector; a confirmed
            // single tap opens the point under it, if any.
            TLog.log("map", "onSingleTapConfirmed:" + e.getX() + ";"+ e.getY());
            hitTestLocation(e.getX(), e.getY());
            return true;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.cf_map_point_layout;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        showButton = (Button)findViewById(R.id.btn_show);
        zoomInButton = (ImageButton) findViewById(R.id.cfbn_zoomin);
        zoomOutButton = (ImageButton) findViewById(R.id.cfbn_zoomout);
        maskView = (RelativeLayout) findViewById(R.id.mask_view);
        markGrid = (GridView) findViewById(R.id.gv_marks);
        pointView = (CfMapViewGroup) findViewById(R.id.point_view);
        pointView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        photoView = (PhotoView)findViewById(R.id.pv_map);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);

        this.handleView = (ImageView) findViewById(R.id.iv_handle);
        handleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handle toggles the type-list mask open or closed.
                setMaskVisible(maskView.getVisibility() != View.VISIBLE);
            }
        });

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float relativeX, float relativeY, float x, float y) {
                TLog.log("map", "onPhotoTap x:" + x + " y:"+ y);

                // A tap on a point opens it. Otherwise the first tap closes an open mask, and only
                // when the mask is already closed does it toggle the menu.
                if(!hitTestLocation(x, y)) {
                    if(maskView.getVisibility() == View.VISIBLE)
                        setMaskVisible(false);
                    else
                        tapListener.onClick(view);

                }


            }
        });

        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float relativeX, float relativeY) {
                TLog.log("map", "onViewTap x:" + photoView.getWidth()*relativeX + " y:"+ photoView.getHeight()*relativeY);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end share one label so the time between resume and pause is recorded as one
        // timed event.
        MtaHelper.traceEventStart("地图点位停留时长",null);

    }

    @Override
    public void onPause() {
        super.onPause();
        MtaHelper.traceEventEnd("地图点位停留时长",null);
    }

    private void setMaskVisible(boolean isVisible) {
        if(!isVisible) {
            maskView.setVisibility(View.GONE);
            // The handle arrow points right when the list is closed and left when it is open.
            handleView.setImageResource(R.drawable.arrow_right);
        } else {
            maskView.setVisibility(View.VISIBLE);
            handleView.setImageResource(R.drawable.arrow_left);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        tapListener = new DebouncedClickListener();
        // Options for the map bitmap: cached in memory and on disk, decoded as RGB_565, with
        // placeholders for an empty url, failure and loading.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.drawable.image_default_icon)
                .showImageOnFail(R.drawable.image_default_icon)
                .showImageOnLoading(R.drawable.loading_icon)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        zoomInButton.setOnClickListener(zoomClickListener);
        zoomOutButton.setOnClickListener(zoomClickListener);
        showButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show-all: clears every hidden flag and, when option has a non-empty typeOption,
                // adds each missing type to it, then filters and redraws.
                for(Map.Entry<String,Boolean> entry: typeChecked.entrySet()) {

                    entry.setValue(false);
                    String typeName = entry.getKey();
                    if(option != null && option.typeOption != null && option.typeOption.size() > 0 && !option.typeOption.contains(typeName)) {
                        option.typeOption.add(typeName);
                    }
                }
                markAdapter.notifyDataSetChanged();
                List<MapDetail.MapLoaction> tmpLocations = chooseController.filterLocations(CfMapPointActivity.this.option);
                showLocations(tmpLocations);
            }
        });
        // The controls stay hidden until the map image has loaded; loadMapImage shows them.
        setControlsVisible(false);
        if(locationId == null)
            setMaskVisible(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the image loader's memory cache and releases the PhotoView's image when the
        // screen goes away.
        ImageLoader.getInstance().clearMemoryCache();
        ImageUtil.releaseImageView(photoView);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle(mapDetail.mapName);
        filterButton = addLeftTextButton("筛选", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mapDetail != null) {
                    chooseController.setMapDetail(mapDetail);
                    // Opens the chooser over the title's root view and closes the type list so the
                    // two don't overlap.
                    chooseController.show(titleView.getRootView());
                }
                maskView.setVisibility(View.GONE);
                MtaHelper.traceEvent("点位筛选点击次数（地图模式）",(Properties) null);
            }
        });
    }

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    private void parseIntent() {
        Intent intent = getIntent();
        mapDetail = (MapDetail)intent.getSerializableExtra("mapDetail");
        locationId = intent.getStringExtra("locationId");
        option = (MapChooseController.Option)intent.getSerializableExtra("newOption");
    }

    private void updateMarkLayout() {
        int orientation = getResources().getConfiguration().orientation;
        ViewGroup.LayoutParams mLP = maskView.getLayoutParams();
        RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Portrait: one column 110dp wide, with the button under the title. Landscape: two columns
        // 210dp wide, with the button to the right of the title. Any other orientation keeps the
        // grid and gives the button plain wrap-content params.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            markGrid.setNumColumns(1);
            mLP.width = DeviceManager.dpToPx(this,110);
            buttonLP.addRule(RelativeLayout.BELOW, R.id.tv_bar_title);
        } else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            markGrid.setNumColumns(2);
            mLP.width = DeviceManager.dpToPx(this,210);
            buttonLP.leftMargin = DeviceManager.dpToPx(this,10);
            buttonLP.addRule(RelativeLayout.RIGHT_OF, R.id.tv_bar_title);
            buttonLP.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_bar_title);
        }
        showButton.setLayoutParams(buttonLP);
    }
    private void setupMarkList() {
        updateMarkLayout();
        markAdapter = new MarkAdapter();
        markAdapter.setData(typeNames);
        markGrid.setAdapter(markAdapter);
        markGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String typeName = typeNames.get(position);
                // Tapping a row flips that type between shown and hidden; the row must already be
                // in typeChecked, which initTypeStates fills for every typeName.
                typeChecked.put(typeName, !typeChecked.get(typeName));
                markAdapter.notifyDataSetChanged();
                // When option has a non-empty typeOption, the tapped type is added to it, so the
                // controller's filter keeps that type's locations and the typeChecked flag alone
                // decides whether they show.
                if(option != null && option.typeOption != null && option.typeOption.size() > 0 && !option.typeOption.contains(typeName)) {
                    option.typeOption.add(typeName);
                }
                List<MapDetail.MapLoaction> tmpLocations = chooseController.filterLocations(CfMapPointActivity.this.option);
                showLocations(tmpLocations);
            }
        });
    }

    private void setControlsVisible(boolean isVisible) {
        if (!isVisible) {
            this.handleView.setVisibility(View.GONE);
            zoomInButton.setVisibility(View.GONE);
            zoomOutButton.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
        } else {
            zoomInButton.setVisibility(View.VISIBLE);
            zoomOutButton.setVisibility(View.VISIBLE);
            // With a single location, the filter button stays hidden, and so does the handle,
            // which was hidden earlier and is not touched here.
            if (TextUtils.isEmpty(locationId)) {
                filterButton.setVisibility(View.VISIBLE);
                this.handleView.setVisibility(View.VISIBLE);
            } else
                filterButton.setVisibility(View.GONE);
        }
    }

    private void initTypeStates() {
        typeNames.clear();
        typeChecked.clear();
        typeNames.addAll(chooseController.getTypeOptions());
        // A type starts hidden only when option has a non-empty typeOption that leaves it out.
        // Example: typeOption holds only the first label, so that type starts false and every
        // other type starts true.
        for(int i=0;i<typeNames.size();i++) {
            if(option != null && option.typeOption != null && option.typeOption.size() > 0 && !option.typeOption.contains(typeNames.get(i))) {
                typeChecked.put(typeNames.get(i), true);
            } else {
                typeChecked.put(typeNames.get(i),false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Closes the list, lays it out for the new orientation, resets the menu state and redraws
        // the chooser if it is open. Any exception is printed rather than thrown.
        try {
            setMaskVisible(false);
            updateMarkLayout();
            tapListener.closeMenu();
            if(chooseController.isShowing()){
                chooseController.show(titleView.getRootView());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    private void filterLocations() {
        locations.clear();
        if(mapDetail!=null && mapDetail.loactionList != null) {
            locations.clear();
            // With a locationId, only the first location whose id matches is kept and its name
            // becomes the title. initTypeStates is skipped, so typeChecked stays empty and that
            // location shows whatever its type.
            if (!TextUtils.isEmpty(locationId)) {
                for (int i = 0; i < mapDetail.loactionList.size(); i++) {
                    String id = mapDetail.loactionList.get(i).id;
                    if (!TextUtils.isEmpty(id) && id.equals(locationId)) {
                        locations.add(mapDetail.loactionList.get(i));
                        setTitle(mapDetail.loactionList.get(i).name);
                        return;
                    }
                }
            } else {
                // Without a locationId, locations come from the controller's filter when an option
                // was given, else from the full list. The type states are then rebuilt from the
                // controller's type options.
                if(this.option != null && mapDetail != null) {
                    List<MapDetail.MapLoaction> tmpLocations = chooseController.filterLocations(this.option);
                    locations.addAll(tmpLocations);
                } else {
                    locations.addAll(mapDetail.loactionList);
                }
                initTypeStates();
            }
        }
    }

    private void showLocations(List<MapDetail.MapLoaction> tmpLocations) {
        // An empty or null result is ignored, so the points already drawn stay on screen.
        if(tmpLocations == null || tmpLocations.size() == 0 )
            return;
        progressBar.setVisibility(View.VISIBLE);
        locations.clear();
        locations.addAll(tmpLocations);
        drawPoints();
    }

    private void drawPoints() {
        pointView.removeAllViews();
        textToLocation.clear();
        for(int i=0; i < locations.size(); i++) {
            MapDetail.MapLoaction location = locations.get(i);
            if(location == null)
                continue;
            // a type marked true in typeChecked is hidden
            if(typeChecked != null && typeChecked.size() > 0 && (typeChecked.get(location.type) == null || typeChecked.get(location.type))) {
                continue;
            }

            List<Point> points = location.getPoint();
            for(int j=0; j < points.size(); j++) {
                Point point = points.get(j);
                TextView pointText = new TextView(activity);
                // Point coordinates are stored on a 0-1000 scale and turned into image pixels.
                // Example: x 500 on a 2000px-wide bitmap gives 1000, which CfMapViewGroup then
                // scales and offsets.
                float newPointX = ((float)point.x) / 1000.0f * imageWidth;
                float newPointY = ((float)point.y) / 1000.0f * imageHeight;
                // The marker size is pointSize (25) in both directions; the overlay centres it on
                // the point.
                CfMapViewGroup.PointLayoutParams layoutParams = new CfMapViewGroup.PointLayoutParams(newPointX,newPointY,pointSize,pointSize);
                pointText.setLayoutParams(layoutParams);

                int iconResId = getMarkIcon(location.type);
                // Types with no icon get a marker with no background.
                if(iconResId > 0)
                    pointText.setBackgroundResource(iconResId);
                pointText.setTag(location);

                if(location.urls != null && location.urls.size() > 0)
                    textToLocation.put(pointText, location);

                pointView.addView(pointText);
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    private boolean hitTestLocation(float x, float y) {
        boolean ret = false;

        for(Map.Entry<TextView, MapDetail.MapLoaction> entry : textToLocation.entrySet()) {

            TextView pointText = entry.getKey();
            MapDetail.MapLoaction location = entry.getValue();

            // x and y are compared with the marker's bounds in overlay coordinates. The first
            // marker that contains them, in HashMap order, opens its location in the gallery.
            if(x < pointText.getLeft() || x > pointText.getRight() || y < pointText.getTop() || y > pointText.getBottom())
                continue;

            MtaHelper.traceEvent("点位详情点击次数（地图模式）",(Properties) null);

            MapImgGalleryActivity.start(this, location);
            ret = true;
            break;
        }
        return ret;
    }

    private int getMarkIcon(String type) {
        // Returns -1 when the type matches no label, which the callers read as no icon.
        int ret = -1;
        for(int i=0;i<TYPE_LABELS.length; i++) {
            if(type.equals(TYPE_LABELS[i])) {
                ret = TYPE_ICONS[i];
                break;
            }
        }
        return ret;
    }

    private void loadMapImage(String url) {
        ImageLoader.getInstance().loadImage(url, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);

                if(bitmap != null) {
                    // The bitmap size must be stored before drawPoints, which scales the 0-1000
                    // coordinates by it.
                    CfMapPointActivity.this.imageHeight = bitmap.getHeight();
                    CfMapPointActivity.this.imageWidth = bitmap.getWidth();
                    // The listener is set before the bitmap so that the matrix change from showing
                    // the image already moves the markers.
                    photoView.setOnMatrixChangeListener(matrixListener);
                    photoView.setImageBitmap(bitmap);
                    drawPoints();

                    CfMapPointActivity.this.setControlsVisible(true);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void syncPointViewWithPhoto() {
        // Copies the PhotoView's draw scale and the top-left corner of its display rect into the
        // overlay; requestLayout then runs onLayout, which moves every marker.
        float scale = photoView.getDrawScale();
        pointView.scale = scale;
        if(photoView.getDisplayRect() != null) {
            pointView.offsetX = photoView.getDisplayRect().left;
            pointView.offsetY = photoView.getDisplayRect().top;
        }
        pointView.requestLayout();
    }
    class MarkAdapter extends ListAdapter<ViewHolder, String> {

        @Override
        public void bindView(ViewHolder holder, String data, int position) {
            // Rows are reused, so the text and icon are cleared first; an empty type name leaves a
            // blank row.
            holder.markText.setText("");
            holder.markText.setCompoundDrawables(null,null,null,null);

            if(!TextUtils.isEmpty(data)) {
                holder.markText.setText(data);
                int icon = getMarkIcon(data);
                if(icon > 0) {
                    Drawable iconD = getResources().getDrawable(icon);
                    // The icon is drawn at 25x27dp to the left of the label.
                    iconD.setBounds(0, 0, DeviceManager.dpToPx(CfMapPointActivity.this,25), DeviceManager.dpToPx(CfMapPointActivity.this,27));
                    holder.markText.setCompoundDrawables(iconD, null, null, null);

                    if(typeChecked!= null && typeChecked.size() > 0) {
                        // A row shows selected when its type is hidden. Rows with no icon keep
                        // their earlier selection state.
                        if(!typeChecked.get(data)) {
                            holder.markText.setSelected(false);
                        } else {
                            holder.markText.setSelected(true);
                        }

                    }
                }
            }
        }
    }

    @ContentView(layoutId=R.layout.cf_point_mark_item)
    public static class ViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_mark)
        TextView markText;
    }
}
