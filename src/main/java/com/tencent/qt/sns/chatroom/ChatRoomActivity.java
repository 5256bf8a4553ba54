/*
 * Runs a match chat room screen with a live video player on top and a tabbed pager below. start()
 * launches it with a room id; initContentView injects views, sizes the player, creates the player
 * controller and, after 500 ms, calls loadTabs. loadTabs fetches a JSON config that fills the room
 * fields (gameId, vid, open, chatRoomName, competitionId, webTabs); on the UI thread these then
 * start playback and feed buildTabs and setupTabs. The chat tab at index 0 is the ChatRoomFragment
 * that player danmu sends and video size changes are routed to, while DanmuEvent notifications
 * received during resume go to the player. A new intent with a different room id clears the fields
 * and repeats the load.
 */
package com.tencent.qt.sns.chatroom;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.CustomViewPager;
import com.tencent.qt.sns.activity.info.WebViewFragment;
import com.tencent.qt.sns.activity.info.ex.CFTabHelper;
import com.tencent.qt.sns.activity.info.ex.FragmentTab;
import com.tencent.qt.sns.activity.info.ex.NewsScrollPageIndicator;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.framework.loader.NewsRxCreater;
import com.tencent.qt.sns.activity.info.ex.pc_cf.ServerTimeUtil;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.base.CFBaseLoginCheckActivity;
import com.tencent.qt.sns.chatroom.competition.ScheduleFragment;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qtcf.step.CFContext;
import com.tencent.sns.player.PlayerManager;
import com.tencent.sns.player.uicontroller.UIController;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomActivity extends CFBaseLoginCheckActivity {

    /**
     * Only chatRoomId goes into the intent; `from` is used only in the analytics event. The
     * activity is started before tracing, and the trace sits in try/catch, so a reporting failure
     * cannot stop the launch.
     */
    public static void start(Context context, String chatRoomId, String from) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.putExtra("chatRoomId", chatRoomId);
        context.startActivity(intent);
        try {
            Properties p = new Properties();
            p.setProperty("id", chatRoomId);
            p.setProperty("from", from);
            MtaHelper.traceEvent("赛事聊天室_模块访问", p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The views in these fields are bound by InjectUtil.inject in initContentView and are null
     * until then.
     */
    @InjectView(value = R.id.video_containt)
    protected FrameLayout videoContainer;
    @InjectView(value = R.id.tab_container_view)
    protected NewsScrollPageIndicator tabIndicator;
    @InjectView(value = R.id.view_pager)
    protected CustomViewPager viewPager;
    @InjectView(value = R.id.container_view)
    protected View containerView;
    @InjectView(value = R.id.empty_layout)
    protected EmptyView emptyView;

    /**
     * Attached to the indicator, pager and fragment manager once in setupTabs; its getFragment(0)
     * is how the chat fragment is found.
     */
    protected CFTabHelper tabHelper = new CFTabHelper<>();

    private ChatRoomFragment currentFragment;

    /**
     * The fields from here to `open` are filled from the loadTabs response and cleared by
     * resetState; an empty vid means no video is played.
     */
    private String chatRoomId;
    private String chatRoomName;
    private String vid;

    private PlayerManager.VideoType videoType;

    private String competitionId;
    private String gameId;
    private String open;

    private UIController uiController;
    private TVK_IMediaPlayer mediaPlayer = null;

    /**
     * Extra web-page tabs from the response's "webs" array, holding only entries whose name and
     * url are both non-empty.
     */
    private List<WebTabInfo> webTabs = new ArrayList<>();

    /**
     * An empty id requests finish(), but the method still returns normally and the caller keeps
     * running.
     */
    protected void parseIntent(Intent intent) {
        chatRoomId = intent.getStringExtra("chatRoomId");
        if (TextUtils.isEmpty(chatRoomId)) {
            finish();
        }
    }

    @Override
    protected boolean supportsStatusBar() {
        return false;
    }

    @Override
    protected void initContentView() {
        // The intent is parsed before injection, and injection must come before any use of
        // emptyView, containerView or videoContainer below.
        super.initContentView();
        parseIntent(getIntent());

        InjectUtil.inject(this, this);

        videoType = PlayerManager.VideoType.VIDEO_TYPE_LIVE;

        emptyView.setBackgroundColor(getResources().getColor(R.color.white));
        PageHelper.showLoading(containerView);

        // 设置播放器容器大小
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        // The player is given a 16:9 height from the screen width; for example, a 1080 px width
        // gives 1080 * 9 / 16 = 607.5, which the cast truncates to 607.
        layoutParams.height = (int) (DeviceManager.getScreenWidth(getApplicationContext()) * 9F / 16F);

        // At this point vid and chatRoomName are still null, so the controller is set up without a
        // video; loadTabs calls initPlayer again once they are known.
        initPlayer();

        // The tab config request is posted 500 ms later on the main looper rather than run inline.
        MainLooper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTabs();
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (uiController != null)
            uiController.onResume();

        // Paired with the unsubscribe in onPause, so DanmuEvents reach the player only while the
        // activity is resumed.
        NotificationCenter.getInstance().subscribe(DanmuEvent.class, danmuSubscriber);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (uiController != null)
            uiController.pauseVideo(true);

        NotificationCenter.getInstance().unsubscribe(DanmuEvent.class, danmuSubscriber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (uiController != null) {
                // Stop comes before release, and any exception from either call is swallowed so
                // destruction continues.
                uiController.stopVideo();
                uiController.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_room_competition_activity;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The old id is kept so a reload happens only when the new intent names a different room.
        final String curChatRoomId = chatRoomId;
        parseIntent(intent);
        if (!curChatRoomId.equals(chatRoomId)) {
            resetState();
            PageHelper.showLoading(containerView);
            initPlayer();
            loadTabs();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * uiController is only stopped, not released or nulled, so the next initPlayer reuses it.
     * Setting tabs to null makes buildTabs rebuild the list from the new room's fields.
     */
    private void resetState() {
        if (uiController != null) {
            uiController.stopVideo();
        }
        webTabs.clear();
        tabs = null;
        competitionId = null;
        gameId = null;
        vid = null;
        open = null;
        chatRoomName = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player gets the key first; if it consumes the event, the activity's default handling
        // is skipped.
        if (uiController != null && uiController.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cached tab list built by buildTabs; bindTab and the trace listener index into it by pager
     * position.
     */
    private ArrayList<Tab> tabs = null;

    /**
     * The list is built once per room, and the chat tab is always added first so index 0 is the
     * ChatRoomFragment. The schedule tab is added only when both competitionId and gameId are
     * non-empty; web tabs follow in server order. For example, a competition plus two webs gives
     * four tabs and a visible indicator.
     */
    private List<Tab> buildTabs() {
        if (tabs == null) {
            ServerTimeUtil.getServerTime();

            // The anonymous ArrayList subclass fills itself in an instance initializer, reading
            // the room fields at the moment it is built.
            tabs = new ArrayList<Tab>() {
                {
                    FragmentTab tab1 = new FragmentTab("聊天室", ChatRoomFragment.class, "聊天室");
                    tab1.getArguments().putString("matchId", chatRoomId);
                    tab1.getArguments().putString("open", open);
                    add(tab1);

                    if (!TextUtils.isEmpty(competitionId) && !TextUtils.isEmpty(gameId)) {
                        FragmentTab tab2 = new FragmentTab("相关赛程", ScheduleFragment.class, "相关赛程");
                        tab2.getArguments().putString("competitionId", competitionId);
                        tab2.getArguments().putString("gameId", gameId);

                        add(tab2);
                    }


                    if (webTabs != null && webTabs.size() > 0) {
                        for (int i = 0; i < webTabs.size(); i++) {
                            FragmentTab tab = new FragmentTab(webTabs.get(i).name, WebViewFragment.class, webTabs.get(i).name);
                            tab.getArguments().putString("url", webTabs.get(i).url);
                            // need_login is true only when the login string is exactly "1"; any
                            // other value, including null, gives false.
                            tab.getArguments().putBoolean("need_login", "1".equals(webTabs.get(i).needLogin));

                            add(tab);
                        }
                    }
                }
            };

            // A single tab (chat only) hides the indicator.
            if (tabs.size() == 1) {
                tabIndicator.setVisibility(View.GONE);
            } else {
                tabIndicator.setVisibility(View.VISIBLE);
            }
        }

        return tabs;
    }

    private void loadTabs() {

        String url = String.format("/php_cgi/cf_news/php/chatroom/varcache_tabs.php?chatroom_id=%s", chatRoomId);

        // Two consumers are subscribed, one for the JSON result and one for the error. Both push
        // their UI work through runOnUiThread instead of touching views directly.
        NewsRxCreater.loadJsonObservable(UrlUtil.resolveUrl(url), false)
                .subscribe(
                        new Consumer() {
                            @Override
                            public void accept(@NonNull Object o) {
                                onTabsLoaded((JSONObject) o);
                            }

                            public void onTabsLoaded(@NonNull JSONObject jsonObject) {
                                try {
                                    if (jsonObject != null) {

                                        // Each getString, getJSONObject or getJSONArray throws
                                        // JSONException when its key is missing. The catch below
                                        // logs it, and fields assigned before the failure keep
                                        // their new values.
                                        gameId = jsonObject.getString("game_id");

                                        JSONObject tabsJson = jsonObject.getJSONObject("tabs");
                                        if (tabsJson != null) {
                                            JSONObject chatroom = tabsJson.getJSONObject("chatroom");
                                            if (chatroom != null) {
                                                vid = chatroom.getString("vid");
                                                open = chatroom.getString("open");
                                                // chatroom_name is optional; a null or absent value
                                                // leaves the field as it was.
                                                if (!chatroom.isNull("chatroom_name")) {
                                                    chatRoomName = chatroom.getString("chatroom_name");
                                                }
                                            }

                                            if (!tabsJson.isNull("competition")) {
                                                JSONObject competitionJson = tabsJson.getJSONObject("competition");
                                                if (competitionJson != null) {
                                                    competitionId = competitionJson.getString("competition_id");
                                                }
                                            }

                                            JSONArray webs = tabsJson.getJSONArray("webs");
                                            // webTabs is cleared before filling so a repeated load
                                            // does not duplicate tabs.
                                            webTabs.clear();
                                            for (int i = 0; i < webs.length(); ++i) {
                                                JSONObject web = webs.getJSONObject(i);

                                                String name = web.getString("name");
                                                String url = web.getString("url");
                                                String needLogin = web.getString("login");
                                                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
                                                    WebTabInfo tab = new WebTabInfo(name, url, needLogin);
                                                    webTabs.add(tab);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    TLog.e(logTag, e.getMessage());
                                }

                                // Views are touched only while the activity is alive, since the
                                // response can arrive after it finishes.
                                if (!isFinishingOrDestroyed()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PageHelper.hideLoading(containerView);

                                            // The page counts as loaded if either a video or a
                                            // competition is present. For example, an empty vid
                                            // with competitionId "12" skips the player but still
                                            // builds the tabs.
                                            if (TextUtils.isEmpty(vid) && TextUtils.isEmpty(competitionId)) {
                                                emptyView.showHint("加载数据失败!");
                                            } else {
                                                emptyView.hide();

                                                if (!TextUtils.isEmpty(vid)) {
                                                    // initPlayer runs again so the controller receives
                                                    // the vid and chatRoomName just parsed, and playback
                                                    // starts afterwards.
                                                    initPlayer();
                                                    playVideo();
                                                }

                                                setupTabs();
                                            }
                                        }
                                    });
                                }
                            }
                        },
                        new Consumer() {
                            @Override
                            public void accept(@NonNull Object o) {
                                onTabsError((Throwable) o);
                            }

                            // Any load failure hides the spinner and shows a retry hint; no tabs
                            // are set up.
                            public void onTabsError(@NonNull Throwable throwable) {
                                if (!isFinishingOrDestroyed()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PageHelper.hideLoading(containerView);

                                            emptyView.showHint("网络不稳定，请稍后再试！");
                                        }
                                    });
                                }
                            }
                        });
    }

    private boolean tabsInitialized = false;

    private ViewPager.OnPageChangeListener tabTraceListener;

    /**
     * Attaching the helper and the bonus listener happens only once, guarded by tabsInitialized,
     * while setTabs and the trace listener run on every call. Both listeners fire on each page
     * change.
     */
    protected void setupTabs() {
        if (!tabsInitialized) {
            tabHelper.attachTo(tabIndicator, viewPager, getSupportFragmentManager());
            tabsInitialized = true;
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    super.onPageSelected(i);
                    currentFragment = getCurrentFragment();
                    if (currentFragment != null) {
                        if (i != 0) {
                            currentFragment.hideBonus();
                        } else {
                            currentFragment.showBonus();
                        }
                    }
                }
            });
        }

        // setTabs is given the tab list from buildTabs, which may be the cached list.
        tabHelper.setTabs(buildTabs(), new NewsScrollPageIndicator.TabViewBuilder() {
            @Override
            public int getLayoutId() {
                return R.layout.layout_warehouse_tab;
            }

            @Override
            public void bindTab(View tabView, int position) {
                // This guards against positions beyond the cached list, for example after
                // resetState nulls tabs.
                if (tabs == null || position >= tabs.size())
                    return;

                // More than three tabs get wrap-content width with 20 dp side padding. Three or
                // fewer share the row equally through weight 1 and zero width.
                if (tabs.size() > 3) {
                    tabView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    int padding = DeviceManager.dpToPx(CFContext.getContext(), 20);
                    tabView.setPadding(padding, 0, padding, 0);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    tabView.setLayoutParams(params);
                }
                final Button tabText = (Button) tabView.findViewById(R.id.filter_name);
                if (tabText != null)
                    bindTabTitle(tabText, tabs.get(position));
            }

            private void bindTabTitle(Button titleView, Tab tab) {
                if (tab instanceof FragmentTab) {
                    FragmentTab item = (FragmentTab) tab;
                    String title = item.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        // 标题超过6个字符时只显示前5个字符
                        if (title.length() > 6) {
                            title = title.substring(0, 5);
                        }
                        titleView.setText(title);
                    }
                }
            }
        });

        // The previous trace listener is removed before a new one is added, so repeated setupTabs
        // calls (on a room switch) do not stack listeners.
        if (tabTraceListener != null)
            viewPager.removeOnPageChangeListener(tabTraceListener);
        tabTraceListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                super.onPageSelected(i);
                currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    if (i != 0) {
                        currentFragment.setBonusVisible(false);
                    } else {
                        currentFragment.setBonusVisible(true);
                    }

                    Properties p = new Properties();
                    // The title is looked up in the cached tabs list at the selected position and
                    // reported as the tab click event.
                    p.setProperty("title", getTabTitle(tabs.get(i)));
                    MtaHelper.traceEvent("赛事聊天室_tab点击", p);
                }
            }
        };
        viewPager.addOnPageChangeListener(tabTraceListener);
    }

    /**
     * Returns an empty string for null or for tabs that are not FragmentTab.
     */
    private String getTabTitle(Tab tab) {
        return tab != null && tab instanceof FragmentTab ? ((FragmentTab) tab).getTitle() : "";
    }

    /**
     * Always asks tabHelper for index 0, the chat tab, not for the selected page. It returns null
     * when that fragment does not exist yet or is not a ChatRoomFragment.
     */
    public ChatRoomFragment getCurrentFragment() {
        Fragment currentFragment = tabHelper.getFragment(0);
        if (currentFragment != null && currentFragment instanceof ChatRoomFragment)
            return (ChatRoomFragment) currentFragment;
        return null;
    }


    /**
     * Holds one server-provided web tab; needLogin stays the raw string, and buildTabs treats only
     * "1" as requiring login.
     */
    public static class WebTabInfo {
        public String name;
        public String url;
        public String needLogin;

        public WebTabInfo() {
        }

        public WebTabInfo(String name, String url, String needLogin) {
            this.name = name;
            this.url = url;
            this.needLogin = needLogin;
        }
    }

    /**
     * Both mediaPlayer and uiController come from initPlayer, so this does nothing before the
     * player is created. Playback exceptions are caught and printed.
     */
    protected void playVideo() {
        if (mediaPlayer == null || uiController == null)
            return;

        try {
            uiController.playVideo(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The controller is created and attached only once, then re-initialised on every call with the
     * current uin, vid, type and room name. Both listeners are registered again on each call.
     */
    private void initPlayer() {
        if (videoContainer != null) {
            if (uiController == null) {
                uiController = new UIController(this);
                uiController.attachTo(videoContainer);
                mediaPlayer = uiController.getMediaPlayer();
            }

            uiController.initController(this,
                    NumberUtils.longToString(AuthorizeSession.getInstance().getUin()),
                    vid,
                    videoType,
                    chatRoomName,
                    "",
                    "赛事直播聊天室"
            );

            // Danmu typed in the player is sent into the chat tab as a chat message, and is
            // dropped if that fragment is not yet available.
            uiController.sendDanmuClickListener(new UIController.SendDanmuCallback() {
                @Override
                public void onSendDanmuResult(String message) {
                    Fragment currentFragment = tabHelper.getFragment(0);
                    if (currentFragment != null && currentFragment instanceof ChatRoomFragment) {
                        ChatRoomFragment fragment = (ChatRoomFragment) currentFragment;
                        fragment.sendMessage(message);
                    }
                }
            });

            // When the video size changes, the chat tab's input panel is closed and its views are
            // restored.
            uiController.setOnVideoSizeChangedListener(new TVK_IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(TVK_IMediaPlayer player, int width, int height) {
                    Fragment currentFragment = tabHelper.getFragment(0);
                    if (currentFragment != null && currentFragment instanceof ChatRoomFragment) {
                        ChatRoomFragment fragment = (ChatRoomFragment) currentFragment;
                        fragment.hideInputPanel();
                        fragment.restoreViewsVisibility();
                    }
                }
            });
        }
    }

    /**
     * Forwards each DanmuEvent's text and count to the player; events arriving before the player
     * exists are ignored.
     */
    private Subscriber<DanmuEvent> danmuSubscriber = new Subscriber<DanmuEvent>() {
        @Override
        public void onEvent(DanmuEvent event) {
            if (uiController != null) {
                uiController.sendDanmuMessage(event.text, event.count);
            }
        }
    };


}
