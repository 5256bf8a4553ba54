// Stand-in for the ad SDK piece com.tencent.ads.view.AdView, the view that a video player asks for
// an ad and that shows it. The stand-in serves no ad: loadAd runs the request through AdService,
// whose loader (the stand-in AdDataLoader) finds no ad, so the request ends in
// AdListener.onFailed with the load's error code, on the main thread. The members that the ad
// view's helpers (AdViewHandler, the click and touch listeners, LandingPageCallback) and the
// player's IvbAdImpl/SuperIvbAdImpl use are here, written from those callers.
package com.tencent.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.service.AdLoad;
import com.tencent.ads.service.AdReporter;
import com.tencent.ads.service.AdResponse;
import com.tencent.ads.service.AdService;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils3;

import java.util.ArrayList;
import java.util.List;

public class AdView extends FrameLayout {
    private static final String TAG = "AdView";

    public enum SkipCause {
        FORCE_SKIP
    }

    enum ViewState {
        CREATED, OPENED, DESTROYED
    }

    /** Skip facts of the ad on show: whether and at which second it was skipped. */
    static final class MonitorState {
        boolean skipped;
        int skipPosition;
    }

    static final class Monitor {
        final MonitorState state = new MonitorState();
    }

    AdListener mAdListener;
    ErrorCode mErrorCode;
    boolean mFinished;
    ViewState mViewState = ViewState.CREATED;
    final Monitor mMonitor = new Monitor();

    boolean mTrueViewEnabled;
    boolean mSkipAllowed;
    boolean mIsCompanion;
    boolean mAutoClickDone;
    /** Seconds of the current ad played. */
    int mPlayedDuration;
    int mCurrentIndex;
    int mVolumeLevel = 1;
    int mLastNonZeroVolume = 1;

    LinearLayout mBottomContainer;
    SkipButtonLayout mSkipView;
    ImageView mSoundIcon;
    TextView mClickButton;

    private AdServiceHandler mAdServiceHandler;
    private AdRequest mAdRequest;
    private AdLoad mAdLoad;
    private AdResponse mAdResponse;
    private AdPage mAdPage;
    private final Handler mHandler = new AdViewHandler(this, Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
        Utils3.init(context);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setAdServieHandler(AdServiceHandler handler) {
        mAdServiceHandler = handler;
    }

    /** Asks for an ad; the answer comes through the AdListener. */
    public void loadAd(AdRequest request) {
        SLog.info(TAG, "loadAd " + request);
        if (request == null) {
            return;
        }
        if (mAdLoad != null) {
            mAdLoad.cancel();
        }
        mAdRequest = request;
        mAdResponse = null;
        mFinished = false;
        mErrorCode = null;
        mViewState = ViewState.CREATED;
        request.setListener(mAdListener);
        AdLoad adLoad = new AdLoad(request);
        adLoad.setListener(new AdRequestHandler(this, adLoad));
        mAdLoad = adLoad;
        ErrorCode errorCode = AdService.getInstance().checkRequest(request);
        if (errorCode != null) {
            mFinished = true;
            mErrorCode = errorCode;
            fireFailedEvent();
            return;
        }
        AdService.getInstance().startLoad(adLoad);
    }

    /** Called when the load ended with an error (mErrorCode): reports it and tells the listener. */
    void fireFailedEvent() {
        final ErrorCode errorCode = mErrorCode;
        SLog.info(TAG, "ad failed: " + errorCode);
        if (errorCode == null) {
            return;
        }
        if (mAdRequest != null) {
            AdReporter.reportStep100(mAdRequest, errorCode.getCode());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onFailed(errorCode);
                }
            }
        });
    }

    /** Called when the load brought a response: hands its videos to the listener and shows the ad. */
    void handleResponse(final AdResponse response) {
        List<AdVideoItem> videos = new ArrayList<AdVideoItem>();
        for (AdItem item : response.getItems()) {
            if (item != null && item.getAdVideoItem() != null) {
                videos.add(item.getAdVideoItem());
            }
        }
        if (videos.isEmpty()) {
            mErrorCode = new ErrorCode(201, "");
            fireFailedEvent();
            return;
        }
        mAdResponse = response;
        mCurrentIndex = 0;
        mTrueViewEnabled = AdConfig.getInstance().isTrueViewAllowed();
        final AdVideoItem[] items = videos.toArray(new AdVideoItem[videos.size()]);
        mHandler.sendEmptyMessage(1006);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onReceiveAd(items, response.getPlayOrder());
                }
            }
        });
        mHandler.sendEmptyMessage(1002);
    }

    /** Builds the ad's controls: skip bar, sound toggle, full-screen and return buttons, click button. */
    void setupViews() {
        removeAllViews();
        Context context = getContext();
        int padding = (int) (6 * Utils3.density);
        setOnClickListener(new AdViewClickListener(this));

        mBottomContainer = new LinearLayout(context);
        mBottomContainer.setOrientation(LinearLayout.HORIZONTAL);
        mBottomContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mBottomContainer.setOnTouchListener(new AdViewConsumeTouchListener(this));

        TextView returnButton = createTextButton(context, "返回", padding);
        returnButton.setOnClickListener(new ReturnClickListener(this));
        mBottomContainer.addView(returnButton);

        mSoundIcon = new ImageView(context);
        mSoundIcon.setContentDescription("音量");
        mSoundIcon.setBackgroundColor(0x88000000);
        mSoundIcon.setMinimumWidth((int) (24 * Utils3.density));
        mSoundIcon.setMinimumHeight((int) (24 * Utils3.density));
        mSoundIcon.setOnClickListener(new VolumeClickListener(this));
        mBottomContainer.addView(mSoundIcon);

        TextView fullScreenButton = createTextButton(context, "全屏", padding);
        fullScreenButton.setOnClickListener(new AdViewFullScreenListener(this));
        mBottomContainer.addView(fullScreenButton);

        mSkipView = new SkipButtonLayout(context, false, false, true, true, false, false, mTrueViewEnabled,
                !mTrueViewEnabled);
        mSkipView.setSkipClickListener(new ToggleClickListener(this));
        mSkipView.setWarnerClickListener(new ReloadClickListener(this));
        mBottomContainer.addView(mSkipView);

        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        addView(mBottomContainer, bottomParams);

        float radius = 4 * Utils3.density;
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
                new float[] {radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
        background.getPaint().setColor(0xccff7000);
        mClickButton = new TextView(context);
        mClickButton.setBackgroundDrawable(background);
        mClickButton.setTextColor(0xffffffff);
        mClickButton.setPadding(padding * 2, padding, padding * 2, padding);
        mClickButton.setOnTouchListener(new AdViewTouchListener(this, background));
        mClickButton.setOnClickListener(new ActionClickListener(this));
        mClickButton.setVisibility(View.GONE);
        addView(mClickButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    private TextView createTextButton(Context context, String text, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        button.setBackgroundColor(0x88000000);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /** Shows the received ad and reports its exposure; the click button fades in after the show time. */
    void showAd() {
        if (mViewState == ViewState.DESTROYED || mAdResponse == null) {
            return;
        }
        mViewState = ViewState.OPENED;
        setVisibility(View.VISIBLE);
        AdReporter.reportExposure(mAdResponse, currentItem());
        mHandler.sendEmptyMessageDelayed(1001, AdConfig.getInstance().getShowTime() * 1000L);
    }

    private AdItem currentItem() {
        if (mAdResponse == null) {
            return null;
        }
        AdItem[] items = mAdResponse.getItems();
        return (mCurrentIndex >= 0 && mCurrentIndex < items.length) ? items[mCurrentIndex] : null;
    }

    /** type 2: the ad ended (its reports are due); type 1: a report at the played time. */
    void reportEvent(int type) {
        AdReporter.handlePing(mAdRequest, mCurrentIndex, mPlayedDuration, type == 2, false);
    }

    String getClickTextDesc() {
        return "了解详情";
    }

    int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /** A click on the ad: its click reports go out and its landing page opens over the activity. */
    void doClick() {
        AdItem item = currentItem();
        if (item == null || !AdConfig.getInstance().isClickEnabled()) {
            return;
        }
        AdReporter.doClickPing(item.getReportClickItems());
        String url = item.getClickUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mAdListener != null) {
            mAdListener.onLandingViewWillPresent();
        }
        mAdPage = new AdPage(getContext(), new LandingPageCallback(this), AdConfig.getInstance().isFullScreen(),
                true, mAdServiceHandler);
        mAdPage.attachToActivity();
        mAdPage.loadUrl(url);
    }

    void notifyWarnerTipClick() {
        if (mAdListener != null) {
            mAdListener.onWarnerTipClick();
        }
    }

    void notifySkipClicked() {
        if (mAdListener != null) {
            mAdListener.onSkipAdClicked();
        }
    }

    void notifyForceSkip() {
        if (mAdListener != null) {
            mAdListener.onForceSkipAd(true);
        }
    }

    void setAdVolume(int level) {
        mVolumeLevel = level;
        if (level > 0) {
            mLastNonZeroVolume = level;
        }
    }

    void detachFromParent() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    public void attachTo(ViewGroup parent) {
        if (parent == null || getParent() == parent) {
            return;
        }
        detachFromParent();
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The player's state (1..6 as the player maps them); while an ad shows, the played time follows it. */
    public void setPlayerState(int state) {
        SLog.debug(TAG, "player state " + state);
        if (mViewState == ViewState.OPENED && mAdListener != null) {
            mPlayedDuration = mAdListener.reportPlayPosition() / 1000;
            mSkipAllowed = mPlayedDuration >= AdConfig.getInstance().getTrueViewSkipPos();
        }
    }

    /** While an ad shows, a tap on it is a click on the ad. */
    public boolean handleTouch(View view, MotionEvent event) {
        if (mViewState != ViewState.OPENED || event == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            doClick();
        }
        return true;
    }

    public boolean isMidPagePresent() {
        return mAdPage != null && mAdPage.hasLandingView();
    }

    public void removeMidPage() {
        if (mAdPage != null) {
            mAdPage.closeLanding();
            mAdPage = null;
        }
    }

    public void skip(SkipCause cause) {
        SLog.info(TAG, "skip " + cause + " at " + mPlayedDuration);
        mMonitor.state.skipped = true;
        mMonitor.state.skipPosition = mPlayedDuration;
    }

    /** Ends the ad view: the load is cancelled, a shown ad reports its end, and the view leaves its parent. */
    public void close() {
        SLog.info(TAG, "close");
        if (mAdLoad != null) {
            mAdLoad.cancel();
        }
        boolean wasOpened = mViewState == ViewState.OPENED;
        mViewState = ViewState.DESTROYED;
        mHandler.removeCallbacksAndMessages(null);
        if (wasOpened) {
            mHandler.sendEmptyMessage(1010);
        }
        mHandler.sendEmptyMessage(1005);
    }
}
