/*
 * Fills the top of a share page with a contact's name, avatar, VIP badge, gender and age, sign and
 * location line, game area and rank icon. The views are inflated and bound from the field
 * annotations when the view is constructed, so setData can write to them directly. The avatar and
 * rank images come from the image loader's memory cache when present and are loaded with a default
 * placeholder otherwise. Each image that is shown or fails adds to a shared counter, and the
 * callback fires once the counter reaches two. Cache hits are counted through a Handler post, so
 * even with both images cached the callback runs after setData returns.
 */
package com.tencent.qt.sns.activity.user.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.utils.UserUtils;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

/**
 * 分享给好友时的页顶部
 */
public class ShareTopView extends FrameLayout {

    @InjectView(viewId = R.id.head_icon)
    RoundedImageView headIcon; // 头像

    @InjectView(viewId = R.id.user_info_name)
    private TextView nameView; // 昵称

    @InjectView(viewId = R.id.iv_gender)
    private ImageView genderIcon; // 性别图标

    @InjectView(viewId = R.id.layout_year)
    View yearLayout; // 年龄背景

    @InjectView(viewId = R.id.user_info_year)
    private TextView yearView; // 年龄

    @InjectView(viewId = R.id.ic_user_vip)
    private ImageView vipIcon;    // VIP图标

    @InjectView(viewId = R.id.icon_rank)
    private ImageView rankIcon;// 段位

    @InjectView(viewId = R.id.user_info_ext)
    TextView userInfoExt; // 信息扩展（星座、来自）

    @InjectView(viewId = R.id.tv_game_area_title)
    public TextView gameAreaTitle;
    /**
     * Counts image results since the last setData that had a contact; it is reset there.
     */
    private int loadedCount = 0;

    public ShareTopView(Context context) {
        super(context);
        initView(context, null);
    }

    public ShareTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ShareTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Inflation must come before injection, because the annotated ids are looked up among the
     * inflated children; attrs is not read.
     */
    private void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_user_share_top, this);
        InjectUtil.injectViews(this, this);
    }

    /**
     * A null contact leaves the views as they are and never calls the callback. A null area name
     * or rank URL becomes an empty string.
     */
    public void setData(SNSContact contact, String areaName, String rankUrl, CFVipUser vipInfo, CommonCallback<Boolean> onImageLoadedCallback) {

        String gameArea = StringUtil.nullToEmpty(areaName);
        String rank = StringUtil.nullToEmpty(rankUrl);
        if (contact != null) {
            // Reset before any image can report, so results from this call are counted from zero.
            loadedCount = 0;
            // 设置昵称
            if (contact.userName != null) {
                nameView.setText(contact.userName);
            }

            // 设置会员图标
            updateVipIcon(vipInfo);
            // The Handler is bound to the looper of the thread calling setData, which is where
            // cached hits are counted.
            Handler handler = new Handler();

            // 设置头像
            if (contact.getHeadUrl(0) != null) {
                // A cache hit sets the bitmap at once and counts it on a later loop turn.
                Bitmap cache = ImageLoader.getInstance().getMemoryCache().get(contact.getHeadUrl(0));
                if (cache != null) {
                    headIcon.setImageBitmap(cache);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onImageLoaded(onImageLoadedCallback);
                        }
                    });
                } else {
                    // On a miss the loader shows the default icon meanwhile and counts the image
                    // when it completes or fails; a cancelled load adds nothing.
                    TGPImageLoader.displayImage(contact.getHeadUrl(0), headIcon, R.drawable.image_default_icon, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            onImageLoaded(onImageLoadedCallback);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            onImageLoaded(onImageLoadedCallback);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

                }
            }

            // 星座 + 地址
            String constellation = UserUtils.getConstellation(contact);
            String location = UserUtils.getLocationText(contact);
            // Example: sign S and location L give "S|L"; either one alone is shown by itself, and
            // with both empty the line is set to the empty location text.
            if (!TextUtils.isEmpty(constellation)) {
                if (TextUtils.isEmpty(location)) {
                    userInfoExt.setText(constellation);
                } else {
                    userInfoExt.setText(constellation + "|" + location);
                }
            } else {
                userInfoExt.setText(location);
            }

            // 设置性别和年龄
            if (contact.gender == 1) {
                genderIcon.setImageResource(R.drawable.male);
                yearLayout.setBackgroundResource(R.drawable.cf_user_year_bg_boy);
            } else {
                genderIcon.setImageResource(R.drawable.female);
                yearLayout.setBackgroundResource(R.drawable.cf_user_year_bg_girl);
            }
            yearView.setText(contact.getAge() + "");

            gameAreaTitle.setText(gameArea);

            // Same cache-then-load path as the avatar, keyed by the rank URL.
            Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(rank);
            if (bitmap != null) {
                rankIcon.setImageBitmap(bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onImageLoaded(onImageLoadedCallback);
                    }
                });
            } else {
                TGPImageLoader.displayImage(rank, rankIcon, R.drawable.image_default_icon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        onImageLoaded(onImageLoadedCallback);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        onImageLoaded(onImageLoadedCallback);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

            }
        }
    }

    // 头像和段位图标都加载完成后回调
    private void onImageLoaded(CommonCallback<Boolean> callback) {
        loadedCount++;
        if (loadedCount >= 2)
            callback.onResult(true, true);
    }

    /**
     * Levels 1 to 6 get their own badge; a VIP at any other level, a non-VIP or null info gets the
     * level-0 badge. It returns early when nameView is not bound.
     */
    private void updateVipIcon(CFVipUser vipInfo) {
        if (nameView == null)
            return;
        if (vipInfo != null && vipInfo.isVip) {
            switch (vipInfo.level) {
                case 1:
                    vipIcon.setImageResource(R.drawable.ic_vip1);
                    break;
                case 2:
                    vipIcon.setImageResource(R.drawable.ic_vip2);
                    break;
                case 3:
                    vipIcon.setImageResource(R.drawable.ic_vip3);
                    break;
                case 4:
                    vipIcon.setImageResource(R.drawable.ic_vip4);
                    break;
                case 5:
                    vipIcon.setImageResource(R.drawable.ic_vip5);
                    break;
                case 6:
                    vipIcon.setImageResource(R.drawable.ic_vip6);
                    break;
                default:
                    vipIcon.setImageResource(R.drawable.ic_vip0);
                    break;
            }
        } else {
            vipIcon.setImageResource(R.drawable.ic_vip0);
        }
    }
}
