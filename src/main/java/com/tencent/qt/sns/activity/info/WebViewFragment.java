/*
 * Hosts one SDK WebView inside a lazily loaded tab fragment and loads the URL from the fragment
 * arguments, optionally after fetching a login token so the page opens with login cookies and a
 * rewritten URL. onLoadContent inflates the layout and shows a loading overlay, then either goes
 * through loadTokenForAccount and the token and login listeners or calls loadPage directly.
 * loadPage creates the WebView once but reinstalls its clients, settings and script bridge on
 * every call. CustomWebViewClient drives the loading overlay and a network-dependent timeout that
 * falls back to the empty view, and it routes app-specific URLs to native screens. LocalInterface
 * exposes methods to page script as cfGameHelper, and most of them check the host of the last
 * started page, held in currentPageUrl.
 */
package com.tencent.qt.sns.activity.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.NumUtil;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.component.base.CFLazyTabFragment;
import com.tencent.dsutils.misc.UriUtils;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.NewsTagDetailActivity;
import com.tencent.qt.sns.activity.info.video.MediaPlayerActivity;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.login.token.AccountToken;
import com.tencent.qt.sns.login.token.TokenManager;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.step.CFContext;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.sns.player.PlayerManager;
import com.tencent.wegame.comment.CommentListActivityHelper;
import com.tencent.wegame.comment.dataprovide.CommentDataInterface;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.model.BaseCommentModel;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Properties;

public class WebViewFragment extends CFLazyTabFragment {
    /**
     * URL from the fragment arguments; every fallback, retry and failed-login path reloads this
     * value, never currentPageUrl.
     */
    private String url;
    private WebView webView;
    @InjectView(id = R.id.container)
    private FrameLayout containerLayout;
    @InjectView(id = R.id.total_container)
    private FrameLayout totalContainer;
    /**
     * Recreated on each loadPage call; timeoutRunnable reads its progress and onActivityResult
     * hands it the picked file.
     */
    private WebChromeClientEx webChromeClient;
    private WebRequstManager requestManager;
    /**
     * Starts true so the first onResume runs its resume branch; if the WebView does not exist yet,
     * that branch only clears the flag.
     */
    private boolean paused = true;
    private Handler handler = new Handler();
    /**
     * Decides whether a token fetch comes before the first load, and whether loadPage waits for
     * the account check or loads the URL as given.
     */
    private boolean needLogin = false;
    /**
     * Written in onPageStarted and read by LocalInterface, whose bridge methods may run off the
     * main thread, hence volatile.
     */
    private volatile String currentPageUrl;
    /**
     * Every outcome ends in a page load: a token gives cookies plus a login URL, a failure loads
     * the plain URL, and a missing token starts an interactive login when a platform profile is
     * selected, or else loads the plain URL.
     */
    TokenManager.TokenListener tokenListener = new TokenManager.TokenListener() {

        @Override
        public void onLoginSuccess(AccountToken token) {
            AccountPreparer.syncLoginCookies(token);
            String dealUrl = AccountPreparer.buildLoginUrl(url, token);
            WebViewFragment.this.loadPage(dealUrl);
        }

        @Override
        public void onLoginFailed(String errInfo) {
            WebViewFragment.this.loadPage(url);
        }

        @Override
        public void onTokenMissing() {
            AccountRole.PlatProfile profile = AuthorizeSession.getInstance().getSelectedPlatProfile();
            if (profile != null) {
                TokenManager.getInstance().login(profile.accountType, getActivity(), loginListener);
            } else {
                WebViewFragment.this.loadPage(url);
            }
        }
    };
    /**
     * Receives the result of the interactive login started from onTokenMissing and handles success
     * and failure the same way as tokenListener; onDestroy unregisters it.
     */
    TokenManager.LoginListener loginListener = new TokenManager.LoginListener() {

        @Override
        public void onLoginSuccess(AccountToken token) {
            AccountPreparer.syncLoginCookies(token);
            String dealUrl = AccountPreparer.buildLoginUrl(url, token);
            WebViewFragment.this.loadPage(dealUrl);
        }

        @Override
        public void onLoginFailed(String errInfo) {
            WebViewFragment.this.loadPage(url);
        }
    };

    /**
     * Posted 10 or 20 seconds after a page starts; it always hides the overlay, and shows the
     * empty view only if progress is still below 5, so a slow page that has partly loaded stays
     * visible.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!WebViewFragment.this.isActivityGone()) {
                PageHelper.hideLoading(totalContainer);
                if (webChromeClient.getProgress() < 5) {
                    WebViewFragment.this.showEmptyView();
                }
            }
        }
    };

    /**
     * Reads the "url" and "need_login" arguments; any exception is printed and leaves the
     * defaults, so a null url and needLogin false are possible.
     */
    protected void parseArgs() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                url = bundle.getString("url");
                needLogin = bundle.getBoolean("need_login", false);
                // The explicit argument wins only when true; otherwise the URL itself can ask for
                // login through its query string.
                if (!needLogin) {
                    needLogin = isLoginCheckNeeded(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a checkLoginValid query value that parses to 1 counts, so "?checkLoginValid=1" gives
     * true, while "0", a missing key, an empty or null URL, or a value that falls back to the
     * default 0 give false.
     */
    private static boolean isLoginCheckNeeded(String url) {
        boolean needLogin = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String checkLoginValid = UriUtils.parseQuery(uri.getEncodedQuery()).get("checkLoginValid");
                if (!TextUtils.isEmpty(checkLoginValid)) {
                    needLogin = NumUtil.toIntOrDefault(checkLoginValid, 0) == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return needLogin;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed here so url and needLogin are set before onLoadContent runs.
        this.parseArgs();
    }

    @Override
    protected void onLoadContent(View content) {
        View contentView = this.inflateContentStub(this.getLayoutId());
        // Injection must come before initViews and showLoading, because containerLayout and
        // totalContainer are injected fields.
        InjectUtil.inject(this, contentView);
        this.initViews();
        PageHelper.showLoading(totalContainer);
        if (needLogin) {
            loadTokenForAccount();
        } else {
            loadPage(url);
        }
    }

    /**
     * Prefers the selected platform profile (uin, account type, openId, with platOpenId left
     * empty); without one it uses the session's uin, account type and platOpenId, with openId left
     * empty. The QQ default type is overwritten in both branches.
     */
    private void loadTokenForAccount() {
        String uin = "";
        int acctype = AccountType.AccountType_QQ.getValue();
        String openId = "";
        String platOpenId = "";
        AccountRole.PlatProfile profile = AuthorizeSession.getInstance().getSelectedPlatProfile();
        if (profile != null) {
            uin = NumberUtils.longToString(profile.uin);
            acctype = profile.accountType;
            openId = profile.openId;
        } else {
            uin = NumberUtils.longToString(AuthorizeSession.getInstance().getUin());
            acctype = AuthorizeSession.getInstance().getAccountType();
            platOpenId = AuthorizeSession.getInstance().getPlatOpenId();
        }
        TLog.info("webtoken", "account:" + uin);
        TokenManager.getInstance().getToken(uin, openId, platOpenId, acctype, tokenListener);
    }

    /**
     * The empty-view action reloads the argument URL only when a network is reachable; offline, a
     * click does nothing and the empty view stays.
     */
    protected void initViews() {
        this.setEmptyAction("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    webView.stopLoading();
                    loadPage(url);
                    hideEmptyView();
                }
            }
        });
    }

    private boolean isNetworkAvailable() {
        return !NetworkHelper.sharedHelper().getNetworkStatus().equals(NetworkHelper.NetworkStatus.NetworkNotReachable);
    }

    private boolean isWifiConnected() {
        return NetworkHelper.sharedHelper().getNetworkStatus().equals(NetworkHelper.NetworkStatus.NetworkReachableViaWiFi);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_broswer;
    }

    /**
     * Creates and attaches the WebView only on the first call and finishes the host activity if
     * that fails; every call then reassigns the client, settings, request manager, chrome client
     * and download listener before loading.
     */
    @SuppressLint("NewApi")
    private void loadPage(final String url) {
        try {
            if (webView == null) {
                try {
                    webView = new WebView(getActivity());
                    this.containerLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } catch (Exception e) {
                    e.printStackTrace();
                    this.getActivity().finish();
                    return;
                }
            }
            if (webView == null) {
                this.getActivity().finish();
                return;
            }
            webView.setWebViewClient(new CustomWebViewClient(webView));
            // Images are blocked here and unblocked in onPageFinished, so the page text can render
            // before its images.
            WebUtils.setImageLoading(webView, false);
            this.configureWebView(webView);
            requestManager = new WebRequstManager(this.getActivity());
            webChromeClient = new WebChromeClientEx(getActivity());
            webView.setWebChromeClient(webChromeClient);
            // Downloads are handed to whichever app handles the URL, after placeholders are filled
            // in; a failure, such as no matching activity, is only printed.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    try {
                        String destUrl = WebUtils.fillUrlPlaceholders(url);
                        Uri uri = Uri.parse(destUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            WebUtils.removeJsInterfaces(webView);
            this.registerForContextMenu(webView);
            // Without login, loading waits for the account check, then fills placeholders and
            // decodes the URL; an error hides the overlay and shows the empty view. With login,
            // the URL built by AccountPreparer is loaded unchanged.
            if (!needLogin) {
                AccountPreparer.checkAccountLogin().subscribe(new Consumer() {
                    @Override
                    public void accept(@NonNull Object o) {
                        // This url is the method parameter, which shadows the field.
                        if (url != null) {
                            String normalUrl = url;
                            String replaceStr = WebUtils.fillUrlPlaceholders(url);
                            normalUrl = WebUtils.decodeUrl(replaceStr);
                            webView.loadUrl(normalUrl);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(@NonNull Object o) {
                        // The error consumer receives an Object, so it casts to Throwable and
                        // delegates to onError.
                        this.onError((Throwable) o);
                    }

                    public void onError(@NonNull Throwable err) {
                        err.printStackTrace();
                        PageHelper.hideLoading(totalContainer);
                        WebViewFragment.this.showEmptyView();
                    }
                });
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps its own WebView reference so onPageFinished can unblock images on that view.
     */
    public class CustomWebViewClient extends WebViewClient {
        WebView webView;

        public CustomWebViewClient(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            TLog.trace(WebViewFragment.this.instanceTag, "onPageStarted url:" + url);
            // Each page start replaces the URL that isTrustedUrl checks, including pages reached
            // by navigation inside the WebView.
            WebViewFragment.this.currentPageUrl = url;
            if (isNetworkAvailable()) {
                // 显示加载中的页面
                PageHelper.showLoading(totalContainer);
                // 开启超时判定
                WebViewFragment.this.handler.removeCallbacks(WebViewFragment.this.timeoutRunnable);
                // Removing first keeps at most one pending timeout; it is 10000 ms on Wi-Fi and
                // 20000 ms otherwise. With no network there is neither an overlay nor a timeout.
                WebViewFragment.this.handler.postDelayed(WebViewFragment.this.timeoutRunnable, isWifiConnected() ? 10000 : 20000);
            }
        }

        /**
         * Checks in this order: app requests are always consumed, URLs matching a web scheme open
         * an external activity, and anything else, including a URL whose handling threw, reaches
         * the http check.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            TLog.trace(WebViewFragment.this.instanceTag, "shouldOverrideUrlLoading:" + url);
            // 只要有页面加载, 就关闭loading窗口
            PageHelper.hideLoading(totalContainer);
            try {
                if (requestManager.isAppRequest(url)) {
                    Object result = requestManager.handleRequest(url);
                    if (result != null) {
                        if (result instanceof ImgGalleryData) {
                            ImgGalleryData imgGalleryData = (ImgGalleryData) result;
                            if (imgGalleryData.images.length != 0) {
                                // Shows a 1-based position, so index 2 of 5 images gives "3/5"; an
                                // empty image array opens nothing.
                                String extraData = String.format("%d/%d", imgGalleryData.index + 1, imgGalleryData.images.length);
                                NewsImgGalleryActivity.start(getContext(), imgGalleryData, extraData, "from_news");
                            }
                        } else if (result instanceof WebRequstInfo) {
                            WebRequstInfo info = (WebRequstInfo) result;
                            if (info != null && !TextUtils.isEmpty(info.url)) {
                                String scheme = info.url;
                                // For checkApkExist, the title carries the package name and the
                                // answer goes back to the page through callBackCheckAPP.
                                if (scheme.equals("checkApkExist")) {
                                    String pkgName = info.title;
                                    WebViewFragment.this.notifyAppCheckResult(pkgName);
                                } else if (!scheme.equals("djcTitle") && scheme.equals("newsTagAction")) {
                                    String tagTitle = info.title;
                                    WebViewFragment.this.openNewsTagDetail(tagTitle);
                                }
                            }
                        } else if (result instanceof VideoInfo) {
                            VideoInfo videoInfo = (VideoInfo) result;
                            WebViewFragment.this.playVideo(videoInfo);
                        }
                    }
                    // Returned even when handleRequest yields null or an unknown type, so app
                    // requests never reach the WebView.
                    return true;
                } else if (WebUtils.matchesWebScheme(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    WebViewFragment.this.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (WebUtils.isHttpUrl(url)) {
                if (!TextUtils.isEmpty(url)) {
                    // HTTP URLs are reloaded in the same view after placeholders are filled, and
                    // true is returned because this code has already started the load.
                    String normalUrl = WebUtils.fillUrlPlaceholders(url);
                    view.loadUrl(normalUrl);
                    return true;
                }
                return false;
            }
            // URLs that are neither app requests, nor matching schemes, nor HTTP are swallowed.
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            TLog.e(instanceTag, "onReceivedError errorCode:" + errorCode);
            PageHelper.hideLoading(totalContainer);
            // Replaces the error page with an empty document before the empty view is shown over
            // it.
            view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // 显示加载失败的页面
            showEmptyView();
            // 移除超时判定
            handler.removeCallbacks(timeoutRunnable);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            TLog.trace(WebViewFragment.this.instanceTag, "onPageFinished url:" + url);
            // 移除超时判定
            handler.removeCallbacks(timeoutRunnable);
            PageHelper.hideLoading(totalContainer);
            //不阻塞每一张图片的加载
            WebUtils.setImageLoading(webView, true);
        }
    }

    /**
     * Enables script and DOM storage, turns file access off, tags the user agent and registers the
     * cfGameHelper bridge; loadPage calls this on every load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView(WebView webView) {
        if (webView != null) {
            webView.setVerticalScrollBarEnabled(false);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(true);
            WebSettings mWebSettings = webView.getSettings();
            try {
                mWebSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                TLog.d("WebViewHelper", "settings.setJavaScriptEnabled" + e.getMessage());
            }
            mWebSettings.setDefaultTextEncodingName("utf-8");
            mWebSettings.setDomStorageEnabled(true);
            mWebSettings.setAllowFileAccess(false);
            String userAgent = mWebSettings.getUserAgentString();
            if (userAgent != null) {
                // Appends a fixed app marker so pages can detect the app; with a null agent the
                // result is the marker alone, with its leading space.
                userAgent = userAgent + " cfapp/9716";
            } else {
                userAgent = " cfapp/9716";
            }
            mWebSettings.setUserAgentString(userAgent);
            webView.addJavascriptInterface(new LocalInterface(), "cfGameHelper");

            mWebSettings.setLoadWithOverviewMode(true);
            mWebSettings.setUseWideViewPort(true);
            mWebSettings.setBuiltInZoomControls(false);
        }
    }

    /**
     * An empty tag id is ignored.
     */
    private void openNewsTagDetail(String newsTagId) {
        if (!TextUtils.isEmpty(newsTagId)) {
            NewsTagDetailActivity.start(getActivity(), newsTagId);
        }
    }

    /**
     * Does nothing, not even reporting, when the type is empty; "live" picks live playback and any
     * other type on-demand. A vid takes precedence over a direct videoUrl.
     */
    private void playVideo(VideoInfo videoInfo) {
        PlayerManager.VideoType videoType = PlayerManager.VideoType.VIDEO_TYPE_VOD;
        if (!TextUtils.isEmpty(videoInfo.type)) {
            if (videoInfo.type.equals("live")) {
                videoType = PlayerManager.VideoType.VIDEO_TYPE_LIVE;
            }
            if (!TextUtils.isEmpty(videoInfo.vid)) {
                MediaPlayerActivity.startVideoWithInfo(getActivity(), videoInfo.vid, videoType, videoInfo.title, videoInfo.imageUrl, "");
            } else if (!TextUtils.isEmpty(videoInfo.videoUrl)) {
                MediaPlayerActivity.startUrlVideo(getActivity(), videoInfo.videoUrl, videoInfo.title, "");
            }

            //上报使用度
            Properties p = new Properties();
            p.setProperty("from", "WEB页");
            p.setProperty("type", "视频");
            if (!TextUtils.isEmpty(videoInfo.title)) {
                p.setProperty("title", videoInfo.title);
            }
            if (!TextUtils.isEmpty(videoInfo.vid)) {
                p.setProperty("vid", videoInfo.vid);
            }
            MtaHelper.traceEvent("视频模块_调用播放器次数", p);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; a cancelled pick or missing data delivers null, and the
        // callback is cleared so it is answered only once.
        if (requestCode == 1)
            if (webChromeClient != null) {
                if (webChromeClient.mUploadMessage != null) {
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                    webChromeClient.mUploadMessage.onReceiveValue(result);
                    webChromeClient.mUploadMessage = null;
                }
            }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (this.webView != null) {
                // Class.getMethod throws instead of returning null when the method is missing; in
                // that case the catch logs it and paused is not set.
                Method onPause = this.webView.getClass().getMethod("onPause");
                if (onPause != null) {
                    onPause.invoke(this.webView, (Object[]) null);
                }
            }
            paused = true;
        } catch (Exception e) {
            TLog.printException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resumes only after a pause; with no WebView yet, it only clears the flag.
            if (paused) {
                if (webView != null) {
                    Method onResume = webView.getClass().getMethod("onResume");
                    onResume.invoke(this.webView, (Object[]) null);
                }
                paused = false;
            }
        } catch (Exception e) {
            TLog.printException(e);
        }
    }

    /**
     * Calls the page's callBackCheckAPP with the string 'true' or 'false', according to whether
     * the package is installed.
     */
    public void notifyAppCheckResult(String pkgnames) {
        if (this.webView != null) {
            try {
                String installed = "false";
                if (WebUtils.isPackageInstalled(CFContext.getContext(), pkgnames)) {
                    installed = "true";
                }
                webView.loadUrl("javascript:callBackCheckAPP('" + installed + "')");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onDestroy() {
        // Cancels the timeout and every pending message first, so nothing touches the views after
        // the WebView is destroyed.
        PageHelper.hideLoading(totalContainer);
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacksAndMessages(null);
        }
        if (webChromeClient != null) {
            webChromeClient.onHideCustomView();
        }
        if (containerLayout != null) {
            // The WebView is detached from its container before it is stopped and destroyed, then
            // nulled so later callbacks see null.
            containerLayout.removeAllViews();
        }
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
        // Unregisters the interactive login listener and resets the token manager's login state.
        TokenManager.getInstance().removeLoginListener(loginListener);
        TokenManager.getInstance().resetLoginState();
        super.onDestroy();
    }

    /**
     * Methods here are called from page script through the cfGameHelper bridge, so any UI work is
     * posted to the main looper.
     */
    public class LocalInterface {
        // 仅信任 qq.com 域名或本地文件页面
        private boolean isTrustedUrl() {
            if (webView != null) {
                String currentUrl = currentPageUrl;
                try {
                    URL url = new URL(currentUrl);
                    // The suffix starts with a dot, so only subdomains match and not the bare
                    // domain; a null or malformed URL throws into the catch and counts as
                    // untrusted.
                    return url.getHost().toLowerCase().endsWith(".qq.com") || currentUrl.startsWith("file://");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @JavascriptInterface
        public void openNewPage(final String url) {
            TLog.info(instanceTag, "openNewPage url:" + url);
            if (!isTrustedUrl()) {
                return;
            }
            // Skipped when the activity is gone; the page opens on the main thread.
            if (!isActivityGone()) {
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        WebUtils.openWebPageUrl(getContext(), url);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showZoomImages(int i, String imgsJson) {
            TLog.info(instanceTag, "showZoomImages index:" + i + "; imgsJson:" + imgsJson);
            if (isTrustedUrl()) {
                // A negative index or empty JSON shows an error toast instead of opening the
                // gallery.
                if (i < 0 || TextUtils.isEmpty(imgsJson)) {
                    UIUtil.showToast(getContext(), "参数错误", false);
                    return;
                }
                final ImgGalleryData gallery = WebUtils.parseImgGalleryArray(imgsJson);
                if (!isActivityGone() && gallery != null && gallery.images != null && gallery.images.length > 0) {
                    // Clamps the index to the last image, so i = 7 with 3 images gives 2, and sets
                    // all three index fields to the same value.
                    gallery.index = gallery.selectedIndex = gallery.currentIndex = Math.min(i, gallery.images.length - 1);
                    postToMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            String extraData = String.format("%d/%d", gallery.index + 1, gallery.images.length);
                            NewsImgGalleryActivity.start(getContext(), gallery, extraData, "from_news");
                        }
                    });
                }
            }
        }

        // 设置收藏/取消收藏
        @JavascriptInterface
        public void setCommentFavorState(final String topicId, final String commentId, final boolean isFavored) {
            // Empty ids and untrusted pages are ignored; the local praised cache is updated only
            // after the server reports success.
            if (TextUtils.isEmpty(topicId) || TextUtils.isEmpty(commentId)) {
                return;
            }
            if (!isTrustedUrl()) {
                return;
            }
            ProtoManager.getInstance().getCommentDataInterface().setCommentPraise(getContext(), ZoneManager.getCurrentTabId(), topicId, commentId, ProtoManager.getInstance().getCommentDataInterface().getUserId(), isFavored, new CommentDataInterface.CommentOperatorCallback() {
                @Override
                public void onResult(boolean isSuccess, String errorInfo) {
                    if (isSuccess) {
                        BaseCommentModel.setPraised(topicId, commentId, isFavored);
                    }
                }
            });
        }

        @JavascriptInterface
        public void queryCommentFavorState(final String topicId, final String commentId, final String callBackFunction) {
            if (TextUtils.isEmpty(topicId) || TextUtils.isEmpty(commentId) || TextUtils.isEmpty(callBackFunction)) {
                return;
            }
            if (!isTrustedUrl()) {
                return;
            }
            if (webView != null) {
                // Builds a call to the page-named function with three quoted strings; for example,
                // cb, t1 and c9 with a praised state give javascript:cb('t1', 'c9', 'true'). The
                // state is read now, but the call runs later on the main thread.
                final String doJS = String.format("javascript:%s('%s', '%s', '%s')", callBackFunction, topicId, commentId, String.valueOf(BaseCommentModel.isPraised(topicId, commentId)));
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl(doJS);
                        }
                    }
                });
            }
        }

        /**
         * Opens the comment list for the topic under the current zone tab; an empty topic id is
         * ignored.
         */
        @JavascriptInterface
        public void gotoCommentListPage(final String topicId) {
            if (TextUtils.isEmpty(topicId))
                return;
            CommentListActivityHelper.launch(getContext(), ZoneManager.getCurrentTabId(), topicId);
        }
    }
}
