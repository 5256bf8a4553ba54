/*
 * Shows a video author's profile header above a two-tab pager of that author's videos, with a
 * follow button and a header that collapses as the lists scroll. The author comes from the intent,
 * and user info and follow changes go through VideoDetailLoader, whose callbacks hop to the UI
 * thread to update views and the local fans count. Each page is a UserVideoFragment whose type
 * equals its pager position and which registers a scroll listener through scrollCallback;
 * isViewBeingDragged asks the current page's listener whether its list takes the drag. Touches
 * reach ViewPagerHeaderHelper through touchLayout, and onMove and onMoveEnded translate topView
 * and the pager together, keeping the pager translationRange below the header's offset.
 */
package com.tencent.qt.sns.activity.info.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.SafeClickListener;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.tools.ScrollableListener;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.tools.ViewPagerHeaderHelper;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.widget.TouchCallbackLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UserVideoListActivity extends TitleBarActivity implements
        ViewPagerHeaderHelper.OnViewPagerTouchListener, TouchCallbackLayout.TouchEventListener {

    /**
     * Both extras are read back in initData, where a missing "subscribe" extra counts as
     * subscribed.
     */
    public static void start(Context context, String userId, boolean subscribed){
        Intent intent = new Intent(context, UserVideoListActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("subscribe", subscribed);
        context.startActivity(intent);
    }

    /**
     * Filled by InjectUtil.injectViews in initLayout; initData and the touch code rely on these
     * being set first.
     */
    @InjectView(viewId = R.id.top)
    private View topView;
    @InjectView(viewId = R.id.layout)
    private TouchCallbackLayout touchLayout;
    @InjectView(viewId = R.id.tab_latest)
    TextView latestTab;

    @InjectView(viewId = R.id.tab_hot)
    TextView hotTab;

    @InjectView(viewId = R.id.viewpager)
    ViewPager viewPager;
    @InjectView(viewId = R.id.tab_select_0)
    ImageView latestIndicator;
    @InjectView(viewId = R.id.tab_select_1)
    ImageView hotIndicator;

    private String userId;
    private boolean subscribed;
    /**
     * Set only when a user-info load succeeds, and updateFansCount does nothing until then.
     */
    private VideoDetailLoader.UserInfo2 userInfo;

    private View headerView;
    private TextView nameView;
    private TextView descriptionView;
    private ImageView headImage;
    private TextView fansView;
    private TextView videosView;
    private TextView operateButton;

    private VideoPageAdapter pageAdapter;

    /**
     * How far the header travels between expanded and collapsed, equal to the header height less
     * headerOffset. It is measured after layout and stays 0 until then.
     */
    private int translationRange;
    private Interpolator interpolator = new DecelerateInterpolator();
    /**
     * When a drag ends, finger travel smaller than this counts as having no direction.
     */
    private int touchSlop;
    /**
     * 50dp in pixels, the part of the header height that is kept out of translationRange.
     */
    private int headerOffset;

    private ViewPagerHeaderHelper headerHelper;

    /**
     * Each page's scroll listener, keyed by the type its fragment registers with, which is also
     * its pager position.
     */
    private SparseArrayCompat<ScrollableListener> scrollListeners = new SparseArrayCompat<>();

    @Override
    protected void initLayout() {
        // Fills the @InjectView fields; headerView is looked up separately and holds the profile
        // views found in initData.
        InjectUtil.injectViews(this, this);
        headerView = findViewById(R.id.header);
    }

    @Override
    protected void initData() {
        super.initData();

        setTitle("Ta的视频");
        userId = getIntent().getStringExtra("userId");
        subscribed = getIntent().getBooleanExtra("subscribe", true);
        nameView = (TextView)headerView.findViewById(R.id.tv_name);
        descriptionView = (TextView)headerView.findViewById(R.id.tv_description);
        headImage = (ImageView)headerView.findViewById(R.id.iv_head);
        fansView = (TextView)headerView.findViewById(R.id.tv_fans);
        videosView = (TextView)headerView.findViewById(R.id.tv_videos);
        operateButton = (TextView)headerView.findViewById(R.id.btn_operate);
        // Non-QQ accounts get no follow button, though the click listener below is still attached.
        if(!AuthorizeSession.getInstance().isQQAccount()) {
            operateButton.setVisibility(View.GONE);
        }
        operateButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onClicked(View v) {
                // Unfollowing asks for confirmation and only the positive button sends the
                // request, while following is sent at once. The result comes back through
                // subscribeListener, which updates the flag and the button.
                if(subscribed) {
                    UIUtil.showNoDividerDialog(UserVideoListActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE) {
                                detailLoader.changeSubscribe(userId, "delete", subscribeListener);
                                MtaHelper.traceEvent("视频作者_取消关注点击次数");
                            }
                            dialog.dismiss();
                        }
                    }, " ", "确定取消关注？", "取消", "确定", false);
                } else {
                    detailLoader.changeSubscribe(userId, "add", subscribeListener);
                    MtaHelper.traceEvent("视频作者_关注点击次数");
                }
            }
        });
        // Draws the button from the flag read from the intent, before any server reply.
        updateSubscribeButton();

        pageAdapter = new VideoPageAdapter(super.getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);

        latestTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);

                Properties prop = new Properties();
                prop.put("tab", "最新");
                MtaHelper.traceEvent("视频作者_详情页tab点击次数", prop);
            }
        });
        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);

                Properties prop = new Properties();
                prop.put("tab", "最热");
                MtaHelper.traceEvent("视频作者_详情页tab点击次数", prop);
            }
        });

        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        headerOffset = DeviceManager.dpToPx(this, 50.0F);
        // The helper takes this activity as its touch listener, and touchLayout forwards its
        // events to it through onLayoutInterceptTouchEvent and onLayoutTouchEvent.
        headerHelper = new ViewPagerHeaderHelper(this, this);
        touchLayout.setTouchEventListener(this);

        // Assigned here, after the follow listener is attached; the click handlers reach it
        // through this field.
        detailLoader = new VideoDetailLoader();
        // The reply to this request also sets up the header measurement that fills
        // translationRange.
        detailLoader.loadUserInfo(userId, userInfoListener);
    }

    private void updateSubscribeButton() {
        if(subscribed) {
            operateButton.setBackgroundResource(R.drawable.orange_border_btn_selector);
            operateButton.setTextColor(0xffe96639);
            operateButton.setText("已关注");
        } else {
            operateButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
            operateButton.setTextColor(0xffffffff);
            operateButton.setText("加关注");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_video_list;
    }

    private VideoDetailLoader detailLoader;
    VideoDetailLoader.SubscribeListener subscribeListener = new VideoDetailLoader.SubscribeListener() {
        @Override
        public void onChecked(int code) {

        }

        @Override
        public void onSubscribeAdded(final boolean success, final String msg) {
            // The result is moved to the UI thread before the flag, count and views change.
            UserVideoListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(success) {
                        subscribed = true;
                        // The local count is shifted by one instead of being reloaded.
                        updateFansCount(1);
                        UIUtil.showToastWithIcon(R.drawable.icon_success, UserVideoListActivity.this, "已添加关注", false);
                        updateSubscribeButton();
                    } else {
                        // On failure the loader's message is shown and the follow state stays as
                        // it was.
                        UIUtil.showToast(UserVideoListActivity.this, msg, false);
                    }
                }
            });
        }

        @Override
        public void onSubscribeRemoved(final boolean success, final String msg) {
            UserVideoListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(success) {
                        subscribed = false;
                        updateFansCount(-1);
                        UIUtil.showToastWithIcon(R.drawable.icon_success, UserVideoListActivity.this, "已取消关注", false);
                        updateSubscribeButton();
                    } else {
                        UIUtil.showToast(UserVideoListActivity.this, msg, false);
                    }
                }
            });
        }
    };

    VideoDetailLoader.OnUserInfoListener userInfoListener = new VideoDetailLoader.OnUserInfoListener() {
        @Override
        public void onUserInfo(final boolean success, final VideoDetailLoader.UserInfo2 info) {
            UserVideoListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Views are filled only on success, but the layout listener below is added
                    // either way.
                    if(success && info != null) {
                        userInfo = info;
                        nameView.setText(info.nickname);
                        if(!TextUtils.isEmpty(info.description)) {
                            descriptionView.setText(info.description);
                            descriptionView.setVisibility(View.VISIBLE);
                        } else {
                            descriptionView.setVisibility(View.GONE);
                        }
                        fansView.setText(detailLoader.formatCount(info.fans));
                        videosView.setText(detailLoader.formatCount(info.videoCount));
                        ImageLoader.getInstance().displayImage(info.faceUrl, headImage);
                    }

                    // The header height is known only after layout, so it is read in a global
                    // layout listener that runs once.
                    headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onGlobalLayout() {
                            // For example, a 400px header and a headerOffset of 150px (50dp at
                            // density 3) give a translationRange of 250, so the pager starts 250px
                            // down.
                            translationRange = headerView.getHeight() - headerOffset;
                            // The pager offset is applied only on API levels above 11.
                            if (Build.VERSION.SDK_INT > 11) {
                                ViewCompat.setTranslationY(viewPager, translationRange);
                            }

                            final ViewTreeObserver observer = headerView.getViewTreeObserver();
                            if (observer != null) {
                                // Removing itself makes the listener run once; before API 16 the
                                // removal method has the older name.
                                if (Build.VERSION.SDK_INT < 16) {
                                    observer.removeGlobalOnLayoutListener(this);
                                } else {
                                    observer.removeOnGlobalLayoutListener(this);
                                }
                            }
                        }
                    });
                }
            });
        }
    };

    UserVideoFragment.OnScrollFragmentCallback scrollCallback = new UserVideoFragment.OnScrollFragmentCallback() {
        @Override
        public void registerListener(ScrollableListener listener, int type) {
            // One listener per type; registering the same type again replaces the earlier one.
            scrollListeners.put(type, listener);
        }

        @Override
        public void unregisterListener(ScrollableListener listener, int type) {
            // Removal goes by type alone and does not check the listener argument.
            scrollListeners.remove(type);
        }
    };

    private void updateFansCount(int d) {
        if(userInfo != null) {
            // fans is kept as text, so it is parsed, adjusted and written back: "12" with d = 1
            // becomes "13". Text that is not a plain integer makes parseInt throw
            // NumberFormatException.
            int v = Integer.parseInt(userInfo.fans);
            v += d;
            userInfo.fans = "" + v;
            fansView.setText(detailLoader.formatCount(userInfo.fans));
        }
    }

    private void selectTab(int tab) {
        // setCurrentItem fires onPageSelected only when the page changes, so the highlight is also
        // set here for taps on the tab already shown.
        viewPager.setCurrentItem(tab);
        highlightTab(tab);
    }

    private void highlightTab(int tab) {
        // Tabs other than 0 and 1 leave the styling as it is.
        if (tab == 0) {
            hotTab.setTextColor(this.getResources().getColor(R.color.lottery_text_gray));
            latestTab.setTextColor(this.getResources().getColor(R.color.lottery_text_dark_orange));

            latestIndicator.setBackgroundResource(R.drawable.tab_sel_gray);
            hotIndicator.setBackgroundResource(R.drawable.tab_unsel_gray);
        } else if(tab == 1){
            hotTab.setTextColor(this.getResources().getColor(R.color.lottery_text_dark_orange));
            latestTab.setTextColor(this.getResources().getColor(R.color.lottery_text_gray));
            hotIndicator.setBackgroundResource(R.drawable.tab_sel_gray);
            latestIndicator.setBackgroundResource(R.drawable.tab_unsel_gray);
        }
    }

    @Override
    public boolean isViewBeingDragged(MotionEvent event) {
        try {
            // The pager position is the listener's type key. Any failure, such as no listener for
            // that page, reports no drag.
            return scrollListeners.get(viewPager.getCurrentItem()).isViewBeingDragged(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onMoveStarted(float downY) {

    }

    @Override
    public void onMove(float downY, float diff) {
        // diff is added to the header's current offset and the result is clamped: at or above 0
        // the header snaps open, and at or below -translationRange it snaps shut, both without
        // animation.
        final float currentTranslationY = ViewCompat.getTranslationY(topView);
        float newTranslationY = currentTranslationY + diff;
        if (newTranslationY >= 0) {
            expandHeader(0);
        } else if (newTranslationY <= -translationRange) {
            collapseHeader(0);
        } else {
            // Between the ends the pager follows at translationRange below the header: with a
            // range of 250, an offset of -100 and a diff of -30 put the header at -130 and the
            // pager at 120.
            ViewCompat.animate(topView).translationY(newTranslationY).setDuration(0).start();
            ViewCompat.animate(viewPager).translationY(newTranslationY + translationRange).setDuration(0).start();
        }
    }

    @Override
    public void onMoveEnded(boolean isFlingReleasing, float velocity) {
        final float currentTranslationY = ViewCompat.getTranslationY(topView);
        // Already fully open or shut, so there is nothing to settle.
        if (currentTranslationY == 0
                || currentTranslationY == -translationRange) {
            return;
        }
        // An initial Y minus last Y below -touchSlop means the finger ended lower than it started,
        // so the header opens; above touchSlop the finger moved up and the header closes.
        if (headerHelper.getInitialMotionY() - headerHelper.getLastMotionY() < -touchSlop) {
            expandHeader(computeAnimDuration(true, currentTranslationY, isFlingReleasing, velocity));
        } else if (headerHelper.getInitialMotionY() - headerHelper.getLastMotionY() > touchSlop) {
            collapseHeader(computeAnimDuration(false, currentTranslationY, isFlingReleasing, velocity));
        } else if (currentTranslationY > -translationRange / 2f) {
            expandHeader(computeAnimDuration(true, currentTranslationY, isFlingReleasing, velocity));
        } else {
            collapseHeader(computeAnimDuration(false, currentTranslationY, isFlingReleasing, velocity));
        }
    }

    /**
     * Returns milliseconds: 300 normally, and for a fling the remaining distance divided by the
     * fling speed, times 1.5, capped at 300.
     */
    private long computeAnimDuration(boolean expand, float currentTranslationY, boolean isFlingReleasing, float velocity) {
        long duration = 300;
        if (isFlingReleasing) {
            float distance;
            if (expand) {
                distance = Math.abs(translationRange) - Math.abs(currentTranslationY);
            } else {
                distance = Math.abs(currentTranslationY);
            }
            // velocity is taken as pixels per second, so dividing by 1000 gives pixels per ms;
            // closing from -100 at 2000 px/s gives 100 / 2 * 1.5 = 75 ms. A velocity of 0 gives an
            // infinite quotient, which the cast turns into Long.MAX_VALUE and the cap brings down
            // to 300.
            duration = (long) (distance / (Math.abs(velocity) / 1000f) * 1.5f);
            if (duration > 300) {
                duration = 300;
            }
        }
        return duration;
    }

    private void collapseHeader(long duration) {
        // Collapsed means the header is moved up by translationRange and the pager sits at its
        // natural place.
        ViewCompat.animate(topView).translationY(-translationRange).setDuration(duration).setInterpolator(interpolator).start();
        ViewCompat.animate(viewPager).translationY(0).setDuration(duration).setInterpolator(interpolator).start();
        // Keeps the helper's expanded flag in step with the animation target.
        headerHelper.setHeaderExpand(false);
    }

    private void expandHeader(long duration) {
        ViewCompat.animate(topView).translationY(0).setDuration(duration).setInterpolator(interpolator).start();
        ViewCompat.animate(viewPager).translationY(translationRange).setDuration(duration).setInterpolator(interpolator).start();
        headerHelper.setHeaderExpand(true);
    }

    @Override
    public boolean onLayoutInterceptTouchEvent(MotionEvent ev) {
        // headerOffset + translationRange equals the measured header height, for example 150 + 250
        // = 400.
        return headerHelper.onLayoutInterceptTouchEvent(ev, headerOffset + translationRange);
    }

    @Override
    public boolean onLayoutTouchEvent(MotionEvent ev) {
        return headerHelper.onLayoutTouchEvent(ev);
    }

    public class VideoPageAdapter extends FragmentPagerAdapter {

        /**
         * The fragment tag for each position, taken from whatever instantiateItem returns, which
         * may be a fragment the manager already held.
         */
        private Map<Integer, String> tagMap = new HashMap<>();

        public VideoPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            // Two pages: 0 is the latest tab and 1 the hot tab.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if(item instanceof Fragment) {
                String tag = ((Fragment)item).getTag();
                tagMap.put(position, tag);
            }
            return item;
        }

        private Fragment createFragment(int position) {
            try {
                // The position becomes the fragment's type, which matches the scrollListeners key
                // read in isViewBeingDragged. The callback is set before the fragment is attached,
                // since attaching is when it registers.
                if (position == 0) {
                    UserVideoFragment fr = new UserVideoFragment();
                    fr.setTypeAndUserId(0, userId);
                    fr.setScrollCallback(scrollCallback);
                    return fr;
                } else if (position == 1) {
                    UserVideoFragment fr = new UserVideoFragment();
                    fr.setTypeAndUserId(1, userId);
                    fr.setScrollCallback(scrollCallback);
                    return fr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Positions other than 0 and 1 get no fragment.
            return null;
        }
    }
}
