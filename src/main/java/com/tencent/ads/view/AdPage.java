/*
 * Full-screen landing page: a title bar, with an optional top spacer whose height comes from
 * AppConfig.getVersion(), sits above a WebView that loadUrl creates anew on each call. The loading
 * spinner and the error layout are placed in the same area below the bar, whose id is 99.
 * attachToActivity puts the page into the activity's content and slides it up unless fullScreen is
 * set. closeLanding slides it down or releases it at once, and release tears it down only once per
 * attach, guarded by removed. Size changes show or hide the spacer for portrait or landscape.
 */
package com.tencent.ads.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ads.service.AdConfig;
import com.tencent.ads.service.AdQuality;
import com.tencent.ads.service.AdReporter;
import com.tencent.ads.service.AppConfig;
import com.tencent.ads.service.PingEvent;
import com.tencent.ads.service.PingService;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils3;

import java.util.HashMap;
import java.util.Map;

public class AdPage extends RelativeLayout {
	WebView webView;
	private ImageView loadingImage;
	LinearLayout errorLayout;
	private ImageView errorImage;
	TextView titleText;
	ImageButton refreshButton;
	ImageButton backButton;
	RelativeLayout statusBarSpace;
	private boolean syncCookies;
	boolean fullScreen;

	private RelativeLayout.LayoutParams webLayoutParams;
	/**
	 * 1 selects the network-error look in showError; any other value, such as the 2 set by
	 * handleErrorUrl, selects the blocked-page look.
	 */
	int errorType = 1;
	/**
	 * Set only by closeLanding; release calls onLandingViewClosed only when it is true.
	 */
	private boolean landingPresented = false;
	/**
	 * Keeps release from running twice. attachToActivity resets it, and hasLandingView returns its
	 * negation.
	 */
	private boolean removed = false;
	/**
	 * Used as the spacer's height in pixels; the spacer exists only when this is above zero.
	 */
	private int blankOffset = AppConfig.getVersion();

	private String cameraFilePath;
	private ValueCallback<Uri> uploadMessage;
	private String oid;
	AdQuality adQuality;
	String pageUrl;
	private AdPageListener listener;
	Context context;
	private AdServiceHandler serviceHandler;
	Handler handler = new PageHandler(this);

	public AdPage(Context context, AdPageListener listener,
			boolean fullScreen, boolean syncCookies,
			AdServiceHandler serviceHandler) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.fullScreen = fullScreen;
		this.syncCookies = syncCookies;
		this.serviceHandler = serviceHandler;
		this.initialize();
	}

	private void updateStatusBar(boolean add) {
		// The new visibility is posted to the spacer's queue instead of set at once, so it applies
		// after the current size change rather than during layout.
		if (statusBarSpace != null) {
			// need is true exactly when add is false. With add
			// true the result is always GONE.
			boolean need = (statusBarSpace.getVisibility() == View.GONE
							|| !add)
							&& !add;
			int visibility = need ? View.VISIBLE : View.GONE;
			statusBarSpace.post(new PageVisibilityRunnable(this, visibility));
		}
	}

	private ImageButton createButton(String assetName) {
		ImageButton btn = new ImageButton(context);
		btn.setBackgroundColor(Color.TRANSPARENT);
		Drawable drawable = Utils3.loadDrawable(assetName, 1);
		btn.setBackgroundDrawable(drawable);
		return btn;
	}

	/**
	 * True only when the tadmindclick parameter equals exactly "true", case-sensitive; a missing
	 * parameter gives false.
	 */
	final boolean isDirectClick(String url) {
		return "true".equals(Utils3.getUrlParamValue(url, "tadmindclick"));
	}

	private boolean handleErrorUrl(String url) {
		boolean handled = false;
		// A filtered URL switches the page to the blocked-page error, and loadUrl then returns
		// without creating a WebView.
		if (Utils3.isFilteredUrl(url)) {
			errorType = 2;
			showError();
			handled = true;
		}
		return handled;
	}

	private void initialize() {
		// Runs before setupLayout, which reads Utils3.density for every size.
		Utils3.init(context);
		setupLayout();
	}

	private RotateAnimation createRotateAnimation() {
		// Rotates about the image centre, one turn per 2 s; a repeat count of -1 repeats without
		// end, and the linear interpolator keeps the speed even.
		RotateAnimation rotate = new RotateAnimation(0f, 360f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(2000);
		rotate.setRepeatCount(-1);
		rotate.setInterpolator(new LinearInterpolator());
		return rotate;
	}

	private void setupLayout() {
		this.setBackgroundColor(Color.WHITE);
		this.setOnTouchListener(new PageTouchListener(this));
		buildTitleBar();
		if (statusBarSpace != null) {
			// Initial spacer visibility: visible in portrait, gone otherwise.
			if (blankOffset > 0) {
				statusBarSpace.setVisibility(getScreenOrientation() ==
						Configuration.ORIENTATION_PORTRAIT ?
						View.VISIBLE : View.GONE);
			}
		}
		// These params are used only for errorLayout, placing it below the title bar (id 99) like
		// the WebView.
		webLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		webLayoutParams.addRule(BELOW, 99);
	}

	private int getScreenOrientation() {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Equal sides give square. Otherwise the shorter side decides: 1080 wide by 1920 high is
		// portrait, and 1920 by 1080 is landscape.
		if (width == display.getHeight()) {
			return Configuration.ORIENTATION_SQUARE;
		} else if (width < height) {
			return Configuration.ORIENTATION_PORTRAIT;
		} else {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
	}

	final void showLoading() {
		// The spinner is built once and centred; later calls only restart it.
		if (loadingImage == null) {
			Drawable drawable = Utils3.loadDrawable("images/ad_img_load.png", 1);
			loadingImage = new ImageView(context);
			loadingImage.setImageDrawable(drawable);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_IN_PARENT);
			this.addView(loadingImage, params);
		}
		// The animation starts only when the image is not already shown. bringToFront lifts it
		// above a WebView added after it.
		if (!loadingImage.isShown()) {
			loadingImage.setVisibility(View.VISIBLE);
			loadingImage.bringToFront();
			RotateAnimation rotate = createRotateAnimation();
			loadingImage.startAnimation(rotate);
		}
	}

	final void hideLoading() {
		if (loadingImage != null && loadingImage.isShown()) {
			// The animation is cleared before the image is hidden, so it does not keep running on
			// a gone view.
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
		}
	}

	private void buildTitleBar() {
		RelativeLayout layout = new RelativeLayout(context);
		// Ids 99, 120 and 105 are anchors for the BELOW and LEFT_OF rules in this class, so each
		// must stay unique and unchanged.
		layout.setId(99);
		layout.setBackgroundColor(Color.WHITE);

		SLog.debug("AdPage", "addTitleBar: blankOffset: " + blankOffset);
		if (blankOffset > 0) {
			statusBarSpace = new RelativeLayout(context);
			statusBarSpace.setId(120);
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT, blankOffset);
			params.addRule(ALIGN_PARENT_TOP);
			addView(statusBarSpace, params);
		}

		LayoutParams titleLayoutParams =
			new LayoutParams(LayoutParams.FILL_PARENT,
					(int) (45 * Utils3.density));

		// With a spacer the bar sits just below it; without one it sits at the top.
		if (blankOffset > 0) {
			titleLayoutParams.addRule(BELOW, 120);
		} else {
			titleLayoutParams.addRule(ALIGN_PARENT_TOP);
		}
		this.addView(layout, titleLayoutParams);

		TextView counter = new TextView(context);
		LayoutParams lineLayout =
			new LayoutParams(LayoutParams.FILL_PARENT,
					(int) (2 * Utils3.density));
		lineLayout.addRule(ALIGN_PARENT_BOTTOM);
		Drawable line = Utils3.loadDrawable("images/ad_title_line.png", 1);
		counter.setBackgroundDrawable(line);
		layout.addView(counter, lineLayout);
		ImageButton closeBtn = createButton("images/ad_close.png");
		// The icon takes no clicks, so taps fall to its 24 dp wrapper, which holds the close
		// listener and gives a larger touch area.
		closeBtn.setClickable(false);
		LayoutParams closeImageLayout =
			new LayoutParams((int) (18 * Utils3.density),
					(int) (18 * Utils3.density));
		closeImageLayout.addRule(CENTER_IN_PARENT);

		RelativeLayout btnLayout = new RelativeLayout(context);
		btnLayout.addView(closeBtn, closeImageLayout);
		btnLayout.setOnClickListener(new PageCloseListener(this));

		// len (24 dp) sets the close box size, its left margin, and the refresh button's right
		// margin.
		int len = (int) (24 * Utils3.density);
		LayoutParams closeBtnLayout = new LayoutParams(len, len);
		closeBtnLayout.leftMargin = len;
		closeBtnLayout.addRule(CENTER_VERTICAL);
		closeBtnLayout.addRule(ALIGN_PARENT_LEFT);
		layout.addView(btnLayout, closeBtnLayout);

		FrameLayout frame = new FrameLayout(context);
		titleText = new TextView(context);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleText.setSingleLine();
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setGravity(Gravity.CENTER);
		titleText.setText("正在载入...");
		titleText.setTextColor(Color.rgb(0x1a, 0x1a, 0x1a));
		FrameLayout.LayoutParams titleParams =
			new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER;

		frame.addView(titleText, titleParams);
		LayoutParams titleLayout =
			new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		// The 88 dp side margins keep the centred title clear of the buttons on both sides.
		titleLayout.leftMargin = (int) (88 * Utils3.density);
		titleLayout.rightMargin = (int) (88 * Utils3.density);
		titleLayout.addRule(CENTER_IN_PARENT);
		layout.addView(frame, titleLayout);

		LayoutParams refreshLayout =
			new LayoutParams((int) (24 * Utils3.density),
					(int) (22 * Utils3.density));
		refreshButton = createButton("images/ad_refresh.png");
		refreshButton.setId(105);
		refreshButton.setVisibility(View.GONE);
		refreshButton.setOnClickListener(new PageRefreshListener(this));
		refreshButton.setTag(false);
		refreshLayout.addRule(ALIGN_PARENT_RIGHT);
		refreshLayout.addRule(CENTER_VERTICAL);
		refreshLayout.setMargins(0, 0, len, 0);

		layout.addView(refreshButton, refreshLayout);

		backButton = createButton("images/ad_back.png");
		LayoutParams backLayout = new LayoutParams(
				(int) (22 * Utils3.density),
				(int) (22 * Utils3.density));
		backLayout.addRule(CENTER_VERTICAL);
		backLayout.addRule(LEFT_OF, 105);
		int margin = (int) (20 * Utils3.density);
		backLayout.setMargins(0, 0, margin, 0);
		layout.addView(backButton, backLayout);
		backButton.setOnClickListener(new PageBackListener(this));
		// Back and refresh both start hidden; showError reveals back when it blocks a loaded page.
		backButton.setVisibility(View.GONE);
	}

	final void reportAction() {
		// Sends nothing without an oid. Otherwise it posts action 16001 to the secondary click
		// URL, with the oid as both mid and oid.
		if (!TextUtils.isEmpty(this.oid)) {
			String oid = this.oid;
			PingEvent event = new PingEvent();
			Map<String, String> params = new HashMap<>();
			params.put("actid", "16001");
			params.put("mid", oid);
			params.put("oid", oid);
			event.setParams(params);
			event.setUrl(AdConfig.getInstance().getSecClickUrl());
			event.setPost(true);
			PingService.getInstance().send(event);
		}
	}

	private void setupWebClient() {
		webView.setWebViewClient(new PageWebViewClient(this));
	}

	final void showError() {
		hideLoading();
		// The error layout is built once and reused; later calls only swap the image and title.
		if (errorLayout == null) {
			errorLayout = new LinearLayout(context);
			errorLayout.setGravity(Gravity.CENTER);
			errorLayout.setOrientation(LinearLayout.VERTICAL);
			errorImage = new ImageView(context);
			TextView tip = new TextView(context);
			tip.setGravity(Gravity.CENTER);
			tip.setText("该页面无法正常访问");
			tip.setTextColor(Color.rgb(0x67, 0x6e, 0x75));
			// The text size and the 75 px top margin below are raw pixels, not scaled by density.
			tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);

			LinearLayout.LayoutParams layout =
				new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
			errorLayout.addView(errorImage, layout);

			layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layout.topMargin = 75;
			errorLayout.addView(tip, layout);
			this.addView(errorLayout, this.webLayoutParams);
		}
		if (errorType == 1) {
			titleText.setText(null);
			Drawable drawable = Utils3.loadDrawable(
					"images/ad_network_error.png", 1);
			errorImage.setBackgroundDrawable(drawable);
		} else {
			titleText.setText("推广页面");
			// The WebView is hidden and back is shown only when a WebView exists; a URL blocked
			// before any load just shows the error.
			if (webView != null) {
				webView.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
			}
			Drawable drawable = Utils3.loadDrawable(
					"images/ad_intercept_error.png", 1);
			errorImage.setBackgroundDrawable(drawable);
		}
		errorLayout.setVisibility(View.VISIBLE);
	}

	private void slideIn() {
		// Slides up from one view height below to its place in 200 ms, and fillAfter holds the end
		// position.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				1.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f);
		ta.setDuration(200);
		ta.setFillAfter(true);
		startAnimation(ta);
	}

	private void slideOutAndClose() {
		// The listener hears willClose before any animation starts. In full screen the page is
		// released at once; otherwise release is not called here, and PageAnimationListener is
		// attached to the slide-down.
		if (listener != null) {
			listener.onLandingViewWillClose();
		}
		if (!fullScreen) {
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,
					0.0f,
					Animation.RELATIVE_TO_SELF,
					0.0f,
					Animation.RELATIVE_TO_SELF,
					0.0f,
					Animation.RELATIVE_TO_SELF,
					1.0f);
			ta.setDuration(200);
			ta.setFillAfter(true);
			startAnimation(ta);
			ta.setAnimationListener(new PageAnimationListener(this));
		} else {
			release();
		}
	}

	final void release() {
		// The step order matters: stay time ends first, then the page is detached and its children
		// removed. The WebView is destroyed only after it leaves the hierarchy.
		if (!removed) {
			SLog.debug("AdPage", "doRemove");
			removed = true;

			if (adQuality != null) {
				adQuality.markStayEnd();
			}

			if (getParent() != null) {
				((ViewGroup) (getParent())).removeView(this);
			}
			removeView(webView);
			removeView(errorLayout);
			if (webView != null) {
				webView.destroy();
			}

			if (syncCookies) {
				// Any Throwable from stopping cookie sync is swallowed, so teardown and the closed
				// callback still happen.
				try {
					CookieSyncManager.getInstance().stopSync();
				} catch (Throwable t) {
				}
			}

			if (listener != null && landingPresented) {
				listener.onLandingViewClosed();
			}
		}
	}

	public void attachToActivity() {
		LayoutParams layout_ = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		layout_.addRule(ALIGN_PARENT_TOP);
		// Resetting removed lets release run again after a re-attach.
		removed = false;
		try {
			// The context must be an Activity; a failed cast or add is reported, not thrown, and
			// slideIn still runs afterwards.
			Activity activity = (Activity) context;
			// A view can have only one parent, so the page is detached from any old one before
			// addContentView.
			if (getParent() != null) {
				((ViewGroup) getParent()).removeView(AdPage.this);
			}
			activity.addContentView(this, layout_);
			if (listener != null) {
				listener.onLandingViewPresented();
			}
		} catch (Exception e) {
			AdReporter.reportException(e, "attachToCurrentActivity");
		}
		if (!fullScreen) {
			slideIn();
		}
	}

	public void initQuality(long duration, int shownCount) {
		// Each call replaces the previous AdQuality, so earlier timing marks are lost.
		adQuality = new AdQuality();
		adQuality.setShownTime(duration);
		adQuality.shownCount = shownCount;
	}

	public void loadUrl(String url) {
		SLog.debug("AdPage", "loadWebView url: " + url);
		if (handleErrorUrl(url)) {
			return;
		}
		showLoading();
		if (adQuality != null) {
			adQuality.markLoadStart();
		}
		// Every call creates and adds a new WebView. Any earlier one is removed and destroyed here.
		if (webView != null) {
			removeView(webView);
			webView.destroy();
		}
		// A new WebView is built on each call and placed below the title bar (id 99).
		webView = new WebView(context);
		SLog.debug("AdPage", "loadWebView url:" + backButton.isShown());
		LayoutParams webLayout = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		webLayout.addRule(BELOW, 99);
		addView(webView, webLayout);
		webView.setId(101);
		WebSettings settings = webView.getSettings();

		// A failure to enable JavaScript is only logged, and setup goes on.
		try {
			settings.setJavaScriptEnabled(true);
		} catch (Exception e) {
			SLog.error("AdPage", e.getMessage());
		}
		settings.setDomStorageEnabled(true);

		settings.setDatabaseEnabled(true);
		// An explicit database path is set only below API 19.
		if (Build.VERSION.SDK_INT < 19) {
			String dbPath = "/data/data/" + getContext().getPackageName()
					+ "/databases/";
			settings.setDatabasePath(dbPath);
		}

		if (Build.VERSION.SDK_INT >= 17) {
			// From API 17, media may play without a user gesture.
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
		if (Build.VERSION.SDK_INT >= 11) {
			// From API 11, the searchBoxJavaBridge_ interface is removed from the new WebView.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setGeolocationEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		this.setupWebClient();
		webView.setDownloadListener(new PageDownloadListener(this));
		if (Build.VERSION.SDK_INT == 19) {
			webView.loadUrl("about:blank");
		}
		webView.loadUrl(url);
	}

	public void closeLanding() {
		// Marking the page as presented makes release send onLandingViewClosed; pages released by
		// other paths send no closed callback.
		landingPresented = true;
		slideOutAndClose();
	}

	public boolean hasLandingView() {
		SLog.debug("AdPage", "hasLandingView " + (!removed));
		return !removed;
	}

	public void notifyReady() {
		handler.sendEmptyMessage(1000);
	}

	public AdQuality getAdQuality() {
		return adQuality;
	}

	public String getCameraFilePath() {
		return cameraFilePath;
	}

	public ValueCallback<Uri> getUploadMessage() {
		return uploadMessage;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// This runs only when a spacer exists. Portrait shows it and landscape hides it; square
		// leaves it as it is.
		if (blankOffset > 0) {
			int o = getScreenOrientation();
			SLog.debug("AdPage", "onSizeChanged orientation: " + o
					+ ", size w: " + w + ", h: " + h + ", oldw: " + oldw
					+ ", oldh: " + oldh);
			if (o == Configuration.ORIENTATION_PORTRAIT) {
				updateStatusBar(false);
			} else if (o == Configuration.ORIENTATION_LANDSCAPE) {
				updateStatusBar(true);
			}
		}
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

}
