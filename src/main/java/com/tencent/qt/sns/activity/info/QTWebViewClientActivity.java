/*
 * Hosts one web page in an in-app WebView, optionally signs the user in first, and turns requests
 * from the page into native actions such as sharing, image galleries, video playback and comment
 * banners. initData reads the intent and may switch webType to token mode from a query flag.
 * initContentView then either loads the URL directly or, after a 200 ms delay, asks TokenManager
 * for a token whose listener loads a login URL. loadUrlInternal creates the WebView once and
 * installs CustomWebViewClient, which routes app-request URLs through WebRequstManager, and
 * LocalInterface, which exposes script methods under "cfGameHelper". shareInfo, commentBanner,
 * currentPageUrl and timeoutRunnable are shared between these paths. onPause and onResume pair the
 * stay-time events and reflectively pause and resume the WebView.
 */
package com.tencent.qt.sns.activity.info;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.util.NumberUtils;
import com.tencent.dsutils.misc.UriUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.comment.TopicDataHelper;
import com.tencent.qt.sns.activity.info.comment.CommentTargetType;
import com.tencent.qt.sns.activity.info.ex.NewsTagDetailActivity;
import com.tencent.qt.sns.activity.info.video.CFPlayerActivity;
import com.tencent.qt.sns.activity.info.video.MediaPlayerActivity;
import com.tencent.qt.sns.base.BaseImagePickActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.login.token.AccountToken;
import com.tencent.qt.sns.login.token.TokenManager;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qt.sns.taskRecord.TaskDoneManager;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.CDirectoryUtil;
import com.tencent.qt.sns.utils.ImageCompressUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.AccountGroupManager;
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
import com.tencent.wegame.comment.view.CommentInputBannerView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Implements the fullscreen callback so that VideoEnabledWebChromeClientEx can hide the title bar
 * while page video is fullscreen and show it again on exit.
 */
public class QTWebViewClientActivity extends BaseImagePickActivity implements VideoEnabledWebChromeClientEx.ToggledFullscreenCallback {

    /**
     * Values for webType: type 1 waits for AccountPreparer.checkAccountLogin before loading, and
     * type 2 loads only after requestTokenLogin has produced a token or failed. These fields are
     * static but not final, so reassigning them would change the comparisons for every instance.
     */
    public static int WEB_TYPE_NORMAL = 1;// 普通
    public static int WEB_TYPE_TOKEN = 2;// token 有效期验证

    private ViewGroup totalContainer;
    private FrameLayout webContainer;
    private WebView webView;
    /**
     * Written on the UI thread in onPageStarted and read by LocalInterface.isTrustedPage from
     * script bridge calls, so it is volatile to make the latest page URL visible across threads.
     */
    private volatile String currentPageUrl;

    private VideoEnabledWebChromeClientEx chromeClient;

    private String url;
    private String pageTitle;
    private String customTitle;

    /**
     * Starts true so the first onResume resumes the WebView. onResume clears it even when the
     * WebView does not exist yet, and onPause sets it again only after its reflective pause call
     * succeeds.
     */
    private boolean pendingResume = true;

    private QTImageButton shareButton;
    private Handler uiHandler = new Handler();
    private boolean isActivityPage = false;
    private CommentInputBannerView commentBanner;

    /**
     * Page-level share data. initShareInfo seeds it from the intent, onPageFinished replaces its
     * title, and shareWebPage and page request type 6 overwrite fields in place. The more button
     * shares whatever it holds at click time.
     */
    private WebShareInfo shareInfo = new WebShareInfo();

    private ShareBaseTool shareTool;
    private WebRequstManager requestManager;

    private NewsEntry newsEntry;

    private int webType = WEB_TYPE_NORMAL;

    /**
     * Null unless a news entry exists or the custom title matches one of the known names. onPause
     * and onResume skip the stay-time events while it is null.
     */
    private String statEventName;

    /**
     * Derived from the start URL by WebUtils.getFileUuid. playVideo launches CFPlayerActivity with
     * it when non-empty, and otherwise uses MediaPlayerActivity for URL videos.
     */
    private String redirectUrl;

    /**
     * Set by page request types 5 and 0. While true, the more button asks the page to open its own
     * share window through launchShareWindow() instead of sharing natively.
     */
    private boolean shareWindowReady = false;

    /**
     * Armed in onPageStarted and cancelled by onPageFinished, onReceivedError and onDestroy. If it
     * fires, the spinner is hidden and the empty view is shown only when chrome progress is below
     * 5. For example, progress 3 after 10 s on Wi-Fi shows the empty view, while progress 40 only
     * hides the spinner.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!QTWebViewClientActivity.this.isFinishingOrDestroyed()) {
                hideLoading();
                if (chromeClient.getProgress() < 5) {
                    showEmptyView();
                }
            }
        }
    };

    /**
     * Reads url, webType and newsEntry, which initData fills from the intent. If url is null,
     * nothing is loaded and the page stays blank apart from the title bar.
     */
    @Override
    public void initContentView() {
        super.initContentView();

        // Runs before any WebView is created, so the application-level window manager is adjusted
        // first.
        WebUtils.fixWebViewWindowManager((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        webContainer = (FrameLayout) findViewById(R.id.container);

        // 无数据提示界面
        this.setupEmptyView();

        initShareInfo();

        if (url != null) {
            if (webType == WEB_TYPE_TOKEN) {
                // Token mode shows the spinner and starts the token request after a 200 ms post to
                // the main looper. The page itself loads later, from tokenListener or
                // loginListener.
                MainLooper.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                        requestTokenLogin();
                    }
                }, 200L);
            } else {
                loadUrlOnUiThread(url);
            }
        }
    }


    /**
     * 请求失败、或者无结果时的界面提示
     */
    private void setupEmptyView() {
        this.showEmptyAction("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    webView.stopLoading();
                    if (webType == WEB_TYPE_TOKEN) {
                        requestTokenLogin();
                    } else {
                        loadUrlOnUiThread(url);
                    }
                    hideEmptyView();
                }
            }
        });
        // 设置emptyView
        if (this.emptyView != null) {
            this.emptyView.setBackgroundColor(getResources().getColor(R.color.white));
            // Pushes the empty view down by the title bar plus status bar height so the title bar
            // stays visible above it. This is done only when the view sits in a FrameLayout.
            if (this.emptyView.getLayoutParams() != null && this.emptyView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.emptyView.getLayoutParams();
                lp.topMargin = TitleView.getTitleBarHeightWithStatus(activity);
                this.emptyView.setLayoutParams(lp);
            }
            // Making the empty view clickable keeps touches from reaching the WebView underneath
            // it.
            this.emptyView.setClickable(true);
        }
    }

    /**
     * 初始化分享信息
     */
    private void initShareInfo() {
        setShareButtonVisible(true);
        shareInfo.url = url;
        // 资讯信息
        if (newsEntry != null) {
            shareInfo.imageUrl = newsEntry.imageUrl;
            shareInfo.title = newsEntry.title;
        } else {
            shareInfo.title = pageTitle;
        }
    }

    /**
     * The button is created on first use and reused afterwards. On activity pages it shows the
     * invite text instead of the more icon, and hiding uses GONE so it gives up its space in the
     * title bar.
     */
    private void setShareButtonVisible(boolean visible) {
        if (shareButton == null) {
            shareButton = addLeftImageButton(R.drawable.more_icon, moreButtonListener);
        }
        if (visible) {
            if (isActivityPage) {
                shareButton.setText("邀请");
            } else {
                shareButton.setImage(R.drawable.more_icon);
            }
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * A "news" extra overrides the url and webType extras and forces the custom title. News type 2
     * is treated as an activity page whose invite mode comes from the entry. An exception thrown
     * inside the try block leaves the later fields at their previous values, but the title and
     * stat event name are still set afterwards.
     */
    @Override
    protected void initData() {
        super.initData();

        try {
            Intent intent = getIntent();

            this.url = intent.getStringExtra("url");
            this.customTitle = getIntent().getStringExtra("customTitle");
            this.newsEntry = intent.getParcelableExtra("news");
            this.webType = intent.getIntExtra("webType", WEB_TYPE_NORMAL);

            if (newsEntry != null) {
                this.url = newsEntry.url;
                this.webType = newsEntry.webType;
                customTitle = "资讯详情";
                if (newsEntry.type == 2) {
                    customTitle = "活动";
                    isActivityPage = newsEntry.invite;
                }
                reportNewsEntry(newsEntry);
            }
            if (!TextUtils.isEmpty(customTitle)) {
                pageTitle = customTitle;
            }

            // Runs after the news override, so a news URL carrying the login flag can also switch
            // the page to token mode.
            parseLoginParam();

            redirectUrl = WebUtils.getFileUuid(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(this.customTitle)) {
            setTitle(this.customTitle);
        }
        TLog.info("QTWebViewClientActivity", "url:" + url);
        TLog.debug("QTWebViewClientActivity", "webType:" + webType);
        statEventName = getStayEventName(this.customTitle);
    }

    /**
     * Upgrades a normal page to token mode when the query holds checkLoginValid with integer value
     * 1. For example, "...?a=2&checkLoginValid=1" switches to token mode, while
     * "checkLoginValid=abc" parses to the default 0 and stays normal. An unparsable URL is logged
     * and ignored.
     */
    private void parseLoginParam() {
        if (webType != WEB_TYPE_TOKEN && !TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);

                if (UriUtils.parseQuery(uri.getEncodedQuery()).containsKey("checkLoginValid") && NumberUtils.parseIntOr(uri.getQueryParameter("checkLoginValid"), 0) == 1) {
                    webType = WEB_TYPE_TOKEN;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the result of TokenManager.getToken. On success the session cookies are synced
     * before the login URL, built from the original url and the token, is loaded. On failure the
     * plain url is loaded. A missing token starts an interactive login through loginListener, and
     * when no platform profile is selected this listener loads nothing.
     */
    TokenManager.TokenListener tokenListener = new TokenManager.TokenListener() {

        @Override
        public void onLoginSuccess(AccountToken token) {
            AccountPreparer.syncLoginCookies(token);
            final String loginUrl = AccountPreparer.buildLoginUrl(url, token);
            loadUrlOnUiThread(loginUrl);
        }

        @Override
        public void onLoginFailed(String msg) {
            loadUrlOnUiThread(url);

        }

        @Override
        public void onTokenMissing() {
            AccountRole.PlatProfile platProfile = AuthorizeSession.getInstance().getSelectedPlatProfile();
            if (platProfile != null) {
                TokenManager.getInstance().login(platProfile.accountType, QTWebViewClientActivity.this, loginListener);
            }
        }
    };

    String loginPromptText = "你登陆的账号\n非当前选中角色大区的绑定账号\n请到好友首页切换账号！";
    /**
     * Receives the interactive login result. If the signed-in account is non-empty and differs
     * from the current group account, a notice dialog is shown whose positive button finishes the
     * activity. The login URL is still loaded either way, because the load below does not wait for
     * the dialog.
     */
    TokenManager.LoginListener loginListener = new TokenManager.LoginListener() {

        @Override
        public void onLoginSuccess(AccountToken token) {
            if (!AccountGroupManager.getInstance().isCurrentAccount(token) && !TextUtils.isEmpty(token.account)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtil.showNoticeDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    dialog.cancel();
                                    finish();
                                }
                            }
                        }, "", loginPromptText, "取消", "去切换");
                    }
                });
            }
            AccountPreparer.syncLoginCookies(token);
            final String loginUrl = AccountPreparer.buildLoginUrl(url, token);
            loadUrlOnUiThread(loginUrl);
        }

        @Override
        public void onLoginFailed(String msg) {
            loadUrlOnUiThread(url);
        }
    };

    /**
     * Collects the identity to request a token for. By default the account type is QQ. A selected
     * platform profile supplies uin, type and openId; without one the session supplies uin, type
     * and platOpenId. This code fills at most one of openId and platOpenId, and the result arrives
     * in tokenListener.
     */
    private void requestTokenLogin() {
        int plat = AccountType.AccountType_QQ.getValue();
        String openId = "";
        String platOpenId = "";
        String account = "";
        AccountRole.PlatProfile platProfile = AuthorizeSession.getInstance().getSelectedPlatProfile();
        if (platProfile != null) {
            account = NumberUtils.longToString(platProfile.uin);
            plat = platProfile.accountType;
            openId = platProfile.openId;
        } else {
            account = NumberUtils.longToString(AuthorizeSession.getInstance().getUin());
            plat = AuthorizeSession.getInstance().getAccountType();
            platOpenId = AuthorizeSession.getInstance().getPlatOpenId();
        }
        TLog.debug("rowan", "account:" + account);
        TokenManager.getInstance().getToken(account, openId, platOpenId, plat, tokenListener);
    }

    /**
     * Reports the opened news item with its id, a "tag" of id and title joined by an underscore
     * (id 42 with title "X" gives "42_X"), and its type name when present.
     */
    private void reportNewsEntry(final NewsEntry newsEntry) {
        Properties properties = new Properties();
        if (newsEntry != null) {
            try {
                properties.setProperty("id", "" + newsEntry.id);
                if (!TextUtils.isEmpty(newsEntry.title)) {
                    properties.setProperty("tag", newsEntry.id + "_" + newsEntry.title);
                }
                if (!TextUtils.isEmpty(newsEntry.typeName)) {
                    properties.setProperty("type", "" + newsEntry.typeName);
                }
                MtaHelper.traceEvent("资讯详情", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        totalContainer = (LinearLayout) findViewById(R.id.total_container);
    }

    /**
     * A news entry always maps to the news stay-time event. Otherwise the title must exactly equal
     * one of four known names, and any other title gives null, which disables stay-time tracking.
     */
    private String getStayEventName(String title) {
        String saveEventName = null;
        if (newsEntry != null) {
            saveEventName = "资讯详情页停留时长";
        } else if (!TextUtils.isEmpty(title)) {
            if (title.equals("CF论坛")) {
                saveEventName = "CF论坛停留时长";
            } else if (title.equals("军火基地")) {
                saveEventName = "军火基地停留时长";
            } else if (title.equals("道聚城")) {
                saveEventName = "道聚城停留时长";
            } else if (title.equals("CF兴趣部落")) {
                saveEventName = "CF兴趣部落停留时长";
            }
        }
        return saveEventName;
    }

    private boolean isNetworkAvailable() {
        // Any status other than not-reachable counts as available, so both Wi-Fi and mobile pass.
        return !NetworkHelper.sharedHelper().getNetworkStatus().equals(NetworkHelper.NetworkStatus.NetworkNotReachable);
    }

    private boolean isWifiConnected() {
        return NetworkHelper.sharedHelper().getNetworkStatus().equals(NetworkHelper.NetworkStatus.NetworkReachableViaWiFi);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_broswer;
    }

    /**
     * Called by the chrome client as page video enters or leaves fullscreen.
     */
    @Override
    public void onFullscreenToggled(boolean enterFullscreen) {
        if (enterFullscreen) {
            hideTitleBar();
        } else {
            showTitleBar();
        }
    }

    /**
     * Token callbacks and activity results may arrive off the main thread, so every load is posted
     * to the UI thread before it touches views.
     */
    @SuppressLint("NewApi")
    private void loadUrlOnUiThread(final String url) {
        QTWebViewClientActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrlInternal(url);
            }
        });
    }

    /**
     * 加载页面
     */
    private void loadUrlInternal(final String url) {
        try {
            if (webView == null) {
                try {
                    webView = new WebView(QTWebViewClientActivity.this);
                    webContainer.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } catch (Exception e) {
                    e.printStackTrace();
                    QTWebViewClientActivity.this.finish();
                    return;
                }
            }

            if (webView != null) {
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    showTitleBar();
                } else {
                    hideTitleBar();
                }

                webView.setWebViewClient(new CustomWebViewClient(webView));
                // Image loading stays off until onPageFinished turns it back on, so text renders
                // before images are fetched.
                WebUtils.setImageLoading(webView, false);
                setupWebView(webView);

                this.requestManager = new WebRequstManager(this);

                chromeClient = new VideoEnabledWebChromeClientEx(QTWebViewClientActivity.this, QTWebViewClientActivity.this);
                webView.setWebChromeClient(chromeClient);

                // Downloads are not handled in-app. The URL has its placeholders filled and is
                // passed to whatever app handles ACTION_VIEW, and a parse or launch failure is
                // only logged.
                webView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                        try {
                            final Uri uri = Uri.parse(WebUtils.fillUrlPlaceholders(url));
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                WebUtils.removeJsInterfaces(webView);

                registerForContextMenu(webView);

                // Normal pages wait for the account check: the spinner is hidden when it ends, the
                // URL is loaded whatever Boolean it emits, and an error shows the empty view
                // instead. Token-mode URLs come from the login listeners and are loaded as given.
                if (webType == WEB_TYPE_NORMAL) {
                    showLoading();
                    AccountPreparer.checkAccountLogin()
                            .doFinally(new Action() {
                                @Override
                                public void run() throws Exception {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                        }
                                    });
                                }
                            })
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(@NonNull Boolean aBoolean) throws Exception {
                                    if (url != null) {
                                        String realUrl = url;
                                        // Placeholders are filled before decoding, so the load
                                        // uses the fully substituted, decoded URL.
                                        realUrl = WebUtils.fillUrlPlaceholders(url);
                                        realUrl = WebUtils.decodeUrl(realUrl);
                                        webView.loadUrl(realUrl);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                    TLog.printException(throwable);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isFinishingOrDestroyed()) {
                                                showEmptyView();
                                            }
                                        }
                                    });
                                }
                            });
                } else {
                    webView.loadUrl(url);
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 1 is the page's file chooser. The picked Uri, or null on cancel or when no data is
     * returned, goes to the pending callback, which is then cleared so a later chooser can deliver
     * again. Requests 1201 and 1202 are login authorizations.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // 网页选择文件的回调
            if (chromeClient != null && chromeClient.mUploadMessage != null) {
                Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
                chromeClient.mUploadMessage.onReceiveValue(result);
                chromeClient.mUploadMessage = null;
            }
        } else if (requestCode == 1201 || requestCode == 1202) {
            // 登录授权的回调
            if (data != null && resultCode == RESULT_OK) {
                // The login result is processed on TaskConsumer, off the UI thread. Any code other
                // than -1001 is treated as failure, shown as a toast and followed by a plain load;
                // on -1001 this method loads nothing.
                TaskConsumer.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (TokenManager.getInstance().onLoginActivityResult(data) != -1001) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    com.tencent.qt.qtl.ui.util.UIUtil.showToast(QTWebViewClientActivity.this, "获取登录态失败", false);
                                    loadUrlOnUiThread(url);
                                }
                            });
                        }
                    }
                });
            } else {
                // Cancelled or empty results reset the pending login state and fall back to the
                // plain url.
                TokenManager.getInstance().resetLoginState();
                loadUrlOnUiThread(url);
            }
        }
    }

    /**
     * Keeps the WebView it was installed on, so onPageFinished re-enables image loading on that
     * view.
     */
    public class CustomWebViewClient extends WebViewClient {

        WebView webView;

        public CustomWebViewClient(WebView webView) {
            this.webView = webView;
        }

        /**
         * Records the URL for the bridge's page check. It removes the previous page's comment
         * banner so each page adds at most one of its own. The load timeout is armed only when the
         * network is reachable: 10 s on Wi-Fi and 20 s otherwise. Removing the callback first
         * leaves a single pending timeout when pages start in quick succession.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            TLog.verbose("QTWebViewClientActivity", "onPageStarted url:" + url);
            currentPageUrl = url;

            if (commentBanner != null) {
                totalContainer.removeView(commentBanner);
                commentBanner = null;
            }
            if (isNetworkAvailable()) {
                showLoading();
                uiHandler.removeCallbacks(timeoutRunnable);
                uiHandler.postDelayed(timeoutRunnable, isWifiConnected() ? 10000L : 20000L);
            }
        }

        /**
         * URLs that WebRequstManager recognises are decoded and acted on by the class of the
         * result, and are always consumed even when the result is null. Other URLs matching a web
         * scheme are opened by an external app. What remains, including anything left after an
         * exception, is swallowed if it is not http, or else reloaded here with placeholders
         * filled.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TLog.verbose("QTWebViewClientActivity", "shouldOverrideUrlLoading:" + url);
            hideLoading();

            try {
                boolean appRequest = requestManager.isAppRequest(url);
                if (appRequest) {
                    Object object = requestManager.handleRequest(url);
                    if (object != null) {
                        if (object instanceof ImgGalleryData) {
                            ImgGalleryData galleryData = (ImgGalleryData) object;
                            if (galleryData.urls.length != 0) {
                                // The gallery title is the one-based position over the count;
                                // index 2 of 5 URLs gives "3/5".
                                String title = String.format("%d/%d", galleryData.index + 1, galleryData.urls.length);
                                NewsImgGalleryActivity.start(QTWebViewClientActivity.this, galleryData, title, "from_news");
                            }
                        } else if (object instanceof WebShareInfo) {
                            WebShareInfo shareInfo = (WebShareInfo) object;
                            // 分享
                            if (shareInfo.type == 6) {
                                if (!TextUtils.isEmpty(shareInfo.imageUrl) && WebUtils.isHttpUrl(shareInfo.imageUrl)) {
                                    QTWebViewClientActivity.this.shareInfo.imageUrl = shareInfo.imageUrl;
                                }
                                shareWebInfo(QTWebViewClientActivity.this.shareInfo);
                            } else if (shareInfo.type == 5) {
                                // Type 5 means the page will open its own share window when the
                                // more button is pressed.
                                shareWindowReady = true;
                            } else if (shareInfo.type == 3) {
                                // Types 3 and 1 share the request's info directly and leave the
                                // activity's shareInfo unchanged.
                                shareWebInfo(shareInfo);
                            } else if (shareInfo.type == 4) {
                                setShareButtonVisible(false);
                            } else if (shareInfo.type == 0) { // 在线分享按钮
                                setShareButtonVisible(shareInfo.enabled);
                                shareWindowReady = shareInfo.enabled;
                                if (!TextUtils.isEmpty(shareInfo.topicId) && commentBanner == null) { // 添加发布评论
                                    commentBanner = new CommentInputBannerView(QTWebViewClientActivity.this,
                                            R.layout.layout_cf_comment_input_bar_for_light_style);
                                    commentBanner.setNeedToAllCommentPage(false);
                                    // Registers the topic with the page's share title, the start
                                    // URL and the current zone before binding the banner to it.
                                    // The banner is then appended at the end of the outer
                                    // LinearLayout.
                                    ProtoManager.getInstance().getCommentDataInterface().sendTopic(QTWebViewClientActivity.this, ZoneManager.getTabIdForZone(ZoneManager.getInstance().getCurrentZone()),
                                            shareInfo.topicId, TopicDataHelper.createTopicData(QTWebViewClientActivity.this.shareInfo.title,
                                                    CommentTargetType.COMMENT_NEWS, QTWebViewClientActivity.this.url, ZoneManager.getInstance().getCurrentZone()));
                                    commentBanner.setTopicId(ZoneManager.getCurrentTabId(), shareInfo.topicId, true);
                                    totalContainer.addView(commentBanner);
                                }
                            } else if (shareInfo.type == 1) {
                                shareWebInfo(shareInfo);
                            } else if (shareInfo.type == 2) {
                                // Type 2 switches invite mode, so both the button text and its
                                // visibility follow activityMode, and it can also add a comment
                                // banner.
                                isActivityPage = shareInfo.activityMode;
                                setShareButtonVisible(shareInfo.activityMode);

                                if (!TextUtils.isEmpty(shareInfo.topicId) && commentBanner == null) { // 添加发布评论
                                    commentBanner = new CommentInputBannerView(QTWebViewClientActivity.this,
                                            R.layout.layout_cf_comment_input_bar_for_light_style);
                                    commentBanner.setNeedToAllCommentPage(false);
                                    ProtoManager.getInstance().getCommentDataInterface().sendTopic(QTWebViewClientActivity.this, ZoneManager.getTabIdForZone(ZoneManager.getInstance().getCurrentZone()),
                                            shareInfo.topicId, TopicDataHelper.createTopicData(QTWebViewClientActivity.this.shareInfo.title,
                                                    CommentTargetType.COMMENT_NEWS, QTWebViewClientActivity.this.url, ZoneManager.getInstance().getCurrentZone()));
                                    commentBanner.setTopicId(ZoneManager.getCurrentTabId(), shareInfo.topicId, true);
                                    totalContainer.addView(commentBanner);
                                }
                            }
                        } else if (object instanceof WebRequstInfo) {
                            WebRequstInfo requstInfo = (WebRequstInfo) object;
                            if (requstInfo != null && !TextUtils.isEmpty(requstInfo.url)) {
                                String urlType = requstInfo.url;
                                if (urlType.equals("checkApkExist")) {
                                    notifyCheckApp(requstInfo.title);
                                } else if (urlType.equals("djcTitle")) {
                                    QTWebViewClientActivity.this.setTitle(requstInfo.title);
                                } else if (urlType.equals("newsTagAction")) {
                                    openNewsTag(requstInfo.title);
                                }
                            }
                        } else if (object instanceof VideoInfo) {
                            playVideo((VideoInfo) object);
                        }
                    }
                    return true;
                } else {
                    if (WebUtils.matchesWebScheme(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-http URL is consumed without loading anything. An http URL is reloaded in this
            // view with placeholders filled, rather than left to the WebView's default handling.
            if (!WebUtils.isHttpUrl(url)) {
                return true;
            } else if (!TextUtils.isEmpty(url)) {
                view.loadUrl(WebUtils.fillUrlPlaceholders(url));
                return true;
            }
            return false;
        }

        /**
         * Intentionally empty: resource loads get no per-request handling and the base method is
         * not called.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Cancels the timeout as well, so it cannot fire later and act on top of the empty view
         * already shown.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            TLog.error("QTWebViewClientActivity", "onReceivedError errorCode:" + errorCode);

            hideLoading();
            showEmptyView();

            uiHandler.removeCallbacks(timeoutRunnable);
        }

        /**
         * Ends the load. The timeout is cancelled, images are turned back on, and the document
         * title is used unless it is a data:text/html URL. The title bar shows it only when no
         * custom title was given, but the share title is always updated with any non-empty title.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            TLog.verbose("QTWebViewClientActivity", "onPageFinished url:" + url);
            uiHandler.removeCallbacks(timeoutRunnable);

            hideLoading();
            WebUtils.setImageLoading(webView, true);
            String title = view.getTitle();
            if (!TextUtils.isEmpty(title) && title.startsWith("data:text/html")) {
                title = "";
            }
            if (TextUtils.isEmpty(QTWebViewClientActivity.this.customTitle)) {
                if (!TextUtils.isEmpty(title)) {
                    pageTitle = title;
                    QTWebViewClientActivity.this.setTitle(pageTitle);
                }
            }
            if (!TextUtils.isEmpty(title)) {
                shareInfo.title = title;
            }

            // 资讯底部评论
            if (commentBanner == null && newsEntry != null && !TextUtils.isEmpty(newsEntry.topicId)) {
                commentBanner = new CommentInputBannerView(QTWebViewClientActivity.this,
                        R.layout.layout_cf_comment_input_bar_for_light_style);
                commentBanner.setNeedToAllCommentPage(false);
                ProtoManager.getInstance().getCommentDataInterface().sendTopic(QTWebViewClientActivity.this, ZoneManager.getTabIdForZone(ZoneManager.getInstance().getCurrentZone()),
                        newsEntry.topicId, TopicDataHelper.createTopicData(newsEntry.title, CommentTargetType.COMMENT_NEWS,
                                QTWebViewClientActivity.this.url, ZoneManager.getInstance().getCurrentZone()));
                commentBanner.setTopicId(ZoneManager.getCurrentTabId(), newsEntry.topicId, true);
                totalContainer.addView(commentBanner);
            }
        }
    }

    /**
     * Configures the view for page scripts: JavaScript and DOM storage on, file access off, UTF-8
     * default text, and the page fitted to the screen width. Content debugging is turned on from
     * KitKat onward.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (webView != null) {
            webView.setVerticalScrollBarEnabled(false);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(true);

            WebSettings settings = webView.getSettings();

            try {
                settings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                TLog.warn("WebViewHelper", "settings.setJavaScriptEnabled" + e.getMessage());
            }

            settings.setDefaultTextEncodingName("utf-8");
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(false);

            String userAgent = settings.getUserAgentString();
            // Appends the app marker to the user agent. For example, "Mozilla/5.0 (...)" becomes
            // "Mozilla/5.0 (...) cfapp/9716", and a null agent yields the marker alone with its
            // leading space.
            settings.setUserAgentString(userAgent != null ? userAgent + " cfapp/9716" : " cfapp/9716");

            // Exposes LocalInterface to page scripts as the global object cfGameHelper.
            webView.addJavascriptInterface(new LocalInterface(), "cfGameHelper");
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(false);
        }
    }

    /**
     * Methods called by page script through the cfGameHelper object. Work that touches views or
     * starts activities is posted with runOnUiThread.
     */
    public class LocalInterface {

        /**
         * Accepts a file: page, or a page whose lower-cased host ends with the suffix below
         * including its leading dot, so a bare host equal to the suffix without the dot fails. A
         * null or malformed current URL, or no WebView, gives false.
         */
        private boolean isTrustedPage() {
            if (webView != null) {
                String currentUrl = currentPageUrl;
                try {
                    URL url = new URL(currentUrl);
                    if ("file".equalsIgnoreCase(url.getProtocol())) {
                        return true;
                    }
                    String host = url.getHost().toLowerCase();
                    return host.endsWith(".qq.com");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * Opens the URL through WebUtils on the UI thread. It then reports the new URL together
         * with the activity's start URL, not the page currently shown.
         */
        @JavascriptInterface
        public void openNewPage(final String url) {
            TLog.debug("QTWebViewClientActivity", "openNewPage url:" + url);
            if (!isFinishingOrDestroyed()) {
                QTWebViewClientActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebUtils.openWebPageUrl(QTWebViewClientActivity.this, url);
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(QTWebViewClientActivity.this.url)) {
                            Properties properties = new Properties();
                            properties.setProperty("url", url);
                            properties.setProperty("from", QTWebViewClientActivity.this.url);
                            CFMTAHelper.reportEvent("web_open_new_page", properties);
                        }
                    }
                });
            }
        }

        /**
         * 打开分享框
         *
         * @param title
         * @param summary  分享的内容摘要
         * @param icon     分享的icon
         * @param url      分享的跳转链接
         * @param shareSrc 分享类型
         */
        @JavascriptInterface
        public void shareWebPage(String title, String summary, String icon, String url, String shareSrc) {
            TLog.debug("QTWebViewClientActivity", "shareWebPage title:" + title + "; summary:" +
                    summary + ";icon:" + icon + ";url:" + url + ";types:" + shareSrc);

            shareInfo.title = title;
            shareInfo.summary = summary;
            shareInfo.imageUrl = icon;
            shareInfo.url = url;
            QTWebViewClientActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareWebInfo(shareInfo);
                }
            });
        }

        /**
         * 图片查看器
         *
         * @param index
         * @param imgsJson
         */
        @JavascriptInterface
        public void showZoomImages(int index, String imgsJson) {
            TLog.debug("QTWebViewClientActivity", "showZoomImages index:" + index + "; imgsJson:" + imgsJson);
            if (!isTrustedPage()) {
                return;
            }
            if (index < 0 || TextUtils.isEmpty(imgsJson)) {
                com.tencent.qt.qtl.ui.util.UIUtil.showToast(QTWebViewClientActivity.this, "参数错误", false);
                return;
            }

            final ImgGalleryData data = WebUtils.parseImgGalleryArray(imgsJson);
            if (!isFinishingOrDestroyed() && data != null) {
                if (data.urls != null && data.urls.length > 0) {
                    // Clamps the index to the last image and sets all three index fields to that
                    // value; index 9 with 4 URLs gives 3 and the title "4/4".
                    data.index = data.selectedIndex = data.currentIndex = Math.min(index, data.urls.length - 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String title = String.format("%d/%d", data.index + 1, data.urls.length);
                            NewsImgGalleryActivity.start(QTWebViewClientActivity.this, data, title,"from_news");
                        }
                    });
                }
            }
        }


        /**
         * 设置评论点赞
         *
         * @param topicId
         * @param commentId
         * @param favor
         */
        @JavascriptInterface
        public void setCommentFavorState(final String topicId, final String commentId, final boolean favor) {
            if (TextUtils.isEmpty(topicId) || TextUtils.isEmpty(commentId)) {
                return;
            }
            ProtoManager.getInstance().getCommentDataInterface().setCommentPraise(QTWebViewClientActivity.this,
                    ZoneManager.getCurrentTabId(), topicId, commentId,
                    ProtoManager.getInstance().getCommentDataInterface().getUserId(), favor,
                    new CommentDataInterface.CommentOperatorCallback() {
                        @Override
                        public void onResult(boolean succed, String s) {
                            if (succed) {
                                BaseCommentModel.setPraised(topicId, commentId, favor);
                            }
                        }
                    });
        }

        /**
         * 查询评论是否点赞
         *
         * @param topicId
         * @param commentId
         */
        @JavascriptInterface
        public void queryCommentFavorState(final String topicId, final String commentId, final String callbackName) {
            if (TextUtils.isEmpty(topicId) || TextUtils.isEmpty(commentId) || TextUtils.isEmpty(callbackName)) {
                return;
            }
            if (webView != null) {
                final boolean hasFavor = BaseCommentModel.isPraised(topicId, commentId);
                final String jCall = String.format("javascript:%s('%s', '%s', '%s')", callbackName, topicId, commentId, String.valueOf(hasFavor));
                QTWebViewClientActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, since onDestroy may null the WebView
                        // between posting and running.
                        if (webView != null) {
                            webView.loadUrl(jCall);
                        }
                    }
                });
            }
        }

        /**
         * 跳转评论列表页面
         *
         * @param topicId
         */
        @JavascriptInterface
        public void gotoCommentListPage(final String topicId) {
            if (TextUtils.isEmpty(topicId)) {
                return;
            }
            CommentListActivityHelper.launch(QTWebViewClientActivity.this, ZoneManager.getCurrentTabId(), topicId);
        }

        /**
         * mta 结果上报
         *
         * @param eventId
         * @param value
         */
        @JavascriptInterface
        public void mtaReportValue(final String eventId, final String value) {
            TLog.debug("QTWebViewClientActivity", "mtaReport eventId :" + eventId + ";value:" + value);
            if (!TextUtils.isEmpty(eventId)) {
                try {
                    Properties properties = new Properties();
                    if (!TextUtils.isEmpty(value)) {
                        properties.setProperty("value", value);
                    }
                    CFMTAHelper.reportEvent(eventId, properties);
                } catch (Exception e) {
                    TLog.printException(e);
                }
            }
        }

        /**
         * mta 结果上报
         *
         * @param eventId
         * @param jsonStr
         */
        @JavascriptInterface
        public void mtaReportValues(final String eventId, final String jsonStr) {
            TLog.debug("QTWebViewClientActivity", "mtaReport eventId :" + eventId + ";jsonStr:" + jsonStr);
            if (!TextUtils.isEmpty(eventId)) {
                Properties properties = new Properties();
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = jsonObject.getString(key);
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            properties.setProperty(key, value);
                        }
                    }
                } catch (Exception e) {
                    TLog.printException(e);
                }
                CFMTAHelper.reportEvent(eventId, properties);
            }
        }
    }

    /**
     * Reached from share sheet item 6; it runs the page's own collect() function and records the
     * click.
     */
    private void collectNews() {
        if (webView != null) {
            try {
                MtaHelper.traceEvent("资讯收藏_收藏按钮点击");
                webView.loadUrl("javascript:collect()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the news entry's URL, not the current page URL, and does nothing for pages opened
     * without a news entry.
     */
    @SuppressLint("NewApi")
    private void copyNewsUrl() {
        if (newsEntry != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", newsEntry.url);

            clipboardManager.setPrimaryClip(clip);
        }
    }

    /**
     * Records an invite event only for a successful share from an activity page whose news entry
     * has a title.
     */
    private ShareBaseTool.OnShareResultListener shareResultListener = new ShareBaseTool.OnShareResultListener() {
        @Override
        public void onShareResult(int type, boolean success) {
            if (isActivityPage && success && newsEntry != null && !TextUtils.isEmpty(newsEntry.title)) {
                Properties properties = new Properties();
                properties.put("name", newsEntry.title);
                MtaHelper.traceEvent("活动中心_发送邀请", properties);
            }

        }
    };

    /**
     * Chooses how to share: the page's own window when it asked for that, the local share script
     * from WebRequstManager when no image is known yet, or the native sheet directly. A click
     * counter is reported on each of these paths.
     */
    View.OnClickListener moreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (webView != null) {
                if (shareWindowReady) {
                    webView.loadUrl("javascript:launchShareWindow()");
                } else if (TextUtils.isEmpty(shareInfo.imageUrl)) {
                    webView.loadUrl(WebRequstManager.localShareScript);
                } else {
                    shareWebInfo(shareInfo);
                }

                if (isActivityPage) {
                    Properties properties = new Properties();
                    properties.put("from", "活动详情");
                    MtaHelper.traceEvent("活动中心_邀请按钮点击", properties);
                } else {
                    MtaHelper.traceEvent("web分享按钮点击次数", (Properties) null);
                }
            }
        }
    };

    /**
     * Takes the share image only from the image loader's memory cache, then from its disk cache,
     * and never downloads it here, so a null bitmap is passed when neither has it. The share URL
     * gets a share=1 flag: "a?b=1" becomes "a?b=1&share=1" and "a" becomes "a?share=1". Activity
     * pages also append the session id as uuid.
     */
    private void shareWebInfo(final WebShareInfo shareInfo) {
        Bitmap imgBitmap = null;

        if (!TextUtils.isEmpty(shareInfo.imageUrl)) {
            String imgUrl = shareInfo.imageUrl;

            try {
                final ImageLoader imageLoader = ImageLoader.getInstance();
                imgBitmap = imageLoader.getMemoryCache().get(imgUrl);
                if (imgBitmap == null) {
                    File file = imageLoader.getDiskCache().get(imgUrl);
                    if (file != null && file.exists()) {
                        imgBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                TLog.printException(e);
            }
        }

        String shareUrl = shareInfo.url;
        TLog.verbose("QTWebViewClientActivity", "share url:" + shareInfo.url);
        if (shareUrl.contains("?")) {
            shareUrl += "&share=1";
        } else {
            shareUrl += "?share=1";
        }
        // 活动页面
        if (isActivityPage) {
            shareUrl += "&uuid=" + AuthorizeSession.getInstance().getSessionId();
        }

        // The share tool is built once per activity. Its collect and copy-link options and its
        // listeners are fixed on the first share, so changes to shareFlag afterwards have no
        // effect.
        if (shareTool == null) {
            shareTool = new ShareBaseTool(this);
            shareTool.setResultListener(shareResultListener);

            // Collect is offered only for news pages with share flag "1". Copy link is offered
            // only for news type 2 with status 0.
            if (newsEntry != null && "1".equals(shareInfo.shareFlag)) {
                // 只允许资讯页收藏
                shareTool.setCollectEnabled(true);
            }
            if (newsEntry != null && newsEntry.type == 2 && newsEntry.status == 0) {
                // 复制链接
                shareTool.setCopyLinkEnabled(true);
            }

            // 资讯列表
            if (newsEntry != null) {
                shareTool.setItemClickListener(new ShareBaseTool.OnShareItemClickListener() {
                    @Override
                    public void onShareItemClick(int tag) {
                        // 收藏
                        if (tag == 6 && newsEntry != null) {
                            collectNews();
                        }
                        // 复制链接
                        if (tag == 7) {
                            copyNewsUrl();
                        }
                        reportShareType(shareInfo, tag);
                    }
                });
            }
        }
        // 资讯、活动邀请好友
        int comfrom = newsEntry != null ? -1 : 14;

        shareTool.share(comfrom, imgBitmap, null, shareInfo.title, shareInfo.imageUrl,
                shareUrl, shareInfo.summary);
    }

    /**
     * 统计分享选项
     *
     * @param type
     */
    private void reportShareType(WebShareInfo shareInfo, int type) {
        try {
            Properties properties = new Properties();
            String shareTpye = "";

            switch (type) {
                case 1:
                    shareTpye = "QQ";
                    break;
                case 2:
                    shareTpye = "QQ空间";
                    break;
                case 3:
                    shareTpye = "朋友圈";
                    break;
                case 4:
                    shareTpye = "微信";
                    break;
                case 7:
                    shareTpye = "复制链接";
                    break;
            }
            properties.put("type", shareTpye);
            properties.put("title", shareInfo.title);

            if (newsEntry != null) {
                properties.setProperty("id", "" + newsEntry.id);
                if (!TextUtils.isEmpty(newsEntry.title)) {
                    properties.setProperty("tag", newsEntry.id + "_" + newsEntry.title);
                }
                if (!TextUtils.isEmpty(newsEntry.typeName)) {
                    properties.setProperty("typeName", "" + newsEntry.typeName);
                }
            }
            MtaHelper.traceEvent("资讯分享", properties);
            TaskDoneManager.sendTaskDone(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delegates. Back presses are handled first in onKeyDown, which walks the WebView
     * history.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void openNewsTag(String tagName) {
        if (!TextUtils.isEmpty(tagName)) {
            NewsTagDetailActivity.start(this, tagName);
        }
    }

    /**
     * Does nothing unless the video has a type. "live" selects live playback and any other type
     * selects on-demand. A vid takes priority over a plain video URL. The play event is reported
     * even when neither a vid nor a URL was available to start.
     */
    private void playVideo(VideoInfo videoInfo) {
        PlayerManager.VideoType videoType = PlayerManager.VideoType.VIDEO_TYPE_VOD;

        if (!TextUtils.isEmpty(videoInfo.type)) {
            if (videoInfo.type.equals("live")) {
                videoType = PlayerManager.VideoType.VIDEO_TYPE_LIVE;
            }

            if (!TextUtils.isEmpty(videoInfo.vid)) {
                MediaPlayerActivity.startVideoWithInfo(activity, videoInfo.vid, videoType,
                        videoInfo.title, videoInfo.imageUrl, "");
            } else if (!TextUtils.isEmpty(videoInfo.videoUrl)) {
                if (TextUtils.isEmpty(redirectUrl)) {
                    MediaPlayerActivity.startUrlVideo(activity, videoInfo.videoUrl, videoInfo.title, "");
                } else {
                    CFPlayerActivity.launch(activity, videoInfo.videoUrl, videoInfo.title, redirectUrl, "");
                }
            }

            Properties properties = new Properties();
            properties.setProperty("from", "WEB页");
            properties.setProperty("type", "视频");
            if (!TextUtils.isEmpty(videoInfo.title)) {
                properties.setProperty("title", videoInfo.title);
            }
            if (!TextUtils.isEmpty(videoInfo.vid)) {
                properties.setProperty("vid", videoInfo.vid);
            }
            MtaHelper.traceEvent("视频模块_调用播放器次数", properties);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        // Landscape hides the title bar to give the page the full height, and any other
        // orientation shows it.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideTitleBar();
        } else {
            showTitleBar();
        }
    }

    /**
     * Back first goes through the WebView history. A non-null chromeClient shows that
     * loadUrlInternal has configured the view.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && chromeClient != null && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onBitmapPicked(Bitmap bitmap) {
        // Compresses to at most 1024 * 400 = 409600 bytes and saves it under the image directory,
        // named by the current time in milliseconds. Nothing is sent to the page here.
        byte[] picData = ImageCompressUtil.compressToSize(bitmap, true, 1024 * 400);
        long currentTimeMillis = System.currentTimeMillis();
        ImageCompressUtil.saveBytesToFile(picData, CDirectoryUtil.imageDir + currentTimeMillis + ".jpg");

    }

    /**
     * Ends the stay-time event started in onResume, with the news properties when present. It then
     * pauses the WebView by reflection. If the WebView is null, the exception is logged and
     * pendingResume keeps its previous value.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(statEventName)) {
            Properties properties = null;
            if (newsEntry != null) {
                properties = this.buildNewsProperties(newsEntry);
            }
            MtaHelper.traceEventEnd(statEventName, properties);
        }

        try {
            Method onPasuseMethod = webView.getClass().getMethod("onPause");
            if (onPasuseMethod != null) {
                onPasuseMethod.invoke(webView, (Object[]) null);
            }
            pendingResume = true;
        } catch (Exception e) {
            TLog.printException(e);
        }
    }

    /**
     * Resumes the WebView only after a recorded pause or on the first resume, then starts the
     * stay-time event that onPause ends.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (pendingResume) {
                if (webView != null) {
                    Method onResumeMethod = webView.getClass().getMethod("onResume");
                    onResumeMethod.invoke(webView, (Object[]) null);
                }
                pendingResume = false;
            }
        } catch (Exception e) {
            TLog.printException(e);
        }
        if (!TextUtils.isEmpty(statEventName)) {
            Properties properties = null;
            if (newsEntry != null) {
                properties = this.buildNewsProperties(newsEntry);
            }
            MtaHelper.traceEventStart(statEventName, properties);
        }

    }

    /**
     * Builds the same id, tag and type properties as reportNewsEntry, for the stay-time events.
     */
    private Properties buildNewsProperties(NewsEntry newsEntry) {
        Properties properties = new Properties();
        if (newsEntry != null) {
            try {
                properties.setProperty("id", "" + newsEntry.id);
                if (!TextUtils.isEmpty(newsEntry.title)) {
                    properties.setProperty("tag", newsEntry.id + "_" + newsEntry.title);
                }
                if (!TextUtils.isEmpty(newsEntry.typeName)) {
                    properties.setProperty("type", "" + newsEntry.typeName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * 通知页面指定应用是否已安装
     *
     * @param packageName
     */
    public void notifyCheckApp(String packageName) {
        if (webView != null) {
            try {
                boolean appInstalled = WebUtils.isPackageInstalled(CFContext.getContext(), packageName);
                String jCall = "javascript:callBackCheckAPP('" + (appInstalled ? "true" : "false") + "')";
                webView.loadUrl(jCall);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tears down in order: pending login state, handler callbacks and messages, fullscreen video,
     * container, WebView and banner, then the decor view, with super last. The WebView is detached
     * before destroy and the field is nulled, so posted bridge runnables that check it skip their
     * work.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        TokenManager.getInstance().resetLoginState();
        hideLoading();
        if (uiHandler != null) {
            uiHandler.removeCallbacks(timeoutRunnable);
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }

        if (webContainer != null) {
            webContainer.removeAllViews();
        }
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
        if (commentBanner != null) {
            totalContainer.removeView(commentBanner);
            commentBanner = null;
        }
        try {
            ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
