/*
 * Shared helpers for the collector screens. They turn a UserMobileZoneContext into server request
 * URLs and badge ids into badge image URLs, build image display options, and store or read
 * profile, zone context and URL values in Bundles under fixed keys. They also map quality levels
 * to logos and colors. shareBadge loads the user's head picture and the badge picture together
 * through loadDrawables and loadImageDrawable. Then, on the main thread, it draws a
 * BadgeShareViewAdapter view into a bitmap and passes it to ShareImageActivity.
 * OnMainBadgeUpdateEvent sends badge changes through NotificationCenter, and the grid padding
 * helper is built once and cached in a static field.
 */
package com.tencent.qt.sns.activity.collector;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.base.BaseApp;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.ui.SmartProgressHelper;
import com.tencent.dslist.GridItemPaddingHelper;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.assist.ImageScaleType;
import com.tencent.imageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.pojo.Badge;
import com.tencent.qt.sns.activity.collector.viewadapter.BadgeShareViewAdapter;
import com.tencent.qt.sns.activity.user.ShareImageActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.protocol.AccountGroupManager;
import com.tencent.wegame.common.utils.DeviceUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 收藏家通用函数库
 */
public class CollectorCommon {

    /**
     * Built on the first call to getPaddingHelper from dimension and integer resources, then
     * reused by every later call.
     */
    private static GridItemPaddingHelper paddingHelper;

    // 默认显示数据
    private static QualityLevelShowData defaultShowData = new QualityLevelShowData();

    // 按品质等级显示
    private static SparseArray<QualityLevelShowData> showDataByLevel = new SparseArray<QualityLevelShowData>() {
        {
            // Level 4 maps to the yellow logos and colors and level 3 to purple; any other level,
            // such as 1 or 5, gets defaultShowData through getQualityLevelShowData.
            put(4, new QualityLevelShowData(
                    R.drawable.cf_ware_house_logo_yellow,
                    R.drawable.cf_logo_yellow,
                    R.color.mobile_ware_house_top_bg_yellow,
                    R.color.mobile_ware_house_bg_yellow));

            put(3, new QualityLevelShowData(
                    R.drawable.cf_ware_house_logo_purple,
                    R.drawable.cf_logo_purple,
                    R.color.mobile_ware_house_top_bg_purple,
                    R.color.mobile_ware_house_bg_purple));
        }
    };

    /**
     * Treats i as seconds since the epoch and returns year.month.day in the device's default time
     * zone, with no zero padding (month 3, day 7 prints as "3.7" after the year).
     */
    public static String formatDate(int i) {
        String str = "";
        try {
            Calendar cd = new GregorianCalendar();
            // The 1000L literal makes the multiplication run in long, so large second counts do
            // not overflow int before conversion to milliseconds.
            cd.setTimeInMillis(i * 1000L);
            // Calendar.MONTH counts from zero, so 1 is added to print January as 1.
            str = String.format("%s.%s.%s", cd.get(Calendar.YEAR), cd.get(Calendar.MONTH) + 1, cd.get(Calendar.DAY_OF_MONTH));
        } catch (Exception e) {
            // On any failure the empty string set above is returned.
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Below 10000 the plain number is returned; exact multiples of 10000 become whole 万 units
     * (30000 gives "3万"); other values are rounded to one decimal place of 万.
     */
    public static String formatCount(int i) {
        String str = "";
        if (i < 10000) {
            str += i;
        } else if (i % 10000 == 0) {
            str += i / 10000 + "万";
        } else {
            // m is the count in tenths of 万: 12345 gives 1.2345 * 10 = 12.345, rounded to 12;
            // 19960 gives 19.96, rounded to 20.
            long m = Math.round((i / 10000.0) * 10);
            // A whole number of 万 after rounding drops the decimal: m = 20 prints "2万" instead of
            // "2.0万".
            if (m % 10 == 0) {
                str += m / 10 + "万";
            } else {
                // m = 12 prints "1.2万"; %.1f also absorbs float error in 0.1f * m.
                str = String.format("%.1f万", 0.1f * m);
            }
        }

        return str;
    }

    /**
     * A different editTimes yields a different URL string for the same badge id, so each edit
     * count gets its own URL.
     */
    public static String bigBadgeUrlWithEditTimes(int badgeId, int editTimes) {
        return appendEditTimes(bigBadgeUrl(badgeId), editTimes);
    }

    public static String smallBadgeUrlWithEditTimes(int badgeId, int editTimes) {
        return appendEditTimes(smallBadgeUrl(badgeId), editTimes);
    }

    /**
     * buildUpon keeps any existing query and encodes the new edit_times parameter.
     */
    private static String appendEditTimes(@NonNull String url, int editTimes) {
        return Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("edit_times", String.valueOf(editTimes))
                .build().toString();
    }

    /**
     * The badge id is used as the PNG file name under the large-badge image directory;
     * smallBadgeUrl does the same under the small-badge directory.
     */
    public static String bigBadgeUrl(int badgeId) {
        return String.format("http://ossweb-img.qq.com/images/qtalk/cfapp/Badge_b/%s.png", badgeId);
    }

    public static String smallBadgeUrl(int badgeId) {
        return String.format("http://ossweb-img.qq.com/images/qtalk/cfapp/Badge_s/%s.png", badgeId);
    }

    /**
     * RGB_565 uses two bytes per pixel and drops alpha. Images are downsampled by powers of two
     * and cached in memory and on disk, and the given drawable is shown while loading, on failure
     * and for an empty URI.
     */
    public static DisplayImageOptions buildDisplayOptions(Drawable drawable) {
        return new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnLoading(drawable)
                .showImageOnFail(drawable)
                .showImageForEmptyUri(drawable).build();
    }

    public static DisplayImageOptions displayOptionsFor(int drawableId) {
        // The drawable is resolved from the application's resources, not from an activity's theme.
        return buildDisplayOptions(BaseApp.getInstance().getResources().getDrawable(drawableId));
    }

    /**
     * Returns the same bundle so calls can be chained; a null bundle yields null and nothing is
     * stored. getGameProfile reads the same "game_profile" key.
     */
    public static Bundle putGameProfile(Bundle bundle, AccountRole.GameProfile gameProfile) {
        if (bundle == null) {
            return null;
        }

        bundle.putParcelable("game_profile", gameProfile);
        return bundle;
    }

    public static AccountRole.GameProfile getGameProfile(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        return bundle.getParcelable("game_profile");
    }

    /**
     * Pairs with getZoneContext through the "user_mobile_zone_context" key; a null bundle is
     * passed through as null.
     */
    public static Bundle putZoneContext(Bundle bundle, UserMobileZoneContext zoneContext) {
        if (bundle == null) {
            return null;
        }

        bundle.putParcelable("user_mobile_zone_context", zoneContext);
        return bundle;
    }

    public static UserMobileZoneContext getZoneContext(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        return bundle.getParcelable("user_mobile_zone_context");
    }

    public static GridItemPaddingHelper getPaddingHelper() {
        if (paddingHelper == null) {
            Resources resources = BaseApp.getInstance().getResources();
            // Each side padding is the grid's configured padding minus the item box margin on that
            // side, so margin plus padding add up to the configured value. For example, a top
            // padding of 16px and a box top margin of 4px give 12px.
            paddingHelper = new GridItemPaddingHelper.Builder()
                    .topPadding(resources.getDimensionPixelSize(R.dimen.collector_series_grid_padding_top_without_corner_flag)
                            - resources.getDimensionPixelSize(R.dimen.collector_series_item_box_margin_top))
                    .bottomPadding(resources.getDimensionPixelSize(R.dimen.collector_series_grid_padding_bottom_without_corner_flag)
                            - resources.getDimensionPixelSize(R.dimen.collector_series_item_box_margin_bottom))
                    .leftPadding(resources.getDimensionPixelSize(R.dimen.collector_series_grid_padding_left_without_corner_flag)
                            - resources.getDimensionPixelSize(R.dimen.collector_series_item_box_margin_left))
                    .rightPadding(resources.getDimensionPixelSize(R.dimen.collector_series_grid_padding_right_without_corner_flag)
                            - resources.getDimensionPixelSize(R.dimen.collector_series_item_box_margin_right))
                    .rowGap(resources.getDimensionPixelSize(R.dimen.collector_series_grid_row_gap_without_corner_flag)
                            - resources.getDimensionPixelSize(R.dimen.collector_series_item_box_margin_top)
                            - resources.getDimensionPixelSize(R.dimen.collector_series_item_box_margin_bottom))
                    .columnGap(resources.getDimensionPixelSize(R.dimen.collector_series_grid_column_gap_without_corner_flag)
                            - resources.getDimensionPixelSize(R.dimen.collector_series_item_box_margin_left)
                            - resources.getDimensionPixelSize(R.dimen.collector_series_item_box_margin_right))
                    .columnCount(resources.getInteger(R.integer.collector_series_grid_column_count))
                    .build();
        }

        return paddingHelper;
    }

    /**
     * Never returns null: unmapped levels share the single defaultShowData instance.
     */
    @NonNull
    public static QualityLevelShowData getQualityLevelShowData(int qualityLevel) {
        return showDataByLevel.get(qualityLevel, defaultShowData);
    }

    /**
     * Holds resource ids, not resolved colors or drawables; getTopBgColor and getBgColor resolve
     * the colors against the caller's Context.
     */
    public static class QualityLevelShowData {

        @DrawableRes
        public final int warehouseLogoRes;  // 柜子logo
        @DrawableRes
        public final int logoRes;   // cf logo
        @ColorRes
        public final int topBgColorRes; // 顶部背景色
        @ColorRes
        public final int bgColorRes;    // 主体背景色

        public QualityLevelShowData(@DrawableRes int warehouseLogoRes, @DrawableRes int logoRes, @ColorRes int topBgColorRes, @ColorRes int bgColorRes) {
            this.warehouseLogoRes = warehouseLogoRes;
            this.logoRes = logoRes;
            this.topBgColorRes = topBgColorRes;
            this.bgColorRes = bgColorRes;
        }

        /**
         * The fallback look: gray logos, a white top bar and a gray body.
         */
        public QualityLevelShowData() {
            this(R.drawable.cf_ware_house_logo_gray,
                    R.drawable.cf_logo_gray,
                    R.color.white,
                    R.color.mobile_ware_house_bg_gray);
        }

        public int getTopBgColor(Context context) {
            return context.getResources().getColor(topBgColorRes);
        }

        public int getBgColor(Context context) {
            return context.getResources().getColor(bgColorRes);
        }
    }

    /**
     * Pairs with getUrl through the "url" key; a null bundle is passed through as null.
     */
    public static Bundle putUrl(Bundle bundle, String url) {
        if (bundle == null) {
            return null;
        }

        bundle.putString("url", url);
        return bundle;
    }

    /**
     * Returns defaultValue both when the bundle is null and when the "url" key is missing.
     */
    public static String getUrl(Bundle bundle, String defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }

        return bundle.getString("url", defaultValue);
    }

    /**
     * Does nothing if context or badge is null. Otherwise it shows a progress dialog, waits until
     * both pictures have resolved, then draws the share card into a bitmap and opens the share
     * screen.
     */
    public static void shareBadge(final Context context, final Badge badge) {
        if (context == null) {
            return;
        }

        if (badge == null) {
            return;
        }

        // If no game profile is selected, or reading it throws, the card is built with an empty
        // head URL and user name.
        String headPicUrl = "";
        String userName = "";
        try {
            AccountRole.GameProfile gameProfile = AuthorizeSession.getInstance().getSelectedGameProfile();
            if (gameProfile != null) {
                headPicUrl = gameProfile.getHeadUrl();
                userName = gameProfile.getRoleNickName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Final copies let the anonymous Data implementation below read these values.
        final String finalUserHeadPicUrl = headPicUrl;
        final String d = userName;
        // The progress dialog stays up until the zipped image load emits and is then hidden and
        // destroyed in the success consumer.
        final SmartProgressHelper progressHelper = new SmartProgressHelper();
        progressHelper.show(context, "分享准备中...");
        // The head picture comes first and the badge second; each pair gives the default drawable
        // to use if its URL fails to load.
        CollectorCommon.loadDrawables(new ArrayList<Pair<String, Drawable>>() {
            {
                add(Pair.create(finalUserHeadPicUrl, BaseApp.getInstance().getResources().getDrawable(R.drawable.collector_head_icon_default)));
                add(Pair.create(badge.getPicUrl(), BaseApp.getInstance().getResources().getDrawable(R.drawable.collector_badge_icon_default)));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Drawable>>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull List<Drawable> drawables) {
                progressHelper.hide();
                progressHelper.destroy();

                BadgeShareViewAdapter viewAdapter = new BadgeShareViewAdapter(context);
                viewAdapter.setData(new BadgeShareViewAdapter.Data() {
                    @Override
                    @NonNull
                    public String getHeadPicUrl() {
                        return finalUserHeadPicUrl;
                    }

                    @Override
                    @NonNull
                    public String getUserName() {
                        return d;
                    }

                    @Override
                    @NonNull
                    public String getUserDesc() {
                        // The description embeds the date string the badge returns from
                        // getGotDateByMyself.
                        return String.format("于%s获得新徽章！", badge.getGotDateByMyself());
                    }

                    @Override
                    @NonNull
                    public String getBadgePicUrl() {
                        return badge.getPicUrl();
                    }

                    @Override
                    @NonNull
                    public String getBadgeTitle() {
                        return badge.getTitle();
                    }

                    @Override
                    @NonNull
                    public String getBadgeDesc() {
                        return badge.getDesc();
                    }
                });

                Bitmap bitmap = null;
                try {
                    // 屏幕高度减去标题栏与分享面板后的可用高度
                    int screenWidth = DeviceUtils.getScreenWidth(context);
                    int screenHeight = DeviceUtils.getScreenHeight(context);
                    int titleBarHeight = (int) TitleView.getStatusBarHeight(context) + TitleView.getTitleHeight(context);
                    // For example, a 1920px screen with a 200px status and title bar and 600px of
                    // share panel parts leaves 1120px.
                    int parentHeight = screenHeight - titleBarHeight
                            - context.getResources().getDimensionPixelSize(R.dimen.share_cancel_btn_h)
                            - context.getResources().getDimensionPixelSize(R.dimen.share_cancel_btn_container_p_b)
                            - context.getResources().getDimensionPixelSize(R.dimen.share_channel_grid_h)
                            - context.getResources().getDimensionPixelSize(R.dimen.share_channel_grid_m_t)
                            - context.getResources().getDimensionPixelSize(R.dimen.share_channel_grid_m_b);

                    // Inflated with no parent, so the view is measured and laid out by hand below
                    // rather than attached to a window.
                    View v = viewAdapter.createView(null);

                    // 计算实际加载后的高度
                    final View containerView = v.findViewById(R.id.dialog_container_view);
                    // Exact screen width and UNSPECIFIED height give the container's natural
                    // height for its loaded content.
                    containerView.measure(
                            View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    // The card height never drops below parentHeight but grows to fit taller
                    // content: 1300px of content plus 40px of dialog margins against 1120px gives
                    // 1340px, so the card is not clipped.
                    int realParentHeight = Math.max(parentHeight,
                            containerView.getMeasuredHeight()
                            + context.getResources().getDimensionPixelSize(R.dimen.share_dialog_m_t)
                            + context.getResources().getDimensionPixelSize(R.dimen.share_dialog_m_b));

                    v.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(realParentHeight, View.MeasureSpec.EXACTLY));
                    // Layout must run after measure so that getWidth and getHeight below return
                    // the measured size rather than zero.
                    v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                    // ARGB_8888 keeps the alpha channel, so the transparent fill below stays
                    // transparent in the shared image.
                    bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888); //根据视图创建位图
                    Canvas canvas = new Canvas(bitmap);
                    canvas.save(Canvas.MATRIX_SAVE_FLAG);           // 保存canvas状态
                    canvas.drawColor(0);                                //使用透明色填充位图
                    canvas.translate(0, 0);
                    v.draw(canvas);//把view中的内容绘制在指定的canvas上
                    canvas.restore();
                } catch (Exception e) {
                    // Any failure while inflating, measuring or drawing leaves bitmap null, and
                    // then no share screen is opened.
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    ShareImageActivity.startShareImage(19, context, "分享", bitmap, false);
                }
            }
        }, new Consumer<Throwable>(){
            // Passing an error consumer keeps RxJava from sending load errors to its global error
            // handler.
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {

            }
        });
    }

    /**
     * Creates one loadImageDrawable source per pair and zips them. zip emits once every source has
     * emitted, with results in list order, so the list holds one drawable per pair in the same
     * order.
     */
    private static Observable<List<Drawable>> loadDrawables(List<Pair<String, Drawable>> items) {
        return Observable.zip(FPUtils.map(items, new FPUtils.MapOp<Pair<String, Drawable>, Observable<?>>() {
            @Override
            public Observable<?> map(Pair<String, Drawable> item) {
                return CollectorCommon.loadImageDrawable(item.first, item.second);
            }
        }), new Function<Object[], List<Drawable>>() {
            @Override
            public List<Drawable> apply(@io.reactivex.annotations.NonNull Object[] objects) {
                return toDrawableList(objects);
            }

            private List<Drawable> toDrawableList(@io.reactivex.annotations.NonNull Object[] objects) {
                return FPUtils.map(Arrays.asList(objects), new FPUtils.MapOp<Object, Drawable>(){
                    @Override
                    public Drawable map(Object o) {
                        return toDrawable(o);
                    }

                    private Drawable toDrawable(Object o) {
                        // Every zipped source is an Observable<Drawable>, so each element is a
                        // Drawable.
                        return (Drawable) o;
                    }
                });
            }
        });
    }

    /**
     * Wraps the image loader's callback in an Observable that emits a single drawable and
     * completes. A failed load or a null bitmap emits defaultDrawable, and nothing is emitted once
     * the subscriber has disposed.
     */
    private static Observable<Drawable> loadImageDrawable(final String url, final Drawable defaultDrawable) {
        return Observable.create(new ObservableOnSubscribe<Drawable>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull final ObservableEmitter<Drawable> emitter) {
                ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String url, View view, FailReason failReason) {
                        emitDefault();
                    }

                    @Override
                    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                        if (bitmap == null) {
                            emitDefault();
                        } else {
                            emitBitmap(bitmap);
                        }
                    }

                    private void emitDefault() {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(defaultDrawable);
                            emitter.onComplete();
                        }
                    }


                    private void emitBitmap(Bitmap bitmap) {
                        if (!emitter.isDisposed()) {
                            // The loaded bitmap is wrapped in a new BitmapDrawable so that both
                            // outcomes have the Drawable type.
                            emitter.onNext(new BitmapDrawable(bitmap));
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the empty string when there is no zone context. Otherwise the relative path is
     * resolved by UrlUtil, and appendUserParams adds the user's parameters.
     */
    public static String titleListUrl(UserMobileZoneContext zoneContext) {
        if (zoneContext == null) {
            return "";
        }

        return zoneContext.appendUserParams(UrlUtil.resolveUrl("/php_cgi/cfmobile_news/php/collector/title_list.php"));
    }

    public static String seriesTitleListUrl(UserMobileZoneContext zoneContext, String seriesId) {
        if (zoneContext == null) {
            return "";
        }

        // Adds series_id to the title list URL; a null seriesId is sent as an empty value.
        return Uri.parse(CollectorCommon.titleListUrl(zoneContext))
                .buildUpon()
                .appendQueryParameter("series_id", StringUtil.nullToEmpty(seriesId)).build().toString();
    }

    public static String seriesListUrl(UserMobileZoneContext zoneContext) {
        if (zoneContext == null) {
            return "";
        }

        return zoneContext.appendUserParams(UrlUtil.resolveUrl("/php_cgi/cfmobile_news/php/collector/series_list.php"));
    }

    /**
     * 不传系列id，获取武器下所有系列
     */
    public static String weaponListUrl(UserMobileZoneContext zoneContext, String weaponId) {
        if (zoneContext == null) {
            return "";
        }

        // Adds weapon_id to the series list URL; a null weaponId is sent as an empty value.
        return Uri.parse(seriesListUrl(zoneContext))
                .buildUpon()
                .appendQueryParameter("weapon_id", StringUtil.nullToEmpty(weaponId))
                .build()
                .toString();
    }

    /**
     * 不传武器id，获取系列下所有武器
     */
    public static String seriesListUrlBySeries(UserMobileZoneContext zoneContext, String seriesId) {
        if (zoneContext == null) {
            return "";
        }

        return Uri.parse(seriesListUrl(zoneContext))
                .buildUpon()
                .appendQueryParameter("series_id", StringUtil.nullToEmpty(seriesId))
                .build()
                .toString();
    }

    public static String getGiftUrl(UserMobileZoneContext zoneContext, String giftId, String seriesId) {
        if (zoneContext == null) {
            return "";
        }

        // Adds series_id, gift_id and acctype to the gift URL; a null gift or series id is sent as
        // an empty value.
        return Uri.parse(zoneContext.appendUserParams(UrlUtil.resolveUrl("/php_cgi/cfmobile_news/php/collector/get_gift.php")))
                .buildUpon()
                .appendQueryParameter("series_id", StringUtil.nullToEmpty(seriesId))
                .appendQueryParameter("gift_id", StringUtil.nullToEmpty(giftId))
                .appendQueryParameter("acctype", StringUtil.nullToEmpty(CollectorCommon.getAccountTypeName()))
                .build()
                .toString();
    }

    /**
     * Checks the selected platform profile first and falls back to the login profile. Only a
     * WeChat account type gives "weixin", and every other case, including no profile at all, gives
     * "qq".
     */
    private static String getAccountTypeName() {
        String accType = "qq";
        AccountRole.PlatProfile platProfile = AuthorizeSession.getInstance().getSelectedPlatProfile();
        if (platProfile == null) {
            platProfile = AuthorizeSession.getInstance().getLoginPlatProfile();
        }

        if (platProfile != null) {
            if (platProfile.accountType == AccountType.AccountType_WeChat.getValue()) {
                accType = "weixin";
            }
        }

        return accType;
    }

    /**
     * Carries the zone context and the badge to subscribers. The constructor is private, so
     * publish is the only way to create an event.
     */
    public static class OnMainBadgeUpdateEvent {
        @NonNull
        public final UserMobileZoneContext zoneContext;
        @NonNull
        public final Badge badge;

        private OnMainBadgeUpdateEvent(@NonNull UserMobileZoneContext zoneContext, @NonNull Badge badge) {
            this.zoneContext = zoneContext;
            this.badge = badge;
        }

        /**
         * Null arguments are dropped without publishing; otherwise the event is logged and then
         * published.
         */
        public static void publish(UserMobileZoneContext zoneContext, Badge badge) {
            if (zoneContext == null) {
                return;
            }

            if (badge == null) {
                return;
            }

            OnMainBadgeUpdateEvent event = new OnMainBadgeUpdateEvent(zoneContext, badge);
            TLog.i("collector", String.format("[publish] event=%s", event));
            NotificationCenter.getInstance().publish(event);
        }

        /**
         * Registers and removes subscribers with NotificationCenter under this class, so they
         * receive the events sent by publish.
         */
        public static void subscribe(Subscriber<OnMainBadgeUpdateEvent> subscriber) {
            NotificationCenter.getInstance().subscribe(OnMainBadgeUpdateEvent.class, subscriber);
        }

        public static void unsubscribe(Subscriber<OnMainBadgeUpdateEvent> subscriber) {
            NotificationCenter.getInstance().unsubscribe(OnMainBadgeUpdateEvent.class, subscriber);
        }

        @Override
        public String toString() {
            return "OnMainBadgeUpdateEvent{" +
                    "userMobileZoneContext=" + zoneContext +
                    ", badge=" + badge +
                    '}';
        }
    }
}
