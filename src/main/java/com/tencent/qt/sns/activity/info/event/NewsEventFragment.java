/*
 * Shows the event list with a header of four shortcut buttons, and lets the user share an event as
 * an invitation. EventTopLoader fetches the shortcut items, and its listener copies them into
 * discoverItems on the main thread. bindTopItems then fills the buttons, icons and red dots from
 * that list. Binding runs from three places because the header is only inflated once a title is
 * set, which may come before or after the data: the load result, a 200 ms delayed post after the
 * activity is created, and header creation. A shortcut tap is routed by the item's web flag or the
 * last segment of its URL. A row's invite button shares the entry through ShareBaseTool, and the
 * first successful share sets a flag that onResume turns into a one-time dialog.
 */
package com.tencent.qt.sns.activity.info.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.assist.ImageScaleType;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ActivityNewsItem;
import com.tencent.qt.sns.activity.info.NewsEntry;
import com.tencent.qt.sns.activity.info.NewsFragmentEx;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.GuessActivity;
import com.tencent.qt.sns.activity.info.data.NewsManager;
import com.tencent.qt.sns.activity.info.lottery.LotteryInfoActivity;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.activity.main.guide.GuideManager;
import com.tencent.qt.sns.activity.map.MapListActivity;
import com.tencent.qt.sns.activity.user.freeze.QueryFreezeIDActivity;
import com.tencent.qt.sns.activity.user.glory.GloryPictureActivity;
import com.tencent.qt.sns.activity.user.hero.HeroVideoActivity;
import com.tencent.qt.sns.activity.user.misson.MissionActivity;
import com.tencent.qt.sns.activity.user.weapon.BaikeActivity;
import com.tencent.qt.sns.activity.user.weapon.MyWareHouseActivity;
import com.tencent.qt.sns.cfvoucher.VoucherExpandableActivity;
import com.tencent.qt.sns.discover.DiscoverItem;
import com.tencent.qt.sns.discover.DiscoverUtils;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.lottery.LotteryActivity;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qt.sns.taskRecord.TaskDoneManager;
import com.tencent.qt.sns.transaction.CFAssistantActivity;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.grabzone.DialogFactory;
import com.tencent.qtcf.grabzone.GrabZoneActivity;
import com.tencent.qtcf.step.CFContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class NewsEventFragment extends NewsFragmentEx {
    /**
     * Sized to the four header slots; bindTopItems only binds a list of exactly this length, and
     * the entries stay null until initHeaderView runs.
     */
    private Button[] topButtons = new Button[4];
    /**
     * One red dot per header slot, at the same index as topButtons; only the lucky lottery slot
     * can turn its dot on.
     */
    private ImageView[] redPoints = new ImageView[4];
    /**
     * Last successfully loaded shortcut items; it is cleared and refilled, never reassigned, so
     * the delayed and header-time bindings see the latest data. While it is empty, onResume loads
     * again.
     */
    private List<DiscoverItem> discoverItems = new ArrayList<DiscoverItem>();

    private EventTopLoader topLoader;
    private View headerView;
    private TextView helpView;

    /**
     * Invite button on a list row: shares the entry, then records the click together with its
     * source.
     */
    ActivityNewsItem.OnEventItemClickCallback eventItemClickCallback = new ActivityNewsItem.OnEventItemClickCallback() {
        @Override
        public void onItemClick(NewsEntry entry) {
            shareEntry(entry);
            Properties properties = new Properties();
            properties.put("from", "活动列表");
            MtaHelper.traceEvent("活动中心_邀请按钮点击", properties);
        }
    };
    /**
     * Created on the first share and reused afterwards, so the result listener is attached only
     * once.
     */
    private ShareBaseTool shareTool;
    /**
     * Title of the entry shared last, read by the result listener when the share reports back.
     */
    private String shareEntryName = "";
    /**
     * Set by the first successful share and consumed by onResume, which shows the success dialog
     * once and then clears it.
     */
    private boolean inviteSucceeded = false;

    private ShareBaseTool.OnShareResultListener shareResultListener = new ShareBaseTool.OnShareResultListener() {
        @Override
        public void onShareResult(int shareAction, boolean success) {
            // Only successes count. The guide key is marked done on the first success, so later
            // successes are still traced but never raise the dialog again.
            if (success) {
                if (GuideManager.getInstance().isFirstEnter(getActivity(), "invite_success_guide_name_path")) {
                    inviteSucceeded = true;
                    GuideManager.getInstance().markFirstEnterDone(getActivity(), "invite_success_guide_name_path");
                }
                Properties properties = new Properties();
                properties.put("name", shareEntryName);
                MtaHelper.traceEvent("活动中心_发送邀请", properties);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_event_list;
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        adapter.setItemClickCallback(eventItemClickCallback);
    }

    @Override
    protected void onTitleSet(String title) {
        super.onTitleSet(title);
        // The header is built here, after the base class has handled the title, and it then binds
        // whatever items are already cached.
        initHeaderView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while nothing has been loaded; once a load succeeds the list stays filled,
        // and later resumes skip the request.
        if ((discoverItems == null) || (discoverItems.size() == 0)) {
            loadTopItems();
        }

        // The flag is cleared before the dialog is shown, so the dialog appears on one resume only
        // after the first successful share.
        if (inviteSucceeded) {
            inviteSucceeded = false;
            UIUtil.showNoDividerDialog(getActivity(), null, " ", "活动邀请发送成功\n可前往[幸运抽奖]查看成功邀请人数", null, "我知道了", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PageHelper.initView(getView());
        // The delayed bind covers items that arrived before the buttons existed; if the list is
        // still empty or not exactly four long, bindTopItems returns without changing anything.
        MainLooper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                bindTopItems(discoverItems);
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        // Cancels an in-flight load before teardown; the result listener also checks
        // isActivityGone in case a result still arrives.
        if (topLoader != null) {
            topLoader.cancel();
        }
        super.onDestroy();
    }

    /**
     * Builds the share from cached images only: first the memory cache, then the decoded
     * disk-cache file, with no network fetch. An uncached image means the share goes out without a
     * bitmap. Any exception while reading the cache is logged, and the share goes on with img
     * still null.
     */
    private void shareEntry(NewsEntry entry) {
        Bitmap img = null;
        if (!TextUtils.isEmpty(entry.imageUrl)) {
            try {
                String s = entry.imageUrl;
                ImageLoader loader = ImageLoader.getInstance();
                img = loader.getMemoryCache().get(s);
                if (img == null) {
                    File f = loader.getDiskCache().get(s);
                    if ((f != null) && (f.exists())) {
                        img = BitmapFactory.decodeFile(f.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
        String url = entry.url;
        // Marks the link as shared and tags it with the session id, picking the separator by
        // whether a query already exists: "a/b?id=1" becomes "a/b?id=1&share=1&uuid=…", while
        // "a/b" becomes "a/b?share=1&uuid=…".
        if (url.contains("?")) {
            url = url + "&share=1&uuid=" + AuthorizeSession.getInstance().getSessionId();
        } else {
            url = url + "?share=1&uuid=" + AuthorizeSession.getInstance().getSessionId();
        }
        if (shareTool == null) {
            shareTool = new ShareBaseTool(getActivity());
            shareTool.setResultListener(shareResultListener);
        }
        // Stored before sharing so the result listener can report which entry was sent.
        shareEntryName = entry.title;
        shareTool.share(18, img, null,
                entry.shareTitle, entry.imageUrl, url, "相关礼品：" + entry.summary);
    }

    private void loadTopItems() {
        // A single loader is kept so that onDestroy can cancel it.
        if (topLoader == null) {
            topLoader = new EventTopLoader();
        }
        topLoader.load(topItemLoaderListener);
    }

    EventTopLoader.TopItemLoaderListener topItemLoaderListener = new EventTopLoader.TopItemLoaderListener() {
        @Override
        public void onResult(final Downloader.ResultCode resultCode, final List<DiscoverItem> items) {
            // Drops results once the activity is gone; otherwise the work is posted to the main
            // thread because it updates views.
            if (isActivityGone()) {
                return;
            }
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    // Only fresh or locally cached results replace the list; a failed load keeps
                    // whatever was bound before.
                    if (((Downloader.ResultCode.SUCCESS == resultCode) || (Downloader.ResultCode.FROM_LOCAL == resultCode)) && items != null) {
                        discoverItems.clear();
                        discoverItems.addAll(items);
                        bindTopItems(items);
                    }
                }
            });
        }
    };

    /**
     * Requires exactly four items, one per slot in order; any other count leaves the header as it
     * is. Each bound button keeps its item as its tag, which itemClickListener reads back.
     */
    private void bindTopItems(final List<DiscoverItem> items) {
        if ((items == null) || (items.size() != topButtons.length)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            DiscoverItem item = items.get(i);
            // Slots are null until the header is inflated; a skipped slot is bound later by the
            // call from initHeaderView.
            if (topButtons[i] == null) {
                continue;
            }
            topButtons[i].setOnClickListener(itemClickListener);
            topButtons[i].setText(item.getTitle());
            topButtons[i].setVisibility(View.VISIBLE);
            topButtons[i].setTag(item);
            final Button button = topButtons[i];
            // The icon loads asynchronously and is applied through setButtonIcon when it
            // completes; a failed load or an empty URL leaves the button without a top icon.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                ImageLoader.getInstance().loadImage(item.getImageUrl(),
                        new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .showImageForEmptyUri(R.drawable.image_default_icon)
                                .showImageOnFail(R.drawable.image_default_icon)
                                .bitmapConfig(Bitmap.Config.RGB_565).build(),
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setButtonIcon(button, bitmap);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        }
                );
            }
            // Refreshed on every bind, so the dot follows the current lottery counts.
            if (hasNewLotteryChance(item)) {
                redPoints[i].setVisibility(View.VISIBLE);
            } else {
                redPoints[i].setVisibility(View.GONE);
            }
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only on views that bindTopItems tagged with a DiscoverItem.
            if ((v.getTag() != null) && (v.getTag() instanceof DiscoverItem)) {
                DiscoverItem tag = (DiscoverItem) v.getTag();
                if (tag != null) {
                    onDiscoverItemClick(tag);
                }
            }
        }
    };

    /**
     * Checks the counts only for the item whose last URL segment is "LuckyLottery": a total of 5
     * with 3 new shows the dot, while a total of 3 with 3 new hides it.
     */
    private boolean hasNewLotteryChance(DiscoverItem item) {
        String url = item.getUrl();
        // lastIndexOf returns -1 when there is no slash, so the whole URL becomes the key:
        // "cf/LuckyLottery" gives "LuckyLottery", and "LuckyLottery" stays as it is.
        String extra = url.substring(url.lastIndexOf("/") + 1);
        if ("LuckyLottery".equals(extra)) {
            int newCount = NewsManager.getInstance().getNewCount();
            int totalCount = NewsManager.getInstance().getTotalCount();
            if (totalCount > newCount) {
                return true;
            }
        }
        return false;
    }

    private void onDiscoverItemClick(DiscoverItem item) {
        // Web items open their URL directly. Other items are routed to a native screen by the last
        // URL segment, and an unknown segment opens nothing but is still traced.
        if (item.getWeb() == 1) {
            String url = item.getUrl();
            WebUtils.openWebPage(getActivity(), url, item.getTitle());
        } else {
            String url = item.getUrl();
            String extra = url.substring(url.lastIndexOf("/") + 1);
            if ("BBS".equals(extra)) {
                WebUtils.openWebPage(getActivity(), "http://forum.example/?c=index&a=index&f=inner&siteid=137", item.getTitle());
            } else if ("Glory".equals(extra)) {
                Intent intent = new Intent(getActivity(), GloryPictureActivity.class);
                startActivity(intent);
            } else if ("Zone".equals(extra)) {
                Intent intent = new Intent(getActivity(), GrabZoneActivity.class);
                startActivity(intent);
            } else if ("Mission".equals(extra)) {
                Intent intent = new Intent(getActivity(), MissionActivity.class);
                getActivity().startActivity(intent);
            } else if ("StoreHouse".equals(extra)) {
                MyWareHouseActivity.start(getActivity());
                TaskDoneManager.sendTaskDone(8);
            } else if ("PropsStore".equals(extra)) {
                DiscoverUtils.openDaojuCenter(getActivity(), item.getTitle());
            } else if ("QueryFreezeID".equals(extra)) {
                Intent intent = new Intent(getActivity(), QueryFreezeIDActivity.class);
                getActivity().startActivity(intent);
            } else if ("Wikis".equals(extra)) {
                Intent intent = new Intent(getActivity(), BaikeActivity.class);
                getActivity().startActivity(intent);
            } else if ("GameMap".equals(extra)) {
                MapListActivity.start(getActivity());
            } else if ("SearchHelper".equals(extra)) {
                Intent intent = new Intent(getActivity(), CFAssistantActivity.class);
                getActivity().startActivity(intent);
            } else if ("CfSignIn".equals(extra)) {
                WebUtils.openWebPage(getActivity(), "http://events.example/act/a20141125cfer/index.htm", item.getTitle());
            } else if ("HeroMoment".equals(extra)) {
                HeroVideoActivity.start(getActivity());
            } else if ("Guess".equals(extra)) {
                GuessActivity.start(getActivity(), "活动中心");
            } else if ("Lottery".equals(extra)) {
                // A failed account check stops the click here, and returning also skips the click
                // trace at the end.
                if (!CfUtil.checkAccountAvailable(getActivity())) {
                    return;
                }
                LotteryActivity.start(getActivity());
            } else if ("LuckyLottery".equals(extra)) {
                if (!CfUtil.checkAccountAvailable(getActivity())) {
                    return;
                }
                LotteryInfoActivity.launch(getActivity());
                // posIndex is taken as 1-based, so position 1 clears redPoints[0]; the dot is
                // hidden at once instead of waiting for the next bind.
                if (redPoints[item.getPosIndex() - 1] != null) {
                    redPoints[item.getPosIndex() - 1].setVisibility(View.GONE);
                }
                NewsManager.getInstance().clearLotteryChance();
                MtaHelper.traceEvent("幸运抽奖入口点击");
            } else if ("FireCoins".equals(extra)) {
                // 代金券
                if (!CfUtil.checkAccountAvailable(getActivity())) {
                    return;
                }
                VoucherExpandableActivity.launch(getActivity());
            }
        }

        // Reached by every path except the three account-check returns.
        Properties properties = new Properties();
        properties.put("name", item.getTitle());
        MtaHelper.traceEvent("活动中心_常规活动点击", properties);
    }

    /**
     * A null bitmap leaves the button unchanged; otherwise the icon is drawn as a 35 dp square
     * above the text, 4 dp away from it.
     */
    private void setButtonIcon(Button button, Bitmap icon) {
        if (icon != null) {
            int iconSize = DeviceManager.dpToPx(CFContext.getContext(), 35.0F);
            int iconPadding = DeviceManager.dpToPx(CFContext.getContext(), 4.0F);
            Drawable drawable = new BitmapDrawable(icon);
            drawable.setBounds(0, 0, iconSize, iconSize);
            button.setCompoundDrawables(null, drawable, null, null);
            button.setCompoundDrawablePadding(iconPadding);
        }
    }

    private void initHeaderView() {
        // Inflated without a parent because the ListView attaches it as a header.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.news_event_header, null);
        helpView = (TextView) headerView.findViewById(R.id.iv_help);
        topButtons[0] = (Button) headerView.findViewById(R.id.top_one);
        topButtons[1] = (Button) headerView.findViewById(R.id.top_two);
        topButtons[2] = (Button) headerView.findViewById(R.id.top_three);
        topButtons[3] = (Button) headerView.findViewById(R.id.top_four);
        redPoints[0] = (ImageView) headerView.findViewById(R.id.red_point_one);
        redPoints[1] = (ImageView) headerView.findViewById(R.id.red_point_two);
        redPoints[2] = (ImageView) headerView.findViewById(R.id.red_point_three);
        redPoints[3] = (ImageView) headerView.findViewById(R.id.red_point_four);
        listView.addHeaderView(headerView);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
        // The top items may have come before this header was made.
        bindTopItems(discoverItems);
    }

    /**
     * Both buttons cancel the dialog, and the detail button then opens the help article. The
     * invite text takes its count from MtaHelper's config value "invite_num", with "10" as the
     * default.
     */
    private void showHelpDialog() {
        final CommonDialog dialog = DialogFactory.createEventHelperDialog(getActivity());
        dialog.findViewById(R.id.btn_view_detail).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        WebUtils.openWebPageUrl(getActivity(),
                                "http://news.example/php_cgi/cf_news/php/varcache_article.php?id=353349");
                    }
                });

        dialog.findViewById(R.id.btn_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    }
                });
        ((TextView) dialog.findViewById(R.id.tv_level_desc)).setText("根据活动奖励以及获得难易程度进行评级，分为5星，4星，3星，2星，1星，评级越高奖励越丰富。");
        ((TextView) dialog.findViewById(R.id.tv_invite_desc)).setText(String.format("邀请其他玩家参与活动，每累计邀请%s人即可获得\"幸运抽奖\"模块的一次抽奖机会，1个活动1名玩家仅能被邀请1次，被邀请的玩家登录QQ即算邀请成功。", MtaHelper.getConfig("invite_num", "10")));
        dialog.show();
    }
}
