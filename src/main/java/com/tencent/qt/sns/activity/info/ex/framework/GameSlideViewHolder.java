/*
 * Builds a horizontally scrolling row of channel tiles shown as a header over the info feed.
 * createView inflates the row and injects its views. bindItems turns each slide item's params into
 * an ImageChannelInfo and hands the list to an inner adapter, or collapses the row to zero height
 * when there are no items. The adapter sizes square tiles from the screen width for three columns
 * and loads cover images. A tap records an analytics event, and for types 11 and 12 it opens a
 * further screen.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.views.HorizontalListView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.data.ImageChannelInfo;
import com.tencent.qt.sns.activity.info.ex.NewsMobileVideoTagGridActivity;
import com.tencent.qt.sns.activity.info.ex.mobile_cf.MobileCampaignCacheManager;
import com.tencent.qt.sns.shortvideo.NewsVideoListService;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class GameSlideViewHolder extends SlideViewHolder {
    /**
     * Set by createView and read by the adapter and the click handler, so createView must run
     * before bindItems.
     */
    private Context context;
    private View rootView;
    /**
     * Filled by InjectUtil from this annotation during bindViews.
     */
    @InjectView(viewId = R.id.lv_top)
    HorizontalListView channelListView;
    private ChannelAdapter channelAdapter;
    protected List<String> channels;

    @Override
    public View createView(Context context, ViewGroup parent) {
        // Must be set before any ChannelAdapter exists, since the adapter converts its dp margin
        // with this context when constructed.
        this.context = context;
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        rootView = view;
        bindViews(view);
        return view;
    }

    @Override
    public void setTitles(List<String> titles) {
        this.channels = titles;
    }

    @Override
    public void bindItems(List<BaseInfoItem> items) {
        // Created on the first bind, after createView has supplied the context and list view, and
        // reused afterwards.
        if (channelAdapter == null) {
            channelAdapter = new ChannelAdapter();
            channelListView.setAdapter(channelAdapter);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        if (items == null || items.size() == 0) {
            layoutParams.height = 0;
            rootView.setLayoutParams(layoutParams);
        } else {
            // Height is one tile plus 20dp for the title strip; for example, a 326px tile at
            // density 3 gives 326 + 60 = 386px.
            layoutParams.height = channelAdapter.getItemSize() + DeviceManager.dpToPx(context, 20.0F);
            rootView.setLayoutParams(layoutParams);
            List<ImageChannelInfo> channelList = new ArrayList<>();
            for (BaseInfoItem item : items) {
                // Fields are filled as the code maps them: title from "id", coverUrl from
                // "image_url", channelUrl from "name" and newsCount from "type". The click handler
                // and getView rely on this mapping.
                Map<String, Object> params = item.getParams();
                ImageChannelInfo channelInfo = new ImageChannelInfo();
                channelInfo.title = JsonUtil.getString(params, "id");
                channelInfo.coverUrl = JsonUtil.getString(params, "image_url");
                channelInfo.channelUrl = JsonUtil.getString(params, "name");
                channelInfo.newsCount = JsonUtil.getInteger(params, "type");
                channelList.add(channelInfo);
            }
            channelAdapter.updateChannels(channelList);
        }
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.image_news_channel_bar_ex;
    }

    private void bindViews(View view) {
        // Injection must come first, because channelListView is null until InjectUtil fills it.
        InjectUtil.injectViews(this, view);
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Taps before the first bindItems are ignored. Any exception thrown while handling
                // a tap is printed and swallowed.
                if (channelAdapter == null) return;
                try {
                    ImageChannelInfo channelInfo = channelAdapter.getChannelInfo(pos);
                    if (channelInfo != null) {
                        Properties properties = new Properties();
                        // The analytics event carries the tile's name value, which is stored in
                        // channelUrl.
                        properties.put("type", channelInfo.channelUrl);
                        MtaHelper.traceEvent("视频分类页TAB点击", properties);
                        // newsCount holds the item's type. Type 11 starts the video list service
                        // with the cached auto-play setting. Type 12 opens the tag grid with the
                        // name and id values, but only when the id is non-empty. Any other value
                        // only records the event.
                        switch (channelInfo.newsCount) {
                            case 11: {
                                boolean autoPlay = MobileCampaignCacheManager.isAutoPlayEnabled(true);
                                NewsVideoListService.start(context, "1", new ArrayList<>(), autoPlay);
                                break;
                            }
                            case 12: {
                                if (!TextUtils.isEmpty(channelInfo.title)) {
                                    NewsMobileVideoTagGridActivity.launch(context, channelInfo.channelUrl, channelInfo.title);
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lays tiles out for a fixed three columns with equal gaps; itemSize is computed once from the
     * screen width and then cached.
     */
    class ChannelAdapter extends BaseAdapter {
        // 渠道icon的尺寸
        int itemSize = -1;
        // 渠道icon的列数
        int columnCount = 3;
        // 渠道icon间的间隔大小
        int itemMargin = DeviceManager.dpToPx(context, 6.0F);
        // 渠道数据
        private List<ImageChannelInfo> channelInfos = new ArrayList<ImageChannelInfo>();

        @Override
        public int getCount() {
            return channelInfos != null ? channelInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getChannelInfo(position);
        }

        public ImageChannelInfo getChannelInfo(int position) {
            // Expects a valid position; an out-of-range index throws, which the click handler
            // catches.
            return channelInfos != null ? channelInfos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public ChannelAdapter() {
        }

        /**
         * Computed on first use and cached, with -1 as the unset marker. The width left after four
         * 6dp gaps and a 10dp inset is divided by the column count in integer arithmetic. At
         * density 3 on a 1080px screen: 1080 - 18*4 - 30 = 978, and 978 / 3 = 326px.
         */
        public int getItemSize() {
            if (itemSize == -1) {
                int screenWidth = (int) DeviceManager.getScreenWidth(context);
                itemSize = (int) (1.0f * ((screenWidth - itemMargin * (columnCount + 1) - DeviceManager.dpToPx(context, 10.0F)) / columnCount));
            }
            return itemSize;
        }

        public void updateChannels(List<ImageChannelInfo> channels) {
            // Makes sure itemSize is set before getView builds tile layout params from it.
            itemSize = getItemSize();
            // The adapter's own list is cleared and refilled rather than replaced; a null or empty
            // argument leaves it empty.
            channelInfos.clear();
            if (channels != null && channels.size() != 0) {
                channelInfos.addAll(channels);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView coverView = null;
            LinearLayout textContainer = null;
            TextView titleView = null;
            // Tile sizes are applied only when a row is first inflated; a recycled row keeps the
            // sizes it was built with.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pageitem_cf_mobile_video_slide, null);
                coverView = (ImageView) convertView.findViewById(R.id.cover_view);
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FrameLayout.LayoutParams coverViewLayoutParams = new FrameLayout.LayoutParams(itemSize, itemSize);
                coverView.setBackgroundResource(R.drawable.image_default_icon);
                coverView.setLayoutParams(coverViewLayoutParams);
                textContainer = (LinearLayout) convertView.findViewById(R.id.text_container);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textContainer.getLayoutParams();
                layoutParams.height = DeviceManager.dpToPx(context, 20.0F);
                layoutParams.width = itemSize;
                textContainer.setLayoutParams(layoutParams);
                titleView = (TextView) convertView.findViewById(R.id.title_view);
            } else {
                coverView = (ImageView) convertView.findViewById(R.id.cover_view);
                textContainer = (LinearLayout) convertView.findViewById(R.id.text_container);
                titleView = (TextView) convertView.findViewById(R.id.title_view);
            }
            if (coverView != null) {
                FrameLayout.LayoutParams coverViewLayoutParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
                FrameLayout.LayoutParams textContainerLayoutParams = (FrameLayout.LayoutParams) textContainer.getLayoutParams();
                // Margins are reset on every call because rows are recycled. The first tile gets a
                // left gap, the last a right gap and the rest none; with a single channel only the
                // first-tile branch runs.
                if (position == 0) {
                    coverViewLayoutParams.leftMargin = itemMargin;
                    coverViewLayoutParams.rightMargin = 0;
                    textContainerLayoutParams.leftMargin = itemMargin;
                    textContainerLayoutParams.rightMargin = 0;
                } else if (position == channelInfos.size() - 1) {
                    coverViewLayoutParams.rightMargin = itemMargin;
                    coverViewLayoutParams.leftMargin = 0;
                    textContainerLayoutParams.rightMargin = itemMargin;
                    textContainerLayoutParams.leftMargin = 0;
                } else {
                    coverViewLayoutParams.leftMargin = 0;
                    coverViewLayoutParams.rightMargin = 0;
                    textContainerLayoutParams.leftMargin = 0;
                    textContainerLayoutParams.rightMargin = 0;
                }
                ImageChannelInfo info = channelInfos.get(position);
                if (info != null) {
                    String coverUrl = info.coverUrl;
                    // The placeholder background and cleared bitmap stop a recycled row from
                    // showing the previous channel's cover while the new one loads.
                    coverView.setBackgroundResource(R.drawable.image_default_icon);
                    coverView.setImageBitmap(null);
                    if (!TextUtils.isEmpty(coverUrl)) {
                        ImageLoader.getInstance().displayImage(coverUrl, coverView, new ImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (view != null) {
                                    // On success the placeholder background is removed and the
                                    // loaded bitmap shown; on failure or cancel the placeholder
                                    // stays.
                                    AndroidNewApi.setBackgroundCompat(view, null);
                                    if (view instanceof ImageView) {
                                        ((ImageView) view).setImageBitmap(loadedImage);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                        });
                    }
                }
            }
            if (titleView != null) {
                ImageChannelInfo info = channelInfos.get(position);
                // The title shows the name value; when that is empty, the text is cleared so a
                // recycled row does not keep its old title.
                if (info != null && !TextUtils.isEmpty(info.channelUrl)) {
                    titleView.setText(info.channelUrl);
                } else {
                    titleView.setText("");
                }
            }
            return convertView;
        }
    }
}
